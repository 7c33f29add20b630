/*
 * Uploads locally saved POD photo records that have the status "CREATED", one at a time. When
 * shipmentInfo is set, only that shipment's photos are picked; when it is null, pending photos
 * from all shipments are picked. startPodUpload reads the pending list from STDatabaseHandler and
 * hands the first entry to uploadPod, whose network callback calls startPodUpload again after each
 * success. The chain therefore runs until the query comes back empty, which sends the broadcast
 * and onUploadFinished. The first failure ends the chain without either of those.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenvitix.sensor.model.shipment.STPodUploadResponse;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.network.STNetworkHandler;

import java.util.List;

public class STPodUploadHandler {
    private static final String TAG = "STPodUploadHandler";

    /**
     * Broadcast action sent only when a pending-list query returns no photos, meaning nothing is
     * left to upload.
     */
    public static final String POD_UPLOAD_DONE_INTENT_FILTER =
        "com.fenvitix.sensor.fmsIntentFilter";

    /**
     * onUploadFinished fires only once the pending list is empty; after onUploadFailed no further
     * callback follows.
     */
    public interface STPodUploadHandlerListener {
        void onUploadStarted(STShipmentDetailPhoto pod);

        void onUploadSuccess(STShipmentDetailPhoto pod);

        void onUploadFailed(STShipmentDetailPhoto pod, String errorMessage);

        void onUploadFinished();
    }

    private STShipmentInfo shipmentInfo;
    private STPodUploadHandlerListener listener;

    public STPodUploadHandler(STShipmentInfo shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public void setListener(STPodUploadHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are read again at every step of a running chain, so changing them mid-chain
     * alters which photos are picked next.
     */
    public void setShipmentInfo(STShipmentInfo shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public void startPodUpload(final Context context) {
        List<STShipmentDetailPhoto> shipmentDetailPhotoList = null;
        if (shipmentInfo != null) {
            Log.d(TAG, "startPodUpload: IKT-getting POD list for shipment ID: "
                + shipmentInfo.getId());
            // A null shipmentInfo widens the query to every shipment's photos still in "CREATED".
            shipmentDetailPhotoList =
                STDatabaseHandler.getInstance(context).getShipmentPodList(shipmentInfo.getId(),
                    "CREATED");
        } else {
            shipmentDetailPhotoList =
                STDatabaseHandler.getInstance(context).getShipmentPodList(
                    "CREATED");
        }

        // The returned list is used without a null check, so getShipmentPodList must return a
        // list, even if it is empty.
        Log.d(TAG, "startPodUpload: IKT-shipmentDetailPhotoList.size: "
            + shipmentDetailPhotoList.size());

        if (shipmentDetailPhotoList.size() > 0) {
            // Only the head is sent; with three pending photos, three successful responses each
            // trigger a new query, and the fourth query, now empty, sends the broadcast.
            uploadPod(context, shipmentDetailPhotoList.get(0));
        } else {
            Intent intent = new Intent(POD_UPLOAD_DONE_INTENT_FILTER);
            context.sendBroadcast(intent);
            if(listener != null) {
                listener.onUploadFinished();
            }
        }
    }

    private void uploadPod(final Context context,
                           final STShipmentDetailPhoto detailPhoto) {

        if (listener != null) {
            listener.onUploadStarted(detailPhoto);
        }

        // Storing "UPLOADING" before the request means this photo no longer matches the "CREATED"
        // query while it is in flight.
        detailPhoto.setStatus("UPLOADING");
        detailPhoto.store(context);
        STNetworkHandler networkHandler = new STNetworkHandler(context);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                STPodUploadResponse upload_response = null;
                try {
                    // Unparsable text is caught here, and a null result from Gson also leaves
                    // upload_response null, so both cases reach onFailure.
                    upload_response = gson.fromJson(response,
                        STPodUploadResponse.class);
                } catch (JsonParseException e) {
                    Log.d(TAG, "onResponse: IKT-unparsable response", e);
                }
                if (upload_response == null) {
                    // This calls the callback's own onFailure, so a bad body is handled exactly
                    // like a network error.
                    onFailure("Invalid server response");
                    return;
                }
                if (upload_response.isSuccess()) {
                    Log.d(TAG,
                        "onResponse: IKT-upload " + detailPhoto.getPath() + " success");
                    detailPhoto.setStatus("UPLOADED");
                    detailPhoto.update(context);
                    if (listener != null) {
                        listener.onUploadSuccess(detailPhoto);
                    }
                    // Continue with the next pending POD
                    startPodUpload(context);
                } else {
                    Log.d(TAG,
                        "onResponse: IKT-upload" + detailPhoto.getPath() + " failed: "
                            + upload_response.getStatus());
                    // Resetting to "CREATED" lets a later startPodUpload pick the photo again; no
                    // retry is started here.
                    detailPhoto.setStatus("CREATED");
                    detailPhoto.update(context);
                    if (listener != null) {
                        listener.onUploadFailed(detailPhoto,
                            String.valueOf(upload_response.getStatus()));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                Log.d(TAG,
                    "onFailure: IKT-upload " + detailPhoto.getPath() + " failed: " + error);

                // The photo goes back to "CREATED" so it stays eligible, and the chain stops at
                // this point.
                detailPhoto.setStatus("CREATED");
                detailPhoto.update(context);
                if (listener != null) {
                    listener.onUploadFailed(detailPhoto, error);
                }
            }
        });
        // The request is sent only after the listener is attached, so every response reaches the
        // callbacks above.
        networkHandler.uploadPod(detailPhoto);
    }
}
