/*
 * Describes one stored job for reading a sensor's log. After construction, only id and status can
 * change, so a job's token, mode and dates stay as they were queued. A change of status made with
 * setStatus takes effect in the box only once the object is put again.
 */
package com.fenvitix.sensor.model.ping;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A job to read the logged data of one TZ sensor between two dates ("yyyy-MM-dd HH:mm:ss"),
 * kept in ObjectBox. status goes "pending" -> "processing"; id 0 lets the box assign one on put.
 * The fields must match the generated STSensorDataReaderInfo_ and STSensorDataReaderInfoCursor.
 */
@Entity
public class STSensorDataReaderInfo {

    @Id
    private long id;
    private String sn;
    private String token;
    private int syncDateTimeMode;
    private String startDate;
    private String endDate;
    private String status;

    public STSensorDataReaderInfo() {
    }

    public STSensorDataReaderInfo(long id, String sn, String token, int syncDateTimeMode, String startDate, String endDate, String status) {
        this.id = id;
        this.sn = sn;
        this.token = token;
        this.syncDateTimeMode = syncDateTimeMode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    /**
     * ObjectBox writes the id it assigns on put back into this field, so after a put with id 0 the
     * object carries its real id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public String getToken() {
        return token;
    }

    public int getSyncDateTimeMode() {
        return syncDateTimeMode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is the only field meant to change during a job's life. Setting it here changes the
     * object only, not the stored entity.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
