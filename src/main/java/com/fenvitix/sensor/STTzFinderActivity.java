/*
 * Runs a Bluetooth sensor-finder screen: the rescan button starts and stops a scan, and each
 * device with an 8-character SN is listed with a status. Proceed then handles the listed devices
 * one at a time: the first row still marked Found is checked with DEFAULT_TOKEN. On a valid token
 * a new token is fetched over the network, written to the sensor, and the next Found row is taken
 * up. The tzDataHandler field is rebuilt for each phase (scan, check, write), and its callbacks
 * land on this activity. deviceList and updatedDevice carry the state between those phases.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class STTzFinderActivity extends AppCompatActivity implements
        View.OnClickListener,
        STTzDataHandler.STTzDataHandlerWriteListener,
        STTzDataHandler.STTzDataHandlerScanListener {

    private static final String TAG = "STTzFinderActivity";
    /**
     * Token used when connecting in check and write modes, and returned by parseResultData when
     * the server token is null.
     */
    public static final String DEFAULT_TOKEN = "000000";

    /**
     * Backing list for the adapter: each entry pairs a Device with one of the DEVICE_STATUS_*
     * strings. It is cleared on each new scan and deduplicated by SN in onScanDeviceFound.
     */
    private List<STTzDevice> deviceList = new ArrayList<>();

    private STDeviceListAdapter adapter;

    private ImageView radarImageView;
    private Button proceedButton;
    private Button rescanButton;
    private RelativeLayout progressLayout;
    private TextView progressLabel;
    private ListView listView;
    private TextView titleLabel;

    /**
     * Toggled only by the rescan button, which both starts and stops a scan from this one flag.
     */
    private boolean isScanning = false;

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;

    private STTzDataHandler tzDataHandler;
    /**
     * Formats the current time into the event date sent with the sensor upload in getToken.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Set in getToken's 202 branch and read by onConfigRead, so the token fetch must finish before
     * the write handler reports a config read. It refers to the same Device object held in
     * deviceList, so its Token and TripStatus changes show through that entry too.
     */
    private Device updatedDevice;

    /**
     * These strings drive the row colours in getView and are shown uppercased as the row label, so
     * changing a value changes both.
     */
    private static final String DEVICE_STATUS_FOUND = "Found";
    private static final String DEVICE_STATUS_ERROR = "Error";
    private static final String DEVICE_STATUS_SUCCESS = "Success";
    private static final String DEVICE_STATUS_PROCESSING = "Processing";

    private static final int SENSOR_TX_POWER_REQUEST_CODE = 114;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tz_finder);

        STMainApplication.getInstance().addActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The background service's TZ scan is paused while this screen scans; proceedBack restarts
        // it under narrower conditions.
        if(!STSettingInfo.getMode(getApplicationContext()).equals("none")){
            if (STSensorService.getInstance()!=null) {
                STSensorService.getInstance().stopScanningTzSensor();
            }
        }

        radarImageView = findViewById(R.id.radar_image_view);
        radarImageView.setVisibility(View.GONE);

        titleLabel = findViewById(R.id.title_label);
        titleLabel.setText("TZ Sensor Finder");

        listView = findViewById(R.id.device_list_view);
        adapter = new STDeviceListAdapter();
        listView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        // A context-only handler exists from the start, so onDestroy and the rescan stop branch
        // always have a handler to call stopScanning on.
        tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                .withContext(this)
                .build();

        setTitle("TZ Sensor");

        ImageView bgHeader = findViewById(R.id.bg_header);
        Picasso.with(getApplicationContext())
                .load(R.drawable.login_bg)
                .fit()
                .centerCrop()
                .into(bgHeader);

        progressLayout = findViewById(R.id.progress_layout);
        progressLabel = findViewById(R.id.loading_label);
        progressLabel.setText("Scanning config...");
        progressLayout.setVisibility(View.GONE);

        proceedButton = findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(this);
        // Proceed stays disabled until a scan is stopped with at least one device listed.
        enableProceedButton(false);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        rescanButton = findViewById(R.id.rescan_button);
        rescanButton.setOnClickListener(this);

        setupUiText();

        STUtils.recordScreenView(this, "STTzSettingActivity");
    }

    @Override
    protected void onDestroy() {
        // Stops whichever handler the field holds at that moment, since scan, check and getToken
        // each replace it.
        tzDataHandler.stopScanning();
        super.onDestroy();
    }

    private void changeStatusBarColor(){
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void startScanAnimation(){

        // The rescan button spins while the radar image first grows and then, when the grow ends,
        // switches to its own rotation instance.
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_finder);
        rescanButton.startAnimation(rotation);

        final Animation rotation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_finder);

        Animation zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished grow animation before the rotation starts, so the two are
                // not applied to the view together.
                radarImageView.clearAnimation();
                radarImageView.startAnimation(rotation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        radarImageView.setVisibility(View.VISIBLE);
        radarImageView.startAnimation(zoom);

    }

    private void stopScanAnimation(){
        rescanButton.clearAnimation();
        // Shrinks the radar and hides it only once the shrink ends; hiding it earlier would cut
        // the animation off.
        Animation zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                radarImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        radarImageView.startAnimation(zoom);

    }

    /**
     * Enabled state and background are set together so the button's look matches whether taps are
     * accepted.
     */
    private void enableProceedButton(boolean flag){
        proceedButton.setEnabled(flag);
        if(flag){
            proceedButton.setBackgroundResource(R.drawable.button_enabled_rounded);
        }else{
            proceedButton.setBackgroundResource(R.drawable.button_disabled_rounded);
        }
    }

    private void scan() {

        // Replaces the field with a scan-mode handler whose found devices arrive through
        // onScanDeviceFound.
        tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                .withContext(this)
                .scanListener(this)
                .connectionMode("scan")
                .build();
        tzDataHandler.scan();

    }

    private void check(Device device){

        Log.d(TAG, "check: IKT-checking device SN: "+device.SN);
        // Check mode connects to this one SN with DEFAULT_TOKEN; onValidToken and onInvalidToken
        // each stop the current handler and move the row on.
        tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                .withContext(this)
                .serialNumber(device.SN)
                .writeListener(this)
                .token(DEFAULT_TOKEN)
                .connectionMode("check")
                .checkedDevice(device)
                .build();
        tzDataHandler.scan();

    }

    private void update(Device device) {
        // Write mode for this SN, built without a token.
        tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                .withContext(this)
                .serialNumber(device.SN)
                .writeListener(this)
                .connectionMode("write")
                .build();
        tzDataHandler.scan();

    }

    private void updateDeviceStatus(Device device, String status){

        // Every entry with a matching SN is updated, then the list is refreshed once after the
        // loop.
        for (int i=0; i<deviceList.size(); i++){
            if(deviceList.get(i).getDevice().SN.equals(device.SN)){
                deviceList.get(i).setStatus(status);
            }
        }
        adapter.notifyDataSetChanged();

    }

    private Runnable createSensorScanRunnable(final Device device){
        Runnable rn = new Runnable() {
            @Override
            public void run() {
                scan();
            }
        };
        return rn;
    }

    /**
     * Captures the device as final so proceedChecking can post the check to run later.
     */
    private Runnable createSensorCheckRunnable(final Device device){
        Runnable rn = new Runnable() {
            @Override
            public void run() {
                check(device);
            }
        };
        return rn;
    }

    private void proceedBack(){

        // The service scan is restarted only when a mode is set and the sensor model setting
        // equals "TZ-BT04"; finish and the slide transition happen in every case.
        if(!STSettingInfo.getMode(getApplicationContext()).equals("none")){
            if(STSettingInfo.getSensorModel(getApplicationContext()).equals("TZ-BT04")) {
                if (STSensorService.getInstance() != null) {
                    STSensorService.getInstance().startScanTzSensor();
                }
            }
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * Takes at most one device per call: the first Found row is marked Processing and its check is
     * posted 1000 ms later. The break and the status change keep the same row from being picked
     * again. A list with rows but none Found does nothing.
     */
    private void proceedChecking(){

        if (deviceList.size()>0) {

            for (int i=0; i<deviceList.size(); i++){
                Device device = deviceList.get(i).getDevice();
                if(deviceList.get(i).getStatus().equals(DEVICE_STATUS_FOUND)) {
                    Handler handler = new Handler();
                    Runnable run = createSensorCheckRunnable(device);
                    handler.postDelayed(run, 1000);

                    deviceList.get(i).setStatus(DEVICE_STATUS_PROCESSING);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            Toast.makeText(this, "No device to be processed", Toast.LENGTH_SHORT).show();
        }

    }

    private void getToken(final Device device){

        // Logs only whether a JWT is stored, not its value.
        Log.d(TAG, "getToken: IKT-jwt: "
                + (STUserInfo.getToken(getApplicationContext()) != null ? "present" : "missing"));
        String date = dateFormat.format(new Date());

        STSensorInfo sensorInfo = new STSensorInfo();
        sensorInfo.setAction("scan");
        sensorInfo.setTagAddress(device.SN);
        sensorInfo.setEventDate(date);
        STNetworkHandler networkHandler = new STNetworkHandler(getApplicationContext());
        // Every failure code ends the same way: the row is marked Error, the spinner hides, and
        // proceedChecking moves on to the next Found device.
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onFailure(String response) {
                switch (response) {
                    case "401":

                        break;
                    case "403":

                        break;
                    default:

                        break;
                }
                updateDeviceStatus(device, DEVICE_STATUS_ERROR);
                progressLayout.setVisibility(View.GONE);
                proceedChecking();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.optString("status");
                    Log.d(TAG, "IKT-sensor-scan: "+responseStatus);
                    // Only status "202" continues the flow; other statuses just hide the progress
                    // layout.
                    switch (responseStatus) {
                        case "202":
                            Log.d(TAG, "onResponse: IKT-Got toket success");
                            String token = jsonObject.optString("token");
                            Log.d(TAG, "parseResultData: IKT-token-top: "+token);
                            // The padded token is stored on updatedDevice with TripStatus 1. The
                            // write handler below still connects with DEFAULT_TOKEN, and
                            // onConfigRead later writes the new token.
                            token = parseResultData(token);

                            updatedDevice = device;
                            updatedDevice.Token = token;
                            updatedDevice.TripStatus = 1;
                            Log.d(TAG, "parseResultData: IKT-token: "+token);
                            //connect bluetooth
                            tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                                    .withContext(STTzFinderActivity.this)
                                    .serialNumber(device.SN)
                                    .writeListener(STTzFinderActivity.this)
                                    .connectionMode("write")
                                    .token(DEFAULT_TOKEN)
                                    .build();
                            tzDataHandler.scan();


                            break;
                        case "401":

                            break;
                        case "403":

                            break;
                        default:

                            break;
                    }
                    progressLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                }

            }
        });
        networkHandler.uploadSensorData(sensorInfo);

    }

    // Left-pads the token with zeros to six digits
    private String parseResultData(String token){

        if(token!=null){
            // Example: "4821" has length 4, so the loop appends 6 - 4 = 2 zeros and gives
            // "004821". A token longer than six makes the loop bound negative, so the token comes
            // back unchanged.
            if(token.length() != 6){
                StringBuilder temp = new StringBuilder();
                String format = "0";
                int len = token.length();
                for(int i=0; i<6-len;i++){
                    temp.append(format);
                }
                token = temp.append(token).toString();
            }
        }else{
            token = DEFAULT_TOKEN;
        }

        return token;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    System.out.println("IKT-access storage: granted by user");

                } else {

                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(this,
                            STLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, proceedBack may restart the service's sensor scan.
        proceedBack();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                proceedBack();
                break;
            case R.id.proceed_button:
                // The button is disabled after the call, so a second tap cannot start a parallel
                // check while a row is Processing.
                proceedChecking();
                enableProceedButton(false);
                break;
            case R.id.rescan_button:
                // Stopping keeps the found list; starting clears it, resets the title and
                // refreshes the adapter before the new scan begins.
                if (isScanning){
                    tzDataHandler.stopScanning();
                    stopScanAnimation();
                    isScanning =false;
                    if (deviceList.size()>0){ //enable proceed button
                        enableProceedButton(true);
                    } else {
                        enableProceedButton(false);
                    }
                } else {
                    isScanning=true;
                    enableProceedButton(false);
                    deviceList.clear();
                    titleLabel.setText("TZ Sensor Finder");
                    adapter.notifyDataSetChanged();
                    scan();
                    startScanAnimation();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is looked at only for RESULT_OK with non-null data.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        case SENSOR_TX_POWER_REQUEST_CODE:
                            data.getStringExtra("dialog_intent_result");
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onConnected(final boolean connected) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets only the enabled state, posted to the UI thread because the callback may
                // come from another thread.
                proceedButton.setEnabled(connected);
            }
        });

    }

    @Override
    public void onConfigRead(Device device) {

        Log.d(TAG, "onConfigRead: device.SaveInterval:"+device.SaveInterval + ", device.TripStatus: " + device.TripStatus);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onConfigRead-run: IKT-writting new token now...");

                //start writing config
                boolean tripStatus = false;
                // writeConfig takes a boolean, derived from TripStatus 1, which getToken set.
                if (updatedDevice.TripStatus == 1){
                    tripStatus = true;
                }

                // Uses updatedDevice's values, not the device passed to this callback.
                tzDataHandler.writeConfig(updatedDevice.Token, updatedDevice.TransmitPower, updatedDevice.SaveInterval,
                        tripStatus);
            }
        });

    }

    @Override
    public void onConfigWritingStatusUpdated(final Device device, final String status, final boolean error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(STTzFinderActivity.this, device.SN + ": " +status, Toast.LENGTH_SHORT).show();
                // A progress message leaves the spinner visible; only an error hides it.
                if (error){
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onConfigWritingSuccess(final Device device) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the row Success, then proceedChecking picks the next Found row, which
                // chains the devices one after another.
                updateDeviceStatus(device, DEVICE_STATUS_SUCCESS);
                proceedChecking();
            }
        });

    }

    @Override
    public void onInvalidToken(final Device device) {

        // Scanning is stopped on the calling thread before the UI update is posted.
        tzDataHandler.stopScanning();

        Log.d(TAG, "run: IKT-onInvalidToken: token invalid: SN, token: "+device.SN + ", " + DEFAULT_TOKEN);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceStatus(device, DEVICE_STATUS_ERROR);
                proceedChecking();
            }
        });

    }

    @Override
    public void onValidToken(final Device device) {

        // Stops the check-mode handler before getToken builds the write-mode one.
        tzDataHandler.stopScanning();

        Log.d(TAG, "run: IKT-onValidToken: token valid: SN, token: "+device.SN + ", " + DEFAULT_TOKEN);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //start updating
                Toast.makeText(STTzFinderActivity.this, "Token 0000000 valid for SN "+ device.SN ,
                        Toast.LENGTH_SHORT).show();
                getToken(device);
            }
        });

    }

    /**
     * Keeps only devices whose SN is exactly 8 characters long, and at most one entry per SN, so
     * repeated advertisements from the same sensor do not add rows. The list change, the title and
     * the adapter refresh are all posted to the UI thread.
     */
    @Override
    public void onScanDeviceFound(final Device device) {
        if(device!=null) {
            if (device.SN != null) {
                if (device.SN.length() == 8) {

                    // The duplicate check runs inside the posted runnable, after any earlier
                    // posted adds, so two adverts of one SN arriving close together still give a
                    // single row.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            STTzDevice tzDevice = new STTzDevice(device, DEVICE_STATUS_FOUND);
                            boolean isNew = true;
                            for (int i = 0; i < deviceList.size(); i++) {
                                if (deviceList.get(i).getDevice().SN.equals(tzDevice.getDevice().SN)) {
                                    isNew = false;
                                }
                            }
                            if (isNew) {
                                deviceList.add(tzDevice);

                                // The count shown is the list size right after this find.
                                titleLabel.setText("TZ Sensor Found: "+deviceList.size());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Holds a row's child views so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView snLabel;
        TextView statusLabel;
        ProgressBar progressBar;
    }

    private class STDeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the item layout's own root layout parameters are
                // not applied.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tz_device_list_item, null);
                holder.snLabel = view.findViewById(R.id.sn_label);
                holder.statusLabel = view.findViewById(R.id.status_label);
                holder.progressBar = view.findViewById(R.id.progress_bar);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.snLabel.setText(deviceList.get(position).getDevice().SN);
            holder.statusLabel.setText(deviceList.get(position).getStatus().toUpperCase());

            // Every branch sets both the label and the progress bar visibility, because a recycled
            // view keeps whatever the previous row left. Processing shows the spinner in place of
            // the label.
            switch (deviceList.get(position).getStatus()){
                case DEVICE_STATUS_FOUND:

                    holder.statusLabel.setBackgroundResource(R.drawable.button_blue_rounded);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    break;
                case DEVICE_STATUS_PROCESSING:
                    holder.statusLabel.setBackgroundResource(R.drawable.button_blue_rounded);
                    holder.statusLabel.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case DEVICE_STATUS_ERROR:
                    holder.statusLabel.setBackgroundResource(R.drawable.button_red_rounded);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    break;
                case DEVICE_STATUS_SUCCESS:
                    holder.statusLabel.setBackgroundResource(R.drawable.button_green_rounded);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.statusLabel.setBackgroundResource(R.drawable.button_blue_rounded);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    break;

            }

            return view;
        }
    }

    /**
     * Pairs a scanned Device with its status string in the device list.
     */
    private class STTzDevice {

        private Device device;
        private String status;

        STTzDevice(Device device, String status){
            this.device = device;
            this.status = status;
        }

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    private void setupUiText(){


    }
}
