/*
 * Shows the current user's profile and lets the user edit name and phone, switch on or off duty,
 * change the profile and header pictures, reload the photo from the server, and log out. onCreate
 * reads most displayed values from the SENSOR_TRANSPORT_SP shared-data store, and successful edits
 * write back through STUserInfo or STShareDataUtils. A duty change updates STSettingInfo, starts
 * or stops STSensorService, and posts a sensor record through STNetworkHandler, falling back to
 * the database upload queue. A picture choice passes a permission check, then an external
 * activity, and returns in onActivityResult, which shows the image and uploads or stores it. The
 * editableMode and offDutyDisabled flags decide what back navigation does.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.sensor.helper.OPRoundedTransformation;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STImageOptionUtils;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile activity
 *
 */

public class STUserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "STUserProfileActivity";
    private TextView userNameLabel, nameLabel, cancelAction, updateAction, mobileLabel;
    private EditText nameField, mobileField;
    private RelativeLayout containerLayout;
    private ProgressBar profileProgressBar;
    /**
     * Tap counter for the name-label gesture, paired with startMillis, which holds the time of the
     * first tap in the current three-second window rather than the latest tap.
     */
    private int count = 0;
    private long startMillis = 0;
    /**
     * Set true after an on-duty tap and false after an off-duty tap in this screen. proceedBack
     * reads it to open STMainActivity instead of just finishing. It starts false on each creation
     * and is not read from stored settings.
     */
    private boolean offDutyDisabled = false;
    private Button backButton;
    /**
     * Camera output file chosen in openCamera. If it is null when the camera result arrives,
     * onActivityResult rebuilds it from profileDir and fileName.
     */
    private File picture = null;
    /**
     * Request code for the next gallery pick. It is set before checkStoragePermissionForGallery so
     * that openGallery, possibly called later from onRequestPermissionsResult, knows whether the
     * pick is for the profile or the header picture.
     */
    private int requestCode;
    /**
     * Per-user name of the camera and download file, built in onCreate from the user id plus
     * _profile.jpg. It is null until onCreate runs.
     */
    private String fileName;
    /**
     * Directory for camera and downloaded profile photos. The trailing slash matters because
     * processDownloadedImage and the async task join it to fileName by plain string concatenation.
     */
    private String profileDir =  Environment.getExternalStorageDirectory().getAbsolutePath() +
                                 "/fenvitix/photo/profile/";
    /**
     * True while the edit form is shown. While it is true, the update action saves instead of
     * opening the form, and back closes the form instead of leaving the screen.
     */
    private boolean editableMode = false;
    private Button onDutyButton, offDutyButton;
    private LinearLayout uneditableLayout, editableLayout;
    private ImageView driverProfileImageView, headerBgImageView;

    private RelativeLayout progressLayout;
    private FloatingActionButton fab;
    /**
     * Set by uploadDutyStatus while a duty record request is pending. A second duty change is
     * queued while this is set.
     */
    private boolean isUploading;

    /**
     * Distinct codes that onActivityResult uses to tell which picker or camera result arrived. The
     * profile and header picks share openGallery and differ only by this code.
     */
    private static final int OP_SELECT_PROFILE_PICTURE_REQUEST_CODE = 114;
    private static final int OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE = 115;
    private static final int OP_SELECT_BG_PICTURE_REQUEST_CODE = 994;

    /**
     * Codes checked in onRequestPermissionsResult. A storage grant resumes openGallery with
     * whichever requestCode was last set.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * Local-time format for duty timestamps. createSensorInfo later reshapes its output for
     * upload.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    /**
     * Builds the screen from stored values. The user name fills the header, the name label and the
     * edit field, and the stored picture paths are loaded. It also wires the logout snackbar, the
     * hidden tap gesture, the duty toggles and the edit actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This must be set before any camera or download path runs, because openCamera,
        // onActivityResult and processDownloadedImage all build the photo file from it.
        fileName   = STUserInfo.getUserId(this) + "_profile" +".jpg";
        Log.d(TAG, "IKT-onCreate");
        setTitle("");
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout happens only through the snackbar action, not through the fab tap itself,
                // so dismissing the snackbar changes nothing.
                Snackbar.make(coordinatorLayout, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("logout_message"),
                        Snackbar.LENGTH_LONG).setAction(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("proceed_text") ,
                  new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                     // Clears the login flag and the stored sensor tag address. The service is
                     // stopped only if an instance exists, because getInstance can return null.
                     STUserInfo.setIsLogin(getApplicationContext(), false);
                     STSettingInfo.setSensorTagMacAddress(STUserProfileActivity.this,"");
                            if(STSensorService.getInstance() != null) {
                                STSensorService.getInstance().stopScanningTzSensor();
                                STSensorService.getInstance().stopSensorService();
                            }

                     Bundle params = new Bundle();
                     params.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getApplicationContext()));
                     params.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getApplicationContext()));
                     params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("logout_text"));
                     // The logout is logged under the LOGIN event with the localized logout text
                     // as the variant. The duty toggles use the same event with ON_DUTY and
                     // OFF_DUTY.
                     STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, params);

                            // The application exit call runs before the login screen is started,
                            // and this activity then finishes.
                            STMainApplication.getInstance().exit();
                     Intent intent = new Intent(STUserProfileActivity.this , STLoginActivity.class);
                     startActivity(intent);
                     finish();
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        }
                    }).show();
            }
        });
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // hasExtra is checked first because getStringExtra returns null for a missing extra, and
        // equalsIgnoreCase would then throw. An on-duty tap makes the hidden back button visible
        // again, and an off-duty tap hides it.
        if(getIntent().hasExtra("previousScreen") && getIntent().getStringExtra("previousScreen").equalsIgnoreCase("login")){
            backButton.setVisibility(View.GONE);
        }

        profileProgressBar = (ProgressBar) findViewById(R.id.profile_progress_bar);
        profileProgressBar.setVisibility(View.GONE);
        Button editBgButton = (Button) findViewById(R.id.edit_bg_button);
        editBgButton.setOnClickListener(this);

        userNameLabel = (TextView) findViewById(R.id.user_name_label);
        userNameLabel.setText(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "userName"));
        TextView nameTitleLabel = (TextView) findViewById(R.id.name_title_label);
        nameTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "userName"));

        TextView mobileTitleLabel = (TextView) findViewById(R.id.mobile_title_label);
        mobileTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("mobile_text"));

        mobileLabel  = (TextView) findViewById(R.id.mobile_label);

        String  mobile =  STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "phoneNumber");
        // A null or empty stored phone shows N/A in the read-only label. The edit field set
        // further down gets an empty string instead, so N/A is never submitted as a number.
        String mobileStr = mobile != null && !mobile.equals("") ? mobile : "N/A";
        mobileLabel.setText(mobileStr);

        TextView messageLabel = (TextView) findViewById(R.id.message_label);
        messageLabel.setText(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "emailAddress"));

        TextInputLayout nameTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        TextInputLayout phoneTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_phone);
        nameTextInputLayout.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        phoneTextInputLayout.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("mobile_text"));

        driverProfileImageView = (ImageView) findViewById(R.id.driver_profile_image);
        driverProfileImageView.setOnClickListener(this);

        headerBgImageView = (ImageView) findViewById(R.id.bg_header);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView messageTitleLabel = (TextView) findViewById(R.id.message_title_label);
        messageTitleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("email_text"));
        TextView changePasswordLabel = (TextView) findViewById(R.id.change_passwd_title_label);
        changePasswordLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_text"));
        TextView changeSubTitlePasswordLabel = (TextView) findViewById(R.id.change_passwd_label);
        changeSubTitlePasswordLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_password_desc_text"));

        TextView editProfileAction = (TextView) findViewById(R.id.edit_profile_action);
        editProfileAction.setOnClickListener(this);
        editProfileAction.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_text"));
        // Each call with a non-empty path also writes that path to profile_picture_path, so this
        // first call stores the value it just read.
        setupDriverProfilePicture(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "profile_picture_path"));



        // An empty or missing background path falls back to the bundled profile_bg drawable.
        setupDriverProfileBackgroundPicture(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "profile_background_path"));

        // Five taps on the name within three seconds open the login screen
        nameLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN counts, and it consumes the event; other actions return false.
                // For example, downs at 0, 600, 1200, 1800 and 2400 ms after the first give count
                // 5. A down 3001 ms after the window's first tap restarts at count 1, even if taps
                // kept coming.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (startMillis == 0 || (now - startMillis > 3000)) {
                        startMillis = now;
                        count = 1;
                    } else
                        count++;
                    // At exactly the fifth tap the is_login flag is set, the login screen opens
                    // and this activity finishes.
                    if (count == 5) {
                        // This writes true under "is_login", the flag STUserInfo.isLogin reads,
                        // through the shared-data helper rather than through STUserInfo.setIsLogin.
                        STShareDataUtils.setSharedBooleanData(STUserProfileActivity.this, "SENSOR_TRANSPORT_SP", "is_login", true);
                        Intent intent = new Intent(STUserProfileActivity.this , STLoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);

                    }
                    return true;
                }
                return false;
            }
        });

        onDutyButton = (Button) findViewById(R.id.on_dutty_button);
        offDutyButton = (Button) findViewById(R.id.off_dutty_button);
        onDutyButton.setOnClickListener(this);
        offDutyButton.setOnClickListener(this);

        onDutyButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("on_duty_text").toUpperCase());
        offDutyButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("off_duty_text"));

        // Non-Editable/Editable LinearLayout
        uneditableLayout = (LinearLayout) findViewById(R.id.content_uneditable_layout);
        editableLayout = (LinearLayout) findViewById(R.id.content_editable_layout);
        containerLayout = (RelativeLayout) findViewById(R.id.container_layout);
        updateAction = (TextView) findViewById(R.id.update_action);
        cancelAction = (TextView) findViewById(R.id.cancel_action);
        updateAction.setOnClickListener(this);
        cancelAction.setOnClickListener(this);
        // Cancel is visible only in edit mode. The update action serves as both the edit button
        // and the done button.
        cancelAction.setVisibility(View.GONE);

        updateAction.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_text").toUpperCase());
        cancelAction.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_text"));


        nameField = (EditText) findViewById(R.id.name_field);
        nameField.setText(STShareDataUtils.getSharedStringData(getApplicationContext() , "SENSOR_TRANSPORT_SP", "userName"));
        mobileField = (EditText) findViewById(R.id.phone_field);
        mobileField.setText(mobile != null && !mobile.equals("") ? mobile : "");

        RelativeLayout changePwdLayout = (RelativeLayout) findViewById(R.id.change_passwd_layout);
        changePwdLayout.setOnClickListener(this);

        // Paints the toggle backgrounds from STSettingInfo.isOffDutyEnabled. The duty click
        // handlers call it again after they change that setting.
        setupDutyButton();

        // GA: Screen view
        STUtils.recordScreenView(this, "STUserProfileActivity");
    }

    /**
     * In edit mode, back only closes the form. Outside edit mode it opens STMainActivity before
     * finishing if duty was turned on in this screen, and otherwise it only finishes. Both exits
     * use the same transition.
     */
    private void proceedBack() {
        if (offDutyDisabled) {
            if (editableMode) {
                closeTheGate();
            } else {
                Intent intent = new Intent(STUserProfileActivity.this , STMainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        }
        else {
            if (editableMode) {
                closeTheGate();
            } else {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        }
    }

    /**
     * The system back key follows the same rules as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * Single dispatcher, keyed by view id, for every view that registered this activity as its
     * click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                proceedBack();
                break;
            // Tapping the photo or the edit-photo action opens one dialog with three choices:
            // reload from the server, pick from the gallery, or take a camera photo. Only the
            // gallery choice sets requestCode; the camera path uses its own fixed code.
            case R.id.driver_profile_image:
            case R.id.edit_profile_action:
                new LovelyCustomDialog(this)
                        .setView(R.layout.profile_photo_option_layout)
                        .setTopColorRes(R.color.colorPrimary)
                        .setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("photo_profile_text"))
                        .setIcon(R.drawable.ic_user_white)
                        .setListener(R.id.reload_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadProfilePhoto();
                            }
                        })
                        .setListener(R.id.gallery_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // requestCode is set before the permission check because
                                // openGallery may run later from onRequestPermissionsResult and
                                // reads the field then.
                                requestCode = OP_SELECT_PROFILE_PICTURE_REQUEST_CODE;
                                checkStoragePermissionForGallery();
                            }
                        })
                        .setListener(R.id.camera_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCameraActivity();
                            }
                        })
                        .show();
                break;
            case R.id.edit_bg_button:
                // Same flow as the gallery choice, but the background code sends the result to the
                // header image and stores its path under profile_background_path.
                requestCode = OP_SELECT_BG_PICTURE_REQUEST_CODE;
                checkStoragePermissionForGallery();
                break;
            // The setting is switched and the toggle repainted before checkSensorServiceTransport
            // tries to start the service. One timestamp string is shared by the stored on-duty
            // time and the uploaded record.
            case R.id.on_dutty_button:
                String currDate = dateFormat.format(new Date());
                STSettingInfo.setOffDutyEnabled(this, false);
                STSettingInfo.setLastOnDutyTime(this,  currDate);
                setupDutyButton();
                checkSensorServiceTransport();
                // Marks that duty was turned on here, so back goes to STMainActivity. The back
                // button is shown again in case it was hidden after login.
                offDutyDisabled = true;

                Bundle params1 = new Bundle();
                params1.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getApplicationContext()));
                params1.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getApplicationContext()));
                params1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "ON_DUTY");
                STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, params1);

                STSensorInfo sensorInfo = createSensorInfo("on", currDate);
                uploadDutyStatus(sensorInfo, currDate);
                backButton.setVisibility(View.VISIBLE);
                break;
            // Turning duty off stops the running service instance if there is one and also calls
            // stopService. It then broadcasts OFF_DUTY_INTENT_FILTER for any receiver listening
            // for it. The last on-duty time is cleared to an empty string.
            case R.id.off_dutty_button:
                STSettingInfo.setOffDutyEnabled(this, true);
                STSettingInfo.setLastOnDutyTime(this,  "");
                setupDutyButton();
                if( STSensorService.getInstance() != null) {
                    STSensorService.getInstance().stopSensorService();
                }
                Intent serviceIntent = new Intent(STUserProfileActivity.this, STSensorService.class);
                stopService(serviceIntent);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getApplicationContext()));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getApplicationContext()));
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "OFF_DUTY");
                STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, params);
                Intent offDutyIntent = new Intent("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
                sendBroadcast(offDutyIntent);
                String date = dateFormat.format(new Date());
                // This reuses the sensorInfo variable declared in the on-duty case. All cases of a
                // Java switch share one scope, so assigning it here is enough.
                sensorInfo = createSensorInfo("off", date);
                uploadDutyStatus(sensorInfo, date);
                offDutyDisabled = false;
                backButton.setVisibility(View.GONE);
                break;
            // The first tap enters edit mode: the fab animates out, the two layouts swap, the app
            // bar collapses and the duty toggle is hidden. A tap while editing submits through
            // updateUserProfile, which leaves edit mode only when the request ends.
            case R.id.update_action:
                if (!editableMode) {
                    animateTakeOffFab();
                    editableLayout.setVisibility(View.VISIBLE);
                    uneditableLayout.setVisibility(View.GONE);
                    updateAction.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("done_btn_text"));
                    cancelAction.setVisibility(View.VISIBLE);
                    editableMode = true;
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                    appBarLayout.setExpanded(false);
                    findViewById(R.id.on_off_duty_layout).setVisibility(View.GONE);
                } else {
                    updateUserProfile();
                }
                break;
            case R.id.cancel_action:
                // Cancel leaves edit mode without clearing the fields, so edited text is shown
                // again the next time edit mode opens.
                closeTheGate();
                break;
            case R.id.change_passwd_layout:
                // Opens the password screen on top. This activity is not finished, so returning
                // comes back here.
                Intent changePasswordIntent = new Intent(STUserProfileActivity.this , STChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    /**
     * Builds a duty record from the last stored location, speed, bearing and tag address, with
     * every sensor reading set to NAN because a duty change takes no measurement. action is the
     * string on or off.
     */
    @NonNull
    private STSensorInfo createSensorInfo(String action, String currDate) {
        STSensorInfo sensorInfo = new STSensorInfo();
        sensorInfo.setLatitude(STSettingInfo.getLatitude(this));
        sensorInfo.setLongitude(STSettingInfo.getLongitude(this));
        sensorInfo.setSpeed(STSettingInfo.getSpeed(this));
        sensorInfo.setBearing(STSettingInfo.getBearing(this));
        sensorInfo.setTagAddress(STSettingInfo.getSensorTagMacAddress(this));
        sensorInfo.setLight("NAN");
        sensorInfo.setHumidity("NAN");
        sensorInfo.setTempAmbient("NAN");
        sensorInfo.setTempObj("NAN");
        sensorInfo.setAction(action);

        // The same NAN values are also sent in the measurements map under the temp, ambient, h2o
        // and light keys.
        HashMap<String, String> measurements = new HashMap<>();
        measurements.put("temp", "NAN");
        measurements.put("ambient", "NAN");
        measurements.put("h2o", "NAN");
        measurements.put("light", "NAN");
        sensorInfo.setSensorData(measurements);

        // Turns the formatted local time into an ISO-like stamp. A yyyy-MM-dd HH:mm:ss value
        // becomes yyyy-MM-ddTHH:mm:ss followed by the current UTC offset string.
        sensorInfo.setEventDate(currDate.replaceAll(" ", "T") + STUtils.getCurrentUtcOffsetString());
        return sensorInfo;
    }

    /**
     * Sends one duty record and shows the progress overlay. In onResponse the body is parsed as
     * JSON and its status field picks the outcome, while onFailure always queues the record.
     */
    private void uploadDutyStatus(final STSensorInfo sensorInfo, final String currDate) {
        // Only one duty upload runs at a time; a second on/off tap while a request is pending
        // is queued for a later upload. Every response and failure path below must reset
        // isUploading, or later duty changes are only queued.
        if (!isUploading) {
            isUploading = true;
            progressLayout.setVisibility(View.VISIBLE);
            STNetworkHandler networkHandler = new STNetworkHandler(this);
            networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        Log.d(TAG, "IKT-sensor-status: " + status);
                        // Status 202 counts as accepted and updates the ping counter. Statuses 401
                        // and 403 show the not-logged-in toast and drop the record without
                        // queueing it. Any other status, including a missing one that optString
                        // reads as an empty string, queues the record for later.
                        switch (status) {
                            case "401":
                            case "403":
                                Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(STUserProfileActivity.this).getStringValue("sensor_data_uploaded_not_login_toast"), Toast.LENGTH_SHORT).show();
                                isUploading = false;
                                break;
                            case "202":
                                isUploading = false;
                                // success
                                STSettingInfo.updatePingCounter(STUserProfileActivity.this, sensorInfo);
                                break;
                            default:
                                createSensorDataUploadQueue(sensorInfo, currDate);
                                Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(STUserProfileActivity.this).getStringValue("sensor_data_uploaded_failed_toast"), Toast.LENGTH_SHORT).show();
                                isUploading = false;
                                break;
                        }
                        progressLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        createSensorDataUploadQueue(sensorInfo, currDate);
                        Toast.makeText(STUserProfileActivity.this, "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                        isUploading = false;
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    // The message is compared with equals directly, so this path expects the
                    // handler to pass a non-null message. Unlike onResponse, both branches here
                    // queue the record, including for 401 and 403.
                    if (message.equals("401") || message.equals("403")) {
                        Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(STUserProfileActivity.this).getStringValue("sensor_data_uploaded_not_login_toast"), Toast.LENGTH_SHORT).show();
                        isUploading = false;
                    } else {
                        Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(STUserProfileActivity.this).getStringValue("sensor_data_uploaded_failed_toast"), Toast.LENGTH_SHORT).show();
                        isUploading = false;
                    }
                    createSensorDataUploadQueue(sensorInfo, currDate);
                    progressLayout.setVisibility(View.GONE);
                }
            });
            networkHandler.uploadSensorData(sensorInfo);
        } else {
            // While another duty upload is pending, the record goes straight to the database
            // queue. Calling the database here, rather than this class's
            // createSensorDataUploadQueue, leaves the pending request's isUploading flag and
            // overlay unchanged.
            STDatabaseHandler.getInstance(getApplicationContext()).createSensorDataUploadQueue(sensorInfo);
        }
    }

    /**
     * Queues the record in the database and ends the upload state by clearing isUploading and
     * hiding the overlay.
     */
    private void createSensorDataUploadQueue(STSensorInfo sensorInfo, String currDate) {
        STDatabaseHandler dbHandler = STDatabaseHandler.getInstance(this);
        dbHandler.createSensorDataUploadQueue(sensorInfo);
        isUploading = false;
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode by undoing each step of the update action's enter branch: the fab lands
     * back, the layouts swap back, the labels reset, the app bar expands and the duty toggle
     * returns. Outside edit mode it only replays the fab animation and reapplies the same
     * visibility.
     */
    private void closeTheGate() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
        fab.startAnimation(anim);
        fab.setVisibility(View.VISIBLE);
        editableLayout.setVisibility(View.GONE);
        uneditableLayout.setVisibility(View.VISIBLE);
        updateAction.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_text").toUpperCase());
        cancelAction.setVisibility(View.GONE);
        editableMode = false;
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
        findViewById(R.id.on_off_duty_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Checks that both fields are non-empty, name first, then patches the stored user JSON with
     * the new name and phone and sends the whole object. Stored values and labels change only in
     * onResponse. After a failure or a JSON error the form closes and the old labels stay.
     */
    private void updateUserProfile() {
        if(TextUtils.isEmpty(nameField.getText())){
            Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_name_text"), Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mobileField.getText())){
            Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_mobbile_text"), Toast.LENGTH_SHORT).show();
        }else {
            progressLayout.setVisibility(View.VISIBLE);
            // The stored user JSON must parse. If it does not, the JSONException branch below
            // reports failure without sending any request.
            String userInfoJSONData = STUserInfo.getUserJsonData(this);
            try {
                final JSONObject userInfoJSON = new JSONObject(userInfoJSONData);
                userInfoJSON.put("name", nameField.getText().toString());
                userInfoJSON.put("phone", mobileField.getText().toString());

                // send data to the server
                STNetworkHandler networkHandler = new STNetworkHandler(this);
                networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                    @Override
                    public void onResponse(String response) {
                        // Any response counts as success here; the response body is not inspected.
                        STUserInfo.setUserName(getApplicationContext(), nameField.getText().toString());
                        STUserInfo.setPhoneNumber(getApplicationContext(), mobileField.getText().toString());
                        STUserInfo.setUserJsonData(getApplicationContext(), userInfoJSON.toString());
                        nameLabel.setText(nameField.getText().toString());
                        userNameLabel.setText(nameField.getText().toString());
                        mobileLabel.setText(mobileField.getText().toString());
                        closeTheGate();
                        Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_profile_success_text"), Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(STUserProfileActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_profile_failed_text") + ": " + message, Toast.LENGTH_SHORT).show();
                        closeTheGate();
                        progressLayout.setVisibility(View.GONE);
                    }
                });
                networkHandler.updateUserProfile(userInfoJSON);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_profile_failed_text"), Toast.LENGTH_SHORT).show();
                closeTheGate();
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fab is set to GONE only when the take-off animation ends, so it stays on screen while it
     * animates out. closeTheGate sets it visible again.
     */
    private void animateTakeOffFab() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_takeoff);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fab.startAnimation(anim);
    }

    /**
     * Starts the sensor service only when all of these hold: the device reports Bluetooth LE, no
     * service instance exists yet, offline_on is false, and a non-empty ble_mac_address is stored.
     * A missing MAC or missing LE support shows a toast, while an existing instance or offline
     * mode does nothing.
     */
    private void checkSensorServiceTransport(){
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (STSensorService.getInstance() == null) {
                boolean offlineOn = STShareDataUtils.getSharedBooleanData(this, "SENSOR_TRANSPORT_SP", "offline_on");
                if ((!offlineOn)) {
                    String bleMac = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "ble_mac_address");
                    if (bleMac != null && !bleMac.equals(""))  {
                        startService(new Intent(this, STSensorService.class));
                    } else {
                        Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sensor_assigned_text"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("no_ble_support_toast"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exactly one of the two buttons gets a selected background, chosen only from the stored
     * off-duty flag.
     */
    private void setupDutyButton() {
        if (STSettingInfo.isOffDutyEnabled(this)) {
            onDutyButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
            offDutyButton.setBackgroundResource(R.drawable.far_right_toggle_selected_off_duty_bg);
        } else {
            onDutyButton.setBackgroundResource(R.drawable.far_left_toggle_selected_onduty_bg);
            offDutyButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
        }
    }

    // ************** Profile picture ***********************

    private void checkStoragePermissionForGallery() {
        // If WRITE_EXTERNAL_STORAGE is granted, the gallery opens at once. Otherwise the request
        // result arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE, which
        // opens the gallery if permission is granted. Both request branches ask the same way; the
        // rationale branch only shows a toast first.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            // Permission is already available, open gallery
            System.out.println("IKT-storage permission granted");
            openGallery();
        } else {

            // Permission is missing and must be requested.
            // Permission has not been granted. Therefore, prompt the user to grant permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(STUserProfileActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this,  STLanguageHandler.getInstance(this).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);

            } else {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }
    }

    /**
     * Opens an image picker on external media. The result returns to onActivityResult under
     * whichever code requestCode holds at this moment.
     */
    private void openGallery() {
        Intent theIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        theIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(theIntent, requestCode);
    }

    /**
     * Same permission pattern as the storage check, but for CAMERA. A grant in
     * onRequestPermissionsResult calls openCamera directly, and no storage permission is checked
     * on this path.
     */
    private void openCameraActivity() {

        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        System.out.println("IKT-cameraPermission: " + cameraPermission);
        if ( cameraPermission == PackageManager.PERMISSION_GRANTED) {

            // Permission is already available, open camera
            System.out.println("IKT-camera permission granted");
            openCamera();
        } else {

            // Permission is missing and must be requested.
            // Permission has not been granted. Therefore, prompt the user to grant permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(STUserProfileActivity.this,
                    Manifest.permission.CAMERA)) {

                System.out.println("IKT-camera permission NOT granted");
                Toast.makeText(this,  STLanguageHandler.getInstance(getApplicationContext()).getStringValue("camera_access_required_text"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // Permission has not been granted yet. Request it directly.
                System.out.println("IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Creates the photo directory if needed and points the camera at the per-user file, so each
     * photo replaces the previous one. picture is kept in a field because onActivityResult needs
     * the same file.
     */
    private void openCamera() {
        Intent theIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        File rootDir = new File( profileDir);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        picture = new File(rootDir, fileName);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(picture);
        } else {
            fileUri = FileProvider.getUriForFile(this,
                    "com.fenvitix.sensor.fms.provider", picture);
        }

        // Below Android N a file URI is passed; from N on, a FileProvider content URI is used,
        // because file URIs handed to other apps are refused there. EXTRA_OUTPUT makes the camera
        // write the full image to this URI, which is why onActivityResult reads the file rather
        // than the result intent.
        theIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(theIntent, OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE);
    }

    /**
     * Only the first grant result is checked, since each request asks for a single permission. An
     * empty array means the request was cancelled and is treated as a denial. Other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                    openGallery();
                } else {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access camera: granted by user");
                    openCamera();
                } else {
                    System.out.println("IKT-access camera: not granted by user");
                    Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("camera_not_granted_text"), Toast.LENGTH_LONG).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ignores any result other than RESULT_OK. A gallery result is resolved to a file path and
     * passed through STImageOptionUtils.upfilepath with a profile_picture or profile_background
     * tag, and it is used only if a URI comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OP_SELECT_PROFILE_PICTURE_REQUEST_CODE) {
                Uri selectedImage = intent.getData();
                if (selectedImage != null) {
                    String selectedPath = STImageOptionUtils.getRealPathFromURI(selectedImage, this);
                    Uri uri = STImageOptionUtils.upfilepath(selectedPath, this, false, "profile_picture");
                    if (uri != null) {
                        // setupDriverProfilePicture also stores the path under
                        // profile_picture_path, so this branch needs no separate write, unlike the
                        // background branch.
                        setupDriverProfilePicture(uri.getPath());
                        uploadProfilePhoto(uri);
                    }
                }
            } else if (requestCode == OP_SELECT_BG_PICTURE_REQUEST_CODE) {
                Uri selectedImage = intent.getData();
                if (selectedImage != null) {
                    String selectedPath = STImageOptionUtils.getRealPathFromURI(selectedImage, this);
                    Uri uri = STImageOptionUtils.upfilepath(selectedPath, this, false, "profile_background" );
                    if (uri != null) {
                        String path = uri.getPath();
                        setupDriverProfileBackgroundPicture(path);
                        STShareDataUtils.setSharedStringData(getApplicationContext(),
                        "SENSOR_TRANSPORT_SP", "profile_background_path", path);
                    }
                }
            } else if (requestCode == OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE) {
                // The camera writes to the picture file set in openCamera; if that field was lost,
                // the same per-user file is used again.
                if (picture == null) {
                    picture = new File(profileDir, fileName);
                }
                // The camera result intent is not read. The photo is taken from the file the
                // camera was told to write and is uploaded as a file URI.
                setupDriverProfilePicture(picture.getAbsolutePath());
                Uri uri = Uri.fromFile(picture);
                uploadProfilePhoto(uri);
            }
        }
    }

    /**
     * Posts the image and reports the result by toast. Any response shows the success text; among
     * failures, only 413 gets a message, the photo-too-large text, and other failures are only
     * logged. The locally shown picture is not reverted after a failure.
     */
    private void uploadProfilePhoto(Uri uri) {
        STNetworkHandler networkHandler = new STNetworkHandler(STUserProfileActivity.this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                Log.d("IKT-Profile-success", "onResponse: " + response);
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_profile_success_text"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d("IKT-Profile-failure", "onResponse: " + message);
                if (message != null && message.equals("413")) {
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("photo_too_large_text"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        networkHandler.uploadProfilePhoto(uri);
    }

    /**
     * Does nothing for a null or empty path. Otherwise it stores the path, loads the file with
     * Picasso while skipping the memory cache, so a file rewritten at the same path is read again,
     * applies OPRoundedTransformation, and plays a short animation.
     */
    private void setupDriverProfilePicture(String profilePicPath) {
        System.out.println("IKT-path: " + profilePicPath);
        if (profilePicPath != null && !profilePicPath.equals("")) {
            STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "profile_picture_path", profilePicPath );
            File destination = new File(profilePicPath);
            Picasso.with(getApplicationContext()).load(destination).memoryPolicy(MemoryPolicy.NO_CACHE).fit().transform(new OPRoundedTransformation(200, 4)).centerCrop().into(driverProfileImageView);

            Animation fetchPanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileImageView.startAnimation(fetchPanimation);
        }
    }

    /**
     * Unlike the profile picture, this load uses Picasso's default caching and does not store the
     * path; onActivityResult stores it.
     */
    private void setupDriverProfileBackgroundPicture(String profileBgPicPath) {
        if (profileBgPicPath != null && !profileBgPicPath.equals("")) {
            File destination = new File(profileBgPicPath);
            Picasso.with(getApplicationContext()).load(destination).into(headerBgImageView);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.profile_bg).fit().centerCrop().into(headerBgImageView);
        }

    }

    /**
     * Downloads profile photo from cloud
     */
    private void downloadProfilePhoto() {
        // Shows the small spinner and requests the photo. On success the body goes to
        // ProcessDownloadedImageAsync so the file write runs off the main thread; on failure the
        // handler's message is shown as a toast.
        profileProgressBar.setVisibility(View.VISIBLE);

        STNetworkHandler networkHandler = new STNetworkHandler(STUserProfileActivity.this);
        networkHandler.setDownloadListener(new STNetworkHandler.STFileDownloadListener() {
            @Override
            public void onDownloadSuccess(ResponseBody body) {
                // The spinner is hidden here and shown again at once by the task's onPreExecute.
                profileProgressBar.setVisibility(View.GONE);
                new ProcessDownloadedImageAsync(body).execute();
            }

            @Override
            public void onDownloadFailed(String errorMessage) {
                profileProgressBar.setVisibility(View.GONE);
                Toast.makeText(STUserProfileActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        networkHandler.downloadProfilePhoto();
    }

    /**
     * Writes the response stream to profileDir plus fileName, creating the directory first and
     * overwriting any earlier photo. It copies one byte per read call. It returns false if
     * opening, reading, writing or closing throws, and the outer catch covers close failures
     * raised in the finally block.
     */
    private boolean processDownloadedImage(ResponseBody body) {
        try {
            File rootDir = new File( profileDir);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

            InputStream is = null;
            FileOutputStream os = null;

            try {
                Log.d("DownloadImage", "Reading and writing file");

                is = body.byteStream();
                os = new FileOutputStream( profileDir + fileName);

                int current;

                while ((current = is.read()) != -1)
                    os.write(current);

            } catch (IOException e) {
                Log.d("DownloadImage", e.toString());
                return false;
            } finally {
                // The streams are closed in finally so they are released on both the success path
                // and the error path.
                if (is != null)
                    is.close();
                if (os != null) {
                    os.close();
                }
            }

        } catch (IOException e) {
            Log.d("DownloadImage", e.toString());
            return false;
        }

        return true;
    }

    // async task
    private class ProcessDownloadedImageAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Runs processDownloadedImage on a background thread, then loads the file at profileDir
         * plus fileName on the main thread. onPostExecute loads whatever file is at that path,
         * which also updates profile_picture_path through setupDriverProfilePicture.
         */
        private ResponseBody body;

        ProcessDownloadedImageAsync(ResponseBody body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            profileProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            processDownloadedImage(body);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Built by the same string joining, so it matches the path that processDownloadedImage
            // wrote.
            File imgFile = new  File(profileDir + fileName);
            setupDriverProfilePicture(imgFile.getAbsolutePath());
            profileProgressBar.setVisibility(View.GONE);
        }
    }

}
