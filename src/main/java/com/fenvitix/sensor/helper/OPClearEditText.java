/*
 * An EditText that shows a clear icon at its right edge while it holds text and wipes the text
 * when the icon is tapped. The focus and text listeners registered in init toggle the icon, and
 * onTouchEvent hit-tests taps against the icon's area. The class also offers a static shake
 * animation.
 */
package com.fenvitix.sensor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.fenvitix.sensor.R;

/**
 * 右侧可删除文本输入框
 */
public class OPClearEditText extends EditText implements View.OnFocusChangeListener,	TextWatcher {

	/**
	 * 删除按钮的引用
	 */
	private Drawable mClearDrawable;

	public OPClearEditText(Context context) {
		this(context, null);
	}

	public OPClearEditText(Context context, AttributeSet attrs) {
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public OPClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = mClearDrawable == null ? getResources()
				.getDrawable(R.drawable.more_clear) : mClearDrawable;

		// setCompoundDrawables draws with the drawable's own bounds, so the default icon is fixed
		// at 40 by 40 pixels before it is first used.
		mClearDrawable.setBounds(0, 0, 40, 40);
		setClearIconVisible(false);
		// 设置焦点改变的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 */
	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// The compound drawables are ordered left, top, right, bottom. Only the right slot
		// changes, so other drawables set in XML survive.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	public void setClearX(int resDrawable) {
		// Uses the new drawable's intrinsic size as its bounds. It only appears once
		// setClearIconVisible runs again.
		mClearDrawable = getResources().getDrawable(resDrawable);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
	}

	/**
	 * 当手指抬起的位置在clean的图标的区域 我们将此视为进行清除操作 getWidth():得到控件的宽度 event.getX():抬起时的坐标(改变坐标原点到控件左侧计算)
	 * getTotalPaddingRight():clean的图标左边缘至控件右边缘的距离 getPaddingRight():clean的图标右边缘至控件右边缘的距离
	 * 于是:
	 * event.getX() > getWidth() - getTotalPaddingRight()表示:
	 * 手指抬起的位置在清除器的图标区域
	 * event.getX() <getWidth()-getPaddingRight()表示:
	 * 手指抬起的位置在图标内的任意位置，包括空白点
	 * 由此可知:手指抬起的位置既在图标区域，也就是在删除器的图标的左边缘和右边缘之间同时包括图标的上下 与图标的上下左右无关就是要比左边缘大比右边缘小
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 is the right drawable, so taps are tested only while the clear icon is showing.
		if (getCompoundDrawables()[2] != null) {

			// For example, a width of 500, right padding of 10 and icon width of 40 give a hit
			// range of x from 450 to 490.
			boolean tappedX = event.getX() > (getWidth()
					- getPaddingRight() - mClearDrawable
						.getIntrinsicWidth())
					&& (event.getX() < ((getWidth() - getPaddingRight())));

			if (tappedX) {
				// Clearing waits for ACTION_UP. The event still reaches the superclass, so cursor
				// and focus handling continue.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 当OPClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the icon whenever the text is non-empty, regardless of focus; onFocusChange hides
		// it when focus leaves.
		setClearIconVisible(s.length() > 0);
	}

	/**
	 * 设置晃动动画
	 */
	public void setShakeAnimation() {
		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * @param counts
	 *            1秒钟晃动多少下
	 */
	public static Animation shakeAnimation(int counts) {
		// Moves up to 10 pixels horizontally. CycleInterpolator repeats the sine wave counts times
		// over 1000 ms, so setShakeAnimation gives five shakes in one second.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
