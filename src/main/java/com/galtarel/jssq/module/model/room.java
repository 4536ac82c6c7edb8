/*
 * Room part of a chat message: the sender id, stream id and room id. It is parsed from JSON,
 * passed as a Parcel, and rendered as JSON text by toString. It has setters but no getters, so its
 * values leave it only through toString and the Parcel.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "room" part of a chat MessageBean: sender, live stream and room the message belongs to.
 */
public class room implements Parcelable {

    private int userId;
    private String liveId;
    private int roomId;

    public room() {
    }

    /**
     * A null object leaves every field empty.
     */
    public room(JSONObject r) {
        if (r == null) {
            return;
        }
        // Missing keys give 0 for the two ids and an empty string for liveId, never null.
        userId = r.optInt("userId");
        liveId = r.optString("liveId");
        roomId = r.optInt("roomId");
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Reads int, String, int, matching the write order in writeToParcel.
     */
    protected room(Parcel in) {
        this.userId = in.readInt();
        this.liveId = in.readString();
        this.roomId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.liveId);
        dest.writeInt(this.roomId);
    }

    public static final Creator<room> CREATOR = new Creator<room>() {
        @Override
        public room createFromParcel(Parcel source) {
            return new room(source);
        }

        @Override
        public room[] newArray(int size) {
            return new room[size];
        }
    };

    /**
     * JSON object text; MessageBean embeds it as is. A null liveId is left out.
     */
    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // Both ids are ints and always appear, as 0 when unset.
            jo.put("userId", userId);
            jo.put("liveId", liveId);
            jo.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
