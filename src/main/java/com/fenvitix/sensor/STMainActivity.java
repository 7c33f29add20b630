/*
 * Runs the main dashboard for a paired environmental sensor: it checks that a user is logged in
 * and a sensor model is stored, then builds the status labels, the three live line charts and the
 * alert limit lines. Readings and connection changes come back through the sensor service listener
 * callbacks, which append chart points and pick which reading fills the large headline value. Each
 * onResume re-attaches the activity to the running sensor service, starts that service or opens
 * the tag screen, and refreshes the queue and alert buttons. Tapping the sensor icon pings the
 * server with the last known location and stores the tag it returns. Most persistent state lives
 * in the "SENSOR_TRANSPORT_SP" shared preferences, which the service and other screens also read.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatia.whatsnew.WhatsNewActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.fenvitix.sensor.gps.STGpsActivity;
import com.fenvitix.sensor.helper.ButtonAwesome;
import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.model.STPingInfo;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserAlertInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.STWhatsNewInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.receiver.STGpsProviderChangeReceiver;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STLocationManager;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is itself the listener for five sources. It registers with the sensor service in
 * onResume, with the GPS provider receiver in onCreate and with the location manager in
 * initiateLocationDetection, and it serves as the click handler for most buttons. Queue status
 * changes reach it through onStatusUpdated.
 */
public class STMainActivity extends AppCompatActivity implements STLocationManager.LocationCallBack, STSensorService.STSensorServiceListener, STGpsProviderChangeReceiver.OPGpsProviderChangeCallBack, View.OnClickListener, STQueueHandler.STQueueStatusListener {

    private static final String TAG = "STMainActivity";
    /**
     * Passed to startActivityForResult in displayWhatsNew and matched again in onActivityResult,
     * so both places depend on this single value.
     */
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    /**
     * Built on the main thread together with the activity, so the delayed service restart posted
     * to it from onClick runs on the UI thread and can re-enable the refresh button directly.
     */
    private Handler handler = new Handler();
    private TextView connectionStatusLabel, statusLabel, rssiLabel, lastUpdatedTime, loadingLabel;
    private Button queueButton, alertButton, settingButton;
    private RelativeLayout noSensorLayout, contentLayout, infoContainerLayout, progressLayout;
    private LinearLayout sensorInfoLayout;
    private ProgressDialog mProgress;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult handles only
     * this code itself and passes any other code to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Last location received through onCurrentLocation. It stays null until the location manager
     * delivers an update, and the sensor icon click chooses between pinging and starting detection
     * on that null check.
     */
    private Location mLocation;
    private TextView checkStatusLabel, selectedSensorTitle, lastUploadTitleLabel, connectionStatusTitleLabel, serviceTitleLabel, macTitleLabel;
    private TextView lightChartLabel, tempChartLabel, humChartLabel, selectedSensorValue, selectedSensorUnit;
    private ProgressBar checkProgressbar;
    private ButtonAwesome refreshButton;
    private LineChart lightLineChart, humidityLineChart, temperatureLineChart;
    private LinearLayout lightChartLayout, humidityChartLayout, tempChartLayout;
    /**
     * Starts with the activation action only; onCreate adds four more actions before registering.
     * The receiver matches on exact action strings, so a new broadcast needs an entry both here or
     * in onCreate and in STMainBroadcastReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.SENSOR_ACTIVATION");
    private STMainBroadcastReceiver broadcastReceiver;
    /**
     * Taps counted in the current title tap sequence; reset to 1 when a new sequence starts and to
     * 0 after the GPS screen opens.
     */
    private int count = 0;
    /**
     * Time of the first tap in the current sequence, in milliseconds; 0 means no sequence has
     * started yet.
     */
    private long startMillis = 0;
    /**
     * Copied from shared preferences by setupLineChartVisibility and compared with "ON" in each
     * reading callback. Light has priority for the headline value, then temperature, then
     * humidity.
     */
    private String lightSensorStatus, humiditySensorStatus, tempSensorStatus;
    /**
     * Holds at most one live timer: showProgressLayout cancels the old one before creating the
     * next, and hideProgressLayout cancels whichever is current.
     */
    private Timer timer;

    /**
     * Both levels start at -1000, which checkSensorServiceTransport treats as no reading yet. The
     * service callbacks overwrite them, so after a pause and resume the last real battery and RSSI
     * values are shown again instead of placeholders.
     */
    private int batteryLevel = -1000;
    private int rssiLevel = -1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, and the receiver is
        // registered before the login checks, so even an early exit leaves a receiver for
        // onDestroy to unregister.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        STMainApplication.getInstance().addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView bgImageView = (ImageView)findViewById(R.id.bg_header);
        Picasso.with(getApplicationContext()).load(R.drawable.login_bg).fit().centerCrop().into(bgImageView);

        loadingLabel = (TextView)findViewById(R.id.loading_label);
        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        broadcastReceiver = new STMainBroadcastReceiver();
        intentFilter.addAction("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER"); // Get notified when there is new alert
        intentFilter.addAction("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER"); // Get notified when going off duty
        intentFilter.addAction("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER"); // Get notified when queue is updated
        intentFilter.addAction("com.fenvitix.sensor.CHANGE_LANG_STORED");
        registerReceiver(broadcastReceiver, intentFilter);

        setTitle("");

        serviceTitleLabel = (TextView)findViewById(R.id.ble_service_label);
        connectionStatusTitleLabel = (TextView)findViewById(R.id.connection_status_label);
        selectedSensorTitle = (TextView)findViewById(R.id.selected_sensor_title);
        lastUploadTitleLabel = (TextView)findViewById(R.id.last_upload_label);
        macTitleLabel = (TextView)findViewById(R.id.review_eventDate);
        sensorInfoLayout = (LinearLayout)findViewById(R.id.sensor_info_layout);

        noSensorLayout = (RelativeLayout)findViewById(R.id.no_sensor_layout);
        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
        checkStatusLabel = (TextView)findViewById(R.id.check_status_label);
        checkProgressbar = (ProgressBar)findViewById(R.id.check_progressbar);
        infoContainerLayout = (RelativeLayout)findViewById(R.id.sensor_info_container);
        selectedSensorValue = (TextView)findViewById(R.id.selected_sensor_val_label);
        selectedSensorUnit = (TextView)findViewById(R.id.selected_sensor_unit);

        lightChartLabel = (TextView)findViewById(R.id.light_chart_label);
        tempChartLabel = (TextView)findViewById(R.id.temperature_chart_label);
        humChartLabel = (TextView)findViewById(R.id.humidity_chart_label);

        // The labels it fills were found just above, so this call must stay after those lookups;
        // it runs again whenever the language-change broadcast arrives.
        setupUiText();

