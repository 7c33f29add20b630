/*
 * Ties a photo file on the device to its database row and its upload. The thirteen-string
 * constructors describe a stored or new photo, store chooses between insert and update by whether
 * id is set, and update and remove hand the whole object to STDatabaseHandler. The status, url,
 * updatedDate and eventId setters are the only way to change a photo after it is built, so a
 * change is made in memory and then written with update or store. The short detail-screen
 * constructor leaves shipmentId, url, operation, status, the dates, eventId and category null.
 */
package com.fenvitix.sensor.model.shipment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.tools.STDatabaseHandler;

/**
 * A proof-of-delivery photo (a row of st_shipment_pod): the local file path, the upload url, the
 * operation (shipment status or stop operation) and podType it was taken for, and its status
 * ("CREATED", "UPLOADING", "UPLOADED"). The database finds a photo by its path. The Parcel
 * constructor and writeToParcel share one field order.
 */
public class STShipmentDetailPhoto implements Parcelable {

    /**
     * Android unparcels through this field. It calls the private Parcel constructor, which must
     * read the fields in writeToParcel's order.
     */
    public static final Creator<STShipmentDetailPhoto> CREATOR = new Creator<STShipmentDetailPhoto>() {
        @Override
        public STShipmentDetailPhoto createFromParcel(Parcel in) {
            return new STShipmentDetailPhoto(in);
        }

        @Override
        public STShipmentDetailPhoto[] newArray(int size) {
            return new STShipmentDetailPhoto[size];
        }
    };

    /**
     * id is a String even though the detail-screen constructor takes an int. Null means the photo
     * has no row yet, which store relies on.
     */
    private String id;
    private String shipmentId;
    private String url;
    private String path;
    private String operation;
    private String podType;
    private String status;
    private String title;
    private String description;
    private String createdDate;
    private String updatedDate;
    private String eventId;
    private String category;

    /**
     * A photo shown on the detail screen: title, file path, its row id (0 = not stored), podType
     * and description.
     */
    public STShipmentDetailPhoto(String title, String path, int id, String podType, String description) {
        // 0 maps to null rather than "0", so store on such a photo inserts a row. Any other
        // number, for example 7, becomes "7", and store then updates instead.
        this.id = id != 0 ? String.valueOf(id) : null;
        this.title = title;
        this.path = path;
        this.podType = podType;
        this.description = description;
    }

    /**
     * A new photo, not stored yet; the database gives it its id.
     */
    public STShipmentDetailPhoto(String shipmentId, String url, String path, String operation, String podType, String status, String title, String description, String createdDate, String updatedDate, String eventId, String category) {
        // Delegates with a null id. This overload and the id overload differ only in that first
        // argument, so a call with thirteen strings picks the stored form.
        this(null, shipmentId, url, path, operation, podType, status, title, description, createdDate, updatedDate, eventId, category);
    }

    /**
     * A stored photo, in the column order the database reads it.
     */
    public STShipmentDetailPhoto(String id, String shipmentId, String url, String path, String operation, String podType, String status, String title, String description, String createdDate, String updatedDate, String eventId, String category) {
        this.id = id;
        this.shipmentId = shipmentId;
        this.url = url;
        this.path = path;
        this.operation = operation;
        this.podType = podType;
        this.status = status;
        this.title = title;
        this.description = description;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.eventId = eventId;
        this.category = category;
    }

    /**
     * Reads the thirteen strings in the same order writeToParcel writes them. A null that was
     * written comes back as null.
     */
    private STShipmentDetailPhoto(Parcel in) {
        id = in.readString();
        shipmentId = in.readString();
        url = in.readString();
        path = in.readString();
        operation = in.readString();
        podType = in.readString();
        status = in.readString();
        title = in.readString();
        description = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        eventId = in.readString();
        category = in.readString();
    }

    /**
     * Saves this photo: a new photo (no id yet) gets a row, a photo read from the database has its
     * row updated, so saving it again does not store it twice.
     */
    public void store(Context context) {
        // Only id decides the branch. The path, which the database matches on, is not looked at
        // here.
        if (id == null) {
            STDatabaseHandler.getInstance(context).createShipmentPod(this);
        } else {
            STDatabaseHandler.getInstance(context).updateShipmentPod(this);
        }
    }

    /**
     * Writes this photo back to its row (found by path).
     */
    public void update(Context context) {
        // Always takes the update path, whatever id holds.
        STDatabaseHandler.getInstance(context).updateShipmentPod(this);
    }

    /**
     * Deletes this photo's row (found by path).
     */
    public void remove(Context context) {
        // Only the database handler is called here. Nothing in this method deletes the file at
        // path.
        STDatabaseHandler.getInstance(context).removeShipmentPod(this);
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * uploadPod posts to getUrl, so setUrl changes where the next upload of this photo goes. The
     * change reaches the database only through update or store.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getOperation() {
        return operation;
    }

    public String getPodType() {
        return podType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes this object only. The stored status changes when update or store writes the photo.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * uploadPod sends eventId as a form field, which is empty while this is null.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        // 0 means no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All thirteen strings are written, null ones included. Fields the short constructor never
        // set travel as null.
        dest.writeString(id);
        dest.writeString(shipmentId);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(operation);
        dest.writeString(podType);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(createdDate);
        dest.writeString(updatedDate);
        dest.writeString(eventId);
        dest.writeString(category);
    }

    @Override
    public String toString() {
        // The text includes the local path and every field, null ones as the word null. It is
        // meant for logs.
        return "STShipmentDetailPhoto{" +
                "id='" + id + '\'' +
                ", shipmentId='" + shipmentId + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", operation='" + operation + '\'' +
                ", podType='" + podType + '\'' +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                ", eventId='" + eventId + '\'' +
                ", category='" + category + '\'' +
                '}';
    }
}
