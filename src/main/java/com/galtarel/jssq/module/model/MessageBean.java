/*
 * Wraps a message event made of a User, a room and a MessageBe, plus type, time and an online
 * count. The one-argument JSON constructor fills every part from nested objects, while the
 * two-argument form reads only type, user and acount. Text output comes from toString, which nests
 * each part's own toString; toJSONObject logs that text and parses it back into a JSONObject.
 * Parcels carry user, room, message, time and type, in that order.
 */
package com.galtarel.jssq.module.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean implements Parcelable {
    User user;
    room room;
    MessageBe message;
    String time,type;
    /**
     * Read from the acount key; 0 when the key is absent.
     */
    int acount; //在线人数

    public int getAcount() {
        return acount;
    }

    public void setAcount(int acount) {
        this.acount = acount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public room getRoom() {
        return room;
    }

    public void setRoom(room room) {
        this.room = room;
    }

    public MessageBe getMessage() {
        return message;
    }

    public void setMessage(MessageBe message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public JSONObject toJSONObject(Context context) {
        JSONObject jo = new JSONObject();
        try {
            Logger.d("消息详情"+this.toString());
            // If the text from toString does not parse, the empty object created above is
            // returned.
            jo = new JSONObject(this.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public MessageBean() {
    }
    public MessageBean(JSONObject jsonObject) {
  type =jsonObject.optString("type");
  time =jsonObject.optString("time");
   // optJSONObject gives null when the key is missing or not an object, and that null is passed on
   // to the part's constructor as it is.
   JSONObject  u = jsonObject.optJSONObject("user");
        user = new com.galtarel.jssq.module.model.User(u);
        JSONObject  r = jsonObject.optJSONObject("room");
        room = new com.galtarel.jssq.module.model.room(r);
        JSONObject  m = jsonObject.optJSONObject("message");
        message = new com.galtarel.jssq.module.model.MessageBe(m);
       acount =jsonObject.optInt("acount");

    }
    /**
     * Fills only type, user (through the two-argument User constructor) and acount. time, room and
     * message stay null, so toString needs them set before it can be used on such a bean.
     */
    public MessageBean(JSONObject jsonObject,String s) {
        type =jsonObject.optString("type");
        JSONObject  u = jsonObject.optJSONObject("user");
        user = new com.galtarel.jssq.module.model.User(u,"");
        acount =jsonObject.optInt("acount");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(user, i);
        parcel.writeParcelable(room, i);
        parcel.writeParcelable(message, i);
        parcel.writeString(time);
        parcel.writeString(type);

    }
    /**
     * Reads in the same order writeToParcel writes: user, room, message, time, type.
     */
    protected MessageBean(Parcel in) {
        user = in.readParcelable(com.galtarel.jssq.module.model.UserBean.class.getClassLoader());
        room = in.readParcelable(com.galtarel.jssq.module.model.LiveRoomBean.class.getClassLoader());
        message = in.readParcelable(com.galtarel.jssq.module.model.MessageBe.class.getClassLoader());
        time = in.readString();
        type = in.readString();

    }

    public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
    /**
     * Builds JSON text from each part's own toString, so user, room and message must be non-null.
     * time and acount are not included.
     */
    @Override
    public String toString() {
        return
                "{\"user\":" + user.toString() +
                ",\"room\":" + room.toString() +
                ",\"message\":" + message.toString() +
                ",\"type\":\"" + type + "\"}"
                ;
    }
}
