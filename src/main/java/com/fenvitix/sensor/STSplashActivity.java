/*
 * Opens the login screen at once and finishes itself, so pressing back from login does not return
 * to this screen.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class STSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, STLoginActivity.class));
        finish();
    }
}
