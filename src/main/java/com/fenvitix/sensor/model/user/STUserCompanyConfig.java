/*
 * Holds one company configuration record of strings, boolean flags and long values, and lets it
 * travel between Android components as a Parcel. writeToParcel flattens every field in a fixed
 * order. The private constructor, reached only through CREATOR, reads the fields back in that same
 * order, so the two lists must stay aligned field for field. The nested STUserCompanyConfigFence
 * is written and read as its own Parcelable partway through that sequence. Outside parcelling, the
 * class is plain getters and setters with no validation, so the string and fence fields can hold
 * whatever a caller or the Parcel supplies, including null.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only constructor is private, so code outside this class cannot call new on it and gets
 * instances through CREATOR alone.
 */
public class STUserCompanyConfig implements Parcelable {


	private String id;
	private boolean wifiOnly;
	private boolean trackingOnly;
	private String geofence;
	private boolean alerts;
	private boolean pickupLoaderName;
	private boolean pickupQty;
	private boolean pickupDocumentPic;
	private boolean pickupCargoPic;
	private boolean pickupSealPic;
	private boolean pickupOtherPic;
	private boolean deliveryPodName;
	private boolean deliveryQty;
	private boolean deliveryDocumentPic;
	private boolean deliveryCargoPic;
	private boolean deliverySealPic;
	private boolean deliveryOtherPic;
	/**
	 * This long sits in the stream between deliveryOtherPic and pickupNoTouch, and readers rely on
	 * that position, not on the name.
	 */
	private long v;
	private boolean pickupNoTouch;
	private boolean deliveryNoTouch;
	/**
	 * This is a nested Parcelable, so its own writeToParcel and constructor decide how its
	 * contents are laid out inside this object's stream.
	 */
	private STUserCompanyConfigFence fence;
	private String updated;
	private String created;
	private String distUom;
	private String tempUom;
	private long cnseTrackingOn;
	private String dataCycleStart;
	private long dataLimit;


	/**
	 * Rebuilds an instance by reading in exactly the order writeToParcel wrote: a string, two flag
	 * bytes, a string, fourteen flag bytes, a long, two flag bytes, the fence, four strings, a
	 * long, a string and a long. Adding, removing or moving a field on only one side shifts every
	 * later read. For example, reading v's eight bytes where a flag byte was written garbles v and
	 * every field after it.
	 */
	private STUserCompanyConfig(Parcel in) {
		id = in.readString();
		// A true value is written as byte 1, so 1 != 0 yields true. Any non-zero byte reads as
		// true and only 0 reads as false.
		wifiOnly = in.readByte() != 0;
		trackingOnly = in.readByte() != 0;
		geofence = in.readString();
		alerts = in.readByte() != 0;
		pickupLoaderName = in.readByte() != 0;
		pickupQty = in.readByte() != 0;
		pickupDocumentPic = in.readByte() != 0;
		pickupCargoPic = in.readByte() != 0;
		pickupSealPic = in.readByte() != 0;
		pickupOtherPic = in.readByte() != 0;
		deliveryPodName = in.readByte() != 0;
		deliveryQty = in.readByte() != 0;
		deliveryDocumentPic = in.readByte() != 0;
		deliveryCargoPic = in.readByte() != 0;
		deliverySealPic = in.readByte() != 0;
		deliveryOtherPic = in.readByte() != 0;
		v = in.readLong();
		pickupNoTouch = in.readByte() != 0;
		deliveryNoTouch = in.readByte() != 0;
		// The fence class's loader is passed so the Parcel can resolve the nested class named in
		// the stream and call its CREATOR.
		fence = in.readParcelable(STUserCompanyConfigFence.class.getClassLoader());
		updated = in.readString();
		created = in.readString();
		distUom = in.readString();
		tempUom = in.readString();
		cnseTrackingOn = in.readLong();
		dataCycleStart = in.readString();
		dataLimit = in.readLong();
	}

	public String getID() {
		return id;
	}
	public void setID(String ID) {
		this.id = ID;
	}

	public boolean getWifiOnly() {
		return wifiOnly;
	}
	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public boolean getTrackingOnly() {
		return trackingOnly;
	}
	public void setTrackingOnly(boolean trackingOnly) {
		this.trackingOnly = trackingOnly;
	}

	public String getGeofence() {
		return geofence;
	}
	public void setGeofence(String geofence) {
		this.geofence = geofence;
	}

	public boolean getAlerts() {
		return alerts;
	}
	public void setAlerts(boolean alerts) {
		this.alerts = alerts;
	}

	public boolean getPickupLoaderName() {
		return pickupLoaderName;
	}
	public void setPickupLoaderName(boolean pickupLoaderName) {
		this.pickupLoaderName = pickupLoaderName;
	}

	public boolean getPickupQty() {
		return pickupQty;
	}
	public void setPickupQty(boolean pickupQty) {
		this.pickupQty = pickupQty;
	}

	public boolean getPickupDocumentPic() {
		return pickupDocumentPic;
	}
	public void setPickupDocumentPic(boolean pickupDocumentPic) {
		this.pickupDocumentPic = pickupDocumentPic;
	}

	public boolean getPickupCargoPic() {
		return pickupCargoPic;
	}
	public void setPickupCargoPic(boolean pickupCargoPic) {
		this.pickupCargoPic = pickupCargoPic;
	}

	public boolean getPickupSealPic() {
		return pickupSealPic;
	}
	public void setPickupSealPic(boolean pickupSealPic) {
		this.pickupSealPic = pickupSealPic;
	}

	public boolean getPickupOtherPic() {
		return pickupOtherPic;
	}
	public void setPickupOtherPic(boolean pickupOtherPic) {
		this.pickupOtherPic = pickupOtherPic;
	}

