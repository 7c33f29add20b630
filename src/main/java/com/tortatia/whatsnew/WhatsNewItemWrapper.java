/*
 * Lets a list of WhatsNewItem travel through a Parcel as a single value. writeToParcel writes the
 * list typed, and the private constructor, reached through CREATOR, reads it back as a new list
 * built item by item.
 */
package com.tortatia.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The entries handed to WhatsNewActivity in one Intent extra ("item_wrapper"); the list may be null.
 */
public class WhatsNewItemWrapper implements Parcelable {

    private List<WhatsNewItem> itemList;

    public WhatsNewItemWrapper(){
    }

    private WhatsNewItemWrapper(Parcel in){
        // Creates a fresh ArrayList, calling WhatsNewItem.CREATOR once per written entry; a
        // written empty list gives an empty list, not null.
        itemList = in.createTypedArrayList(WhatsNewItem.CREATOR);
    }

    public List<WhatsNewItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<WhatsNewItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and comes back as null.
        dest.writeTypedList(itemList);
    }

    public static final Parcelable.Creator<WhatsNewItemWrapper> CREATOR = new Parcelable.Creator<WhatsNewItemWrapper>() {
        @Override
        public WhatsNewItemWrapper createFromParcel(Parcel in) {
            return new WhatsNewItemWrapper(in);
        }

        @Override
        public WhatsNewItemWrapper[] newArray(int size) {
            return new WhatsNewItemWrapper[size];
        }
    };
}
