/*
 * Holds one item's fields (ids, counters, URLs, text, price and flags) so they can travel between
 * Android components through a Parcel, or through Java serialization. An instance can be built
 * empty and filled through setters, copied field by field from an NppBean, or rebuilt from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must handle the same fields, in
 * the same order, with the same types. equals compares most fields, while hashCode uses only
 * nppId, so the two stay consistent.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Implements both Parcelable and Serializable, so the same object can go into an Intent or Bundle
 * as a Parcel, or be held by Serializable containers such as NppStatus.
 */
public class NppBeanS implements Parcelable, Serializable {

    private long createTime;
    private String actionList;
    private boolean deleted;
    private String backgroundUrl;
    private int pptId;
    private int nppId;
    private int audioSize;
    private int playNum;
    private int htmlSize;
    private String audioUrl;
    private int shareNum;
    private String htmlUrl;
    private String title;
    private String description;
    private int userId;
    private String firstClassCategory;
    private int pageAmount;
    private int audioSizeMp3;
    private long uploadTime;
    private int imageAmount;
    private String signature;
    private String audioUrlMp3;
    private String privateKey;
    private int albumId;
    private String nickname;
    private String thumbLarge;
    private int discount;
    private int commentNum;
    private String thumbMedium;
    private String headerUrl;
    /**
     * Starts at 0.0, so a bean that never receives a price reads as 0.0. equals compares it with
     * Double.compare rather than ==.
     */
    private double price = 0.0;
    private int likeNum;
    private boolean isLike;
    private int audioLength;
    private String thumb;
    private int favoriteNum;
    /**
     * Defaults to false. It is parcelled and copied from NppBean, but equals and toString leave it
     * out, so two beans that differ only here compare equal.
     */
    private boolean isBig = false;

    public NppBeanS() {
    }

    /**
     * Returns false for null and for any object that is not an NppBeanS, because instanceof fails
     * on both. Subclass instances can still pass the check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NppBeanS) {
            // Strings are compared with TextUtils.equals: two nulls match, but null and "" do not.
            // Price uses Double.compare, so NaN equals NaN, while 0.0 and -0.0 differ. uploadTime
            // and isBig are not compared, so beans with uploadTime 1000 and 2000 that are
            // otherwise identical are equal.
            NppBeanS nppBean = (NppBeanS) obj;
            // Equal only when every compared field matches.
            if (nppBean.getDeleted() != this.getDeleted()
                    || nppBean.getIsLike() != this.getIsLike()
                    || !TextUtils.equals(nppBean.getActionList(), this.getActionList())
                    || nppBean.getCreateTime() != this.getCreateTime()
                    || nppBean.getUserId() != this.getUserId()
                    || !TextUtils.equals(nppBean.getBackgroundUrl(), this.getBackgroundUrl())
                    || nppBean.getPptId() != this.getPptId()
                    || nppBean.getNppId() != this.getNppId()
                    || nppBean.getAudioSize() != this.getAudioSize()
                    || nppBean.getPlayNum() != this.getPlayNum()
                    || nppBean.getHtmlSize() != this.getHtmlSize()
                    || nppBean.getFavoriteNum() != this.getFavoriteNum()
                    || !TextUtils.equals(nppBean.getThumb(), this.getThumb())
                    || nppBean.getAudioLength() != this.getAudioLength()
                    || nppBean.getLikeNum() != this.getLikeNum()
                    || Double.compare(nppBean.getPrice(), this.getPrice()) != 0
                    || !TextUtils.equals(nppBean.getHeaderUrl(), this.getHeaderUrl())
                    || !TextUtils.equals(nppBean.getThumbMedium(), this.getThumbMedium())
                    || nppBean.getCommentNum() != this.getCommentNum()
                    || nppBean.getDiscount() != this.getDiscount()
                    || !TextUtils.equals(nppBean.getThumbLarge(), this.getThumbLarge())
                    || !TextUtils.equals(nppBean.getNickname(), this.getNickname())
                    || nppBean.getAlbumId() != this.getAlbumId()
                    || !TextUtils.equals(nppBean.getPrivateKey(), this.getPrivateKey())
                    || !TextUtils.equals(nppBean.getAudioUrlMp3(), this.getAudioUrlMp3())
                    || !TextUtils.equals(nppBean.getSignature(), this.getSignature())
                    || nppBean.getImageAmount() != this.getImageAmount()
                    || nppBean.getAudioSizeMp3() != this.getAudioSizeMp3()
                    || nppBean.getPageAmount() != this.getPageAmount()
                    || !TextUtils.equals(nppBean.getFirstClassCategory(), this.getFirstClassCategory())
                    || !TextUtils.equals(nppBean.getDescription(), this.getDescription())
                    || !TextUtils.equals(nppBean.getTitle(), this.getTitle())
                    || !TextUtils.equals(nppBean.getHtmlUrl(), this.getHtmlUrl())
                    || nppBean.getShareNum() != this.getShareNum()
                    || !TextUtils.equals(nppBean.getAudioUrl(), this.getAudioUrl())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Uses nppId alone as the hash. Equal beans must share nppId, so the equals/hashCode contract
     * holds. Beans with nppId 7 but different titles land in the same hash bucket yet stay
     * unequal.
     */
    @Override
    public int hashCode() {
        // The hash changes when setNppId is called, so changing nppId while the bean is a HashMap
        // key or HashSet element leaves it under the old hash, and lookups will no longer find it.
        return nppId;
    }

