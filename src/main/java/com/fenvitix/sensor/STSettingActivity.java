/*
 * Registers itself with STMainApplication, wires the close button to the back path, and adds the
 * settings fragment into R.id.content only on a first creation.
 */
package com.fenvitix.sensor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.fenvitix.sensor.fragment.STSettingFragment;

/**
 * The settings screen of the older main screen (STMainActivity, STTagAndPackActivity). It hosts
 * fragment/STSettingFragment, the same settings the "Settings" tab of STMainBottomNavActivity
 * shows, and adds only a close button. The fragment closes this activity itself when the
 * off-duty broadcast arrives.
 */
public class STSettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Registering lets STMainApplication.exit close this screen together with the others on
        // logout.
        STMainApplication.getInstance().addActivity(this);

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        // After a re-creation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            // replace with the "Settings" tag puts a single fragment in the container, which the
            // tag can later find.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new STSettingFragment(), "Settings")
                    .commit();
        }
    }

    /**
     * Callers open this screen with bottomin/normal, so it leaves the opposite way.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                // The close button takes the same path as back, so it also plays the leaving
                // animation.
                onBackPressed();
                break;
        }
    }
}
