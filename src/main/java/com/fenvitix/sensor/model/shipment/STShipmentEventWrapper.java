/*
 * Wraps a list of STShipmentEventInfo so the whole list crosses a Parcel as one object.
 * writeToParcel writes it as a typed list, and the private constructor rebuilds it element by
 * element with STShipmentEventInfo.CREATOR.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class STShipmentEventWrapper implements Parcelable {
    public static final Creator<STShipmentEventWrapper> CREATOR = new Creator<STShipmentEventWrapper>() {
        @Override
        public STShipmentEventWrapper createFromParcel(Parcel in) {
            return new STShipmentEventWrapper(in);
        }

        @Override
        public STShipmentEventWrapper[] newArray(int size) {
            return new STShipmentEventWrapper[size];
        }
    };
    /**
     * Starts empty, so the no-argument constructor gives a non-null list.
     */
    private List<STShipmentEventInfo> shipmentEvents = new ArrayList<STShipmentEventInfo>();

    public STShipmentEventWrapper() {
    }

    private STShipmentEventWrapper(Parcel in) {
        // A null list written by writeTypedList comes back as null here and replaces the empty
        // default.
        shipmentEvents = in.createTypedArrayList(STShipmentEventInfo.CREATOR);
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show through
     * getShipmentEvents.
     */
    public STShipmentEventWrapper(List<STShipmentEventInfo> shipmentEvents) {
        this.shipmentEvents = shipmentEvents;
    }

    public List<STShipmentEventInfo> getShipmentEvents() {
        return shipmentEvents;
    }

    public void setShipmentEvents(List<STShipmentEventInfo> shipmentEvents) {
        this.shipmentEvents = shipmentEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(shipmentEvents);
    }
}
