/*
 * Drives the app's settings screen. onCreateView inflates the layout and fills its labels,
 * switches and section visibility from stored preferences, the local database and the language
 * handler, and registers the fragment itself as click listener on each row. Each click either
 * opens another screen, often through startActivityForResult, or runs a local action.
 * onActivityResult then saves the returned choice and may restart the sensor service and send a
 * broadcast. Both reload flows share progressLayout, reloadLangProgressBar and loadingLabel: they
 * are shown when a request starts and hidden on each outcome. A receiver registered in
 * onCreateView and removed in onDestroyView finishes the host activity when the off-duty broadcast
 * arrives.
 */
package com.fenvitix.sensor.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STAboutActivity;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.STNotificationThresholdActivity;
import com.fenvitix.sensor.STOptionDialogActivity;
import com.fenvitix.sensor.STSensorOptionActivity;
import com.fenvitix.sensor.STTzFinderActivity;
import com.fenvitix.sensor.STTzSettingActivity;
import com.fenvitix.sensor.debug.LogListActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STLogCatHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches on the clicked view's id, so a new clickable row needs both a
 * setOnClickListener(this) call in onCreateView and a matching case there.
 */
public class STSettingFragment extends Fragment implements View.OnClickListener{

    /**
     * Tag used for the Log.d calls in this fragment.
     */
    private static final String TAG = "STSettingActivity";

    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on them to decide
     * how to read the returned Intent.
     */
    private static final int NOTIFICATION_SELECTION_REQUEST_CODE = 132;
    private static final int SENSOR_ACTIVATION_REQUEST_CODE = 114;
    private static final int SELECT_LANGUAGE_REQUEST_CODE = 3;
    private static final int SELECT_COUNTRY_REQUEST_CODE = 4;
    private static final int SELECT_SENSOR_MODEL_REQUEST_CODE = 5;
    /**
     * Only onRequestPermissionsResult compares against this code. A grant with it starts logcat
     * logging.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;

    /**
     * Matches a single action. STSettingBroadcastReceiver checks the same action string again
     * before acting.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
    /**
     * Created and registered in onCreateView. onDestroyView unregisters it only when it is
     * non-null.
     */
    private STSettingBroadcastReceiver broadcastReceiver;

    private TextView sensorModelLabel;
    private TextView titleLabel;
    private TextView reloadLabel;
    private TextView activatedSensorLabel;
    private TextView nottifThresholdLabel, notifToneTitleLabel, selectedToneLabel, silentLabel;
    private TextView countryTitleLabel, selectCountryLabel, selectedCountryLabel;
    private TextView langTitleLabel, selectLangLabel, selectedLangLabel, reloadLangLabel;
    private TextView rateAppTitleLabel, rateLabel;
    private TextView aboutTitleLabel, versionLabel;
    private TextView loadingLabel;
    private TextView selectedSensorModelLabel;
    private TextView wifiOnlyLabel,wifiOnlyTitleLabel;

    private Button reloadLabelButton;

    private RelativeLayout notificationLayout;
    private RelativeLayout sensorModelLayout;
    private RelativeLayout tzSettingLayout;
    private Button reloadLangButton;
    /**
     * These progress views are shared by getLanguageList, getLabelList, parseLabelResult and
     * UpdateLanguageLabelBackground. Each path that shows them must also hide them on success,
     * failure and parse error, or the overlay stays on screen.
     */
    private RelativeLayout progressLayout;
    private Switch toneSwitch;
    private LinearLayout toneSelectionLayout;
    private TextView selectedNotificationLabel;
    private RelativeLayout sensorFinderLayout;

    private TextView selectedSensorLabel;
    private List<String> codeOptionList = new ArrayList<>();
    private int count = 0;
    private long startMillis = 0;
    private TextView appDebugTitle;
    private RelativeLayout appDebugLayout;
    private RelativeLayout cleanDebugLayout, stopDebugLayout;
    private ProgressBar reloadLangProgressBar;
    private View appDebugSp1, appDebugSp2, cleanDebugSp;
    /**
     * Kept as a field because onActivityResult looks up sensor_border_c1 in it long after
     * onCreateView has returned.
     */
    private View view;
    /**
     * Set to true after a sensor activation or sensor model result has been handled.
     */
    private boolean restartMainActivity = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        ImageView bgHeader = (ImageView) view.findViewById(R.id.bg_header);
        // fit() makes Picasso wait until the header ImageView is measured, then scales the bundled
        // drawable to exactly that size. centerCrop() fills the view and trims the overflow.
        Picasso.with(getContext())
                .load(R.drawable.login_bg)
                .fit()
                .centerCrop()
                .into(bgHeader);

        wifiOnlyLabel = (TextView) view.findViewById(R.id.wifi_mode_label);
        wifiOnlyTitleLabel = (TextView) view.findViewById(R.id.wifi_mode_title);
        LinearLayout sensorSettingLayout = (LinearLayout) view.findViewById(R.id.sensor_setting_layout);
        // The whole sensor section is hidden only when the stored mode is exactly "none". Any
        // other value shows it.
        if (STSettingInfo.getMode(getContext()).equals("none")) {
            sensorSettingLayout.setVisibility(View.GONE);
        } else {
            sensorSettingLayout.setVisibility(View.VISIBLE);
        }

