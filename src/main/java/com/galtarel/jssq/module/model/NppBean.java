/*
 * Holds one npp record's server fields plus some local state, and can be built four ways: from a
 * JSON object, as a copy of another NppBean or an NppBeanS, or rebuilt from an Android Parcel. The
 * JSON constructor maps capitalized keys onto fields and falls back to the opt* defaults when a
 * key is missing. writeToParcel and the Parcel constructor must write and read the same fields in
 * the same order, because a Parcel carries no field names. equals compares a fixed subset of
 * fields and hashCode returns nppId alone, so equal beans always share a hash. The remaining
 * members are plain getters and setters, with two accessors each for deleted and isLike.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/**
 * Implementing Parcelable lets instances travel in Bundles and Intents; the binary layout is set
 * only by the order of writes in writeToParcel and reads in the Parcel constructor.
 */
public class NppBean implements Parcelable {
    /**
     * Android looks up this public static CREATOR by reflection when unparceling; createFromParcel
     * hands the Parcel to the protected constructor, so a field added to the parcel format needs a
     * matching read there.
     */
    public static final Creator<NppBean> CREATOR = new Creator<NppBean>() {
        @Override
        public NppBean createFromParcel(Parcel in) {
            return new NppBean(in);
        }

        @Override
        public NppBean[] newArray(int size) {
            return new NppBean[size];
        }
    };
    /**
     * Set only from the JSON key ErrorCode, a parcel or setErrorCode; neither copy constructor
     * carries it, and equals ignores it.
     */
    private int errorCode;
    private long createTime;
    private String actionList;
    private boolean deleted;
    private String backgroundUrl;
    private int pptId;
    /**
     * nppId is the sole input to hashCode and is also one of the fields equals checks.
     */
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
     * equals compares this with Double.compare rather than ==, which affects how NaN and signed
     * zero prices match.
     */
    private double price;
    private int likeNum;
    private boolean isLike;
    private int audioLength;
    private String thumb;
    private int favoriteNum;
    /**
     * Starts false for the no-argument constructor; the JSON constructor always overwrites it,
     * giving false again when IsBig is absent.
     */
    private boolean isBig = false;
    private int isVUser;
    private String thumbEditor;
    /**
     * Not read from JSON and not copied by either copy constructor; a value only arrives through
     * setTagNames or a parcel, where it is the first string written.
     */
    private String tagNames;//关键字
    /**
     * Read from the JSON key Tags and copied by the NppBean copy constructor but not by the
     * NppBeanS one; it is the last field equals compares.
     */
    private String tags;//关键字
    private String albumName;
    /**
     * Not read from JSON and not copied by either copy constructor; it comes only from setPriority
     * or a parcel, where it is the final int written and read.
     */
    private int priority;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Read from the JSON key Md5 and printed by toString, but neither writeToParcel nor the Parcel
     * constructor touches it, so a bean rebuilt from a parcel has md5 null; the copy constructors
     * leave it null as well.
     */
    private String md5;//文件标识


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 无参数构造函数
     */
    public NppBean() {
    }

    /**
     * Returns the same field as isDeleted; equals calls this form.
     */
    public boolean getDeleted() {

        return deleted;
    }

    /**
     * Copies field by field through the source's getters; String fields are shared references,
     * which is harmless because strings are immutable. errorCode, tagNames, md5, priority,
     * creatLocalTime, isUpload, offLineNppId, isVUser and thumbEditor are not copied and keep
     * their defaults of 0, false or null. Every field equals compares is copied, so the new bean
     * equals its source.
     */
    public NppBean(NppBean npp) {
        createTime = npp.getCreateTime();
        actionList = npp.getActionList();
        deleted = npp.getDeleted();
        backgroundUrl = npp.getBackgroundUrl();
        pptId = npp.getPptId();
        nppId = npp.getNppId();
        audioSize = npp.getAudioSize();
        playNum = npp.getPlayNum();
        htmlSize = npp.getHtmlSize();
        audioUrl = npp.getAudioUrl();
        shareNum = npp.getShareNum();
        htmlUrl = npp.getHtmlUrl();
        title = npp.getTitle();
        description = npp.getDescription();
        userId = npp.getUserId();
        firstClassCategory = npp.getFirstClassCategory();
        pageAmount = npp.getPageAmount();
        audioSizeMp3 = npp.getAudioSizeMp3();
        uploadTime = npp.getUploadTime();
        imageAmount = npp.getImageAmount();
        signature = npp.getSignature();
        audioUrlMp3 = npp.getAudioUrlMp3();
        privateKey = npp.getPrivateKey();
        albumId = npp.getAlbumId();
        nickname = npp.getNickname();
        thumbLarge = npp.getThumbLarge();
        discount = npp.getDiscount();
        commentNum = npp.getCommentNum();
        thumbMedium = npp.getThumbMedium();
        headerUrl = npp.getHeaderUrl();
        price = npp.getPrice();
        likeNum = npp.getLikeNum();
        isLike = npp.getIsLike();
        audioLength = npp.getAudioLength();
        thumb = npp.getThumb();
        favoriteNum = npp.getFavoriteNum();
        isBig = npp.isBig();
        tags = npp.getTags();
        albumName = npp.getAlbumName();
    }

