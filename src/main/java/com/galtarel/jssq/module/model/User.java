/*
 * Chat sender record parsed from one of two JSON shapes, passed as a Parcel, and written back as
 * JSON text by toString.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "user" part of a chat MessageBean: who sent the message.
 */
public class User implements Parcelable {

    private int userId;
    private String nickname;
    private String headerUrl;

    public User() {
    }

    /**
     * Chat messages ("msg"). A null object leaves every field empty.
     */
    public User(JSONObject u) {
        if (u == null) {
            return;
        }
        // optInt yields 0 and optString an empty string for missing keys, so a partial object
        // still gives a User with no null fields.
        userId = u.optInt("userId");
        nickname = u.optString("nickname");
        headerUrl = u.optString("headerUrl");
    }

    /**
     * System messages ("sys") carry the join shape, with the name under "userName".
     */
    public User(JSONObject u, String s) {
        if (u == null) {
            return;
        }
        userId = u.optInt("userId");
        // The name is read from userName but stored in nickname, and toString later writes it
        // under nickname, so a User built this way serialises in the chat shape.
        nickname = u.optString("userName");
        headerUrl = u.optString("headerUrl");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    /**
     * Reads int, String, String in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        this.userId = in.readInt();
        this.nickname = in.readString();
        this.headerUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.headerUrl);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * JSON object text; MessageBean embeds it as is. Null fields are left out.
     */
    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // userId is a primitive, so it always appears, as 0 when unset; only null strings are
            // dropped.
            jo.put("userId", userId);
            jo.put("nickname", nickname);
            jo.put("headerUrl", headerUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
