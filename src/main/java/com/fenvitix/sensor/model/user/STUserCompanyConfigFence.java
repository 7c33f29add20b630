/*
 * Holds fence settings (two flags, eight long values split between delivery and pickup stages, and
 * an option string) and parcels them so STUserCompanyConfig can embed them in its own stream.
 * writeToParcel and the private constructor use one fixed order: two bytes, eight longs, then one
 * string. Instances come only from CREATOR, and the rest of the class is unchecked getters and
 * setters.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class STUserCompanyConfigFence implements Parcelable {


	private boolean ports;
	private boolean showWarning;
	private long deliveryLeft;
	private long deliveryDeparting;
	private long deliveryArriving;
	private long deliveryApproaching;
	private long pickupLeft;
	private long pickupDeparting;
	private long pickupArriving;
	private long pickupApproaching;
	private String option;

	/**
	 * Reads the two flag bytes, then the four delivery longs, then the four pickup longs, then
	 * option. This must mirror writeToParcel exactly because the Parcel carries no field names.
	 */
	private STUserCompanyConfigFence(Parcel in) {
		ports = in.readByte() != 0;
		showWarning = in.readByte() != 0;
		deliveryLeft = in.readLong();
		deliveryDeparting = in.readLong();
		deliveryArriving = in.readLong();
		deliveryApproaching = in.readLong();
		pickupLeft = in.readLong();
		pickupDeparting = in.readLong();
		pickupArriving = in.readLong();
		pickupApproaching = in.readLong();
		option = in.readString();
	}
	public boolean getPorts() {
		return ports;
	}
	public void setPorts(boolean ports) {
		this.ports = ports;
	}

	public boolean getShowWarning() {
		return showWarning;
	}
	public void setShowWarning(boolean showWarning) {
		this.showWarning = showWarning;
	}

	public long getDeliveryLeft() {
		return deliveryLeft;
	}
	public void setDeliveryLeft(long deliveryLeft) {
		this.deliveryLeft = deliveryLeft;
	}

	public long getDeliveryDeparting() {
		return deliveryDeparting;
	}
	public void setDeliveryDeparting(long deliveryDeparting) {
		this.deliveryDeparting = deliveryDeparting;
	}

	public long getDeliveryArriving() {
		return deliveryArriving;
	}
	public void setDeliveryArriving(long deliveryArriving) {
		this.deliveryArriving = deliveryArriving;
	}

	public long getDeliveryApproaching() {
		return deliveryApproaching;
	}
	public void setDeliveryApproaching(long deliveryApproaching) {
		this.deliveryApproaching = deliveryApproaching;
	}

	public long getPickupLeft() {
		return pickupLeft;
	}
	public void setPickupLeft(long pickupLeft) {
		this.pickupLeft = pickupLeft;
	}

	public long getPickupDeparting() {
		return pickupDeparting;
	}
	public void setPickupDeparting(long pickupDeparting) {
		this.pickupDeparting = pickupDeparting;
	}

	public long getPickupArriving() {
		return pickupArriving;
	}
	public void setPickupArriving(long pickupArriving) {
		this.pickupArriving = pickupArriving;
	}

	public long getPickupApproaching() {
		return pickupApproaching;
	}
	public void setPickupApproaching(long pickupApproaching) {
		this.pickupApproaching = pickupApproaching;
	}

	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		this.option = option;
	}


	/**
	 * When STUserCompanyConfig calls readParcelable with this class's loader, the nested fence is
	 * rebuilt through this CREATOR, which calls the private constructor.
	 */
	public static final Parcelable.Creator<STUserCompanyConfigFence> CREATOR = new Parcelable.Creator<STUserCompanyConfigFence>()
	{


		@Override
		public STUserCompanyConfigFence createFromParcel(Parcel in) {
			return new STUserCompanyConfigFence(in);
		}

		@Override
		public STUserCompanyConfigFence[] newArray(int size) {
			return new STUserCompanyConfigFence[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * The flags argument goes unused because the fields are only primitives and a string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (ports ? 1 : 0));
		dest.writeByte((byte) (showWarning ? 1 : 0));
		// All eight longs share one type, so swapping any two of these lines, or two in the
		// constructor, would silently exchange their values on read instead of failing.
		dest.writeLong(deliveryLeft);
		dest.writeLong(deliveryDeparting);
		dest.writeLong(deliveryArriving);
		dest.writeLong(deliveryApproaching);
		dest.writeLong(pickupLeft);
		dest.writeLong(pickupDeparting);
		dest.writeLong(pickupArriving);
		dest.writeLong(pickupApproaching);
		dest.writeString(option);
	}
}