    /**
     * Same copy as the NppBean overload except that tags and albumName are not copied either, so
     * they stay null along with the other uncopied fields listed there.
     */
    public NppBean(NppBeanS npp) {
        createTime = npp.getCreateTime();
        actionList = npp.getActionList();
        deleted = npp.getDeleted();
        backgroundUrl = npp.getBackgroundUrl();
        pptId = npp.getPptId();
        nppId = npp.getNppId();
        audioSize = npp.getAudioSize();
        playNum = npp.getPlayNum();
        htmlSize = npp.getHtmlSize();
        audioUrl = npp.getAudioUrl();
        shareNum = npp.getShareNum();
        htmlUrl = npp.getHtmlUrl();
        title = npp.getTitle();
        description = npp.getDescription();
        userId = npp.getUserId();
        firstClassCategory = npp.getFirstClassCategory();
        pageAmount = npp.getPageAmount();
        audioSizeMp3 = npp.getAudioSizeMp3();
        uploadTime = npp.getUploadTime();
        imageAmount = npp.getImageAmount();
        signature = npp.getSignature();
        audioUrlMp3 = npp.getAudioUrlMp3();
        privateKey = npp.getPrivateKey();
        albumId = npp.getAlbumId();
        nickname = npp.getNickname();
        thumbLarge = npp.getThumbLarge();
        discount = npp.getDiscount();
        commentNum = npp.getCommentNum();
        thumbMedium = npp.getThumbMedium();
        headerUrl = npp.getHeaderUrl();
        price = npp.getPrice();
        likeNum = npp.getLikeNum();
        isLike = npp.getIsLike();
        audioLength = npp.getAudioLength();
        thumb = npp.getThumb();
        favoriteNum = npp.getFavoriteNum();
        isBig = npp.isBig();
    }

    /**
     * Reads strictly in the order writeToParcel wrote: tagNames, tags, albumName, creatLocalTime,
     * isUpload, errorCode and offLineNppId first, then the server fields, ending with isVUser,
     * thumbEditor and priority. Adding, removing or reordering a read here without the matching
     * write makes every later read pick up the wrong bytes.
     */
    protected NppBean(Parcel in) {
        tagNames = in.readString();
        tags = in.readString();
        albumName = in.readString();
        creatLocalTime = in.readLong();
        // Booleans travel as a single byte written as 1 or 0; on reading, any nonzero byte becomes
        // true.
        isUpload = in.readByte() != 0;
        errorCode = in.readInt();
        offLineNppId = in.readString();
        createTime = in.readLong();
        actionList = in.readString();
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
        // price is a double, so it must be read with readDouble to consume the eight bytes
        // writeDouble produced; reading it as an int would misalign everything after it.
        price = in.readDouble();
        likeNum = in.readInt();
        isLike = in.readByte() != 0;
        audioLength = in.readInt();
        thumb = in.readString();
        // Each unparceled bean logs the parcel's string form together with its thumb value through
        // Logger.d.
        Logger.d(in.toString() + "NPP图片地址" + thumb);
        favoriteNum = in.readInt();
        isBig = in.readByte() != 0;
        isVUser = in.readInt();
        thumbEditor = in.readString();
        // Last value in the format; a new field appended after it here must also be written after
        // priority in writeToParcel.
        priority = in.readInt();
    }

