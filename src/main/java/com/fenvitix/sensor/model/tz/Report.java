/*
 * Gathers a sensor's records and derives their summary. Fields are public and filled directly,
 * records are added to Data, and Generate must run after the last record is added, since nothing
 * updates the summary when Data changes.
 */
package com.fenvitix.sensor.model.tz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Report of the data read from a TZ sensor's log: the sensor's identity and settings, the logged
 * records and their summary. -1000 means "no value" for every reading and extreme.
 */
public class Report {

    public String SN;
    public String Name;
    public String ProductType;
    public String FirmwareVersion;
    public String Notes;
    public String Description;
    public int Battery;
    public int SamplingInterval;
    /**
     * LT and HT also start at -1000. Generate never reads or changes them.
     */
    public double LT = -1000;
    public double HT = -1000;

    public List<ReportData> Data = new ArrayList<>();
    public int DataCount;
    public Date BeginTime;
    public Date EndTime;
    public double MaxTemp = -1000;
    public double MinTemp = -1000;
    /**
     * The averages are whole numbers because Generate rounds them. They stay 0, not -1000, when no
     * reading counts.
     */
    public long AvgTemp;
    public double MaxHumidity = -1000;
    public double MinHumidity = -1000;
    public long AvgHumidity;

    public Report() {
    }

    /**
     * Completes the report from Data: the records are put in time order, then the count, the time
     * span, the extremes and the rounded averages are worked out again, leaving out readings of
     * -1000. An empty report keeps its "no value" summary.
     */
    public void Generate() {
        // Records with a null RecordTime sort after all the others, so BeginTime comes from a
        // timed record whenever one exists. The sort is stable, so records with equal times keep
        // their order.
        Collections.sort(Data, new Comparator<ReportData>() {
            @Override
            public int compare(ReportData a, ReportData b) {
                if (a.RecordTime == null || b.RecordTime == null) {
                    return a.RecordTime == null ? (b.RecordTime == null ? 0 : 1) : -1;
                }
                return a.RecordTime.compareTo(b.RecordTime);
            }
        });
        DataCount = Data.size();
        if (DataCount == 0) {
            return;
        }
        BeginTime = Data.get(0).RecordTime;
        EndTime = Data.get(DataCount - 1).RecordTime;

        double sumT = 0;
        int countT = 0;
        double sumH = 0;
        int countH = 0;
        // Reset so that a second Generate works from the current Data rather than from earlier
        // extremes.
        MaxTemp = MinTemp = MaxHumidity = MinHumidity = -1000;
        for (ReportData item : Data) {
            if (item.Temperature != -1000) {
                // countT == 0 takes the first reading as both extremes. Without it MinTemp would
                // stay at -1000: readings of -5 and -3 are never below -1000.
                if (countT == 0 || item.Temperature > MaxTemp) MaxTemp = item.Temperature;
                if (countT == 0 || item.Temperature < MinTemp) MinTemp = item.Temperature;
                sumT += item.Temperature;
                countT++;
            }
            if (item.Humidity != -1000) {
                if (countH == 0 || item.Humidity > MaxHumidity) MaxHumidity = item.Humidity;
                if (countH == 0 || item.Humidity < MinHumidity) MinHumidity = item.Humidity;
                sumH += item.Humidity;
                countH++;
            }
        }
        // Math.round rounds half up to a long. Readings of 20.4, 21.0 and 22.1 sum to 63.5,
        // average 21.17, and are stored as 21.
        if (countT > 0) AvgTemp = Math.round(sumT / countT);
        if (countH > 0) AvgHumidity = Math.round(sumH / countH);
    }
}
