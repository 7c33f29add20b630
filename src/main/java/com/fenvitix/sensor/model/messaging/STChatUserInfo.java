/*
 * Parcelable user record built either from all six values or from a Parcel. There is no
 * no-argument constructor and there are no setters, so its state is fixed once created. Only _id,
 * name and avatar have getters; the three company fields leave the object only through the parcel
 * and toString.
 */
package com.fenvitix.sensor.model.messaging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sender or receiver of a chat message (the "from" and "to" objects); parcelable so it can travel
 * inside STChatMessageInfo. avatar is a file name under <base>/AVATAR/.
 */
public class STChatUserInfo implements Parcelable {

    /**
     * Android rebuilds instances through this field by name; it calls the private Parcel
     * constructor.
     */
    public static final Creator<STChatUserInfo> CREATOR = new Creator<STChatUserInfo>() {
        @Override
        public STChatUserInfo createFromParcel(Parcel in) {
            return new STChatUserInfo(in);
        }

        @Override
        public STChatUserInfo[] newArray(int size) {
            return new STChatUserInfo[size];
        }
    };
    private String _id;
    private String name;
    private String companyName;
    private String companyId;
    private String companyLogo;
    private String avatar;

    /**
     * Field order must match writeToParcel.
     */
    private STChatUserInfo(Parcel in) {
        // A field added in only one of the two methods shifts every later value; for example,
        // avatar would then be read from companyLogo's slot.
        this._id = in.readString();
        this.name = in.readString();
        this.companyName = in.readString();
        this.companyId = in.readString();
        this.companyLogo = in.readString();
        this.avatar = in.readString();
    }

    /**
     * Values are stored as given with no null checks; the id argument goes into _id.
     */
    public STChatUserInfo(String id, String name, String companyName, String companyId, String companyLogo, String avatar) {
        this._id = id;
        this.name = name;
        this.companyName = companyName;
        this.companyId = companyId;
        this.companyLogo = companyLogo;
        this.avatar = avatar;
    }

    /**
     * Returns _id; the getter name differs from the field name.
     */
    public String getID() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.companyName);
        dest.writeString(this.companyId);
        dest.writeString(this.companyLogo);
        dest.writeString(this.avatar);
    }

    @Override
    public String toString() {
        return "STChatUserInfo{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyId='" + companyId + '\'' +
                ", companyLogo='" + companyLogo + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
