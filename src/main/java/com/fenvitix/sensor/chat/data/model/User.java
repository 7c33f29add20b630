/*
 * Holds one chat participant, exposed to chatkit through IUser and written to a parcel as three
 * strings and one byte. There are no setters, so a User keeps the values it was built with.
 */
package com.fenvitix.sensor.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant as chatkit shows it. Parcelable because it travels inside Message and Dialog
 * parcels; its fields are plain so Gson can store a user list in st_chat_dialog.
 */
public class User implements IUser, Parcelable {

    private String id;
    private String name;
    private String avatar;
    /**
     * Not part of IUser; it is read only through isOnline and carried in the parcel.
     */
    private boolean online;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        // Any non-zero byte counts as online; writeToParcel only ever writes 1 or 0.
        online = in.readByte() != 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", online=" + online +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order as the parcel constructor reads.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeByte((byte) (online ? 1 : 0));
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
