/*
 * Holds a user's company record and flattens it to and from an Android Parcel. The only
 * constructor is private and reads a Parcel, so code outside the class cannot build one with new
 * and gets instances through CREATOR. writeToParcel emits all 21 fields in the order that
 * constructor reads them. The strings use writeString, and the five numeric fields are written as
 * longs.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class STUserCompany implements Parcelable {

    private String _id;
    private String name;
    /**
     * The offset is stored as an unparsed string; callers interpret its format.
     */
    private String utcOffset;
    private String acctCode;
    private String logo;
    /**
     * The numeric fields are primitive longs, so they can't be null and are parcelled with
     * writeLong/readLong.
     */
    private long __v;
    private String partnerID;
    private String parentID;
    private String companyType;
    private String businessType;
    /**
     * Here config is a plain string, unlike STUser's config, which is a separate
     * STUserCompanyConfig Parcelable.
     */
    private String config;
    private String dlroute;
    private String updateDt;
    private String approveDt;
    private long review;
    private long cnseTrackingOn;
    private String created;
    private long preHourPing;
    private String dataCycleStart;
    private long dataLimit;
    private String country;

    /**
     * Reads in exactly the order writeToParcel writes. The sequence is five strings, __v as a
     * long, eight strings, two longs, a string, a long, a string, a long and a string. For
     * example, if one side dropped __v, the next readString would consume its bytes and every
     * later field would shift.
     */
    private STUserCompany(Parcel in) {
        _id = in.readString();
        name = in.readString();
        utcOffset = in.readString();
        acctCode = in.readString();
        logo = in.readString();
        __v = in.readLong();
        partnerID = in.readString();
        parentID = in.readString();
        companyType = in.readString();
        businessType = in.readString();
        config = in.readString();
        dlroute = in.readString();
        updateDt = in.readString();
        approveDt = in.readString();
        review = in.readLong();
        cnseTrackingOn = in.readLong();
        created = in.readString();
        preHourPing = in.readLong();
        dataCycleStart = in.readString();
        dataLimit = in.readLong();
        country = in.readString();
    }

    /**
     * getId/setId and getV/setV are named without the underscores of _id and __v, and the offset
     * accessors spell it UTCOffset.
     */
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUTCOffset() {
        return utcOffset;
    }

    public void setUTCOffset(String utcOffset) {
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

    public long getV() {
        return __v;
    }

    public void setV(long v) {
        this.__v = v;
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

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getDlroute() {
        return dlroute;
    }

    public void setDlroute(String dlroute) {
        this.dlroute = dlroute;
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

    public long getPreHourPing() {
        return preHourPing;
    }

    public void setPreHourPing(long preHourPing) {
        this.preHourPing = preHourPing;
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
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(utcOffset);
        dest.writeString(acctCode);
        dest.writeString(logo);
        // Each long takes a fixed eight bytes in the Parcel, so every writeLong here must pair
        // with readLong, not readInt.
        dest.writeLong(__v);
        dest.writeString(partnerID);
        dest.writeString(parentID);
        dest.writeString(companyType);
        dest.writeString(businessType);
        dest.writeString(config);
        dest.writeString(dlroute);
        dest.writeString(updateDt);
        dest.writeString(approveDt);
        dest.writeLong(review);
        dest.writeLong(cnseTrackingOn);
        dest.writeString(created);
        dest.writeLong(preHourPing);
        dest.writeString(dataCycleStart);
        dest.writeLong(dataLimit);
        dest.writeString(country);
    }

    /**
     * From outside the class, CREATOR is how the private Parcel constructor is reached;
     * createFromParcel simply calls it.
     */
    public static final Creator<STUserCompany> CREATOR = new Creator<STUserCompany>() {
        @Override
        public STUserCompany createFromParcel(Parcel in) {
            return new STUserCompany(in);
        }

        // Returns an array of nulls of the requested size, which the Parcel fills when reading
        // typed arrays.
        @Override
        public STUserCompany[] newArray(int size) {
            return new STUserCompany[size];
        }
    };
}
