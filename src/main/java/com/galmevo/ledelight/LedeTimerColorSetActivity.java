/*
 * Lets the user choose a timer's color, brightness and mode on a LightPanelView, starting from the
 * r, g, b, l, action and cold values in the intent extras. The panel callbacks only update fields.
 * Both back paths call saveResult, which returns the values through setResult with RESULT_OK.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeTimerColorSetActivity extends BaseActivity {

	private LightPanelView lpView;

	private int r;
	private int g;
	private int b;
	private int l;
	private int cold;
	private int action;
	private int modeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lpView = new LightPanelView(this);
		setContentView(lpView);
		setImmerseStyle(true);
		setTitleVisibility(true);
		setTitleBackgroudColor(Color.TRANSPARENT);
		setStatusErrFullScreenEnabled(true);

		setTitle(getString(R.string.lede_timer_set_color_title));

		Bundle data = getIntent().getExtras();
		r = data.getInt("r");
		g = data.getInt("g");
		b = data.getInt("b");
		l = data.getInt("l");
		action = data.getInt("action");
		cold = data.getInt("cold");
		modeId = data.getInt("modeId");
		// The extra is overwritten here, so the result always carries modeId 0.
		modeId = 0;

		initViewClickListener();

		lpView.setRgbValue(Color.rgb(r, g, b));
		lpView.setLightValue(l);
		// A saved action of 1 opens the panel in mode 3.
		if (action == 1) {
			lpView.setModeStatus(3);
		}
		lpView.postRefreshView();

	}
	
	@Override
	protected void onBackBtnClick() {
		// The result is set before super finishes the activity, so the caller receives it.
		saveResult();
	    super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}

	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("r", r);
		intent.putExtra("g", g);
		intent.putExtra("b", b);
		intent.putExtra("l", l);
		intent.putExtra("cold", cold);
		intent.putExtra("action", action);
		intent.putExtra("modeId", modeId);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lpView.isSupportPowerSet = false;
		lpView.supportExtraMode = 3;
		lpView.setQuickCtrlDesc("20%", "50%", "100%");
		Drawable lmodw = getResources().getDrawable(
				R.drawable.rf_light_value);
		lpView.setLeftModeDrawable(lmodw);
		lpView.isLeftNotAlwaysEnable = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViewClickListener() {
		lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {

			@Override
			public void onLightValueChange(LightPanelView lightPanelView,
					int value, boolean isRight) {
				l = value;
			}

			@Override
			public void onClickSwitchPanel(LightPanelView lightPanelView,
					int mode) {
				// Mode 1 maps to action 0, and modes 2 and 3 map to action 1; only mode 3 also
				// shows the inner progress.
				if (mode == 1) {
					action = 0;
				} else if (mode == 3) {
					action = 1;
					lightPanelView.setInnerProgressVisible(true);
				} else if (mode == 2) {
					action = 1;
				}
				lpView.setModeStatus(mode);
				lpView.refreshView();
			}

			@Override
			public void onCtrlRGBColor(LightPanelView lightPanelView, int color,
					boolean end) {
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
			}

			@Override
			public void onClickPower(LightPanelView lightPanelView, int mode) {
			}

			@Override
			public void onClickLightMode(LightPanelView lightPanelView, int mode) {
				lightPanelView.setColourTempValueSelected(mode);
				int value = lightPanelView.getLightValueScale(mode);
				// A scale of 0 is not applied to the panel, but it is still stored in l and
				// returned.
				if (value != 0) {
					lightPanelView.setLightValue(value);
				}
				l = value;
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView lightPanelView,
					int value, boolean end) {
			}

			@Override
			public void onClickPowerLeft(LightPanelView lightPanelView) {
				lightPanelView.setInnerProgressOpposed();
			}

		});

	}
}
