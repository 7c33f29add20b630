/*
 * Reads the parcelled wrapper from the intent and runs setupChart once per measure, each call
 * filling one LineChart and showing or hiding its surrounding layout. The three results are OR-ed
 * together, so the empty label appears only when every series came back empty or the wrapper is
 * missing. Back and the close button both go through proceedBack, so the exit animation is the
 * same either way.
 */
package com.fenvitix.sensor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.sensor.model.STGraphDataWrapper;
import com.fenvitix.sensor.model.STSensorChartInfo;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts the readings STSensorActivity collected up to the moment it opened this screen, passed
 * in "graph_data_wrapper": one line chart each for temperature, humidity and light. A series
 * with no point hides its chart; with no point at all an empty label is shown.
 */
public class STGraphActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        STGraphDataWrapper wrapper = getIntent().getParcelableExtra("graph_data_wrapper");

        boolean hasData = false;
        if (wrapper != null) {
            // The non-short-circuit |= still calls setupChart for humidity and light after
            // temperature returns true, so every section is either filled or hidden.
            hasData |= setupChart((LineChart) findViewById(R.id.temperature_graph),
                    findViewById(R.id.temperature_graph_layout), wrapper.getTemperatureData(),
                    "Temperature (°C)", Color.RED);
            hasData |= setupChart((LineChart) findViewById(R.id.humidity_graph),
                    findViewById(R.id.humidity_graph_layout), wrapper.getHumidityData(),
                    "Humidity (%rH)", Color.BLUE);
            hasData |= setupChart((LineChart) findViewById(R.id.light_graph),
                    findViewById(R.id.light_graph_layout), wrapper.getLightData(),
                    "Light (Lux)", Color.rgb(255, 160, 0));
        } else {
            // Without a wrapper no setupChart runs, so the sections are hidden here and hasData
            // stays false, which shows the empty label.
            findViewById(R.id.temperature_graph_layout).setVisibility(View.GONE);
            findViewById(R.id.humidity_graph_layout).setVisibility(View.GONE);
            findViewById(R.id.light_graph_layout).setVisibility(View.GONE);
        }

        TextView emptyLabel = (TextView) findViewById(R.id.empty_label);
        emptyLabel.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * One x-value (the reading's time) and one entry per point, in the order they were taken.
     * Returns false, with the chart's section hidden, when the series is empty.
     */
    private boolean setupChart(LineChart chart, View chartLayout, ArrayList<STSensorChartInfo> points,
                               String label, int color) {
        if (points == null || points.isEmpty()) {
            chartLayout.setVisibility(View.GONE);
            return false;
        }

        LineData lineData = new LineData();
        List<Entry> entries = new ArrayList<>();
        // The loop index is the x position. Three readings give x-values [t0, t1, t2] from getTime
        // and entries (v0, 0), (v1, 1), (v2, 2), so readings are spaced evenly whatever the gap
        // between their times.
        for (int i = 0; i < points.size(); i++) {
            lineData.addXValue(points.get(i).getTime());
            // The value is narrowed to float because Entry stores a float.
            entries.add(new Entry((float) points.get(i).getValue(), i));
        }

        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(color);
        set.setDrawCubic(true);
        lineData.addDataSet(set);

        // An empty description keeps the chart from drawing any description text.
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setData(lineData);
        // Called after setData so the chart recomputes from the data just set.
        chart.notifyDataSetChanged();
        chartLayout.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * STSensorActivity opens the graph with bottomin/normal, so it leaves the opposite way.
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
}
