/*
 * Describes one photo section holding two ints, a title, a pod type string, a list of
 * STShipmentDetailPhoto objects and a mandatory flag, and can travel in a Parcel. A public
 * constructor takes every field, while CREATOR rebuilds instances through the private Parcel
 * constructor. That constructor and writeToParcel share one field order, and the photo list is
 * carried as a typed list rebuilt with STShipmentDetailPhoto.CREATOR.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class STShipmentDetailPhotoItem implements Parcelable {
    private int iconResource;
    private int accessoryResource;
    private String title;
    private String podType;
    private List<STShipmentDetailPhoto> photos;
    private boolean mandatory;

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getPhotos; an unparcelled item instead gets a list built fresh by createTypedArrayList.
     */
    public STShipmentDetailPhotoItem(int iconResource, int accessoryResource, String title, String podType, List<STShipmentDetailPhoto> photos, boolean mandatory) {
        this.iconResource = iconResource;
        this.accessoryResource = accessoryResource;
        this.title = title;
        this.podType = podType;
        this.photos = photos;
        this.mandatory = mandatory;
    }

    /**
     * Reads the two ints, two strings, the typed list and the mandatory flag in the same order
     * writeToParcel writes them.
     */
    private STShipmentDetailPhotoItem(Parcel in) {
        iconResource = in.readInt();
        accessoryResource = in.readInt();
        title = in.readString();
        podType = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so photos
        // can come back null rather than empty.
        photos = in.createTypedArrayList(STShipmentDetailPhoto.CREATOR);
        mandatory = in.readByte() != 0;
    }

    public static final Creator<STShipmentDetailPhotoItem> CREATOR = new Creator<STShipmentDetailPhotoItem>() {
        @Override
        public STShipmentDetailPhotoItem createFromParcel(Parcel in) {
            return new STShipmentDetailPhotoItem(in);
        }

        @Override
        public STShipmentDetailPhotoItem[] newArray(int size) {
            return new STShipmentDetailPhotoItem[size];
        }
    };

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getAccessoryResource() {
        return accessoryResource;
    }

    public void setAccessoryResource(int accessoryResource) {
        this.accessoryResource = accessoryResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove photos change this
     * item directly.
     */
    public List<STShipmentDetailPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<STShipmentDetailPhoto> photos) {
        this.photos = photos;
    }

    public String getPodType() {
        return podType;
    }

    public void setPodType(String podType) {
        this.podType = podType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: two ints, two strings, the typed list, then
     * mandatory as a 1 or 0 byte that reads back as true when non-zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconResource);
        dest.writeInt(accessoryResource);
        dest.writeString(title);
        dest.writeString(podType);
        dest.writeTypedList(photos);
        dest.writeByte((byte) (mandatory ? 1 : 0));
    }

    /**
     * photos prints through the list's toString, which calls each element's toString in turn.
     */
    @Override
    public String toString() {
        return "STShipmentDetailPhotoItem{" +
                "iconResource=" + iconResource +
                ", accessoryResource=" + accessoryResource +
                ", title='" + title + '\'' +
                ", podType='" + podType + '\'' +
                ", photos=" + photos +
                ", mandatory=" + mandatory +
                '}';
    }
}
