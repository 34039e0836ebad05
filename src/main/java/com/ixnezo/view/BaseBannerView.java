/*
 * Inflates a header with a banner image and a weather strip. The host must call onResume and
 * onPause: onResume refreshes the weather from CLib for handle, showing the strip only when a city
 * is known, and starts stepping through the banner images every five seconds when there is more
 * than one; onPause stops it. A tap on the banner opens the web page with the same index as the
 * image shown, and a tap on the weather opens EnvironmentInfo with the handle.
 * buildEmptyDispalyView makes an empty-list placeholder sized to the room below the header.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.EnvironmentInfo;
import com.galmevo.airplug.R;

import java.io.File;

/**
 * The device list's header: the banner pictures, shown in turn every few seconds while the list
 * is shown (a tap opens the picture's page when it has one), and the weather at the home of
 * "handle" (a tap opens EnvironmentInfo).
 */
public class BaseBannerView extends LinearLayout {
	private static final long SWITCH_DELAY = 5000;
	private int[] imgResIds;
	private String[] webUrls;
	private int handle;
	private int current;
	private ImageView ivBanner;
	private LinearLayout llWeather;
	private TextView tvWeatherTemp;
	private TextView tvWeatherInfo;
	/**
	 * Bound to the looper of the thread that creates the view, so switchBanner runs there.
	 */
	private Handler handler = new Handler();

	private Runnable switchBanner = new Runnable() {
		@Override
		public void run() {
			// Wraps round: with 3 images current goes 0, 1, 2, 0; the runnable reposts itself, so
			// only removeCallbacks stops it.
			current = (current + 1) % imgResIds.length;
			ivBanner.setImageResource(imgResIds[current]);
			handler.postDelayed(this, SWITCH_DELAY);
		}
	};

	public BaseBannerView(Context context, int imgResId, int handle) {
		// One image and no pages: the banner never changes and a tap on it opens nothing.
		this(context, new int[]{imgResId}, null, handle);
	}

	public BaseBannerView(Context context, int[] imgResIds, String[] webUrls, int handle) {
		super(context);
		this.imgResIds = imgResIds;
		this.webUrls = webUrls;
		this.handle = handle;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.base_banner_view, this, true);
		ivBanner = (ImageView) findViewById(R.id.iv_banner);
		llWeather = (LinearLayout) findViewById(R.id.ll_banner_weather);
		tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
		tvWeatherInfo = (TextView) findViewById(R.id.tv_weather_info);
		// imgResIds needs at least one entry; the first is shown until the timer starts.
		ivBanner.setImageResource(imgResIds[0]);
		ivBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages are matched by image index; images past the end of webUrls open nothing.
				if (BaseBannerView.this.webUrls != null && current < BaseBannerView.this.webUrls.length) {
					UIHelper.showWebViewPage(getContext(), BaseBannerView.this.webUrls[current], null);
				}
			}
		});
		llWeather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), EnvironmentInfo.class);
				it.putExtra("handle", BaseBannerView.this.handle);
				getContext().startActivity(it);
			}
		});
	}

	/** Shows the banner picture downloaded for this language, when there is one. */
	public void initBannerImg(String language, String isLocal) {
		// Looked up in the app directory as banner_imgs/<language>_banner_img.png; a missing file
		// keeps the current image, and the next timer step shows a resource image again.
		File file = new File(new FileUtils(getContext()).dirForApp() + "/banner_imgs/" + language + "_banner_img.png");
		if (file.exists()) {
			ivBanner.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
	}

	public void onResume() {
		// Handle 0 means there is no device to ask, so the strip is hidden.
		EnvMonitorInfo env = handle == 0 ? null : CLib.ClEnvMonitorGetInfo(handle);
		if (env != null && env.city != null && env.city.length() > 0) {
			tvWeatherTemp.setText(MyUtils.getDisplayTemp(getContext(), env.temperature) + MyUtils.getTempUintString(getContext()));
			tvWeatherInfo.setText(env.city + " " + env.weather);
			llWeather.setVisibility(View.VISIBLE);
		} else {
			llWeather.setVisibility(View.GONE);
		}
		// Removing first keeps repeated onResume calls from queuing a second cycle.
		handler.removeCallbacks(switchBanner);
		if (imgResIds.length > 1) {
			handler.postDelayed(switchBanner, SWITCH_DELAY);
		}
	}

	public void onPause() {
		handler.removeCallbacks(switchBanner);
	}

	public int getBannerViewHeight() {
		return getHeight();
	}

	/** The list's empty view: the text over the room the list leaves below this banner; a tap runs the listener. */
	public View buildEmptyDispalyView(View list, String text, View.OnClickListener listener) {
		TextView empty = new TextView(getContext());
		empty.setText(text);
		empty.setGravity(Gravity.CENTER);
		// The list's height minus this header's, floored at 0: a 1200 px list under a 300 px
		// banner gets a 900 px empty view; before layout both are 0.
		empty.setHeight(Math.max(list.getHeight() - getHeight(), 0));
		empty.setOnClickListener(listener);
		return empty;
	}
}
