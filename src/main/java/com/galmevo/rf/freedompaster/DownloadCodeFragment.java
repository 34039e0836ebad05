/*
 * Plays an endless downward slide of an image inside its container while the fragment is resumed,
 * and clears it on pause. The slide distance depends on measured view sizes, so the animation is
 * built inside a runnable posted to the image. That runnable runs after layout, not in
 * onCreateView.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class DownloadCodeFragment extends Fragment{
	private LinearLayout mAnimContainer = null;
	private ImageView mIvDown = null;
	private TranslateAnimation mDownAnim = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_code, container, false);
		mIvDown = (ImageView) view.findViewById(R.id.iv_download_code_anim);
		mAnimContainer = (LinearLayout) view.findViewById(R.id.ll_download_code_anim);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startAinim();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StopAnim();
	}
	
	private void initAnim() {
		// Moves only along Y, down by the container's spare height. For example, a 300 px
		// container and a 60 px image give a 240 px travel.
		mDownAnim = new TranslateAnimation(0, 0, 0, (mAnimContainer.getHeight() - mIvDown.getHeight()));
		mDownAnim.setInterpolator(new LinearInterpolator());
		mDownAnim.setDuration(1500);
		// Repeats forever in the default restart mode, jumping back to the start every 1.5 s
		// cycle, until StopAnim clears it.
		mDownAnim.setRepeatCount(Animation.INFINITE);
	}
	
	private void startAinim() {
		// wait for layout so that the view heights are known
		mIvDown.post(new Runnable() {
			
			@Override
			public void run() {
				initAnim();
				mIvDown.startAnimation(mDownAnim);
			}
		});
	}
	
	private void StopAnim() {
		mIvDown.clearAnimation();
	}
}