        boolean isLogin = STUserInfo.isLogin(getApplicationContext());
        // finish() does not stop the rest of onCreate, so a logged-out user returns here at once.
        if(!isLogin) {
            // Do navigate to login screen
            Intent loginIntent = new Intent(STMainActivity.this, STLoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        String sensorModel = STSettingInfo.getSensorModel(getApplicationContext());
        // A null value, an empty string and the literal text "null" all count as no model. The
        // user is logged out because the rest of onCreate and onResume call equals on the model
        // string and branch on its value.
        if(sensorModel == null || sensorModel.equals("") || sensorModel.equalsIgnoreCase("null")) {
            // Logout the user
            STUserInfo.setIsLogin(getApplicationContext(), false);

            // Do navigate to login screen
            Intent loginIntent = new Intent(STMainActivity.this, STLoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(STMainActivity.this, STUserProfileActivity.class);
                startActivity(profileIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        // One indeterminate dialog is reused for every service progress message; it cannot be
        // cancelled by the user, so it closes only through hideProgress or the dismiss in onPause.
        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        lightChartLayout = (LinearLayout)findViewById(R.id.light_chart_layout);
        lightLineChart = (LineChart)findViewById(R.id.light_chart);
        // The three charts get the same styling: an empty description, no grid background and
        // white legend and axis text; only the light chart also sets a white border.
        lightLineChart.setDescription("");
        lightLineChart.setBorderColor(Color.WHITE);
        lightLineChart.setDrawGridBackground(false);

        lightLineChart.getLegend().setTextColor(Color.WHITE);

        YAxis leftAxis = lightLineChart.getAxisLeft();

        // Dashed grid lines of 10 units drawn and 10 skipped, with no phase offset; limit lines
        // are drawn behind the data so readings stay visible where they cross a threshold.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = lightLineChart.getAxisRight();
        rightAxis.setTextColor(Color.WHITE);

        tempChartLayout = (LinearLayout)findViewById(R.id.temperature_chart_layout);
        temperatureLineChart = (LineChart)findViewById(R.id.temperature_chart);
        temperatureLineChart.setDescription("");
        temperatureLineChart.setDrawGridBackground(false);
        temperatureLineChart.getLegend().setTextColor(Color.WHITE);

        YAxis tempLeftAxis = temperatureLineChart.getAxisLeft();
        tempLeftAxis.enableGridDashedLine(10f, 10f, 0f);
        tempLeftAxis.setTextColor(Color.WHITE);
        tempLeftAxis.setDrawLimitLinesBehindData(true);

        YAxis tempRightAxis = temperatureLineChart.getAxisRight();
        tempRightAxis.setTextColor(Color.WHITE);

        humidityChartLayout = (LinearLayout)findViewById(R.id.humidity_chart_layout);
        humidityLineChart = (LineChart)findViewById(R.id.humidity_chart);
        humidityLineChart.setDescription("");
        humidityLineChart.setDrawGridBackground(false);
        humidityLineChart.getLegend().setTextColor(Color.WHITE);

        YAxis humLeftAxis = humidityLineChart.getAxisLeft();
        humLeftAxis.enableGridDashedLine(10f, 10f, 0f);
        humLeftAxis.setTextColor(Color.WHITE);
        humLeftAxis.setDrawLimitLinesBehindData(true);

        YAxis humRightAxis = humidityLineChart.getAxisRight();
        humRightAxis.setTextColor(Color.WHITE);

        // Stored alert thresholds become two red dashed limit lines on each chart's left axis. A
        // sensor without alert info, or a user without any, gets no limit lines on that chart.
        STUserAlertInfo userAlertInfo = STUserInfo.getUserAlertInfo(this);
        if(userAlertInfo != null) {
            STAlertInfo lightAlertInfo = userAlertInfo.getLightAlertInfo();
            if(lightAlertInfo != null) {
                LimitLine upper_limit = new LimitLine(lightAlertInfo.getMax(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_limit_text"));
                upper_limit.setLineWidth(4f);
                upper_limit.enableDashedLine(10f, 10f, 0f);
                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                upper_limit.setTextSize(10f);
                upper_limit.setTextColor(Color.RED);

                // Clearing first leaves the axis with exactly this upper and lower pair, even if
                // limit lines were added to it earlier.
                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(upper_limit);

                LimitLine lower_limit = new LimitLine(lightAlertInfo.getMin(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_limit_text"));
                lower_limit.setLineWidth(4f);
                lower_limit.enableDashedLine(10f, 10f, 0f);
                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                lower_limit.setTextSize(10f);
                lower_limit.setTextColor(Color.RED);

                leftAxis.addLimitLine(lower_limit);
            }

            STAlertInfo temperatureAlertInfo = userAlertInfo.getTemperatureAlertInfo();
            if(temperatureAlertInfo != null) {
                LimitLine upper_limit = new LimitLine(temperatureAlertInfo.getMax(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_limit_text"));
                upper_limit.setLineWidth(4f);
                upper_limit.enableDashedLine(10f, 10f, 0f);
                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                upper_limit.setTextSize(10f);
                upper_limit.setTextColor(Color.RED);

                tempLeftAxis.removeAllLimitLines();
                tempLeftAxis.addLimitLine(upper_limit);

                LimitLine lower_limit = new LimitLine(temperatureAlertInfo.getMin(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_limit_text"));
                lower_limit.setLineWidth(4f);
                lower_limit.enableDashedLine(10f, 10f, 0f);
                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                lower_limit.setTextSize(10f);
                lower_limit.setTextColor(Color.RED);

                tempLeftAxis.addLimitLine(lower_limit);
            }

            STAlertInfo humidityAlertInfo = userAlertInfo.getHumidityAlertInfo();
            if(humidityAlertInfo != null) {
                // Same pattern as light and temperature: with a maximum of 80 and a minimum of 30,
                // the humidity chart shows red dashed lines at 80 and 30, each labelled with the
                // localized upper or lower limit text.
                LimitLine upper_limit = new LimitLine(humidityAlertInfo.getMax(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_limit_text"));
                upper_limit.setLineWidth(4f);
                upper_limit.enableDashedLine(10f, 10f, 0f);
                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                upper_limit.setTextSize(10f);
                upper_limit.setTextColor(Color.RED);

                humLeftAxis.removeAllLimitLines();
                humLeftAxis.addLimitLine(upper_limit);

                LimitLine lower_limit = new LimitLine(humidityAlertInfo.getMin(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_limit_text"));
                lower_limit.setLineWidth(4f);
                lower_limit.enableDashedLine(10f, 10f, 0f);
                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                lower_limit.setTextSize(10f);
                lower_limit.setTextColor(Color.RED);

                humLeftAxis.addLimitLine(lower_limit);
            }
        }

        // Must run before any reading callback arrives, because those callbacks compare the status
        // strings it loads; onResume calls it again to pick up changes made on other screens.
        setupLineChartVisibility();

        settingButton = (Button)findViewById(R.id.setting_button);
        settingButton.setOnClickListener(this);

        connectionStatusLabel = (TextView)findViewById(R.id.connection_status_val_label);
        queueButton = (Button)findViewById(R.id.queue_button);
        queueButton.setOnClickListener(this);

        ImageView sensorTagImage = (ImageView)findViewById(R.id.sensortag_icon);
        sensorTagImage.setOnClickListener(this);

        checkStatusLabel.setVisibility(View.GONE);
        checkProgressbar.setVisibility(View.GONE);

        refreshButton = (ButtonAwesome) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);

        rssiLabel = (TextView)findViewById(R.id.sensor_rssi_label);
        lastUpdatedTime = (TextView)findViewById(R.id.updated_time_label);

        statusLabel = (TextView)findViewById(R.id.ble_status_label);

        String selectedSensorModel = STSettingInfo.getSensorModel(getApplicationContext());
        // For the model named here the labels reflect the service: no instance shows down and
        // unlinked, a running instance shows up, then linked or unlinked by its connection state.
        // For any other model the label shows N/A without a service and the discovering text with
        // one.
        if(selectedSensorModel.equals("CC2650S")) {
            if(STSensorService.getInstance() == null) {
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("down_text").toUpperCase());

                // Update the link icon
                refreshButton.setText(R.string.fa_unlink);

                connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
            }
            else {
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text").toUpperCase());

                if(STSensorService.getInstance().isConnected()) {
                    // Update the link icon
                    refreshButton.setText(R.string.fa_link);

                    connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("connected_text"));
                }
                else {
                    // Update the link icon
                    refreshButton.setText(R.string.fa_unlink);

                    connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
                }
            }
        }
        else {
            // TZ-BT04
            if(STSensorService.getInstance() == null) {
                connectionStatusLabel.setText("N/A");
            }
            else {
                connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("discovering_service_text"));
            }
        }

        // Update date for last update
        String lastUpdateDate = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "last_updated_sensor_data");
        // The stored timestamp uses the first pattern and is shown in the second, for example a
        // year-month-day value becomes an abbreviated month, day, year and time. Both formatters
        // use the default locale and time zone.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

        Date dateObj;

        try {
            // An absent or empty value leaves the label as laid out; a value that does not parse
            // is only printed and the label is left unchanged.
            if(lastUpdateDate != null && !lastUpdateDate.equals("")) {
                dateObj = curFormater.parse(lastUpdateDate);
                String newDateStr = postFormater.format(dateObj);
                lastUpdatedTime.setText(newDateStr);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Provider changes reach onProviderChange on this activity, which currently ignores the
        // state it receives.
        STGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(this);

        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int checkCoarsePermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // The prompt appears if either fine or coarse location is not granted, yet only fine
        // location is requested; both branches make the same request, the first adding a toast
        // first. The answer arrives in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED || checkCoarsePermission != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, a toast appears before the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("location_service_needed_toast"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

        alertButton = (Button)findViewById(R.id.notification_button);
        alertButton.setOnClickListener(this);

        LinearLayout macAddressLayout = (LinearLayout) findViewById(R.id.sensor_mac_address_layout);
        RelativeLayout lastUploadLayout = (RelativeLayout) findViewById(R.id.last_upload_layout);

        // Setup click listeners
        macAddressLayout.setOnClickListener(this);
        lastUploadLayout.setOnClickListener(this);

        // Five taps on the title within 3 seconds open the GPS screen
        TextView pTitleLabel = (TextView)findViewById(R.id.tv_podmain_title);
        // Example: taps at 0, 600, 1200, 1800 and 2400 ms after the first tap count 1 to 5 and
        // open the GPS screen. A tap 3001 ms or more after the first one starts a new sequence
        // with count 1. startMillis is not cleared after opening, so taps still inside that 3
        // second window continue counting from 0.
        pTitleLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if(startMillis == 0 || (currentTime - startMillis) > 3000) {
                        // Start a new tap sequence
                        startMillis = currentTime;
                        count = 1;

                    }
                    else {
                        count ++;
                    }

                    if(count == 5) {
                        Intent gpsIntent = new Intent(STMainActivity.this, STGpsActivity.class);
                        startActivity(gpsIntent);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);

                        // Reset the count
                        count = 0;
                    }

                    // Only ACTION_DOWN is consumed; other touch events return false so the view
                    // can handle them normally.
                    return true;
                }

                return false;
            }
        });

        // Runs last so the refresh button is set by model, the notification dialog can appear, and
        // the what's-new screen can be started for a result on top of this one.
        setupInterfaceForSpecificSensor();
        checkPushyRegistration();
        checkForWhatsNew();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The version and build are recorded only for RESULT_OK with non-null data. If the
        // what's-new screen is left another way, the stored build stays old and the screen is
        // offered again on the next onCreate.
        if(resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case WHATS_NEW_REQUEST_CODE: {
                    Log.d(TAG, "onActivityResult: IKT-onActivityResult: What's new finished");
                    String version = STSystemUtils.getVersion(STMainActivity.this);
                    String build = STSystemUtils.getBuildNumber(STMainActivity.this);
                    STSettingInfo.setLastVersion(getApplicationContext(), version);
                    STSettingInfo.setLastBuild(getApplicationContext(), build);
                }
            }
        }
    }

    /**
     * Shows the what's-new screen when no build was ever stored or the stored build differs from
     * the running one; for example stored "41" against current "42" shows it, while "42" against
     * "42" does not.
     */
    private void checkForWhatsNew() {
        String lastBuild = STSettingInfo.getLastBuild(getApplicationContext());
        if(lastBuild == null || lastBuild.equals("")) {
            displayWhatsNew();
        }
        else {
            // Check if the existing last_build equal to current build, if not, prompt the what's new
            if(!lastBuild.equals(STSystemUtils.getBuildNumber(STMainActivity.this))) {
                displayWhatsNew();
            }
        }
    }

    private void displayWhatsNew() {
        Intent intent = new Intent(this, WhatsNewActivity.class);
        intent.putExtra("item_wrapper", STWhatsNewInfo.getWhatsNew());
        // The title is built from the version and build number read at runtime, so it always
        // matches the running package.
        intent.putExtra("title_text", "What's New in Sensor App Version " + STSystemUtils.getVersion(this) + " (Build #" + STSystemUtils.getBuildNumber(this) + ")");
        startActivityForResult(intent, WHATS_NEW_REQUEST_CODE);
    }

    private void setupInterfaceForSpecificSensor() {
        displayRefreshBButton();
    }

    /**
     * Hides the refresh button only for the exact model string tested here and shows it for every
     * other model, including the model handled by the refresh click.
     */
    private void displayRefreshBButton() {
        String selectedSensor = STSettingInfo.getSensorModel(this);
        if(selectedSensor.equals("TZ-BT04")) {
            // Hide refresh button
            refreshButton.setVisibility(View.GONE);
        }
        else {
            // Show refresh button
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every title label from the language handler. The model decides whether the identifier
     * row is titled as a MAC address or a serial number and whether the status row is titled
     * status or battery, matching what onResume and onBatteryStatusUpdate put in those rows.
     */
    private void setupUiText() {
        serviceTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("service_text"));
        selectedSensorTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_meter_title_text"));
        lastUploadTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("last_upload_text"));
        String selectedSensorModel = STSettingInfo.getSensorModel(getApplicationContext());
        if(selectedSensorModel.equals("CC2650S")) {
            macTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("mac_address_text"));
            connectionStatusTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("status_text"));
        }
        else {
            macTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("serial_num_text"));
            connectionStatusTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("battery"));
        }

        lightChartLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_text"));
        tempChartLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("temperature_text"));
        humChartLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("humidity_text"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem sensorMenuItem = menu.findItem(R.id.action_sensor);
        // The sensor menu entry is shown only when the package name equals the one tested here, so
        // other builds of the same code hide it.
        if(getPackageName().equals("com.fenvitix.sensor.dmo")) {
            sensorMenuItem.setVisible(true);
        }
        else {
            sensorMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sensor) {
            // The tag screen needs Bluetooth Low Energy, so devices without that system feature
            // get a toast instead of the screen.
            if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent intent = new Intent(this, STTagAndPackActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
            else {
                Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast"), Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, STSettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }

        // The sensor entry returns true directly, while the settings entry starts its screen and
        // then still returns whatever the superclass reports.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                } else {
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // The listener is set again on every resume because the service instance may have been
        // created, or replaced, after onCreate. RSSI updates are switched on here and off in
        // onPause, onStop and onDestroy.
        super.onResume();

        if(STSensorService.getInstance() != null) {
            STSensorService.getInstance().setSensorServiceListener(this);
            STSensorService.getInstance().enableRssiUpdate(true);
        }

        // May start the sensor service or open the tag list screen when no sensor identifier is
        // stored yet, besides refreshing the status labels.
        checkSensorServiceTransport();

        String tag_code = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "tag_code");
        TextView sensorCodelabel = (TextView)findViewById(R.id.sensor_code_label);
        if(tag_code != null && !tag_code.equals("")) {
            sensorCodelabel.setText(tag_code);
        }
        else {
            sensorCodelabel.setText("--");
        }

        String selectedSensorModel = STSettingInfo.getSensorModel(getApplicationContext());
        TextView macAddressLabel = (TextView)findViewById(R.id.sensor_mac_address_label);
        // The identifier row shows the stored MAC address for the model tested here and the stored
        // serial number for others, falling back to "--" when the value is absent or empty.
        if(selectedSensorModel.equals("CC2650S")) {
            String ble_mac_address = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");
            if(ble_mac_address != null && !ble_mac_address.equals("")) {
                macAddressLabel.setText(ble_mac_address);
            }
            else {
                macAddressLabel.setText("--");
            }
        }
        else {
            String serialNumberStr = STSettingInfo.getTzSensorSerialNumber(getApplicationContext());
            if(serialNumberStr != null && !serialNumberStr.equals("")) {
                macAddressLabel.setText(serialNumberStr);
            }
            else {
                macAddressLabel.setText("--");
            }
        }

        // Chart visibility, the queue button, queue processing and the alert icon are all
        // refreshed on each resume because other screens and the service can change their stored
        // state while this screen is hidden.
        setupLineChartVisibility();
        setupQueueTaskbarButton();
        checkForQueue();
        checkForAlert();

        // Reports this screen view under its class name each time the screen comes back to the
        // foreground.
        STUtils.recordScreenView(STMainActivity.this, "STMainActivity");
    }

    // Check push notification
    private void checkPushyRegistration() {
        // A null or empty registration id opens a dialog whose positive button logs the user out.
        // Logout is refused with a toast while the database reports queued items, and cancelling
        // does nothing, so the dialog appears again on the next onCreate.
        String registrationID = STSettingInfo.getPushyRegistrationId(getApplicationContext());
        System.out.println("IKT-Pushy registrationID: " + registrationID);
        if(registrationID == null || registrationID.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("push_notif_text"));
            builder.setMessage(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_push_notice_text"));
            builder.setCancelable(true);

            // Set up the buttons
            builder.setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("logout_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    STDatabaseHandler stDatabaseHandler = STDatabaseHandler.getInstance(getApplicationContext());
                    // Logging out is permitted only when STDatabaseHandler reports no queue;
                    // otherwise the user stays on this screen with the exit-not-allowed toast.
                    if(!stDatabaseHandler.isStQueueAvailable()) {
                        // Logout the user
                        STUserInfo.setIsLogin(getApplicationContext(), false);

                        // Do navigate to login screen
                        Intent loginIntent = new Intent(STMainActivity.this, STLoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                    else {
                        Toast.makeText(STMainActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_text").toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });

            builder.show();
        }
    }

    private void setupQueueTaskbarButton() {
        // The queue button is visible only while the queue handler reports items, so every queue
        // change routed here updates it.
        if(STQueueHandler.getInstance().isStQueueAvailable(getApplicationContext())) {
            queueButton.setVisibility(View.VISIBLE);
        }
        else {
            queueButton.setVisibility(View.GONE);
        }
    }

    private void checkForQueue() {
        // Queue processing starts only with a network connection; in WiFi mode it also needs the
        // active connection to be WiFi, otherwise nothing starts until a later resume.
        if(STSystemUtils.isConnected(getApplicationContext())) {
            if(STUserInfo.isWiFiMode(getApplicationContext())) {
                Log.d(TAG, "checkForQueue: IKT-WiFi mode, need to check if connected to wifi to proceed queue");
                if(STSystemUtils.isWiFiConnection(getApplicationContext())) {
                    // Process queue
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d(TAG, "checkForQueue: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                        STQueueJobIntentService.enqueueWork(this, new Intent());
                    }
                    else {
                        Log.d(TAG, "checkForQueue: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                        Intent queueIntent = new Intent(this, STQueueIntentService.class);
                        startService(queueIntent);
                    }
                }
            }
            else {
                // Process queue
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d(TAG, "checkForQueue: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                    STQueueJobIntentService.enqueueWork(this, new Intent());
                }
                else {
                    Log.d(TAG, "checkForQueue: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                    Intent queueIntent = new Intent(this, STQueueIntentService.class);
                    startService(queueIntent);
                }
            }
        }
    }

    private void showProgressLayout() {
        // Posted to the UI thread so service callbacks can call it from any thread. The timer's
        // first run is 30 seconds after the start and then every 500 ms, and that run calls
        // hideProgressLayout, which cancels the timer; if onReadingDataFinished arrives first, the
        // layout is hidden at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    progressLayout.setVisibility(View.VISIBLE);

                    loadingLabel.setText(STLanguageHandler.getInstance(STMainActivity.this.getApplicationContext()).getStringValue("getting_logged_data"));

                    if(timer != null) {
                        timer.cancel();
                    }

                    timer = new Timer();
                    TimerTask hideTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: IKT-timer to hide progressLayout reached...");
                            // TimerTask runs on the timer's own background thread, so the hide
                            // goes through hideProgressLayout, which posts the view change back to
                            // the UI thread.
                            hideProgressLayout();
                        }
                    };
                    timer.schedule(hideTask, 30 * 1000, 500); // 30 second will hide the progressBar if no response yet
                }
            }
        });
    }

    private void hideProgressLayout() {
        // Hides the loading layout and cancels the current timer, so the 30 second hide task does
        // not fire later; with no timer it only hides the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    progressLayout.setVisibility(View.GONE);
                    Log.d(TAG, "run: IKT-timer stopping it now");
                    if(timer != null) {
                        Log.d(TAG, "run: IKT-time is not null...");
                        timer.cancel();
                    }
                    else {
                        Log.d(TAG, "run: IKT-time is NULL...");
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops RSSI updates while the screen is not visible; onResume turns them back on.
        if(STSensorService.getInstance() != null)
            STSensorService.getInstance().enableRssiUpdate(false);

        // Closes any progress dialog the service left open, so it is not still showing when the
        // user returns.
        mProgress.dismiss();
    }

    @Override
    protected void onStop() {
        // Repeats the RSSI stop from onPause so the service stays quiet even if this is the first
        // stop call to run.
        if(STSensorService.getInstance() != null)
            STSensorService.getInstance().enableRssiUpdate(false);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(STSensorService.getInstance() != null)
            STSensorService.getInstance().enableRssiUpdate(false);

        // Unregisters the receiver registered in onCreate; the null check covers a destroy that
        // happens before the receiver was created.
        if(broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    @Override
    public void onBleStartScan() {
        // Toggles the window's indeterminate progress indicator while the service scans for
        // Bluetooth devices.
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onBleStopScan() {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void showProgressWithMessage(String message) {
        mProgress.setMessage(message);

        // Showing a dialog for a finishing activity can throw, so it is shown only when not
        // already visible and the activity is still alive; the message is updated either way.
        if(!mProgress.isShowing() && !isFinishing())
            mProgress.show();
    }

    @Override
    public void hideProgress() {
        // Hides rather than dismisses, so the same dialog can be shown again by the next progress
        // message.
        mProgress.hide();
    }

    @Override
    public void onTemperatureUpdated(float ambientValue, float irValue) {

        // Every temperature reading is charted; it becomes the headline only when the light status
        // is not "ON". For example 23.456 is shown as "23.46" with °C, using the default locale's
        // decimal separator.
        if(temperatureLineChart != null)  {
            // Update the value
            addTemperatureEntry(ambientValue, irValue);
        }

        if(!lightSensorStatus.equals("ON")) {
            selectedSensorValue.setText(String.format("%.2f", ambientValue));
            selectedSensorTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ambient_meter_text"));
            selectedSensorUnit.setText("°C");
        }
    }

    @Override
    public void onHumidityUpdated(float humidityValue) {
        // Humidity is charted on every update but fills the headline only when neither light nor
        // temperature is "ON".
        if(humidityLineChart != null)  {
            // Update the value
            addHumidityEntry(humidityValue);
        }

        if(!lightSensorStatus.equals("ON") && !tempSensorStatus.equals("ON")) {
            selectedSensorValue.setText(String.format("%.2f", humidityValue));
            selectedSensorTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("humidity_meter_text"));
            selectedSensorUnit.setText("%rH");
        }
    }

    @Override
    public void onPressureUpdated(String pressureValue) {

    }

    @Override
    public void onIlluminanceUpdated(float illuminanceValue) {
        // Light readings always go to the light chart and take the headline whenever the light
        // status is "ON", overriding the other two readings.
        if(lightLineChart != null) {
            addLightEntry(illuminanceValue);
        }

        if(lightSensorStatus.equals("ON")) {
            selectedSensorValue.setText(String.format("%.2f", illuminanceValue));
            selectedSensorTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_meter_text"));
            selectedSensorUnit.setText("Lux");
        }
    }

    @Override
    public void onRssiUpdate(int rssi) {
        // The value is kept so checkSensorServiceTransport can show it again after a resume.
        rssiLevel = rssi;
        rssiLabel.setText(String.valueOf(rssi));
    }

    @Override
    public void onSensorDataUploaded() {
        // Reformats the stored upload time the same way onCreate does, so the label tracks each
        // upload while the screen is open.
        String lastUpdateDate = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "last_updated_sensor_data");
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

        Date dateObj;

        try {
            dateObj = curFormater.parse(lastUpdateDate);
            String newDateStr = postFormater.format(dateObj);
            lastUpdatedTime.setText(newDateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorDataUploaded(String data) {

    }

    @Override
    public void onSensorConnectionStateChange(boolean isConnected) {
        // Switches the link icon and the localized connected or disconnected text together so they
        // never disagree.
        if(isConnected) {
            // Update the link icon
            refreshButton.setText(R.string.fa_link);

            connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("connected_text"));
        }
        else {
            // Update the link icon
            refreshButton.setText(R.string.fa_unlink);

            connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
        }
    }

    @Override
    public void onProviderChange(String state) {

    }

    @Override
    public void onSensorDataQueued(STSensorInfo sensorInfo) {
            // A newly queued reading can make the queue button appear.
            setupQueueTaskbarButton();
    }

    @Override
    public void onBatteryStatusUpdate(int value) {
        // The battery level shares the status label, which setupUiText titles as battery for the
        // models that send it; a value of 87 shows as "87%".
        batteryLevel = value;
        connectionStatusLabel.setText("" + value + "%");
    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onReadingDataStarted() {
        // Shows the loading layout while the sensor's logged data is read; onReadingDataFinished
        // hides it.
        showProgressLayout();
    }

    @Override
    public void onReadingDataFinished() {
        hideProgressLayout();
    }

    @Override
    public void onStatusUpdated() {
        setupQueueTaskbarButton();
    }

    /**
     * Receives the five broadcasts registered in onCreate. Sensor activation and going off duty
     * close this screen, a stored alert refreshes the alert icon, a queue change refreshes the
     * queue button and a language change reloads the labels. The getAction comparisons expect a
     * non-null action.
     */
    private class STMainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from sensor activation");
            if (intent != null) {
                if (intent.getAction().equals("com.fenvitix.sensor.SENSOR_ACTIVATION")) {
                    // Close the main screen
                    STMainActivity.this.finish();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER")) {
                    checkForAlert();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER")) {
                    STMainActivity.this.finish();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER")) {
                    setupQueueTaskbarButton();
                }
                else if(intent.getAction().equals("com.fenvitix.sensor.CHANGE_LANG_STORED")) {
                    setupUiText();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons open their screens with the shared slide-in animation; the refresh button and
        // sensor icon work on this screen instead.
        switch (v.getId()) {
            case R.id.notification_button: {
                Intent intent = new Intent(this, STAlertListActivity.class);
                intent.putExtra("fromMain", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }

            case R.id.setting_button: {
                Intent intent = new Intent(this, STSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }

            case R.id.queue_button: {
                Intent intent = new Intent(STMainActivity.this, STEventQueueActivity.class);
                intent.putExtra("fromMain", "fromMain");
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }

            case R.id.refresh_button: {
                // Needs a stored MAC address. With no service instance it starts one; with a
                // disconnected instance it stops it and starts a new one 2 seconds later,
                // disabling the button until the delayed runnable enables it; with a connected
                // instance it shows only a toast.
                String ble_mac_address = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");
                if(ble_mac_address != null && !ble_mac_address.equals("")) {
                    if(STSensorService.getInstance() == null) {
                        // Start the sensor service
                        Intent serviceIntent = new Intent(this, STSensorService.class);
                        startService(serviceIntent);
                    }
                    else {
                        if(!STSensorService.getInstance().isConnected()) {
                            STSensorService.getInstance().stopSensorService();

                            // Give time for service to be unregistered then restart the service
                            handler.postDelayed(runnableStartSensorService, 2000);
                            refreshButton.setEnabled(false);
                            Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("restarting_service_text"), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("service_not_connect_text"), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sensor_assigned_text"), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.last_upload_layout: {
                Intent intent = new Intent(this, STPingStatActivity.class);
                intent.putExtra("previousScreen", "mainScreen");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }

            case R.id.sensor_mac_address_layout: {
                Intent intent = new Intent(this, STSensorDetailActivity.class);
                intent.putExtra("previousScreen", "mainScreen");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }

            case R.id.sensortag_icon:
                // A known location triggers a server ping; without one a toast is shown and
                // location detection starts, so the user taps again once onCurrentLocation has
                // stored a location.
                if(mLocation != null) {
                    checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("checking_text"));
                    checkStatusLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    checkStatusLabel.setVisibility(View.VISIBLE);
                    checkProgressbar.setVisibility(View.VISIBLE);
                    // Detaches the location callback so no further updates reach onCurrentLocation
                    // while the ping is in flight.
                    STLocationManager.getInstance(getApplicationContext()).removeLocationCallback();

                    Date date = new Date();
                    // Formats the current time in UTC with milliseconds; the time zone is set to
                    // UTC so the literal 'Z' suffix matches the value written.
                    SimpleDateFormat pingDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    pingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String targetDate = pingDateFormat.format(date);

                    STPingInfo pingInfo = new STPingInfo();
                    pingInfo.setLatitude(String.valueOf(mLocation.getLatitude()));
                    pingInfo.setLongitude(String.valueOf(mLocation.getLongitude()));
                    pingInfo.setBearing(String.valueOf(mLocation.getBearing()));
                    pingInfo.setSpeed(String.valueOf(mLocation.getSpeed()));
                    pingInfo.setEventDate(targetDate);

                    STNetworkHandler pingHandler = new STNetworkHandler(STMainActivity.this);
                    pingHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                        @Override
                        public void onResponse(String response) {
                            parsePingResponse(response);
                        }

                        @Override
                        public void onFailure(String statusCode) {
                            // Mirrors the status handling of parsePingResponse: 401 and 403 show
                            // the invalid session text, any other code shows the generic problem
                            // text, and both hide the spinner.
                            if(statusCode.equals("401") || statusCode.equals("403")) {
                                checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_session_text"));
                                checkStatusLabel.setVisibility(View.VISIBLE);
                                checkProgressbar.setVisibility(View.GONE);
                            }
                            else {
                                checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ops_problem_text"));
                                checkStatusLabel.setVisibility(View.VISIBLE);
                                checkProgressbar.setVisibility(View.GONE);
                            }
                        }
                    });

                    pingHandler.pingLocation(pingInfo);
                }
                else {
                    // Start getting the location
                    Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("getting_location_text"), Toast.LENGTH_SHORT).show();
                    initiateLocationDetection();
                }
                break;
            default:
                break;
        }
    }

    private void checkForAlert() {
        // The alert icon switches to its filled drawable whenever STSensorAlertInfo reports a
        // stored alert.
        boolean hasAlert = STSensorAlertInfo.checkAlert(this);
        if(hasAlert) {
            alertButton.setBackgroundResource(R.drawable.ic_alert_filled);
        }
        else {
            alertButton.setBackgroundResource(R.drawable.ic_alert);
        }
    }

    private void setupLineChartVisibility() {

        // Loads the three status strings used by the reading callbacks and shows each chart only
        // when its status is "ON".
        lightSensorStatus = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "light");
        tempSensorStatus = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "temperature");
        humiditySensorStatus = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "humidity");

        // Example: with all three values absent or empty, temperature becomes "ON" and light and
        // humidity keep their empty values, so only the temperature chart is shown.
        if(((lightSensorStatus == null || lightSensorStatus.equals(""))) && ((humiditySensorStatus == null || humiditySensorStatus.equals(""))) && ((tempSensorStatus == null || tempSensorStatus.equals("")))) {
            // Nothing stored yet, default to the temperature sensor
            tempSensorStatus = "ON";
        }

        System.out.println("IKT-STMainActivity (lightSensorStatus, tempSensorStatus, humiditySensorStatus) : (" + lightSensorStatus + ", " + tempSensorStatus + ", " + humiditySensorStatus + ")");

        if(lightSensorStatus.equals("ON")) {
            lightChartLayout.setVisibility(View.VISIBLE);
        }
        else {
            lightChartLayout.setVisibility(View.GONE);
        }

        if(humiditySensorStatus.equals("ON")) {
            humidityChartLayout.setVisibility(View.VISIBLE);
        }
        else {
            humidityChartLayout.setVisibility(View.GONE);
        }

        if(tempSensorStatus.equals("ON")) {
            tempChartLayout.setVisibility(View.VISIBLE);

            // When humidity is hidden, the temperature chart becomes the lowest chart and gets a
            // bottom margin of 275; setMargins takes pixels, so the gap varies with screen
            // density.
            if(humidityChartLayout.getVisibility() == View.GONE) {
                // Give bottom margin
                LinearLayout.LayoutParams tempChartParams = (LinearLayout.LayoutParams) tempChartLayout.getLayoutParams();
                tempChartParams.setMargins(0, 0, 0, 275);
                tempChartLayout.setLayoutParams(tempChartParams);
            }

        }
        else {
            tempChartLayout.setVisibility(View.GONE);
        }
    }

    private void setupGraphAxis(LineChart lineChart) {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        YAxis yLAxis = lineChart.getAxisLeft();
        yLAxis.setDrawGridLines(false);

        YAxis yRAxis = lineChart.getAxisRight();
        yRAxis.setDrawGridLines(true);
    }

    private void parsePingResponse(String jsonStr) {
        // The status field is read as a string, so a missing field gives "" and falls to the
        // default branch. Status "200" with a tag stores its MAC address and tag code and starts
        // the service; "200" without a tag shows the red no-sensor text; 401 and 403 show the
        // invalid session text.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String status = jsonObj.optString("status");

            System.out.println("PING-status: " + status);

            switch (status) {
                case "200": {
                    // Status OK (for Ping location feature)
                    if(jsonObj.has("tag")) {
                        // If "tag" is present but not an object, optJSONObject returns null, the
                        // next call throws, and the catch below shows the sorry text.
                        JSONObject tagObj = jsonObj.optJSONObject("tag");
                        String macAddress = tagObj.optString("macAddress");
                        String tagCode = tagObj.optString("tagCd");

                        STShareDataUtils.setSharedStringData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "ble_mac_address", macAddress);
                        STShareDataUtils.setSharedStringData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "tag_code", tagCode);

                        startSensorService();
                    }
                    else {
                        checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sensor_assigned_text"));
                        checkStatusLabel.setTextColor(ContextCompat.getColor(this, R.color.button_red_dark));
                        checkStatusLabel.setVisibility(View.VISIBLE);
                        checkProgressbar.setVisibility(View.GONE);
                    }

                    break;
                }

                case "403":
                case "401": {

                    checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_session_text"));
                    checkStatusLabel.setVisibility(View.VISIBLE);
                    checkProgressbar.setVisibility(View.GONE);
                    break;
                }

                default: {
                    checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ops_problem_text"));
                    checkStatusLabel.setVisibility(View.VISIBLE);
                    checkProgressbar.setVisibility(View.GONE);

                    break;
                }
            }
        }
        catch (Exception ex) {
            // Any failure while parsing or handling the response, including malformed JSON, ends
            // here with the spinner hidden.
            checkStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"));
            checkStatusLabel.setVisibility(View.VISIBLE);
            checkProgressbar.setVisibility(View.GONE);

            ex.printStackTrace();
        }
    }

    private void startSensorService() {

        // Needs Bluetooth Low Energy. With no service instance and offline mode off, it marks the
        // service as required and starts it; offline mode leaves it stopped.
        boolean offlineSetting = STShareDataUtils.getSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "offline_on");

        if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(STSensorService.getInstance() == null) {
                if(!offlineSetting) {
                    STShareDataUtils.setSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "sensor_service_required", true);

                    // Start the sensor service
                    Intent serviceIntent = new Intent(STMainActivity.this, STSensorService.class);
                    startService(serviceIntent);
                }
            }
            else {
                String ble_mac_address = STShareDataUtils.getSharedStringData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "ble_mac_address");

                if(ble_mac_address != null && !ble_mac_address.equals("")) {
                    // A running service bound to another MAC address is stopped and started again,
                    // so the tag returned by the ping takes effect; the same address leaves it
                    // running.
                    if(!ble_mac_address.equals(STSensorService.getInstance().getMacAddress())) {
                        STSensorService.getInstance().stopSensorService();
                        STShareDataUtils.setSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "sensor_service_required", true);

                        // Start the sensor service
                        Intent serviceIntent = new Intent(STMainActivity.this, STSensorService.class);
                        startService(serviceIntent);
                    }
                }
            }

            // The sensor content is shown and the labels refreshed whether or not a service was
            // started above.
            infoContainerLayout.setVisibility(View.VISIBLE);
            displayRefreshBButton();
            contentLayout.setVisibility(View.VISIBLE);
            noSensorLayout.setVisibility(View.GONE);

            checkSensorServiceTransport();
        }
        else {
            // Without Bluetooth Low Energy the two localized messages are joined with a space and
            // shown in the check status label.
            String errorMessage = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast") + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_start_sensor_toast");
            checkStatusLabel.setText(errorMessage);
            checkStatusLabel.setVisibility(View.VISIBLE);
            checkProgressbar.setVisibility(View.GONE);
        }
    }

    private void initiateLocationDetection() {
        // Location updates arrive in onCurrentLocation until removeLocationCallback is called.
        STLocationManager.getInstance(getApplicationContext()).setLocationCallback(this);
    }

    @Override
    public void onCurrentLocation(Location location) {
        // Every non-null location is stored for the next ping. Before the country is stored, the
        // location is reverse geocoded; a null country leaves the flag unset and the callback
        // registered, so the next update tries again.
        if(location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            this.mLocation = location;

            if(!STShareDataUtils.getSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "country_stored")) {
                String countryName = getCountryName(latitude, longitude);
                if(countryName != null) {
                    if(!STShareDataUtils.getSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "country_stored")) {
                        // The match is exact and case sensitive on the name the Geocoder returns
                        // for the default locale; any other name is stored as "Other". The flag
                        // written after the switch stops further lookups.
                        switch (countryName) {
                            case "Indonesia": {
                                STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country", "Indonesia");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            }

                            case "India": {
                                STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country", "India");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            }

                            case "Pakistan": {
                                STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country", "Pakistan");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            }

                            case "China": {
                                STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country", "China");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                                break;
                            }

                            default: {
                                STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country", "Other");
                                Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " Other", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }

                        STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "country_stored", true);

                        // Remove callback so it doesn't ping the location
                        STLocationManager.getInstance(getApplicationContext()).removeLocationCallback();
                    }
                }
            }
        }
    }

    private String getCountryName(double latitude, double longitude) {
        String countryName = null;
        // Asks for one result only; an IOException, such as when the geocoding backend cannot be
        // reached, or an empty list leaves the country null.
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(latitude,longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                countryName = addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            // Country stays unknown
        }

        return countryName;
    }

    /**
     * Posted by the refresh click 2 seconds after the disconnected service is stopped; it starts
     * the service again and re-enables the button that the click disabled.
     */
    private Runnable runnableStartSensorService = new Runnable() {
        @Override
        public void run() {
            // Start the sensor service
            Intent serviceIntent = new Intent(STMainActivity.this, STSensorService.class);
            startService(serviceIntent);

            refreshButton.setEnabled(true);
        }
    };

    @Override
    public void onAmbientTemperatureUpdated(String value) {

    }

    @Override
    public void onIrTemperatureUpdated(String value) {

    }

    private void addTemperatureEntry(float ambientValue, float irTempValue) {
        // -9999 means no IR reading, so only the ambient line is drawn
        if(irTempValue != -9999) {
            LineData data = temperatureLineChart.getData();

            LineDataSet ambientSet, irTempSet;
            if (data == null) {
                data = new LineData();

                ambientSet = createTemperatureSet("Ambient (°C)");
                irTempSet = createTemperatureSet("IR (°C)");

                data.addDataSet(ambientSet);
                data.addDataSet(irTempSet);
                temperatureLineChart.setData(data);
            } else {
                // Index 0 is always the ambient set and index 1 the IR set, because the IR set is
                // always added after the ambient set.
                ambientSet = data.getDataSetByIndex(0);
                irTempSet = data.getDataSetByIndex(1);
                if (irTempSet == null) {
                    irTempSet = createTemperatureSet("IR (°C)");
                    data.addDataSet(irTempSet);
                }
            }

            ambientSet.setValueTextColor(Color.WHITE);
            irTempSet.setValueTextColor(Color.WHITE);

            // Add X-value
            data.addXValue("");

            // The old entry API takes a value and an x index; using the current entry count places
            // the nth reading at index n-1. The ambient value goes to set 0 and the IR value to
            // set 1.
            Entry ambientEntry = new Entry(ambientValue, ambientSet.getEntryCount());
            Entry irTempEntry = new Entry(irTempValue, irTempSet.getEntryCount());

            data.addEntry(ambientEntry, 0);
            data.addEntry(irTempEntry, 1);
            // let the chart know it's data has changed
            temperatureLineChart.notifyDataSetChanged();

            // limit the number of visible entries
            temperatureLineChart.setVisibleXRangeMaximum(9);
            // set graph to recent data
            temperatureLineChart.moveViewToX(data.getXValCount()-10);
        }
        else {
            // Without an IR value only the ambient set is created or extended, at index 0 as in
            // the branch above.
            LineData data = temperatureLineChart.getData();

            LineDataSet ambientSet;
            if (data == null) {
                data = new LineData();
                ambientSet = createTemperatureSet("Ambient (°C)");
                data.addDataSet(ambientSet);
                temperatureLineChart.setData(data);
            } else {
                ambientSet = data.getDataSetByIndex(0);
            }

            ambientSet.setValueTextColor(Color.WHITE);

            // Add X-value
            data.addXValue("");

            Entry ambientEntry = new Entry(ambientValue, ambientSet.getEntryCount());
            data.addEntry(ambientEntry, 0);

            // let the chart know it's data has changed
            temperatureLineChart.notifyDataSetChanged();

            // limit the number of visible entries
            temperatureLineChart.setVisibleXRangeMaximum(9);
            // set graph to recent data
            temperatureLineChart.moveViewToX(data.getXValCount()-10);
        }
    }

    /**
     * The colour depends on an exact match of the label: "IR (°C)" is red and any other label
     * cyan, so changing the label text also changes its colour. Cubic drawing smooths the line
     * between points.
     */
    private LineDataSet createTemperatureSet(String type) {
        ArrayList<Entry> entries = new ArrayList<>();

        LineDataSet lineDataSet =  new LineDataSet(entries, type);

        if(type.equals("IR (°C)"))
            lineDataSet.setColor(Color.RED);
        else
            lineDataSet.setColor(Color.CYAN);

        lineDataSet.setDrawCubic(true);

        return lineDataSet;
    }

    private void addHumidityEntry(float humidityValue) {
        // Builds the humidity data with one set on first use and afterwards always appends to set
        // 0, following the same x indexing and scrolling as the temperature chart.
        LineData data = humidityLineChart.getData();

        LineDataSet humiditySet;
        if (data == null) {
            data = new LineData();
            humiditySet = createHumiditySet("Humidity (%rH)");
            data.addDataSet(humiditySet); // Line Data set
            humidityLineChart.setData(data);
        } else {
            humiditySet = data.getDataSetByIndex(0);
        }

        humiditySet.setValueTextColor(Color.WHITE);

        // Add X-value
        data.addXValue("");

        Entry humidityEntry = new Entry(humidityValue, humiditySet.getEntryCount());
        data.addEntry(humidityEntry, 0);

        // let the chart know it's data has changed
        humidityLineChart.notifyDataSetChanged();

        // limit the number of visible entries
        humidityLineChart.setVisibleXRangeMaximum(9);
        // set graph to recent data
        humidityLineChart.moveViewToX(data.getXValCount()-10);
    }

    /**
     * Starts an empty blue cubic set; the entries are added later by addHumidityEntry.
     */
    private LineDataSet createHumiditySet(String type) {
        ArrayList<Entry> entries = new ArrayList<>();

        LineDataSet lineDataSet =  new LineDataSet(entries, type);
        lineDataSet.setDrawCubic(true);
        lineDataSet.setColor(Color.BLUE);

        return lineDataSet;
    }

    private void addLightEntry(float lightValue) {
        // Works like addHumidityEntry for light: one set at index 0, one blank x label per
        // reading, and the view kept on the newest 9 points.
        LineData data = lightLineChart.getData();

        LineDataSet lightSet;
        if (data == null) {
            data = new LineData();
            lightSet = createLightSet("Light (Lux)");
            data.addDataSet(lightSet); // Line Data set
            lightLineChart.setData(data);
        } else {
            lightSet = data.getDataSetByIndex(0);
        }

        lightSet.setValueTextColor(Color.WHITE);

        // Add X-value
        data.addXValue("");

        Entry lightEntry = new Entry(lightValue, lightSet.getEntryCount());
        data.addEntry(lightEntry, 0);
        // let the chart know it's data has changed
        lightLineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lightLineChart.setVisibleXRangeMaximum(9);
        // set graph to recent data
        lightLineChart.moveViewToX(data.getXValCount()-10);
    }

    /**
     * Starts an empty green cubic set for the light chart.
     */
    private LineDataSet createLightSet(String type) {
        ArrayList<Entry> entries = new ArrayList<>();

        LineDataSet lineDataSet =  new LineDataSet(entries, type);

        lineDataSet.setDrawCubic(true);
        lineDataSet.setColor(Color.GREEN);

        return lineDataSet;
    }

    private void checkSensorService() {
        // Show the No Selected Sensor layout unless the sensor service is required and the user is not a DC user;
        // otherwise start the sensor service if not started yet
        boolean isDcUser = STShareDataUtils.getSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "isDcUser");
        boolean offlineSetting = STShareDataUtils.getSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "offline_on");

        boolean isSensorRequired = STShareDataUtils.getSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "sensor_service_required");
        if(!isSensorRequired || isDcUser) {
            // Set statusLabel to be "DOWN"
            statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("down_text"));

            connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
            rssiLabel.setText("--");

            infoContainerLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
            noSensorLayout.setVisibility(View.VISIBLE);
        }
        else {
            if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if(STSensorService.getInstance() == null) {
                    if(!offlineSetting) {
                        Intent serviceIntent = new Intent(STMainActivity.this, STSensorService.class);
                        startService(serviceIntent);

                        statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text"));
                    }
                }
                else {
                    statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text"));

                    if(STSensorService.getInstance().isConnected()) {
                        // Update the link icon
                        refreshButton.setText(R.string.fa_link);

                        connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("connected_text"));
                        rssiLabel.setText("--");

                    }
                    else {
                        // Update the link icon
                        refreshButton.setText(R.string.fa_unlink);

                        connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
                        rssiLabel.setText("--");
                    }
                }

                infoContainerLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                displayRefreshBButton();
                noSensorLayout.setVisibility(View.GONE);
            }
            else {
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("down_text"));

                connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
                rssiLabel.setText("--");

                infoContainerLayout.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noSensorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkSensorServiceTransport() {
        // With Bluetooth Low Energy and no running service, the service is started only when
        // offline mode is off and the model's identifier is stored: the MAC address for the model
        // tested here, the serial number for others. If it is absent, the tag list screen opens
        // instead.
        if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(STSensorService.getInstance() == null) {
                boolean offlineSetting = STShareDataUtils.getSharedBooleanData(STMainActivity.this, "SENSOR_TRANSPORT_SP", "offline_on");
                if(!offlineSetting) {
                    String ble_mac_address = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");
                    String serialNumberStr = STSettingInfo.getTzSensorSerialNumber(getApplicationContext());
                    String selectedSensor = STSettingInfo.getSensorModel(getApplicationContext());
                    if (selectedSensor.equals("CC2650S")) {
                        if (ble_mac_address == null || ble_mac_address.equals("")) {
                            // Go to tag list screen
                            Intent tagListIntent = new Intent(this, STTagAndPackActivity.class);
                            // Marks the tag list screen as opened from the main screen.
                            tagListIntent.putExtra("from_main", "from_main");
                            startActivity(tagListIntent);
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        } else {
                            // Start the sensor service
                            Intent serviceIntent = new Intent(this, STSensorService.class);
                            startService(serviceIntent);

                            statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text"));
                        }
                    } else {
                        if (serialNumberStr == null || serialNumberStr.equals("")) {
                            // Go to tag list screen
                            Intent tagListIntent = new Intent(this, STTagAndPackActivity.class);
                            tagListIntent.putExtra("from_main", "from_main");
                            startActivity(tagListIntent);
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        } else {
                            // Start the sensor service
                            Intent serviceIntent = new Intent(this, STSensorService.class);
                            startService(serviceIntent);

                            statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text"));
                        }
                    }
                }
            }
            else {
                // With a running service the model named here shows its link state, while other
                // models show the cached battery and RSSI values from the callbacks.
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("up_text"));
                String selectedSensor = STSettingInfo.getSensorModel(getApplicationContext());
                if(selectedSensor.equals("CC2650S")) {
                    if(STSensorService.getInstance().isConnected()) {
                        // Update the link icon
                        refreshButton.setText(R.string.fa_link);

                        connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("connected_text"));
                        rssiLabel.setText("--");
                    }
                    else {
                        // Update the link icon
                        refreshButton.setText(R.string.fa_unlink);

                        connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
                        rssiLabel.setText("--");
                    }
                }
                else {
                    // A cached battery level of 87 shows "87%"; while it is still -1000 the
                    // discovering text is shown instead, and the RSSI row works the same way with
                    // "--".
                    if(batteryLevel != -1000) {
                        connectionStatusLabel.setText("" + batteryLevel  + "%");
                    }
                    else {
                        connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("discovering_service_text"));
                    }

                    if(rssiLevel != -1000) {
                        rssiLabel.setText("" + rssiLevel);
                    }
                    else {
                        rssiLabel.setText("--");
                    }
                }
            }

            // The content layout is shown even when offline mode left the service stopped; only a
            // device without Bluetooth Low Energy gets the no-sensor layout below.
            infoContainerLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            displayRefreshBButton();
            noSensorLayout.setVisibility(View.GONE);
        }
        else {
            // Without Bluetooth Low Energy the service is reported down, the status row shows
            // disconnected or N/A by model, and the sensor content is replaced by the no-sensor
            // layout.
            statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("down_text"));

            String selectedSensor = STSettingInfo.getSensorModel(getApplicationContext());
            if(selectedSensor.equals("CC2650S")) {
                connectionStatusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("disconnected_text"));
                rssiLabel.setText("--");
            }
            else {
                connectionStatusLabel.setText("N/A");
                rssiLabel.setText("--");
            }

            infoContainerLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noSensorLayout.setVisibility(View.VISIBLE);
        }
    }
}
