// Stand-in for MPAndroidChart 2.1.x's LineData (that API is not served): the x labels and the line
// data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals = new ArrayList<>();
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * An index out of range throws here; MPAndroidChart returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public void addEntry(Entry entry, int dataSetIndex) {
        // A bad index throws here; MPAndroidChart logs an error and drops the entry.
        dataSets.get(dataSetIndex).addEntry(entry);
    }
}