        titleLabel = (TextView) view.findViewById(R.id.settings_title);

        toneSelectionLayout = (LinearLayout) view.findViewById(R.id.tone_selection_layout);
        toneSwitch = (Switch) view.findViewById(R.id.tone_switch);
        // The initial state is set before the listener is attached. Because of that, restoring the
        // stored value does not fire onCheckedChanged and does not write it back.
        toneSwitch.setChecked(STSettingInfo.getNotificationToneSilent(getContext()));
        toneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means silent. The flag is saved at once, and the tone picker row is
                // hidden while silent, since a tone choice would not apply.
                STSettingInfo.setNotificationToneSilent(getContext(), isChecked);
                if (isChecked) {
                    toneSelectionLayout.setVisibility(View.GONE);
                } else {
                    toneSelectionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same visibility rule as the listener, applied once by hand, because the listener was
        // not attached when setChecked ran above.
        if (STSettingInfo.getNotificationToneSilent(getContext())) {
            toneSelectionLayout.setVisibility(View.GONE);
        } else {
            toneSelectionLayout.setVisibility(View.VISIBLE);
        }

        sensorFinderLayout = (RelativeLayout) view.findViewById(R.id.find_sensors_layout);
        sensorFinderLayout.setOnClickListener(this);
        activatedSensorLabel = (TextView) view.findViewById(R.id.sensor_label);
        nottifThresholdLabel = (TextView) view.findViewById(R.id.threshold_label);
        notifToneTitleLabel = (TextView) view.findViewById(R.id.notification_title);
        silentLabel = (TextView) view.findViewById(R.id.switch_label);
        selectedToneLabel = (TextView) view.findViewById(R.id.notification_label);
        countryTitleLabel = (TextView) view.findViewById(R.id.country_title);
        selectCountryLabel = (TextView) view.findViewById(R.id.select_country_label);
        langTitleLabel = (TextView) view.findViewById(R.id.language_title);
        selectLangLabel = (TextView) view.findViewById(R.id.change_language_label);
        reloadLangLabel = (TextView) view.findViewById(R.id.reload_language_label);
        rateAppTitleLabel = (TextView) view.findViewById(R.id.rate_app_title);
        rateLabel = (TextView) view.findViewById(R.id.rate_app_label);
        aboutTitleLabel = (TextView)view.findViewById(R.id.about_title);
        versionLabel = (TextView)view.findViewById(R.id.about_version_label);
        reloadLabel = (TextView)view.findViewById(R.id.reload_label_label);
        reloadLabelButton = (Button) view.findViewById(R.id.reload_label_button);
        reloadLabelButton.setOnClickListener(this);

        notificationLayout = (RelativeLayout) view.findViewById(R.id.notification_layout);
        selectedNotificationLabel = (TextView) view.findViewById(R.id.selected_notification_label);
        notificationLayout.setOnClickListener(this);

        sensorModelLayout = (RelativeLayout) view.findViewById(R.id.sensor_model_layout);
        sensorModelLabel = (TextView) view.findViewById(R.id.sensor_model_label);
        selectedSensorModelLabel = (TextView) view.findViewById(R.id.selected_sensor_model_label);
        sensorModelLayout.setOnClickListener(this);
        // Shows the stored model string as is. A model picked in onActivityResult replaces this
        // text.
        selectedSensorModelLabel.setText(STSettingInfo.getSensorModel(getContext()));

        RelativeLayout langChangeLayout = (RelativeLayout) view.findViewById(R.id.change_lang_layout);
        selectedLangLabel = (TextView) view.findViewById(R.id.selected_lang_label);
        selectedLangLabel.setOnClickListener(this);
        langChangeLayout.setOnClickListener(this);
        // The raw stored code is shown first and then replaced just below by a readable name.
        String lang = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "language");
        selectedLangLabel.setText(lang);

        // A missing or empty stored code is treated as "en". For example, "" becomes "en", and
        // getLangName("en") then supplies the name.
        if (lang == null || lang.equals("")) {
            lang = "en";
        }

        String langName = STDatabaseHandler.getInstance(getContext()).getLangName(lang);
        // When the database has no name for the code, the label reads "English" whatever the code
        // was.
        if (langName != null && !langName.equals("")) {
            selectedLangLabel.setText(langName);
        } else {
            selectedLangLabel.setText("English");
        }

        selectedCountryLabel = (TextView) view.findViewById(R.id.selected_country_label);
        selectedCountryLabel.setOnClickListener(this);

        // Until a country has been picked once (see onActivityResult), the label shows "US"
        // without storing it.
        boolean countryStored = STShareDataUtils.getSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", "country_stored");
        if (countryStored) {
            String country = STSettingInfo.getCountry(getContext());
            selectedCountryLabel.setText(country);
        } else {
            selectedCountryLabel.setText("US");
        }

