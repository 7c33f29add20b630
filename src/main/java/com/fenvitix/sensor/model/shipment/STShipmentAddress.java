/*
 * Carries one stop of a shipment as plain strings. The place and window fields are only read,
 * while the five recorded fields have setters, so the actual time, quantity and name can be filled
 * in after the object is built. Being Parcelable, it can travel in an Intent or Bundle: CREATOR
 * rebuilds it through the private Parcel constructor, which reads the fifteen strings back in
 * writeToParcel's order. No value is checked, so any field may be null, both in memory and after a
 * parcel round trip.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pickup or delivery block of a shipment (its "pickup" and "delivery" objects): the place, the
 * planned window (startDt, endDt) and what was recorded there. A pickup records
 * actualPickupDt/actualPickupQty and the loader's name; a delivery records
 * actualDeliveryDt/actualDeliveryQty and the POD name. All values are strings, lat and lng
 * numeric ones. The Parcel constructor and writeToParcel share one field order.
 */
public class STShipmentAddress implements Parcelable {

    /**
     * Android finds this public static field by its name CREATOR to unparcel the class. newArray
     * only allocates an array of nulls for the framework to fill.
     */
    public static final Creator<STShipmentAddress> CREATOR = new Creator<STShipmentAddress>() {
        @Override
        public STShipmentAddress createFromParcel(Parcel in) {
            return new STShipmentAddress(in);
        }

        @Override
        public STShipmentAddress[] newArray(int size) {
            return new STShipmentAddress[size];
        }
    };

    /**
     * Every field is a String, including lat, lng and the quantities, so a reader must parse them
     * and handle null or text that is not a number.
     */
    private String name;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String lat;
    private String lng;
    private String startDt;
    private String endDt;
    private String actualPickupDt;
    private String actualPickupQty;
    private String loaderName;
    private String actualDeliveryDt;
    private String actualDeliveryQty;
    private String podName;

    /**
     * Leaves every field null. The place and window fields have no setter, so an object made here
     * can only get them by reflection, such as JSON parsing.
     */
    public STShipmentAddress() {
    }

    /**
     * Must read exactly the order writeToParcel writes. Adding, removing or moving a field in one
     * of the two without the other shifts every later value into the wrong field. A null that was
     * written comes back as null.
     */
    private STShipmentAddress(Parcel in) {
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        lat = in.readString();
        lng = in.readString();
        startDt = in.readString();
        endDt = in.readString();
        actualPickupDt = in.readString();
        actualPickupQty = in.readString();
        loaderName = in.readString();
        actualDeliveryDt = in.readString();
        actualDeliveryQty = in.readString();
        podName = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getStartDt() {
        return startDt;
    }

    public String getEndDt() {
        return endDt;
    }

    public String getActualPickupDt() {
        return actualPickupDt;
    }

    /**
     * The pickup setters and the delivery setters are independent. Nothing stops one object from
     * carrying both sets; which set is meaningful depends on whether the object is the pickup or
     * the delivery block.
     */
    public void setActualPickupDt(String actualPickupDt) {
        this.actualPickupDt = actualPickupDt;
    }

    public String getActualPickupQty() {
        return actualPickupQty;
    }

    public void setActualPickupQty(String actualPickupQty) {
        this.actualPickupQty = actualPickupQty;
    }

    public String getLoaderName() {
        return loaderName;
    }

    public void setLoaderName(String loaderName) {
        this.loaderName = loaderName;
    }

    public String getActualDeliveryDt() {
        return actualDeliveryDt;
    }

    public void setActualDeliveryDt(String actualDeliveryDt) {
        this.actualDeliveryDt = actualDeliveryDt;
    }

    public String getActualDeliveryQty() {
        return actualDeliveryQty;
    }

    public void setActualDeliveryQty(String actualDeliveryQty) {
        this.actualDeliveryQty = actualDeliveryQty;
    }

    public String getPodName() {
        return podName;
    }

    public void setPodName(String podName) {
        this.podName = podName;
    }

    @Override
    public int describeContents() {
        // 0 means no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(startDt);
        dest.writeString(endDt);
        dest.writeString(actualPickupDt);
        dest.writeString(actualPickupQty);
        dest.writeString(loaderName);
        dest.writeString(actualDeliveryDt);
        dest.writeString(actualDeliveryQty);
        dest.writeString(podName);
    }

    @Override
    public String toString() {
        // Prints every field, null ones as the word null, for logging and debugging.
        return "STShipmentAddress{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", startDt='" + startDt + '\'' +
                ", endDt='" + endDt + '\'' +
                ", actualPickupDt='" + actualPickupDt + '\'' +
                ", actualPickupQty='" + actualPickupQty + '\'' +
                ", loaderName='" + loaderName + '\'' +
                ", actualDeliveryDt='" + actualDeliveryDt + '\'' +
                ", actualDeliveryQty='" + actualDeliveryQty + '\'' +
                ", podName='" + podName + '\'' +
                '}';
    }
}
