/*
 * Runs the app's main screen: a bottom navigation bar whose menu is chosen from the stored mode
 * ("none", "broadcast" or anything else), with each tab position swapping a fragment into
 * R.id.content. onCreate registers one broadcast receiver for several app actions and asks for
 * location permission. It then sets badges, may launch What's New, shows the first fragment,
 * checks push registration, starts a five-minute countdown that reloads shipments, and may
 * download UI labels. A fragment that registers through setMainListener gets the countdown's
 * progress and reload events, and fragments call back here to switch between tracking and
 * broadcast views or to stop and start the countdown. onResume drains the offline queue, checks
 * the session token and listens for push messages.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortatia.whatsnew.WhatsNewActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.fenvitix.sensor.chat.utils.STChatMessageHandler;
import com.fenvitix.sensor.fragment.STAlertFragment;
import com.fenvitix.sensor.fragment.STBroadcastFragment;
import com.fenvitix.sensor.fragment.STChatThreadFragment;
import com.fenvitix.sensor.fragment.STPaymentFragment;
import com.fenvitix.sensor.fragment.STProfileFragment;
import com.fenvitix.sensor.fragment.STSensorFragment;
import com.fenvitix.sensor.fragment.STSettingFragment;
import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.fenvitix.sensor.fragment.STTrackingFragment;
import com.fenvitix.sensor.listener.STFragmentListener;
import com.fenvitix.sensor.listener.STMainShipmentFragmentListener;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.STWhatsNewInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STJwtTokenUpdater;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STLocationManager;
import com.fenvitix.sensor.utils.STConstant;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import it.sephiroth.android.library.bottomnavigation.BadgeProvider;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the navigation bar, for location fixes and for the shipment and
 * chat-thread fragments, so those callbacks all run on this activity and share its fields.
 */
public class STMainBottomNavActivity extends AppCompatActivity implements it.sephiroth.android.library.bottomnavigation.BottomNavigation.OnMenuItemSelectionListener, STLocationManager.LocationCallBack, STFragmentListener, STShipmentFragment.STShipmentFragmentListener, STChatThreadFragment.STChatThreadFragmentListener {
    private static final String TAG = "STMainBottomNavActivity";
    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Request code for the What's New screen; onActivityResult uses it to record which version and
     * build have been shown.
     */
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    /**
     * Only one listener is held, so a later setMainListener call replaces the earlier one; every
     * use checks for null because no fragment may have registered yet.
     */
    private STMainShipmentFragmentListener mainListener;
    private STMainBroadcastReceiver broadcastReceiver;
    /**
     * Starts with the sensor activation action only; onCreate adds the other actions before
     * registering the receiver, and each action is then handled in STMainBroadcastReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.SENSOR_ACTIVATION");
    private BottomNavigation bottomNavigation;
    /**
     * Cached fragment references; each show method reassigns its field from the fragment manager
     * by tag before use, and the receiver sets some of them to null on mode or language changes.
     */
    private STSensorFragment sensorFragment;
    private STTrackingFragment trackingFragment;
    private STBroadcastFragment broadcastFragment;
    private STSensorInfo sensorInfo;
    private STShipmentFragment shipmentFragment;
    /**
     * True after the tracking button is tapped and false after the broadcast button, so in
     * broadcast mode the first tab reopens whichever of those two views was last chosen.
     */
    private boolean broadcastShowingTracing = false;
    private CountDownTimer countDownTimer;
    /**
     * Percentage of the countdown still left, from 100 down to 0, pushed to mainListener on each
     * tick.
     */
    private float timerProgress = 100.f;
    /**
     * Despite the name, the value is in milliseconds because CountDownTimer takes milliseconds: 5
     * * 60 * 1000 = 300,000 ms, which is five minutes between automatic shipment reloads.
     */
    public static final long REFRESH_SECONDS = 5*60*1000; //real timer
    /**
     * Set to true by startTimer and to false by stopTimer.
     */
    private boolean timerRunning = false;

    /**
     * Tab positions used by onMenuItemSelect. Position 0 is the first tab in every menu, and what
     * it shows depends on the mode.
     */
    private static final int BROADCAST_TAB_INDEX = 0;
    private static final int SHIPMENT_TAB_INDEX = 1;
    private static final int PROFILE_TAB_INDEX = 2;
    private static final int MESSAGING_TAB_INDEX = 3;
    private static final int SETTING_TAB_INDEX = 4;

