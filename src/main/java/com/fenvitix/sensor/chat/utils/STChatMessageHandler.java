/*
 * Uploads locally queued chat messages to the server one at a time through a single shared
 * instance. checkForUploading reads PENDING messages from the database and, unless an upload is
 * running, hands the first one to uploadMessage. A reply with status 202 marks it DELIVERED,
 * notifies the listener, broadcasts it and calls checkForUploading again, so the queue drains
 * message by message. Any other reply, a JSON error or a network failure puts the message back to
 * PENDING and stops the chain until the next outside call. The isUploading flag is the shared
 * state that keeps a second upload from starting.
 */
package com.fenvitix.sensor.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class STChatMessageHandler {
    private static final String TAG = "STChatMessageHandler";
    /**
     * True from the moment an upload starts until its reply or failure is handled. It is also
     * cleared when no PENDING message remains.
     */
    private boolean isUploading = false;
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/messaging/";

    private static STChatMessageHandler instance = null;

    private STChatMessageHandler() {

    }

    /**
     * Creates the single instance on first use. The method is synchronized so two threads calling
     * at once cannot each create one.
     */
    public static synchronized STChatMessageHandler getInstance() {
        Log.d(TAG, "getInstance: IKT-checking for instance..");
        if (instance == null) {
            Log.d(TAG, "getInstance: IKT-initiating...");
            instance = new STChatMessageHandler();
        }
        return instance;
    }

    /**
     * One optional listener. Setting a new one replaces the old, and every callback checks it for
     * null.
     */
    private STChatMessageHandlerListener listener;
    public void setListener(STChatMessageHandlerListener listener) {
        this.listener = listener;
    }

    // Uploads the oldest PENDING message, one at a time.
    public void checkForUploading(Context context) {
        Log.d(TAG, "checkForUploading: IKT-checking for message for upload...");
        List<STChatMessageInfo> pendingMessage = STDatabaseHandler.getInstance(context).getChatMessageByStatus(STChatMessageInfo.Status.PENDING);
        // Takes the first row the query returns. If messages are pending but an upload is running,
        // nothing happens here. After a successful upload the handler calls this method again to
        // pick up the next message.
        if (pendingMessage.size() > 0) {
            STChatMessageInfo message = pendingMessage.get(0);
            if (!isUploading) {
                uploadMessage(context, message);
            }
        } else {
            Log.d(TAG, "checkForUploading: IKT-No PENDING message..");
            isUploading = false;
        }
    }

    private void uploadMessage(final Context context, STChatMessageInfo message) {
        if (!isUploading) {
            isUploading = true;
            // The status is saved as SENDING before the network call, so the message no longer
            // matches the PENDING query while it is in flight.
            message.setStatus(STChatMessageInfo.Status.SENDING);
            message.updateStatus(context);
            STNetworkHandler networkHandler = new STNetworkHandler(context);
            final STChatMessageInfo messageInfo = message;
            networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        // Only status 202 counts as delivered. For example, {"status":500} takes
                        // the else branch and requeues the message. A reply with no status key
                        // throws JSONException and is handled the same way.
                        boolean status = (result.getInt("status") == 202);
                        if (status) {
                            messageInfo.setStatus(STChatMessageInfo.Status.DELIVERED);
                            messageInfo.updateStatus(context);
                            // The flag is cleared before checkForUploading runs below; otherwise
                            // that call would see an upload in progress and skip the next pending
                            // message.
                            isUploading = false;
                            if (listener != null) listener.onChatMessageUploadSuccess(messageInfo);
                            Intent broadcast = new Intent(ACConstant.CHAT_MESSAGE_UPLOADED_INTENT_FILTER);
                            broadcast.putExtra(ACConstant.EXTRA_CHATS_MESSAGE, messageInfo);
                            context.sendBroadcast(broadcast);
                            checkForUploading(context);
                        } else {
                            Log.d(TAG, "onResponse: IKT-not getting 202 while uploading message..");
                            messageInfo.setStatus(STChatMessageInfo.Status.PENDING);
                            messageInfo.updateStatus(context);
                            isUploading = false;
                            if (listener != null) listener.onChatMessageUploadFail(messageInfo);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "onResponse: IKT-oopes, exception while uploading message...");
                        messageInfo.setStatus(STChatMessageInfo.Status.PENDING);
                        messageInfo.updateStatus(context);
                        isUploading = false;
                        if (listener != null) listener.onChatMessageUploadFail(messageInfo);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    Log.d(TAG, "onFailure: IKT-failed to upload message: " + error);
                    messageInfo.setStatus(STChatMessageInfo.Status.PENDING);
                    messageInfo.updateStatus(context);
                    isUploading = false;
                    if (listener != null) listener.onChatMessageUploadFail(messageInfo);
                }
            });
            // A non-empty photo path selects the photo upload, and any other value selects the
            // plain message upload. getPhoto() must not be null.
            if (!message.getPhoto().equals(""))
                networkHandler.uploadPhotoMessage(message);
            else
                networkHandler.uploadSimpleMessage(message);
        } else {
            Log.d(TAG, "uploadSimpleMessage: IKT-Uploading is still in progress...");
        }
    }

    public interface STChatMessageHandlerListener {
        void onChatMessageUploadSuccess(STChatMessageInfo messageInfo);
        void onChatMessageUploadFail(STChatMessageInfo messageInfo);
    }
}
