/*
 * Builds a swipe-to-confirm control entirely in code. init lays a rounded holder with a centered
 * label across the view and adds a 100 by 100 pixel thumb at its left edge. It then attaches one
 * touch listener to the whole layout. Move events drag the thumb under the finger and fade the
 * label. On release, an inactive thumb either expands to full width and notifies the listener or
 * slides back, while an active thumb collapses. The listener and the animation methods share the
 * active flag, the captured start x and the width the thumb had before expanding.
 */
package com.fenvitix.sensor.slider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitix.sensor.R;

/**
 * Custom view for continuous swipe function
 *
 */

public class STSwipeButton extends RelativeLayout {

    /**
     * the listener for registration to continuous swipe button
     */
    public interface STSwipeButtonListener {
        /**
         * Invoked from the release handler as soon as the expand animation starts, so at that
         * moment active is still false and the thumb is not yet full width.
         */
        void onSwipeCompleted();
    }

    private ImageView slidingButton;
    /**
     * Set true only at the end of the expand animation and back to false only at the end of the
     * collapse animation, so a release during an animation is judged by the old value.
     */
    private boolean active;
    /**
     * Thumb x captured on the first move event; the value 0 doubles as not captured, and nothing
     * in this class resets it afterwards.
     */
    private float initialX;
    /**
     * Thumb width recorded on each release while inactive, before any expansion, so collapseButton
     * can shrink back to it.
     */
    private int initialButtonWidth;
    private STSwipeButtonListener swipeListener;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;
    private TextView centerText;

    /**
     * to register swipe event handler
     *
     * @param swipeListener
     */
    public void setSwipeListener(STSwipeButtonListener swipeListener) {
        // Null is allowed; the release handler checks for it before calling.
        this.swipeListener = swipeListener;
    }

    /**
     * Custom view inherited from RelativeLayout
     *
     * @param context
     */
    public STSwipeButton(Context context) {
        super(context);
        // Passes -1 for both style arguments; init builds the same children whatever it is given
        // and does not read attrs or styles.
        init(context, null, -1, -1);
    }

