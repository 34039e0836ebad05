/*
 * Builds a fixed-size round loading indicator: the layout itself shows a ring background and holds
 * one image that spins without stopping about its own centre. All setup happens in the
 * constructor, which scales the 200 dp size by screen density and starts the animation before the
 * image is added.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class CustomRotateLoadingView extends LinearLayout {
	private float density = 0.0f;
	/**
	 * Both sizes are given in dp here and turned into pixels in the constructor; a density of 2.0
	 * makes both 400 px.
	 */
	private int mViewHeight = 200;
	private int mViewWidth = 200;

	public CustomRotateLoadingView(Context context) {
		this(context, null);
	}

	public CustomRotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		System.out.println("density  = " + density);
		mViewHeight *= density;
		mViewWidth *= density;
		initView();
	}

	private void initView() {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mViewWidth, mViewHeight);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		setBackgroundResource(R.drawable.ic_round);
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_inner);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Shifts the image down by 7/156 of the view height, so a 400 px height gives (int)17.9 =
		// 17 px.
		imageViewParams.topMargin = ( int )( mViewHeight * 7f / 156f );
		imageViewParams.gravity = Gravity.CENTER;
		// The pivot is at 50% of the image's own width and height, so the image turns in place.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter( true );
		rotateAnimation.setDuration( 2500 );
		// With a linear interpolator and 2500 ms per turn, the image spins at a constant speed
		// with no pause between repeats.
		rotateAnimation.setRepeatCount( Integer.MAX_VALUE );
		rotateAnimation.setInterpolator(new LinearInterpolator());

		imageView.startAnimation(rotateAnimation);
		addView(imageView, imageViewParams);
	}

}
