/*
 * Live room record passed between screens as a Parcel. The room id, name, description and start
 * time have setters. The stream fields and the address are read-only here, and within this class
 * only the Parcel constructor sets them.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live room. roomId is the room's own id; liveRoomId, liveId and liveKey come with the reply of
 * api/npp/addLive (chat room, stream name, push key). Parcelable only, so putExtra takes it without
 * a cast.
 */
public class LiveRoomBean implements Parcelable {

    /**
     * roomId is a long while liveRoomId is an int, and the Parcel code reads and writes each with
     * its matching width.
     */
    private long roomId;
    private String roomName;
    private String roomDescription;
    private long liveTime;//开播时间 ms
    private int liveRoomId;
    private String liveId;
    private String liveKey;
    private String roomAddress;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public int getLiveRoomId() {
        return liveRoomId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getLiveKey() {
        return liveKey;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public LiveRoomBean() {
    }

    /**
     * Must mirror writeToParcel exactly: long, String, String, long, int, String, String, String.
     * Reading out of step, or with the wrong width, would shift every value after it.
     */
    protected LiveRoomBean(Parcel in) {
        this.roomId = in.readLong();
        this.roomName = in.readString();
        this.roomDescription = in.readString();
        this.liveTime = in.readLong();
        this.liveRoomId = in.readInt();
        this.liveId = in.readString();
        this.liveKey = in.readString();
        this.roomAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the contract for the Parcel constructor above; a new field has to go
        // in the same place in both methods.
        dest.writeLong(this.roomId);
        dest.writeString(this.roomName);
        dest.writeString(this.roomDescription);
        dest.writeLong(this.liveTime);
        dest.writeInt(this.liveRoomId);
        dest.writeString(this.liveId);
        dest.writeString(this.liveKey);
        dest.writeString(this.roomAddress);
    }

    /**
     * Android finds CREATOR by name when unparcelling an extra, so it must stay public static
     * final.
     */
    public static final Creator<LiveRoomBean> CREATOR = new Creator<LiveRoomBean>() {
        @Override
        public LiveRoomBean createFromParcel(Parcel source) {
            return new LiveRoomBean(source);
        }

        @Override
        public LiveRoomBean[] newArray(int size) {
            return new LiveRoomBean[size];
        }
    };
}
