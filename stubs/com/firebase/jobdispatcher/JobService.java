// Stand-in for Firebase JobDispatcher's JobService (the dispatcher needs Google Play services): the base of a job's
// service. No dispatcher binds to it here, so onBind gives no binder.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lacks the library's jobFinished(JobParameters, boolean).
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
