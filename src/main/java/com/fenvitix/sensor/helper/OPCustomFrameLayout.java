/*
 * A FrameLayout used as a Picasso target: a loaded bitmap becomes its background, and a failed
 * load falls back to the login_bg drawable.
 */
package com.fenvitix.sensor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class OPCustomFrameLayout extends FrameLayout implements Target {
	public OPCustomFrameLayout(Context context) {
		super(context);
	}

	public OPCustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OPCustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// setBackground exists from API 16. Below that the bitmap is discarded, login_bg is used
		// instead and a short toast is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(new BitmapDrawable(getResources(), bitmap));
		} else {
			setBackgroundResource(R.drawable.login_bg);
			Toast.makeText(getContext(), "HP Tidak Mendukung", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		setBackgroundResource(R.drawable.login_bg);
	}

	/**
	 * No placeholder handling, so the current background stays while the image loads.
	 */
	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {

	}
}
