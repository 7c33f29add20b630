/*
 * Every ButtonAwesome shares one process-wide typeface. The first instance built tries to load the
 * asset, and every instance, first or later, applies the result if the load worked. All three
 * constructors call init after the superclass has set up the view, so the typeface replaces
 * whatever the style or attributes chose.
 */
package com.fenvitix.sensor.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

/**
 * Button that draws its text with the FontAwesome typeface, so glyph strings such as
 * R.string.fa_link and R.string.fa_unlink show as icons. The font is read once from the assets
 * file FONT_ASSET; without that file the button keeps the default typeface.
 */
public class ButtonAwesome extends Button {

    private static final String TAG = "ButtonAwesome";
    public static final String FONT_ASSET = "fontawesome-webfont.ttf";

    /**
     * Shared by all instances; it stays null if the asset load failed.
     */
    private static Typeface fontAwesome;
    private static boolean fontLoaded = false;

    public ButtonAwesome(Context context) {
        super(context);
        init(context);
    }

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!fontLoaded) {
            // Set before the attempt, so a missing or unreadable asset is tried once per process,
            // not once per button.
            fontLoaded = true;
            try {
                fontAwesome = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                Log.d(TAG, "init: IKT-font asset not available: " + e.getMessage());
            }
        }
        if (fontAwesome != null) {
            setTypeface(fontAwesome);
        }
    }
}
