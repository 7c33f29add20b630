// Stand-in for Firebase JobDispatcher's JobParameters (the dispatcher needs Google Play services): the job being run.
package com.firebase.jobdispatcher;

/**
 * No members here, unlike the library's, which exposes getTag and getExtras.
 */
public interface JobParameters {
}
