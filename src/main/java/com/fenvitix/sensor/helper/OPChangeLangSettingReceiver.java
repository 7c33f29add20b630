/*
 * A lazily created singleton broadcast receiver that forwards every received broadcast to a
 * listener set through init; the intent's contents are ignored.
 */
package com.fenvitix.sensor.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OPChangeLangSettingReceiver extends BroadcastReceiver {
    private static OPChangeLangSettingListener mCallback;
    private static OPChangeLangSettingReceiver instance;
    private static Context mContext;

    public static OPChangeLangSettingReceiver getInstance() {
        if(instance == null) {
            instance = new OPChangeLangSettingReceiver();
        }
        return instance;
    }

	/**
	 * The listener is stored statically, so it applies to every instance and each call replaces
	 * it. Broadcasts that arrive before init are dropped.
	 */
	public static void init(Context ctx, OPChangeLangSettingListener target) {
		mContext = ctx;
		mCallback = target;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
	    if (mCallback != null) {
		    mCallback.changeLangSettingDidStored();
	    }
    }

    public interface OPChangeLangSettingListener {
		void changeLangSettingDidStored();
    }
}
