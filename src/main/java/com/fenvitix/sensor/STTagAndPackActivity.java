/*
 * Lets the user link one sensor to the app by filling a text field with its identifier and saving
 * it into settings. Which sensor model is stored decides how the field is filled: a short
 * Bluetooth LE scan that takes the first device advertising the expected name, or a ZXing barcode
 * scan whose result comes back through onActivityResult. A main-thread Handler carries scan
 * results and progress-dialog show and hide requests from the scan callback to the views.
 * startScan and stopScan pair the adapter scan with the application-wide crash resolver and a 2.5
 * second timeout, and onPause and onStop cancel that timeout. When opened with the "from_main"
 * extra, back navigation is held until a value has been stored.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

import org.altbeacon.bluetooth.BluetoothCrashResolver;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * The activity is its own LeScanCallback, so the same object is passed to startLeScan and
 * stopLeScan, and the adapter needs that identical instance to stop the scan.
 */
public class STTagAndPackActivity extends AppCompatActivity implements BluetoothAdapter.LeScanCallback {
    /**
     * Exact advertised name that onLeScan matches against; a device with a different name or no
     * name is skipped.
     */
    private static final String DEVICE_NAME = "CC2650 SensorTag";
    /**
     * Also passed as the screen name to recordScreenView at the end of onCreate.
     */
    private static final String TAG = STTagAndPackActivity.class.getSimpleName();

    private static final int MSG_STOP_SCANNING_DEVICE = 301; // message code for stop scanning
    // To show ProgressDialog bar
    private static final int MSG_START_SCANNING_DEVICE = 201; // message code for start scanning
    // For storing the scanned Device
    private static final int MSG_ADD_DEVICE = 401; // message code for add new device

    /**
     * Matched in onRequestPermissionsResult; a result with any other request code goes to the
     * superclass instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Set to true by storeSensorTag or by a 202 reply in registerSensorTag, and read only by
     * onBackPressed. It is not saved with instance state, so a newly created activity starts at
     * false.
     */
    private boolean isSensorTagStored = false;

    /**
     * One dialog serves both the BLE scan and the registration request. Because it cannot be
     * cancelled, only hide or dismiss calls from this class close it.
     */
    private ProgressDialog mProgress;
    private BluetoothAdapter mBluetoothAdapter;
    private EditText sensortagEditText;
    private Button assignButton;

    private Button backButton;
    private LinearLayout buttonLayout;
    private RelativeLayout macAddressLayout;
    private TextView sensortagLabel;
    private TextView sensortagHelpLabel;
    private TextView sensortagAssignmentLabel;
    private TextView sensortagCodeLabel;

