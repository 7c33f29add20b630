// Stand-in for Play services' Task (Play services are not available here): a finished piece of work whose result is
// handed to each success listener on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    /** A task that has already succeeded with result (which may be null). */
    public Task(TResult result) {
        // Every task here has already succeeded, and none waits or fails, unlike Play services'
        // tasks.
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
