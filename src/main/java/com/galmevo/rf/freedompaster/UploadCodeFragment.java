/*
 * Shows an image that slides in a loop from the bottom of its container up to its laid-out
 * position. The animation runs while the fragment is resumed and is cleared on pause.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class UploadCodeFragment extends Fragment {
	private ImageView mIvDown;
	private TranslateAnimation mDownAnim;
	private LinearLayout mAnimContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload_code, container,
				false);

		mIvDown = (ImageView) view.findViewById(R.id.iv_upload_code_anim);
		mAnimContainer = (LinearLayout) view
				.findViewById(R.id.ll_upload_code_anim);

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
		// Y runs from the container's spare height back to 0. With a 300 px container and a 60 px
		// image, the image starts 240 px down and rises to its place every 1.5 s, repeating
		// without end.
		mDownAnim = new TranslateAnimation(0.0f, 0.0f,
				mAnimContainer.getHeight() - mIvDown.getHeight(), 0.0f);
		mDownAnim.setInterpolator(new LinearInterpolator());
		mDownAnim.setDuration(1500);
		mDownAnim.setRepeatCount(TranslateAnimation.INFINITE);
	}

	private void startAinim() {
		// Sizes are only known after layout, so build the animation in a posted runnable
		mIvDown.post(new Runnable() {
			@Override
			public void run() {
				initAnim();
				mIvDown.startAnimation(mDownAnim);
			}
		});
	}

	private void StopAnim() {
		// A new animation is built on each resume, so pause only needs to detach the running one.
		mIvDown.clearAnimation();
	}
}