    @Override
    public String toString() {
        // Lists every field except isBig. Null strings print as "null", and uploadTime is included
        // even though equals ignores it.
        return "NppBean{" +
                "createTime = " + createTime +
                ", actionList = " + actionList +
                ", deleted = " + deleted +
                ", backgroundUrl =" + backgroundUrl +
                ", pptId = " + pptId +
                ", nppId = " + nppId +
                ", audioSize = " + audioSize +
                ", playNum = " + playNum +
                ", htmlSize = " + htmlSize +
                ", audioUrl = " + audioUrl +
                ", shareNum = " + shareNum +
                ", htmlUrl = " + htmlUrl +
                ", title = " + title +
                ", description = " + description +
                ", userId = " + userId +
                ", firstClassCategory = " + firstClassCategory +
                ", pageAmount = " + pageAmount +
                ", audioSizeMp3 = " + audioSizeMp3 +
                ", uploadTime = " + uploadTime +
                ", imageAmount = " + imageAmount +
                ", signature = " + signature +
                ", audioUrlMp3 = " + audioUrlMp3 +
                ", privateKey = " + privateKey +
                ", albumId = " + albumId +
                ", nickname = " + nickname +
                ", thumbLarge = " + thumbLarge +
                ", discount = " + discount +
                ", commentNum = " + commentNum +
                ", thumbMedium = " + thumbMedium +
                ", headerUrl = " + headerUrl +
                ", price = " + price +
                ", likeNum = " + likeNum +
                ", isLike = " + isLike +
                ", audioLength = " + audioLength +
                ", thumb = " + thumb +
                ", favoriteNum = " + favoriteNum +
                "}";
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setActionList(String actionList) {
        this.actionList = actionList;
    }

    public String getActionList() {
        return actionList;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getDeleted() {
        return deleted;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a read on only one side shifts every later value, for example putting an int
     * where a string is expected. Booleans come back as bytes, and any nonzero byte means true.
     */
    protected NppBeanS(Parcel in) {
        createTime = in.readLong();
        actionList = in.readString();
        // The byte written as 1 or 0 by writeToParcel is turned back into a boolean here.
        deleted = in.readByte() != 0;
        backgroundUrl = in.readString();
        pptId = in.readInt();
        nppId = in.readInt();
        audioSize = in.readInt();
        playNum = in.readInt();
        htmlSize = in.readInt();
        audioUrl = in.readString();
        shareNum = in.readInt();
        htmlUrl = in.readString();
        title = in.readString();
        description = in.readString();
        userId = in.readInt();
        firstClassCategory = in.readString();
        pageAmount = in.readInt();
        audioSizeMp3 = in.readInt();
        // uploadTime is a long, so it is read with readLong to match writeLong; reading it as an
        // int would misalign every field after it.
        uploadTime = in.readLong();
        imageAmount = in.readInt();
        signature = in.readString();
        audioUrlMp3 = in.readString();
        privateKey = in.readString();
        albumId = in.readInt();
        nickname = in.readString();
        thumbLarge = in.readString();
        discount = in.readInt();
        commentNum = in.readInt();
        thumbMedium = in.readString();
        headerUrl = in.readString();
        // price is read with readDouble to match writeDouble, so the full double value comes back
        // unchanged.
        price = in.readDouble();
        likeNum = in.readInt();
        isLike = in.readByte() != 0;
        audioLength = in.readInt();
        thumb = in.readString();
        favoriteNum = in.readInt();
        // isBig is read last because it is written last.
        isBig = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it has to stay public,
     * static and final with this exact name.
     */
    public static final Creator<NppBeanS> CREATOR = new Creator<NppBeanS>() {
        @Override
        public NppBeanS createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which is how outside code rebuilds a
            // bean from a Parcel.
            return new NppBeanS(in);
        }

        @Override
        public NppBeanS[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null; the framework
            // fills them.
            return new NppBeanS[size];
        }
    };

    /**
     * Copies each field from the NppBean getters, including uploadTime and isBig. String fields
     * end up referring to the same String objects as the source. Passing null throws a
     * NullPointerException on the first getter call.
     */
    public NppBeanS(NppBean nppBean) {
        createTime = nppBean.getCreateTime();
        actionList = nppBean.getActionList();
        deleted = nppBean.getDeleted();
        backgroundUrl = nppBean.getBackgroundUrl();
        pptId = nppBean.getPptId();
        nppId = nppBean.getNppId();
        audioSize = nppBean.getAudioSize();
        playNum = nppBean.getPlayNum();
        htmlSize = nppBean.getHtmlSize();
        audioUrl = nppBean.getAudioUrl();
        shareNum = nppBean.getShareNum();
        htmlUrl = nppBean.getHtmlUrl();
        title = nppBean.getTitle();
        description = nppBean.getDescription();
        userId = nppBean.getUserId();
        firstClassCategory = nppBean.getFirstClassCategory();
        pageAmount = nppBean.getPageAmount();
        audioSizeMp3 = nppBean.getAudioSizeMp3();
        uploadTime = nppBean.getUploadTime();
        imageAmount = nppBean.getImageAmount();
        signature = nppBean.getSignature();
        audioUrlMp3 = nppBean.getAudioUrlMp3();
        privateKey = nppBean.getPrivateKey();
        albumId = nppBean.getAlbumId();
        nickname = nppBean.getNickname();
        thumbLarge = nppBean.getThumbLarge();
        discount = nppBean.getDiscount();
        commentNum = nppBean.getCommentNum();
        thumbMedium = nppBean.getThumbMedium();
        headerUrl = nppBean.getHeaderUrl();
        // Price is copied as a double, so a source price of 12.5 stays exactly 12.5 here.
        price = nppBean.getPrice();
        likeNum = nppBean.getLikeNum();
        isLike = nppBean.getIsLike();
        audioLength = nppBean.getAudioLength();
        thumb = nppBean.getThumb();
        favoriteNum = nppBean.getFavoriteNum();
        // The source exposes this flag as isBig() rather than a get-prefixed getter.
        isBig = nppBean.isBig();
    }


    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setPptId(int pptId) {
        this.pptId = pptId;
    }

    public int getPptId() {
        return pptId;
    }

    /**
     * Changing nppId also changes hashCode, as noted above for hash-based collections.
     */
    public void setNppId(int nppId) {
        this.nppId = nppId;
    }

    public int getNppId() {
        return nppId;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public int getAudioSize() {
        return audioSize;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setHtmlSize(int htmlSize) {
        this.htmlSize = htmlSize;
    }

    public int getHtmlSize() {
        return htmlSize;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setFirstClassCategory(String firstClassCategory) {
        this.firstClassCategory = firstClassCategory;
    }

    public String getFirstClassCategory() {
        return firstClassCategory;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setAudioSizeMp3(int audioSizeMp3) {
        this.audioSizeMp3 = audioSizeMp3;
    }

    public int getAudioSizeMp3() {
        return audioSizeMp3;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setImageAmount(int imageAmount) {
        this.imageAmount = imageAmount;
    }

    public int getImageAmount() {
        return imageAmount;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setAudioUrlMp3(String audioUrlMp3) {
        this.audioUrlMp3 = audioUrlMp3;
    }

    public String getAudioUrlMp3() {
        return audioUrlMp3;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setThumbLarge(String thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public String getThumbLarge() {
        return thumbLarge;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setThumbMedium(String thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public String getThumbMedium() {
        return thumbMedium;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    /**
     * No range check is made, so negative or NaN prices are stored as given and later compared
     * with Double.compare in equals.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Sets the flag that equals compares and that is parcelled as a 1/0 byte.
     */
    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    /**
     * Read by the NppBean copy path and by writeToParcel, but not by equals.
     */
    public boolean isBig() {
        return isBig;
    }

    /**
     * Sets the flag that is parcelled and copied but ignored by equals and toString.
     */
    public void setBig(boolean big) {
        isBig = big;
    }

    /**
     * Returns 0, meaning the flattened content holds no file descriptors; every field is a
     * primitive or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them, so any new field must be
     * added at the same position in both methods. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(createTime);
        parcel.writeString(actionList);
        // Booleans are stored as a single byte, 1 or 0, and read back with != 0.
        parcel.writeByte((byte) (deleted ? 1 : 0));
        parcel.writeString(backgroundUrl);
        parcel.writeInt(pptId);
        parcel.writeInt(nppId);
        parcel.writeInt(audioSize);
        parcel.writeInt(playNum);
        parcel.writeInt(htmlSize);
        parcel.writeString(audioUrl);
        parcel.writeInt(shareNum);
        parcel.writeString(htmlUrl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(userId);
        parcel.writeString(firstClassCategory);
        parcel.writeInt(pageAmount);
        parcel.writeInt(audioSizeMp3);
        // uploadTime is written as a long, like createTime, so the reader must use readLong at
        // this position.
        parcel.writeLong(uploadTime);
        parcel.writeInt(imageAmount);
        parcel.writeString(signature);
        parcel.writeString(audioUrlMp3);
        parcel.writeString(privateKey);
        parcel.writeInt(albumId);
        parcel.writeString(nickname);
        parcel.writeString(thumbLarge);
        parcel.writeInt(discount);
        parcel.writeInt(commentNum);
        parcel.writeString(thumbMedium);
        parcel.writeString(headerUrl);
        // Writes the full double value of price.
        parcel.writeDouble(price);
        parcel.writeInt(likeNum);
        parcel.writeByte((byte) (isLike ? 1 : 0));
        parcel.writeInt(audioLength);
        parcel.writeString(thumb);
        parcel.writeInt(favoriteNum);
        // isBig goes last, matching the final read in the Parcel constructor.
        parcel.writeByte((byte) (isBig ? 1 : 0));
    }
}
