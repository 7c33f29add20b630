/*
 * A singleton decides when to renew the stored token and then performs the renewal.
 * checkForTokenUpdate reads the last refresh time from settings and refreshes at once when none is
 * stored. Otherwise it parses the time and refreshes only if at least a day has passed. refresh
 * sends the request through STNetworkHandler and turns the JSON status into one of the three
 * listener callbacks. A status of 200 also saves the new token and the current time. The single
 * listener set through setListener is shared by every request.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.util.Log;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * compares with the last JWT token refresh time
 * and decides if it is time to get a new one.
 */

public class STJwtTokenUpdater {
    private static final String TAG = "STJwtTokenUpdater";
    /**
     * Seconds in a day, matching diff, which is computed in seconds.
     */
    private static final long ONE_DAY = 24 * 60 * 60;

    private static STJwtTokenUpdater instance;

    /**
     * The same formatter writes the refresh time after success and parses it in
     * checkForTokenUpdate, using the device's default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private STJwtTokenUpdaterListener listener;

    /**
     * call from outside to get STJwtTokenUpdater instance
     *
     * @return
     */
    public static synchronized STJwtTokenUpdater getInstance() {
        // Created lazily on first call; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new STJwtTokenUpdater();
        }
        return instance;
    }

    public interface STJwtTokenUpdaterListener {
        void onTokenRefreshSuccess(String token);

        void onTokenRefreshFailed();

        void onTokenExpired();
    }

    public void setListener(STJwtTokenUpdaterListener listener) {
        this.listener = listener;
    }

    /**
     * refreshes the token if there is no refresh record or the last refresh is at least one day old
     *
     * @param context
     */
    public void checkForTokenUpdate(Context context) {

        String lastTokenUpdateDate = STSettingInfo.getTokenRefreshDate(context);

        // A null or empty stored time counts as never refreshed.
        if (lastTokenUpdateDate == null || lastTokenUpdateDate.equalsIgnoreCase("")) {
            // Date is not set, we may not be able to get a valid date
            Log.d(TAG, "checkForTokenUpdate: IKT-no record for last token refresh yet, refreshing now...");
            refresh(context);
            return;
        }

        Log.d(TAG, "checkForTokenUpdate: IKT-lastTokenRefresh: " + lastTokenUpdateDate);
        Date lastDate;
        try {

            // A stored value that does not parse ends in the catch, so no refresh happens.
            lastDate = simpleDateFormat.parse(lastTokenUpdateDate);

            Date currentDate = new Date();
            Log.d(TAG, "checkForTokenUpdate: IKT-currentDate: " + currentDate.getTime() + ", lastTokenUpdateDate: " + lastDate.getTime());
            // Each time is truncated to whole seconds before subtracting. Example: now 90,000,500
            // ms and last 4,000,900 ms give 90,000 - 4,000 = 86,000 s, short of 86,400, so no
            // refresh; a last time in the future gives a negative diff.
            long diff = currentDate.getTime() / 1000 - lastDate.getTime() / 1000;

            Log.d(TAG, "checkForTokenUpdate: IKT-lastTokenRefresh interval: " + diff);
            if (diff >= ONE_DAY) {
                Log.d(TAG, "checkForTokenUpdate: IKT-lastToken refresh more than one day, refreshing..");
                this.refresh(context);
            }
        } catch (ParseException e) {
            Log.d(TAG, "checkForTokenUpdate: IKT-oops, exception...");
            e.printStackTrace();
        }
    }

    /**
     * refresh token from server
     *
     * @param context
     */
    private void refresh(final Context context) {
        // A new handler is built for each call, and its listener is registered before the request
        // is sent.
        STNetworkHandler requestHandler = new STNetworkHandler(context);
        requestHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {

            /**
             * response will be a json string which contains error code, if success, will have a new token.
             * normal/success JSON example
             *{
             *	"status": 200,
             *	"token": "<jwt>"
             *}
             *
             * @param response
             */
            @Override
            public void onResponse(String response) {
                // parsing json data from network
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-integer status throws JSONException and is reported as a
                    // failed refresh.
                    int statusCode = jsonObject.getInt("status");
                    if (statusCode == 200) {
                        String token = jsonObject.getString("token");
                        // The token and then the refresh time are saved before the listener hears
                        // of success, so the next check waits another full day.
                        STUserInfo.setToken(context, token);
                        STSettingInfo.setTokenRefreshDate(context, simpleDateFormat.format(new Date()));
                        if (listener != null) {
                            listener.onTokenRefreshSuccess(token);
                        }
                    } else if (statusCode == 403) {
                        Log.d(TAG, "onResponse: IKT-token has already expired");
                        if (listener != null) {
                            listener.onTokenExpired();
                        }
                    } else if (statusCode == 401) {
                        Log.d(TAG, "onResponse: IKT-token has already expired: 401");
                        if (listener != null) {
                            listener.onTokenExpired();
                        }
                    } else {
                        // Any other status leaves the stored token and time unchanged.
                        Log.d(TAG, "onResponse: IKT-refresh token failed with code: " + statusCode);
                        if (listener != null) {
                            listener.onTokenRefreshFailed();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onResponse: IKT-oops, exception: " + e.getMessage());
                    if (listener != null) {
                        listener.onTokenRefreshFailed();
                    }
                    e.printStackTrace();
                }
            }

            /**
             * network failed
             *
             * @param errorMsg
             */
            @Override
            public void onFailure(String errorMsg) {
                // A transport-level failure is reported the same way as an unexpected status.
                Log.d(TAG, "onFailure: IKT-token refresh failed with message: " + errorMsg);
                if (listener != null) {
                    listener.onTokenRefreshFailed();
                }
            }
        });
        // make refresh token request
        requestHandler.refreshToken();
    }
}
