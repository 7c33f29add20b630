/*
 * Shows the text of the most recently saved logcat file and lets the user email it. onCreate reads
 * the file path stored in shared preferences under SENSOR_TRANSPORT_SP / last_log_cat_file, loads
 * the file line by line into the text field and displays it. The floating button and the send
 * button both build the same plain-text email from that field, and only when a network is
 * reported. The back button and the system back key both leave through proceedBackNavigation, so
 * every exit uses the same animation.
 */
package com.fenvitix.sensor.debug;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogCatDetailActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate and read by both send handlers. Those handlers can only fire after
     * onCreate has run.
     */
    private StringBuilder text;

    /**
     * Shared by the back button and the send button, and dispatched on the id of the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.logcat_back_button:
                    proceedBackNavigation();
                    break;
                case R.id.send_logcat_button:
                    // The connectivity check comes first. When offline, only a toast is shown and
                    // no intent is built.
                    if (isOnline()) {
                        String[] emailAddressesTo = {"logcat.recipient@mail.example"};
                        String[] emailAddressesCc = {""};

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddressesTo);
                        emailIntent.putExtra(Intent.EXTRA_CC, emailAddressesCc);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logcat fenvitix App");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

                        try {
                            // The chooser lets the user pick a mail app. If no app can handle the
                            // intent, the exception is caught and a toast is shown instead.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(LogCatDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LogCatDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_cat_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        FloatingActionButton fab = findViewById(R.id.fab);
        // Repeats the send button's behaviour, so any change to the email content has to be made
        // in both places.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    String[] emailAddressesTo = {"logcat.recipient@mail.example"};
                    String[] emailAddressesCc = {""};

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddressesTo);
                    emailIntent.putExtra(Intent.EXTRA_CC, emailAddressesCc);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logcat fenvitix App");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(LogCatDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LogCatDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button backButton = (Button)findViewById(R.id.logcat_back_button);
        backButton.setOnClickListener(clickListener);
        Button sendButton = (Button)findViewById(R.id.send_logcat_button);
        sendButton.setOnClickListener(clickListener);

        // The path is whatever was last stored under this key. The file it names is read again
        // each time the activity is created.
        String fileName = STShareDataUtils.getSharedStringData(getApplicationContext(),"SENSOR_TRANSPORT_SP", "last_log_cat_file");
        File file = new File (fileName);
        text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // readLine strips line endings, so each line gets a newline again to keep the original
            // layout.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        TextView logCatLabel = (TextView)findViewById(R.id.logcat_label);
        logCatLabel.setText(text);
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private boolean isOnline() {
        // Only a network type of exactly "0" is treated as offline. Null or any other value counts
        // as online.
        String networkType = STSystemUtils.getNetworkType(this);
        if ("0".equals(networkType)) {
            return false;
        }
        return true;
    }
    private void proceedBackNavigation() {
        // finish() comes first and the transition override right after it, which is when Android
        // applies the given exit animation.
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
