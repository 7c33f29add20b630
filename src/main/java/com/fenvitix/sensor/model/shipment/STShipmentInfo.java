/*
 * Models a single shipment: reference numbers, vol, wt and qty, pickup and delivery start and end
 * values, company, addresses, driver, stops, sensor and alerts. It is moved between components as
 * a Parcel and saved through STDatabaseHandler. getStatus does not return the stored status field.
 * It derives the status from the actual dates held in the pickup and delivery addresses, so both
 * addresses must be set before getStatus is called. writeToParcel and the Parcel constructor use
 * one fixed sequence: twenty-three strings, three nested parcelables, three more strings, the
 * stops array, the sensor string and the alerts array.
 */
package com.fenvitix.sensor.model.shipment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;

import java.util.Arrays;

public class STShipmentInfo implements Parcelable {
    /**
     * getShipmentStatus returns one of these three strings, so any comparison against a status
     * must match their exact case and spacing.
     */
    public static final String SHIPMENT_STATUS_CREATED = "Created";
    public static final String SHIPMENT_STATUS_PICKED_UP = "Picked Up";
    public static final String SHIPMENT_STATUS_DELIVERED = "Delivered";
    public static final String SHIPMENT_STATUS_TENDER = "TENDER";
    /**
     * Rebuilds a shipment through the protected Parcel constructor; newArray only creates an empty
     * array of the requested size.
     */
    public static final Creator<STShipmentInfo> CREATOR = new Creator<STShipmentInfo>() {
        @Override
        public STShipmentInfo createFromParcel(Parcel in) {
            return new STShipmentInfo(in);
        }

        @Override
        public STShipmentInfo[] newArray(int size) {
            return new STShipmentInfo[size];
        }
    };
    private String _id;
    private String houseRefNbr;
    private String trackingNbr;
    /**
     * vol, wt and qty are held as strings, not numbers, so callers that compute with them must
     * parse them first.
     */
    private String vol;
    private String wt;
    private String qty;
    private String deliveryEndDt;
    private String deliveryStartDt;
    private String deliveryEnd;
    private String deliveryStart;
    private String pickupEndDt;
    private String pickupStartDt;
    private String pickupEnd;
    private String pickupStart;
    private String productDescription;
    private String commodity;
    private String customerReference;
    private String shipmentNbr;
    private String updated;
    private String created;
    private String loadType;

    //stored shipment status; getStatus() derives the status from pickup and delivery instead
    private String status;

    //company information
    private String company;
    private STShipmentCompanyConfig companyConfig;

    //pickup and delivery address
    private STShipmentAddress pickup;
    private STShipmentAddress delivery;

    //actual pickup and delivery
    private String actualPickupDt;
    /**
     * getShipmentStatus does not read either of these top-level actual dates. It reads the actual
     * dates on the pickup and delivery addresses instead, so the two sets of dates can disagree.
     */
    private String actualDeliveryDt;

    //driver information
    private String driver;

    //shipment stops
    private STShipmentStop[] stops;

    //sensor information
    private String sensor;

    //alerts
    private STAlertInfo[] alerts;

    public STShipmentInfo() {
    }

