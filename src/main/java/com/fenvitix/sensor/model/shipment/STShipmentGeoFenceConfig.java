/*
 * Carries a geofence configuration: three string settings (option, showWarning, ports) and eight
 * float values, one for each of the approaching, arriving, departing and left stages at pickup and
 * again at delivery. Callers fill it through the no-argument constructor and the setters, or
 * receive it rebuilt from a Parcel by CREATOR. writeToParcel and the private Parcel constructor
 * both move the three strings first, then the four pickup floats, then the four delivery floats. A
 * field added to one must be added at the same position in the other. toString lists every field.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentGeoFenceConfig implements Parcelable {
    public static final Creator<STShipmentGeoFenceConfig> CREATOR = new Creator<STShipmentGeoFenceConfig>() {
        @Override
        public STShipmentGeoFenceConfig createFromParcel(Parcel in) {
            return new STShipmentGeoFenceConfig(in);
        }

        @Override
        public STShipmentGeoFenceConfig[] newArray(int size) {
            return new STShipmentGeoFenceConfig[size];
        }
    };
    private String option;
    /**
     * Kept as a String rather than a boolean, so it is parceled with writeString and may be null.
     */
    private String showWarning;
    private String ports;
    /**
     * The four pickup stage values sit together and are parceled in the order approaching,
     * arriving, departing, left; the delivery group below follows the same order.
     */
    private float pickupApproaching;
    private float pickupArriving;
    private float pickupDeparting;
    private float pickupLeft;
    private float deliveryApproaching;
    private float deliveryArriving;
    private float deliveryDeparting;
    private float deliveryLeft;

    /**
     * Leaves the strings null and every float at 0.0f until the setters run, and writeToParcel
     * sends whatever values are set at that point.
     */
    public STShipmentGeoFenceConfig() {
    }

    /**
     * Reads in the write order of writeToParcel; reading a float where a string was written would
     * misalign every later field.
     */
    private STShipmentGeoFenceConfig(Parcel in) {
        option = in.readString();
        showWarning = in.readString();
        ports = in.readString();
        pickupApproaching = in.readFloat();
        pickupArriving = in.readFloat();
        pickupDeparting = in.readFloat();
        pickupLeft = in.readFloat();
        deliveryApproaching = in.readFloat();
        deliveryArriving = in.readFloat();
        deliveryDeparting = in.readFloat();
        deliveryLeft = in.readFloat();
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getShowWarning() {
        return showWarning;
    }

    public void setShowWarning(String showWarning) {
        this.showWarning = showWarning;
    }

    public String getPorts() {
        return ports;
    }

    public void setPorts(String ports) {
        this.ports = ports;
    }

    public float getPickupApproaching() {
        return pickupApproaching;
    }

    public void setPickupApproaching(float pickupApproaching) {
        this.pickupApproaching = pickupApproaching;
    }

    public float getPickupArriving() {
        return pickupArriving;
    }

    public void setPickupArriving(float pickupArriving) {
        this.pickupArriving = pickupArriving;
    }

    public float getPickupDeparting() {
        return pickupDeparting;
    }

    public void setPickupDeparting(float pickupDeparting) {
        this.pickupDeparting = pickupDeparting;
    }

    public float getPickupLeft() {
        return pickupLeft;
    }

    public void setPickupLeft(float pickupLeft) {
        this.pickupLeft = pickupLeft;
    }

    public float getDeliveryApproaching() {
        return deliveryApproaching;
    }

    public void setDeliveryApproaching(float deliveryApproaching) {
        this.deliveryApproaching = deliveryApproaching;
    }

    public float getDeliveryArriving() {
        return deliveryArriving;
    }

    public void setDeliveryArriving(float deliveryArriving) {
        this.deliveryArriving = deliveryArriving;
    }

    public float getDeliveryDeparting() {
        return deliveryDeparting;
    }

    public void setDeliveryDeparting(float deliveryDeparting) {
        this.deliveryDeparting = deliveryDeparting;
    }

    public float getDeliveryLeft() {
        return deliveryLeft;
    }

    public void setDeliveryLeft(float deliveryLeft) {
        this.deliveryLeft = deliveryLeft;
    }

    @Override
    public String toString() {
        // Strings are quoted and floats are printed bare, so a null string shows as 'null' inside
        // quotes.
        return "STShipmentGeoFenceConfig{" +
                "option='" + option + '\'' +
                ", showWarning='" + showWarning + '\'' +
                ", ports='" + ports + '\'' +
                ", pickupApproaching=" + pickupApproaching +
                ", pickupArriving=" + pickupArriving +
                ", pickupDeparting=" + pickupDeparting +
                ", pickupLeft=" + pickupLeft +
                ", deliveryApproaching=" + deliveryApproaching +
                ", deliveryArriving=" + deliveryArriving +
                ", deliveryDeparting=" + deliveryDeparting +
                ", deliveryLeft=" + deliveryLeft +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(option);
        dest.writeString(showWarning);
        dest.writeString(ports);
        // The floats follow the three strings here, which matches the read order of the Parcel
        // constructor.
        dest.writeFloat(pickupApproaching);
        dest.writeFloat(pickupArriving);
        dest.writeFloat(pickupDeparting);
        dest.writeFloat(pickupLeft);
        dest.writeFloat(deliveryApproaching);
        dest.writeFloat(deliveryArriving);
        dest.writeFloat(deliveryDeparting);
        dest.writeFloat(deliveryLeft);
    }
}
