/*
 * Wraps one share id string so it can be passed between Android components as a Parcelable.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareId implements Parcelable{

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    String shareId;

    /**
     * The only constructor takes a Parcel and reads the string that writeToParcel wrote, so
     * CREATOR builds the instances.
     */
    protected ShareId(Parcel in) {
        shareId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareId);
    }

    public static final Parcelable.Creator<ShareId> CREATOR = new Parcelable.Creator<ShareId>() {
        @Override
        public ShareId createFromParcel(Parcel in) {
            return new ShareId(in);
        }

        @Override
        public ShareId[] newArray(int size) {
            return new ShareId[size];
        }
    };
}
