/*
 * Wraps a list of ACLibraryItem so the whole list can pass through a Parcel as one value.
 * writeToParcel writes it as a typed list, and CREATOR rebuilds a wrapper whose list is made
 * afresh from each item's own CREATOR.
 */
package com.tortatia.paptoslic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The libraries handed to ACLibraryActivity in one Intent extra ("item_wrapper"); the list may be null.
 */
public class ACLibraryItemWrapper implements Parcelable {

    private List<ACLibraryItem> itemList;

    public ACLibraryItemWrapper(){
    }

    private ACLibraryItemWrapper(Parcel in){
        // Builds a new ArrayList and calls ACLibraryItem.CREATOR once for each entry that was
        // written; an empty list comes back empty, not null.
        itemList = in.createTypedArrayList(ACLibraryItem.CREATOR);
    }

    public List<ACLibraryItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ACLibraryItem> itemList) {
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

    public static final Parcelable.Creator<ACLibraryItemWrapper> CREATOR = new Parcelable.Creator<ACLibraryItemWrapper>() {
        @Override
        public ACLibraryItemWrapper createFromParcel(Parcel in) {
            return new ACLibraryItemWrapper(in);
        }

        @Override
        public ACLibraryItemWrapper[] newArray(int size) {
            return new ACLibraryItemWrapper[size];
        }
    };
}
