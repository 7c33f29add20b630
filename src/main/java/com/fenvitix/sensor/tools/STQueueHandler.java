/*
 * Drives two locally stored upload queues through STDatabaseHandler and reports progress to
 * optional listeners and to a broadcast. The first queue holds map rows whose tag decides the
 * handling: runQueueProcessing takes the first unprocessed row, or else the first on_hold row, and
 * only sensor-update rows are sent while other rows are dropped. The second queue holds
 * STQueueInfo entries. addToStQueue stores an entry and, when the connection allows, starts a
 * queue service. processStQueue sends the first unprocessed entry. Each finished or dropped item
 * triggers the next lookup, so a queue drains one item at a time, while retryable outcomes reset
 * the item to unprocessed and end the chain.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.google.gson.Gson;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.ping.STPingResponseInfo;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhotoItem;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentUpdateResponse;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.utils.STSystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class STQueueHandler
{
    private static final String TAG = "STQueueHandler";
    /**
     * Single slot: each setter call replaces the previous listener. Either listener may be null,
     * and every notification checks for null first.
     */
    private STQueueUpdateStatusListener listener;
    private STQueueStatusListener statusListener;
    /**
     * Created lazily by getInstance on first use.
     */
    private static STQueueHandler sInstance;
    /**
     * Formats photo update times with a 24-hour pattern in the device's default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public STQueueHandler()
    {
        // Registers dataHandlerReadListener with the ping response handler. That field is declared
        // at the end of the class, but Java runs instance field initializers before the
        // constructor body, so it is already set here.
        STPingResponseHandler.getInstance().setReadListener(dataHandlerReadListener);
    }

    public void setQueueStatusChangeListener(STQueueUpdateStatusListener listener)
    {
        // Passing null stops these notifications.
        this.listener = listener;
    }

    public void setStatusListener(STQueueStatusListener statusListener)
    {
        this.statusListener = statusListener;
    }

    /**
     * Synchronized so two concurrent first calls cannot both construct an instance.
     */
    public static synchronized STQueueHandler getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new STQueueHandler();
        }

        return sInstance;
    }

    public boolean isQueueAvailable(Context context)
    {
        STDatabaseHandler db = STDatabaseHandler.getInstance(context);
        return db.isQueueAvailable();
    }
    public boolean isStQueueAvailable(Context context)
    {
        STDatabaseHandler db = STDatabaseHandler.getInstance(context);
        return db.isStQueueAvailable();
    }
    /**
     * Stores the entry before any connectivity check, so it stays queued even when nothing is
     * started now. Processing starts only with a connection and, in Wi-Fi-only mode, only over
     * Wi-Fi. Example: in Wi-Fi-only mode on mobile data, the entry is stored and nothing is
     * started.
     */
    public void addToStQueue(Context context, STQueueInfo info)
    {
        STDatabaseHandler db = STDatabaseHandler.getInstance(context);
        db.createStQueue(info);

        Log.d(TAG, "addToStQueue: IKT-will try to process queue immediately...");
        if (STSystemUtils.isConnected(context))
        {
            if (STUserInfo.isWiFiMode(context))
            {
                Log.d(TAG, "addToStQueue: IKT-Wi-Fi only mode, need to check connection is Wi-Fi...");
                if (STSystemUtils.isWiFiConnection(context))
                {
                    Log.d(TAG, "addToStQueue: IKT-Connection is Wi-Fi, so processing now...");
                    // From API 26, background service starts are restricted, so work is enqueued
                    // on the JobIntentService there. Older versions start the IntentService
                    // directly.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Log.d(TAG, "addToStQueue: On Android " + Build.VERSION.SDK_INT +", processing queue with JobIntentService...");
                        STQueueJobIntentService.enqueueWork(context, new Intent());
                    } else {
                        Log.d(TAG, "addToStQueue: On Android " + Build.VERSION.SDK_INT +", processing queue with IntentService...");
                        context.startService(new Intent(context, STQueueIntentService.class));
                    }
                }
                else
                {
                    Log.d(TAG, "addToStQueue: IKT-not connected to Wi-Fi, drop processing...");
                }
            }
            else
            {
                Log.d(TAG, "addToStQueue: IKT-Not on Wi-Fi mode, processing it now...");
                if (Build.VERSION.SDK_INT >= 26) {
                    Log.d(TAG, "addToStQueue: On Android " + Build.VERSION.SDK_INT +", processing queue with JobIntentService...");
                    STQueueJobIntentService.enqueueWork(context, new Intent());
                } else {
                    Log.d(TAG, "addToStQueue: On Android " + Build.VERSION.SDK_INT +", processing queue with IntentService...");
                    context.startService(new Intent(context, STQueueIntentService.class));
                }
            }
        }
        else
        {
            Log.d(TAG, "addToStQueue: IKT-NOT connected to the Internet, so let it pass...");
        }
    }

    /**
     * Runs runQueueProcessing on an AsyncTask instead of the calling thread.
     */
    public void processQueue(Context context)
    {
        STProcessQueueAsync async = new STProcessQueueAsync(context);
        async.execute();
    }
    /**
     * Sends only the first unprocessed entry. Later entries are reached because each completion
     * path in uploadStQueue and startUploadingPod calls this method again, and an empty list ends
     * that chain.
     */
    public void processStQueue(Context context)
    {
        STDatabaseHandler db = STDatabaseHandler.getInstance(context);
        List<STQueueInfo> queueInfoList = db.getStQueueList("unprocessed");

        if (queueInfoList.size() > 0)
        {
            uploadStQueue(context, queueInfoList.get(0));
        }
    }

    /**
     * Unprocessed rows take priority over on_hold rows, and within a status only the first row
     * returned is handled. When neither kind exists nothing happens, which ends the recursive
     * chain started by the callbacks.
     */
    public void runQueueProcessing(Context context)
    {
        STDatabaseHandler db = STDatabaseHandler.getInstance(context);

        if (isQueueAvailable(context))
        {
            List queueList = db.getQueueList("unprocessed");
            // The raw list holds string maps. The availability check just made is what get(0)
            // relies on to find a row.
            HashMap<String, String> map = (HashMap<String, String>) queueList.get(0);

            processQueueHelper(context, map);
        }
        else if (db.isOnHoldQueueAvailable())
        {
            List queueList = db.getQueueList("on_hold");
            HashMap<String, String> map = (HashMap<String, String>) queueList.get(0);

            processQueueHelper(context, map);
        }
    }

    private void processQueueHelper(Context context, HashMap<String, String> map)
    {
        // Only the shipment_sensor_update tag is uploaded. A row with any other tag is deleted
        // unsent, and the next row is handled at once in the same call stack.
        String tag = map.get("tag");
        if (tag.equals("shipment_sensor_update"))
        {
            Log.d(TAG, "processQueueHelper: IKT-got tag sensor upload");
            processUploadSensorDataQueue(context, map);
        }
        else
        {
            STDatabaseHandler.getInstance(context).removeFromQueue(map.get("queue_id"));
            runQueueProcessing(context);
            Log.d(TAG, "processQueueHelper: IKT-got tag NOT sensor upload: " + tag);
        }
    }

    /**
     * Rebuilds an STSensorInfo from the generic queue columns and uploads it. A row with no
     * position, or with sensor data that is null, blank or throws while being prepared, is removed
     * and the chain moves on. Server and network outcomes decide whether a sent row is deleted or
     * kept for retry.
     */
    public void processUploadSensorDataQueue(final Context mContext, HashMap<String, String> map)
    {
        // Final so the asynchronous callbacks below update or remove exactly this row.
        final String qid = map.get("queue_id");

        // A row with an empty latitude or longitude is discarded, not retried. Listeners and the
        // broadcast still fire so anything showing the queue can refresh.
        if (map.get("latitude").equals("") || map.get("longitude").equals("")) {
            STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
            runQueueProcessing(mContext);

            if (listener != null)
            {
                listener.onQueueStatusUpdated();
            }

            if (statusListener != null)
            {
                statusListener.onStatusUpdated();
            }
            sendBroadcast(mContext);
        } else {
            // Column mapping: general_1 holds the event date, general_3 the tag address, general_4
            // the speed, general_5 the bearing and reason_code the action. general_2 is parsed
            // below.
            STSensorInfo sensorInfo = new STSensorInfo();
            sensorInfo.setShipmentId(map.get("shipment_id"));
            sensorInfo.setOperation("sensor");
            sensorInfo.setLatitude(map.get("latitude"));
            sensorInfo.setLongitude(map.get("longitude"));
            sensorInfo.setEventDate(map.get("general_1"));
            sensorInfo.setTagAddress(map.get("general_3"));
            sensorInfo.setSpeed(map.get("general_4"));
            sensorInfo.setBearing(map.get("general_5"));
            sensorInfo.setAction(map.get("reason_code"));
            HashMap<String, String> sensorData = new HashMap<>();

            // Sensor data is stored as "key:value" pairs separated by "|"
            String sensorDataResult = map.get("general_2");
            System.out.println("IKT-sensor-data-queue = "+sensorDataResult);
            if (sensorDataResult != null)
            {
                if (!sensorDataResult.equals("")) {
                    try {
                        // Pattern.quote is needed because split takes a regex, and a bare | would
                        // match the empty string between every character. Example: temp:4.5|hum:60
                        // gives the pairs temp=4.5 and hum=60.
                        String[] dataCenters = sensorDataResult.split(Pattern.quote("|"));
                        if (dataCenters.length > 0) {
                            for (String dataCenter : dataCenters) {
                                // Pieces without a colon are skipped. With more than one colon,
                                // only the text between the first and second colon is kept, so
                                // t:1:2 stores t=1. A repeated key keeps its last value.
                                String[] data = dataCenter.split(Pattern.quote(":"));
                                if (data.length > 1) {
                                    sensorData.put(data[0], data[1]);
                                }
                            }
                        }

                        if (!sensorData.isEmpty()) {
                            sensorInfo.setSensorData(sensorData);
                            // A new handler is made for each upload, and its listener settles the
                            // row from the JSON status field.
                            final STNetworkHandler handler = new STNetworkHandler(mContext);
                            handler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                                @Override
                                public void onResponse(String resp) {
                                    try {
                                        System.out.println("IKT-result-sensor-upload-queue: "+resp);
                                        JSONObject json = new JSONObject(resp);
                                        // optString gives an empty string when status is absent.
                                        // That value falls to the default branch and keeps the row
                                        // for a later retry.
                                        String status = json.optString("status");

                                        switch (status)
                                        {
                                            // 202 and 406 both count as final: the row is deleted,
                                            // the next row is processed, listeners and the
                                            // broadcast fire, and the ping counter is updated from
                                            // this reading.
                                            case "202":
                                                STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                                runQueueProcessing(mContext);

                                                if (listener != null)
                                                {
                                                    listener.onQueueStatusUpdated();
                                                }

                                                if (statusListener != null)
                                                {
                                                    statusListener.onStatusUpdated();
                                                }
                                                STSettingInfo.updatePingCounter(mContext, sensorInfo);
                                                sendBroadcast(mContext);
                                                break;
                                            case "406":
                                                STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                                runQueueProcessing(mContext);

                                                if (listener != null)
                                                {
                                                    listener.onQueueStatusUpdated();
                                                }

                                                if (statusListener != null)
                                                {
                                                    statusListener.onStatusUpdated();
                                                }
                                                STSettingInfo.updatePingCounter(mContext, sensorInfo);
                                                sendBroadcast(mContext);
                                                break;
                                            // 401 and 403 keep the row as unprocessed and report
                                            // an expired token. The chain stops, so the row is
                                            // resent only when processing is started again.
                                            case "401":
                                                STDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                                if (statusListener != null)
                                                {
                                                    statusListener.onTokenExpired();
                                                }
                                                break;
                                            case "403":
                                                STDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                                if (statusListener != null)
                                                {
                                                    statusListener.onTokenExpired();
                                                }
                                                break;
                                            default:
                                                STDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                                break;
                                        }
                                    } catch (Exception e) {
                                        // A body that is not valid JSON lands here and keeps the
                                        // row for retry.
                                        STDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    // Transport failures keep the row whatever errorMsg says and
                                    // stop the chain, but still notify both listeners.
                                    STDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");

                                    if (listener != null) {
                                        listener.onQueueStatusUpdated();
                                    }

                                    if (statusListener != null) {
                                        statusListener.onStatusUpdated();
                                    }
                                }
                            });
                            handler.uploadSensorData(sensorInfo);
                        }
                    } catch (Exception e) {
                        // on exception, proceed by removing it from queue
                        STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                        runQueueProcessing(mContext);
                        e.printStackTrace();
                    }
                } else {
                    // A blank sensor-data column is handled like a missing one: the row is removed
                    // and the next row is processed.
                    STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                    runQueueProcessing(mContext);
                }
            }
            else
            {
                STDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                runQueueProcessing(mContext);
            }
        }
    }

    /**
     * Sends one STQueueInfo and settles it from the outcome. Unlike the sensor path, the failure
     * callback also checks status codes. Every path that deletes the entry calls processStQueue
     * for the next one, while retryable outcomes only reset it to unprocessed.
     */
    private void uploadStQueue(Context context, STQueueInfo queueInfo)
    {
        STNetworkHandler handler = new STNetworkHandler(context);
        handler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String resp)
            {
                try {
                    System.out.println("IKT-result-sensor-upload-queue: "+resp);
                    JSONObject json = new JSONObject(resp);
                    String status = json.optString("status");

                    switch (status)
                    {
                        case "202":
                        {
                            // Picked Up and Delivered entries use the event id in this response to
                            // link their stored photos. Their removal waits until
                            // startUploadingPod reports that the photo uploads finished.
                            if (queueInfo.getTag().equals("Picked Up") || queueInfo.getTag().equals("Delivered"))
                            {
                                STShipmentUpdateResponse response = new Gson().fromJson(resp, STShipmentUpdateResponse.class);
                                updateAndUploadPhotoItem(context, queueInfo, response);
                            }
                            else
                            {
                                // The database methods take string ids, so the id is concatenated
                                // onto an empty string.
                                STDatabaseHandler.getInstance(context).removeFromStQueue("" + queueInfo.getId());
                                processStQueue(context);

                                if (listener != null)
                                {
                                    listener.onQueueStatusUpdated();
                                }

                                if (statusListener != null)
                                {
                                    statusListener.onStatusUpdated();
                                }
                                sendBroadcast(context);
                                // A PINGs entry is parsed as a ping response after removal. Only
                                // when it reports a gap is the parsed info passed to the ping
                                // response handler.
                                if (queueInfo.getTag().equals("PINGs"))
                                {
                                    Log.d(TAG, "onResponse: IKT-This is PING queue, so checking for hasGap value..");
                                    STPingResponseInfo info = new Gson().fromJson(resp, STPingResponseInfo.class);

                                    if (info.hasGap())
                                    {
                                        Log.d(TAG, "onResponse: IKT-hasGap is true, so checking for lastPingDt..");
                                        STPingResponseHandler.getInstance().handlePingResponse(context, info);
                                    }
                                    else
                                    {
                                        Log.d(TAG, "onResponse: IKT-hasGap is false, so doing nothing..");
                                    }
                                }
                            }
                            break;
                        }
                        case "401":
                            STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                            if (statusListener != null)
                            {
                                statusListener.onTokenExpired();
                            }
                            break;
                        case "403":
                            STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                            if (statusListener != null)
                            {
                                statusListener.onTokenExpired();
                            }
                            break;
                        case "406":
                            // 406 is final like 202, but without photo or ping handling.
                            STDatabaseHandler.getInstance(context).removeFromStQueue("" + queueInfo.getId());
                            processStQueue(context);

                            if (listener != null)
                            {
                                listener.onQueueStatusUpdated();
                            }

                            if (statusListener != null)
                            {
                                statusListener.onStatusUpdated();
                            }
                            sendBroadcast(context);
                            break;
                        default:
                            STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                            break;
                    }
                } catch (Exception e) {
                    STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg)
            {
                // errorMsg is compared as a status code string. 400 and 406 drop the entry and
                // move on. 401 and 403 keep it and report an expired token. Anything else keeps it
                // without notifying for a later run.
                if (errorMsg.equals("400"))
                {
                    Log.d(TAG, "onFailure: Here I got 400..I assume it's data issue..so proceed!");
                    STDatabaseHandler.getInstance(context).removeFromStQueue("" + queueInfo.getId());
                    processStQueue(context);

                    if (listener != null)
                    {
                        listener.onQueueStatusUpdated();
                    }

                    if (statusListener != null)
                    {
                        statusListener.onStatusUpdated();
                    }
                    sendBroadcast(context);
                }
                else if (errorMsg.equals("406"))
                {
                    Log.d(TAG, "onFailure: Here I got 406..I assume it's data issue..so proceed!");

                    STDatabaseHandler.getInstance(context).removeFromStQueue("" + queueInfo.getId());
                    processStQueue(context);

                    if (listener != null)
                    {
                        listener.onQueueStatusUpdated();
                    }

                    if (statusListener != null)
                    {
                        statusListener.onStatusUpdated();
                    }
                    sendBroadcast(context);
                }
                else if (errorMsg.equals("401") || errorMsg.equals("403"))
                {
                    STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                    if (statusListener != null)
                    {
                        statusListener.onTokenExpired();
                    }
                }
                else
                {
                    STDatabaseHandler.getInstance(context).updateStQueueStatus("" + queueInfo.getId(), "unprocessed");
                }
            }
        });
        handler.uploadQueue(queueInfo);
    }

    /**
     * Gathers the shipment's stored POD photos of five types, Document, Cargo, Seal, Other and
     * Event, under the status mapped from the tag. Each photo is pointed at the server's event and
     * saved, then the upload starts. The labels, icons and final boolean of each item are not read
     * in this method.
     */
    private void updateAndUploadPhotoItem(Context context, STQueueInfo queueInfo, STShipmentUpdateResponse response)
    {
        List<Object> items = new ArrayList<>();

        // Through getShipmentStatus, a Delivered entry reads photos stored under Picked Up and a
        // Picked Up entry reads those stored under Created.
        List<STShipmentDetailPhoto> docPhotos = STDatabaseHandler.getInstance(context).getShipmentPodByType(queueInfo.getShipmentId(), getShipmentStatus(queueInfo.getTag()), "Document");
        items.add(new STShipmentDetailPhotoItem(R.drawable.ic_camera, R.drawable.ic_plus_circled, STLanguageHandler.getInstance(context).getStringValue("add_doc_pic"), "Document", docPhotos, true));

        List<STShipmentDetailPhoto> cargoPhotos = STDatabaseHandler.getInstance(context).getShipmentPodByType(queueInfo.getShipmentId(), getShipmentStatus(queueInfo.getTag()), "Cargo");
        items.add(new STShipmentDetailPhotoItem(R.drawable.ic_camera, R.drawable.ic_plus_circled, STLanguageHandler.getInstance(context).getStringValue("add_cargo_pic"), "Cargo", cargoPhotos, true));

        List<STShipmentDetailPhoto> sealPhotos = STDatabaseHandler.getInstance(context).getShipmentPodByType(queueInfo.getShipmentId(), getShipmentStatus(queueInfo.getTag()), "Seal");
        items.add(new STShipmentDetailPhotoItem(R.drawable.ic_camera, R.drawable.ic_plus_circled, STLanguageHandler.getInstance(context).getStringValue("add_seal_pic"), "Seal", sealPhotos, true));

        List<STShipmentDetailPhoto> otherPhotos = STDatabaseHandler.getInstance(context).getShipmentPodByType(queueInfo.getShipmentId(), getShipmentStatus(queueInfo.getTag()), "Other");
        items.add(new STShipmentDetailPhotoItem(R.drawable.ic_camera, R.drawable.ic_plus_circled, STLanguageHandler.getInstance(context).getStringValue("add_other_pic"), "Other", otherPhotos, false));

        List<STShipmentDetailPhoto> eventPhotos = STDatabaseHandler.getInstance(context).getShipmentPodByType(queueInfo.getShipmentId(), getShipmentStatus(queueInfo.getTag()), "Event");
        items.add(new STShipmentDetailPhotoItem(R.drawable.ic_camera, R.drawable.ic_plus_circled, STLanguageHandler.getInstance(context).getStringValue("add_other_pic"), "Event", eventPhotos, false));

        for (int i = 0; i < items.size(); i++)
        {
            Object object = items.get(i);
            if (object instanceof STShipmentDetailPhotoItem)
            {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem item = (STShipmentDetailPhotoItem) object;
                // Every photo of the event shares this prefix, and each appends its own category.
                // Example: event id 57 and category Cargo give the API base URL followed by
                // /eventlogs/proof/57/Cargo.
                String url = STApi.getSensorAppApiBaseUrl(context) + "/eventlogs/proof/" + response.getEventId() + "/";

                if (item.getPhotos() != null)
                {
                    for (int j = 0; j < item.getPhotos().size(); j++)
                    {
                        STShipmentDetailPhoto photo = (STShipmentDetailPhoto) item.getPhotos().get(j);
                        photo.setUrl(url + photo.getCategory());
                        photo.setEventId(response.getEventId());
                        // Stamps the current time in simpleDateFormat's pattern. update then saves
                        // the new URL, event id and time for the photo.
                        photo.setUpdatedDate(simpleDateFormat.format(new Date()));
                        photo.update(context);
                    }
                }
            }
            else
            {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }

        // Runs once every photo record has been saved with its URL and event id.
        startUploadingPod(context, queueInfo);
    }

    /**
     * Only the shipment id is set on the STShipmentInfo passed to STPodUploadHandler. A successful
     * photo upload deletes the local photo record, while a failed one is only logged and stays
     * stored. onUploadFinished removes the queue entry whatever the individual outcomes were, then
     * moves on to the next entry.
     */
    private void startUploadingPod(Context context, STQueueInfo queueInfo)
    {
        STShipmentInfo shipmentInfo = new STShipmentInfo();
        shipmentInfo.setId(queueInfo.getShipmentId());
        STPodUploadHandler handler = new STPodUploadHandler(shipmentInfo);
        handler.setListener(new STPodUploadHandler.STPodUploadHandlerListener() {
            @Override
            public void onUploadStarted(STShipmentDetailPhoto photo)
            {
                Log.d(TAG, "onUploadStarted: IKT-" + String.format("Uploading POD %s", photo.getPodType()));
            }

            @Override
            public void onUploadSuccess(STShipmentDetailPhoto photo)
            {
                photo.remove(context);
            }

            @Override
            public void onUploadFailed(STShipmentDetailPhoto photo, String msg)
            {
                Log.d(TAG, "onFailure: IKT-upload " + photo.getPodType() + " failed");
            }

            @Override
            public void onUploadFinished()
            {
                Log.d(TAG, "onUploadFinished: IKT-upload POD finished");
                STDatabaseHandler.getInstance(context).removeFromStQueue("" + queueInfo.getId());
                processStQueue(context);

                if (listener != null) {
                    listener.onQueueStatusUpdated();
                }

                if (statusListener != null) {
                    statusListener.onStatusUpdated();
                }
                sendBroadcast(context);
            }
        });
        handler.startPodUpload(context);
    }

    // Shipment status under which the POD photos for the given event tag were stored
    private String getShipmentStatus(String tag)
    {
        // Example: Picked Up maps to Created, while Delivered or any other tag maps to Picked Up.
        switch (tag)
        {
            case "Picked Up":
                return "Created";
            default:
                return "Picked Up";
        }
    }

    private void sendBroadcast(Context context)
    {
        // The intent carries only the action and no extras, so it signals that a queue changed
        // without saying what changed.
        context.sendBroadcast(new Intent("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER"));
    }

    /**
     * An inner class so it can call runQueueProcessing on the enclosing handler. It holds the
     * given Context for as long as the task lives, and its pre and post steps only call super.
     */
    private class STProcessQueueAsync extends AsyncTask<Void, Void, Void>
    {
        private Context context;

        public STProcessQueueAsync(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Synchronous steps, such as dropping rows with other tags or no position, run on this
            // background thread. Steps started from network callbacks run on whatever thread
            // delivers those callbacks.
            runQueueProcessing(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fired with no details whenever an entry is settled, and also when a sensor upload fails.
     */
    public interface STQueueUpdateStatusListener
    {
        void onQueueStatusUpdated();
    }

    /**
     * onTokenExpired fires on 401 or 403 outcomes. onStatusUpdated fires alongside the other
     * listener's notification.
     */
    public interface STQueueStatusListener
    {
        void onStatusUpdated();
        void onTokenExpired();
    }

    /**
     * Keeps the ping response handler's reading flag in step with sensor reads. The flag is set
     * when a read starts and cleared when pings are done or the token is rejected.
     */
    private STTzDataHandler.STTzDataHandlerReadListener dataHandlerReadListener = new STTzDataHandler.STTzDataHandlerReadListener()
    {
        @Override
        public void onReadingDataStarted()
        {
            STPingResponseHandler.getInstance().setReadingSensorData(true);
        }

        @Override
        public void onPingsDone(Device device)
        {
            // The finished reading is removed and the flag cleared before
            // checkForSensorDataReading runs. The application instance serves as context because
            // no Context is passed in.
            STPingResponseHandler.getInstance().removeProcessedDataReading();
            STPingResponseHandler.getInstance().setReadingSensorData(false);
            STPingResponseHandler.getInstance().checkForSensorDataReading(STMainApplication.getInstance());
        }

        // Nothing is done here; completion is handled in onPingsDone.
        @Override
        public void onReadingDataFinished()
        {

        }

        @Override
        public void onInvalidToken(Device device)
        {
            // Only clears the flag. Unlike onPingsDone, it neither removes the reading nor checks
            // for another.
            STPingResponseHandler.getInstance().setReadingSensorData(false);
        }
    };
}
