/*
 * Holds one file record as a plain data bean: file name, sizes, html and zip URLs, thumbnails in
 * three sizes, owner and folder ids, a private key, and play and favourite counts. It can be
 * passed between Android components as a Parcelable or written with Java serialization. A Parcel
 * stores no field names, and each read takes the next value, so the Parcel constructor must read
 * fields in the order writeToParcel writes them. The getZipUrl/getZipURL and setZipUrl/setZipURL
 * pairs both work on the same zipUrl field.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No field is transient, so Java serialization writes every field; the parcel format is only the
 * list of fields in writeToParcel.
 */
public class PptBean implements Parcelable,Serializable {

    private boolean deleted;
    private int directoryId;
    private String filename;
    private int htmlSize;
    private String htmlUrl;
    private int lastRecordPage;
    private String md5;
    private int pageAmount;
    private int pptId;
    private int size;
    private String status;
    private String thumb;
    private String thumbLarge;
    private int thumbLargeSize;
    private String thumbMedium;
    private int thumbMediumSize;
    private long uploadTime;
    private int userId;
    private String zipUrl;
    private long zipSize;
    private String privateKey;
    private int playNum;
    private int favoriteNum;
    private boolean favorite;
    /**
     * Because the field is named isLocal, its accessors are isLocal() and setLocal().
     */
    private boolean isLocal;

    /**
     * Works on the same field as getZipURL and setZipURL below, so either pair gives the same
     * value.
     */
    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /**
     * An empty bean that callers fill through the setters.
     */
    public PptBean() {
    }

    /**
     * Adding a field means adding it at the same position here and in writeToParcel; otherwise
     * every later value is read into the wrong field.
     */
    protected PptBean(Parcel in) {
        // A boolean is stored as one byte, and any nonzero byte means true.
        deleted = in.readByte() != 0;
        directoryId = in.readInt();
        filename = in.readString();
        htmlSize = in.readInt();
        htmlUrl = in.readString();
        lastRecordPage = in.readInt();
        md5 = in.readString();
        pageAmount = in.readInt();
        pptId = in.readInt();
        size = in.readInt();
        status = in.readString();
        thumb = in.readString();
        thumbLarge = in.readString();
        thumbLargeSize = in.readInt();
        thumbMedium = in.readString();
        thumbMediumSize = in.readInt();
        // uploadTime and zipSize are longs and must be read with readLong to match writeLong;
        // reading them with readInt would shift every later value.
        uploadTime = in.readLong();
        userId = in.readInt();
        zipUrl = in.readString();
        zipSize = in.readLong();
        privateKey = in.readString();
        playNum = in.readInt();
        favoriteNum = in.readInt();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Another name for getZipUrl; it returns the same zipUrl field.
     */
    public String getZipURL() {
        return zipUrl;
    }

    public void setZipURL(String zipURL) {
        this.zipUrl = zipURL;
    }

    public long getZipSize() {
        return zipSize;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * This boolean getter starts with get instead of is.
     */
    public boolean getDeleted() {
        return this.deleted;
    }

    public void setDirectoryId(int directoryId) {
        this.directoryId = directoryId;
    }

    public int getDirectoryId() {
        return this.directoryId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setHtmlSize(int htmlSize) {
        this.htmlSize = htmlSize;
    }

    public int getHtmlSize() {
        return this.htmlSize;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getHtmlUrl() {
        return this.htmlUrl;
    }

    public void setLastRecordPage(int lastRecordPage) {
        this.lastRecordPage = lastRecordPage;
    }

    public int getLastRecordPage() {
        return this.lastRecordPage;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getPageAmount() {
        return this.pageAmount;
    }

    public void setPptId(int pptId) {
        this.pptId = pptId;
    }

    public int getPptId() {
        return this.pptId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumbLarge(String thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public String getThumbLarge() {
        return this.thumbLarge;
    }

    public void setThumbLargeSize(int thumbLargeSize) {
        this.thumbLargeSize = thumbLargeSize;
    }

    public int getThumbLargeSize() {
        return this.thumbLargeSize;
    }

    public void setThumbMedium(String thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public String getThumbMedium() {
        return this.thumbMedium;
    }

    public void setThumbMediumSize(int thumbMediumSize) {
        this.thumbMediumSize = thumbMediumSize;
    }

    public int getThumbMediumSize() {
        return this.thumbMediumSize;
    }

    public long getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return this.userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; the write order is what the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // deleted is written as 1 or 0, which the constructor reads back as nonzero or zero.
        parcel.writeByte((byte) (deleted ? 1 : 0));
        parcel.writeInt(directoryId);
        parcel.writeString(filename);
        parcel.writeInt(htmlSize);
        parcel.writeString(htmlUrl);
        parcel.writeInt(lastRecordPage);
        parcel.writeString(md5);
        parcel.writeInt(pageAmount);
        parcel.writeInt(pptId);
        parcel.writeInt(size);
        parcel.writeString(status);
        parcel.writeString(thumb);
        parcel.writeString(thumbLarge);
        parcel.writeInt(thumbLargeSize);
        parcel.writeString(thumbMedium);
        parcel.writeInt(thumbMediumSize);
        parcel.writeLong(uploadTime);
        parcel.writeInt(userId);
        parcel.writeString(zipUrl);
        parcel.writeLong(zipSize);
        parcel.writeString(privateKey);
        parcel.writeInt(playNum);
        parcel.writeInt(favoriteNum);
    }

    /**
     * Android reads this static CREATOR field to rebuild a PptBean from a Parcel or to make an
     * array of them.
     */
    public static final Parcelable.Creator<PptBean> CREATOR = new Parcelable.Creator<PptBean>() {
        @Override
        public PptBean createFromParcel(Parcel in) {
            return new PptBean(in);
        }

        @Override
        public PptBean[] newArray(int size) {
            return new PptBean[size];
        }
    };

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Builds a one-line text dump; string fields are put in single quotes, so a null field prints
     * as 'null'.
     */
    @Override
    public String toString() {
        return "PptBean{" +
                "deleted=" + deleted +
                ", directoryId=" + directoryId +
                ", filename='" + filename + '\'' +
                ", htmlSize=" + htmlSize +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", lastRecordPage=" + lastRecordPage +
                ", md5='" + md5 + '\'' +
                ", pageAmount=" + pageAmount +
                ", pptId=" + pptId +
                ", size=" + size +
                ", status='" + status + '\'' +
                ", thumb='" + thumb + '\'' +
                ", thumbLarge='" + thumbLarge + '\'' +
                ", thumbLargeSize=" + thumbLargeSize +
                ", thumbMedium='" + thumbMedium + '\'' +
                ", thumbMediumSize=" + thumbMediumSize +
                ", uploadTime=" + uploadTime +
                ", userId=" + userId +
                ", zipUrl='" + zipUrl + '\'' +
                ", zipSize=" + zipSize +
                ", isLocal=" + isLocal +
                ", privateKey='" + privateKey + '\'' +
                '}';
    }
}
