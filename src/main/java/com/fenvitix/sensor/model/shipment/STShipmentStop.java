/*
 * Holds one stop of a shipment as plain fields with getters and setters, and flattens it to and
 * from an Android Parcel. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The nested company
 * config is written and read as its own Parcelable, so it must follow the same rules. toString
 * lists all sixteen fields.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentStop implements Parcelable {

    public static final String SHIPMENT_STOP_ACTION_PICKUP = "Pickup";
    public static final String SHIPMENT_STOP_ACTION_DELIVERY = "Delivery";

    public static final String SHIPMENT_STOP_OPERATION_PICKUP = "StopOperationPickup";
    public static final String SHIPMENT_STOP_OPERATION_DELIVERY = "StopOperationDelivery";

    private String stopType;
    private String action;
    private String driverName;
    private String driver;
    private String _id;
    private String location;
    /**
     * Coordinates are kept as text, not numbers, so callers must parse lng and lat before doing
     * math; a null or malformed value is carried through unchanged.
     */
    private String lng;
    private String lat;
    private String startDt;
    private String city;
    private String address;
    private String name;
    private String state;
    /**
     * The only primitive field. It is parcelled with writeLong/readLong, so unlike the strings it
     * can't be null and starts at 0 on a new instance.
     */
    private long stopNbr;
    private String nextAction;
    /**
     * May be null: writeParcelable writes a null marker and readParcelable then returns null.
     */
    private STShipmentCompanyConfig companyConfig;

    /**
     * Empty constructor for building a stop field by field through the setters; every String
     * starts null and stopNbr starts at 0.
     */
    public STShipmentStop() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: one string per String field and
     * a long for stopNbr. Adding, removing or reordering a field on only one side shifts every
     * later read and corrupts the object, so both methods must change together.
     */
    private STShipmentStop(Parcel in) {
        stopType = in.readString();
        action = in.readString();
        driverName = in.readString();
        driver = in.readString();
        _id = in.readString();
        location = in.readString();
        lng = in.readString();
        lat = in.readString();
        startDt = in.readString();
        city = in.readString();
        address = in.readString();
        name = in.readString();
        state = in.readString();
        stopNbr = in.readLong();
        nextAction = in.readString();
        // Passing the config class's own class loader lets the Parcel find STShipmentCompanyConfig
        // when it rebuilds the nested object, because the default loader may not see app classes.
        companyConfig = in.readParcelable(STShipmentCompanyConfig.class.getClassLoader());
    }

    public String getStopType() {
        return stopType;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * The accessor names use ID while the backing field is _id.
     */
    public String getID() {
        return _id;
    }

    public void setID(String id) {
        this._id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getStartDt() {
        return startDt;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getStopNbr() {
        return stopNbr;
    }

    public void setStopNbr(long stopNbr) {
        this.stopNbr = stopNbr;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public STShipmentCompanyConfig getCompanyConfig() {
        return companyConfig;
    }

    public void setCompanyConfig(STShipmentCompanyConfig companyConfig) {
        this.companyConfig = companyConfig;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stopType);
        dest.writeString(action);
        dest.writeString(driverName);
        dest.writeString(driver);
        dest.writeString(_id);
        dest.writeString(location);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeString(startDt);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeLong(stopNbr);
        dest.writeString(nextAction);
        // flags is passed on so the nested config is written with the same flags as this stop.
        dest.writeParcelable(companyConfig, flags);

    }

    /**
     * Android looks up this static field by name to rebuild stops from a Parcel. createFromParcel
     * defers to the private constructor, and newArray sizes arrays for typed-array reads.
     */
    public static final Parcelable.Creator<STShipmentStop> CREATOR = new Parcelable.Creator<STShipmentStop>() {
        @Override
        public STShipmentStop createFromParcel(Parcel in) {
            return new STShipmentStop(in);
        }

        @Override
        public STShipmentStop[] newArray(int size) {
            return new STShipmentStop[size];
        }
    };

    @Override
    public String toString() {
        // Concatenates every field. Null values print as the word null, and companyConfig uses its
        // own toString.
        return "STShipmentStop{" +
                "stopType='" + stopType + '\'' +
                ", action='" + action + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driver='" + driver + '\'' +
                ", _id='" + _id + '\'' +
                ", location='" + location + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", startDt='" + startDt + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", state='" + state + '\'' +
                ", stopNbr=" + stopNbr +
                ", nextAction='" + nextAction + '\'' +
                ", companyConfig=" + companyConfig +
                '}';
    }
}
