// Stand-in for Play services' OnSuccessListener (Play services are not available here): told a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
