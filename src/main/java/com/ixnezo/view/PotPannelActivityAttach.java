/*
 * Drives the pot panel of an activity. It looks up the tap and pot views by id, holds separate
 * water and heating frame animations for the left and right sides, and moves the tap image between
 * left, centre and right. initSubView must run before any call that touches a view.
 * initAnimDrawable must run before the animation methods do anything, since those methods silently
 * skip a null drawable.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class PotPannelActivityAttach {
	/**
	 * These values are passed to the tap view as its image level, so the tap drawable shows level
	 * 1, 2 or 3.
	 */
	public static final int POT_TAP_POSITION_LEFT = 1; // 左
	public static final int POT_TAP_POSITION_CENTER = 2; // 中
	public static final int POT_TAP_POSITION_RIGHT = 3; // 右
	public ImageView imgvPotTap; 
	public SquareImageView simgvLeftAction;
	public SquareImageView simgvLeftPot;
	public SquareImageView simgvRightPot;
	public SquareImageView simgvRightAction;
	public int tapCurrentPosiont = 1; 
	private String tempUnit;
	
	private Activity activity;
	
	private AnimationDrawable leftHeatingAnimDraw;
	private AnimationDrawable leftWaterAnimDraw;
	private AnimationDrawable rightHeatingAnimDraw;
	private AnimationDrawable rightWaterAnimDraw;
	
	private static final int POT_ALPHA_DURATION = 800;
	
	public PotPannelActivityAttach(Activity activity) {
		this.activity = activity;
		this.tempUnit = "°";
	}
	
	public void initSubView() {
		imgvPotTap = (ImageView) findViewById(R.id.imgv_pot_tap_action);
		simgvLeftAction = (SquareImageView) findViewById(R.id.simgv_pot_left_action);
		simgvLeftPot = (SquareImageView) findViewById(R.id.simgv_pot_left);
		simgvRightPot = (SquareImageView) findViewById(R.id.simgv_pot_right);
		simgvRightAction = (SquareImageView) findViewById(R.id.simgv_pot_right_action);
	}
	
	public void initAnimDrawable(int waterInjectAnim, int heatingAnim) {
		leftWaterAnimDraw = (AnimationDrawable) activity.getResources().getDrawable(waterInjectAnim); 
		// mutate() gives the right-side drawables their own state, so starting or stopping one
		// side does not affect the other side's drawable loaded from the same resource.
		rightWaterAnimDraw = (AnimationDrawable) activity.getResources().getDrawable(waterInjectAnim).mutate();
		leftHeatingAnimDraw = (AnimationDrawable) activity.getResources().getDrawable(heatingAnim);
		rightHeatingAnimDraw = (AnimationDrawable) activity.getResources().getDrawable(heatingAnim).mutate();
	}
	
	public void startLeftWaterInjectAnim(boolean start) {
		if (null != leftWaterAnimDraw) {
			if (start) {
				// Water animations go on the view background and heating animations on its image,
				// so both can run on the same action view at once. Starting water on a side also
				// swings the tap to that side.
				simgvLeftAction.setBackgroundDrawable(leftWaterAnimDraw);
				setTapPosition(POT_TAP_POSITION_LEFT);
				leftWaterAnimDraw.start();
			} else {
				leftWaterAnimDraw.stop();
				simgvLeftAction.setBackgroundDrawable(null);
			}
		}
	}
	
	public void startLeftHeatingAnim(boolean start) {
		if (null != leftHeatingAnimDraw) {
			if (start) {
				simgvLeftAction.setImageDrawable(leftHeatingAnimDraw);
				leftHeatingAnimDraw.start();
			} else {
				leftHeatingAnimDraw.stop();
				simgvLeftAction.setImageDrawable(null);
			}
		}
	}
	
	public void startRightWaterInjectAnim(boolean start) {
		if (null != rightWaterAnimDraw) {
			if (start) {
				simgvRightAction.setBackgroundDrawable(rightWaterAnimDraw);
				setTapPosition(POT_TAP_POSITION_RIGHT);
				rightWaterAnimDraw.start();
			} else {
				rightWaterAnimDraw.stop();
				simgvRightAction.setBackgroundDrawable(null);
			}
		}
	}
	
	public void startRightHeatingAnim(boolean start) {
		if (null != rightHeatingAnimDraw) {
			if (start) {
				simgvRightAction.setImageDrawable(rightHeatingAnimDraw);
				rightHeatingAnimDraw.start();
			} else {
				rightHeatingAnimDraw.stop();
				simgvRightAction.setImageDrawable(null);
			}
		}
	}
	
	public void setRightPotTemp(String temp) {
		simgvRightPot.setDrawString(temp);
	}
	
	public void setLeftPotTemp(String temp) {
		simgvLeftPot.setDrawString(temp);
	}
	
	public void setTapPosition(int position) {
		// Sets the level and the stored field together, so getTapPostion matches what is drawn.
		imgvPotTap.setImageLevel(position);
		tapCurrentPosiont = position;
	}
	public int getTapPostion() {
		return tapCurrentPosiont;
	}
	
	public void setTapStop() {
		// Stops both water animations and returns the tap to the centre; any heating animation
		// keeps running.
		startLeftWaterInjectAnim(false);
		startRightWaterInjectAnim(false);
		setTapPosition(POT_TAP_POSITION_CENTER);
	}
	
	public void startLeftPotAnim(boolean start) {
		if (start) {
			Animation animation = buildAlphaAnim();
			simgvLeftPot.startAnimation(animation); 
		} else {
			// Only an animation still attached to the pot view is cancelled, and clearing it then
			// detaches it from the view.
			Animation anim = simgvLeftPot.getAnimation();
			if (null != anim) {
				anim.cancel();
				simgvLeftPot.setAnimation(null);
			}
		}
	}
	
	public void startRightPotAnim(boolean start) {
		if (start) {
			Animation animation = buildAlphaAnim();
			simgvRightPot.startAnimation(animation); 
		} else {
			Animation anim = simgvRightPot.getAnimation();
			if (null != anim) {
				anim.cancel();
				simgvRightPot.setAnimation(null);
			}
		}
	}
	
	private View findViewById(int id) {
		return activity.findViewById(id);
	}
	
	public void stopAllAnim() {
		// Stops all four frame animations and clears them from the action views; the pot fades and
		// the tap position are left unchanged.
		startLeftHeatingAnim(false);
		startLeftWaterInjectAnim(false);
		startRightHeatingAnim(false);
		startRightWaterInjectAnim(false);
	}
	
	private Animation buildAlphaAnim() {
		// Fades from full to 20% opacity over 800 ms and back again. It repeats without end until
		// startLeftPotAnim or startRightPotAnim is called with false.
		AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.2f);
		aAnimation.setRepeatMode(Animation.REVERSE);
		aAnimation.setFillEnabled(false);
		aAnimation.setDuration(POT_ALPHA_DURATION);
		aAnimation.setInterpolator(new LinearInterpolator());
		aAnimation.setRepeatCount(Animation.INFINITE);
		return aAnimation;
	}
}
