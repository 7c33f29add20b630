/*
 * Shows one slide at a time from three parallel arrays picked by slideIndex; Next advances the
 * index and redraws through showSlide. Every way out goes through finishIntro, which stores the
 * shown flag before closing. The current index is saved across re-creation, so a rotation keeps
 * the slide.
 */
package com.fenvitix.sensor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.sensor.model.STSettingInfo;

/**
 * The app intro: a few slides, stepped through with Next and left with Skip, Done or back. Leaving
 * it in any of these ways records that the intro was shown (STSettingInfo's
 * "intro_activity_displayed").
 */
public class STIntroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * SLIDE_IMAGES, SLIDE_TITLES and SLIDE_DESCRIPTIONS are read at the same index, and
     * SLIDE_TITLES.length is taken as the slide count, so the three arrays must keep the same
     * length and order.
     */
    private static final int[] SLIDE_IMAGES = {
            R.drawable.ic_shipment,
            R.drawable.ic_camera,
            R.drawable.sensor,
            R.drawable.ic_alert
    };
    private static final String[] SLIDE_TITLES = {
            "Your shipments",
            "Proof of delivery",
            "Sensors",
            "Alerts and chat"
    };
    private static final String[] SLIDE_DESCRIPTIONS = {
            "See the loads assigned to you with their pickup and delivery stops, and update each stop as you go.",
            "Take photos of documents, cargo and seals. They are sent with the event, or later from the queue when you are offline.",
            "Pair a temperature sensor to watch the cargo's temperature and humidity on the way.",
            "Get an alert when a reading leaves its limits, and talk to your dispatcher in the chat."
    };

    /**
     * Always 0 to SLIDE_TITLES.length - 1: it starts at 0, and onClick only raises it while it is
     * below the last slide.
     */
    private int slideIndex = 0;

    private ImageView slideImageView;
    private TextView slideTitleLabel;
    private TextView slideDescriptionLabel;
    private TextView slidePositionLabel;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        slideImageView = (ImageView) findViewById(R.id.intro_image);
        slideTitleLabel = (TextView) findViewById(R.id.intro_title_label);
        slideDescriptionLabel = (TextView) findViewById(R.id.intro_description_label);
        slidePositionLabel = (TextView) findViewById(R.id.intro_position_label);

        Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // Only a re-created activity has the saved index; a fresh start begins at the first slide.
        if (savedInstanceState != null) {
            slideIndex = savedInstanceState.getInt("slide_index", 0);
        }
        showSlide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("slide_index", slideIndex);
    }

    /**
     * The last slide turns Next into Done.
     */
    private void showSlide() {
        slideImageView.setImageResource(SLIDE_IMAGES[slideIndex]);
        slideTitleLabel.setText(SLIDE_TITLES[slideIndex]);
        slideDescriptionLabel.setText(SLIDE_DESCRIPTIONS[slideIndex]);
        // With four slides the third reads "3 / 4", and on index 3 the button switches to Done.
        slidePositionLabel.setText((slideIndex + 1) + " / " + SLIDE_TITLES.length);
        nextButton.setText(slideIndex == SLIDE_TITLES.length - 1 ? "Done" : "Next");
    }

    private void finishIntro() {
        STSettingInfo.setIntroActivityDisplayed(getApplicationContext(), true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not step to the previous slide; it leaves the intro from any slide.
        finishIntro();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_button:
                finishIntro();
                break;

            case R.id.next_button:
                // Below the last slide Next moves on; on the last one the same button, now
                // labelled Done, ends the intro.
                if (slideIndex < SLIDE_TITLES.length - 1) {
                    slideIndex++;
                    showSlide();
                } else {
                    finishIntro();
                }
                break;
        }
    }
}
