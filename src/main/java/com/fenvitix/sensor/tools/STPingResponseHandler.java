/*
 * Turns server ping responses into sensor-read jobs stored in an ObjectBox box and runs them one
 * at a time. For each job it pauses the sensor service's scan and starts an STTzDataHandler read.
 * handlePingResponse picks the date range: from the last ping if that was more than five minutes
 * ago, or from one year back when the date is empty; a null date does nothing. Jobs move from
 * "pending" to "processing" when started. removeProcessedDataReading deletes the current job, and
 * checkForSensorDataReading starts the next pending one or, when none remain, resumes scanning.
 * The reading flag changes only through setReadingSensorData and only decides whether a new job
 * triggers an immediate check.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.util.Log;

import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.ping.STPingResponseInfo;
import com.fenvitix.sensor.model.ping.STSensorDataReaderInfo;
import com.fenvitix.sensor.model.ping.STSensorDataReaderInfo_;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.utils.STUtils;

import io.objectbox.Box;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class STPingResponseHandler {

    private static final String TAG = "STPingResponseHandler";
    private static STPingResponseHandler sInstance;

    /**
     * Parses the converted last-ping text and formats job start and end dates, all in the device's
     * default time zone.
     */
    private SimpleDateFormat dateFormat;
    private Box<STSensorDataReaderInfo> dataReaderInfoBox;
    /**
     * Set by checkForSensorDataReading and cleared by removeProcessedDataReading.
     */
    private STSensorDataReaderInfo readerInfoInProgress;
    private boolean isReadingSensorData = false;

    /**
     * The value held when checkForSensorDataReading runs is passed to that read, so it must be set
     * before then to receive results.
     */
    private STTzDataHandler.STTzDataHandlerReadListener readListener;

    private STPingResponseHandler() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dataReaderInfoBox = STMainApplication.getInstance().getBoxStore().boxFor(STSensorDataReaderInfo.class);
    }

    public static synchronized STPingResponseHandler getInstance() {
        if (sInstance == null) {
            sInstance = new STPingResponseHandler();
        }
        return sInstance;
    }

    public STTzDataHandler.STTzDataHandlerReadListener getReadListener() {
        return readListener;
    }

    public void setReadListener(STTzDataHandler.STTzDataHandlerReadListener listener) {
        readListener = listener;
    }

    public boolean isReadingSensorData() {
        return isReadingSensorData;
    }

    public void setReadingSensorData(boolean readingSensorData) {
        Log.d(TAG, "setReadingSensorData: IKT-setting readingSensorData flag to " + readingSensorData);
        isReadingSensorData = readingSensorData;
    }

    public void handlePingResponse(Context context, STPingResponseInfo pingResponseInfo) {
        Date currentTime = new Date();
        String lastPingDt = pingResponseInfo.getLastPingDt();
        String macAddr = pingResponseInfo.getMacAddr();
        if (lastPingDt != null) {
            if (!lastPingDt.equals("")) {

                // Converted to device-time text first, so parsing it with dateFormat and comparing
                // it with now uses the same clock.
                String localReadableDate = STUtils.convertToCurrentTimeZone(lastPingDt);
                try {
                    Date lastPingDtTime = dateFormat.parse(localReadableDate);
                    // For example, a ping 6 minutes ago gives 360000 ms, which is above 300000, so
                    // a job is queued; 4 minutes ago gives 240000 and nothing happens, and a
                    // future time gives a negative value, also ignored.
                    long intervalSinceLastPingDt = currentTime.getTime() - lastPingDtTime.getTime();
                    Log.d(TAG, "handlePingResponse: IKT-intervalSinceLastPingDt: " + intervalSinceLastPingDt);
                    if (intervalSinceLastPingDt > 5 * 60 * 1000) {
                        Log.d(TAG, "handlePingResponse: IKT-intervalSinceLastPingDt < 300000");
                        createSensorDataReaderEntity(context, localReadableDate, currentTime, macAddr);
                    }
                } catch (ParseException e) {
                    Log.d(TAG, "handlePingResponse: IKT-oops, exception...");
                    e.printStackTrace();
                }
            } else {

                // Uses long arithmetic because 24*3600*1000*365 = 31,536,000,000, which exceeds
                // the int range.
                Date startTime = new Date(currentTime.getTime() - (24L * 3600 * 1000 * 365));
                String startDate = dateFormat.format(startTime);

                Log.d(TAG, "handlePingResponse: IKT-lastPingDt is empty so use last year date as startDate: " + startDate);
                createSensorDataReaderEntity(context, startDate, currentTime, macAddr);
            }
        } else {
            Log.d(TAG, "handlePingResponse: IKT-lastPingDt is null, so do nothing..");
        }
    }

    private void createSensorDataReaderEntity(Context context, String startDate, Date currentTime, String macAddr) {
        // An id of 0L lets ObjectBox assign a new id on put; the "pending" status lets the query
        // in checkForSensorDataReading find the job, and the end date is the handling time.
        STSensorDataReaderInfo dataReaderInfo = new STSensorDataReaderInfo(
                0L,
                macAddr,
                STSettingInfo.getTzSensorToken(context),
                5,
                startDate,
                dateFormat.format(currentTime),
                "pending");
        dataReaderInfoBox.put(dataReaderInfo);

        // While a read is running, the new job just waits in the box as pending.
        if (!isReadingSensorData) {
            Log.d(TAG, "handlePingResponse: IKT-isReadingSensorData is false, so start checking for sensor data reading..");
            checkForSensorDataReading(context);
        }
    }

    public void checkForSensorDataReading(Context context) {
        // Fetches every pending job and takes the first one in the result list.
        List<STSensorDataReaderInfo> dataReaderInfoList = dataReaderInfoBox.query().equal(STSensorDataReaderInfo_.status, "pending").build().find();
        if (dataReaderInfoList.size() > 0) {
            Log.d(TAG, "checkForSensorDataReading: IKT-stopping sensor service for data reading..");
            // getInstance() is used without a null check, so the sensor service must be running on
            // both branches.
            STSensorService.getInstance().stopScanningTzSensor();
            readerInfoInProgress = dataReaderInfoList.get(0);
            // Saved as "processing" before the scan starts, so a later check does not pick up the
            // same job again.
            readerInfoInProgress.setStatus("processing");
            dataReaderInfoBox.put(readerInfoInProgress);
            new STTzDataHandler.STTzDataHandlerBuilder()
                    .withContext(context)
                    .serialNumber(readerInfoInProgress.getSn())
                    .token(readerInfoInProgress.getToken())
                    .readListener(readListener)
                    .connectionMode("read")
                    .syncDateTimeMode(5)
                    .startDate(readerInfoInProgress.getStartDate())
                    .endDate(readerInfoInProgress.getEndDate())
                    .build()
                    .scan();
        } else {
            Log.d(TAG, "checkForSensorDataReading: IKT-starting sensor service as no more data reading..");
            // No pending jobs are left, so scanning resumes.
            STSensorService.getInstance().startScanTzSensor();
        }

    }

    public void removeProcessedDataReading() {
        // After the first call clears the field, repeated calls do nothing.
        if (readerInfoInProgress != null) {
            dataReaderInfoBox.remove(readerInfoInProgress);
            readerInfoInProgress = null;
        }
    }
}
