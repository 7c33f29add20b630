/*
 * Carries one what's-new entry, a title and a subtitle, through an Android Parcel so
 * WhatsNewItemWrapper can ship a whole list of them; CREATOR rebuilds an entry or sizes an array
 * on the receiving side.
 */
package com.tortatia.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the what's-new screen: a title and the text under it.
 */
public class WhatsNewItem implements Parcelable {

    private String title;
    private String subtitle;

    public WhatsNewItem(){
    }

    /**
     * Must read in the same order writeToParcel writes, title first and then subtitle, or the two
     * strings would come back swapped.
     */
    private WhatsNewItem(Parcel in){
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

    public static final Parcelable.Creator<WhatsNewItem> CREATOR = new Parcelable.Creator<WhatsNewItem>() {
        @Override
        public WhatsNewItem createFromParcel(Parcel in) {
            return new WhatsNewItem(in);
        }

        @Override
        public WhatsNewItem[] newArray(int size) {
            return new WhatsNewItem[size];
        }
    };
}
