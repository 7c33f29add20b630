/*
 * Describes one payment for a shipment: remit date and status as plain strings, an amount with its
 * currency, and an optional logo. Lombok generates getters and setters for every instance field.
 * The five-argument constructor leaves logo null, and the no-argument one leaves all fields at
 * their defaults. Instances cross Android components as Parcelables. The protected Parcel
 * constructor reads fields in the same order writeToParcel writes them, with the amount stored as
 * a double.
 */
package com.fenvitix.sensor.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class STPaymentInfo implements Parcelable {

    public static final Parcelable.Creator<STPaymentInfo> CREATOR = new Parcelable.Creator<STPaymentInfo>() {
        public STPaymentInfo createFromParcel(Parcel source) {
            return new STPaymentInfo(source);
        }

        public STPaymentInfo[] newArray(int size) {
            return new STPaymentInfo[size];
        }
    };
    private String shipmentNbr;
    private String remitDate;
    private double value;
    private String currency;
    private String status;
    private String logo;

    /**
     * Leaves every field unset, with value 0.0 and all strings null.
     */
    public STPaymentInfo() {
    }

    public STPaymentInfo(String shipmentNbr, String remitDate, double value, String currency, String status) {
        this.shipmentNbr = shipmentNbr;
        this.remitDate = remitDate;
        this.value = value;
        this.currency = currency;
        this.status = status;
    }

    public STPaymentInfo(String shipmentNbr, String remitDate, double value, String currency, String status, String logo) {
        this.shipmentNbr = shipmentNbr;
        this.remitDate = remitDate;
        this.value = value;
        this.currency = currency;
        this.status = status;
        this.logo = logo;
    }

    /**
     * The field order here must match writeToParcel exactly, because a Parcel stores values by
     * position and not by name.
     */
    protected STPaymentInfo(Parcel in) {
        this.shipmentNbr = in.readString();
        this.remitDate = in.readString();
        this.value = in.readDouble();
        this.currency = in.readString();
        this.status = in.readString();
        this.logo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shipmentNbr);
        dest.writeString(this.remitDate);
        dest.writeDouble(this.value);
        dest.writeString(this.currency);
        dest.writeString(this.status);
        dest.writeString(this.logo);
    }
}
