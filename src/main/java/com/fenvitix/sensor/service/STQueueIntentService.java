/*
 * Runs queue work on IntentService's worker thread. Each intent, whose contents are ignored, gets
 * a fresh STQueueHandler, which calls processStQueue and then runQueueProcessing with the
 * application context.
 */
package com.fenvitix.sensor.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvitix.sensor.tools.STQueueHandler;

public class STQueueIntentService extends IntentService {
    private static final String TAG = "STQueueIntentService";

    public STQueueIntentService() {
        super("STQueueIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "onHandleIntent: IKT-Start working on queue..");
        STQueueHandler queueHandler = new STQueueHandler();
        queueHandler.processStQueue(getApplicationContext());
        queueHandler.runQueueProcessing(getApplicationContext());
    }
}
