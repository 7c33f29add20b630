// Stand-in for kofigyan's StateProgressBar (not served for android.support): a View that keeps the
// state descriptions and the current state number and draws numbered state circles joined by a
// line, the states up to the current one filled, each with its description below.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StateProgressBar extends View {

    private static final int DONE_COLOR = Color.rgb(76, 175, 80);
    private static final int TODO_COLOR = Color.rgb(189, 189, 189);

    private String[] stateDescriptionData = new String[0];
    private int currentStateNumber = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        // XML attributes reach only View, so none of the library's colours, sizes or state
        // settings given in a layout take effect.
        super(context, attrs);
    }

    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        this.stateDescriptionData = stateDescriptionData;
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        this.currentStateNumber = stateNumber.getValue();
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) dp(72) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.max(stateDescriptionData.length, currentStateNumber);
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float slot = width / count;
        float radius = dp(14);
        float cy = getPaddingTop() + dp(4) + radius;

        paint.setStrokeWidth(dp(3));
        for (int i = 0; i < count - 1; i++) {
            float x1 = left + slot * i + slot / 2f;
            float x2 = x1 + slot;
            paint.setColor(i + 2 <= currentStateNumber ? DONE_COLOR : TODO_COLOR);
            canvas.drawLine(x1, cy, x2, cy, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float cx = left + slot * i + slot / 2f;
            boolean done = i + 1 <= currentStateNumber;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(done ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(13));
            canvas.drawText(String.valueOf(i + 1), cx, cy + dp(4.5f), paint);

            if (i < stateDescriptionData.length && stateDescriptionData[i] != null) {
                paint.setColor(done ? Color.DKGRAY : Color.GRAY);
                paint.setTextSize(dp(12));
                canvas.drawText(stateDescriptionData[i], cx, cy + radius + dp(18), paint);
            }
        }
    }

    public enum StateNumber {
        /**
         * Only ONE to THREE exist here, unlike the library, whose StateNumber also has FOUR and
         * FIVE.
         */
        ONE(1), TWO(2), THREE(3);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
