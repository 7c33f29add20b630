/*
 * Runs queue work through JobIntentService. Callers submit intents with the static enqueueWork,
 * and onHandleWork runs on a background thread. Each intent, whose contents are unused, gets a new
 * STQueueHandler, which calls processStQueue and then runQueueProcessing with the application
 * context.
 */
package com.fenvitix.sensor.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.fenvitix.sensor.tools.STQueueHandler;

public class STQueueJobIntentService extends JobIntentService {
    private static final String TAG = "STQueueJobIntentService";
    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 13201;

    /**
     * Every submission uses the same JOB_ID and this class, which JobIntentService needs in order
     * to group the work into one job.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, STQueueJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "onHandleWork: IKT-Start working on queue..");
        STQueueHandler queueHandler = new STQueueHandler();
        queueHandler.processStQueue(getApplicationContext());
        queueHandler.runQueueProcessing(getApplicationContext());
    }
}
