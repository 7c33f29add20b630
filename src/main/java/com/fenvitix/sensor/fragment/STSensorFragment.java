/*
 * Drives the main sensor tab: it shows live light, temperature and humidity readings as scrolling
 * line charts, a headline value for one preferred reading, and the service, connection, RSSI,
 * battery, last-upload and queue state. The fragment registers itself as a listener on the
 * STSensorService singleton, in onResume or when the service-started broadcast arrives, and the
 * service then pushes readings and state into the callbacks, which update views. Two broadcast
 * receivers are registered in onCreateView and unregistered in onDestroyView, so those two calls
 * must stay paired. Settings and shared preferences decide the sensor model, which charts are
 * visible and whether off-duty mode replaces the live view.
 */
package com.fenvitix.sensor.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STAlertListActivity;
import com.fenvitix.sensor.STEventQueueActivity;
import com.fenvitix.sensor.STLoginActivity;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.STPingStatActivity;
import com.fenvitix.sensor.STSensorDetailActivity;
import com.fenvitix.sensor.gps.STGpsActivity;
import com.fenvitix.sensor.helper.ButtonAwesome;
import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserAlertInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.receiver.STGpsProviderChangeReceiver;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for sensor view / first tab
 *
 */

public class STSensorFragment extends Fragment implements View.OnClickListener,
        STGpsProviderChangeReceiver.OPGpsProviderChangeCallBack, STSensorService.STSensorServiceListener, STSensorService.STSensorServiceLocationListener, STSensorService.STQueueListener {

    private static final String TAG = "STSensorFragment";
    /**
     * Request code passed with the fine-location permission request; the grant result is reported
     * back under this number.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private LineChart lightLineChart;
    private LineChart temperatureLineChart;
    private LineChart humidityLineChart;
    private TextView statusLabel;
    private TextView rssiLabel;
    private TextView connectionStatusLabel;
    private RelativeLayout noSensorLayout;
    private RelativeLayout infoContainerLayout;
    private RelativeLayout contentLayout;
    private ProgressBar checkProgressbar;
    private TextView checkStatusLabel;
    private LinearLayout sensorInfoLayout;
    private Button queueButton;
    private ProgressDialog mProgress;
    private TextView selectedSensorValue;
    private TextView selectedSensorUnit;
    private TextView selectedSensorTitle;
    /**
     * Localized title of the reading shown in the headline, set by setDefaultMeterText in the
     * priority order light, temperature, humidity.
     */
    private String preferredSensorMeter;
    /**
     * The three status strings are read from shared preferences in setupLineChartVisibility; only
     * the exact value "ON" shows a chart or selects a headline reading, and any other value hides
     * it.
     */
    private String lightSensorStatus;
    private String tempSensorStatus;
    private String humiditySensorStatus;
    /**
     * The chart data objects are fields so that they outlive a destroyed view: onCreateView hands
     * them back to the newly inflated charts, and earlier points stay on screen.
     */
    private LineData lightLineChartData;
    private LineData temperatureLineChartData;
    /**
     * Listens for the queue-status action added in onCreateView; the activation and language
     * actions are also in its filter, but its onReceive reacts only to the queue update.
     */
    private STMainBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.SENSOR_ACTIVATION");
    /**
     * Matches only the broadcast sent once the sensor service has started, which is when listeners
     * can first be attached to the new instance.
     */
    private IntentFilter intentFilterService = new IntentFilter("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER");
    private ButtonAwesome refreshButton;
    private TextView lastUpdatedTime;
    private TextView serviceTitleLabel;
    private TextView connectionStatusTitleLabel;
    private TextView lastUploadTitleLabel;
    private TextView macTitleLabel;
    private STSensorServiceReceiver sensorServiceReceiver;
    private LineData humidityLineChartData;
    private TextView loadingLabel;
    private View view;
    private RelativeLayout progressLayout;
    private LinearLayout lightChartLayout;
    private LinearLayout tempChartLayout;
    private LinearLayout humidityChartLayout;
    /**
     * Backs the 30-second fallback that hides the loading overlay; it is replaced on each
     * showProgressLayout and cancelled by hideProgressLayout and onDestroyView.
     */
    private Timer timer;
    private Button alertButton;
    private TextView lightChartLabel;
    private TextView tempChartLabel;
    private TextView humChartLabel;


    /**
     * Builds the whole view each time the fragment's view is created. It sends the user to login
     * if the session or sensor model is missing, restores earlier chart data, draws alert limits,
     * sets the status labels for the sensor model, shows the last upload time and asks for
     * location permission. It also wires the click handlers and a hidden multi-tap gesture.
     * Receivers registered here are released in onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor, container, false);
        ImageView bgHeader = (ImageView) view.findViewById(R.id.bg_header);
        // Picasso scales the header drawable to the view's bounds and center-crops it, so the
        // image fills the header without distortion.
        Picasso.with(getContext()).load(R.drawable.login_bg).fit().centerCrop().into(bgHeader);
        alertButton = (Button) view.findViewById(R.id.alert_button);
        alertButton.setOnClickListener(this);
        loadingLabel = (TextView) view.findViewById(R.id.loading_label);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        broadcastReceiver = new STMainBroadcastReceiver();
        // Extra actions are added to the shared field filter before registering, so one receiver
        // serves activation, queue and language broadcasts.
        intentFilter.addAction("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER");
        intentFilter.addAction("com.fenvitix.sensor.CHANGE_LANG_STORED");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        sensorServiceReceiver = new STSensorServiceReceiver();
        getActivity().registerReceiver(sensorServiceReceiver, intentFilterService);


        serviceTitleLabel = (TextView) view.findViewById(R.id.ble_service_label);
        connectionStatusTitleLabel = (TextView) view.findViewById(R.id.connection_status_label);
        selectedSensorTitle = (TextView) view.findViewById(R.id.selected_sensor_title);
        lastUploadTitleLabel = (TextView) view.findViewById(R.id.last_upload_label);
        lightChartLabel = (TextView) view.findViewById(R.id.light_chart_label);
        tempChartLabel = (TextView) view.findViewById(R.id.temperature_chart_label);
        humChartLabel = (TextView) view.findViewById(R.id.humidity_chart_label);
        macTitleLabel = (TextView) view.findViewById(R.id.review_eventDate);
        sensorInfoLayout = (LinearLayout) view.findViewById(R.id.sensor_info_layout);
        noSensorLayout = (RelativeLayout) view.findViewById(R.id.no_sensor_layout);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        checkStatusLabel = (TextView) view.findViewById(R.id.check_status_label);
        checkProgressbar = (ProgressBar) view.findViewById(R.id.check_progressbar);
        infoContainerLayout = (RelativeLayout) view.findViewById(R.id.sensor_info_container);
        selectedSensorValue = (TextView) view.findViewById(R.id.selected_sensor_val_label);
        selectedSensorUnit = (TextView) view.findViewById(R.id.selected_sensor_unit);
        // Must follow the findViewById calls above, because setupUiText writes into those title
        // labels.
        setupUiText();


        if (!STUserInfo.isLogin(getContext())) {
            startActivity(new Intent(getActivity(), STLoginActivity.class));
            getActivity().finish();
        }

        String sensorModel = STSettingInfo.getSensorModel(getContext());
        // The literal text "null" is treated like a missing model, as is an empty string. In that
        // case the login flag is cleared, so the next launch also ends on the login screen.
        if(sensorModel == null || sensorModel.equals("") || sensorModel.equalsIgnoreCase("null")){
            STUserInfo.setIsLogin(getContext(), false);
            startActivity(new Intent(getActivity(), STLoginActivity.class));
            getActivity().finish();
        }
        // Blocking dialog used by the service through showProgressWithMessage and hideProgress;
        // the back button cannot dismiss it because it is not cancelable.
        mProgress = new ProgressDialog(getContext());
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        /*
        build light meter chart
         */
        lightChartLayout = (LinearLayout) view.findViewById(R.id.light_chart_layout);
        lightLineChart = (LineChart) view.findViewById(R.id.light_chart);
        // After the view is recreated the new chart is empty, so the data kept in the field from
        // the previous view is attached again here.
        if (lightLineChartData != null) {
            lightLineChart.setData(lightLineChartData);
        }

        lightLineChart.setDescription("");
        lightLineChart.setBorderColor(Color.WHITE);
        lightLineChart.setDrawGridBackground(false);
        lightLineChart.getLegend().setTextColor(Color.WHITE);
        YAxis axisLeft = lightLineChart.getAxisLeft();
        // Dashed grid lines of 10 px dash and 10 px gap with phase 0; the same pattern is used on
        // the other two charts.
        axisLeft.enableGridDashedLine(10f, 10f, 0f);
        axisLeft.setTextColor(Color.WHITE);

        // Limit lines are drawn behind the data so the red alert thresholds never hide the plotted
        // curve.
        axisLeft.setDrawLimitLinesBehindData(true);
        YAxis axisRight = lightLineChart.getAxisRight();
        axisRight.setTextColor(Color.WHITE);

        /*
        build temperature meter chart
         */
        tempChartLayout = (LinearLayout) view.findViewById(R.id.temperature_chart_layout);
        temperatureLineChart = (LineChart) view.findViewById(R.id.temperature_chart);
        if (temperatureLineChartData != null) {
            temperatureLineChart.setData(temperatureLineChartData);
        }

        temperatureLineChart.setDescription("");
        temperatureLineChart.setDrawGridBackground(false);
        temperatureLineChart.getLegend().setTextColor(Color.WHITE);
        YAxis tAxis = temperatureLineChart.getAxisLeft();
        tAxis.enableGridDashedLine(10f, 10f, 0f);
        tAxis.setTextColor(Color.WHITE);

        tAxis.setDrawLimitLinesBehindData(true);
        YAxis tAxisRight = temperatureLineChart.getAxisRight();
        tAxisRight.setTextColor(Color.WHITE);


        /*
        build humidity meter chart
         */
        humidityChartLayout = (LinearLayout) view.findViewById(R.id.humidity_chart_layout);
        humidityLineChart = (LineChart) view.findViewById(R.id.humidity_chart);
        if (humidityLineChartData != null) {
            humidityLineChart.setData(humidityLineChartData);
        }

        humidityLineChart.setDescription("");
        humidityLineChart.setDrawGridBackground(false);
        humidityLineChart.getLegend().setTextColor(Color.WHITE);
        YAxis hAxis = humidityLineChart.getAxisLeft();
        hAxis.enableGridDashedLine(10f, 10f, 0f);
        hAxis.setTextColor(Color.WHITE);

        hAxis.setDrawLimitLinesBehindData(true);
        YAxis hAxisRight = humidityLineChart.getAxisRight();
        hAxisRight.setTextColor(Color.WHITE);


        // Each reading's alert limits become two red dashed limit lines on that chart's left axis,
        // labelled upper for max and lower for min. A reading with no alert info keeps a bare
        // axis.
        STUserAlertInfo userAlertInfo = STUserInfo.getUserAlertInfo(getContext());
        if (userAlertInfo != null) {
            STAlertInfo lightAlertInfo = userAlertInfo.getLightAlertInfo();
            if (lightAlertInfo != null) {
                LimitLine ll1 = new LimitLine(lightAlertInfo.getMax(),  STLanguageHandler.getInstance(getContext()).getStringValue("upper_limit_text"));
                ll1.setLineWidth(4f);
                ll1.enableDashedLine(10f, 10f, 0f);
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll1.setTextSize(10f);
                ll1.setTextColor(Color.RED);
                // Clears the axis before the upper line is added, so the axis carries exactly the
                // two lines for the current limits.
                axisLeft.removeAllLimitLines();
                axisLeft.addLimitLine(ll1);

                LimitLine ll2 = new LimitLine(lightAlertInfo.getMin(),  STLanguageHandler.getInstance(getContext()).getStringValue("lower_limit_text"));
                ll2.setLineWidth(4f);
                ll2.enableDashedLine(10f, 10f, 0f);
                ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll2.setTextSize(10f);
                ll2.setTextColor(Color.RED);
                axisLeft.addLimitLine(ll2);
            }

            STAlertInfo temperatureAlertInfo = userAlertInfo.getTemperatureAlertInfo();
            if (temperatureAlertInfo != null) {
                LimitLine ll1 = new LimitLine(temperatureAlertInfo.getMax(),  STLanguageHandler.getInstance(getContext()).getStringValue("upper_limit_text"));
                ll1.setLineWidth(4f);
                ll1.enableDashedLine(10f, 10f, 0f);
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll1.setTextSize(10f);
                ll1.setTextColor(Color.RED);
                tAxis.removeAllLimitLines();
                tAxis.addLimitLine(ll1);

                LimitLine ll2 = new LimitLine(temperatureAlertInfo.getMin(), STLanguageHandler.getInstance(getContext()).getStringValue("lower_limit_text"));
                ll2.setLineWidth(4f);
                ll2.enableDashedLine(10f, 10f, 0f);
                ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll2.setTextSize(10f);
                ll2.setTextColor(Color.RED);
                tAxis.addLimitLine(ll2);
            }

            STAlertInfo humidityAlertInfo = userAlertInfo.getHumidityAlertInfo();
            if (humidityAlertInfo != null) {
                LimitLine ll1 = new LimitLine(humidityAlertInfo.getMax(),  STLanguageHandler.getInstance(getContext()).getStringValue("upper_limit_text"));
                ll1.setLineWidth(4f);
                ll1.enableDashedLine(10f, 10f, 0f);
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll1.setTextSize(10f);
                ll1.setTextColor(Color.RED);
                hAxis.removeAllLimitLines();
                hAxis.addLimitLine(ll1);

                LimitLine ll2 = new LimitLine(humidityAlertInfo.getMin(), STLanguageHandler.getInstance(getContext()).getStringValue("lower_limit_text"));
                ll2.setLineWidth(4f);
                ll2.enableDashedLine(10f, 10f, 0f);
                ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll2.setTextSize(10f);
                ll2.setTextColor(Color.RED);
                hAxis.addLimitLine(ll2);
            }
        }
        // Runs after all three charts are configured, since it toggles their container layouts and
        // sets the headline reading.
        setupLineChartVisibility();

        connectionStatusLabel = (TextView) view.findViewById(R.id.connection_status_val_label);

        queueButton = (Button) view.findViewById(R.id.queue_button);
        queueButton.setOnClickListener(this);

        ImageView sensorTagIcon = (ImageView) view.findViewById(R.id.sensortag_icon);
        sensorTagIcon.setOnClickListener(this);
        checkStatusLabel.setVisibility(View.GONE);
        checkProgressbar.setVisibility(View.GONE);



        refreshButton = (ButtonAwesome) view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        rssiLabel = (TextView) view.findViewById(R.id.sensor_rssi_label);
        lastUpdatedTime = (TextView) view.findViewById(R.id.updated_time_label);
        statusLabel = (TextView) view.findViewById(R.id.ble_status_label);

        // For the model compared here, service presence gives the up/down status, and the
        // connection state picks the link or unlink icon and text. Other models show N/A without a
        // service, or the discovering text while one runs; their status row is titled battery in
        // setupUiText and later shows a percentage.
        if (STSettingInfo.getSensorModel(getContext()).equals("CC2650S")) {
            if (STSensorService.getInstance() == null) {
                statusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("down_text").toUpperCase());
                refreshButton.setText(R.string.fa_unlink);
                connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("disconnected_text"));
            } else {
                statusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("up_text").toUpperCase());
                if (STSensorService.getInstance().isConnected()) {
                    refreshButton.setText(R.string.fa_link);
                    connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("connected_text"));
                } else {
                    refreshButton.setText(R.string.fa_unlink);
                    connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("disconnected_text"));
                }
            }
        } else {
            if (STSensorService.getInstance() == null) {
                connectionStatusLabel.setText("N/A");
            } else {
                connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("discovering_service_text"));
            }
        }
        // The stored upload time in the pattern yyyy-MM-dd HH:mm:ss is shown again as MMM dd, yyyy
        // HH:mm:ss, with the month abbreviated for the default locale. If it cannot be parsed, the
        // label keeps its layout text.
        String storedDate = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_updated_sensor_data");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
        if (storedDate != null && !storedDate.equals("")) {
            try {
                Date convertedDate = dateFormat.parse(storedDate);
                String text = newDateFormat.format(convertedDate);
                lastUpdatedTime.setText(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Registers this fragment for location provider changes; the matching onProviderChange
        // callback is empty.
        STGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(this);
        // Check if the location permission is granted or not
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // If either location permission is missing, only fine location is requested. Once a
        // rationale is due, the user gets a toast before the new request.
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(getContext(),  STLanguageHandler.getInstance(getContext()).getStringValue("location_service_needed_toast"),
                        Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

        // Tapping the identifier row opens the sensor detail screen, and tapping the last-upload
        // row opens the ping statistics; both are dispatched in onClick.
        LinearLayout macAddressLayoutContainer = (LinearLayout) view.findViewById(R.id.sensor_mac_address_layout);
        RelativeLayout lastUploadLayoutContainer = (RelativeLayout) view.findViewById(R.id.last_upload_layout);
        macAddressLayoutContainer.setOnClickListener(this);
        lastUploadLayoutContainer.setOnClickListener(this);

        TextView titlePodmainPage = (TextView) view.findViewById(R.id.tv_podmain_title);
        // Five touch-downs on the title within 3000 ms of the first one open the GPS screen. For
        // example, taps at 0, 600, 1200, 1800 and 2400 ms reach count 5. A tap at 3100 ms starts a
        // new window at count 1.
        titlePodmainPage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long millis = System.currentTimeMillis();
                    // The window is measured from startMillis, the first tap of the series, not
                    // from the previous tap, so slow steady tapping keeps restarting the count.
                    if (startMillis != 0 && (millis - startMillis <= 3000)) {
                        count++;
                    } else {
                        startMillis = millis;
                        count = 1;
                    }
                    if (count == 5) {
                        Intent gpsIntent = new Intent(getActivity(), STGpsActivity.class);
                        startActivity(gpsIntent);
                        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        // The count is reset after opening the screen so the next five taps are
                        // needed again. startMillis is kept, so taps still inside the old window
                        // continue from 1.
                        count = 0;
                    }
                    // Returning true for ACTION_DOWN consumes the gesture; other actions return
                    // false and are not handled here.
                    return true;
                }
                return false;
            }
        });
        setupInterfaceForSpecificSensor();

        // The alert button is shown only while STSensorAlertInfo reports a pending alert;
        // checkForAlert sets it once, when the view is built.
        checkForAlert();

        return view;
    }

    /**
     * Toggles the alert button from the stored alert state; GONE removes it from layout rather
     * than just hiding it.
     */
    private void checkForAlert() {
        if(STSensorAlertInfo.checkAlert(getContext())){
            alertButton.setVisibility(View.VISIBLE);
        } else{
            alertButton.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches this fragment to a running service and turns on RSSI updates, then starts the
     * service if needed via setupSensorService. It also refreshes the code and identifier labels
     * and, unless off duty, the chart visibility and headline. If the service is not yet running,
     * listeners are attached later by STSensorServiceReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setSensorServiceListener(this);
            STSensorService.getInstance().enableRssiUpdate(true);
        }
        setupSensorService();
        String tagCode = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "tag_code");
        TextView codeLabel = (TextView) view.findViewById(R.id.sensor_code_label);
        if (tagCode != null && !tagCode.equals("")) {
            codeLabel.setText(tagCode);
        } else {
            codeLabel.setText("--");
        }

        TextView macAddressLabel = (TextView) view.findViewById(R.id.sensor_mac_address_label);
        // The identifier row shows the stored BLE MAC address for the model compared here, and the
        // stored serial number for the other model; both fall back to "--" when empty.
        if (STSettingInfo.getSensorModel(getContext()).equals("CC2650S")) {
            String macAddress = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");

            if (macAddress != null && !macAddress.equals("")) {
                macAddressLabel.setText(macAddress);
            } else {
                macAddressLabel.setText("--");
            }
        } else {
            String serialNumber = STSettingInfo.getTzSensorSerialNumber(getContext());

            if (serialNumber != null && !serialNumber.equals("")) {
                macAddressLabel.setText(serialNumber);
            } else {
                macAddressLabel.setText("--");
            }
        }

        // In off-duty mode setupSensorService has already hidden all charts, so visibility is not
        // recomputed, which would show them again.
        if (!STSettingInfo.isOffDutyEnabled(getContext())) {
            setupLineChartVisibility();
        }

        setupQueueTaskbarButton();
    }


    /**
     * Releases what onCreateView registered. Detaching the service listener stops the service from
     * calling into views that are being destroyed, and cancelling the timer stops a pending
     * overlay hide. Both receivers are non-null here whenever onCreateView ran, since it always
     * creates and registers them.
     */
    @Override
    public void onDestroyView() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (sensorServiceReceiver != null) {
            getActivity().unregisterReceiver(sensorServiceReceiver);
        }

        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setSensorServiceListener(null);
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();

    }

    /**
     * State of the hidden title gesture: count is the number of touch-downs in the current window,
     * and startMillis is when that window began; 0 means no window yet.
     */
    private int count = 0;
    private long startMillis = 0;

    /**
     * Outside off duty, the service is started when no instance exists; the listener for that new
     * instance is attached when its started broadcast arrives. With an instance present, the
     * listener is attached directly. Off duty replaces the live view with placeholders instead.
     */
    private void setupSensorService() {
        if (!STSettingInfo.isOffDutyEnabled(getContext())) {
            if (STSensorService.getInstance() == null) {
                Intent sensorServiceIntent = new Intent(getActivity(), STSensorService.class);
                getActivity().startService(sensorServiceIntent);

            } else {
                STSensorService.getInstance().setSensorServiceListener(this);
            }
            statusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("up_text"));

        } else {
            setupOffDutyView();
        }
    }

    /**
     * Puts every live field into a neutral state: status off, RSSI "--", headline "--.--" with no
     * unit, and all three charts and the refresh button hidden.
     */
    private void setupOffDutyView() {
        statusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("status_off").toUpperCase());
        rssiLabel.setText("--");
        connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("off_duty_text").toUpperCase());
        refreshButton.setVisibility(View.GONE);
        selectedSensorValue.setText("--.--");
        selectedSensorUnit.setText("");
        lightChartLayout.setVisibility(View.GONE);
        humidityChartLayout.setVisibility(View.GONE);
        tempChartLayout.setVisibility(View.GONE);
    }


    /**
     * Fills the title labels from the language handler. The identifier title switches between MAC
     * address and serial number, and the status title between status and battery, according to the
     * sensor model.
     */
    private void setupUiText(){
        serviceTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("service_text"));
        lastUploadTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("last_upload_text"));
        if (STSettingInfo.getSensorModel(getContext()).equals("CC2650S")) {
            macTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("mac_address_text"));
            connectionStatusTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("status_text"));
        }else{
            macTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("serial_num_text"));
            connectionStatusTitleLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("battery"));
        }

        lightChartLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("light_text"));
        tempChartLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text"));
        humChartLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("humidity_text"));
    }

    /**
     * Shows the queue button only while the queue handler reports queued items; the context check
     * lets service and broadcast callbacks call this while the fragment is detached.
     */
    private void setupQueueTaskbarButton() {
        if(getContext()!=null){
            boolean queueAvailable = STQueueHandler.getInstance().isStQueueAvailable(getContext());

            if (queueAvailable) {
                queueButton.setVisibility(View.VISIBLE);
            } else {
                queueButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the three per-sensor status flags and shows the matching chart layouts. When all three
     * are missing or empty, temperature alone is treated as ON, so at least one chart appears. The
     * flags it stores are read afterwards by setDefaultMeterText and the update callbacks.
     */
    private void setupLineChartVisibility() {
        lightSensorStatus = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "light");
        tempSensorStatus = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "temperature");
        humiditySensorStatus = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "humidity");

        if ((lightSensorStatus == null || lightSensorStatus.equals("")) && (humiditySensorStatus == null || humiditySensorStatus.equals("")) && (tempSensorStatus == null || tempSensorStatus.equals(""))) {
            tempSensorStatus = "ON";
        }
        System.out.println("IKT-STMainActivity (lightSensorStatus, tempSensorStatus, humiditySensorStatus) : (" + lightSensorStatus + ", " + tempSensorStatus + ", " + humiditySensorStatus + ")");

        if (lightSensorStatus.equals("ON")) {
            lightChartLayout.setVisibility(View.VISIBLE);
        } else {
            lightChartLayout.setVisibility(View.GONE);
        }

        if (humiditySensorStatus.equals("ON")) {
            humidityChartLayout.setVisibility(View.VISIBLE);
        } else {
            humidityChartLayout.setVisibility(View.GONE);
        }

        if (tempSensorStatus.equals("ON")) {
            tempChartLayout.setVisibility(View.VISIBLE);
            if (humidityChartLayout.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempChartLayout.getLayoutParams();
                // With humidity hidden, the temperature chart gets a 275-pixel bottom margin; the
                // value passes straight to setMargins, which takes pixels.
                params.setMargins(0, 0, 0, 275);
                tempChartLayout.setLayoutParams(params);
            }
        } else {
            tempChartLayout.setVisibility(View.GONE);
        }

        setDefaultMeterText();
    }

    /**
     * Chooses the headline reading in priority light, then temperature, then humidity, with
     * temperature as the fallback, and sets its title and unit. It then shows the last stored
     * headline value, "--.--" until a reading arrives.
     */
    private void setDefaultMeterText() {
        if (lightSensorStatus.equals("ON")) {
            preferredSensorMeter =  STLanguageHandler.getInstance(getContext()).getStringValue("light_text");
            selectedSensorTitle.setText(  STLanguageHandler.getInstance(getContext()).getStringValue("light_text"));
            selectedSensorUnit.setText("Lux");
        } else if (tempSensorStatus.equals("ON")) {
            preferredSensorMeter =  STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text");
            selectedSensorTitle.setText(  STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text"));
            selectedSensorUnit.setText("°C");
        } else if (humiditySensorStatus.equals("ON")) {
            preferredSensorMeter =  STLanguageHandler.getInstance(getContext()).getStringValue("humidity_text");
            selectedSensorTitle.setText(  STLanguageHandler.getInstance(getContext()).getStringValue("humidity_text"));
            selectedSensorUnit.setText("%rH");
        } else {
            preferredSensorMeter =  STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text");
            selectedSensorTitle.setText(  STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text"));
            selectedSensorUnit.setText("°C");
        }
        selectedSensorValue.setText(preferredSensorMeterValue);
    }

    /**
     * Adjusts controls that depend on the sensor model; currently only the refresh button's
     * visibility.
     */
    private void setupInterfaceForSpecificSensor() {
        displayRefreshButton();
    }

    /**
     * The model compared here never shows the refresh (reconnect) button; every other model does.
     */
    private void displayRefreshButton() {
        if (STSettingInfo.getSensorModel(getContext()).equals("TZ-BT04")) {
            refreshButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the country of the first address Geocoder finds for the coordinates, or null when
     * none is found or the lookup throws IOException. Geocoder performs the lookup synchronously
     * on the calling thread.
     */
    private String getCountryName(double latitude, double longitude) {
        Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getCountryName();
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Appends one point to the temperature chart: dataset 0 holds ambient and dataset 1 holds IR.
     * Each call adds one blank x label, and each entry's x index is its set's current entry count,
     * so a set's first point sits at 0, its second at 1, and so on. Without an IR reading only the
     * ambient set grows.
     */
    private void addTemperatureEntry(float ambientTemp, float irTemp) {
        LineDataSet setAmbient;
        LineDataSet setIr;

        // -9999 marks a missing IR reading
        if (irTemp != -9999.0f) {
            temperatureLineChartData = temperatureLineChart.getData();
            if (temperatureLineChartData == null) {
                temperatureLineChartData = new LineData();
                setAmbient = createTemperatureSet("Ambient (°C)");
                setIr = createTemperatureSet("IR (°C)");
                temperatureLineChartData.addDataSet(setAmbient);
                temperatureLineChartData.addDataSet(setIr);
                temperatureLineChart.setData(temperatureLineChartData);
            } else {
                setAmbient = temperatureLineChartData.getDataSetByIndex(0);
                setIr = temperatureLineChartData.getDataSetByIndex(1);
                // A chart that so far had only the ambient set, because earlier readings lacked
                // IR, gets its IR set added on the first reading that has one.
                if (setIr == null) {
                    setIr = createTemperatureSet("IR (°C)");
                    temperatureLineChartData.addDataSet(setIr);
                }
            }

            setAmbient.setValueTextColor(Color.WHITE);
            setIr.setValueTextColor(Color.WHITE);

            temperatureLineChartData.addXValue("");
            temperatureLineChartData.addEntry(new Entry(ambientTemp, setAmbient.getEntryCount()), 0);
            temperatureLineChartData.addEntry(new Entry(irTemp, setIr.getEntryCount()), 1);

            temperatureLineChart.notifyDataSetChanged();
            // At most 9 x-units are visible at once, so older points scroll off to the left.
            temperatureLineChart.setVisibleXRangeMaximum(9);

            // this automatically refreshes the chart (calls invalidate())
            temperatureLineChart.moveViewToX(temperatureLineChartData.getXValCount() - 10);
        } else {
            // Make sure there is at least one set.
            temperatureLineChartData = temperatureLineChart.getData();
            if (temperatureLineChartData == null) {
                temperatureLineChartData = new LineData();
                setAmbient = createTemperatureSet("Ambient (°C)");
                temperatureLineChartData.addDataSet(setAmbient);
                temperatureLineChart.setData(temperatureLineChartData);
            } else {
                setAmbient = temperatureLineChartData.getDataSetByIndex(0);
            }

            setAmbient.setValueTextColor(Color.WHITE);
            temperatureLineChartData.addXValue("");
            temperatureLineChartData.addEntry(new Entry(ambientTemp, setAmbient.getEntryCount()), 0);
            temperatureLineChart.notifyDataSetChanged();
            temperatureLineChart.setVisibleXRangeMaximum(9);

            // this automatically refreshes the chart (calls invalidate())
            temperatureLineChart.moveViewToX(temperatureLineChartData.getXValCount() - 10);
        }
    }

    /**
     * Creates an empty smoothed (cubic) dataset; the IR set is red and any other name, here the
     * ambient set, is cyan.
     */
    private LineDataSet createTemperatureSet(String sensorName) {
        List<Entry> entries = new ArrayList<>();
        LineDataSet set = new LineDataSet(entries, sensorName);

        if (sensorName.equals("IR (°C)"))
            set.setColor(Color.RED);
        else
            set.setColor(Color.CYAN);

        set.setDrawCubic(true);
        return set;
    }

    /**
     * Appends one humidity point, creating the single dataset on first use. It uses the same
     * blank-label, entry-count indexing and 9-unit window scroll as the temperature chart.
     */
    private void addHumidityEntry(float humidity) {
        LineDataSet set;

        humidityLineChartData = humidityLineChart.getData();
        if (humidityLineChartData == null) {
            humidityLineChartData = new LineData();
            set = createHumiditySet("Humidity (%rH)");
            humidityLineChartData.addDataSet(set);
            humidityLineChart.setData(humidityLineChartData);
        } else {
            set = humidityLineChartData.getDataSetByIndex(0);
        }

        set.setValueTextColor(Color.WHITE);
        humidityLineChartData.addXValue("");
        humidityLineChartData.addEntry(new Entry(humidity, set.getEntryCount()), 0);
        humidityLineChart.notifyDataSetChanged();
        humidityLineChart.setVisibleXRangeMaximum(9);

        // this automatically refreshes the chart (calls invalidate())
        humidityLineChart.moveViewToX(humidityLineChartData.getXValCount() - 10);
    }

    /**
     * Empty cubic-line dataset drawn in blue for humidity points.
     */
    private LineDataSet createHumiditySet(String sensorName) {
        List<Entry> entries = new ArrayList<>();
        LineDataSet set = new LineDataSet(entries, sensorName);

        set.setDrawCubic(true);
        set.setColor(Color.BLUE);
        return set;
    }

    /**
     * Appends one lux point to dataset 0 of the light chart, creating it on first use. The x index
     * is the current entry count, and the view scrolls to the latest 9-unit window.
     */
    private void addLightEntry(float lux) {
        LineDataSet set;

        lightLineChartData = lightLineChart.getData();
            if (lightLineChartData == null) {
                lightLineChartData = new LineData();
                    set = createLightSet("Light (Lux)");
                    lightLineChartData.addDataSet(set);
                    lightLineChart.setData(lightLineChartData);
                } else {
                set = lightLineChartData.getDataSetByIndex(0);
                }

                set.setValueTextColor(Color.WHITE);
                lightLineChartData.addXValue("");
                lightLineChartData.addEntry(new Entry(lux, set.getEntryCount()), 0);
                lightLineChart.notifyDataSetChanged();
            lightLineChart.setVisibleXRangeMaximum(9);

        // this automatically refreshes the chart (calls invalidate())
        lightLineChart.moveViewToX(lightLineChartData.getXValCount() - 10);



    }

    /**
     * Empty cubic-line dataset drawn in green for light points.
     */
    private LineDataSet createLightSet(String sensorName) {
        List<Entry> entries = new ArrayList<>();
        LineDataSet set = new LineDataSet(entries, sensorName);

        set.setDrawCubic(true);
        set.setColor(Color.GREEN);
        return set;
    }

    /**
     * Shows the loading overlay on the UI thread and restarts the fallback timer. The task first
     * fires after 30000 ms and then every 500 ms until hideProgressLayout cancels the timer. A
     * finished reading hides the overlay earlier through onReadingDataFinished.
     */
    private void showProgressLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    progressLayout.setVisibility(View.VISIBLE);
                    loadingLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("getting_logged_data"));
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: IKT-timer to hide progressLayout reached...");
                            hideProgressLayout();
                        }
                    };
                    // hide the progress layout after 30 seconds if reading has not finished by then
                    timer.schedule(timerTask, 30000, 500);
                }
            }
        });

    }

    /**
     * Hides the overlay on the UI thread and cancels the timer. It is reached both from
     * onReadingDataFinished and from the timer task running on the timer's thread, which is why
     * the work is posted to the UI thread.
     */
    private void hideProgressLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    progressLayout.setVisibility(View.GONE);
                    Log.d(TAG, "run: IKT-timer stopping it now");
                    // stop the timer, if it's not already null
                    if (timer != null) {
                        Log.d(TAG, "run: IKT-time is not null...");
                        timer.cancel();
                    } else{
                        Log.d(TAG, "run: IKT-time is NULL...");
                    }
                }
            }
        });

    }

    /**
     * Routes taps by view id: detail and ping-stat screens slide in from the left, while the queue
     * and alert screens rise from the bottom. The refresh button restarts the sensor service.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sensor_mac_address_layout:
                Intent intent = new Intent(getActivity(), STSensorDetailActivity.class);
                intent.putExtra("previousScreen", "mainScreen");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.last_upload_layout:
                Intent intent2 = new Intent(getActivity(), STPingStatActivity.class);
                intent2.putExtra("previousScreen", "mainScreen");
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.queue_button:
                Intent intent4 = new Intent(getActivity(), STEventQueueActivity.class);
                intent4.putExtra("fromMain", "fromMain");
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;

            case R.id.refresh_button:
                String macAddress = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");
                // Refresh needs a stored MAC address. With no service it starts one. When
                // connected, it only shows a toast. When disconnected, it stops the service and
                // restarts it 2000 ms later, keeping the button disabled until then so the restart
                // cannot be triggered twice.
                if (macAddress != null && !macAddress.equals("")) {
                    if (STSensorService.getInstance() == null) {
                        Intent intent5 = new Intent(getActivity(), STSensorService.class);
                        getActivity().startService(intent5);
                    } else {
                        boolean isConnected = STSensorService.getInstance().isConnected();
                        if (isConnected) {
                            Toast.makeText(getContext(),  STLanguageHandler.getInstance(getContext()).getStringValue("service_not_connect_text"), Toast.LENGTH_SHORT).show();
                        } else {
                            STSensorService.getInstance().stopSensorService();
                            handler.postDelayed(runnableStartSensorService, 2000);
                            refreshButton.setEnabled(false);
                            Toast.makeText(getContext(),  STLanguageHandler.getInstance(getContext()).getStringValue("restarting_service_text"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(),  STLanguageHandler.getInstance(getContext()).getStringValue("no_sensor_assigned_text"), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.alert_button:
                Intent alertIntent = new Intent(getContext(), STAlertListActivity.class);
                alertIntent.putExtra("fromMain", "1");
                startActivity(alertIntent);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;

            default:
                break;
        }
    }
    /**
     * Created with the fragment, so it posts to the thread the fragment was constructed on, the
     * main thread, where the restart runnable may touch the refresh button.
     */
    private final Handler handler = new Handler();
    private Runnable runnableStartSensorService = new Runnable() {
        @Override
        public void run() {
            // The application still starts the service when the screen was left in the meantime.
            Intent sensorServiceIntent = new Intent(STMainApplication.getInstance(), STSensorService.class);
            STMainApplication.getInstance().startService(sensorServiceIntent);
            refreshButton.setEnabled(true);
        }
    };

    /**
     * Always updates the message, so a dialog already showing switches text. It shows the dialog
     * only when not already visible and the host activity is attached and not finishing.
     */
    @Override
    public void showProgressWithMessage(final String message) {
        mProgress.setMessage(message);
        if (!mProgress.isShowing() && getContext()!=null && !getActivity().isFinishing()) {
            mProgress.show();
        }
    }

    /**
     * hide() keeps the dialog object so showProgressWithMessage can show it again with a new
     * message.
     */
    @Override
    public void hideProgress() {
        mProgress.hide();
    }

    /**
     * Appends the reading to the temperature chart. The headline shows the ambient value to two
     * decimals only when light is not the preferred reading, matching setDefaultMeterText's
     * priority. The formatted value is kept so a rebuilt view can show it again.
     */
    @Override
    public void onTemperatureUpdated(float ambientTemp, float irTemp) {
        if(getContext()!=null){
            if (temperatureLineChart != null) {
                addTemperatureEntry(ambientTemp, irTemp);
            }

            if (!lightSensorStatus.equals("ON")) {
                selectedSensorValue.setText(String.format("%.2f", ambientTemp));
                selectedSensorTitle.setText( STLanguageHandler.getInstance(getContext()).getStringValue("temperature_text"));
                selectedSensorUnit.setText("°C");
                preferredSensorMeterValue = String.format("%.2f", ambientTemp);
            }
        }
    }

    /**
     * These string-based reading callbacks and the other empty ones below are required by the
     * implemented interfaces; this screen reacts only to the float callbacks.
     */
    @Override
    public void onAmbientTemperatureUpdated(String s) {

    }

    @Override
    public void onIrTemperatureUpdated(String s) {

    }

    @Override
    public void onPressureUpdated(String s) {

    }

    @Override
    public void onProviderChange(String s) {

    }

    /**
     * Appends the reading to the humidity chart. Humidity takes the headline only when neither
     * light nor temperature is ON, so it is the lowest priority.
     */
    @Override
    public void onHumidityUpdated(float humidity) {
        if(getContext()!=null){
            if (humidityLineChart != null) {
                addHumidityEntry(humidity);
            }

            if (!lightSensorStatus.equals("ON") && !tempSensorStatus.equals("ON")) {
                selectedSensorValue.setText(String.format("%.2f", humidity));
                selectedSensorTitle.setText( STLanguageHandler.getInstance(getContext()).getStringValue("humidity_text"));
                selectedSensorUnit.setText("%rH");
                preferredSensorMeterValue = String.format("%.2f", humidity);
            }
        }
    }

    /**
     * Appends the lux value to the light chart and, when light is ON, shows it as the headline
     * with unit Lux; light has the highest headline priority.
     */
    @Override
    public void onIlluminanceUpdated(float lux) {
        if(getContext()!=null){
            if (lightLineChart != null) {
                addLightEntry(lux);
            }

            if (lightSensorStatus.equals("ON")) {
                selectedSensorValue.setText(String.format("%.2f", lux));
                selectedSensorTitle.setText( STLanguageHandler.getInstance(getContext()).getStringValue("light_text"));
                selectedSensorUnit.setText("Lux");
                preferredSensorMeterValue = String.format("%.2f", lux);
            }
        }
    }

    @Override
    public void onBleStartScan() {

    }

    @Override
    public void onBleStopScan() {

    }

    /**
     * Last headline value as shown, formatted to two decimals, kept so setDefaultMeterText can
     * restore it after the view is rebuilt; "--.--" until the first reading.
     */
    private String preferredSensorMeterValue = "--.--";
    /**
     * Last battery and RSSI values received from the service; -1000 means no value has arrived
     * yet.
     */
    private int batteryLevel = -1000;
    private int rssiLevel = -1000;
    /**
     * Stores the signal strength and shows it as a plain integer; the context check drops updates
     * arriving while the fragment is detached.
     */
    @Override
    public void onRssiUpdate(int rssi) {
        if(getContext()!=null){
            rssiLevel = rssi;
            rssiLabel.setText(String.valueOf(rssi));
        }
    }

    /**
     * Called after an upload and after a successful ping. It reformats the stored upload time from
     * yyyy-MM-dd HH:mm:ss to MMM dd, yyyy HH:mm:ss; a value that fails to parse leaves the label
     * unchanged.
     */
    @Override
    public void onSensorDataUploaded() {
        if(getContext()!=null){
            String storedDate = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_updated_sensor_data");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

            try {
                Date convertedDate = dateFormat.parse(storedDate);
                String text = newDateFormat.format(convertedDate);
                lastUpdatedTime.setText(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the refresh icon between link and unlink and the status text between connected and
     * disconnected.
     */
    @Override
    public void onSensorConnectionStateChange(boolean isConnected) {
        if(getContext()!=null){
            if (isConnected) {
                refreshButton.setText(R.string.fa_link);
                connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("connected_text"));
            } else {
                refreshButton.setText(R.string.fa_unlink);
                connectionStatusLabel.setText( STLanguageHandler.getInstance(getContext()).getStringValue("disconnected_text"));
            }
        }
    }

    @Override
    public void onSensorDataUploaded(String s) {

    }

    /**
     * A newly queued reading can make the queue non-empty, so the button's visibility is
     * re-evaluated.
     */
    @Override
    public void onSensorDataQueued(STSensorInfo sensorData) {
        setupQueueTaskbarButton();
    }

    @Override
    public void onLocationUpdated(Location location) {

    }

    /**
     * Shows the battery level as a percentage in the status row, for example 85 becomes "85%". For
     * the non-BLE model that row is titled battery in setupUiText.
     */
    @Override
    public void onBatteryStatusUpdate(int batLevel) {
        if(getContext()!=null){
            batteryLevel = batLevel;
            int val = batLevel;
            connectionStatusLabel.setText(String.valueOf(val) + "%");
        }
    }

    /**
     * Shows the loading overlay when the service begins reading logged data; hideProgressLayout or
     * the 30-second timer removes it.
     */
    @Override
    public void onReadingDataStarted() {
        if(getContext()!=null){
            showProgressLayout();
        }
    }

    @Override
    public void onReadingDataFinished() {
        if(getContext()!=null){
            hideProgressLayout();
        }
    }

    @Override
    public void onQueueAdded(STQueueInfo stQueueInfo) {
        setupQueueTaskbarButton();
    }

    /**
     * A successful ping updates the stored upload time, so the last-upload label is refreshed the
     * same way as after an upload.
     */
    @Override
    public void onPingSuccessfullyDone(STSensorInfo sensorInfo) {
        onSensorDataUploaded();
    }

    /**
     * Reacts only to the queue-status action, by refreshing the queue button. The other actions in
     * its filter arrive here too and are ignored.
     */
    private class STMainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from sensor activation");
            if (intent != null) {
                if (intent.getAction().equals("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER")) {
                    setupQueueTaskbarButton();
                }
            }
        }
    }

    /**
     * When the service announces it has started, this attaches the fragment as its location, queue
     * and reading listener. This covers the case where setupSensorService or the refresh button
     * started a service whose instance did not exist yet.
     */
    private class STSensorServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from sensor activation");
            if (intent != null) {
                if (intent.getAction().equals("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER")) {
                    STSensorService.getInstance().setSensorServiceLocationListener(STSensorFragment.this);
                    STSensorService.getInstance().setQueueListener(STSensorFragment.this);
                    STSensorService.getInstance().setSensorServiceListener(STSensorFragment.this);
                }
            }
        }
    }
}