	public boolean getDeliveryPodName() {
		return deliveryPodName;
	}
	public void setDeliveryPodName(boolean deliveryPodName) {
		this.deliveryPodName = deliveryPodName;
	}

	public boolean getDeliveryQty() {
		return deliveryQty;
	}
	public void setDeliveryQty(boolean deliveryQty) {
		this.deliveryQty = deliveryQty;
	}

	public boolean getDeliveryDocumentPic() {
		return deliveryDocumentPic;
	}
	public void setDeliveryDocumentPic(boolean deliveryDocumentPic) {
		this.deliveryDocumentPic = deliveryDocumentPic;
	}

	public boolean getDeliveryCargoPic() {
		return deliveryCargoPic;
	}
	public void setDeliveryCargoPic(boolean deliveryCargoPic) {
		this.deliveryCargoPic = deliveryCargoPic;
	}

	public boolean getDeliverySealPic() {
		return deliverySealPic;
	}
	public void setDeliverySealPic(boolean deliverySealPic) {
		this.deliverySealPic = deliverySealPic;
	}

	public boolean getDeliveryOtherPic() {
		return deliveryOtherPic;
	}
	public void setDeliveryOtherPic(boolean deliveryOtherPic) {
		this.deliveryOtherPic = deliveryOtherPic;
	}

	public long getV() {
		return v;
	}
	public void setV(long V) {
		this.v = V;
	}

	public boolean getPickupNoTouch() {
		return pickupNoTouch;
	}
	public void setPickupNoTouch(boolean pickupNoTouch) {
		this.pickupNoTouch = pickupNoTouch;
	}

	public boolean getDeliveryNoTouch() {
		return deliveryNoTouch;
	}
	public void setDeliveryNoTouch(boolean deliveryNoTouch) {
		this.deliveryNoTouch = deliveryNoTouch;
	}

	public STUserCompanyConfigFence getFence() {
		return fence;
	}
	public void setFence(STUserCompanyConfigFence fence) {
		this.fence = fence;
	}

	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}

	public String getDistUom() {
		return distUom;
	}
	public void setDistUom(String distUom) {
		this.distUom = distUom;
	}

	public String getTempUom() {
		return tempUom;
	}
	public void setTempUom(String tempUom) {
		this.tempUom = tempUom;
	}

	public long getCnseTrackingOn() {
		return cnseTrackingOn;
	}
	public void setCnseTrackingOn(long cnseTrackingOn) {
		this.cnseTrackingOn = cnseTrackingOn;
	}

	public String getDataCycleStart() {
		return dataCycleStart;
	}
	public void setDataCycleStart(String dataCycleStart) {
		this.dataCycleStart = dataCycleStart;
	}

	public long getDataLimit() {
		return dataLimit;
	}
	public void setDataLimit(long dataLimit) {
		this.dataLimit = dataLimit;
	}

	
	/**
	 * Android finds this public static field by name when it unparcels the type. createFromParcel
	 * delegates to the private constructor, and newArray only allocates an array of the requested
	 * size whose slots start as null.
	 */
	public static final Parcelable.Creator<STUserCompanyConfig> CREATOR = new Parcelable.Creator<STUserCompanyConfig>()
	{


		@Override
		public STUserCompanyConfig createFromParcel(Parcel in) {
			return new STUserCompanyConfig(in);
		}

		@Override
		public STUserCompanyConfig[] newArray(int size) {
			return new STUserCompanyConfig[size];
		}
	};


	/**
	 * Returning 0 declares that the flattened content holds no file descriptors or other special
	 * objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Writes the fields in the order the Parcel constructor reads them. The flags argument is
	 * passed on to the nested fence, so its write sees the same options as the outer write.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// Each boolean becomes one byte, 1 for true and 0 for false, which matches the != 0 test
		// on the read side.
		dest.writeByte((byte) (wifiOnly ? 1 : 0));
		dest.writeByte((byte) (trackingOnly ? 1 : 0));
		dest.writeString(geofence);
		dest.writeByte((byte) (alerts ? 1 : 0));
		dest.writeByte((byte) (pickupLoaderName ? 1 : 0));
		dest.writeByte((byte) (pickupQty ? 1 : 0));
		dest.writeByte((byte) (pickupDocumentPic ? 1 : 0));
		dest.writeByte((byte) (pickupCargoPic ? 1 : 0));
		dest.writeByte((byte) (pickupSealPic ? 1 : 0));
		dest.writeByte((byte) (pickupOtherPic ? 1 : 0));
		dest.writeByte((byte) (deliveryPodName ? 1 : 0));
		dest.writeByte((byte) (deliveryQty ? 1 : 0));
		dest.writeByte((byte) (deliveryDocumentPic ? 1 : 0));
		dest.writeByte((byte) (deliveryCargoPic ? 1 : 0));
		dest.writeByte((byte) (deliverySealPic ? 1 : 0));
		dest.writeByte((byte) (deliveryOtherPic ? 1 : 0));
		dest.writeLong(v);
		dest.writeByte((byte) (pickupNoTouch ? 1 : 0));
		dest.writeByte((byte) (deliveryNoTouch ? 1 : 0));
		// The fence goes in as a nested Parcelable at this exact point, between deliveryNoTouch
		// and updated, where the constructor calls readParcelable.
		dest.writeParcelable(fence, flags);
		dest.writeString(updated);
		dest.writeString(created);
		dest.writeString(distUom);
		dest.writeString(tempUom);
		dest.writeLong(cnseTrackingOn);
		dest.writeString(dataCycleStart);
		dest.writeLong(dataLimit);
	}
}
