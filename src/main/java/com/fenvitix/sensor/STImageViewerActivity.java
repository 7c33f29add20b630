/*
 * Loads the photo list from the intent and hands it to an inner PagerAdapter that builds one
 * ImageView per page. A page-change listener keeps the title and "n / total" labels in step with
 * the selected page. The list field is shared by the adapter and showPhotoInfo and is replaced
 * only in onCreate, before the adapter is set, so the page count never changes while the pager
 * shows it.
 */
package com.fenvitix.sensor;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhotoItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the proof-of-delivery photos of one POD row full screen, one page per photo. Callers pass
 * the row in "extra_shipment_photo" and the index of the tapped photo in "position". The photos
 * are local files (their getPath()).
 */
public class STImageViewerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts empty, so a missing or empty row gives a pager with no pages, and showPhotoInfo is
     * never called.
     */
    private List<STShipmentDetailPhoto> photos = new ArrayList<>();
    private TextView titleLabel;
    private TextView positionLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // From API 21 the layout extends under a transparent status bar, so the photo can fill the
        // whole screen.
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        STShipmentDetailPhotoItem photoItem = getIntent().getParcelableExtra("extra_shipment_photo");
        // A list parcelled as null comes back as null; the screen then shows no page.
        if (photoItem != null && photoItem.getPhotos() != null) {
            photos = photoItem.getPhotos();
        }
        int position = getIntent().getIntExtra("position", 0);

        titleLabel = (TextView) findViewById(R.id.title_label);
        positionLabel = (TextView) findViewById(R.id.position_label);

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoInfo(position);
            }
        });

        // The labels are set here as well as by the listener, since the pager need not report a
        // change when it opens on page 0. A position outside the list leaves the pager on page 0
        // and labels that page: position 5 with 3 photos shows "1 / 3".
        if (position >= 0 && position < photos.size()) {
            viewPager.setCurrentItem(position, false);
            showPhotoInfo(position);
        } else if (!photos.isEmpty()) {
            showPhotoInfo(0);
        }
    }

    /**
     * Title of the photo and "n / total" above the pager.
     */
    private void showPhotoInfo(int position) {
        titleLabel.setText(photos.get(position).getTitle());
        // Positions are 0-based, so the second page of four reads "2 / 4".
        positionLabel.setText((position + 1) + " / " + photos.size());
    }

    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * Callers open the viewer with bottomin/normal, so it leaves the opposite way.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                proceedBack();
                break;
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(STImageViewerActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The view is added to the container here, and destroyItem removes the same object
            // when the pager drops the page.
            container.addView(imageView);

            // The application context keeps the load independent of this activity. fit() sizes the
            // decode to the ImageView, and centerInside shows the whole photo without cropping.
            Picasso.with(getApplicationContext())
                    .load(new File(photos.get(position).getPath()))
                    .fit()
                    .centerInside()
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
