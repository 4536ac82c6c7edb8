/*
 * Chat message body holding text and a type string. It is parsed from a JSONObject, passed as a
 * Parcel, and turned back into JSON text by toString for MessageBean to embed.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "message" part of a chat MessageBean: the text and its type ("text").
 */
public class MessageBe implements Parcelable {

    private String content;
    private String type;

    public MessageBe() {
    }

    /**
     * A null object leaves every field empty.
     */
    public MessageBe(JSONObject m) {
        if (m == null) {
            return;
        }
        // optString returns an empty string rather than null for a missing key, so an object
        // parsed here has no null fields; only the no-arg constructor leaves them null.
        content = m.optString("content");
        type = m.optString("type");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads content then type, the order writeToParcel writes them.
     */
    protected MessageBe(Parcel in) {
        this.content = in.readString();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.type);
    }

    public static final Creator<MessageBe> CREATOR = new Creator<MessageBe>() {
        @Override
        public MessageBe createFromParcel(Parcel source) {
            return new MessageBe(source);
        }

        @Override
        public MessageBe[] newArray(int size) {
            return new MessageBe[size];
        }
    };

    /**
     * JSON object text; MessageBean embeds it as is. Null fields are left out.
     */
    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        // The keys are fixed literals and the values are strings, so put has no cause to throw
        // here; the catch only satisfies the checked exception.
        try {
            jo.put("content", content);
            jo.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
