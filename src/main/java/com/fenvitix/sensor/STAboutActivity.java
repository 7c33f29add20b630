package com.fenvitix.sensor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatia.paptoslic.ACLibraryActivity;
import com.tortatia.paptoslic.model.ACLibraryItem;
import com.tortatia.paptoslic.model.ACLibraryItemWrapper;
import com.tortatia.whatsnew.WhatsNewActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STWhatsNewInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STLogCatHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class STAboutActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Request code under which the what's-new screen is started for a result.
     */
    private static final int WHATS_NEW_REQUEST_CODE = 114;

    /**
     * Taps counted in the current three-second window, and the time that window opened; a
     * startMillis of 0 means no tap has been seen yet.
     */
    private int count = 0;
    private long startMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Lets the layout draw under the status bar, which changeStatusBarColor then makes
            // transparent so the background image shows through it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();

        ImageView backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        // fit() waits for the view's measured size and scales the image to it, and centerCrop()
        // fills that size without distortion by cropping the overflow.
        Picasso.with(getApplicationContext())
                .load(R.drawable.about_bg)
                .fit()
                .centerCrop()
                .into(backgroundImageView);

        // version
        TextView versionLabel = (TextView) findViewById(R.id.about_version_label);
        // Composes "<version_text> <version> (<build_text> #<build number>)"; with the words
        // Version and Build and values 1.9.0 and 65 it reads "Version 1.9.0 (Build #65)".
        versionLabel.setText(
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_text") + " " +
                        STSystemUtils.getVersion(this) + " (" + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("build_text") + " #" + STSystemUtils.getBuildNumber(getApplicationContext()) + ")");

        // copyright
        TextView copyrightLabel = (TextView) findViewById(R.id.copyright_label);
        // The year is read from the device clock each time the screen is created, so the notice
        // shows the current year.
        String copyrightText = String.format("Copyright © %s Fleetline Systems.\nAll Right Reserved.",
                new SimpleDateFormat("yyyy").format(new Date()));
        copyrightLabel.setText(copyrightText);

        // view intro label
        TextView appIntroLabel = (TextView) findViewById(R.id.app_intro_label);
        // view app manual label
        TextView appManualLabel = (TextView) findViewById(R.id.app_manual_label);

        appIntroLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_app_intro_btn"));
        appManualLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_app_manual_btn"));

        appIntroLabel.setOnClickListener(this);
        appManualLabel.setOnClickListener(this);

        // what's new
        TextView whatsNew = (TextView) findViewById(R.id.whats_new_label);
        whatsNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(STAboutActivity.this, WhatsNewActivity.class);
                // STWhatsNewInfo supplies the change entries, sent under the "item_wrapper" key,
                // the same key the library screen reads its list from.
                intent.putExtra("item_wrapper", STWhatsNewInfo.getWhatsNew());
                intent.putExtra("title_text", "What's New in Sensor App Version " + STSystemUtils.getVersion(STAboutActivity.this) +" (Build #" + STSystemUtils.getBuildNumber(STAboutActivity.this) + ")");
                intent.putExtra("button_text", "OK");

                // Started for a result under WHATS_NEW_REQUEST_CODE, together with a title built
                // from the current version and build.
                startActivityForResult(intent, WHATS_NEW_REQUEST_CODE);
            }
        });

        TextView pushyID = (TextView) findViewById(R.id.pushy_id_label);
        // The package name tells the build variants apart: the uat and dmo packages get a label,
        // and any other package gets an empty one.
        if (getPackageName().equals("com.fenvitix.sensor.uat"))
            pushyID.setText("Release for UAT");
        else if (getPackageName().equals("com.fenvitix.sensor.dmo"))
            pushyID.setText("Release for DEMO");
        else
            pushyID.setText("");

        ImageView logoImageView = (ImageView) findViewById(R.id.logo_imageview);
        // Hidden toggle for app logging, counted on finger-down events only.
        logoImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The window is measured from the first tap, not the last: taps at 0, 1, 2,
                    // 2.5 and 2.9 s reach count 5 and toggle, while a tap at 3.2 s opens a new
                    // window with count 1.
                    long timeToCount = 3000; // 3s
                    long currentTime = System.currentTimeMillis();
                    if(startMillis != 0 && (currentTime - startMillis) <= timeToCount)
                    {
                        count++;
                    }
                    else
                    {
                        startMillis = currentTime;
                        count = 1;
                    }

                    // Only the fifth tap toggles; a sixth tap inside the same window makes count 6
                    // and does nothing, so toggling again needs a fresh window.
                    if(count == 5)
                    {
                        // The stored setting decides the direction, so the gesture flips whatever
                        // state was saved before this screen opened.
                        if(STSettingInfo.isLoggingEnabled(getApplicationContext()))
                        {
                            stopLogging();
                        }
                        else
                        {
                            // Logging starts at once only if write access to external storage is
                            // already granted. Otherwise the user is asked, after a rationale toast
                            // where one is due, and startLogging then runs from
                            // onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED)
                            {
                                System.out.println("IKT-storage permission granted");
                                startLogging();
                            }
                            else if (ActivityCompat.shouldShowRequestPermissionRationale(STAboutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // let user know that we need access to storage
                                Toast.makeText(STAboutActivity.this, STLanguageHandler.getInstance(STAboutActivity.this).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
                                // Same request as the branch below, preceded by a toast because
                                // the platform reports that the user has already declined once.
                                ActivityCompat.requestPermissions(STAboutActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_STORAGE);
                            }
                            else
                            { // we need to ask for access
                                ActivityCompat.requestPermissions(STAboutActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_STORAGE);
                            }
                        }
                    }

                    // Consuming the down event keeps the rest of the gesture coming to this
                    // listener; every other action returns false.
                    return true;
                }

                return false;
            }
        });

        // privacy
        TextView privacyLabel = (TextView) findViewById(R.id.privacy_label);
        privacyLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("privacy_btn"));
        // Handled by onClick below, together with the intro and manual labels.
        privacyLabel.setOnClickListener(this);

        // third party libraries
        TextView libLabel = (TextView) findViewById(R.id.lib_label);
        libLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("third_party_lib_btn"));

        // Rebuilds the library list on every tap and sends it in an ACLibraryItemWrapper with a
        // localized title and subtitle; back_as_close is passed as true.
        libLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(STAboutActivity.this, ACLibraryActivity.class);
                intent.putExtra("title_text", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("third_party_lib_btn"));
                intent.putExtra("subtitle_text", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("third_party_lib_text"));
                intent.putExtra("back_as_close", true);

                ACLibraryItem retrofitLibraryItem = new ACLibraryItem();
                retrofitLibraryItem.setTitle("Retrofit");
                retrofitLibraryItem.setSubtitle("Type-safe HTTP client for Android and Java by Square, Inc.");

                ACLibraryItem okhttpLibraryItem = new ACLibraryItem();
                okhttpLibraryItem.setTitle("OKHTTP");
                okhttpLibraryItem.setSubtitle("An HTTP client for Android by Square, Inc.");

                ACLibraryItem picassoLibraryItem = new ACLibraryItem();
                picassoLibraryItem.setTitle("Picasso");
                picassoLibraryItem.setSubtitle("Image loader for Android by Square, Inc.");

                ACLibraryItem pushLibraryItem = new ACLibraryItem();
                pushLibraryItem.setTitle("Pushy");
                pushLibraryItem.setSubtitle("Push notification service");

                ACLibraryItem MPAndroidChartLibraryItem = new ACLibraryItem();
                MPAndroidChartLibraryItem.setTitle("MPAndroidChart");
                MPAndroidChartLibraryItem.setSubtitle("A powerful Android chart view/graph view library, supporting line- bar- pie- radar- bubble- and candlestick charts as well as scaling, dragging and animations.");

                ACLibraryItem ACRALibraryItem = new ACLibraryItem();
                ACRALibraryItem.setTitle("ACRA");
                ACRALibraryItem.setSubtitle("Application Crash Reports for Android");

                ACLibraryItem loadingHUDLibraryItem = new ACLibraryItem();
                loadingHUDLibraryItem.setTitle("LitteraHud");
                loadingHUDLibraryItem.setSubtitle("Loading HUD library for Android by TORTATIA");

                ACLibraryItem whatsNewLibraryItem = new ACLibraryItem();
                whatsNewLibraryItem.setTitle("WhatsNew");
                whatsNewLibraryItem.setSubtitle("What's New user interface library for Android by TORTATIA");

                ACLibraryItem gsonLibraryItem = new ACLibraryItem();
                gsonLibraryItem.setTitle("GSON");
                gsonLibraryItem.setSubtitle("A Java serialization/deserialization library to convert Java Objects into JSON and back by Google");

                ACLibraryItemWrapper itemWrapper = new ACLibraryItemWrapper();
                // Only items added to this list are sent, and the wrapper carries them in the
                // order they are added.
                List<ACLibraryItem> itemList = new ArrayList<>();
                itemList.add(retrofitLibraryItem);
                itemList.add(okhttpLibraryItem);
                itemList.add(picassoLibraryItem);
                itemList.add(MPAndroidChartLibraryItem);
                itemList.add(ACRALibraryItem);
                itemList.add(gsonLibraryItem);
                itemList.add(loadingHUDLibraryItem);
                itemList.add(whatsNewLibraryItem);
                itemWrapper.setItemList(itemList);

                intent.putExtra("item_wrapper", itemWrapper);

                startActivity(intent);
                // Uses the same bottomin/normal pair as the manual label, so both screens open the
                // same way.
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        // Called once per onCreate with this screen's name.
        STUtils.recordScreenView(this, "STAboutActivity");
    }

    private void changeStatusBarColor()
    {
        // setStatusBarColor exists only from API 21, hence the version check; the flag is what
        // lets the window paint the status bar colour at all.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void startLogging()
    {
        // enable app logging
        STSettingInfo.setLoggingEnabled(getApplicationContext(), true);
        // The saved flag is set before the toast and log capture start, so the next five-tap
        // gesture sees logging as on.
        Toast.makeText(STAboutActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loging_enabled_text"), Toast.LENGTH_LONG).show();

        // enable log cat
        STLogCatHandler.getInstance(getApplicationContext()).writeLogCat();

        // colour all status bar red
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // button_red_dark marks logging as active until stopLogging sets colorPrimaryDark
            // back.
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.button_red_dark));
        }
    }

    /**
     * Mirror of startLogging: it clears the saved flag, shows a toast, stops log capture and
     * resets the status bar colour.
     */
    private void stopLogging()
    {
        // disable app logging
        STSettingInfo.setLoggingEnabled(getApplicationContext(), false);
        Toast.makeText(STAboutActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("logging_disabled_text"), Toast.LENGTH_LONG).show();

        // disable log cat
        STLogCatHandler.getInstance(getApplicationContext()).stopLogCat();

        // colour status bar back to original
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Back closes the screen with the push_right pair instead of the default transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /* --- MARK: Permission --- */
    // request code for the storage permission
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    /**
     * Runs after the system permission dialog that the logo gesture opens under
     * MY_PERMISSIONS_REQUEST_STORAGE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_STORAGE:
            {
                // An empty grantResults means the request was cancelled, for example by dismissing
                // the dialog, and is handled as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    System.out.println("IKT-access storage: granted by user");
                    startLogging();
                }
                else
                {
                    System.out.println("IKT-access storage: not granted by user");
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                // Returns here so the storage result never reaches the superclass.
                return;
            }

            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id for the three labels registered with this listener; any other id
        // does nothing.
        switch (view.getId())
        {
            case R.id.app_intro_label:
            {
                Intent goIntro = new Intent(STAboutActivity.this, STIntroActivity.class);
                startActivity(goIntro);
                break;
            }

            case R.id.app_manual_label:
            {
                Intent intent = new Intent(this, ACWebActivity.class);
                // The manual opens in ACWebActivity, which reads the address back under the same
                // "web_url" key.
                intent.putExtra("web_url", "https://docs.fleetline.example/manual/android.html");

                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }

            case R.id.privacy_label:
            {
                // The privacy page goes to whatever app handles ACTION_VIEW, not to the in-app web
                // view.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fleetline.example/privacy-policy/"));
                startActivity(intent);
                break;
            }
        }
    }
}
