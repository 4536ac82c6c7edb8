/*
 * Album record with an id, title, thumbnail path, creation time and item count. It is read only
 * through getters and is carried between components as a Parcel.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album (专辑) of npps. Parcelable only, so putExtra takes it without a cast.
 */
public class AlbumBean implements Parcelable {

    private int albumId;
    private String title;
    private String thumb;//不带协议头，显示时加 "https:"
    private long createTime;
    private int nppNum;

    public int getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getNppNum() {
        return nppNum;
    }

    public AlbumBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, String, String, long, int.
     * Adding or moving a field means changing both methods, or every later value shifts.
     */
    protected AlbumBean(Parcel in) {
        this.albumId = in.readInt();
        this.title = in.readString();
        this.thumb = in.readString();
        this.createTime = in.readLong();
        this.nppNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.albumId);
        dest.writeString(this.title);
        dest.writeString(this.thumb);
        dest.writeLong(this.createTime);
        dest.writeInt(this.nppNum);
    }

    /**
     * Android looks up the static CREATOR field by name to rebuild instances from a Parcel, so it
     * must stay public, static and final.
     */
    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        @Override
        public AlbumBean createFromParcel(Parcel source) {
            return new AlbumBean(source);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };
}
