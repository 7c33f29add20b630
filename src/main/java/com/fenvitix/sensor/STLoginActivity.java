/*
 * Runs the sign-in screen. Users who are already logged in go straight to STMainBottomNavActivity,
 * and users with no stored language pack go to STLangSetupActivity. Everyone else gets a language
 * data refresh, a device-filled STLoginInfo and a batched permission request. The language work is
 * a chain: requestLanguageUpdate leads to UpdateLanguageBackground, which rebuilds the spinner; a
 * spinner pick or a dialog result calls requestNewLangPack, which may download labels through
 * getLabelList and store them in UpdateLanguageLabelBackground before setupUiText redraws the
 * texts. A login tap validates the fields, registers with Pushy off the main thread, then
 * proceedLogin posts getLoginJson and parseResultData saves the session; the "SENSOR_TRANSPORT_SP"
 * preferences and the single loginInfo object carry state between these steps.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.sensor.model.STLoginInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the language spinner's item listener and as the focus listener of both text
 * fields, so onItemSelected and onFocusChange below serve those views.
 */
public class STLoginActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

    //Add a constant for supported request_code
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Request codes for single-permission prompts; each has its own case in
     * onRequestPermissionsResult that reads only the first grant result.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;

    /**
     * Request code passed by initData when it asks for every missing permission in one batch; the
     * matching case walks the permissions and grantResults arrays in parallel.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 69;

    //request code for language selection
    private static final int LANGUAGE_SELECTION_REQUEST_CODE = 1;

    /**
     * Request code for STOptionDialogActivity opened from the language label; its result comes
     * back as a "code|name" string handled in onActivityResult.
     */
    private static final int SELECT_LANGUAGE_REQUEST_CODE = 3;

    private Button loginBtn;
    private EditText phoneNumber;
    private EditText password;
    private TextInputLayout userNameLayout;
    private TextInputLayout passwordLayout;
    private Context context;
    /**
     * Holds the latest announcement dialog built by createCustomDialog.
     */
    private AlertDialog dialog;
    /**
     * reloadLangProgressBar, loadingLabel and progressLayout are shown and hidden together by the
     * language and login flows, so whichever flow finishes last decides what stays visible.
     */
    private ProgressBar reloadLangProgressBar;
    private RelativeLayout progressLayout;
    private TextView versionTextView;

    private TextView forgetPassword;

    //language related
    private TextView loadingLabel;

    private TextView langLabel;
    private TextView langValLabel;
    private Spinner languageSpinner;
    /**
     * Code of the language in use; starts as "en", is overwritten from preferences, spinner picks
     * and dialog results, and is copied into loginInfo by initData and requestNewLangPack.
     */
    private String selectedLanguage = "en";

    /**
     * Clear buttons for the two fields; the text watchers and onFocusChange show them only while
     * the matching field holds text.
     */
    private TextView userClearIcon;
    private TextView passwdClearIcon;

    /**
     * Language codes kept in step with the spinner entries: index 0 holds "" for the "Select
     * language" prompt, so spinner position i maps to codeOptionList.get(i).
     */
    private List<String> codeOptionList = new ArrayList<>();

    private static final String TAG = "STLoginActivity";

    //login data object
    private STLoginInfo loginInfo;

    /**
     * Set by the reload button and consumed once by requestNewLangPack, forcing a label download
     * even when labels for that language are already stored.
     */
    private boolean labelsNeedToBeRefreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws; the
        // fullscreen flags hide the status bar for the login screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_layout);

        ImageView bkImageView = (ImageView) findViewById(R.id.bg_header);
        versionTextView = (TextView) findViewById(R.id.version_number);
        userNameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);

        reloadLangProgressBar = (ProgressBar) findViewById(R.id.reload_lang_progressbar);
        // The progress views start hidden and are shown only while a language or login request is
        // running.
        reloadLangProgressBar.setVisibility(View.GONE);
        loadingLabel = (TextView) findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        //clear icon initial state
        userClearIcon = (TextView) findViewById(R.id.user_clear_icon);
        passwdClearIcon = (TextView) findViewById(R.id.passwd_clear_icon);

        userClearIcon.setOnClickListener(clickListener);
        passwdClearIcon.setOnClickListener(clickListener);

        Button reloadLangBtn = (Button) findViewById(R.id.reload_lang_button);
        reloadLangBtn.setOnClickListener(clickListener);

        phoneNumber = (EditText) findViewById(R.id.edt_phone_number);
        password = (EditText) findViewById(R.id.edt_login_password);

        // Prefills the id saved from a previous login and moves focus to the password, so a
        // returning user only types the password.
        if (!"".equals(STUserInfo.getUserId(getApplicationContext()))) {
            phoneNumber.setText(STUserInfo.getUserId(getApplicationContext()));
            password.requestFocus();
        }

        phoneNumber.addTextChangedListener(userTextWatcher);
        password.addTextChangedListener(passwdTextWatcher);

        loginBtn = (Button) findViewById(R.id.btn_login);
        forgetPassword = (TextView) findViewById(R.id.forgetPassword_TextView);

        langLabel = (TextView) findViewById(R.id.language_label);
        languageSpinner = (Spinner) findViewById(R.id.language_spinner);

        langValLabel = (TextView) findViewById(R.id.language_val_label);
        langValLabel.setOnClickListener(clickListener);

        loginBtn.setOnClickListener(clickListener);
        forgetPassword.setOnClickListener(clickListener);

        context = this;
        phoneNumber.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);

        // Picasso's fit() waits for the view to be measured and scales the background to that
        // size; centerCrop fills it without distortion.
        Picasso.with(getApplicationContext()).load(R.drawable.login_bg)
                .fit().centerCrop()
                .into(bkImageView);

        // The login form is shown when the launching intent carries "status_403" or no login flag
        // is stored; otherwise the user is sent straight to the main screen.
        if (getIntent().hasExtra("status_403") || !STUserInfo.isLogin(getApplicationContext())) {

            if (STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored")) {

                // A missing or blank stored language version is normalised to "0" and written
                // back, so requestLanguageUpdate always sends a version value.
                String langVersion = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version");
                if (langVersion == null || langVersion.equals("")) {
                    langVersion = "0";
                    STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version", "0");
                }

                // initData creates loginInfo here; requestNewLangPack and the permission callbacks
                // later write into that object, so they rely on this branch having run.
                requestLanguageUpdate(langVersion);
                initData();

                //setup language label
                setupLanguageLabel();
                setupUiText();
            } else {
                // Without a stored language pack the user is sent to STLangSetupActivity, and
                // finish() keeps Back from returning to this half-built screen.
                startActivity(new Intent(STLoginActivity.this, STLangSetupActivity.class));
                finish();
            }

        } else {
            // Both branches open STMainBottomNavActivity; the return skips the screen-view
            // recording below, because the user never sees this screen.
            if (STSettingInfo.isOffDutyEnabled(this)) {
                startActivity(new Intent(STLoginActivity.this, STMainBottomNavActivity.class));
                finish();
            } else {
                startActivity(new Intent(STLoginActivity.this, STMainBottomNavActivity.class));
                finish();
            }
            return;
        }

        //record screen
        STUtils.recordScreenView(this, "STLoginActivity");
    }

    private TextWatcher userTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the username clear button whenever the field holds at least one character and
            // hides it when the field is emptied.
            if (editable.length() > 0) {
                userClearIcon.setVisibility(View.VISIBLE);
            } else {
                userClearIcon.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher passwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same rule as the username watcher, applied to the password clear button.
            if (editable.length() > 0) {
                passwdClearIcon.setVisibility(View.VISIBLE);
            } else {
                passwdClearIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Rewrites every visible label from STLanguageHandler. It runs on first display and again
     * after UpdateLanguageLabelBackground stores a new label set, so the screen follows the
     * language just saved.
     */
    private void setupUiText() {

        // Resets the shared language handler before any of the lookups below.
        STLanguageHandler.getInstance(this).resetHandler();

        //set version name
        versionTextView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_text") + " " + STSystemUtils.getVersion(this));

        // The login caption is upper-cased here, whereas onActivityResult and requestNewLangPack
        // set it without upper-casing.
        loginBtn.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("login").toUpperCase());

        langValLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_lang"));
        userNameLayout.setHint(
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("username_hint"));
        passwordLayout.setHint(
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_hint"));

        forgetPassword.setText(STLanguageHandler.getInstance(context).getStringValue("forgetPassword_text"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled dialog leaves the language and labels
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE) {
                //setup UI language
                selectedLanguage = data.getStringExtra("langCode");
                // Persists the chosen code under "language" so setupLanguageSpinnerSelection can
                // preselect it.
                STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "language", selectedLanguage);

                setupLanguageSpinnerSelection();

                loginBtn.setText(STLanguageHandler.getInstance(context).getStringValue("login"));
                forgetPassword.setText(STLanguageHandler.getInstance(context).getStringValue("forgetPassword_text"));


            } else if (requestCode == SELECT_LANGUAGE_REQUEST_CODE) {
                // Value returned by STOptionDialogActivity under "dialog_intent_result"; null or
                // empty means nothing was picked.
                String langCode = data.getStringExtra("dialog_intent_result");
                Log.d(TAG, "onActivityResult: IKT-langRequest-result: " + langCode);

                if (langCode != null && !langCode.equals("")) {
                    // result is "code|name"
                    String[] results = langCode.split(Pattern.quote("|"));
                    // The split must yield both parts; for example "fr|French" gives
                    // ["fr","French"]. Pattern.quote is needed because a bare | is an empty regex
                    // alternation that would split between every character.
                    if (results.length > 1) {
                        langLabel.setText(results[1]);
                        // The code part becomes selectedLanguage, and requestNewLangPack saves it
                        // and loads its labels if needed.
                        selectedLanguage = results[0];

                        requestNewLangPack();
                    }
                }



            }
        }

    }

    /**
     * Restores selectedLanguage from preferences, falling back to "en", and shows the language
     * name from the local database, or "English" when the database has no name for the code.
     */
    private void setupLanguageLabel() {

        //set language name
        selectedLanguage = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "language");

        if (selectedLanguage == null || selectedLanguage.equals("")) {
            selectedLanguage = "en";
        }

        //set language label
        String langLabelString = STDatabaseHandler.getInstance(getApplicationContext()).getLangName(selectedLanguage);
        if (langLabelString != null && !langLabelString.equals("")) {
            langLabel.setText(langLabelString);
        } else {
            langLabel.setText("English");
        }
    }


    /**
     * Adds the permission to permissionList when it is not granted. When it is already granted, it
     * acts at once: it fills the identify key for READ_PHONE_STATE and starts Pushy listening for
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean addPermissionCheck(List<String> permissionList, String permissionString) {
        if (ContextCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permissionString);
            // Returns false only for a missing permission that the system does not want a
            // rationale shown for; every other path returns true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString)) {
                return false;
            }
        } else {
            //add device identify key
            if (permissionString.equals(Manifest.permission.READ_PHONE_STATE)) {
                loginInfo.setIdentifyKey(STSystemUtils.getIdentifyKey(this));
            }

            //start pushy once the storage permission is granted
            if (permissionString.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Pushy.listen(this);
            }
        }

        return true;
    }

    //setup device info
    private void initData() {

        // Fills the device and app part of the login request. userId, password and regId are set
        // later by the click handler and the Pushy task, and networkType is set again at login
        // time.
        loginInfo = new STLoginInfo();
        loginInfo.setAppFrom("");
        Log.d(TAG, "initData: IKT-package name: " + getApplicationContext().getPackageName());

        loginInfo.setAppId(getApplicationContext().getPackageName());
        loginInfo.setAppVersion(STSystemUtils.getVersion(this));

        loginInfo.setDeviceName(android.os.Build.MODEL);
        loginInfo.setDeviceType("Android");

        //add language selected here
        loginInfo.setLanguage(selectedLanguage);

        // A network type of "0" is treated as offline; the toast only warns the user and does not
        // stop the setup.
        if ("0".equals(STSystemUtils.getNetworkType(this))) {
            Toast.makeText(this, STLanguageHandler.getInstance(getApplication()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
        }
        loginInfo.setNetworkType(STSystemUtils.getNetworkType(this));

        loginInfo.setVersion(android.os.Build.VERSION.RELEASE);

        //check permissions
        //Marshmallow
        List<String> permissionList = new ArrayList<>();
        // Checks each permission in turn; for example, if location and storage are granted but
        // phone state is not, the list holds only READ_PHONE_STATE and a single prompt is shown.
        addPermissionCheck(permissionList, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermissionCheck(permissionList, Manifest.permission.READ_PHONE_STATE);
        addPermissionCheck(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Prompts only when something is missing, using MY_PERMISSIONS_REQUEST_CODE so the batch
        // case handles the answers.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MY_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Dispatches on the request code; each handled case returns, and any other code falls
        // through to the framework's default handling.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: IKT-Location permission granted");

                } else {
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: IKT-access phone state: granted by user");
                    loginInfo.setIdentifyKey(STSystemUtils.getIdentifyKey(this));
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: IKT-access phone state: not granted by user");
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();

                    loginInfo.setIdentifyKey("NOT_GRANTED");
                }

                return;
            }

            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "onRequestPermissionsResult: IKT-access storage: granted by user");

                } else {
                    Log.d(TAG, "onRequestPermissionsResult: IKT-access storage: not granted by user");
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // permissions and grantResults are parallel arrays; for example permissions[1] =
            // READ_PHONE_STATE with grantResults[1] = PERMISSION_GRANTED fills the real identify
            // key.
            case MY_PERMISSIONS_REQUEST_CODE: {

                for (int i = 0; i < permissions.length; i++) {

                    int permissionResult = grantResults[i];
                    Log.d(TAG, "onRequestPermissionsResult: permission " + permissions[i] + " is " + grantResults[i]);

                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            loginInfo.setIdentifyKey(STSystemUtils.getIdentifyKey(this));

                        } else {
                            // A denied phone-state permission still leaves a non-empty identify
                            // key, so the request always carries a value.
                            loginInfo.setIdentifyKey("NOT GRANTED");
                        }
                    }

                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Pushy starts listening only once storage access is granted here or
                        // already held in addPermissionCheck.
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            //pushy register
                            Pushy.listen(this);
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-cannot start Pushy service: access storage not granted");
                        }
                    }

                }
                return;
            }

            default: {
                // Codes not requested by this screen go to the default Activity handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    /**
     * Requests language updates for the stored language from the server
     * and stores the result in the local DB.
     *
     * @param version currently stored language version
     */
    private void requestLanguageUpdate(String version) {

        // Shows the small progress bar; setupLanguageSpinnerSelection hides it again on the
        // failure, bad-status and success paths.
        reloadLangProgressBar.setVisibility(View.VISIBLE);

        String langCode = "en";
        // Uses the stored language code when a pack is stored, with "" falling back to "en";
        // without a stored pack the request is made for "en".
        if (STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored")) {
            //update client language version code
            langCode = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "language");
            if ("".equals(langCode)) {
                langCode = "en";
            }
        }

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        // A successful response goes to parseLanguageDataResult; a failure rebuilds the spinner
        // from whatever codes are already in the local database.
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                parseLanguageDataResult(response);
            }

            @Override
            public void onFailure(String errorCode) {
                //hide progressbar
                setupLanguageSpinnerSelection();
                Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            }
        });

        networkHandler.updateLanguage(langCode, version);
    }

    //display the updated languages
    private void parseLanguageDataResult(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            // Status is compared as the string "200". Only then is the database written, on a
            // background thread; any other status or unreadable JSON rebuilds the spinner from
            // local data and shows a toast.
            if (jsonObject.optString("status").equals("200")) {
                new UpdateLanguageBackground(jsonObject).execute();
            } else {
                Toast.makeText(context, "Failed to fetch language data", Toast.LENGTH_SHORT).show();
                setupLanguageSpinnerSelection();
            }


        } catch (JSONException e) {
            setupLanguageSpinnerSelection();
            Toast.makeText(context, "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the spinner. For example, with language codes {en: English, fr: French} the labels
     * become ["Select language","English","French"] and codeOptionList becomes ["","en","fr"], in
     * the map's iteration order.
     */
    private void setupLanguageSpinnerSelection() {
        codeOptionList.clear();
        List<String> optionList = new ArrayList<>();
        optionList.add("Select language");
        codeOptionList.add("");
        Map<String, String> langOptImages = STDatabaseHandler.getInstance(context).getLangCodes();
        for (Map.Entry<String, String> entry : langOptImages.entrySet()) {
            String key = entry.getKey();
            codeOptionList.add(key);
            optionList.add(entry.getValue());
        }

        String[] labArray = new String[optionList.size()];
        optionList.toArray(labArray);
        // Setting a new adapter and selection can fire onItemSelected, which in turn calls
        // requestNewLangPack for the selected code.
        languageSpinner.setAdapter(new MyAdapter(STLoginActivity.this, R.layout.language_option_list, labArray));
        languageSpinner.setOnItemSelectedListener(this);

        //set default selection
        String selectedLang = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "language");
        // Preselects the stored language by finding its code's position in codeOptionList.
        languageSpinner.setSelection(codeOptionList.indexOf(selectedLang));

        reloadLangProgressBar.setVisibility(View.GONE);
    }

    /**
     * Maps the picked position to its code; the "Select language" row at position 0 holds "" and
     * is turned into "en".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedLanguage = codeOptionList.get(i);
        if (selectedLanguage.equals("") || selectedLanguage == null) {
            selectedLanguage = "en";
        }
        requestNewLangPack();
    }

    /**
     * Applies selectedLanguage: it resets the language handler, writes the code into loginInfo and
     * preferences, then either downloads labels or just refreshes the two main captions from what
     * is stored.
     */
    private void requestNewLangPack() {
        //update UI
        STLanguageHandler.getInstance(context).resetHandler();
        //set login data
        loginInfo.setLanguage(selectedLanguage);
        // The code is saved before any download, so the stored language already matches the pick
        // while labels are being fetched.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "language", selectedLanguage);

        //if user refresh labels, we need to update labels anyway
        if (labelsNeedToBeRefreshed) {
            // A pending reload request forces a download and clears the flag, so only the next
            // selection is forced; otherwise labels are fetched only when isLabelsForLangStored
            // reports none for the code.
            getLabelList(selectedLanguage);
            labelsNeedToBeRefreshed = false;
        } else {
            //check if labels has been stored in DB already
            if (!STDatabaseHandler.getInstance(getApplicationContext()).isLabelsForLangStored(selectedLanguage)) {
                getLabelList(selectedLanguage);
            } else {

                //update labels
                loginBtn.setText(STLanguageHandler.getInstance(context).getStringValue("login"));
                forgetPassword.setText(STLanguageHandler.getInstance(context).getStringValue("forgetPassword_text"));

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        Pattern p = Pattern.compile("[1][358]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //escape a value so it can be embedded in a json string
    private static String escapeJson(String value) {
        // JSONObject.quote escapes the value and wraps it in quotes, which substring strips; for
        // example a"b becomes "a\"b" and then a\"b. A null argument becomes the text "null"
        // through String.valueOf.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    //convert data to String
    private String getLoginJson() {

        // Builds the login body by concatenation: a "device" object, an "app" object, then
        // networkType, regId, language, password and userId at the top level. Only password and
        // userId pass through escapeJson. It reads loginInfo, so the click handler and the Pushy
        // task must have filled it first.
        String jsonStr = "{\"device\":{\"identifyKey\":\"" + loginInfo.getIdentifyKey() + "\"," +
                "\"deviceName\":\"" + loginInfo.getDeviceName() + "\"," +
                "\"deviceType\":\"" + loginInfo.getDeviceType() + "\"," +
                "\"version\":\"" + loginInfo.getVersion() + "\"}," +
                "\"app\":{\"appFrom\":\"" + loginInfo.getAppFrom() + "\"," +
                "\"appVersion\":\"" + loginInfo.getAppVersion() + "\"," +
                "\"appId\":\"" + loginInfo.getAppId() + "\"}," +
                "\"networkType\":\"" + loginInfo.getNetworkType() + "\"," +
                "\"regId\":\"" + loginInfo.getRegId() + "\"," +
                "\"language\":\"" + loginInfo.getLanguage() + "\"," +
                "\"password\":\"" + escapeJson(loginInfo.getPassword()) + "\"," +
                "\"userId\":\"" + escapeJson(loginInfo.getUserId()) + "\"}";

        return jsonStr;
    }

    //start login wit account
    private void proceedLogin() {

        //show progress bar...
        loginBtn.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        // The text label stays hidden during login; only the spinner and overlay show while the
        // request runs.
        loadingLabel.setVisibility(View.GONE);
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        //networking for login request
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                parseResultData(response);
            }

            @Override
            public void onFailure(String errorCode) {
                // "503" and any unlisted code show the no-network message, and "403" shows the
                // login-failed message; each logs a failed LoginEvent whose ID attribute is the
                // code, or "999" for unlisted ones.
                switch (errorCode) {
                    case "503":
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Android")
                                .putSuccess(false)
                                .putCustomAttribute("ID", "503")
                                .putCustomAttribute("Name", "Gateway")
                                .putCustomAttribute("Email", "Gateway"));
                        break;
                    case "403":
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("login_failed_message"), Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Android")
                                .putSuccess(false)
                                .putCustomAttribute("ID", "403")
                                .putCustomAttribute("Name", "Forbidden")
                                .putCustomAttribute("Email", "Forbidden"));
                        break;
                    default:
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Android")
                                .putSuccess(false)
                                .putCustomAttribute("ID", "999")
                                .putCustomAttribute("Name", "Unknown")
                                .putCustomAttribute("Email", "Unknown"));
                        break;
                }

                //hide progressbar
                loginBtn.setText(STLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                // Re-enables the button the click handler disabled, so the user can retry after a
                // failed request.
                loginBtn.setEnabled(true);
                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        });

        networkHandler.login(getLoginJson());

    }

    //login result
    private void parseResultData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            // getBoolean throws when "success" is missing or not a boolean, which sends control to
            // the catch block that restores the button.
            if (jsonObject.getBoolean("success")) {

                //get mode
                String token = jsonObject.optString("token");
                String mode = jsonObject.optString("mode");
                // The session token and mode are saved before the user object is read.
                STUserInfo.setToken(getApplicationContext(), token);
                STSettingInfo.setMode(getApplicationContext(), mode);

                JSONObject userJsonObject = jsonObject.optJSONObject("user");

                //is mode company, then read config, and get wifiOnly flag
                JSONObject configJsonObject = userJsonObject.optJSONObject("config");
                // Only a "wifiOnly" value of exactly "Y" turns Wi-Fi-only mode on; any other
                // value, including a missing one that optString returns as "", turns it off. The
                // whole config object is also stored as JSON text.
                if (configJsonObject != null) {
                    String wifiOnly = configJsonObject.optString("wifiOnly");
                    STUserInfo.setWiFiMode(getApplicationContext(), (wifiOnly != null && wifiOnly.equals("Y")));
                    String companyJson = configJsonObject.toString();
                    STUserInfo.setCompanyConfigJson(getApplicationContext(), companyJson);
                }

                //TZ Sensor
                if (userJsonObject.has("model")) {
                    // The model number is stored for every model; the MAC address is saved as the
                    // serial number only for "TZ-BT04".
                    JSONObject modelObject = userJsonObject.optJSONObject("model");
                    STSettingInfo.setSensorModel(getApplicationContext(), modelObject.optString("modelNbr"));

                    //save sensor serial number
                    if (modelObject.optString("modelNbr").equals("TZ-BT04")) {
                        STSettingInfo.setTzSensorSerialNumber(getApplicationContext(), userJsonObject.optString("macAddr"));
                    }

                    // The sensor code and a six-digit token are stored only when the user object
                    // carries "sensorCd".
                    if (userJsonObject.has("sensorCd")) {
                        STSettingInfo.setSensorTagCode(getApplicationContext(), userJsonObject.optString("sensorCd"));

                        String tokenInfo = userJsonObject.optString("token");
                        Log.d(TAG, "parseResultData: IKT-token-top received");

                        if (tokenInfo != null) {
                            int actualTokenLength = tokenInfo.length();
                            // Left-pads short tokens: "4821" has length 4, so two zeros are added,
                            // giving "004821". A missing token read by optString as "" becomes
                            // "000000". For a longer token, 6 minus its length is negative, so the
                            // loop adds nothing and the token is kept as is.
                            if (actualTokenLength != 6) { // left-pad tz token with zeros to 6 digits
                                StringBuilder strBuilder = new StringBuilder();
                                for (int i = 0; i < 6 - actualTokenLength; i++) {
                                    strBuilder.append("0");
                                }
                                tokenInfo = strBuilder.append(tokenInfo).toString();
                            }
                        } else {
                            tokenInfo = "000000";
                        }

                        Log.d(TAG, "parseResultData: IKT-token prepared");
                        STSettingInfo.setTzSensorToken(getApplicationContext(), tokenInfo);
                    }
                }

                //userJsonObject is json string
                Log.d(TAG, "parseResultData: IKT-userJson received");
                // The full user object is kept as JSON text, and a few fields are copied out for
                // direct lookup.
                STUserInfo.setUserJsonData(this, userJsonObject.toString());
                STUserInfo.setUserName(getApplicationContext(), userJsonObject.optString("name"));
                STUserInfo.setPhoneNumber(getApplicationContext(), userJsonObject.optString("phone"));
                STUserInfo.setEmailAddress(getApplicationContext(), userJsonObject.optString("email"));
                STSettingInfo.setSensorTagMacAddress(getApplicationContext(), userJsonObject.optString("macAddr"));

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Android")
                        .putSuccess(true)
                        .putCustomAttribute("ID", userJsonObject.optString("_id"))
                        .putCustomAttribute("Name", userJsonObject.optString("name"))
                        .putCustomAttribute("Email", userJsonObject.optString("email")));

                // With this flag set, a later onCreate skips the form and opens the main screen,
                // unless the intent carries "status_403".
                STUserInfo.setIsLogin(getApplicationContext(), true);

                //log the event
                Bundle bundle = new Bundle();
                // Logs a Firebase login event using the stored user id and name, with "LOGIN" as
                // the variant.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGIN");
                STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                // With off-duty enabled the main screen opens directly; otherwise the current time
                // is first saved as the last on-duty time.
                if (STSettingInfo.isOffDutyEnabled(this)) {
                    startActivity(new Intent(STLoginActivity.this, STMainBottomNavActivity.class));
                    finish();
                } else {

                    //update on duty time
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Formats the current time as "yyyy-MM-dd HH:mm:ss" in the device locale.
                    String lastOnDutyTime = simpleDateFormat.format(new Date());
                    STSettingInfo.setLastOnDutyTime(this,lastOnDutyTime);
                    startActivity(new Intent(STLoginActivity.this, STMainBottomNavActivity.class));
                    finish();
                }


            } else {

                // A reply with success false logs a failed LoginEvent with fixed attribute values
                // and shows the server's "msg" text.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Android")
                        .putSuccess(false)
                        .putCustomAttribute("ID", "XXX")
                        .putCustomAttribute("Name", "YYYY")
                        .putCustomAttribute("Email", "ZZZ"));

                //login failed
                Toast.makeText(STLoginActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();

                // Restores the login caption, re-enables the button and hides the progress views
                // so the form is usable again.
                loginBtn.setText(STLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                loginBtn.setEnabled(true);
                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

            }


        } catch (JSONException e) {
            // An unparsable reply is treated like a rejected login, except that no toast is shown.
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod("Android")
                    .putSuccess(false)
                    .putCustomAttribute("ID", "XXX")
                    .putCustomAttribute("Name", "YYYY")
                    .putCustomAttribute("Email", "ZZZ"));

            loginBtn.setText(STLanguageHandler.getInstance(getApplication()).getStringValue("login"));
            loginBtn.setEnabled(true);
            reloadLangProgressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createCustomDialog(String message) {
        // Skips the dialog when the activity is finishing, because showing one on a closing window
        // fails.
        if (isFinishing()) return;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.announcement_dialog_layout, null);
        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so only the OK button closes the dialog; its empty listener relies on
        // AlertDialog dismissing itself on a button click.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setView(dialogView);
        // Kept in the dialog field so the latest dialog can be reached after show().
        dialog = builder.create();
        dialog.show();
    }

    private void setupLoginData() {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "distance", "8.8");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "movingTimeInterval", "300");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "stuckTimeInterval", "1800");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "refreshSeconds", "300");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "token", "1234567890");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "expires", "");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "userName", "DemoCarrier");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "role", "Driver");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "phoneNumber", "5550100199");
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "emailAddress", "driver@company.example");
        STUserInfo.setPassword(context, password.getText().toString());
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "is_login", false);

        reloadLangProgressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        //next step
        startActivity(new Intent(STLoginActivity.this, STMainBottomNavActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back always closes this screen with finish().
        finish();

    }

    //click listener for our UI item
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches clicks by view id for the login button, the reload button, both clear
            // icons and the language label.
            switch (view.getId()) {

                case R.id.btn_login:

                    // An empty username shakes its row through STUtils.goyangTextField and stops
                    // with a toast; the password check below works the same way.
                    if ("".equals(phoneNumber.getText().toString())) {
                        RelativeLayout loginIdLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
                        STUtils.goyangTextField(loginIdLayout);
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("username_required_message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ("".equals(password.getText().toString())) {
                        RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
                        STUtils.goyangTextField(passwordLayout);
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_required_message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //check phone number is correct
                    if (phoneNumber.getText().toString() != null &&
                            !"".equals(phoneNumber.getText().toString()) &&
                            password.getText().toString() != null && !"".equals(password.getText().toString())) {
                        // The trimmed id must be 4 to 36 characters; for example "  ab " trims to
                        // length 2 and is rejected.
                        if (phoneNumber.getText().toString().trim().length() < 4 || phoneNumber.getText().toString().trim().length() > 36) {
                            //toast
                            Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplication()).getStringValue("login_id_too_short_toast"), Toast.LENGTH_SHORT).show();
                            return;
                        }


                        //fill login object
                        loginInfo.setUserId(phoneNumber.getText().toString()); //username
                        // The id and password go into loginInfo untrimmed, and the id is also
                        // saved under "userId" so the next launch can prefill it.
                        loginInfo.setPassword(password.getText().toString());

                        STShareDataUtils.setSharedStringData(STLoginActivity.this, "SENSOR_TRANSPORT_SP", "userId", phoneNumber.getText().toString());

                        // When offline, the request is not sent and the button stays enabled.
                        if ("0".equals(STSystemUtils.getNetworkType(STLoginActivity.this))) {
                            Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
                        } else {

                            //Using pushy to get unique device token(registrationId)
                            loginInfo.setNetworkType(STSystemUtils.getNetworkType(STLoginActivity.this));

                            // Disabling the button blocks a second submission until a failure path
                            // in proceedLogin or parseResultData turns it back on.
                            loginBtn.setEnabled(false);
                            new RegisterForPushNotificationsAsync().execute();
                        }

                    } else {
                        Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("check_login_text"), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.reload_lang_button:
                    // Sets the force flag before fetching the list, so the selection fired by the
                    // rebuilt spinner downloads labels again.
                    labelsNeedToBeRefreshed = true;
                    getLanguageList();
                    break;

                case R.id.user_clear_icon:
                    phoneNumber.setText("");
                    break;

                case R.id.passwd_clear_icon:
                    password.setText("");
                    break;

                case R.id.language_val_label:
                    // Opens STOptionDialogActivity in language mode; its answer returns through
                    // onActivityResult with SELECT_LANGUAGE_REQUEST_CODE.
                    Intent intent1 = new Intent(STLoginActivity.this, STOptionDialogActivity.class);
                    intent1.putExtra("option_dialog", "option_select_language");
                    startActivityForResult(intent1, SELECT_LANGUAGE_REQUEST_CODE);
                    // Called right after starting the activity, so the slide-in animation applies
                    // to this transition.
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    break;
            }
        }
    };

    /**
     * Downloads the language list, stores the codes in the local database and rebuilds the
     * spinner; the full progress overlay is shown meanwhile.
     */
    private void getLanguageList() {
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Status is read as an int here, unlike the string comparisons in the other
                    // parsers; only 200 stores the languages.
                    int status = jsonObject.optInt("status");
                    if (status == 200) {

                        JSONArray langArray = jsonObject.getJSONArray("languages");
                        //hashmap will be regenerated again
                        STDatabaseHandler.getInstance(getApplicationContext()).storeLangCode(langArray);

                        //set adapter
                        setupLanguageSpinnerSelection();

                    } else {
                        Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    }

                    // The overlay is hidden after any parsed status, and also in the catch and
                    // failure paths below.
                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);

                } catch (JSONException e) {

                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String status) {

                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            }
        });

        networkHandler.getLanguageList();
    }

    private void getLabelList(final String langCode) {

        // The loading text switches to "Storing labels..." once the download succeeds and
        // UpdateLanguageLabelBackground starts.
        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {

            @Override
            public void onResponse(String result) {
                // langCode is captured by the listener, so the labels are stored under the
                // language requested even if selectedLanguage changes while the request runs.
                parseLabelResult(result, langCode);
            }

            @Override
            public void onFailure(String status) {

                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            }
        });

        networkHandler.getLabelList(langCode);
    }

    /**
     * Label storage runs in the background only on status "200". On any other status or an
     * unreadable body the progress views are hidden here.
     */
    private void parseLabelResult(String result, String langCode) {

        try {
            JSONObject jsonObject = new JSONObject(result);

            String status = jsonObject.optString("status");
            if (status.equals("200")) {
                //parse array
                JSONArray labelArray = jsonObject.optJSONArray("data");

                new UpdateLanguageLabelBackground(labelArray, langCode).execute();

            } else {
                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            reloadLangProgressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Shows a field's clear button only while that field has focus and holds text; losing
        // focus always hides it.
        switch (view.getId()) {

            case R.id.edt_login_password:

                if (password.getText().toString().trim().equals("")) {

                }

                if (b && !TextUtils.isEmpty(password.getText()))
                    passwdClearIcon.setVisibility(View.VISIBLE);
                else passwdClearIcon.setVisibility(View.GONE);
                break;

            case R.id.edt_phone_number:

                if (phoneNumber.getText().toString().trim().equals("")) {

                }

                if (b && !TextUtils.isEmpty(phoneNumber.getText())) userClearIcon.setVisibility(View.VISIBLE);
                else userClearIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Gets a Pushy device token off the main thread, then continues the login on the main thread,
     * whether or not registration worked.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, String> {

        //control
        boolean isSuccess = true;

        /**
         * Runs on the main thread before the background work and switches the form into its
         * loading state.
         */
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute: IKT-start registering pushy");
            loginBtn.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
            loadingLabel.setVisibility(View.GONE);
            reloadLangProgressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(Void... params) {
            String deviceToken;

            // Assign a unique token to this device
            try {
                // Pushy.register runs in doInBackground, off the main thread; any exception leaves
                // a null token and marks the run as failed.
                deviceToken = Pushy.register(getApplicationContext());
            } catch (Exception exc) {
                deviceToken = null;
                isSuccess = false;
                Log.d(TAG, "doInBackground: IKT-failed register pushy...");

                exc.printStackTrace();
            }

            return deviceToken;
        }

        @Override
        protected void onPostExecute(String deviceToken) {
            // A failed registration stores and sends an empty registration id rather than null.
            if (deviceToken == null) {
                deviceToken = "";
            }

            //log it
            Log.d(TAG, "onPostExecute: IKT-Pushy Registration ID: " + deviceToken);

            // The failure toast is only informational; the login request is still sent.
            if (!isSuccess) {
                Toast.makeText(STLoginActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pushy_reg_failed_toast"), Toast.LENGTH_SHORT).show();
            }

            //store pushy registration id
            STSettingInfo.setPushyRegistrationId(getApplicationContext(), deviceToken);
            //set login data
            loginInfo.setRegId(deviceToken);

            // Login starts only after regId has been written into loginInfo, because getLoginJson
            // reads it.
            proceedLogin();
        }
    }

    /**
     * Writes a language update into the local database off the main thread, then rebuilds the
     * spinner and shows any server message on the main thread.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {

        private JSONObject languageJsonObject;

        UpdateLanguageBackground(JSONObject updateObject) {
            languageJsonObject = updateObject;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Applies the update only when "data" has entries. When the launching intent carries
         * "updateLabel" or "loginExpiry", it also resets the shipment table.
         */
        @Override
        protected String doInBackground(Object... params) {
            //language
            if (languageJsonObject.optJSONArray("data").length() > 0) {
                STDatabaseHandler.getInstance(getApplicationContext()).updateLanguageST(languageJsonObject);
            } else {
                Log.d(TAG, "doInBackground: IKT-updateLanguage is empty, nothing to update..");
            }

            //for update labels, we need to reset shipment as well
            if (getIntent().hasExtra("updateLabel") || getIntent().hasExtra("loginExpiry")) {
                //reset the database
                STDatabaseHandler.getInstance(getApplicationContext()).resetShipmentTable();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            //spinner list
            setupLanguageSpinnerSelection();

            //show server message
            String messageString = languageJsonObject.optString("message");
            // A non-empty "message" from the server is shown in the announcement dialog.
            if (messageString != null && !"".equals(messageString)) {
                //if alert message is existed , we need to alert user...
                createCustomDialog(messageString);
            }
        }
    }

    /**
     * Stores a downloaded label set for one language off the main thread, then saves that language
     * and redraws the screen texts.
     */
    private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String> {

        JSONArray labelArray;
        String langCode;

        public UpdateLanguageLabelBackground(JSONArray updateLabelArray, String code) {
            labelArray = updateLabelArray;
            langCode = code;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before storage and relabels the overlay while the database
            // write runs.
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            reloadLangProgressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... params) {
            //store labels of the language
            STDatabaseHandler.getInstance(getApplicationContext()).storeLabels(langCode, labelArray);
            return null;
        }

        /**
         * The language is saved only after its labels are stored, and setupUiText then redraws
         * every caption in that language.
         */
        @Override
        protected void onPostExecute(String result) {

            //hide loading
            loadingLabel.setVisibility(View.GONE);
            reloadLangProgressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            //set selected language
            STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "language", langCode);

            //refresh UI texts
            setupUiText();
        }
    }

    /**
     * Spinner adapter that builds both the closed view and the dropdown rows from the
     * language_option_list_login layout, filling languageTextView with the matching label.
     */
    public class MyAdapter extends ArrayAdapter {

        private String[] options;

        /**
         * Keeps the same labels array the superclass receives, so getCustomView can read the label
         * for each position.
         */
        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.options = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on each call, attached to the parent only for layout parameters,
         * and sets its text from options.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.language_option_list_login, parent, false);
            TextView label = (TextView) row.findViewById(R.id.languageTextView);
            label.setText(options[position]);

            return row;
        }
    }


}
