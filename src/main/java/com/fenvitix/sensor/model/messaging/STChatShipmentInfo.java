/*
 * Holds the shipment a chat message refers to, as an id and a shipment number, so that it can be
 * parcelled inside STChatMessageInfo. Lombok provides accessors only for shipmentNumber, and the
 * id is exposed through getID and setID. The Parcel constructor and writeToParcel both handle id
 * first, then shipmentNumber, and that order has to stay the same in both.
 */
package com.fenvitix.sensor.model.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

public class STChatShipmentInfo implements Parcelable {

    public static final Creator<STChatShipmentInfo> CREATOR = new Creator<STChatShipmentInfo>() {
        @Override
        public STChatShipmentInfo createFromParcel(Parcel in) {
            return new STChatShipmentInfo(in);
        }

        @Override
        public STChatShipmentInfo[] newArray(int size) {
            return new STChatShipmentInfo[size];
        }
    };
    private String id;
    @Getter
    @Setter
    private String shipmentNumber;

    /**
     * Reads id and then shipmentNumber, matching the order used by writeToParcel.
     */
    private STChatShipmentInfo(Parcel in) {

        this.id = in.readString();
        this.shipmentNumber = in.readString();
    }

    public STChatShipmentInfo(String id, String shipmentNumber) {
        this.id = id;
        this.shipmentNumber = shipmentNumber;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shipmentNumber);
    }
}
