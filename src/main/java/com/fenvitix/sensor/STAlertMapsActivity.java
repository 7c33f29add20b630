/*
 * Shows sensor alerts as markers on a map: either one alert passed in through the launching
 * intent, or all alerts for a day loaded from storage. onCreate reads the optional alert extra and
 * wires the buttons, then getMapAsync leads to onMapReady. That callback either places the single
 * marker or starts STSetupAlertListAsync with a WHERE clause for today's date. Picking a day in
 * the date dialog starts the same task with that day's clause. Each task result replaces every
 * marker and refills markerList, and the previous and next buttons then step currentPosition
 * through that list, moving the camera and updating the page label.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class STAlertMapsActivity extends FragmentActivity  implements OnMapReadyCallback, View.OnClickListener {
    private static final String TAG = "STAlertMapsActivity";

    private GoogleMap mMap;
    private RelativeLayout progressLayout;
    private RelativeLayout mapsTooLayout;
    private TextView titleLabel;
    private TextView loadingLabel;

    private STSensorAlertInfo sensorAlertInfo;
    private Button previousButton;
    private Button nextButton;
    private TextView pageIndicatorLabel;
    /**
     * One-based number shown in the page label. After each load and each button press it equals
     * markerList.size() minus currentPosition, so position 0 is shown as the last page.
     */
    private int currentPage;

    /**
     * Markers from the latest alert query, in the order the query returned them; each
     * STSetupAlertListAsync result clears and refills it, and currentPosition indexes into it.
     */
    private List<Marker> markerList;
    /**
     * Index into markerList of the marker the camera last moved to; reset to 0 whenever a query
     * result arrives.
     */
    private int currentPosition;

    /**
     * The list is created here so it exists before any query result has filled it.
     */
    public STAlertMapsActivity() {
        markerList = new ArrayList<>();
        currentPosition = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_maps);

        // From API 21 the layout extends under the status bar; with the transparent colour set in
        // changeStatusBarColor, the map shows behind it.
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        changeStatusBarColor();

        titleLabel = (TextView) findViewById(R.id.title_label);
        loadingLabel = (TextView) findViewById(R.id.loading_label);

        titleLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("alert_maps_view_title_text"));
        loadingLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("loading_text"));

        // The extra has to be read here, before the asynchronous map callback, because onMapReady
        // checks sensorAlertInfo to choose between the single-alert view and a query.
        if (getIntent().hasExtra("extra_sensor_alert_info")) {
            sensorAlertInfo = getIntent().getParcelableExtra("extra_sensor_alert_info");
            Log.d(TAG, "IKT-onCreate: sensorAlertInfo: " + sensorAlertInfo.toString());
        }

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        // Hidden until a query starts; STSetupAlertListAsync shows it in onPreExecute and hides it
        // in onPostExecute.
        progressLayout.setVisibility(View.GONE);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is delivered later through this call; until it runs, mMap is null.
        mapFragment.getMapAsync(this);

        Button backButton = (Button) findViewById(R.id.back_button);
        Button dateButton = (Button) findViewById(R.id.calendar_button);

        backButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        previousButton = (Button) findViewById(R.id.previous_button);
        nextButton = (Button) findViewById(R.id.next_button);

        previousButton.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("prev_text_btn"));
        nextButton.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("next_btn_text"));

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        mapsTooLayout = (RelativeLayout) findViewById(R.id.maps_tool_layout);
        // The paging tools stay hidden until a query returns more than one item.
        mapsTooLayout.setVisibility(View.GONE);

        pageIndicatorLabel = (TextView) findViewById(R.id.page_indicator_label);
        pageIndicatorLabel.setVisibility(View.GONE);

        STUtils.recordScreenView(this, "Alert Maps", STAlertMapsActivity.class.getName());
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Without either location permission the my-location layer and its button are skipped;
        // styling, markers and the alert query still run below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location permission not granted; my-location layer disabled.");
        } else {
            // Reached only when at least one location permission is granted; the blue location dot
            // is enabled and the compass turned off.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);

            // Finds the built-in my-location button through the map's view hierarchy. Adding
            // ALIGN_PARENT_TOP with 0 removes the default top rule so the bottom rule can take
            // effect, and the margins are 30 pixels from the right and bottom.
            View locationButton = ((View) findViewById(1).getParent()).findViewById(2);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 30);
        }

        // Customise the styling of the base map using a JSON object defined
        // in a string resource.
        boolean success = mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

        // setMapStyle returns false when the style JSON can't be parsed; the map then keeps its
        // default look and loading carries on.
        if (!success) {
            Log.e(TAG, "Style parsing failed.");
        }

        // A passed-in alert gets one marker with its info window open and a zoom-16 camera. No
        // query runs, so the paging tools and page label stay hidden.
        if (sensorAlertInfo != null) {
            LatLng central1 = new LatLng(sensorAlertInfo.getLat(), sensorAlertInfo.getLon());
            MarkerOptions markerOptions1 = new MarkerOptions();
            markerOptions1.position(central1);
            markerOptions1.draggable(false);
            markerOptions1.visible(true);
            markerOptions1.anchor(0.5f, 0.5f);
            // The alert title is used as a key into STLanguageHandler, so the info window shows
            // translated text. The snippet reads like "TEMP: 30 C on <date time>" for sensor
            // "temp", value 30, unit "C".
            markerOptions1.title(STLanguageHandler.getInstance(getApplicationContext()).getStringValue(sensorAlertInfo.getTitle()));
            markerOptions1.snippet(sensorAlertInfo.getSensor().toUpperCase() + ": " + sensorAlertInfo.getValue() + " " + sensorAlertInfo.getUnit() + " on " + STUtils.getHumanReadableDateTimeFormat(sensorAlertInfo.getDate(), STAlertMapsActivity.this, " "));
            markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert_marker));
            Marker marker1 = mMap.addMarker(markerOptions1);
            marker1.showInfoWindow();

            CameraPosition mosCameraPosition = new CameraPosition.Builder()
                    .target(central1)      // Sets the center of the map to the alert location
                    .zoom(16)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mosCameraPosition));
        } else {
            // Get actual date
            Date actualDate = new Date();
            // yyyy-MM-dd in the default time zone, so the clause below matches every date string
            // that begins with today's day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            String whereClause = " WHERE date LIKE '" + format.format(actualDate) + "%'";

            STSetupAlertListAsync setupAlertListAsync = new STSetupAlertListAsync(whereClause);
            setupAlertListAsync.execute();
        }
    }

    /**
     * Shared by the back key and the back button. overridePendingTransition has to follow finish
     * directly to replace the default exit animation.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * On API 21 and later the window draws its own system bar background, set to transparent here;
     * older versions keep the default status bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    @Override
    public void onClick(View v) {
        Marker marker;
        switch (v.getId()) {
            case R.id.back_button:
                proceedBack();
                break;
            case R.id.calendar_button:
                showDateSelectionDialog();
                break;
            case R.id.previous_button:
                // Previous moves the index up through markerList and wraps from the last marker to
                // index 0. With 3 markers, position 2 (page 1) becomes position 0 (page 3); from
                // position 0 it goes to position 1 (page 2).
                if (currentPosition == markerList.size() - 1) {
                    currentPosition = 0;
                    currentPage = markerList.size();
                } else {
                    currentPosition = currentPosition + 1;
                    currentPage = currentPage - 1;
                }

                System.out.println("IKT-currentPosition: " + currentPosition);

                marker = markerList.get(currentPosition);

                showMarkerOnMap(marker);

                // The label reads page/total, for example "2/3".
                pageIndicatorLabel.setText(String.valueOf(currentPage) + "/" + String.valueOf(markerList.size()));
                pageIndicatorLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.next_button:
                // Next moves the index down and wraps from index 0 to the last marker. With 3
                // markers, position 0 (page 3) becomes position 2 (page 1), then position 1 (page
                // 2).
                if (currentPosition == 0) {
                    currentPosition = markerList.size() - 1;
                    currentPage = 1;
                } else {
                    currentPosition = currentPosition - 1;
                    currentPage = currentPage + 1;
                }

                System.out.println("IKT-currentPosition: " + currentPosition);

                marker = markerList.get(currentPosition);

                showMarkerOnMap(marker);

                pageIndicatorLabel.setText(String.valueOf(currentPage) + "/" + String.valueOf(markerList.size()));
                pageIndicatorLabel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Centers on the marker at zoom 18, closer than the zoom-14 view used after a load, and opens
     * its info window so the alert text is visible.
     */
    private void showMarkerOnMap(Marker marker) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(marker.getPosition())      // Sets the center of the map to the marker
                .zoom(18)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        marker.showInfoWindow();
    }

    /**
     * The picker opens on today's date, and choosing a day reruns the alert query for that day.
     */
    private void showDateSelectionDialog() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Pads to two digits so the string has the same yyyy-MM-dd form used for
                        // today's query; day 5 becomes "05".
                        String stringDay = String.valueOf(dayOfMonth);
                        if (stringDay.length() == 1) {
                            stringDay = "0" + stringDay;
                        }

                        // DatePicker months count from 0, so one is added before padding; month
                        // index 1 becomes "02".
                        String stringMonth = String.valueOf(monthOfYear + 1);
                        if (stringMonth.length() == 1) {
                            stringMonth = "0" + stringMonth;
                        }

                        String stringYear = String.valueOf(year);
                        String date = stringYear + "-" + stringMonth + "-" + stringDay;

                        String whereClause = " WHERE date LIKE '" + date + "%'";

                        // Each pick starts a new task, and its result replaces every marker on the
                        // map.
                        STSetupAlertListAsync setupAlertListAsync = new STSetupAlertListAsync(whereClause);
                        setupAlertListAsync.execute();
                    }
                }, year, month, day);
        dpd.show();

        // The negative button gets the label "CANCEL" and a handler that does nothing, so
        // cancelling starts no query.
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Loads the alerts that match whereClause on a background thread, then rebuilds the markers,
     * camera and paging state from the result on the main thread.
     */
    private class STSetupAlertListAsync extends AsyncTask<Void, Void, List<STSensorAlertInfo>> {

        /**
         * Condition text, leading space included, passed unchanged to
         * STSensorAlertInfo.getAlertList.
         */
        private String whereClause = "";

        STSetupAlertListAsync(String whereClause) {
            this.whereClause = whereClause;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the load starts.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<STSensorAlertInfo> doInBackground(Void... voids) {
            // The only step off the main thread; the map and views are touched only in
            // onPreExecute and onPostExecute.
            return STSensorAlertInfo.getAlertList(STAlertMapsActivity.this, whereClause);
        }

        @Override
        protected void onPostExecute(List<STSensorAlertInfo> items) {
            // Clearing the map and the list together keeps list indices matched to the markers now
            // on the map. It also removes a single-alert marker placed earlier by onMapReady.
            mMap.clear();
            markerList.clear();

            if (items.size() > 0) {
                // The paging tools appear only when more than one item comes back. This count
                // includes null items, which get no marker below.
                if (items.size() > 1) {
                    mapsTooLayout.setVisibility(View.VISIBLE);
                } else {
                    mapsTooLayout.setVisibility(View.GONE);
                }

                for (STSensorAlertInfo item : items) {
                    // Null entries are skipped, so markerList can end up shorter than items.
                    if (item != null) {
                        LatLng central = new LatLng(item.getLat(), item.getLon());
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(central);
                        markerOptions.draggable(false);
                        markerOptions.visible(true);
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.title(STLanguageHandler.getInstance(getApplicationContext()).getStringValue(item.getTitle()));
                        markerOptions.snippet(item.getSensor().toUpperCase() + ": " + item.getValue() + " " + item.getUnit() + " on " + STUtils.getHumanReadableDateTimeFormat(item.getDate(), STAlertMapsActivity.this, " "));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert_marker));
                        Marker marker = mMap.addMarker(markerOptions);

                        markerList.add(marker);
                    }
                }

                // Opens on the first marker at zoom 14, with position 0 and page equal to the
                // marker count; 4 markers show "4/4".
                if (markerList.size() > 0) {
                    Marker markerFirst = markerList.get(0);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(markerFirst.getPosition())      // Sets the center of the map to the first marker
                            .zoom(14)                   // Sets the zoom
                            .bearing(0)                // Sets the orientation of the camera to north
                            .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                            .build();                   // Creates a CameraPosition from the builder

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    markerFirst.showInfoWindow();

                    currentPosition = 0;
                    System.out.println("IKT-currentPosition: " + currentPosition);
                    currentPage = markerList.size();

                    pageIndicatorLabel.setText(String.valueOf(currentPage) + "/" + String.valueOf(markerList.size()));
                    pageIndicatorLabel.setVisibility(View.VISIBLE);
                }
            } else {
                // With no items a message is shown, the camera moves to a fixed fallback point at
                // zoom 16, and the page label is hidden. The earlier markers are already gone from
                // the clear above.
                Toast.makeText(STAlertMapsActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_alert_displayed_text"), Toast.LENGTH_SHORT).show();

                mapsTooLayout.setVisibility(View.GONE);

                LatLng central = new LatLng(-6.153617, 106.796435);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(central)      // Sets the center of the map to the default location
                        .zoom(16)                   // Sets the zoom
                        .bearing(0)                // Sets the orientation of the camera to north
                        .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                pageIndicatorLabel.setVisibility(View.GONE);
            }

            // The overlay is hidden in both branches, after the map has been updated.
            progressLayout.setVisibility(View.GONE);
        }
    }
}
