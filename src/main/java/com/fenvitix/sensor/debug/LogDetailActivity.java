/*
 * Shows the details of one logged network request and lets the user email it. onCreate takes the
 * log object from the "op_log" serializable extra. It then fills labels with the tag, request
 * time, method, URL, header, optional request body, response time and response text. The floating
 * button and the send button both mail log.toString() as plain text, only when a network is
 * reported. Back navigation always goes through proceedBackNavigation to get the custom exit
 * animation.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.STRequestLog;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

public class LogDetailActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the launching intent and used afterwards by every label and both send
     * handlers. It is dereferenced without a null check, so the extra must be present.
     */
    private STRequestLog log;

    /**
     * Handles the back button and the send button by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_back_button:
                    proceedBackNavigation();
                    break;
                case R.id.send_data_button:
                    if (isOnline()) {
                        String[] emailAddressesTo = {"support@mail.example"};
                        String[] emailAddressesCc = {""};

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddressesTo);
                        emailIntent.putExtra(Intent.EXTRA_CC, emailAddressesCc);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "fenvitix App Log Object");
                        // The mail body is the log object's string form, so its toString() decides
                        // what the recipient sees.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, log.toString());

                        try {
                            // If no mail app is available, the resulting ActivityNotFoundException
                            // becomes a toast.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(LogDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LogDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        FloatingActionButton fab = findViewById(R.id.fab);
        // Same email flow as the send button. The listener is installed before log is read, but it
        // only runs on a click, after onCreate has assigned log.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    String[] emailAddressesTo = {"support@mail.example"};
                    String[] emailAddressesCc = {""};

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddressesTo);
                    emailIntent.putExtra(Intent.EXTRA_CC, emailAddressesCc);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "fenvitix App Log Object");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, log.toString());

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(LogDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LogDetailActivity.this, "Not online!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The caller must put an STRequestLog under "op_log"; the cast and the print on the next
        // line both depend on it.
        log = (STRequestLog) getIntent().getSerializableExtra("op_log");
        System.out.println("IKT-log: " + log.toString());
        Button backButton = (Button)findViewById(R.id.detail_back_button);
        backButton.setOnClickListener(clickListener);
        TextView logTitleLabel = (TextView)findViewById(R.id.detail_log_title);
        logTitleLabel.setText(log.getTag());
        TextView requestTimeLabel = (TextView)findViewById(R.id.request_time_label);
        // The request time must contain a "T". Part 0, the date, goes through the readable-date
        // helper, and part 1, the time, is appended unchanged after a space.
        String[] time = log.getRequestTime().split("T");
        String readableDate = STUtils.getHumanReadableDateFormat(time[0], getApplicationContext());
        requestTimeLabel.setText(readableDate + " " + time[1]);
        TextView requestMethodLabel = (TextView)findViewById(R.id.request_method_label);
        requestMethodLabel.setText(log.getRequestMethod());
        TextView requestUrlLabel = (TextView)findViewById(R.id.request_url_label);
        requestUrlLabel.setText(log.getRequestUrl());
        TextView requestHeaderLabel = (TextView)findViewById(R.id.request_header_label);
        requestHeaderLabel.setText(log.getRequestHeader());
        TextView requestEntityValueLabel = (TextView)findViewById(R.id.string_entity_label);
        LinearLayout requestEntityArea = (LinearLayout)findViewById(R.id.string_entity_layout);
        LinearLayout separator = (LinearLayout)findViewById(R.id.entity_separator);
        // The request body section and its separator are shown only for a non-null, non-empty
        // entity and hidden together otherwise, so no empty block is left.
        if (log.getRequestEntity() != null && !log.getRequestEntity().equals("")) {
            requestEntityValueLabel.setText(log.getRequestEntity());
            requestEntityArea.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        } else {
            requestEntityArea.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        TextView responseTimeLabel = (TextView)findViewById(R.id.response_time_label);
        // The response time follows the same "T" split rule as the request time.
        String[] resTime = log.getResponseTime().split("T");
        String readableResponseDate = STUtils.getHumanReadableDateFormat(resTime[0], getApplicationContext());
        responseTimeLabel.setText(readableResponseDate + " " + resTime[1]);
        TextView responseDataValueLabel = (TextView)findViewById(R.id.response_data_value);
        responseDataValueLabel.setText(log.getResponse());
        // Uses the same clickListener as the back button.
        Button sendButton = (Button)findViewById(R.id.send_data_button);
        sendButton.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private boolean isOnline() {
        // Only a network type of exactly "0" means offline. Null or any other value counts as
        // online.
        String networkType = STSystemUtils.getNetworkType(this);
        if ("0".equals(networkType)) {
            return false;
        }
        return true;
    }
    private void proceedBackNavigation() {
        // Finishing and then overriding the transition makes the exit use the push_right
        // animations rather than the default one.
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