        RelativeLayout sensorLayout = (RelativeLayout) view.findViewById(R.id.sensor_layout);
        sensorLayout.setOnClickListener(this);

        selectedSensorLabel = (TextView) view.findViewById(R.id.selected_sensor_label);

        // The progress views start hidden. Only the language and label reload flows show them.
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        reloadLangProgressBar = (ProgressBar) view.findViewById(R.id.reload_lang_progressbar);
        reloadLangProgressBar.setVisibility(View.GONE);
        loadingLabel = (TextView) view.findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);
        reloadLangButton = (Button) view.findViewById(R.id.reload_lang_button);
        reloadLangButton.setOnClickListener(this);

        // Opens the about screen (see onClick).
        RelativeLayout aboutLayout = (RelativeLayout)view.findViewById(R.id.about_layout);

        aboutLayout.setOnClickListener(this);

        RelativeLayout thresholdLayout = (RelativeLayout) view.findViewById(R.id.threshold_layout);
        thresholdLayout.setOnClickListener(this);


        List<String> mCountryLists = new ArrayList<>();
        mCountryLists.add(STLanguageHandler.getInstance(getContext()).getStringValue("label_select_country"));
        mCountryLists.add("China");
        mCountryLists.add("Indonesia");
        mCountryLists.add("Pakistan");
        mCountryLists.add("India");
        mCountryLists.add("US");
        mCountryLists.add(STLanguageHandler.getInstance(getContext()).getStringValue("label_country_other"));
        mCountryLists.toArray(new String[mCountryLists.size()]);

        appDebugTitle = (TextView) view.findViewById(R.id.app_debugging_title);
        appDebugSp1 = view.findViewById(R.id.app_debugging_separator);
        appDebugSp2 = view.findViewById(R.id.app_debugging_sp);

        appDebugLayout = (RelativeLayout) view.findViewById(R.id.app_debugging_layout);
        cleanDebugLayout = (RelativeLayout) view.findViewById(R.id.clean_debug_layout);
        cleanDebugSp = view.findViewById(R.id.clean_debug_sp);

        stopDebugLayout = (RelativeLayout) view.findViewById(R.id.stop_debug_layout);

        appDebugLayout.setOnClickListener(this);
        cleanDebugLayout.setOnClickListener(this);
        stopDebugLayout.setOnClickListener(this);

        // With debug logging on, the log list and the stop row are shown, the clean row is hidden,
        // and the status bar turns red, so the logging state is visible on screen.
        if (STSystemUtils.isDebugEnabled(getContext())) {
            appDebugLayout.setVisibility(View.VISIBLE);
            appDebugTitle.setVisibility(View.VISIBLE);
            appDebugSp1.setVisibility(View.VISIBLE);
            appDebugSp2.setVisibility(View.VISIBLE);
            cleanDebugLayout.setVisibility(View.GONE);
            cleanDebugSp.setVisibility(View.GONE);
            stopDebugLayout.setVisibility(View.VISIBLE);

            // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set for the colour to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.button_red_dark));
            }
        } else {
            // With logging off, the debug section appears only when logs are stored in the
            // database. The clean row is then offered so they can be deleted.
            if (STDatabaseHandler.getInstance(getContext()).isLogAvailable()) {
                appDebugLayout.setVisibility(View.VISIBLE);
                appDebugTitle.setVisibility(View.VISIBLE);
                cleanDebugLayout.setVisibility(View.VISIBLE);
                appDebugSp1.setVisibility(View.VISIBLE);
                appDebugSp2.setVisibility(View.VISIBLE);
                cleanDebugSp.setVisibility(View.GONE);
            } else {
                appDebugLayout.setVisibility(View.GONE);
                appDebugTitle.setVisibility(View.GONE);
                cleanDebugLayout.setVisibility(View.GONE);
                appDebugSp1.setVisibility(View.GONE);
                appDebugSp2.setVisibility(View.GONE);
                cleanDebugSp.setVisibility(View.GONE);
            }
            stopDebugLayout.setVisibility(View.GONE);
            // The activated-sensor summary is filled only on this non-debug branch here.
            // onActivityResult fills it again after a sensor activation.
            setupSelectedSensor();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
        }

        // A stored tone URI is shown by its ringtone title. An empty or missing URI shows the
        // localized default text instead.
        String toneUri = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "notif_tone_uri");
        if (toneUri != null && !toneUri.equals("")) {
            Ringtone r = RingtoneManager.getRingtone(getContext(), Uri.parse(toneUri));
            selectedNotificationLabel.setText(r.getTitle(getContext()));
        } else {
            selectedNotificationLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("default_text"));
        }

        // Registration through the host activity here is paired with the unregister in
        // onDestroyView. Both calls must stay on the same lifecycle pair.
        broadcastReceiver = new STSettingBroadcastReceiver();
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        RelativeLayout rateAppLayout = (RelativeLayout) view.findViewById(R.id.rate_app_layout);
        rateAppLayout.setOnClickListener(this);

        tzSettingLayout = (RelativeLayout) view.findViewById(R.id.tz_setting_layout);

        // The TZ setting row, its border and the sensor finder row are shown only when the host
        // package name equals the one compared here and the stored model is "TZ-BT04". Every other
        // combination hides all three.
        if (getActivity().getPackageName().equals("com.fenvitix.sensor.dmo")) {
            if (STSettingInfo.getSensorModel(getContext()).equals("TZ-BT04")) {
                tzSettingLayout.setOnClickListener(this);
                view.findViewById(R.id.sensor_border_c1).setVisibility(View.VISIBLE);
                tzSettingLayout.setVisibility(View.VISIBLE);
                sensorFinderLayout.setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.sensor_border_c1).setVisibility(View.GONE);
                tzSettingLayout.setVisibility(View.GONE);
                sensorFinderLayout.setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.sensor_border_c1).setVisibility(View.GONE);
            tzSettingLayout.setVisibility(View.GONE);
            sensorFinderLayout.setVisibility(View.GONE);
        }

        // Runs after every label field above has been assigned, because setupUiText writes into
        // each of them.
        setupUiText();

        Switch wifiSwitch = (Switch) view.findViewById(R.id.wifi_mode_switch);
        // As with the tone switch, setChecked runs before the listener is attached so the initial
        // value is not saved again. This flag lives in STUserInfo, not STSettingInfo.
        wifiSwitch.setChecked(STUserInfo.isWiFiMode(getContext()));
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                STUserInfo.setWiFiMode(getContext(), isChecked);
            }
        });


        TextView wifiModeIcon = (TextView) view.findViewById(R.id.wifi_mode_icon);
        TextView sensorsIcon = (TextView) view.findViewById(R.id.sensor_icon);
        TextView sensorModelIcon = (TextView) view.findViewById(R.id.sensor_model_icon);

        TextView tzSettingIcon = (TextView) view.findViewById(R.id.tz_setting_icon);
        TextView sensorFinderIcon = (TextView) view.findViewById(R.id.find_sensors_icon);

        TextView notifThresholdIcon = (TextView) view.findViewById(R.id.threshold_icon);
        TextView notifToneIcon = (TextView) view.findViewById(R.id.switch_icon);
        TextView notificationIcon = (TextView) view.findViewById(R.id.notification_icon);
        TextView countryIcon = (TextView) view.findViewById(R.id.country_icon);
        TextView languageIcon = (TextView) view.findViewById(R.id.language_icon);
        TextView reloadLanguageIcon = (TextView) view.findViewById(R.id.reload_lang_icon);
        TextView reloadLabelIcon = (TextView) view.findViewById(R.id.reload_label_icon);
        TextView rateIcon = (TextView) view.findViewById(R.id.rate_icon);
        TextView aboutIcon = (TextView) view.findViewById(R.id.about_icon);

        // Each row icon is the same drawable recoloured with colorAccent by
        // STUtils.changeDrawableColor and set as the TextView background.
        wifiModeIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_wifi, R.color.colorAccent));
        sensorsIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.sensor, R.color.colorAccent));
        sensorModelIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.sensor_model, R.color.colorAccent));
        tzSettingIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_tz_setup, R.color.colorAccent));
        sensorFinderIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_radar, R.color.colorAccent));
        notifThresholdIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_limit, R.color.colorAccent));
        notifToneIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_silent, R.color.colorAccent));
        notificationIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.notification, R.color.colorAccent));
        countryIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.country, R.color.colorAccent));
        languageIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.icon_language, R.color.colorAccent));
        reloadLanguageIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.reload, R.color.colorAccent));
        reloadLabelIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_reload_label, R.color.colorAccent));
        rateIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.like, R.color.colorAccent));
        aboutIcon.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_about, R.color.colorAccent));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView. An unregister without a matching register
        // would throw IllegalArgumentException.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker returns its choice in the "dialog_intent_result" extra, which is handled
            // under SELECT_COUNTRY_REQUEST_CODE.
            case R.id.selected_country_label:
                Intent countryIntent = new Intent(getActivity(), STOptionDialogActivity.class);
                countryIntent.putExtra("option_dialog", "option_select_country");
                startActivityForResult(countryIntent, SELECT_COUNTRY_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
              break;
            case R.id.sensor_layout:
                // Only the package compared here may change the active sensors. Other builds get
                // an information dialog instead.
                if (getActivity().getPackageName().equals("com.fenvitix.sensor.dmo")) {
                    Intent sensorOptionIntent = new Intent(getActivity(), STSensorOptionActivity.class);
                    startActivityForResult(sensorOptionIntent, SENSOR_ACTIVATION_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                } else {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity())
                            .setTopColorRes(R.color.info)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_info)
                            .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("activated_sensor_text"))
                            .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("activated_sensor_info"));

                    // The OK button carries no action of its own. The dialog only informs.
                    dialog.setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    dialog.show();
                }
                break;
            case R.id.sensor_model_layout:
                // Same package gate as sensor_layout. The model picker's result is handled under
                // SELECT_SENSOR_MODEL_REQUEST_CODE.
                if (getActivity().getPackageName().equals("com.fenvitix.sensor.dmo")) {
                    Intent sensorModelIntent = new Intent(getActivity(), STOptionDialogActivity.class);
                    sensorModelIntent.putExtra("option_dialog", "option_select_sensor_model");
                    startActivityForResult(sensorModelIntent, SELECT_SENSOR_MODEL_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                } else {

                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity())
                            .setTopColorRes(R.color.info)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_info)
                            .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("sensor_model_text"))
                            .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("sensor_model_info"));

                    dialog.setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    dialog.show();
                }
                break;
            // The selected-language label and its row both open the same language picker.
            case R.id.selected_lang_label:
            case R.id.change_lang_layout:
                Intent langIntent = new Intent(getActivity(), STOptionDialogActivity.class);
                langIntent.putExtra("option_dialog", "option_select_language");
                startActivityForResult(langIntent, SELECT_LANGUAGE_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            // Downloads the list of available languages into the database. It does not change the
            // current language.
            case R.id.reload_lang_button:
                getLanguageList();
                break;
            case R.id.about_layout:
                Intent aboutIntent = new Intent(getContext(), STAboutActivity.class);
                startActivity(aboutIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.threshold_layout:
                Intent ceThresholdIntent = new Intent(getContext(), STNotificationThresholdActivity.class);
                ceThresholdIntent.putExtra("previousScreen", "settings");
                startActivity(ceThresholdIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.notification_layout:
                // The stored tone is passed as EXTRA_RINGTONE_EXISTING_URI so the picker opens
                // with it preselected. With no stored tone, nothing is preselected.
                String tone = STSettingInfo.getNotificationToneUri(getContext());
                Log.d(TAG, "onClick: IKT-tone-uri: " + tone);

                Intent soundIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, STLanguageHandler.getInstance(getContext()).getStringValue("select_tone_text"));
                // The silent and default entries are hidden, so the picker offers only concrete
                // notification sounds.
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                if (tone != null && !tone.equals("")) {
                    soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(tone));
                }
                startActivityForResult(soundIntent, NOTIFICATION_SELECTION_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.rate_app_layout:
                // The market: scheme is tried first. If no app handles it, the same listing is
                // opened as an https URL. A toast appears only when both attempts fail.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=com.fenvitix.sensor"));
                if (!rateViaPlayStore(rateIntent)) {
                    // Market (Google play) app seems not installed, let's try to open a web browser
                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenvitix.sensor"));
                    if (!rateViaPlayStore(rateIntent)) {
                        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("cannot_open_ps_text"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.reload_label_button:
                // Downloads the labels again for the language code currently stored, without
                // changing it.
                String language = STSettingInfo.getLanguage(getContext());
                getLabelList(language);
                break;

            case R.id.app_debugging_layout:
                Intent logIntent = new Intent(getActivity(), LogListActivity.class);
                startActivity(logIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.stop_debug_layout:
                stopLogging();
                break;
            case R.id.find_sensors_layout:
                Intent finderIntent = new Intent(getActivity(), STTzFinderActivity.class);
                startActivity(finderIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tz_setting_layout:
                Intent tzSettingIntent = new Intent(getActivity(), STTzSettingActivity.class);
                startActivity(tzSettingIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Clearing logs empties the log table, deletes the last logcat file if it exists, and
            // hides the whole debug section.
            case R.id.clean_debug_layout:
                STDatabaseHandler.getInstance(getContext()).resetLogTable();
                Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("logging_data_cleaned_text"), Toast.LENGTH_LONG).show();

                String fileName = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_log_cat_file");
                File file = new File(fileName);

                if (file.exists()) {
                    // The stored file path is cleared only after a successful delete. After a
                    // failed delete the path is kept, so the file is still referenced.
                    if (file.delete()) {
                        System.out.println("file Deleted :" + STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_log_cat_file"));
                        STShareDataUtils.setSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_log_cat_file", "");
                    } else {
                        System.out.println("file not Deleted :" + STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_log_cat_file"));
                    }
                }

                appDebugLayout.setVisibility(View.GONE);
                appDebugTitle.setVisibility(View.GONE);
                cleanDebugLayout.setVisibility(View.GONE);
                appDebugSp1.setVisibility(View.GONE);
                appDebugSp2.setVisibility(View.GONE);
                cleanDebugSp.setVisibility(View.GONE);
                stopDebugLayout.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing can handle the Intent. That
     * case, and only that case, returns false so the caller can try another URI.
     */
    private boolean rateViaPlayStore(Intent rateIntent) {
        try {
            startActivity(rateIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no data Intent, changes nothing. Every branch
        // below depends on both conditions.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // After a new sensor set is chosen, the summary is refreshed, the sensor service is
            // started or restarted, and the SENSOR_ACTIVATION broadcast tells other components to
            // reload.
            if (requestCode == SENSOR_ACTIVATION_REQUEST_CODE) {
                setupSelectedSensor();
                checkSensorService();
                Intent intent = new Intent("com.fenvitix.sensor.SENSOR_ACTIVATION");
                getActivity().sendBroadcast(intent);
                restartMainActivity = true;
            } else if (requestCode == NOTIFICATION_SELECTION_REQUEST_CODE) {
                // The picked tone is saved as a URI string, and its ringtone title is shown.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);

                    selectedNotificationLabel.setText(ringtone.getTitle(getContext()));
                    System.out.println("IKT-uri & name = " + uri.toString() + ", " + ringtone.getTitle(getContext()));

                    STSettingInfo.setNotificationToneUri(getContext(), uri.toString());
                } else {
                    // When no URI comes back, the default alarm URI from getAlarmUri is saved
                    // instead, and the label keeps its previous text.
                    STSettingInfo.setNotificationToneUri(getContext(), getAlarmUri().toString());
                }
            } else if (requestCode == SELECT_LANGUAGE_REQUEST_CODE) {
                // The language picker returns "code|name". For example, "de|Deutsch" shows
                // "Deutsch" and uses code "de". A result without "|" splits into one part and is
                // ignored.
                String message = data.getStringExtra("dialog_intent_result");
                System.out.println("IKT-langRequest-result: " + message);

                if (message != null && !message.equals("")) {
                    // Pattern.quote is needed because a bare "|" is regex alternation and would
                    // split between every character.
                    String[] messages = message.split(Pattern.quote("|"));

                    if (messages.length > 1) {
                        selectedLangLabel.setText(messages[1]);
                        String langCode = messages[0];
                        if (langCode != null) {
                            // An empty code part falls back to "en". For example, "|English"
                            // splits into "" and "English" and uses "en".
                            if (langCode.equals("")) {
                                langCode = "en";
                            }
                        } else {
                            langCode = "en";
                        }

                        // The handler is reset and the code stored before the labels are fetched.
                        // UpdateLanguageLabelBackground stores the same code again once the labels
                        // are saved.
                        STLanguageHandler.getInstance(getContext()).resetHandler();
                        STShareDataUtils.setSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "language", langCode);
                        getLabelList(langCode);
                    }
                }
            } else if (requestCode == SELECT_COUNTRY_REQUEST_CODE) {
                // The picked country is saved together with country_stored, so onCreateView shows
                // it next time instead of the "US" placeholder.
                String country = data.getStringExtra("dialog_intent_result");
                selectedCountryLabel.setText(country);
                STShareDataUtils.setSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "country", country);
                STShareDataUtils.setSharedBooleanData(STSettingFragment.this.getContext(), "SENSOR_TRANSPORT_SP", "country_stored", true);
            } else if (requestCode == SELECT_SENSOR_MODEL_REQUEST_CODE) {
                String sensorModel = data.getStringExtra("dialog_intent_result");
                selectedSensorModelLabel.setText(sensorModel);
                STSettingInfo.setSensorModel(getContext(), sensorModel);

                // Only model "TZ-BT04" shows the TZ setting row and its border. Unlike
                // onCreateView, this branch neither checks the package name nor changes the sensor
                // finder row.
                if (sensorModel.equals("TZ-BT04")) {
                    view.findViewById(R.id.sensor_border_c1).setVisibility(View.VISIBLE);
                    tzSettingLayout.setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.sensor_border_c1).setVisibility(View.GONE);
                    tzSettingLayout.setVisibility(View.GONE);
                }

                // A model change goes through the same service restart and SENSOR_ACTIVATION
                // broadcast as a sensor activation.
                checkSensorService();
                Intent intent = new Intent("com.fenvitix.sensor.SENSOR_ACTIVATION");
                getActivity().sendBroadcast(intent);
                restartMainActivity = true;
            }
        }
    }

    /**
     * Returns the default alarm URI. If that is null, it returns the default ringtone URI. It
     * returns null when neither default is set.
     */
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            // alert is null, using backup
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (alert == null) {
                // backup is null, try the ringtone lookup once more
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

    /**
     * Restarts sensor collection after a settings change. Nothing starts unless a sensor MAC
     * address is stored and the device has Bluetooth LE. A toast reports which case applied.
     */
    private void checkSensorService() {
        boolean isDCUser = STShareDataUtils.getSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", "isDcUser");
        boolean offlineMode = STShareDataUtils.getSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", "offline_on");


        String previousSensor = STSettingInfo.getSensorTagMacAddress(getContext());

        if (previousSensor != null && !previousSensor.equals("")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                // With no running service instance, the service is started unless offline mode is
                // on. Offline mode only shows a toast and leaves the service off.
                if (STSensorService.getInstance() == null) {
                    if (!offlineMode) {
                        Intent serviceIntent = new Intent(getContext(), STSensorService.class);
                        getActivity().startService(serviceIntent);
                        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("starting_service_text"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("offline_mode_set_text"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("restarting_service_text"), Toast.LENGTH_SHORT).show();

                    STSensorService sensorService = STSensorService.getInstance();
                    // A running service is stopped first. The new start is deferred by 5000 ms (5
                    // s) rather than issued right after the stop request.
                    sensorService.stopSensorService();

                    // new Handler() binds to the calling thread's Looper. Here that is the main
                    // thread, since the caller is onActivityResult.
                    Handler handler = new Handler();
                    handler.postDelayed(createSensorServiceRunnable(getContext()), 5000);
                }
            } else {
                Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("no_ble_text"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("no_sensor_assigned_text"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Context is captured when the task is created, not read through getContext() when it
     * runs. The task still has a Context if the fragment is detached during the 5 s delay.
     */
    private Runnable createSensorServiceRunnable(final Context context) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(context, STSensorService.class);
                context.startService(serviceIntent);
            }
        };

        return task;
    }

    /**
     * Builds the activated-sensor summary from the stored switches. Temperature counts as on when
     * its value is missing, empty or "ON". Light and humidity count only when exactly "ON".
     */
    private void setupSelectedSensor() {
        String shared_var_light = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "light");
        String shared_var_temp = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "temperature");
        String shared_var_hum = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "humidity");

        String sensors = "";
        List<String> sensorLists = new ArrayList<>();

        if (shared_var_temp == null || shared_var_temp.equals("") || shared_var_temp.equals("ON")) {
            sensorLists.add("Temp");
        }

        if (shared_var_light.equals("ON")) {
            sensorLists.add("Light");
        }

        if (shared_var_hum.equals("ON")) {
            sensorLists.add("Hum");
        }

        // The names are joined with ", ". For example, temperature "", light "ON" and humidity
        // "OFF" give "Temp, Light". With no sensor on, the label reads "None".
        if (sensorLists.size() > 0) {
            for (int i = 0 ; i < sensorLists.size(); i++ ){
                sensors += sensorLists.get(i);
                if (i != sensorLists.size()-1) {
                    sensors += ", ";
                }
            }
        } else {
            sensors = "None";
        }

        selectedSensorLabel.setText(sensors);
    }

    /**
     * Rereads every visible string from STLanguageHandler. It must run again after the handler is
     * reset for a new language, or the labels keep the old language.
     */
    private void setupUiText() {
        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("settings_title"));
        // The version text is the localized prefix, one space, then the version string from
        // STSystemUtils.
        versionLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("version_text") + " " +  STSystemUtils.getVersion(getContext()));
        activatedSensorLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("activated_sensor_text"));
        nottifThresholdLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("notification_threshold_text"));
        notifToneTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("notification_tone_text"));
        silentLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("silent_text"));
        selectedToneLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("selected_tone_text"));
        countryTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("country_text"));
        selectCountryLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("select_country_text"));
        langTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("language_text"));
        selectLangLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("select_lang_text"));
        reloadLangLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("reload_lang_text"));
        rateAppTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("rate_app_text"));
        rateLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("rate_in_ps_text"));
        aboutTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("about_title"));
        sensorModelLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("sensor_model_text"));
        reloadLabelButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("reload_btn"));
        reloadLangButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("reload_btn"));
        reloadLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("reload_label_text"));
        wifiOnlyLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("wifi_mode_label"));
        wifiOnlyTitleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("wifi_only_title"));
    }

    /**
     * Closes the whole settings host when the off-duty broadcast arrives.
     */
    private class STSettingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from off duty");

            if (intent != null) {
                // The action is checked again even though the registered filter already matches
                // only this action.
                if (intent.getAction().equals("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER")) {
                    // The fragment may have been detached from its activity before the broadcast
                    // is delivered. getActivity() then returns null, so finish() is skipped.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Turns debug logging on. It sets the stored flag, shows the same debug rows as the debug
     * branch of onCreateView, starts writing logcat and turns the status bar red.
     * onRequestPermissionsResult calls it after a storage grant.
     */
    private void startLogging() {
        STShareDataUtils.setSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", "debug_enabled", true);
        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("loging_enabled_text"),
                Toast.LENGTH_LONG).show();
        appDebugLayout.setVisibility(View.VISIBLE);
        appDebugTitle.setVisibility(View.VISIBLE);
        appDebugSp1.setVisibility(View.VISIBLE);
        appDebugSp2.setVisibility(View.VISIBLE);
        cleanDebugLayout.setVisibility(View.GONE);
        cleanDebugSp.setVisibility(View.GONE);
        stopDebugLayout.setVisibility(View.VISIBLE);

        STLogCatHandler logCatHandler = STLogCatHandler.getInstance(getContext());
        logCatHandler.writeLogCat();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.button_red_dark));
        }
    }

    /**
     * Turns debug logging off and stops writing logcat. It shows the clean row so the collected
     * logs can be deleted, and hides the stop row. The status bar goes back to colorPrimaryDark.
     */
    private void stopLogging() {
        STShareDataUtils.setSharedBooleanData(getContext(), "SENSOR_TRANSPORT_SP", "debug_enabled", false);
        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("logging_disabled_text"),
                Toast.LENGTH_LONG).show();
        appDebugLayout.setVisibility(View.VISIBLE);
        appDebugTitle.setVisibility(View.VISIBLE);
        cleanDebugLayout.setVisibility(View.VISIBLE);
        appDebugSp1.setVisibility(View.VISIBLE);
        appDebugSp2.setVisibility(View.VISIBLE);
        cleanDebugSp.setVisibility(View.GONE);
        stopDebugLayout.setVisibility(View.GONE);

        STLogCatHandler logCatHandler = STLogCatHandler.getInstance(getContext());
        logCatHandler.stopLogCat();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
    }

    /**
     * Storage requests made with MY_PERMISSIONS_REQUEST_STORAGE end here. Any other request code
     * is passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                    startLogging();
                } else {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the shared progress views, then asks STNetworkHandler for the language list. Each
     * callback path below hides them again.
     */
    private void getLanguageList() {
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared as an integer with HTTP_OK (200). optInt yields 0
                    // when "status" is missing, so a missing status goes to the toast branch.
                    if (jsonObject.optInt("status") == HttpsURLConnection.HTTP_OK) {
                        // getJSONArray throws when "languages" is missing or is not an array. The
                        // catch below then hides the progress views without a toast.
                        JSONArray languageArray = jsonObject.getJSONArray("languages");
                        STDatabaseHandler.getInstance(getContext()).storeLangCode(languageArray);
                    } else {
                        Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"),
                                Toast.LENGTH_SHORT).show();
                    }

                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException ex) {
                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), STLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
            }
        });
        networkHandler.getLanguageList();
    }

    /**
     * Starts a label download for langCode. Unlike getLanguageList, this request enables
     * setNeedInterceptor and changes the loading text.
     */
    private void getLabelList(final String langCode) {
        Log.d(TAG, "getLabelList: IKT-langCode: " + langCode);

        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNeedInterceptor(true);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {

            @Override
            public void onResponse(String response) {
                // Parsing and storing are handed to parseLabelResult. The progress views stay
                // visible until that path finishes.
                parseLabelResult(response, langCode);
            }

            @Override
            public void onFailure(String message) {
                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // The toast uses the application instance rather than getContext(), so it still
                // has a Context if the fragment was detached meanwhile.
                Toast.makeText(STMainApplication.getInstance(), STLanguageHandler.getInstance(STMainApplication.getInstance()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
            }
        });
        networkHandler.getLabelList(langCode);
    }

    /**
     * Parses the label download. Only a string status of "200" goes on to store the labels. Any
     * other status, and malformed JSON, hide the progress views shown by getLabelList and show a
     * toast.
     */
    private void parseLabelResult(String jsonResult, final  String langCode) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // optString returns an empty string when "status" is missing, so a missing status
            // takes the failure branch.
            String status = jsonObject.optString("status");

            if (status.equals("200")) {
                // optJSONArray gives null when "data" is missing or is not an array. That value is
                // passed on to the background store as it is.
                final UpdateLanguageLabelBackground updateBackground = new UpdateLanguageLabelBackground(jsonObject.optJSONArray("data"), langCode);
                // execute() runs onPreExecute at once on the calling thread. doInBackground then
                // runs on a worker thread.
                updateBackground.execute();
            } else {
                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(STMainApplication.getInstance(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            }
        } catch(JSONException ex) {
            reloadLangProgressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(STMainApplication.getInstance(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * A non-static inner AsyncTask. It keeps a reference to this fragment and updates its progress
     * views and labels from onPreExecute and onPostExecute.
     */
    private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String> {

        /**
         * The label array and language code to store. Both are fixed at construction.
         */
        private JSONArray languages;
        private String langCode;

        UpdateLanguageLabelBackground(JSONArray languages, String langCode) {
            this.languages = languages;
            this.langCode = langCode;
        }

        /**
         * Shows the same progress views that getLabelList already made visible, changing only the
         * text, so the user can tell downloading from storing.
         */
        protected void onPreExecute(){
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            reloadLangProgressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * This runs on a background thread. It must not touch views. The application context is
         * used, as the user may have left the screen meanwhile.
         */
        protected String doInBackground(Object... arg0) {
            STDatabaseHandler.getInstance(STMainApplication.getInstance()).storeLabels(langCode, languages);
            // The result is ignored: onPostExecute does not read it.
            return null;
        }

        /**
         * The order matters here. The language code is saved and the handler reset before other
         * screens are told through CHANGE_LANG_STORED and before setupUiText rereads every label,
         * so all of them see the new strings. Once the user has left the screen, only its own
         * labels are not reread.
         */
        protected void onPostExecute(String result){
            // The progress views are fragment fields, so they are hidden here even if the fragment
            // is no longer added.
            loadingLabel.setVisibility(View.GONE);
            reloadLangProgressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            STShareDataUtils.setSharedStringData(STMainApplication.getInstance(), "SENSOR_TRANSPORT_SP", "language", langCode);
            STLanguageHandler.getInstance(STMainApplication.getInstance()).resetHandler();
            Intent intent = new Intent("com.fenvitix.sensor.CHANGE_LANG_STORED");
            STMainApplication.getInstance().sendBroadcast(intent);
            // isAdded() is false once the fragment is detached. setupUiText is then skipped,
            // because it uses getContext() and the detached view's labels.
            if (isAdded()) {
                setupUiText();
            }
        }
    }


}