    /**
     * Registered with the token updater in onResume. An expired token shows the session-expired
     * dialog, which leads to logout; success and failure are only logged.
     */
    private STJwtTokenUpdater.STJwtTokenUpdaterListener tokenUpdaterListener = new STJwtTokenUpdater.STJwtTokenUpdaterListener()
    {
        @Override
        public void onTokenRefreshSuccess(String newToken) {
            Log.d(TAG, "onTokenRefreshSuccess: IKT-token has been refreshed...");
        }

        @Override
        public void onTokenExpired() {
            showTokenExpiredDialog();
        }

        @Override
        public void onTokenRefreshFailed() {
            Log.d(TAG, "onTokenRefreshFailed: IKT-oops, failed to refresh token..");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bottom_nav_main);
        // Registers this activity with the application so that logout can later close every other
        // registered activity through exitExcept.
        STMainApplication.getInstance().addActivity(this);

        // Chat messages stored earlier but not yet sent are checked for upload at start-up, and
        // again when a new-chat broadcast arrives.
        STChatMessageHandler.getInstance().checkForUploading(this);

        bottomNavigation = (BottomNavigation)findViewById(R.id.bottom_nav);

            // The mode string picks the menu. For example, "broadcast" loads the chat menu, and
            // any value other than "none" or "broadcast" falls through to the sensor menu.
            if(STSettingInfo.getMode(getApplicationContext()).equals("none"))
            {
                bottomNavigation.inflateMenu(R.menu.bottom_nav_menu_tracking);
            }
            else if(STSettingInfo.getMode(getApplicationContext()).equals("broadcast"))
            {
                bottomNavigation.inflateMenu(R.menu.bottom_nav_menu_chat);
            }
            else
            {
                bottomNavigation.inflateMenu(R.menu.bottom_nav_menu_sensor);
            }

        bottomNavigation.setOnMenuItemClickListener(this);
        // Marks the first tab as selected; the fragment itself is shown further down, after a
        // possible switch to the messaging tab.
        bottomNavigation.setSelectedIndex(0,true);

        broadcastReceiver = new STMainBroadcastReceiver();
        intentFilter.addAction("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER");
        intentFilter.addAction("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
        intentFilter.addAction("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER");
        intentFilter.addAction("com.fenvitix.sensor.CHANGE_LANG_STORED");
        intentFilter.addAction("com.fenvitix.sensor.NEW_CHAT_MESSAGE");
        // This action is prefixed with the package name, so the receiver compares it against the
        // same prefixed string rather than a fixed literal.
        intentFilter.addAction(getApplicationContext().getPackageName() + ".TOKEN_EXPIRED_INTENT_FILTER");
        // Stays registered until onDestroy unregisters it, so broadcasts are handled even while
        // the activity is in the background.
        registerReceiver(broadcastReceiver,intentFilter);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Lets content lay out behind the status bar on Lollipop and later;
            // changeStatusBarColor then colours that bar.
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        int hasLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // The coarse permission is only checked, never requested. On most Android versions
        // granting the fine permission also covers coarse, and the next launch asks again if
        // either is still missing.
        int hasLocationPermission2 = ActivityCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either location permission missing triggers this. If the user has already denied once,
        // a toast is shown before the request. Only FINE is requested.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED || hasLocationPermission2 != PackageManager.PERMISSION_GRANTED) {
            //explain
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
                Toast.makeText(this,STLanguageHandler.getInstance(this).getStringValue("location_service_needed_toast"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

        // Badges and the status bar colour depend on stored settings, and checkForWhatsNew may
        // open another activity on top of this one before the fragment is shown.
        setupUiText();
        setupNavigationBadge();
        changeStatusBarColor();
        checkForWhatsNew();

        // A launch carrying a chat message, for example from a chat notification, goes straight to
        // the messaging tab, and showMessagingFragment passes that message on.
        if(getIntent().hasExtra("extra_chats_message"))
        {
            bottomNavigation.setSelectedIndex(MESSAGING_TAB_INDEX, false);
            showMessagingFragment();
        }
        else
        {
            showFragmentForFirstTab();
        }
        // These run after the first fragment is committed: the push check may show a dialog, the
        // countdown begins, labels may reload, the data-saver dialog may appear, and the crash
        // reporter gets the user identity.
        checkPushyRegistration();
        startTimer();
        checkForLabelReload();
        checkForDataSaverRestriction();
        logUser();
    }

    /**
     * A dialog cannot be shown while the activity is finishing, so in that case the user is logged
     * out at once; otherwise logout waits for the user to confirm.
     */
    private void showTokenExpiredDialog()
    {
        if(!this.isFinishing())
        {
            new LovelyStandardDialog(this)
                    .setTopColorRes(R.color.danger)
                    .setButtonsColorRes(R.color.colorAccent)
                    .setIcon(R.drawable.ic_danger)
                    .setTitle(STLanguageHandler.getInstance(this).getStringValue("session_expired"))
                    .setMessage(STLanguageHandler.getInstance(this).getStringValue("please_logout"))
                    .setPositiveButton(STLanguageHandler.getInstance(this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    })
                    .show();
        }
        else
        {
            logout();
        }
    }

    /**
     * Attaches the stored user id, email and name to crash reports so crashes can be traced to an
     * account.
     */
    private void logUser()
    {
        Crashlytics.setUserIdentifier(STUserInfo.getUserDetails(this).get_id());
        Crashlytics.setUserEmail(STUserInfo.getEmailAddress(this));
        Crashlytics.setUserName(STUserInfo.getUserName(this));
    }

    /**
     * Clears the login flag, the paired sensor tag address and the sensor-service flag, and stops
     * scanning when a sensor service instance exists. It then logs an analytics event, closes the
     * other activities and opens the login screen.
     */
    private void logout()
    {
        STUserInfo.setIsLogin(this, false);
        STSettingInfo.setSensorTagMacAddress(this, "");
        STShareDataUtils.setSharedBooleanData(this, "SENSOR_TRANSPORT_SP", STConstant.SENSOR_SERVICE_REQUIRED, false);

        if(STSensorService.getInstance() != null)
        {
            STSensorService.getInstance().stopScanningTzSensor();
            STSensorService.getInstance().stopSensorService();
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(this));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(this));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, STLanguageHandler.getInstance(this).getStringValue("logout_text"));
        // The analytics event is a LOGIN event; the logout label in ITEM_VARIANT is what marks it
        // as a logout.
        STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN,bundle);

        // Closes every registered activity except this one, which then finishes itself below so
        // that the login screen is left alone on top.
        STMainApplication.getInstance().exitExcept(this);
        if(!this.isFinishing())
        {
            Intent intent = new Intent(this, STLoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }
    }

    /**
     * Background data restriction (Data Saver) exists only from Android N. When it is on, the user
     * is asked to exempt the app, whose background queue and sync need network access.
     */
    private void checkForDataSaverRestriction()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Log.d(TAG, "checkForDataSaverRestriction: IKT-Android >= N, checking data saver...");
            if(isBackgroundDataRestricted())
            {
                String message = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disable_data_saver");

                new LovelyStandardDialog(this)
                        .setTopColorRes(R.color.warning)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("data_saver_enabled"))
                        .setMessage(String.format(message, getString(R.string.app_name),getString(R.string.app_name)))
                        .setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disable_button").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // Opens the system screen for this package's background data
                                // setting, identified by a "package:" URI. NEW_TASK, NO_HISTORY
                                // and EXCLUDE_FROM_RECENTS keep that screen out of this app's task
                                // and recents.
                                intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.setData(Uri.fromParts("package",getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(STLanguageHandler.getInstance(this).getStringValue("cancel_text").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        }
        else
        {
            Log.d(TAG, "checkForDataSaverRestriction: IKT-Android < N, no data saver feature...");
        }
    }

    /**
     * Only RESTRICT_BACKGROUND_STATUS_ENABLED counts as restricted. Whitelisted, disabled, an
     * unknown status and a missing ConnectivityManager all return false, so the dialog is not
     * shown in those cases.
     */
    @RequiresApi(api = Build.VERSION_CODES.N) public boolean isBackgroundDataRestricted()
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(connectivityManager!=null) {
            switch (connectivityManager.getRestrictBackgroundStatus()) {

                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    Log.d(TAG, "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_ENABLED");
                    return true;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    Log.d(TAG, "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_WHITELISTED");
                    return false;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    Log.d(TAG, "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_DISABLED");
                    return false;
            }
        }

        return false;
    }

    /**
     * Fragments call this to receive timer ticks, timer completion and shipment reload notices
     * from this activity.
     */
    public void setMainListener(STMainShipmentFragmentListener listener)
    {
        this.mainListener = listener;
    }

    /**
     * Labels are downloaded when no installed build is stored or it differs from the running
     * build, for example stored "41" against running "42". The stored build is only updated after
     * labels are saved, so a failed download retries on the next launch.
     */
    private void checkForLabelReload()
    {
        String buildNumberStored = STSettingInfo.getInstalledBuildNbr(getApplicationContext());
        if(buildNumberStored==null || buildNumberStored.equals(""))
        {
            getLabelList(STSettingInfo.getLanguage(getApplicationContext()));
        }
        else
        {
            if(!buildNumberStored.equals(STSystemUtils.getBuildNumber(getApplicationContext())))
            {
                getLabelList(STSettingInfo.getLanguage(getApplicationContext()));
            }
        }
    }

    /**
     * Any running countdown is cancelled first so that only one timer ever calls getShipments.
     * Ticks come every 1,000 ms over the 300,000 ms period.
     */
    private void startTimer()
    {
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(REFRESH_SECONDS, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Remaining time as a percentage. For example, 150,000 ms left gives 150000 /
                // 300000 * 100 = 50.
                timerProgress = ((float)millisUntilFinished/ (float)REFRESH_SECONDS)*100.f;
                if(mainListener!=null)
                {
                    mainListener.onTimerUpdated(timerProgress);
                }
            }

            @Override
            public void onFinish()
            {
                // getShipments stops this timer and restarts it once the request ends, so reloads
                // repeat every five minutes plus the request time.
                getShipments();
                if(mainListener!=null)
                {
                    mainListener.onTimerFinished();
                }
            }
        };

        countDownTimer.start();
        timerRunning = true;
    }

