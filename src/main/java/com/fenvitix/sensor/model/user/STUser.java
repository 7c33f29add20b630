/*
 * Holds a user account with its roles, company, company config, alerts and sensor model, and
 * flattens all of it to and from an Android Parcel. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, must handle the fields in the same order. Strings are
 * written as strings and the active flag as a byte. Roles and alerts go as typed arrays, and
 * company, config and model as nested Parcelables.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.model.STAlertInfo;

public class STUser implements Parcelable {

    private String _id;
    private String name;
    private String username;
    private String phone;
    private String email;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean active;
    private String sensorCd;
    private String macAddr;
    private String photo;
    /**
     * The arrays may be null: writeTypedArray marks null, and createTypedArray then returns null
     * instead of an empty array.
     */
    private STUserRole[] roles;
    private STUserCompany company;
    private STUserCompanyConfig config;
    private STAlertInfo[] alerts;
    private STUserSensorModel model;
    /**
     * sensorCD is a separate field from sensorCd, differing only in case. Each has its own
     * accessors and parcel slot, so setting one leaves the other unchanged.
     */
    private String sensorCD;

    public STUser() {
    }

    /**
     * Mirror of writeToParcel. Any field added or moved on only one side misaligns every read
     * after it.
     */
    private STUser(Parcel in) {
        _id = in.readString();
        name = in.readString();
        username = in.readString();
        phone = in.readString();
        email = in.readString();
        // Any non-zero byte reads as true.
        active = in.readByte() != 0;
        sensorCd = in.readString();
        macAddr = in.readString();
        photo = in.readString();
        // Typed arrays are rebuilt through each element type's CREATOR, so STUserRole and
        // STAlertInfo must also read their fields in the order they write them.
        roles = in.createTypedArray(STUserRole.CREATOR);
        // Each nested object uses its own class's loader so the Parcel can resolve the app class
        // while rebuilding it.
        company = in.readParcelable(STUserCompany.class.getClassLoader());
        config = in.readParcelable(STUserCompanyConfig.class.getClassLoader());
        alerts = in.createTypedArray(STAlertInfo.CREATOR);
        model = in.readParcelable(STUserSensorModel.class.getClassLoader());
        sensorCD = in.readString();
    }


    /**
     * Unlike getID in STShipmentStop and getId in STUserCompany, these accessors keep the field's
     * underscore name.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSensorCd() {
        return sensorCd;
    }

    public void setSensorCd(String sensorCd) {
        this.sensorCd = sensorCd;
    }

    public STUserCompany getCompany() {
        return company;
    }

    public void setCompany(STUserCompany company) {
        this.company = company;
    }

    public STUserCompanyConfig getConfig() {
        return config;
    }

    public void setConfig(STUserCompanyConfig config) {
        this.config = config;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public STUserRole[] getRoles() {
        return roles;
    }

    public void setRoles(STUserRole[] roles) {
        this.roles = roles;
    }

    public STAlertInfo[] getAlerts() {
        return alerts;
    }

    public void setAlerts(STAlertInfo[] alerts) {
        this.alerts = alerts;
    }

    public STUserSensorModel getModel() {
        return model;
    }

    public void setModel(STUserSensorModel model) {
        this.model = model;
    }

    public String getSensorCD() {
        return sensorCD;
    }

    public void setSensorCD(String sensorCD) {
        this.sensorCD = sensorCD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(sensorCd);
        dest.writeString(macAddr);
        dest.writeString(photo);
        // flags is forwarded to every array element and nested object.
        dest.writeTypedArray(roles, flags);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(config, flags);
        dest.writeTypedArray(alerts, flags);
        dest.writeParcelable(model, flags);
        dest.writeString(sensorCD);
    }

    /**
     * Android finds this static field by name to recreate users from a Parcel.
     */
    public static final Creator<STUser> CREATOR = new Creator<STUser>() {
        @Override
        public STUser createFromParcel(Parcel in) {
            return new STUser(in);
        }

        @Override
        public STUser[] newArray(int size) {
            return new STUser[size];
        }
    };
}