    /**
     * Protected, so subclasses can also build from a Parcel; every read must sit at the same
     * position as its write in writeToParcel.
     */
    protected STShipmentInfo(Parcel in) {
        _id = in.readString();
        houseRefNbr = in.readString();
        trackingNbr = in.readString();
        vol = in.readString();
        wt = in.readString();
        qty = in.readString();
        deliveryEndDt = in.readString();
        deliveryStartDt = in.readString();
        deliveryEnd = in.readString();
        deliveryStart = in.readString();
        pickupEndDt = in.readString();
        pickupStartDt = in.readString();
        pickupEnd = in.readString();
        pickupStart = in.readString();
        productDescription = in.readString();
        commodity = in.readString();
        customerReference = in.readString();
        shipmentNbr = in.readString();
        updated = in.readString();
        created = in.readString();
        loadType = in.readString();
        status = in.readString();
        company = in.readString();
        // readParcelable needs a class loader that can find the class named in the Parcel, so each
        // nested type's own loader is passed. A null written by writeParcelable reads back as
        // null.
        companyConfig = in.readParcelable(STShipmentCompanyConfig.class.getClassLoader());
        pickup = in.readParcelable(STShipmentAddress.class.getClassLoader());
        delivery = in.readParcelable(STShipmentAddress.class.getClassLoader());
        actualPickupDt = in.readString();
        actualDeliveryDt = in.readString();
        driver = in.readString();
        // createTypedArray reads the length written by writeTypedArray and rebuilds each element
        // with the element's CREATOR; a null array comes back as null.
        stops = in.createTypedArray(STShipmentStop.CREATOR);
        sensor = in.readString();
        alerts = in.createTypedArray(STAlertInfo.CREATOR);
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getHouseRefNbr() {
        return houseRefNbr;
    }

    public void setHouseRefNbr(String houseRefNbr) {
        this.houseRefNbr = houseRefNbr;
    }

    public String getTrackingNbr() {
        return trackingNbr;
    }

    public void setTrackingNbr(String trackingNbr) {
        this.trackingNbr = trackingNbr;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDeliveryEndDt() {
        return deliveryEndDt;
    }

    public void setDeliveryEndDt(String deliveryEndDt) {
        this.deliveryEndDt = deliveryEndDt;
    }

    public String getDeliveryStartDt() {
        return deliveryStartDt;
    }

    public void setDeliveryStartDt(String deliveryStartDt) {
        this.deliveryStartDt = deliveryStartDt;
    }

    public String getDeliveryEnd() {
        return deliveryEnd;
    }

    public void setDeliveryEnd(String deliveryEnd) {
        this.deliveryEnd = deliveryEnd;
    }

    public String getDeliveryStart() {
        return deliveryStart;
    }

    public void setDeliveryStart(String deliveryStart) {
        this.deliveryStart = deliveryStart;
    }

    public String getPickupEndDt() {
        return pickupEndDt;
    }

    public void setPickupEndDt(String pickupEndDt) {
        this.pickupEndDt = pickupEndDt;
    }

    public String getPickupStartDt() {
        return pickupStartDt;
    }

    public void setPickupStartDt(String pickupStartDt) {
        this.pickupStartDt = pickupStartDt;
    }

    public String getPickupEnd() {
        return pickupEnd;
    }

    public void setPickupEnd(String pickupEnd) {
        this.pickupEnd = pickupEnd;
    }

    public String getPickupStart() {
        return pickupStart;
    }

    public void setPickupStart(String pickupStart) {
        this.pickupStart = pickupStart;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public String getShipmentNbr() {
        return shipmentNbr;
    }

    public void setShipmentNbr(String shipmentNbr) {
        this.shipmentNbr = shipmentNbr;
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

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    /**
     * Returns the derived status, not the field set by setStatus; see getShipmentStatus for the
     * rules and its requirement that pickup and delivery are non-null.
     */
    public String getStatus() {
        return getShipmentStatus();
    }

    /**
     * Only the stored field changes. It is parceled and printed by toString, but it does not
     * change what getStatus returns.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public STShipmentAddress getPickup() {
        return pickup;
    }

    public void setPickup(STShipmentAddress pickup) {
        this.pickup = pickup;
    }

    public STShipmentAddress getDelivery() {
        return delivery;
    }

    public void setDelivery(STShipmentAddress delivery) {
        this.delivery = delivery;
    }

    public String getActualPickupDt() {
        return actualPickupDt;
    }

    public void setActualPickupDt(String actualPickupDt) {
        this.actualPickupDt = actualPickupDt;
    }

    public String getActualDeliveryDt() {
        return actualDeliveryDt;
    }

    public void setActualDeliveryDt(String actualDeliveryDt) {
        this.actualDeliveryDt = actualDeliveryDt;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public STShipmentCompanyConfig getCompanyConfig() {
        return companyConfig;
    }

    public void setCompanyConfig(STShipmentCompanyConfig companyConfig) {
        this.companyConfig = companyConfig;
    }

    public STShipmentStop[] getStops() {
        return stops;
    }

    public void setStops(STShipmentStop[] stops) {
        this.stops = stops;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public STAlertInfo[] getAlerts() {
        return alerts;
    }

    public void setAlerts(STAlertInfo[] alerts) {
        this.alerts = alerts;
    }

    /**
     * Looks up the STDatabaseHandler instance for this context on each call and hands it the whole
     * object to store; update does the same through updateShipment.
     */
    public void store(Context context) {
        STDatabaseHandler handler = STDatabaseHandler.getInstance(context);
        handler.storeShipment(this);
    }

    public void update(Context context) {
        STDatabaseHandler handler = STDatabaseHandler.getInstance(context);
        handler.updateShipment(this);
    }

    /**
     * Derives the status from the address objects. An actual pickup date with no actual delivery
     * date gives Picked Up, any actual delivery date gives Delivered, and anything else gives
     * Created. For example, pickup date set and delivery date null gives Picked Up; both set gives
     * Delivered; both null gives Created. Both pickup and delivery must be non-null, or a
     * NullPointerException is thrown.
     */
    public String getShipmentStatus() {
        if (pickup.getActualPickupDt() != null && delivery.getActualDeliveryDt() == null) {
            return SHIPMENT_STATUS_PICKED_UP;
        } else if (delivery.getActualDeliveryDt() != null) {
            return SHIPMENT_STATUS_DELIVERED;
        } else {
            return SHIPMENT_STATUS_CREATED;
        }
    }

    /**
     * Prints the stored status field, which may differ from the value getStatus derives. Stops and
     * alerts go through Arrays.toString, which prints null for a null array.
     */
    @Override
    public String toString() {
        return "STShipmentInfo{" +
                "_id='" + _id + '\'' +
                ", houseRefNbr='" + houseRefNbr + '\'' +
                ", trackingNbr='" + trackingNbr + '\'' +
                ", vol='" + vol + '\'' +
                ", wt='" + wt + '\'' +
                ", qty='" + qty + '\'' +
                ", deliveryEndDt='" + deliveryEndDt + '\'' +
                ", deliveryStartDt='" + deliveryStartDt + '\'' +
                ", deliveryEnd='" + deliveryEnd + '\'' +
                ", deliveryStart='" + deliveryStart + '\'' +
                ", pickupEndDt='" + pickupEndDt + '\'' +
                ", pickupStartDt='" + pickupStartDt + '\'' +
                ", pickupEnd='" + pickupEnd + '\'' +
                ", pickupStart='" + pickupStart + '\'' +
                ", productDescription='" + productDescription + '\'' +
                ", commodity='" + commodity + '\'' +
                ", customerReference='" + customerReference + '\'' +
                ", shipmentNbr='" + shipmentNbr + '\'' +
                ", updated='" + updated + '\'' +
                ", created='" + created + '\'' +
                ", loadType='" + loadType + '\'' +
                ", status='" + status + '\'' +
                ", company='" + company + '\'' +
                ", companyConfig=" + companyConfig +
                ", pickup=" + pickup +
                ", delivery=" + delivery +
                ", actualPickupDt='" + actualPickupDt + '\'' +
                ", actualDeliveryDt='" + actualDeliveryDt + '\'' +
                ", driver='" + driver + '\'' +
                ", stops=" + Arrays.toString(stops) +
                ", sensor='" + sensor + '\'' +
                ", alerts=" + Arrays.toString(alerts) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order the Parcel constructor reads. The stored status field is
     * written here, so the derived status is not what crosses the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(houseRefNbr);
        dest.writeString(trackingNbr);
        dest.writeString(vol);
        dest.writeString(wt);
        dest.writeString(qty);
        dest.writeString(deliveryEndDt);
        dest.writeString(deliveryStartDt);
        dest.writeString(deliveryEnd);
        dest.writeString(deliveryStart);
        dest.writeString(pickupEndDt);
        dest.writeString(pickupStartDt);
        dest.writeString(pickupEnd);
        dest.writeString(pickupStart);
        dest.writeString(productDescription);
        dest.writeString(commodity);
        dest.writeString(customerReference);
        dest.writeString(shipmentNbr);
        dest.writeString(updated);
        dest.writeString(created);
        dest.writeString(loadType);
        dest.writeString(status);
        dest.writeString(company);
        // writeParcelable records the class name before the contents, which is why the reader
        // needs a class loader to recreate the object.
        dest.writeParcelable(companyConfig, flags);
        dest.writeParcelable(pickup, flags);
        dest.writeParcelable(delivery, flags);
        dest.writeString(actualPickupDt);
        dest.writeString(actualDeliveryDt);
        dest.writeString(driver);
        // writeTypedArray writes the length and then each element without its class name, so the
        // reader must supply the element's CREATOR; a null array is written as a length of -1.
        dest.writeTypedArray(stops, flags);
        dest.writeString(sensor);
        dest.writeTypedArray(alerts, flags);
    }
}