    /**
     * call init process
     *
     * @param context
     * @param attrs
     */
    public STSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1, -1);
    }

    /**
     * call init process
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public STSwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, -1);
    }

    /**
     * call init process
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(21)
    public STSwipeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This four-argument superclass constructor exists from API 21, which the TargetApi
        // annotation marks.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Init method for view initialization
     * setup layout params and values
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        RelativeLayout sliderHolder = new RelativeLayout(context);
        LayoutParams sliderLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, the value that turns a verb rule such as CENTER_IN_PARENT on.
        sliderLayoutParams.addRule(CENTER_IN_PARENT, -1);

        sliderHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rounded));
        // The holder is added first, so the thumb added later draws on top of it.
        addView(sliderHolder, sliderLayoutParams);

        centerText = new TextView(context);
        LayoutParams centerTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerTextParams.addRule(CENTER_IN_PARENT, -1);
        centerText.setText("SWIPE TO START");
        centerText.setTextColor(Color.WHITE);
        centerText.setPadding(8, 20, 8, 20);
        sliderHolder.addView(centerText, centerTextParams);

        slidingButton = new ImageView(context);

        // initialize the icons
        disabledDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_swipe_enabled);
        enabledDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_swipe_enabled);
        slidingButton.setImageDrawable(disabledDrawable);
        slidingButton.setPadding(16, 16, 16, 16);
        // Size, margins and paddings here are raw pixels, not density-scaled units.
        LayoutParams imageParams = new LayoutParams(100, 100);

        imageParams.setMargins(4, 4, 4, 4);
        imageParams.addRule(ALIGN_PARENT_LEFT, -1);
        imageParams.addRule(CENTER_VERTICAL, -1);

        slidingButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_button));
        slidingButton.setImageDrawable(disabledDrawable);
        addView(slidingButton, imageParams);

        // The listener sits on the whole layout rather than the thumb, so event x is in this
        // layout's coordinates, the same space slidingButton.setX uses.
        setOnTouchListener(getButtonTouchListener());
    }

    /**
     * Setup drag and touch events
     *
     * @return
     */
    private OnTouchListener getButtonTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Consuming DOWN is what makes Android deliver the following MOVE and UP
                        // events of the gesture to this listener.
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        // Captured lazily because the thumb has no laid-out position while init
                        // runs.
                        if (initialX == 0) {
                            initialX = slidingButton.getX();
                        }

                        // Follow the finger only while the thumb, centered on it, stays right of
                        // its start and inside the right edge; the half width uses integer
                        // division. Example: view 600, thumb 100, initialX 4, finger at 300 gives
                        // 300 > 54 and 350 < 600, so x becomes 250.
                        if (event.getX() > (initialX + slidingButton.getWidth() / 2)
                                && (event.getX() + slidingButton.getWidth() / 2) < getWidth()) {

                            slidingButton.setX(event.getX() - slidingButton.getWidth() / 2);
                            // The label fades as the thumb's right edge advances: with x 250 and
                            // width 100 on a 600-wide view, alpha is 1 - 1.3 * 350 / 600, about
                            // 0.24, and it reaches 0 once the right edge passes 600 / 1.3, about
                            // 462.
                            centerText.setAlpha(1 - (1.3f * (slidingButton.getX() + slidingButton.getWidth()) / getWidth()));
                        }

                        // Finger beyond the right limit while the thumb's center is still inside
                        // the view: snap the thumb flush to the right edge so a fast swipe still
                        // ends fully right.
                        if (event.getX() + slidingButton.getWidth() / 2 > getWidth()
                                && slidingButton.getX() + slidingButton.getWidth() / 2 < getWidth()) {

                            slidingButton.setX(getWidth() - slidingButton.getWidth());
                        }

                        // Finger within half a thumb of the left edge: snap the thumb to x 0.
                        if (event.getX() < slidingButton.getWidth() / 2 && slidingButton.getX() > 0) {

                            slidingButton.setX(0);
                        }

                        return true;

                    case MotionEvent.ACTION_UP:

                        // An active, full-width thumb collapses on any release, with no distance
                        // check.
                        if (active) {
                            collapseButton();
                        } else {
                            // Recorded before expandButton changes the width; it is rewritten on
                            // every inactive release, including ones that only slide back.
                            initialButtonWidth = slidingButton.getWidth();
                            // Completion needs the thumb's right edge beyond 85% of the view: on a
                            // 600-wide view with a 100-wide thumb, x must exceed 410 so the edge
                            // passes 510.
                            if (slidingButton.getX() + slidingButton.getWidth() > getWidth() * 0.85) {
                                expandButton();
                                if (swipeListener != null) {
                                    // Fires immediately, not after the expand animation finishes.
                                    swipeListener.onSwipeCompleted();
                                }
                            } else {
                                moveButtonBack();
                            }
                        }

                        return true;
                }

                // Other actions, such as cancel, are not consumed and leave the thumb where it is.
                return false;
            }
        };
    }

    /**
     * expandButton
     */
    private void expandButton() {
        // Slides from the current x to 0 while the width grows, so the thumb ends covering the
        // view from its left edge.
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(slidingButton.getX(), 0);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) positionAnimator.getAnimatedValue();
                slidingButton.setX(x);
            }
        });

        // The width target is this view's width, read once when the animation is built.
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(slidingButton.getWidth(), getWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = slidingButton.getLayoutParams();
                params.width = (int) widthAnimator.getAnimatedValue();
                // Each frame reassigns the layout params, which requests a new layout so the thumb
                // resizes in place.
                slidingButton.setLayoutParams(params);
            }
        });

        AnimatorSet set = new AnimatorSet();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // active and the icon change only after both animations end.
                active = true;
                slidingButton.setImageDrawable(enabledDrawable);
            }
        });

        // Both run together with the default duration, since none is set.
        set.playTogether(positionAnimator, widthAnimator);
        set.start();
    }

    /**
     * collapse button
     */
    private void collapseButton() {
        // Only the width is animated back; x stays at 0 where expandButton left it, so the thumb
        // returns to the left edge at its recorded width.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(slidingButton.getWidth(), initialButtonWidth);

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = slidingButton.getLayoutParams();
                params.width = (int) widthAnimator.getAnimatedValue();
                slidingButton.setLayoutParams(params);
            }
        });

        // The end listener is on the width animator itself, so active clears when the shrink ends.
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                active = false;
                slidingButton.setImageDrawable(disabledDrawable);
            }
        });

        // With a single target value the animator starts from the label's current alpha and
        // returns it to fully opaque.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(centerText, "alpha", 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, widthAnimator);
        set.start();
    }

    /**
     * move button back
     */
    private void moveButtonBack() {
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(slidingButton.getX(), 0);
        positionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) positionAnimator.getAnimatedValue();
                slidingButton.setX(x);
            }
        });

        ObjectAnimator anim = ObjectAnimator.ofFloat(centerText, "alpha", 1);

        // Only the slide gets an explicit 200 ms with ease in and out; the alpha animator keeps
        // its default duration.
        positionAnimator.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim, positionAnimator);
        set.start();
    }
}
