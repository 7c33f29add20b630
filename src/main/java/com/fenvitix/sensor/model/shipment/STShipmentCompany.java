/*
 * Holds a company record, including a nested STShipmentCompanyConfig, that can be passed between
 * Android components as a Parcel. CREATOR calls the private Parcel constructor, which is the only
 * constructor, so this class creates instances only by unparcelling; setters adjust fields
 * afterwards. writeToParcel and the Parcel constructor walk the same eighteen fields in the same
 * order, with config written and read as a nested Parcelable in tenth place, so a change to either
 * method must be repeated in the other. cnseTrackingOn, dataCycleStart and dataLimit also exist on
 * the config type, and this class keeps its own values without copying between the two.
 */
package com.fenvitix.sensor.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class STShipmentCompany implements Parcelable {
    private String id;
    private String name;
    /**
     * Stored and parcelled as a long; nothing here checks its unit or range.
     */
    private long utcOffset;
    private String acctCode;
    private String logo;
    private String partnerID;
    private String parentID;
    private String companyType;
    private String businessType;
    private STShipmentCompanyConfig config;
    private String updateDt;
    private String approveDt;
    /**
     * review and cnseTrackingOn are plain longs rather than booleans, so any value, not only 0 or
     * 1, survives a parcel round trip unchanged.
     */
    private long review;
    private long cnseTrackingOn;
    private String created;
    private String dataCycleStart;
    private long dataLimit;
    private String country;

    /**
     * This read sequence is the wire format and must stay identical to writeToParcel, because a
     * Parcel carries no field names and one misplaced read misassigns every value after it.
     */
    private STShipmentCompany(Parcel in) {
        id = in.readString();
        name = in.readString();
        utcOffset = in.readLong();
        acctCode = in.readString();
        logo = in.readString();
        partnerID = in.readString();
        parentID = in.readString();
        companyType = in.readString();
        businessType = in.readString();
        // Passing the config class's loader lets readParcelable locate and build the nested type
        // named in the stream; when a null config was written, config comes back null.
        config = in.readParcelable(STShipmentCompanyConfig.class.getClassLoader());
        updateDt = in.readString();
        approveDt = in.readString();
        review = in.readLong();
        cnseTrackingOn = in.readLong();
        created = in.readString();
        dataCycleStart = in.readString();
        dataLimit = in.readLong();
        country = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(long utcOffset) {
        this.utcOffset = utcOffset;
    }

    public String getAcctCode() {
        return acctCode;
    }

    public void setAcctCode(String acctCode) {
        this.acctCode = acctCode;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public STShipmentCompanyConfig getConfig() {
        return config;
    }

    public void setConfig(STShipmentCompanyConfig config) {
        this.config = config;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    public String getApproveDt() {
        return approveDt;
    }

    public void setApproveDt(String approveDt) {
        this.approveDt = approveDt;
    }

    public long getReview() {
        return review;
    }

    public void setReview(long review) {
        this.review = review;
    }

    public long getCnseTrackingOn() {
        return cnseTrackingOn;
    }

    public void setCnseTrackingOn(long cnseTrackingOn) {
        this.cnseTrackingOn = cnseTrackingOn;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<STShipmentCompany> CREATOR = new Creator<STShipmentCompany>() {
        @Override
        public STShipmentCompany createFromParcel(Parcel in) {
            return new STShipmentCompany(in);
        }

        @Override
        public STShipmentCompany[] newArray(int size) {
            return new STShipmentCompany[size];
        }
    };

    /**
     * Mirrors the Parcel constructor field by field, and forwards the caller's flags so the nested
     * config is written under the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(utcOffset);
        dest.writeString(acctCode);
        dest.writeString(logo);
        dest.writeString(partnerID);
        dest.writeString(parentID);
        dest.writeString(companyType);
        dest.writeString(businessType);
        // Writes the config's class name followed by its own fields, or a null marker when config
        // is null, which is the layout readParcelable in the constructor expects.
        dest.writeParcelable(config, flags);
        dest.writeString(updateDt);
        dest.writeString(approveDt);
        dest.writeLong(review);
        dest.writeLong(cnseTrackingOn);
        dest.writeString(created);
        dest.writeString(dataCycleStart);
        dest.writeLong(dataLimit);
        dest.writeString(country);
    }

    /**
     * Embeds config through its own toString, so the result nests the whole config, including
     * whatever that config's fence prints.
     */
    @Override
    public String toString() {
        return "STShipmentCompany{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", utcOffset=" + utcOffset +
                ", acctCode='" + acctCode + '\'' +
                ", logo='" + logo + '\'' +
                ", partnerID='" + partnerID + '\'' +
                ", parentID='" + parentID + '\'' +
                ", companyType='" + companyType + '\'' +
                ", businessType='" + businessType + '\'' +
                ", config=" + config +
                ", updateDt='" + updateDt + '\'' +
                ", approveDt='" + approveDt + '\'' +
                ", review=" + review +
                ", cnseTrackingOn=" + cnseTrackingOn +
                ", created='" + created + '\'' +
                ", dataCycleStart='" + dataCycleStart + '\'' +
                ", dataLimit=" + dataLimit +
                ", country='" + country + '\'' +
                '}';
    }
}