    /**
     * Resets progress to 100 and tells the listener, so a stopped timer appears full rather than
     * frozen partway.
     */
    private void stopTimer()
    {
        timerRunning = false;
        timerProgress = 100.f;
        if(mainListener!=null)
        {
            mainListener.onTimerUpdated(timerProgress);
        }

        if(countDownTimer != null)
        {
            Log.d(TAG, "stopTimer: Cancelling timer...");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The timer is stopped while the request runs. Every response path, including failure and
     * parse errors, restarts it, but no request is sent and the timer stays stopped if the
     * activity is finishing.
     */
    private void getShipments()
    {
        stopTimer();

        if(getApplicationContext()!=null && !this.isFinishing())
        {
            STNetworkHandler networkHandler = new STNetworkHandler(this);
            networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                @Override
                public void onResponse(String response) {
                    if(getApplicationContext()!=null)
                    {
                        if(response!=null)
                        {
                            JSONArray jsonShipmentArray;

                            try {
                                // Parsing the body as an array happens before the table reset, so
                                // a body that is not a JSON array leaves the stored shipments
                                // untouched.
                                jsonShipmentArray = new JSONArray(response);
                                // The local shipment table is wiped once the body parses as an
                                // array. A bad element later leaves it only partly refilled until
                                // the next successful reload.
                                STDatabaseHandler.getInstance(STMainBottomNavActivity.this).resetShipmentTable();
                                int i = 0;
                                for (i = 0; i < jsonShipmentArray.length(); i++) {
                                    JSONObject jsonShipment = jsonShipmentArray.getJSONObject(i);
                                    // Each array element is mapped to STShipmentInfo by field
                                    // names and stored one at a time; an element that is not an
                                    // object throws JSONException and stops the loop.
                                    STShipmentInfo shipmentInfo = new Gson().fromJson(jsonShipment.toString(), STShipmentInfo.class);
                                    shipmentInfo.store(STMainBottomNavActivity.this);
                                }

                                // The listener is told only after every element has been stored,
                                // so it reloads a complete table.
                                if(mainListener!=null)
                                {
                                    mainListener.onShipmentReloaded();
                                }
                                startTimer();
                            } catch (JSONException e) {
                                startTimer();
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            startTimer();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (getApplicationContext() != null)
                    {
                        startTimer();
                    }
                }
            });
            networkHandler.getShipments();
        }
    }

    /**
     * Shows tracking in "none" mode and the sensor view in any other mode except "broadcast". In
     * broadcast mode it shows tracking or broadcast depending on which button was tapped last,
     * always without animation.
     */
    private void showFragmentForFirstTab()
    {
        if(STSettingInfo.getMode(getApplicationContext()).equals("none"))
        {
            showTrackingFragment(false);
        }
        else if(STSettingInfo.getMode(getApplicationContext()).equals("broadcast"))
        {
            if(broadcastShowingTracing)
            {
                showTrackingFragment(false);
            }
            else
            {
                showBroadcastFragment(false);
            }
        }
        else
        {
            showSensorFragment();
        }
    }

    private void changeStatusBarColor()
    {
        // Status bar colouring needs the Lollipop window API, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before setStatusBarColor has any effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }
    }

    /**
     * The alert badge follows whether stored alerts exist, and the profile badge follows whether
     * off-duty is enabled. It runs at start-up and again on alert and off-duty broadcasts.
     */
    private void setupNavigationBadge()
    {
        BadgeProvider badgeProvider = bottomNavigation.getBadgeProvider();
        if(STSensorAlertInfo.checkAlert(getApplicationContext()))
        {
            badgeProvider.show(R.id.alert_item);
        }
        else
        {
            bottomNavigation.getBadgeProvider().remove(R.id.alert_item);
        }

        if(STSettingInfo.isOffDutyEnabled(getApplicationContext()))
        {
            badgeProvider.show(R.id.profile_item);
        }
        else
        {
            bottomNavigation.getBadgeProvider().remove(R.id.profile_item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with a non-null intent records the shown version and build. Any
        // other result leaves them unchanged, so checkForWhatsNew shows the screen again on the
        // next create.
        if (resultCode == RESULT_OK) {
            if (data != null)
            {
                if (requestCode == WHATS_NEW_REQUEST_CODE)
                {
                    Log.d(TAG, "onActivityResult: IKT-onActivityResult: What's new finished");
                    STSettingInfo.setLastVersion(getApplicationContext(), STSystemUtils.getVersion(this));
                    STSettingInfo.setLastBuild(getApplicationContext(), STSystemUtils.getBuildNumber(this));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A cancelled request gives empty result arrays and is treated like a denial, showing the
     * not-granted toast; a grant needs no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this,STLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The offline queue is retried on every resume, so work stored while offline is sent when
        // the user comes back with a connection.
        checkForQueue();
        // The session token is renewed once a day while the app is in use.
        STJwtTokenUpdater.getInstance().setListener(tokenUpdaterListener);
        // The updater decides whether a refresh is due; its outcome arrives on
        // tokenUpdaterListener, registered just above.
        STJwtTokenUpdater.getInstance().checkForTokenUpdate(getApplicationContext());
        // Pushy.listen is called on every resume so the push connection is kept running while the
        // app is in use.
        Pushy.listen(this);
        STUtils.recordScreenView(this,"STMainActivity");
    }

    @Override
    public void onBackPressed()
    {
        // Back moves the whole task to the background instead of finishing the activity or popping
        // fragments, so the timer and receiver keep running.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the countdown so it cannot call getShipments on a destroyed activity, turns off
        // sensor RSSI updates, and unregisters the receiver registered in onCreate.
        stopTimer();
        if(STSensorService.getInstance() != null)
        {
            STSensorService.getInstance().enableRssiUpdate(false);
        }

        if(broadcastReceiver!=null)
        {
            unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }

    /**
     * What's New is shown when no build has been recorded or the recorded build differs from the
     * running one; onActivityResult records the build once the screen returns OK.
     */
    private void checkForWhatsNew()
    {
        String lastBuild = STSettingInfo.getLastBuild(getApplicationContext());
        if(lastBuild==null || lastBuild.equals(""))
        {
            displayWhatsNew();
        }
        else
        {
            if(!lastBuild.equals(STSystemUtils.getBuildNumber(this)))
            {
                displayWhatsNew();
            }
        }
    }

    private void displayWhatsNew()
    {
        Intent intent = new Intent(this, WhatsNewActivity.class);
        intent.putExtra("item_wrapper", STWhatsNewInfo.getWhatsNew());
        // The title is built in English from the version name and build number rather than taken
        // from the label handler.
        intent.putExtra("title_text","What's New in Sensor App Version " + STSystemUtils.getVersion(this) + " (Build #" + STSystemUtils.getBuildNumber(this) +")");
        // Started for a result so that onActivityResult can record the version and build only
        // after the screen is closed.
        this.startActivityForResult(intent, WHATS_NEW_REQUEST_CODE);
    }

    /**
     * With no stored push registration id, the user is warned that notifications won't arrive and
     * is offered a logout. Cancel or dismissing the dialog leaves the session as it is.
     */
    private void checkPushyRegistration()
    {
        String pushyId = STSettingInfo.getPushyRegistrationId(getApplicationContext());
        System.out.println("IKT-Pushy registrationID: " + pushyId);
        if(pushyId == null || pushyId.equals(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("push_notif_text"));
            builder.setMessage(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_push_notice_text"));
            builder.setCancelable(true);
            builder.setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("logout_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    STDatabaseHandler databaseHandler = STDatabaseHandler.getInstance(getApplicationContext());
                    // Logging out is refused while the queue check reports work, so queued items
                    // are not left behind a logged-out session. Unlike logout(), this path clears
                    // only the login flag and the sensor-service flag.
                    if (!databaseHandler.isStQueueAvailable()) {
                        STUserInfo.setIsLogin(getApplicationContext(), false);
                        STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", STConstant.SENSOR_SERVICE_REQUIRED, false);
                        Intent intent = new Intent(STMainBottomNavActivity.this, STLoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(STMainBottomNavActivity.this,STLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_text").toUpperCase(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.show();
        }
    }

    /**
     * Nothing happens offline. In WiFi mode the queue runs only on a WiFi connection, and
     * otherwise on any connection. Android O and later use a JobIntentService because background
     * service starts are restricted there, and older versions start the IntentService directly.
     */
    private void checkForQueue()
    {
        if(STSystemUtils.isConnected(getApplicationContext()))
        {
            if(STUserInfo.isWiFiMode(getApplicationContext()))
            {
                Log.d(TAG, "checkForQueue: IKT-WiFi mode, need to check if connected to wifi to proceed queue");
                if(STSystemUtils.isWiFiConnection(getApplicationContext()))
                {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    {
                        Log.d(TAG, "checkForQueue: On Android " + android.os.Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                        STQueueJobIntentService.enqueueWork(this, new Intent());
                    }
                    else
                    {
                        Log.d(TAG, "checkForQueue: On Android " + android.os.Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                        Intent intent = new Intent(this, STQueueIntentService.class);
                        startService(intent);
                    }
                }
            }
            else
            {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                {
                    Log.d(TAG, "checkForQueue: On Android " + android.os.Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                    STQueueJobIntentService.enqueueWork(this, new Intent());
                }
                else
                {
                    Log.d(TAG, "checkForQueue: On Android " + android.os.Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                    Intent intent = new Intent(this, STQueueIntentService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * After this registration, location fixes arrive in onCurrentLocation until it removes the
     * callback.
     */
    private void initiateLocationDetection()
    {
        STLocationManager.getInstance(getApplicationContext()).setLocationCallback(this);
    }

    @Override
    public void onMenuItemSelect(int itemId, int position, boolean fromUser) {
        Log.d(TAG, "onMenuItemSelect: IKT itemId, position, fromUser: " + itemId + ", " + position +", " + fromUser);
        // The tab is chosen by position, not item id, so every menu must list its tabs in the same
        // order. For example, position 3 opens messaging whichever menu was inflated.
        switch(position) {
            case BROADCAST_TAB_INDEX:
                showFragmentForFirstTab();
                break;

            case SHIPMENT_TAB_INDEX:
                showShipmentFragment();
                break;

            case PROFILE_TAB_INDEX:
                showProfileFragment();
                break;

            case MESSAGING_TAB_INDEX:
                showMessagingFragment();
                break;

            case SETTING_TAB_INDEX:
                showSettingsFragment();
                break;
        }
    }

    /**
     * Tapping the current tab again does nothing, so the shown fragment keeps its state.
     */
    @Override
    public void onMenuItemReselect(int itemId, int position, boolean fromUser) {
    }

    private void showSensorFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment with the "Sensor" tag is reused when the fragment manager still
        // holds one; a new instance is made only when none is found.
        sensorFragment = (STSensorFragment) fragmentManager.findFragmentByTag("Sensor");
        if(sensorFragment==null)
        {
            Log.d(TAG, "showSensorFragment: IKT-sensorFragment is null");
            sensorFragment = new STSensorFragment();
        }

        Bundle bundle = new Bundle();
        sensorFragment.setArguments(bundle);
        // Each tab switch replaces the content and adds a back stack entry; the entries are never
        // popped by the back key because onBackPressed moves the task back.
        fragmentManager.beginTransaction().replace(R.id.content, sensorFragment, "Sensor").addToBackStack("Sensor").commit();
    }

    private void showTrackingFragment(boolean animated)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        trackingFragment = (STTrackingFragment) fragmentManager.findFragmentByTag("Tracking");
        if(trackingFragment==null)
        {
            Log.d(TAG, "showSensorFragment: IKT-trackingFragment is null");
            trackingFragment = new STTrackingFragment();
        }
        trackingFragment.setFragmentListener(this);

        Bundle bundle = new Bundle();
        // The animated flag is also set when broadcast mode last showed tracking, so reopening the
        // first tab rebuilds the same animated tracking view. The sensor is attached only once one
        // has been tapped.
        if(animated || broadcastShowingTracing)
        {
            bundle.putBoolean("extra_tracking_animated", true);
            if(sensorInfo!=null)
            {
                bundle.putParcelable("extra_sensor_info",sensorInfo);
            }
        }

        trackingFragment.setArguments(bundle);
        // The rotate animation plays only on a direct button tap; returns through the first tab
        // swap without animation.
        if(animated)
        {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.rotate_in,R.anim.rotate_out).replace(R.id.content, trackingFragment, "Tracking").addToBackStack("Tracking").commit();
        }
        else
        {
            fragmentManager.beginTransaction().replace(R.id.content, trackingFragment, "Tracking").addToBackStack("Tracking").commit();
        }
    }

    private void showBroadcastFragment(boolean animated)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        broadcastFragment = (STBroadcastFragment) fragmentManager.findFragmentByTag("Broadcast");
        if(broadcastFragment==null)
        {
            Log.d(TAG, "showSensorFragment: IKT-trackingFragment is null");
            broadcastFragment = new STBroadcastFragment();
        }
        broadcastFragment.setFragmentListener(this);

        Bundle bundle = new Bundle();
        broadcastFragment.setArguments(bundle);
        if(animated)
        {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.rotate_in,R.anim.rotate_out).replace(R.id.content, broadcastFragment, "Broadcast").addToBackStack("Broadcast").commit();
        }
        else
        {
            fragmentManager.beginTransaction().replace(R.id.content, broadcastFragment, "Broadcast").addToBackStack("Broadcast").commit();
        }
    }

    private void showShipmentFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        shipmentFragment = (STShipmentFragment) fragmentManager.findFragmentByTag("Shipment");
        if(shipmentFragment==null)
        {
            shipmentFragment = new STShipmentFragment();
        }

        // The listener is set on every show, since a reused or new instance may not have it.
        shipmentFragment.setShipmentFragmentListener(this);
        Bundle bundle = new Bundle();
        shipmentFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content, shipmentFragment, "Shipment").addToBackStack("Shipment").commit();
    }

    private void showSettingsFragment()
    {
        // Settings, payment, alert, messaging and profile fragments are created fresh on each show
        // and are not looked up by tag.
        STSettingFragment sfr = new STSettingFragment();
        Bundle bundle = new Bundle();
        sfr.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, sfr, "Settings").addToBackStack("Settings").commit();
    }

    private void showPaymentFragment()
    {
        STPaymentFragment spf = new STPaymentFragment();
        Bundle bundle = new Bundle();
        spf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, spf, "Payment").addToBackStack("Payment").commit();
    }

    private void showMessagingFragment()
    {
        STChatThreadFragment chatThreadFragment = new STChatThreadFragment();
        Bundle bundle = new Bundle();
        // The message comes from the launch intent. It is overwritten with a null value under the
        // same key after use, so later getParcelableExtra calls return null and choosing the tab
        // again opens an empty thread.
        STChatMessageInfo chatMessageInfo = getIntent().getParcelableExtra("extra_chats_message");
        if(chatMessageInfo!=null)
        {
            bundle.putParcelable("extra_chats_message", chatMessageInfo);
            getIntent().putExtra("extra_chats_message", (String)null);
        }
        chatThreadFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, chatThreadFragment, "Chat").addToBackStack("Chat").commit();
    }

    private void showAlertFragment()
    {
        STAlertFragment sfr = new STAlertFragment();
        Bundle bundle = new Bundle();
        sfr.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, sfr, "Alert").addToBackStack("Alert").commit();
    }

    private void showProfileFragment()
    {
        STProfileFragment pfr = new STProfileFragment();
        Bundle bundle = new Bundle();
        pfr.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, pfr, "Profile").addToBackStack("Profile").commit();
    }

    /**
     * The country is detected only once. The first fix that reverse-geocodes to a name stores it,
     * sets the stored flag and stops location callbacks. A fix with no geocoder result stores
     * nothing and waits for the next one.
     */
    @Override //STLocationManager.LocationCallBack
    public void onCurrentLocation(Location location)
    {
        if(location!=null)
        {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            boolean isCountryNameStored = STShareDataUtils.getSharedBooleanData(this,"SENSOR_TRANSPORT_SP","country_stored");
            if(!isCountryNameStored)
            {
                // The name comes from Geocoder in the default locale's language, and the case
                // labels below match these English names.
                String countryName = getCountryName(lat, lon);
                if(countryName!=null)
                {
                    if(!STShareDataUtils.getSharedBooleanData(this,"SENSOR_TRANSPORT_SP","country_stored"))
                    {
                        // China, Indonesia, India and Pakistan are stored by name; any other
                        // country is stored as "Other", and its toast shows "Other" rather than
                        // the real name.
                        switch(countryName) {
                            case "China":
                                STShareDataUtils.setSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country","China");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            case "Indonesia":
                                STShareDataUtils.setSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country","Indonesia");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            case "India":
                                STShareDataUtils.setSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country","India");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            case "Pakistan":
                                STShareDataUtils.setSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country","Pakistan");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                STShareDataUtils.setSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country","Other");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " Other", Toast.LENGTH_LONG).show();
                                break;
                        }
                        // The flag is set after the country is written, so later fixes skip
                        // geocoding even after the app restarts.
                        STShareDataUtils.setSharedBooleanData(getApplicationContext(),"SENSOR_TRANSPORT_SP","country_stored",true);
                        STLocationManager.getInstance(getApplicationContext()).removeLocationCallback();
                    }
                }
            }
        }
    }

    /**
     * Returns the country of the first reverse-geocoded address. No results, a null list or an
     * IOException from the geocoder service all give null.
     */
    private String getCountryName(double latitude, double longitude)
    {
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses;
        try
        {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
            {
                return addresses.get(0).getCountryName();
            }
            else
            {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public void onTrackingButtonTapped(STSensorInfo sensor)
    {
        // The sensor is kept so showTrackingFragment can pass it in the arguments. The flag is set
        // after showing, which still works because animated is true here.
        this.sensorInfo = sensor;
        showTrackingFragment(true);
        broadcastShowingTracing = true;
    }

    @Override
    public void onBroadcastButtonTapped()
    {
        // Clearing the flag makes the first tab show the broadcast view again on its next
        // selection.
        showBroadcastFragment(true);
        broadcastShowingTracing = false;
    }

    /**
     * Fragments stop and restart the shipment countdown through these callbacks, and both routes
     * go through the same start and stop logic as the timer's own cycle.
     */
    @Override
    public void onTimerStopped()
    {
        stopTimer();
    }

    @Override
    public void onTimerStarted()
    {
        startTimer();
    }

    @Override
    public void onChatClicked()
    {
    }

    /**
     * One receiver handles every action added in onCreate. Clearing fragment fields makes the next
     * show method fetch them again by tag, and badge or text refreshes follow state changes made
     * elsewhere.
     */
    private class STMainBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: receive intent from sensor activation");
            if(intent != null)
            {
                if(intent.getAction().equals("com.fenvitix.sensor.SENSOR_ACTIVATION"))
                {
                    sensorFragment = null;
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER"))
                {
                    setupNavigationBadge();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER"))
                {
                    // Going off duty changes the profile badge, so badges are recomputed along
                    // with clearing the cached fragments.
                    trackingFragment = null;
                    sensorFragment = null;
                    broadcastFragment = null;
                    setupNavigationBadge();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER"))
                {
                    // queue status updates need no action here
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.CHANGE_LANG_STORED"))
                {
                    // This broadcast is also sent by this activity after labels are saved, so a
                    // label reload reaches this branch too.
                    sensorFragment = null;
                    shipmentFragment = null;
                    trackingFragment = null;
                    broadcastFragment = null;
                    setupUiText();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.NEW_CHAT_MESSAGE"))
                {
                    Log.d(TAG, "onReceive: IKT-get new chat message stored broadcast..");
                    // A newly stored chat message triggers the same upload check that runs at
                    // start-up.
                    STChatMessageHandler.getInstance().checkForUploading(STMainBottomNavActivity.this);
                }
                else if(intent.getAction().equals(getApplicationContext().getPackageName() + ".TOKEN_EXPIRED_INTENT_FILTER"))
                {
                    Log.d(TAG, "onReceive: IKT-token expired broadcast..");
                    showTokenExpiredDialog();
                }
            }
        }
    }

    /**
     * Shows a reloading toast, requests the labels for langCode and hands the response to
     * parseLabelResult. A failure only shows an error toast and leaves the stored build unchanged,
     * so the next launch retries.
     */
    private void getLabelList(final String langCode)
    {
        Log.d(TAG, "getLabelList: IKT-langCode: " + langCode);
        Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("reloading_lang"), Toast.LENGTH_SHORT).show();
        STNetworkHandler networkHandler = new STNetworkHandler(getApplicationContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                STMainBottomNavActivity.this.parseLabelResult(response, langCode);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            }
        });
        networkHandler.getLabelList(langCode);
    }

    private void parseLabelResult(String result, String langCode)
    {
        try
        {
            // The status is compared as a string; a missing status gives "" from optString and
            // counts as a failure. A "data" value that is missing or not an array is passed on as
            // null.
            JSONObject jsonResult = new JSONObject(result);
            String statusResult = jsonResult.optString("status");

            if (statusResult.equals("200"))
            {
                new UpdateLanguageLabelBackground(jsonResult.optJSONArray("data"), langCode).execute();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Saves the labels to the database off the main thread. Then, on the main thread, it records
     * the language and running build, resets the label handler and announces the change.
     */
    private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String>
    {
        private JSONArray languages;
        private String langCode = "";

        UpdateLanguageLabelBackground(JSONArray languages, String langCode)
        {
            this.languages = languages;
            this.langCode = langCode;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(Object... params)
        {
            // Runs on the background thread, so the database write does not block the UI during a
            // large label set.
            STDatabaseHandler.getInstance(getApplicationContext()).storeLabels(langCode, languages);
            return null;
        }

        @Override
        protected void onPostExecute(String response)
        {
            Toast.makeText(STMainBottomNavActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lang_reloaded ") , Toast.LENGTH_SHORT).show();

            STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "language", langCode);
            // Recording the running build here is what stops checkForLabelReload from downloading
            // again on the next launch.
            STSettingInfo.setInstalledBuildNbr(getApplicationContext(), STSystemUtils.getBuildNumber(getApplicationContext()));
            // The handler is reset after the labels are stored so later lookups read the new
            // labels rather than cached ones.
            STLanguageHandler.getInstance(getApplicationContext()).resetHandler();

            // Sent after storage and the handler reset, so receivers, including this activity's
            // own, rebuild with the new labels already in place.
            Intent intent = new Intent("com.fenvitix.sensor.CHANGE_LANG_STORED");
            sendBroadcast(intent);

            setupUiText();
        }
    }

    private void setupUiText()
    {
    }
}