    /**
     * startScan posts this with a 2500 ms delay to end the scan, and onPause and onStop remove it
     * if it is still pending.
     */
    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    // Handler for scan BTLE device
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built with the thread that creates the activity, which is the UI
            // thread. Scan callbacks can arrive off that thread, so they send messages here rather
            // than touching views themselves.
            switch (msg.what) {
                case MSG_ADD_DEVICE:
                    // obj is the device that onLeScan put into the message, and its MAC address
                    // string replaces whatever is in the field.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    sensortagEditText.setText(device.getAddress());
                    break;
                case MSG_STOP_SCANNING_DEVICE:
                    // hide rather than dismiss keeps the same dialog ready for the next scan or
                    // request.
                    mProgress.hide();
                    break;
                case MSG_START_SCANNING_DEVICE:
                    // obj is the status string sent by startScan. The isShowing check keeps a
                    // second start from calling show on a dialog that is already visible.
                    mProgress.setMessage(msg.obj.toString());
                    if(!mProgress.isShowing()){
                        mProgress.show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_and_pack);
        STMainApplication.getInstance().addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves the toolbar without the default activity label.
        setTitle("");

        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager.getAdapter returns null on hardware without Bluetooth, and onResume
        // finishes the activity in that case before any scan can run.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        sensortagLabel = (TextView) findViewById(R.id.sensortag_label);
        sensortagEditText = (EditText) findViewById(R.id.sensortag_mac);

        Button btn = (Button) findViewById(R.id.bluetooth_scanner_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The model is read again on every click, so a change made in the settings screen
                // takes effect without recreating this activity. For the other model the ZXing
                // scanner opens and its result fills the field in onActivityResult.
                String model = STSettingInfo.getSensorModel(STTagAndPackActivity.this.getApplicationContext());
                if (model.equals("CC2650S")) {
                    // sensortagCodeLabel is assigned later in onCreate, but no click can happen
                    // before onCreate returns, so it is set by the time this runs.
                    sensortagCodeLabel.setText("");
                    sensortagCodeLabel.setVisibility(View.GONE);

                    startScan();
                } else {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(STTagAndPackActivity.this);
                    String scanMessageText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("put_barcode_to_scan_label");
                    scanIntegrator.setPrompt(scanMessageText);
                    scanIntegrator.initiateScan();
                }
            }
        });

        backButton = (Button) findViewById(R.id.reg_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });
        // When opened from the main flow, the back button stays hidden until storeSensorTag or a
        // successful registration makes it visible again.
        if (getIntent().hasExtra("from_main")) {
            backButton.setVisibility(View.GONE);
        }

        assignButton = (Button) findViewById(R.id.assign_button);
        sensortagAssignmentLabel = (TextView) findViewById(R.id.sensortag_assignment_label);
        sensortagHelpLabel = (TextView) findViewById(R.id.sensortag_help_label);
        sensortagCodeLabel = (TextView) findViewById(R.id.sensortag_code);

        sensortagCodeLabel.setVisibility(View.GONE);

        macAddressLayout = (RelativeLayout) findViewById(R.id.mac_addrress_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_assignment_layout);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(animation);

        String assignmentButtonText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("set_sensor_text");
        assignButton.setText(assignmentButtonText.toUpperCase());

        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the BLE model the field holds a MAC address, and for the other model a
                // serial number. Either is stored exactly as typed or scanned, with no check on
                // its format.
                String macAddress = sensortagEditText.getText().toString();

                // An empty field shows a toast worded for the current model and runs
                // goyangTextField on the input row. Nothing is stored.
                if (macAddress.equals("")) {
                    String model = STSettingInfo.getSensorModel(getApplicationContext());

                    if (model.equals("CC2650S")) {
                        Toast.makeText(STTagAndPackActivity.this,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_mac_text"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(STTagAndPackActivity.this,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("tz_enter_sn"),
                                Toast.LENGTH_SHORT).show();
                    }

                    STUtils.goyangTextField(macAddressLayout);
                } else {
                    // When isOnline returns false the click does nothing and shows no message. The
                    // second argument is a fixed code that storeSensorTag saves next to the value.
                    if (isOnline()) {
                        storeSensorTag(macAddress, "13201114");
                    }
                }
            }
        });

        final ImageView senSorImage = (ImageView) findViewById(R.id.working_image_view);
        // Only these two package names get the tap handler on the sensor image. In other builds
        // tapping the image does nothing.
        if (getPackageName().equals("com.fenvitix.sensor.dmo") ||
                getPackageName().equals("com.fenvitix.sensor.uat")) {
            senSorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null instance is taken to mean the service is not running, so each tap
                    // either starts the service or stops it.
                    if (STSensorService.getInstance() == null) {
                        String deviceMacAddress = sensortagEditText.getText().toString();

                        if (TextUtils.isEmpty(deviceMacAddress)) {
                            Toast.makeText(STTagAndPackActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("specify_mac_text"),
                                    Toast.LENGTH_SHORT).show();
                            STUtils.goyangTextField(macAddressLayout);
                        } else {
                            // The address goes under ble_mac_address in the SENSOR_TRANSPORT_SP
                            // preferences before the service is started. stopSensorService removes
                            // the same key.
                            STShareDataUtils.setSharedStringData(STTagAndPackActivity.this.getApplicationContext(), "SENSOR_TRANSPORT_SP",
                                    "ble_mac_address", sensortagEditText.getText().toString());

                            startSensorService();
                        }
                    } else {
                        stopSensorService();
                    }
                }
            });
        }

        // Tapping the help label turns off sensor data upload on a running service. If no instance
        // exists, the tap has no effect.
        sensortagAssignmentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable sensor data upload if the sensor service is running
                if (STSensorService.getInstance() != null) {
                    STSensorService.getInstance().setUploadSensorDataEnable(false);
                }
            }
        });

        Button settingsButton = (Button) findViewById(R.id.setting_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(STTagAndPackActivity.this, STSettingActivity.class);
                STTagAndPackActivity.this.startActivity(intent);
                STTagAndPackActivity.this.overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        // Request location permission if it is not granted yet
        int permissionFine = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is checked through ContextCompat and coarse location through
        // ActivityCompat. Both resolve to the same permission check on the context.
        int permissionCoarse = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // Only fine location is requested, even when coarse is the one missing. After the
        // rationale toast the request is still made.
        if ((permissionFine != PackageManager.PERMISSION_GRANTED) || (permissionCoarse != PackageManager.PERMISSION_GRANTED)) {
            // Should we show an explanation?

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user
                String locationPermissionNeededText =STLanguageHandler.getInstance(this).getStringValue("location_service_needed_toast");
                Toast.makeText(this, locationPermissionNeededText, Toast.LENGTH_SHORT).show();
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
        // The hint is set on the TextInputLayout rather than on the EditText, so the wrapper shows
        // the floating label.
        TextInputLayout inputLayoutMac = (TextInputLayout) findViewById(R.id.input_layout_mac);

        // The same model value chooses the labels, the hint, the picture and which stored setting
        // fills the field at start.
        String model = STSettingInfo.getSensorModel(getApplicationContext());

        if (model.equals("CC2650S")) {
            String storedSensorTagMacAddress = STSettingInfo.getSensorTagMacAddress(this);
            // A null or empty stored address leaves the field blank. Any other value fills it, so
            // reopening the screen shows what was last saved.
            if (storedSensorTagMacAddress != null) {
                if (!storedSensorTagMacAddress.equals("")) {
                    sensortagEditText.setText(storedSensorTagMacAddress);
                }
            }

            sensortagAssignmentLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ti_sensor_help_text"));
            sensortagLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ti_scan_text"));
            inputLayoutMac.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ti_scan_hint"));
            senSorImage.setImageResource(R.drawable.sensortags);
        } else {
            // The other model keeps a serial number in its own setting, separate from the MAC
            // address, so switching models never shows one value in the other's place.
            String storedSensorSerialNumber = STSettingInfo.getTzSensorSerialNumber(this);
            if (storedSensorSerialNumber != null) {
                if (!storedSensorSerialNumber.equals("")) {
                    sensortagEditText.setText(storedSensorSerialNumber);
                }
            }

            sensortagAssignmentLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("tz_sensor_help_text"));
            sensortagLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("tz_scan_text"));
            inputLayoutMac.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("tz_scan_hint"));
            senSorImage.setImageResource(R.drawable.tz_bt04_sensor);
        }

        STUtils.recordScreenView(this, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan or a null intent is ignored with no message. parseActivityResult
        // returns null when the request code is not the ZXing one, and that case shows the no-data
        // toast.
        if (resultCode == RESULT_OK && intent != null) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                // A result with no contents becomes an empty string, which clears the field
                // instead of writing "null" into it.
                if (scanContent == null)
                    scanContent = "";

                sensortagEditText.setText(scanContent);

            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_scan_data_received_toast"),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Only one permission is requested, so only the first entry is checked. On denial
                // a long toast appears and the activity stays open.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // nothing to do
                } else {
                    String locationNotGrantedText = STLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast");
                    Toast.makeText(this, locationNotGrantedText, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initializes and Enables Bluetooth;
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            finish();
            return;
        } else {
            // Check low energy support
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Get a newer device
                Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast"), Toast.LENGTH_SHORT).show();
                finish();

                return;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // dismiss here, unlike hide in the handler, removes the dialog window so it does not
        // outlive the visible activity.
        mProgress.dismiss();
        // Cancel any scans in progress
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mBluetoothAdapter != null) {
            // Stops any active scan directly, because the 2.5 second timeout that would have done
            // so was just removed.
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the cleanup from onPause for the case where the activity is stopped.
        mProgress.dismiss();
        // Cancel any scans in progress
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.removeCallbacks(mStartRunnable);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from the main flow with nothing stored yet, back shows a prompt and stays on this
        // screen.
        if (getIntent().hasExtra("from_main")) {
            if (isSensorTagStored == true) {
                super.onBackPressed();
                finish();
                // The custom exit animation is set right after finishing, so it replaces the
                // default transition.
                overridePendingTransition(R.anim.normal, R.anim.topin);
            } else {
                String setupTagText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("setup_sensor_text");
                Toast.makeText(this, setupTagText, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
    }

    /**
     * The resolver lives in the application object, so every activity that scans shares one
     * instance and its record of seen devices.
     */
    private BluetoothCrashResolver getBluetoothCrashResolver() {
        STMainApplication application = (STMainApplication) getApplication();
        BluetoothCrashResolver resolver = application.getBluetoothCrashResolver();
        return resolver;
    }

    /**
     * Saves locally only, with no network call. The BLE model stores the value as the tag MAC
     * address and the other model as the serial number, and both store the code. Both branches
     * then set isSensorTagStored and show the back button, which releases the back lock in
     * onBackPressed.
     */
    private void storeSensorTag(String mac, String code) {
        String model = STSettingInfo.getSensorModel(getApplicationContext());

        if (model.equals("CC2650S")) {
            STSettingInfo.setSensorTagMacAddress(this, mac);
            STSettingInfo.setSensorTagCode(this, code);

            String setSensorMacText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_mac_set_text");
            Toast.makeText(this, setSensorMacText, Toast.LENGTH_SHORT).show();
            isSensorTagStored = true;
            backButton.setVisibility(View.VISIBLE);
        } else {
            STSettingInfo.setTzSensorSerialNumber(this, mac);
            STSettingInfo.setSensorTagCode(this, code);
            String setTzSensorSn = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("tz_sn_set");
            Toast.makeText(this, setTzSensorSn, Toast.LENGTH_SHORT).show();
            isSensorTagStored = true;
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the barcode through STNetworkHandler and handles the reply in a listener. The progress
     * dialog and the disabled assign button stay in place until one of the listener branches hides
     * the dialog and re-enables the button.
     */
    private void registerSensorTag(String barcode) {
        String buttonLoadingText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading");
        mProgress.setMessage(buttonLoadingText);
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
        assignButton.setEnabled(false);

        STNetworkHandler networkService = new STNetworkHandler(STTagAndPackActivity.this);
        STNetworkHandler.OPNetworkServiceListener networkListener = new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // optString returns the value as text and gives an empty string when the key
                    // is missing, so a numeric 202 still matches the "202" case. An empty or
                    // unknown status goes to the default branch.
                    String status = responseJson.optString("status");

                    System.out.println("IKT-sensor-registration-status: " + status);

                    switch (status) {
                        // For example, a reply of {"status":"202","tag":{"tagCd":"X1"}} clears the
                        // field and shows "Success. SensorTag Code: X1".
                        case HttpURLConnection.HTTP_ACCEPTED + "": // 202
                            sensortagEditText.setText("");
                            assignButton.setEnabled(true);
                            mProgress.hide();

                            JSONObject tagJson = responseJson.optJSONObject("tag");
                            sensortagCodeLabel.setText("Success. SensorTag Code: " + tagJson.optString("tagCd"));
                            sensortagCodeLabel.setVisibility(View.VISIBLE);
                            isSensorTagStored = true;
                            backButton.setVisibility(View.VISIBLE);
                            break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED + "": // 401
                        case HttpURLConnection.HTTP_FORBIDDEN + "": // 403
                            Toast.makeText(STTagAndPackActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_logoff_login_message"),
                                    Toast.LENGTH_LONG).show();
                            // On 401 or 403 the button stays disabled, so on this screen the user
                            // cannot send again after the sign-in prompt.
                            assignButton.setEnabled(false);
                            mProgress.hide();

                            break;
                        default:
                            Toast.makeText(STTagAndPackActivity.this,
                                    STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                                    Toast.LENGTH_LONG).show();
                            assignButton.setEnabled(true);
                            mProgress.hide();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or any other exception in the branches
                    // above, lands here. The button becomes usable again and a generic toast
                    // appears.
                    assignButton.setEnabled(true);
                    mProgress.hide();
                    Toast.makeText(STTagAndPackActivity.this, "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                // A transport-level failure is handled like an unknown status: an apology toast,
                // the button enabled again and the dialog hidden.
                Toast.makeText(STTagAndPackActivity.this,
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_LONG).show();
                assignButton.setEnabled(true);
                mProgress.hide();
            }
        };

        networkService.setNetworkServiceListener(networkListener);
        networkService.registerSensor(barcode);

    }

    private boolean isOnline() {
        // Only the network type "0" counts as offline, and every other value, null included,
        // counts as online. For example, "0" gives false and "1" gives true.
        return !"0".equals(STSystemUtils.getNetworkType(this));
    }

    ///
    /// Required callback functions when scanning on BTLE device.
    ///
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Every scanned device is reported to the crash resolver, before and regardless of the
        // name check below.
        getBluetoothCrashResolver().notifyScannedDevice(device, this);

        // getName can return null. Calling equals on the constant with a null argument just
        // returns false, so devices without a name are skipped without an exception.
        if (DEVICE_NAME.equals(device.getName())) {
            mHandler.sendMessage(Message.obtain(null, MSG_ADD_DEVICE, device));

            // The first matching device ends the scan early. The timeout runnable is still posted
            // and calls stopScan again when it fires.
            stopScan();

        }
    }

    /**
     * Expects a non-null adapter, which onResume ensures by finishing the activity otherwise. The
     * crash resolver starts before the LE scan so it sees the whole session.
     */
    private void startScan() {
        getBluetoothCrashResolver().start();
        mBluetoothAdapter.startLeScan(this);
        setProgressBarIndeterminateVisibility(true);
        // The dialog is shown through the handler, so the message and the dialog state change on
        // the UI thread.
        mHandler.sendMessage(Message.obtain(null, MSG_START_SCANNING_DEVICE, "Discovering Sensor Tag"));
        // Stops scanning after 2.5 seconds.
        mHandler.postDelayed(mStopRunnable, 2500);
    }

    private void stopScan() {
        // Can run on the scan callback thread through onLeScan or on the UI thread through the
        // timeout, which is why hiding the dialog goes through a handler message instead of a
        // direct call.
        mBluetoothAdapter.stopLeScan(this);
        setProgressBarIndeterminateVisibility(false);
        mHandler.sendMessage(Message.obtain(null, MSG_STOP_SCANNING_DEVICE, "Stop"));
        try {
            // An IllegalArgumentException from stopping the resolver is printed and swallowed, so
            // the scan and dialog state already reset above stay as they are.
            getBluetoothCrashResolver().stop();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without LE support a combined toast explains that the service cannot start. If an instance
     * already exists, nothing happens.
     */
    private void startSensorService() {
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (STSensorService.getInstance() == null) {
                // The sensor_service_required flag is set to true before the service starts, and
                // stopSensorService sets it back to false.
                STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP",
                        "sensor_service_required", true);
                startService(new Intent(getApplicationContext(), STSensorService.class));
            }
        } else {
            Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast")
                    + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_start_sensor_toast"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void stopSensorService() {
        // The flag and the stored address are cleared before the running instance is asked to
        // stop, so the preferences no longer ask for the service even when no instance is found.
        STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP",
                "sensor_service_required", false);

        STShareDataUtils.removeSharedPreferences(getApplicationContext(), "SENSOR_TRANSPORT_SP",
                "ble_mac_address");

        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().stopSensorService();
        }
    }


}