    /**
     * 解析json数据
     */
    public NppBean(JSONObject jsonObject) {
        // Keys are the field names with a capital first letter. optInt and optLong give 0 and
        // optBoolean gives false when a key is missing or cannot be converted. tagNames,
        // offLineNppId and priority are never read here and keep their defaults.
        errorCode = jsonObject.optInt("ErrorCode");
        createTime = jsonObject.optLong("CreateTime");
        actionList = jsonObject.optString("ActionList");
        deleted = jsonObject.optBoolean("Deleted");
        backgroundUrl = jsonObject.optString("BackgroundUrl");
        pptId = jsonObject.optInt("PptId");
        nppId = jsonObject.optInt("NppId");
        audioSize = jsonObject.optInt("AudioSize");
        playNum = jsonObject.optInt("PlayNum");
        htmlSize = jsonObject.optInt("HtmlSize");
        audioUrl = jsonObject.optString("AudioUrl");
        shareNum = jsonObject.optInt("ShareNum");
        htmlUrl = jsonObject.optString("HtmlUrl");
        title = jsonObject.optString("Title");
        description = jsonObject.optString("Description");
        userId = jsonObject.optInt("UserId");
        firstClassCategory = jsonObject.optString("FirstClassCategory");
        pageAmount = jsonObject.optInt("PageAmount");
        audioSizeMp3 = jsonObject.optInt("AudioSizeMp3");
        uploadTime = jsonObject.optLong("UploadTime");
        imageAmount = jsonObject.optInt("ImageAmount");
        signature = jsonObject.optString("Signature");
        audioUrlMp3 = jsonObject.optString("AudioUrlMp3");
        privateKey = jsonObject.optString("PrivateKey");
        albumId = jsonObject.optInt("AlbumId");
        nickname = jsonObject.optString("Nickname");
        thumbLarge = jsonObject.optString("ThumbLarge");
        discount = jsonObject.optInt("Discount");
        commentNum = jsonObject.optInt("CommentNum");
        thumbMedium = jsonObject.optString("ThumbMedium");
        headerUrl = jsonObject.optString("HeaderUrl");
        // optDouble gives NaN, not 0, when Price is missing or not numeric, so a bean parsed from
        // JSON without a price holds NaN; for example, two such beans still compare equal because
        // equals uses Double.compare.
        price = jsonObject.optDouble("Price");
        likeNum = jsonObject.optInt("LikeNum");
        isLike = jsonObject.optBoolean("IsLike");
        audioLength = jsonObject.optInt("AudioLength");
        thumb = jsonObject.optString("Thumb");
        favoriteNum = jsonObject.optInt("FavoriteNum");
        // IsVUser is read as an int rather than a boolean, so any numeric value passes through
        // unchanged.
        isVUser = jsonObject.optInt("IsVUser");
        isBig = jsonObject.optBoolean("IsBig");
        thumbEditor = jsonObject.optString("ThumbEditor");
        // CreatLocalTime and IsUpload are read from the same object as the server fields; key
        // lookup is exact, so the spelling CreatLocalTime must match the key in the JSON.
        creatLocalTime = jsonObject.optLong("CreatLocalTime");
        isUpload = jsonObject.optBoolean("IsUpload");
        tags = jsonObject.optString("Tags");
        albumName = jsonObject.optString("AlbumName");
        md5 = jsonObject.optString("Md5");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must mirror the Parcel constructor line for
        // line; md5 is never written, and the flags argument is not consulted.
        dest.writeString(tagNames);
        dest.writeString(tags);
        dest.writeString(albumName);
        dest.writeLong(creatLocalTime);
        // Booleans are encoded as one byte, 1 for true and 0 for false, which the reader turns
        // back with a nonzero test.
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeString(offLineNppId);
        dest.writeLong(createTime);
        dest.writeString(actionList);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(backgroundUrl);
        dest.writeInt(pptId);
        dest.writeInt(nppId);
        dest.writeInt(audioSize);
        dest.writeInt(playNum);
        dest.writeInt(htmlSize);
        dest.writeString(audioUrl);
        dest.writeInt(shareNum);
        dest.writeString(htmlUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(userId);
        dest.writeString(firstClassCategory);
        dest.writeInt(pageAmount);
        dest.writeInt(audioSizeMp3);
        dest.writeLong(uploadTime);
        dest.writeInt(imageAmount);
        dest.writeString(signature);
        dest.writeString(audioUrlMp3);
        dest.writeString(privateKey);
        dest.writeInt(albumId);
        dest.writeString(nickname);
        dest.writeString(thumbLarge);
        dest.writeInt(discount);
        dest.writeInt(commentNum);
        dest.writeString(thumbMedium);
        dest.writeString(headerUrl);
        dest.writeDouble(price);
        dest.writeInt(likeNum);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(audioLength);
        dest.writeString(thumb);
        dest.writeInt(favoriteNum);
        // isBig, isVUser, thumbEditor and priority are written last, matching the final four reads
        // of the Parcel constructor.
        dest.writeByte((byte) (isBig ? 1 : 0));
        dest.writeInt(isVUser);
        dest.writeString(thumbEditor);
        dest.writeInt(priority);
    }

    /**
     * 逐项比较各字段，都相同才返回true
     *
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null and for unrelated types, so both fall through to the final
        // false; subclasses of NppBean pass the check. String fields go through TextUtils.equals,
        // so two nulls match while null and an empty string do not. Left out of the comparison:
        // errorCode, tagNames, albumName, creatLocalTime, isUpload, offLineNppId, uploadTime,
        // isBig, isVUser, thumbEditor, priority and md5.
        if (obj instanceof NppBean) {
            NppBean nppBean = (NppBean) obj;
            // The cheap boolean and numeric checks are interleaved with the string checks; the
            // first mismatch returns false without looking at the rest.
            if (nppBean.getDeleted() != getDeleted()) {
                return false;
            }
            if (nppBean.getIsLike() != getIsLike()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getActionList(), getActionList())) {
                return false;
            }
            if (nppBean.getCreateTime() != getCreateTime()) {
                return false;
            }
            if (nppBean.getUserId() != getUserId()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getBackgroundUrl(), getBackgroundUrl())) {
                return false;
            }
            if (nppBean.getPptId() != getPptId()) {
                return false;
            }
            if (nppBean.getNppId() != getNppId()) {
                return false;
            }
            if (nppBean.getAudioSize() != getAudioSize()) {
                return false;
            }
            if (nppBean.getPlayNum() != getPlayNum()) {
                return false;
            }
            if (nppBean.getHtmlSize() != getHtmlSize()) {
                return false;
            }
            if (nppBean.getFavoriteNum() != getFavoriteNum()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getThumb(), getThumb())) {
                return false;
            }
            if (nppBean.getAudioLength() != getAudioLength()) {
                return false;
            }
            if (nppBean.getLikeNum() != getLikeNum()) {
                return false;
            }
            // Double.compare treats NaN as equal to NaN, so two beans whose price is NaN still
            // match, while 0.0 and -0.0 count as different; plain == would give the opposite in
            // both cases.
            if (Double.compare(nppBean.getPrice(), getPrice()) != 0) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getHeaderUrl(), getHeaderUrl())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getThumbMedium(), getThumbMedium())) {
                return false;
            }
            if (nppBean.getCommentNum() != getCommentNum()) {
                return false;
            }
            if (nppBean.getDiscount() != getDiscount()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getThumbLarge(), getThumbLarge())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getNickname(), getNickname())) {
                return false;
            }
            if (nppBean.getAlbumId() != getAlbumId()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getPrivateKey(), getPrivateKey())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getAudioUrlMp3(), getAudioUrlMp3())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getSignature(), getSignature())) {
                return false;
            }
            if (nppBean.getImageAmount() != getImageAmount()) {
                return false;
            }
            if (nppBean.getAudioSizeMp3() != getAudioSizeMp3()) {
                return false;
            }
            if (nppBean.getPageAmount() != getPageAmount()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getFirstClassCategory(), getFirstClassCategory())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getDescription(), getDescription())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getTitle(), getTitle())) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getHtmlUrl(), getHtmlUrl())) {
                return false;
            }
            if (nppBean.getShareNum() != getShareNum()) {
                return false;
            }
            if (!TextUtils.equals(nppBean.getAudioUrl(), getAudioUrl())) {
                return false;
            }
            // tags is compared, but tagNames and albumName are not, so beans differing only in
            // those still count as equal.
            if (!TextUtils.equals(nppBean.getTags(), getTags())) {
                return false;
            }
            // Reached only after all the compared fields matched.
            return true;

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal beans must have the same nppId; beans with
        // different content but one nppId share a hash bucket. Changing nppId on a bean that is
        // already a HashMap key or HashSet member strands it in its old bucket.
        return nppId;
    }

    public String getTagNames() {
        return tagNames;
    }

    /**
     * Reads the same field as isLike(); equals calls this form.
     */
    public boolean getIsLike() {
        return isLike;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * These local-state fields are written first in the parcel; creatLocalTime and isUpload are
     * also read from JSON, but none of the three is copied by the copy constructors or compared by
     * equals.
     */
    private long creatLocalTime;
    private boolean isUpload;
    /**
     * Set only through setOffLineNppId or a parcel; the JSON constructor does not read it.
     */
    private String offLineNppId;


    public long getCreatLocalTime() {
        return creatLocalTime;
    }

    public void setCreatLocalTime(long creatLocalTime) {
        this.creatLocalTime = creatLocalTime;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getOffLineNppId() {
        return offLineNppId;
    }

    public void setOffLineNppId(String offLineNppId) {
        this.offLineNppId = offLineNppId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getActionList() {
        return actionList;
    }

    public void setActionList(String actionList) {
        this.actionList = actionList;
    }

    /**
     * Same field as getDeleted; both forms exist and return identical values.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getPptId() {
        return pptId;
    }

    public void setPptId(int pptId) {
        this.pptId = pptId;
    }

    public int getNppId() {
        return nppId;
    }

    public void setNppId(int nppId) {
        this.nppId = nppId;
    }

    public int getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getHtmlSize() {
        return htmlSize;
    }

    public void setHtmlSize(int htmlSize) {
        this.htmlSize = htmlSize;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstClassCategory() {
        return firstClassCategory;
    }

    public void setFirstClassCategory(String firstClassCategory) {
        this.firstClassCategory = firstClassCategory;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getAudioSizeMp3() {
        return audioSizeMp3;
    }

    public void setAudioSizeMp3(int audioSizeMp3) {
        this.audioSizeMp3 = audioSizeMp3;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getImageAmount() {
        return imageAmount;
    }

    public void setImageAmount(int imageAmount) {
        this.imageAmount = imageAmount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAudioUrlMp3() {
        return audioUrlMp3;
    }

    public void setAudioUrlMp3(String audioUrlMp3) {
        this.audioUrlMp3 = audioUrlMp3;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumbLarge() {
        return thumbLarge;
    }

    public void setThumbLarge(String thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getThumbMedium() {
        return thumbMedium;
    }

    public void setThumbMedium(String thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * Same field as getIsLike; setLike is the only setter for it.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    /**
     * Carried through JSON, the parcel and both copy constructors, but not part of equals.
     */
    public boolean isBig() {
        return isBig;
    }

    public void setBig(boolean isBig) {
        this.isBig = isBig;
    }

    /**
     * Parsed from IsVUser as an int, parceled, and left out of the copy constructors and equals.
     */
    public int getIsVUser() {
        return isVUser;
    }

    public void setIsVUser(int isVUser) {
        this.isVUser = isVUser;
    }

    /**
     * Read from ThumbEditor and parceled, but not copied by the copy constructors and not compared
     * by equals.
     */
    public String getThumbEditor() {
        return thumbEditor;
    }

    public void setThumbEditor(String thumbEditor) {
        this.thumbEditor = thumbEditor;
    }

    @Override
    public String toString() {
        // Prints the fields in the same order as the parcel format, followed by md5, which appears
        // here even though the parcel omits it.
        return "NppBean{" +
                "tagNames='" + tagNames + '\'' +
                ", tags='" + tags + '\'' +
                ", albumName='" + albumName + '\'' +
                ", creatLocalTime=" + creatLocalTime +
                ", isUpload=" + isUpload +
                ", errorCode=" + errorCode +
                ", offLineNppId='" + offLineNppId + '\'' +
                ", createTime=" + createTime +
                ", actionList='" + actionList + '\'' +
                ", deleted=" + deleted +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", pptId=" + pptId +
                ", nppId=" + nppId +
                ", audioSize=" + audioSize +
                ", playNum=" + playNum +
                ", htmlSize=" + htmlSize +
                ", audioUrl='" + audioUrl + '\'' +
                ", shareNum=" + shareNum +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", userId=" + userId +
                ", firstClassCategory='" + firstClassCategory + '\'' +
                ", pageAmount=" + pageAmount +
                ", audioSizeMp3=" + audioSizeMp3 +
                ", uploadTime=" + uploadTime +
                ", imageAmount=" + imageAmount +
                ", signature='" + signature + '\'' +
                ", audioUrlMp3='" + audioUrlMp3 + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", albumId=" + albumId +
                ", nickname='" + nickname + '\'' +
                ", thumbLarge='" + thumbLarge + '\'' +
                ", discount=" + discount +
                ", commentNum=" + commentNum +
                ", thumbMedium='" + thumbMedium + '\'' +
                ", headerUrl='" + headerUrl + '\'' +
                ", price=" + price +
                ", likeNum=" + likeNum +
                ", isLike=" + isLike +
                ", audioLength=" + audioLength +
                ", thumb='" + thumb + '\'' +
                ", favoriteNum=" + favoriteNum +
                ", isBig=" + isBig +
                ", isVUser=" + isVUser +
                ", thumbEditor='" + thumbEditor + '\'' +
                ", priority=" + priority +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
