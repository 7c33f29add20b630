// Stand-in for ncorti's SlideToActView 0.5.x (not served for android.support): a View with a text
// and a square cursor the user drags from the left end; released at the right end it completes and
// calls OnSlideCompleteListener.onSlideComplete(view), released earlier it springs back.
package com.ncorti.slidetoact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag must start on the cursor. A disabled, locked or completed view ignores touches;
 * resetSlider brings a completed view back to its start.
 */
public class SlideToActView extends View {

    private static final int OUTER_COLOR = Color.rgb(63, 81, 181);
    private static final int INNER_COLOR = Color.WHITE;

    private CharSequence text = "";
    private boolean locked;
    private boolean completed;
    private boolean dragging;
    private float downX;
    private float startPosition;
    /** Left edge of the cursor, from 0 to the width less the cursor size. */
    private float position;
    private OnSlideCompleteListener onSlideCompleteListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideToActView(Context context) {
        super(context);
    }

    public SlideToActView(Context context, AttributeSet attrs) {
        // XML attributes reach only View, so the library's text, colours and locked state set in a
        // layout are not applied, and the text comes only from setText.
        super(context, attrs);
    }

    public SlideToActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    public void resetSlider() {
        // The reset is instant, whereas the library animates the slider back.
        completed = false;
        dragging = false;
        position = 0f;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float cursorSize() {
        return getHeight();
    }

    private float maxPosition() {
        return Math.max(0f, getWidth() - cursorSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) dp(280), widthMeasureSpec);
        int height = resolveSize((int) dp(72), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || locked || completed || getWidth() <= cursorSize()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < position || event.getX() > position + cursorSize()) {
                    return false;
                }
                dragging = true;
                downX = event.getX();
                startPosition = position;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                position = Math.min(maxPosition(), Math.max(0f, startPosition + event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                position = Math.min(maxPosition(), Math.max(0f, startPosition + event.getX() - downX));
                if (position >= maxPosition()) {
                    // Completion is instant and has no animation, unlike the library, which
                    // animates the cursor before calling the listener.
                    completed = true;
                    invalidate();
                    if (onSlideCompleteListener != null) {
                        onSlideCompleteListener.onSlideComplete(this);
                    }
                } else {
                    // The cursor jumps straight back, where the library animates its return.
                    position = 0f;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                position = 0f;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float corner = height / 2f;
        float inset = dp(6);

        // The outer bar; a background set on the view takes its place.
        if (getBackground() == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(OUTER_COLOR);
            rect.set(0, 0, getWidth(), height);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }

        paint.setColor(INNER_COLOR);
        paint.setAlpha(isEnabled() && !locked ? 255 : 140);
        paint.setTextSize(dp(15));
        paint.setTextAlign(Paint.Align.CENTER);
        if (!completed) {
            float textY = height / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text.toString(), getWidth() / 2f + cursorSize() / 2f, textY, paint);
        }

        // The cursor with an arrow, or a tick once completed.
        rect.set(position + inset, inset, position + cursorSize() - inset, height - inset);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setColor(OUTER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(3));
        Path mark = new Path();
        float cx = rect.centerX();
        float cy = rect.centerY();
        float s = rect.height() / 6f;
        if (completed) {
            mark.moveTo(cx - s, cy);
            mark.lineTo(cx - s / 3f, cy + s * 2f / 3f);
            mark.lineTo(cx + s, cy - s * 2f / 3f);
        } else {
            mark.moveTo(cx - s / 2f, cy - s);
            mark.lineTo(cx + s / 2f, cy);
            mark.lineTo(cx - s / 2f, cy + s);
        }
        canvas.drawPath(mark, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
    }

    public interface OnSlideCompleteListener {

        void onSlideComplete(SlideToActView view);
    }
}
