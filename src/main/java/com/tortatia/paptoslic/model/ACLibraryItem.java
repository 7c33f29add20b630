/*
 * Holds a title and a subtitle and carries both through an Android Parcel, so a list of them can
 * travel inside ACLibraryItemWrapper; CREATOR is the hook the Parcel code calls to rebuild an item
 * or to size an array.
 */
package com.tortatia.paptoslic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One library listed on the library screen: its name and a line about it.
 */
public class ACLibraryItem implements Parcelable {

    private String title;
    private String subtitle;

    public ACLibraryItem(){
    }

    /**
     * Reads in the order writeToParcel writes, title then subtitle; changing the order on only one
     * side would swap the two fields. A null string is written and read back as null.
     */
    private ACLibraryItem(Parcel in){
        title = in.readString();
        subtitle = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    public static final Parcelable.Creator<ACLibraryItem> CREATOR = new Parcelable.Creator<ACLibraryItem>() {
        @Override
        public ACLibraryItem createFromParcel(Parcel in) {
            return new ACLibraryItem(in);
        }

        @Override
        public ACLibraryItem[] newArray(int size) {
            return new ACLibraryItem[size];
        }
    };
}
