// Stand-in for MPAndroidChart 2.1.x's LineChart (that API is not served): a View that keeps its
// LineData, axes, limit lines and legend, and draws the visible window of entries as polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private LineData data;
    private String description = "";
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground = true;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /** Widest x range shown at once; 0 shows every x value. */
    private float visibleXRangeMaximum;
    /** Lowest x index shown. */
    private float viewStartX;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The colour is kept, but no border is ever drawn here, while the library draws borders in
     * this colour when they are enabled.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Only redraws here; the library also recalculates the data's y range and the legend.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Here the window is always exactly this wide, even past the last entry, whereas the library
     * treats the value as a limit on zooming out.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void moveViewToX(float xIndex) {
        this.viewStartX = Math.max(0f, xIndex);
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setTextSize(dp(10));
        if (data == null || !hasEntries()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float left = getPaddingLeft() + dp(36);
        float right = getWidth() - getPaddingRight() - dp(36);
        float top = getPaddingTop() + dp(12);
        float bottom = getHeight() - getPaddingBottom() - dp(28);
        if (right <= left || bottom <= top) {
            return;
        }

        // The x window: from the start index, as wide as the visible range (or everything).
        int lastX = Math.max(data.getXValCount() - 1, maxEntryX());
        float range = visibleXRangeMaximum > 0 ? visibleXRangeMaximum : Math.max(1, lastX - viewStartX);
        float startX = viewStartX;
        float endX = startX + range;

        // The y range covers the visible entries and the left axis' limit lines.
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        // Only entries inside the window set the y range here, so it changes while scrolling; the
        // library by default scales to all of the data.
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                if (entry.getXIndex() >= startX && entry.getXIndex() <= endX) {
                    minY = Math.min(minY, entry.getVal());
                    maxY = Math.max(maxY, entry.getVal());
                }
            }
        }
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            minY = Math.min(minY, limitLine.getLimit());
            maxY = Math.max(maxY, limitLine.getLimit());
        }
        if (minY > maxY) {
            minY = 0f;
            maxY = 1f;
        }
        float spread = maxY - minY;
        float margin = spread == 0f ? 1f : spread * 0.1f;
        minY -= margin;
        maxY += margin;

        if (drawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, gridPaint);
        }

        drawGrid(canvas, left, top, right, bottom, startX, endX);
        drawAxes(canvas, left, top, right, bottom, minY, maxY);
        drawXLabels(canvas, left, top, right, bottom, startX, endX);

        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, top, right, bottom, minY, maxY);
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, left, top, right, bottom, startX, endX, minY, maxY);
        }
        canvas.restore();
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, top, right, bottom, minY, maxY);
        }

        drawLegendAndDescription(canvas, left, right);
    }

    private boolean hasEntries() {
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private int maxEntryX() {
        int max = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                max = Math.max(max, entry.getXIndex());
            }
        }
        return max;
    }

    private void drawGrid(Canvas canvas, float left, float top, float right, float bottom,
                          float startX, float endX) {
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(dp(0.5f));

        YAxis gridAxis = axisLeft.isDrawGridLinesEnabled() ? axisLeft
                : axisRight.isDrawGridLinesEnabled() ? axisRight : null;
        if (gridAxis != null) {
            gridPaint.setPathEffect(gridAxis.getGridDashPathEffect());
            for (int i = 0; i <= 4; i++) {
                float y = top + (bottom - top) * i / 4f;
                Path path = new Path();
                path.moveTo(left, y);
                path.lineTo(right, y);
                canvas.drawPath(path, gridPaint);
            }
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
            for (int x = (int) Math.ceil(startX); x <= endX; x++) {
                float px = left + (x - startX) / (endX - startX) * (right - left);
                Path path = new Path();
                path.moveTo(px, top);
                path.lineTo(px, bottom);
                canvas.drawPath(path, gridPaint);
            }
        }
        gridPaint.setPathEffect(null);
    }

    private void drawAxes(Canvas canvas, float left, float top, float right, float bottom,
                          float minY, float maxY) {
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(1));
        gridPaint.setColor(Color.GRAY);
        if (xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, gridPaint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, gridPaint);
        }

        // Value labels at five heights on both sides, each in its axis' text colour.
        for (int i = 0; i <= 4; i++) {
            float value = maxY - (maxY - minY) * i / 4f;
            float y = top + (bottom - top) * i / 4f + dp(3);
            String text = String.format(java.util.Locale.getDefault(), "%.1f", value);
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, left - dp(4), y, textPaint);
            textPaint.setColor(axisRight.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, right + dp(4), y, textPaint);
        }
    }

    /**
     * The non-empty x values under (or over) the chart, thinned out so that labels do not overlap.
     */
    private void drawXLabels(Canvas canvas, float left, float top, float right, float bottom,
                             float startX, float endX) {
        List<String> xVals = data.getXVals();
        float widest = 0f;
        for (String xVal : xVals) {
            widest = Math.max(widest, textPaint.measureText(xVal));
        }
        if (widest == 0f) {
            return;
        }
        float pixelsPerX = (right - left) / (endX - startX);
        int step = Math.max(1, (int) Math.ceil((widest + dp(4)) / pixelsPerX));
        float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + dp(11) : top - dp(2);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int x = (int) Math.ceil(startX); x <= endX && x < xVals.size(); x += step) {
            canvas.drawText(xVals.get(x), left + (x - startX) * pixelsPerX, y, textPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, float left, float top, float right, float bottom,
                                float minY, float maxY) {
        // Only the left axis' limit lines are drawn here; the library also draws the right axis'
        // ones.
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = toPixelY(limitLine.getLimit(), top, bottom, minY, maxY);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(limitLine.getLineColor());
            linePaint.setStrokeWidth(dp(limitLine.getLineWidth()));
            linePaint.setPathEffect(limitLine.getDashPathEffect());
            Path path = new Path();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, linePaint);
            linePaint.setPathEffect(null);

            if (limitLine.getLabel() != null && !limitLine.getLabel().isEmpty()) {
                textPaint.setColor(limitLine.getTextColor());
                textPaint.setTextSize(dp(limitLine.getTextSize()));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(limitLine.getLabel(), right - dp(4), y - dp(4), textPaint);
                textPaint.setTextSize(dp(10));
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float left, float top, float right,
                             float bottom, float startX, float endX, float minY, float maxY) {
        List<Entry> entries = set.getEntries();
        Path path = new Path();
        float prevX = 0f;
        float prevY = 0f;
        boolean started = false;
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Every entry in the window gets its value text and no circle, unlike the library, which
        // draws circles by default and hides values when too many are visible.
        for (Entry entry : entries) {
            // One point beyond each end keeps the line running to the edges.
            if (entry.getXIndex() < startX - 1 || entry.getXIndex() > endX + 1) {
                continue;
            }
            float x = left + (entry.getXIndex() - startX) / (endX - startX) * (right - left);
            float y = toPixelY(entry.getVal(), top, bottom, minY, maxY);
            if (!started) {
                path.moveTo(x, y);
                started = true;
            } else if (set.isDrawCubicEnabled()) {
                float midX = (prevX + x) / 2f;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
            canvas.drawText(String.format(java.util.Locale.getDefault(), "%.1f", entry.getVal()),
                    x, y - dp(5), textPaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(1.5f));
        canvas.drawPath(path, linePaint);
    }

    private void drawLegendAndDescription(Canvas canvas, float left, float right) {
        float y = getHeight() - getPaddingBottom() - dp(6);
        float x = left;
        float box = dp(8);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, linePaint);
            x += box + dp(4);
            String label = set.getLabel() != null ? set.getLabel() : "";
            textPaint.setColor(legend.getTextColor());
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + dp(10);
        }
        if (description != null && !description.isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, y, textPaint);
        }
    }

    private static float toPixelY(float value, float top, float bottom, float minY, float maxY) {
        return bottom - (value - minY) / (maxY - minY) * (bottom - top);
    }
}
