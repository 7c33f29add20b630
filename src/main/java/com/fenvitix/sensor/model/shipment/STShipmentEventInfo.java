/*
 * Holds one shipment event record (id, name, description, a driver flag, the __v number and a
 * created string) and carries it between Android components as a Parcel. CREATOR.createFromParcel
 * passes the Parcel to the private constructor, which reads each field back in exactly the order
 * writeToParcel writes it. The two methods must change together, or fields land in the wrong
 * slots.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentEventInfo implements Parcelable {
    public static final Creator<STShipmentEventInfo> CREATOR = new Creator<STShipmentEventInfo>() {
        @Override
        public STShipmentEventInfo createFromParcel(Parcel in) {
            return new STShipmentEventInfo(in);
        }

        @Override
        public STShipmentEventInfo[] newArray(int size) {
            return new STShipmentEventInfo[size];
        }
    };
    private String _id;
    private String name;
    private String desc;
    private boolean driver_flg;
    private long __v;
    private String created;

    /**
     * This is the only declared constructor and it is private, so code outside the class gets
     * instances through CREATOR.
     */
    private STShipmentEventInfo(Parcel in) {
        _id = in.readString();
        name = in.readString();
        desc = in.readString();
        // Parcel has no boolean reader here, so the flag travels as a byte: writeToParcel sends 1
        // or 0, and any nonzero byte reads back as true.
        driver_flg = in.readByte() != 0;
        __v = in.readLong();
        created = in.readString();
    }

    public String getID() {
        return _id;
    }

    public void setID(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean getDriverFlg() {
        return driver_flg;
    }

    public void setDriverFlg(boolean driver_flg) {
        this.driver_flg = driver_flg;
    }

    public long getV() {
        return __v;
    }

    public void setV(long __v) {
        this.__v = __v;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeByte((byte) (driver_flg ? 1 : 0));
        dest.writeLong(__v);
        dest.writeString(created);
    }
}
