/*
 * Carries an address record of four strings that can be passed between Android components as a
 * Parcel. The only constructor is private and reads from a Parcel, so this class creates instances
 * only through CREATOR, and the setters can then change any field.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentAddressEntity implements Parcelable {
    private String _id;
    private String address;
    private String name;
    private String created;

    /**
     * Reads the four strings in the order writeToParcel writes them; swapping two lines in either
     * method would silently exchange values, such as name and address, with no error raised.
     */
    private STShipmentAddressEntity(Parcel in) {
        _id = in.readString();
        address = in.readString();
        name = in.readString();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<STShipmentAddressEntity> CREATOR = new Creator<STShipmentAddressEntity>() {
        @Override
        public STShipmentAddressEntity createFromParcel(Parcel in) {
            return new STShipmentAddressEntity(in);
        }

        @Override
        public STShipmentAddressEntity[] newArray(int size) {
            return new STShipmentAddressEntity[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
