/*
 * Mutable pair of strings, each with a getter and setter. Both are null until set, and nothing
 * here parses the date or the count.
 */
package com.fenvitix.sensor.model;

/**
 * One row of the daily ping statistics: the date and the number of pings on it. The count is
 * kept as a String because it goes straight into a TextView.
 */
public class STPingStatInfo {

    private String date;
    private String value;

    public STPingStatInfo() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
