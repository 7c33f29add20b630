/*
 * Draws a vertical dotted line down the middle of the view in the accent colour by stamping a
 * circle path along the line.
 */
package com.fenvitix.sensor.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitix.sensor.R;

public class STDottedLine extends View {

    private Paint mPaint;

    public STDottedLine(Context context) {
        super(context);
        init();
    }

    public STDottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public STDottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public STDottedLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources r = getResources();

        // Paint
        mPaint = new Paint();
        mPaint.setColor(r.getColor(R.color.colorAccent));

        int size = r.getDimensionPixelSize(R.dimen.divider_size_vert);
        int gap = r.getDimensionPixelSize(R.dimen.divider_gap_vert);

        mPaint.setStyle(Paint.Style.FILL);
        Path p = new Path();
        // The size dimension is used as the radius, so each dot is twice that wide. With a size of
        // 2 px and a gap of 8 px, the dots are 4 px across with centres 8 px apart.
        p.addCircle(0, 0, size, Path.Direction.CW);
        PathDashPathEffect pe = new PathDashPathEffect(p, gap, 0, PathDashPathEffect.Style.ROTATE);
        mPaint.setPathEffect(pe);

        // Required for path effect to work
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The x position uses integer division, so a view 5 px wide draws its line at x = 2. The
        // line runs the view's full height.
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), mPaint);
    }
}
