/*
 * Holds a company's settings as a Parcelable: string-valued switches, a pickup block and a
 * delivery block of capture settings, three long fields and a nested STShipmentGeoFenceConfig.
 * STShipmentCompany holds one of these as its config field and parcels it nested inside its own
 * data, so a change to this class's parcel order affects every parcelled company. The private
 * Parcel constructor is the only constructor and is reached through CREATOR. writeToParcel and
 * that constructor list all twenty-five fields in one shared order, ending with fence.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentCompanyConfig implements Parcelable {
    private String id;
    /**
     * wifiOnly, trackingOnly, geofence and alerts are held as strings rather than booleans, and
     * nothing here parses or validates them, so whatever text is set passes through parcelling
     * unchanged.
     */
    private String wifiOnly;
    private String trackingOnly;
    private String geofence;
    private String alerts;
    /**
     * The pickup block and the delivery block each hold six strings in matching positions, and
     * both parcel methods keep each block together in this order.
     */
    private String pickupLoaderName;
    private String pickupQty;
    private String pickupDocumentPic;
    private String pickupCargoPic;
    private String pickupSealPic;
    private String pickupOtherPic;
    private String deliveryPodName;
    private String deliveryQty;
    private String deliveryDocumentPic;
    private String deliveryCargoPic;
    private String deliverySealPic;
    private String deliveryOtherPic;
    /**
     * v, cnseTrackingOn and dataLimit are the only long fields, each written with writeLong
     * between string fields, so their positions in the two parcel methods must line up exactly.
     */
    private long v;
    /**
     * cnseTrackingOn, dataCycleStart and dataLimit share names with fields on STShipmentCompany;
     * the two objects parcel their own copies independently and never sync them.
     */
    private long cnseTrackingOn;
    private String dataCycleStart;
    private long dataLimit;
    private String distUom;
    /**
     * pickupNoTouch and deliveryNoTouch sit apart from the other pickup and delivery fields, and
     * both parcel methods place them right after distUom, so regrouping them means changing both
     * methods the same way.
     */
    private String pickupNoTouch;
    private String deliveryNoTouch;
    private STShipmentGeoFenceConfig fence;

    /**
     * A Parcel stores values back to back without names, so this sequence must match writeToParcel
     * exactly; reading v one position early, for instance, would take its bytes from the string
     * written in that slot and shift everything after it.
     */
    private STShipmentCompanyConfig(Parcel in) {
        id = in.readString();
        wifiOnly = in.readString();
        trackingOnly = in.readString();
        geofence = in.readString();
        alerts = in.readString();
        pickupLoaderName = in.readString();
        pickupQty = in.readString();
        pickupDocumentPic = in.readString();
        pickupCargoPic = in.readString();
        pickupSealPic = in.readString();
        pickupOtherPic = in.readString();
        deliveryPodName = in.readString();
        deliveryQty = in.readString();
        deliveryDocumentPic = in.readString();
        deliveryCargoPic = in.readString();
        deliverySealPic = in.readString();
        deliveryOtherPic = in.readString();
        v = in.readLong();
        cnseTrackingOn = in.readLong();
        dataCycleStart = in.readString();
        dataLimit = in.readLong();
        distUom = in.readString();
        pickupNoTouch = in.readString();
        deliveryNoTouch = in.readString();
        // fence is the last value in the stream; readParcelable resolves its class through that
        // type's loader and returns null when writeToParcel wrote a null fence.
        fence = in.readParcelable(STShipmentGeoFenceConfig.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(String wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public String getTrackingOnly() {
        return trackingOnly;
    }

    public void setTrackingOnly(String trackingOnly) {
        this.trackingOnly = trackingOnly;
    }

    public String getGeofence() {
        return geofence;
    }

    public void setGeofence(String geofence) {
        this.geofence = geofence;
    }

    public String getAlerts() {
        return alerts;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

    public String getPickupLoaderName() {
        return pickupLoaderName;
    }

    public void setPickupLoaderName(String pickupLoaderName) {
        this.pickupLoaderName = pickupLoaderName;
    }

    public String getPickupQty() {
        return pickupQty;
    }

    public void setPickupQty(String pickupQty) {
        this.pickupQty = pickupQty;
    }

    public String getPickupDocumentPic() {
        return pickupDocumentPic;
    }

    public void setPickupDocumentPic(String pickupDocumentPic) {
        this.pickupDocumentPic = pickupDocumentPic;
    }

    public String getPickupCargoPic() {
        return pickupCargoPic;
    }

    public void setPickupCargoPic(String pickupCargoPic) {
        this.pickupCargoPic = pickupCargoPic;
    }

    public String getPickupSealPic() {
        return pickupSealPic;
    }

    public void setPickupSealPic(String pickupSealPic) {
        this.pickupSealPic = pickupSealPic;
    }

    public String getPickupOtherPic() {
        return pickupOtherPic;
    }

    public void setPickupOtherPic(String pickupOtherPic) {
        this.pickupOtherPic = pickupOtherPic;
    }

    public String getDeliveryPodName() {
        return deliveryPodName;
    }

    public void setDeliveryPodName(String deliveryPodName) {
        this.deliveryPodName = deliveryPodName;
    }

    public String getDeliveryQty() {
        return deliveryQty;
    }

    public void setDeliveryQty(String deliveryQty) {
        this.deliveryQty = deliveryQty;
    }

    public String getDeliveryDocumentPic() {
        return deliveryDocumentPic;
    }

    public void setDeliveryDocumentPic(String deliveryDocumentPic) {
        this.deliveryDocumentPic = deliveryDocumentPic;
    }

    public String getDeliveryCargoPic() {
        return deliveryCargoPic;
    }

    public void setDeliveryCargoPic(String deliveryCargoPic) {
        this.deliveryCargoPic = deliveryCargoPic;
    }

    public String getDeliverySealPic() {
        return deliverySealPic;
    }

    public void setDeliverySealPic(String deliverySealPic) {
        this.deliverySealPic = deliverySealPic;
    }

    public String getDeliveryOtherPic() {
        return deliveryOtherPic;
    }

    public void setDeliveryOtherPic(String deliveryOtherPic) {
        this.deliveryOtherPic = deliveryOtherPic;
    }

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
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

    public String getDistUom() {
        return distUom;
    }

    public void setDistUom(String distUom) {
        this.distUom = distUom;
    }

    public String getPickupNoTouch() {
        return pickupNoTouch;
    }

    public void setPickupNoTouch(String pickupNoTouch) {
        this.pickupNoTouch = pickupNoTouch;
    }

    public String getDeliveryNoTouch() {
        return deliveryNoTouch;
    }

    public void setDeliveryNoTouch(String deliveryNoTouch) {
        this.deliveryNoTouch = deliveryNoTouch;
    }

    public STShipmentGeoFenceConfig getFence() {
        return fence;
    }

    public void setFence(STShipmentGeoFenceConfig fence) {
        this.fence = fence;
    }

    /**
     * Returns 0, declaring no special contents; the nested fence's own describeContents is not
     * folded into this value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Forwards flags to the nested fence, so it is written under the caller's flags; because
     * STShipmentCompany writes this object with the flags it was given, that same value reaches
     * the fence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(wifiOnly);
        dest.writeString(trackingOnly);
        dest.writeString(geofence);
        dest.writeString(alerts);
        dest.writeString(pickupLoaderName);
        dest.writeString(pickupQty);
        dest.writeString(pickupDocumentPic);
        dest.writeString(pickupCargoPic);
        dest.writeString(pickupSealPic);
        dest.writeString(pickupOtherPic);
        dest.writeString(deliveryPodName);
        dest.writeString(deliveryQty);
        dest.writeString(deliveryDocumentPic);
        dest.writeString(deliveryCargoPic);
        dest.writeString(deliverySealPic);
        dest.writeString(deliveryOtherPic);
        dest.writeLong(v);
        dest.writeLong(cnseTrackingOn);
        dest.writeString(dataCycleStart);
        dest.writeLong(dataLimit);
        dest.writeString(distUom);
        dest.writeString(pickupNoTouch);
        dest.writeString(deliveryNoTouch);
        // Writes the fence's class name and contents, or a null marker when fence is null, which
        // the constructor's readParcelable reverses.
        dest.writeParcelable(fence, flags);
    }

    /**
     * readParcelable in STShipmentCompany finds this CREATOR on the class when it unparcels the
     * config; newArray only allocates an array of the given size and fills nothing.
     */
    public static final Creator<STShipmentCompanyConfig> CREATOR = new Creator<STShipmentCompanyConfig>() {
        @Override
        public STShipmentCompanyConfig createFromParcel(Parcel in) {
            return new STShipmentCompanyConfig(in);
        }

        @Override
        public STShipmentCompanyConfig[] newArray(int size) {
            return new STShipmentCompanyConfig[size];
        }
    };

    /**
     * Includes all twenty-five fields, with fence rendered through its own toString.
     */
    @Override
    public String toString() {
        return "STShipmentCompanyConfig{" +
                "id='" + id + '\'' +
                ", wifiOnly='" + wifiOnly + '\'' +
                ", trackingOnly='" + trackingOnly + '\'' +
                ", geofence='" + geofence + '\'' +
                ", alerts='" + alerts + '\'' +
                ", pickupLoaderName='" + pickupLoaderName + '\'' +
                ", pickupQty='" + pickupQty + '\'' +
                ", pickupDocumentPic='" + pickupDocumentPic + '\'' +
                ", pickupCargoPic='" + pickupCargoPic + '\'' +
                ", pickupSealPic='" + pickupSealPic + '\'' +
                ", pickupOtherPic='" + pickupOtherPic + '\'' +
                ", deliveryPodName='" + deliveryPodName + '\'' +
                ", deliveryQty='" + deliveryQty + '\'' +
                ", deliveryDocumentPic='" + deliveryDocumentPic + '\'' +
                ", deliveryCargoPic='" + deliveryCargoPic + '\'' +
                ", deliverySealPic='" + deliverySealPic + '\'' +
                ", deliveryOtherPic='" + deliveryOtherPic + '\'' +
                ", v=" + v +
                ", cnseTrackingOn=" + cnseTrackingOn +
                ", dataCycleStart='" + dataCycleStart + '\'' +
                ", dataLimit=" + dataLimit +
                ", distUom='" + distUom + '\'' +
                ", pickupNoTouch='" + pickupNoTouch + '\'' +
                ", deliveryNoTouch='" + deliveryNoTouch + '\'' +
                ", fence=" + fence +
                '}';
    }
}
