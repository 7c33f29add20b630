/*
 * Runs the signed-in user's profile screen: stored user details, profile and header pictures, an
 * on/off duty toggle, and logout. Picture choices go to the gallery or the camera, each behind a
 * permission check, or to a server download. Results come back in onActivityResult, keyed by
 * request code, and are shown with Picasso; profile pictures are also uploaded. The duty toggle
 * saves the setting, starts or stops the sensor service, sends a broadcast, and uploads a status
 * record built by createSensorInfo, which is queued locally when it cannot be sent. Shared fields
 * carry state between calls, notably requestCode, picture and isUploading.
 */
package com.fenvitix.sensor.fragment;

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
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STChangePasswordActivity;
import com.fenvitix.sensor.STLoginActivity;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.helper.OPRoundedTransformation;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.reward.STRewardPointActivity;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STImageOptionUtils;
import com.fenvitix.sensor.utils.STConstant;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the views wired in onCreateView; onClick dispatches on the
 * view id, so every new clickable view needs both a setOnClickListener call there and a case in
 * onClick.
 */
public class STProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "STProfileFragment";
    /**
     * The three activity request codes tell onActivityResult which flow produced a result: profile
     * picture from the gallery, background picture from the gallery, or profile picture from the
     * camera.
     */
    private static final int OP_SELECT_PROFILE_PICTURE_REQUEST_CODE = 114;
    private static final int OP_SELECT_BG_PICTURE_REQUEST_CODE = 994;
    private static final int OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE = 115;
    /**
     * Permission request codes that onRequestPermissionsResult matches to resume the gallery or
     * the camera flow after the user answers.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    private TextView cancelAction,updateAction;
    private LinearLayout editableLayout,uneditableLayout;
    private View view;
    private EditText nameField,mobileField;
    private int count = 0;
    private long startMillis = 0;
    /**
     * Set to true by the on-duty button and to false by the off-duty button; proceedBack is the
     * only reader.
     */
    private boolean offDutyDisabled = false;
    private ImageView driverProfileImageView,headerBgImageView;
    private Button offDutyButton, onDutyButton;
    /**
     * Holds the gallery request code chosen by the tapped option. openGallery may run later from
     * the permission callback, so the choice has to live in a field rather than be passed as an
     * argument.
     */
    private int requestCode;
    /**
     * Target file for the camera capture. It is null again after the fragment is recreated, so
     * onActivityResult rebuilds it from profileDir and fileName.
     */
    private File picture = null;
    private RelativeLayout progressLayout;
    /**
     * True while a duty status upload is in flight. A second toggle during that time skips the
     * network and queues its record in the database instead. Every response and failure branch
     * resets it.
     */
    private boolean isUploading;
    private ProgressBar profileProgressBar;
    /**
     * Directory on external storage. The camera capture and the downloaded photo are both written
     * to profileDir plus fileName, so each one overwrites the other.
     */
    private String profileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvitix/photo/profile/";
    /**
     * Set in onCreateView from the user id, so a user id of 42 gives "42_profile.jpg". Camera,
     * download and async display all depend on it being set first.
     */
    private String fileName;
    /**
     * Formats duty timestamps in local time with the default locale; createSensorInfo reshapes the
     * result into the event date.
     */
    private SimpleDateFormat dateFormat;
    /**
     * True while the editable layout is shown. The update action uses it to choose between
     * entering edit mode and saving.
     */
    private boolean editableMode = false;
    private TextView userNameLabel,nameLabel,mobileLabel;

    /**
     * Writes a downloaded photo to disk off the main thread, then shows it from that file on the
     * main thread.
     */
    private class ProcessDownloadedImageAsync extends AsyncTask<Void, Void, Void> {
        private ResponseBody body;

        ProcessDownloadedImageAsync(ResponseBody body) {
            this.body = body;
        }

        /**
         * Runs on the UI thread before the write starts, so it is safe to touch the progress bar
         * here.
         */
        protected void onPreExecute() {
            profileProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread. The boolean returned by processDownloadedImage is not passed to
         * onPostExecute.
         */
        protected Void doInBackground(Void... param) {
            processDownloadedImage(body);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The fragment may have detached during the write; without a context there is nothing
            // to show and Picasso cannot be used.
            if (getContext() == null) {
                return;
            }
            // Rebuilds the same path that processDownloadedImage wrote. setupDriverProfilePicture
            // also saves this path to shared preferences.
            File file = new File(profileDir+fileName);
            setupDriverProfilePicture(file.getAbsolutePath());
            profileProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the date
     * format is built here once and reused for every duty timestamp.
     */
    public STProfileFragment() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Makes this toolbar the host's action bar; the cast requires the host activity to be an
        // AppCompatActivity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // fileName must be set before any picture setup, camera capture or download below uses it.
        fileName = STUserInfo.getUserId(getContext())+"_profile.jpg";
        TextView title = (TextView)view.findViewById(R.id.profile_title);
        // On-screen text comes from STLanguageHandler lookups by key, not from Android string
        // resources.
        title.setText(STLanguageHandler.getInstance(getContext()).getStringValue("profile_text"));

        Button logoutButton = (Button)view.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        driverProfileImageView = (ImageView)view.findViewById(R.id.driver_profile_image);
        headerBgImageView = (ImageView)view.findViewById(R.id.bg_header);
        // Restores the last shown profile picture from preferences. A null or empty path leaves
        // the layout's default image, because setupDriverProfilePicture ignores it.
        setupDriverProfilePicture(STShareDataUtils.getSharedStringData(getContext(),
                "SENSOR_TRANSPORT_SP","profile_picture_path"));
        // Restores the header background; a null or empty stored path falls back to the bundled
        // profile_bg drawable.
        setupDriverProfileBackgroundPicture(STShareDataUtils.getSharedStringData(getContext(),
                "SENSOR_TRANSPORT_SP","profile_background_path"));

        //setup progress bar
        profileProgressBar = (ProgressBar) view.findViewById(R.id.profile_progress_bar);
        // The progress bar stays hidden until a photo download or its async write starts.
        profileProgressBar.setVisibility(View.GONE);

        Button editBgButton = (Button)view.findViewById(R.id.edit_bg_button);
        editBgButton.setOnClickListener(this);

        userNameLabel = (TextView)view.findViewById(R.id.user_name_label);
        // The stored user name appears in the header, the name row and the edit field. All three
        // are refreshed only after a successful profile update.
        userNameLabel.setText(STShareDataUtils.getSharedStringData(getContext(),"SENSOR_TRANSPORT_SP",
                "userName"));

        TextView nameTitleLabel = (TextView)view.findViewById(R.id.name_title_label);
        nameTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("name_text"));

        nameLabel = (TextView)view.findViewById(R.id.name_label);
        nameLabel.setText(STShareDataUtils.getSharedStringData(getContext(),"SENSOR_TRANSPORT_SP",
                "userName"));

        TextView mobileTitleLabel = (TextView)view.findViewById(R.id.mobile_title_label);
        mobileTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("mobile_text"));

        mobileLabel = (TextView)view.findViewById(R.id.mobile_label);
        // One stored phone number feeds both the read-only label and the edit field below.
        String phoneNumber = STShareDataUtils.getSharedStringData(getContext(),"SENSOR_TRANSPORT_SP",
                "phoneNumber");
        // A null or empty number shows as "N/A" in the label, while the edit field further down is
        // left empty so validation will ask for a number.
        if (phoneNumber != null && !phoneNumber.equals("")){
            mobileLabel.setText(phoneNumber);
        } else {
            mobileLabel.setText("N/A");
        }

        // The email comes from preferences and has no edit field on this screen.
        TextView emailLabel = (TextView)view.findViewById(R.id.message_label);
        emailLabel.setText(STShareDataUtils.getSharedStringData(getContext(),"SENSOR_TRANSPORT_SP",
                "emailAddress"));

        TextInputLayout fieldNameLabelLayout = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        TextInputLayout fieldMobileLabelLayout = (TextInputLayout) view.findViewById(R.id.input_layout_phone);

        fieldNameLabelLayout.setHint(STLanguageHandler.getInstance(getContext()).getStringValue("name_text"));
        fieldMobileLabelLayout.setHint(STLanguageHandler.getInstance(getContext()).getStringValue("mobile_text"));


        // Looks the profile image up again and makes it tappable; a tap opens the same photo
        // option dialog as the edit action.
        driverProfileImageView = (ImageView) view.findViewById(R.id.driver_profile_image);
        driverProfileImageView.setOnClickListener(this);
        headerBgImageView = (ImageView)view.findViewById(R.id.bg_header);
        // Full-screen overlay shown during profile saves and duty uploads; each completion path
        // hides it again.
        progressLayout = (RelativeLayout)view.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView mailLabel = (TextView)view.findViewById(R.id.message_title_label);
        mailLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("email_text"));

        TextView pwdTitleLabel = (TextView)view.findViewById(R.id.change_passwd_title_label);
        pwdTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("change_password_text"));

        TextView pwdLabel = (TextView)view.findViewById(R.id.change_passwd_label);
        pwdLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("change_password_desc_text"));

        TextView editProfileAction = (TextView)view.findViewById(R.id.edit_profile_action);
        editProfileAction.setOnClickListener(this);
        editProfileAction.setText(STLanguageHandler.getInstance(getContext()).getStringValue("edit_text"));

        // The ids keep the spelling "on_dutty" and "off_dutty" used in the layout.
        onDutyButton = (Button)view.findViewById(R.id.on_dutty_button);
        offDutyButton = (Button)view.findViewById(R.id.off_dutty_button);
        onDutyButton.setOnClickListener(this);
        offDutyButton.setOnClickListener(this);

        // Only the on-duty label is upper-cased; the off-duty label keeps the case that
        // STLanguageHandler returns.
        onDutyButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("on_duty_text").toUpperCase());
        offDutyButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("off_duty_text"));

        // Exactly one of these two layouts is visible at a time. The update action and
        // closeTheGate swap them.
        uneditableLayout = (LinearLayout) view.findViewById(R.id.content_uneditable_layout);
        editableLayout = (LinearLayout) view.findViewById(R.id.content_editable_layout);
        RelativeLayout containerLayout = (RelativeLayout)view.findViewById(R.id.container_layout);

        updateAction = (TextView)view.findViewById(R.id.update_action);
        cancelAction = (TextView)view.findViewById(R.id.cancel_action);
        updateAction.setOnClickListener(this);
        cancelAction.setOnClickListener(this);
        // Cancel is only offered while editing.
        cancelAction.setVisibility(View.GONE);

        // The same view acts as "Edit" in read-only mode and "Done" in edit mode.
        updateAction.setText(STLanguageHandler.getInstance(getContext()).getStringValue("edit_text").toUpperCase());
        cancelAction.setText(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text"));

        // set real values
        nameField = (EditText)view.findViewById(R.id.name_field);
        // Fields are prefilled with the stored values, so saving without changes resends the
        // current name and phone.
        nameField.setText(STShareDataUtils.getSharedStringData(getContext(),"SENSOR_TRANSPORT_SP",
                "userName"));

        mobileField = (EditText)view.findViewById(R.id.phone_field);
        if (phoneNumber != null && !phoneNumber.equals("")){
            mobileField.setText(phoneNumber);
        } else {
            mobileField.setText("");
        }

        RelativeLayout changePasswordLayout = (RelativeLayout)view.findViewById(R.id.change_passwd_layout);
        changePasswordLayout.setOnClickListener(this);

        // Paints the toggle from the persisted off-duty setting, so the screen reflects the state
        // saved in an earlier session.
        setupDutyButton();

        ImageView userIconView = (ImageView)view.findViewById(R.id.user_icon);
        ImageView mobileIconView = (ImageView)view.findViewById(R.id.mobile_icon);
        ImageView messageIconView = (ImageView)view.findViewById(R.id.message_icon);
        ImageView passwdIconView = (ImageView)view.findViewById(R.id.passwd_icon);

        // Each row icon is tinted with the accent color through STUtils.changeDrawableColor.
        userIconView.setImageDrawable(STUtils.changeDrawableColor(getContext(),R.drawable.user,R.color.colorAccent));
        mobileIconView.setImageDrawable(STUtils.changeDrawableColor(getContext(),R.drawable.mobile,R.color.colorAccent));
        messageIconView.setImageDrawable(STUtils.changeDrawableColor(getContext(),R.drawable.message,R.color.colorAccent));
        passwdIconView.setImageDrawable(STUtils.changeDrawableColor(getContext(),R.drawable.ic_password,R.color.colorAccent));
        LinearLayout rewardPointLayout = (LinearLayout)view.findViewById(R.id.reward_point_layout);
        rewardPointLayout.setOnClickListener(this);

        // The reward entry is shown only when STSystemUtils.isDMO returns true for the host
        // activity.
        if (STSystemUtils.isDMO(getActivity())) {
            rewardPointLayout.setVisibility(View.VISIBLE);
        } else {
            rewardPointLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the platform status bar height in pixels, found by looking up the
     * "status_bar_height" dimension in the android package by name.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no resource has that name, so the method then returns 0
        // rather than throwing.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Highlights whichever half of the toggle matches the stored setting. Callers save the setting
     * first and then call this to repaint.
     */
    private void setupDutyButton() {
        if (STSettingInfo.isOffDutyEnabled(getContext())) {
            //disable on duty button and enable offduty button
            onDutyButton.setBackgroundResource(R.drawable.far_left_toggle_off_duty_bg);
            offDutyButton.setBackgroundResource(R.drawable.far_right_toggle_selected_off_duty_bg);
        } else {
            onDutyButton.setBackgroundResource(R.drawable.far_left_toggle_selected_onduty_bg);
            offDutyButton.setBackgroundResource(R.drawable.far_right_toggle_on_duty_bg);
        }
    }

    /**
     * Opens the gallery right away if write storage permission is held. Otherwise it asks for it
     * under MY_PERMISSIONS_REQUEST_STORAGE, and onRequestPermissionsResult opens the gallery once
     * the permission is granted.
     */
    private void checkStoragePermissionForGallery() {
        int result = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-storage permission granted");
            openGallery();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When the system says a rationale should be shown, a toast explains the need before
            // the same request is made again.
            Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    /**
     * Starts an image picker on the MediaStore images collection, using whichever request code the
     * caller stored in the requestCode field.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent,requestCode);
    }

    /**
     * Mirrors the storage check for the camera: it captures at once if permission is held,
     * otherwise it requests CAMERA under MY_PERMISSIONS_REQUEST_CAMERA and shows a toast first
     * when a rationale is due.
     */
    private void openCameraActivity() {
        int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        System.out.println("IKT-cameraPermission: "+cameraPermission);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-camera permission granted");
            openCamera();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            System.out.println("IKT-camera permission NOT granted");
            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("camera_access_required_text"), Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            System.out.println("IKT-camera permission NOT granted - request permission");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * Asks a camera app to write the full-size photo into profileDir under fileName, replacing any
     * earlier capture or download of the same user.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();

        // mkdirs creates every missing parent directory, so the camera app has somewhere to write
        // the file.
        File path = new File(profileDir);
        if(!path.exists()) {
            path.mkdirs();
        }

        picture = new File(path,
                fileName);

        Uri tempUri;
        // Below Android N a file URI is passed directly. From N on, exposing a file URI to another
        // app throws FileUriExposedException, so a FileProvider content URI is used; its authority
        // string must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tempUri = Uri.fromFile(picture);
        } else {
            tempUri = FileProvider.getUriForFile(getContext(),
                    "com.fenvitix.sensor.fms.provider",
                    picture);

        }
        // With EXTRA_OUTPUT set, the camera app writes to the file and the returned intent may
        // carry no data, which is why onActivityResult reads the picture field instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
        startActivityForResult(intent,OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE);
    }

    /**
     * Each request asks for one permission, so only the first grant result is checked. An empty
     * array, as on a cancelled dialog, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                    openGallery();
                } else {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(getContext(),
                            STLanguageHandler.getInstance(getContext()).getStringValue("storage_access_not_granted_toast"),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access camera: granted by user");
                    openCamera();
                } else {
                    System.out.println("IKT-access camera: not granted by user");
                    Toast.makeText(getContext(),
                            STLanguageHandler.getInstance(getContext()).getStringValue("camera_not_granted_text"),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Request codes this fragment did not issue are passed on to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * Handles finished picker and camera activities; any result other than RESULT_OK, such as a
     * cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Profile picture from the gallery: the picked URI is resolved to a file path and
            // passed to STImageOptionUtils.upfilepath with the "profile_picture" tag. Its returned
            // URI is then displayed and uploaded.
            if (requestCode == OP_SELECT_PROFILE_PICTURE_REQUEST_CODE) {

                Uri photoUri = data.getData();
                if (photoUri != null) {
                    String realPath = STImageOptionUtils.getRealPathFromURI(photoUri,getContext());
                    String filePath = realPath;

                    // If upfilepath returns null, nothing is shown or uploaded and the previous
                    // picture stays.
                    Uri uri = STImageOptionUtils.upfilepath(realPath, getContext(),false, "profile_picture");
                    if (uri != null) {
                        filePath = uri.getPath();

                        setupDriverProfilePicture(filePath);
                        uploadProfilePhoto(uri);
                    }
                }
            } else if (requestCode == OP_SELECT_BG_PICTURE_REQUEST_CODE) {

                // A background picture goes through the same resolve step but is only shown and
                // saved to preferences; it is never uploaded.
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    String realPath = STImageOptionUtils.getRealPathFromURI(photoUri,getContext());
                    String filePath = realPath;

                    Uri uri = STImageOptionUtils.upfilepath(realPath, getContext(),false, "profile_background");
                    if (uri != null) {
                        filePath = uri.getPath();

                        // update UI
                        setupDriverProfileBackgroundPicture(filePath);
                        // save path of background picture
                        STShareDataUtils.setSharedStringData(getContext(),
                                "SENSOR_TRANSPORT_SP",
                                "profile_background_path",filePath);
                    }

                }
            } else if (requestCode == OP_CAMERA_PROFILE_PICTURE_REQUEST_CODE) {
                // If the fragment was recreated while the camera was open, picture is null again;
                // the same directory and name point to the file the camera wrote.
                if (picture == null) {
                    picture = new File(profileDir, fileName);
                }
                //handler upload picture
                setupDriverProfilePicture(picture.getAbsolutePath());
                // A plain file URI is enough here, because the URI goes only to the in-app network
                // handler and not to another app.
                uploadProfilePhoto(Uri.fromFile(picture));
            }
        }
    }

    /**
     * Sends the picture through STNetworkHandler; the listener reports the outcome only as toasts
     * and log lines.
     */
    private void uploadProfilePhoto(Uri uri) {
        final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        // Callbacks can arrive after the fragment has detached, so each toast first checks for a
        // context.
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                Log.d("IKT-Profile-success", "onResponse: " + response);
                if (getContext() != null) {
                    Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("update_profile_success_text"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                Log.d("IKT-Profile-failure", "onResponse: " + errorResponse);
                // Only the error string "413", the HTTP status for a payload that is too large,
                // produces a message; any other failure is only logged.
                if (errorResponse != null) {
                    if (errorResponse.equals("413")) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("photo_too_large_text"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        networkHandler.uploadProfilePhoto(uri);
    }

    /**
     * Saves the path under profile_picture_path each time, so the next onCreateView restores the
     * last picture shown. Null or empty input changes nothing.
     */
    private void setupDriverProfilePicture(String picInfo) {
        System.out.println("IKT-path: "+picInfo);

        //update UI
        if (picInfo != null && !picInfo.equals("")) {
            //save path info
            STShareDataUtils.setSharedStringData(getContext(),
                    "SENSOR_TRANSPORT_SP",
                    "profile_picture_path",picInfo);

            File imageFile = new File(picInfo);
            // NO_CACHE makes Picasso read the file again rather than use its memory cache. Camera
            // and download reuse one file name, so a cached image could be stale.
            Picasso.with(getContext()).load(imageFile).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fit().transform(new OPRoundedTransformation(200,4)).centerCrop().into(driverProfileImageView);
            // The hyperspace_jump animation plays each time a new picture is set.
            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hyperspace_jump);
            driverProfileImageView.startAnimation(myAnim);
        }
    }

    /**
     * Shows the header background from a file path, or the bundled profile_bg drawable when the
     * path is null or empty.
     */
    private void setupDriverProfileBackgroundPicture(String picInfo) {
        //update UI
        if (picInfo != null && !picInfo.equals("")) {
            File imageFile = new File(picInfo);
            Picasso.with(getContext()).load(imageFile)
                    .into(headerBgImageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.profile_bg)
                    .fit().centerCrop().into(headerBgImageView);
        }
    }

    /**
     * Returns to read-only mode. It swaps the layouts back, restores the "Edit" label, hides
     * cancel and shows the duty toggle that edit mode hid. The edit fields keep whatever text they
     * hold.
     */
    private void closeTheGate() {
        editableLayout.setVisibility(View.GONE);
        uneditableLayout.setVisibility(View.VISIBLE);
        updateAction.setText(STLanguageHandler.getInstance(getContext()).getStringValue("edit_text").toUpperCase());
        cancelAction.setVisibility(View.GONE);
        editableMode = false;
        view.findViewById(R.id.on_off_duty_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode if it is active; the result is the same whichever value offDutyDisabled
     * holds.
     */
    private void proceedBack() {
        if (offDutyDisabled) {
            if (editableMode) {
                closeTheGate();
            }
        } else {
            if (editableMode) {
                closeTheGate();
            }
        }
    }

    /**
     * Starts the sensor service only when every condition holds. The device must support BLE, no
     * service instance may exist yet, offline mode must be off, and a non-empty ble_mac_address
     * must be stored.
     */
    private void checkSensorServiceTransport() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (STSensorService.getInstance() == null) {

                // With offline_on set, the branch deliberately does nothing and no service is
                // started.
                if (STShareDataUtils.getSharedBooleanData(getContext(),"SENSOR_TRANSPORT_SP",
                        "offline_on")) {
                    // no need to start sensor service
                } else {
                    // get ble sensor id device number
                    String bleMacAddress = STShareDataUtils.getSharedStringData(getContext(),
                            "SENSOR_TRANSPORT_SP",
                            "ble_mac_address");
                    // Without a stored sensor address the service is not started, and a toast says
                    // that no sensor is assigned.
                    if (bleMacAddress != null && !bleMacAddress.equals("")) {
                        Intent gattServiceIntent = new Intent(getActivity(), STSensorService.class);
                        getActivity().startService(gattServiceIntent);
                    } else {
                        Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("no_sensor_assigned_text"),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("no_ble_support_toast"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches every click on this screen by view id; ids with no case fall through to the
     * default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.logout_button:
            {
                // Logout asks for confirmation first. All cleanup lives in the positive button's
                // listener.
                new LovelyStandardDialog(getContext())
                        .setTopColorRes(R.color.danger)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("logout_title_text"))
                        .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("logout_message"))
                        .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("logout_text").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the login flag, the sensor tag address and the flag
                                // marking the sensor service as required, before the running
                                // service is stopped.
                                STUserInfo.setIsLogin(getContext(),false);
                                STSettingInfo.setSensorTagMacAddress(getContext(),"");
                                STShareDataUtils.setSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", STConstant.SENSOR_SERVICE_REQUIRED, false);

                                //stop sensor service
                                if (STSensorService.getInstance() != null) {
                                    // Scanning is stopped before the service itself; both calls
                                    // are skipped when no instance exists.
                                    STSensorService.getInstance().stopScanningTzSensor();
                                    STSensorService.getInstance().stopSensorService();
                                }

                                Bundle logEvent = new Bundle();
                                logEvent.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getContext()));
                                logEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getContext()));
                                logEvent.putString(FirebaseAnalytics.Param.ITEM_VARIANT, STLanguageHandler.getInstance(getContext()).getStringValue("logout_text"));

                                // Logout, on duty and off duty are all logged under the event name
                                // "login" and are told apart by ITEM_VARIANT.
                                STMainApplication.getFirebaseAnalytics().logEvent("login", logEvent);
                                // STMainApplication.exit runs before the login screen starts;
                                // afterwards the host activity is finished so back cannot return
                                // to the profile.
                                STMainApplication.getInstance().exit();

                                //move to login activity
                                final Intent intent = new Intent(getActivity(),STLoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.bottomin,R.anim.normal);
                            }
                        })
                        .setNegativeButton(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })

                        .show();



                break;
            }

            // Tapping the picture and tapping the edit action both open the photo option dialog.
            // The true argument to each setListener closes the dialog when that option is tapped.
            case R.id.driver_profile_image:
            case R.id.edit_profile_action: {
                new LovelyCustomDialog(getContext())
                        .setView(R.layout.profile_photo_option_layout)
                        .setTopColorRes(R.color.colorPrimary)
                        .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("photo_profile_text"))
                        .setIcon(R.drawable.ic_user_white)
                        .setListener(R.id.reload_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The reload option fetches the picture stored on the server and
                                // does not upload anything.
                                downloadProfilePhoto();
                            }
                        })
                        .setListener(R.id.gallery_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The code is stored before the permission check, because
                                // openGallery may only run later from onRequestPermissionsResult.
                                requestCode = OP_SELECT_PROFILE_PICTURE_REQUEST_CODE;
                                checkStoragePermissionForGallery();
                            }
                        })
                        .setListener(R.id.camera_image_view, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCameraActivity();
                            }
                        })
                        .show();
                break;
            }

            // The background picker reuses the gallery flow, and its own request code routes the
            // result to the background branch.
            case R.id.edit_bg_button: {
                requestCode = OP_SELECT_BG_PICTURE_REQUEST_CODE;
                checkStoragePermissionForGallery();
                break;
            }

            case R.id.on_dutty_button: {
                // One timestamp is used for both the saved last on-duty time and the uploaded
                // event date, so the two always match.
                String now = dateFormat.format(new Date());
                STSettingInfo.setOffDutyEnabled(getContext(),false);
                STSettingInfo.setLastOnDutyTime(getContext(),now);
                setupDutyButton();
                // The setting is saved before the service check, so the service starts in on-duty
                // state.
                checkSensorServiceTransport();

                offDutyDisabled = true;

                Bundle logEvent = new Bundle();
                logEvent.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getContext()));
                logEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getContext()));
                logEvent.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "ON_DUTY");

                STMainApplication.getFirebaseAnalytics().logEvent("login", logEvent);

                // send intent broadcast for onduty/offduty change
                Intent intent = new Intent("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
                // The broadcast carries no extras; the new duty state has already been saved when
                // it is sent.
                getActivity().sendBroadcast(intent);

                //upload duty status to backend
                STSensorInfo sensorInfo = createSensorInfo("on",now);
                // The status record is built with action "on" and the same timestamp.
                uploadDutyStatus(sensorInfo,now);

                break;
            }

            case R.id.off_dutty_button: {
                // Off duty saves the flag and clears the last on-duty time to an empty string.
                STSettingInfo.setOffDutyEnabled(getContext(),true);
                STSettingInfo.setLastOnDutyTime(getContext(),"");
                setupDutyButton();

                //stop sensor service
                if (STSensorService.getInstance() != null) {
                    // The running instance is told to stop, and stopService is also called on the
                    // service class; both happen before the upload.
                    STSensorService.getInstance().stopSensorService();
                }

                //stop service
                Intent intent = new Intent(getActivity(), STSensorService.class);
                getActivity().stopService(intent);

                Bundle logEvent = new Bundle();
                logEvent.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getContext()));
                logEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getContext()));
                logEvent.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "OFF_DUTY");

                STMainApplication.getFirebaseAnalytics().logEvent("login", logEvent);

                // send intent broadcast for onduty/offduty change
                Intent intentBroadcast = new Intent("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
                getActivity().sendBroadcast(intentBroadcast);

                //upload duty status to backend
                String now = dateFormat.format(new Date());
                // Unlike the on-duty case, the off-duty timestamp is taken after the service has
                // stopped, right before the upload.
                STSensorInfo sensorInfo = createSensorInfo("off",now);
                uploadDutyStatus(sensorInfo,now);

                offDutyDisabled = false;

                break;
            }

            case R.id.back_button: {
                proceedBack();
                break;
            }

            // Opens the reward screen with the same slide-in transition used for change password.
            case R.id.reward_point_layout: {
                final Intent intent = new Intent(getActivity(),STRewardPointActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottomin,R.anim.normal);
                break;
            }

            case R.id.change_passwd_layout: {
                final Intent intent = new Intent(getActivity(),STChangePasswordActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottomin,R.anim.normal);
                break;
            }

            // The first tap enters edit mode and hides the duty toggle. The second tap saves, and
            // edit mode ends only when the save finishes or fails.
            case R.id.update_action: {
                if (!editableMode) {
                    editableLayout.setVisibility(View.VISIBLE);
                    uneditableLayout.setVisibility(View.GONE);
                    updateAction.setText(STLanguageHandler.getInstance(getContext()).getStringValue("done_btn_text"));
                    cancelAction.setVisibility(View.VISIBLE);
                    editableMode = true;
                    view.findViewById(R.id.on_off_duty_layout).setVisibility(View.GONE);

                } else {
                    // Validation failures return without leaving edit mode, so the user can
                    // correct the fields.
                    updateUserProfile();
                }
                break;
            }

            // Cancel drops back to read-only mode without contacting the server.
            case R.id.cancel_action: {
                closeTheGate();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Checks the name and then the mobile number; the first empty one shows a toast and nothing is
     * sent. A valid form updates the stored user JSON and sends the whole object.
     */
    private void updateUserProfile(){
        if (TextUtils.isEmpty(nameField.getText())){
            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("enter_name_text"),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobileField.getText())){
            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("enter_mobbile_text"),
                    Toast.LENGTH_SHORT).show();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            // Starts from the stored user JSON, so any other keys it holds are sent back
            // unchanged.
            String jsonDataStr = STUserInfo.getUserJsonData(getContext());
            try {
                // Declared final so the success callback can save the exact object that was sent.
                final JSONObject userJson = new JSONObject(jsonDataStr);
                userJson.put("name",nameField.getText().toString());
                userJson.put("phone",mobileField.getText().toString());

                STNetworkHandler networkHandler = new STNetworkHandler(getContext());
                networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                    @Override
                    public void onResponse(String response) {

                        // store new info
                        STUserInfo.setUserName(getContext(),nameField.getText().toString());
                        // The fields are read again when the response arrives, and preferences,
                        // labels and the stored JSON are only updated on success.
                        STUserInfo.setPhoneNumber(getContext(),mobileField.getText().toString());
                        STUserInfo.setUserJsonData(getContext(),userJson.toString());

                        nameLabel.setText(nameField.getText().toString());
                        userNameLabel.setText(nameField.getText().toString());
                        mobileLabel.setText(mobileField.getText().toString());

                        // close the gate.
                        closeTheGate();

                        Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("update_profile_success_text"),Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        // On failure, the server's error string is appended to the message,
                        // nothing stored is changed, and edit mode still closes.
                        Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("update_profile_failed_text") + ": "+errorResponse,Toast.LENGTH_SHORT).show();
                        closeTheGate();
                        progressLayout.setVisibility(View.GONE);
                    }
                });
                networkHandler.updateUserProfile(userJson);
            } catch (JSONException e) {
                // If the stored JSON does not parse, the user gets the failure toast and leaves
                // edit mode without a network call.
                e.printStackTrace();
                Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("update_profile_failed_text"),Toast.LENGTH_SHORT).show();
                closeTheGate();
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a duty status record: location, speed and bearing come from saved settings, along
     * with the sensor tag address and the given action.
     */
    @NonNull
    private STSensorInfo createSensorInfo(String action, String now) {
        STSensorInfo sensorInfo = new STSensorInfo();
        sensorInfo.setLatitude(STSettingInfo.getLatitude(getContext()));
        sensorInfo.setLongitude(STSettingInfo.getLongitude(getContext()));
        sensorInfo.setSpeed(STSettingInfo.getSpeed(getContext()));
        sensorInfo.setBearing(STSettingInfo.getBearing(getContext()));

        sensorInfo.setTagAddress(STSettingInfo.getSensorTagMacAddress(getContext()));
        // Each reading field and each sensorData entry is the string "NAN"; only location, tag
        // address, action and date carry values.
        sensorInfo.setLight("NAN");
        sensorInfo.setHumidity("NAN");
        sensorInfo.setTempAmbient("NAN");
        sensorInfo.setTempObj("NAN");

        sensorInfo.setAction(action);

        HashMap<String,String> sensorData = new HashMap<>();
        sensorData.put("temp","NAN");
        sensorData.put("ambient","NAN");
        sensorData.put("h2o","NAN");
        sensorData.put("light","NAN");
        sensorInfo.setSensorData(sensorData);

        // The format's one space sits between the date and the time, so "yyyy-MM-dd HH:mm:ss"
        // becomes "yyyy-MM-ddTHH:mm:ss", followed by the offset from
        // STUtils.getCurrentUtcOffsetString.
        String formDate = now.replaceAll(" ","T");
        formDate = formDate + STUtils.getCurrentUtcOffsetString();
        sensorInfo.setEventDate(formDate);

        return sensorInfo;
    }

    /**
     * Sends a duty record unless another upload is in flight; in that case the record goes
     * straight to the local upload queue.
     */
    private void uploadDutyStatus(final STSensorInfo sensorInfo,final String currDate) {

        if (!isUploading) {
            isUploading = true;
            progressLayout.setVisibility(View.VISIBLE);

            final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
            networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The response body is parsed as JSON. optString returns an empty string
                        // when "status" is missing, which lands in the default branch and queues
                        // the record.
                        JSONObject resp = new JSONObject(response);

                        String status = resp.optString("status");
                        Log.d(TAG,"IKT-sensor-status: "+status);

                        switch (status) {
                            // Only "202" counts as success, and only then is the ping counter
                            // updated with this record.
                            case "202": {
                                isUploading = false;
                                STSettingInfo.updatePingCounter(getContext(),sensorInfo);
                                break;
                            }

                            // A "401" or "403" status in the response body shows the login toast,
                            // and the record is dropped, not queued.
                            case "401":
                            case "403": {
                                Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("sensor_data_uploaded_not_login_toast"),
                                        Toast.LENGTH_SHORT).show();
                                isUploading = false;
                                break;
                            }

                            // Any other status queues the record for a later retry and reports the
                            // failure.
                            default:{
                                createSensorDataUploadQueue(sensorInfo,currDate);

                                Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("sensor_data_uploaded_failed_toast"),
                                        Toast.LENGTH_SHORT).show();
                                isUploading = false;
                                break;
                            }
                        }

                        // The overlay is hidden after every branch; createSensorDataUploadQueue
                        // hides it as well.
                        progressLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // A parse error or any other exception while handling the response also
                        // queues the record.
                        createSensorDataUploadQueue(sensorInfo,currDate);

                        Toast.makeText(getContext(),"Oopss, snap...something went wrong",
                                Toast.LENGTH_SHORT).show();
                        isUploading = false;
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String errorResponse) {
                    // In onFailure, 401 and 403 only change the toast text; unlike the response
                    // path, the record is queued in every case.
                    if (errorResponse.equals("401") || errorResponse.equals("403")) {
                        Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("sensor_data_uploaded_not_login_toast"),
                                Toast.LENGTH_SHORT).show();
                        isUploading = false;
                    } else {
                        Toast.makeText(getContext(),STLanguageHandler.getInstance(getContext()).getStringValue("sensor_data_uploaded_failed_toast"),
                                Toast.LENGTH_SHORT).show();
                        isUploading = false;
                    }

                    createSensorDataUploadQueue(sensorInfo,currDate);
                    progressLayout.setVisibility(View.GONE);
                }
            });
            networkHandler.uploadSensorData(sensorInfo);
        } else {
            // No network call is made here, and isUploading stays set until the in-flight request
            // ends.
            STDatabaseHandler.getInstance(getContext()).createSensorDataUploadQueue(sensorInfo);
        }
    }

    /**
     * Stores the record through STDatabaseHandler, then clears the in-flight flag and hides the
     * overlay so the screen is usable again.
     */
    private void createSensorDataUploadQueue(STSensorInfo sensorInfo,String date) {
        STDatabaseHandler.getInstance(getContext()).createSensorDataUploadQueue(sensorInfo);
        isUploading = false;
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the stored profile picture. A non-null body is handed to
     * ProcessDownloadedImageAsync, which writes the file and shows it.
     */
    private void downloadProfilePhoto() {
        profileProgressBar.setVisibility(View.VISIBLE);

        final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setDownloadListener(new STNetworkHandler.STFileDownloadListener() {
            @Override
            public void onDownloadSuccess(ResponseBody body) {
                Log.d(TAG, "onDownloadSuccess: IKT-body: " + body);
                // The callback can arrive after the fragment has detached; without a context the
                // body is not processed.
                if (getContext() != null) {
                    profileProgressBar.setVisibility(View.GONE);
                    if (body != null) {
                        // This hides the bar only briefly; onPreExecute shows it again while the
                        // file is written.
                        new ProcessDownloadedImageAsync(body).execute();
                    } else {
                        Toast.makeText(getContext(), "Download profile photo failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onDownloadFailed(String errorResponse) {
                // The error string from the network handler is shown to the user as it is.
                profileProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), errorResponse, Toast.LENGTH_SHORT).show();
            }
        });
        networkHandler.downloadProfilePhoto();
    }

    /**
     * Runs on the worker thread and copies the body into profileDir plus fileName, replacing any
     * existing file there. It returns true after a full copy and false on an I/O error.
     */
    private boolean processDownloadedImage(ResponseBody body) {
        try {
            // Creates the directory in case no camera capture has done so yet.
            File path = new File(profileDir);
            if(!path.exists()) {
                path.mkdirs();
            }

            InputStream is = null;
            int read;
            FileOutputStream fos = null;
            try {
                Log.d("DownloadImage", "Reading and writing file");
                is = body.byteStream();
                // Opening the output can throw FileNotFoundException, an IOException, which the
                // inner handler turns into false.
                fos = new FileOutputStream(profileDir+fileName);
                // read() returns one byte as 0 to 255 per call and -1 at end of stream, so the
                // loop copies byte by byte until the body is exhausted.
                while ((read = is.read()) != -1) {
                    fos.write(read);
                }
                return true;
            } catch (IOException e) {
                Log.d("DownloadImage",e.toString());
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
            // An IOException thrown while closing the streams replaces the pending return, so even
            // a complete copy returns false if a close fails.
            Log.d("DownloadImage",e.toString());
            return false;
        }
    }
}
