/*
 * Settings page for one device with three rows: freeze/keep-warm temperature range, safe shutdown
 * when offline, and temperature alarm. refreshData runs on start and on each matching event-4
 * callback and sets the checkboxes from the device flags. A checkbox tap sends the opposite of the
 * device's current flag without changing eplugOEMInfo, so the boxes match the device again only
 * after the next refresh. Tapping the temperature or alarm row opens the detail page with
 * SET_TYPE_TEMPER or SET_TYPE_ALARM. Tapping the alarm description opens the alarm history page.
 * Every action is ignored while no device state has been read.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class EplugQLSetActivity extends BaseActivity {
	/**
	 * These values are passed to the detail page as its set type, and EplugQLSetDetailActivity
	 * switches on them.
	 */
	public static final int SET_TYPE_TEMPER = 1;//冷冻保温温度
	public static final int SET_TYPE_ALARM = 2;//温度报警
	private Bundle Extras;
	private DevInfo dev;
	private int handle;
	private View view_temper, view_safe, view_alarm;//冷冻保温温度，断电安全关闭，温度报警
	private ImageView img_set_temper, img_set_safe, img_set_alarm, img_set_arrow;
	private TextView txt_title_temper, txt_title_safe, txt_title_alarm, txt_temper_desp, txt_safe_desp, txt_alarm_desp;
	private CheckBox cb_temper, cb_safe, cb_alarm;
	private EplugOEMInfo eplugOEMInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_set);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		setTitleVisibility(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		setEplugShow();
	}

	/**
	 * A checkbox toggles its own look when tapped. This resets it to what the device reports, and
	 * it does nothing while eplugOEMInfo is null.
	 */
	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			cb_temper.setChecked(eplugOEMInfo.range_enable);
			cb_safe.setChecked(eplugOEMInfo.off_line_close_enable);
			cb_alarm.setChecked(eplugOEMInfo.temp_threshold_enable);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// All three rows use the same item layout, so their child views are looked up inside each
		// row view. A lookup on the activity would only find the first row's ids.
		view_temper = findViewById(R.id.ql_set_temper);
		img_set_temper = (ImageView) view_temper.findViewById(R.id.img_set);
		txt_title_temper = (TextView) view_temper.findViewById(R.id.txt_title);
		txt_temper_desp = (TextView) view_temper.findViewById(R.id.txt_set_desp);
		cb_temper = (CheckBox) view_temper.findViewById(R.id.checkbox_set);

		view_safe = findViewById(R.id.ql_set_safe);
		img_set_safe = (ImageView) view_safe.findViewById(R.id.img_set);
		txt_title_safe = (TextView) view_safe.findViewById(R.id.txt_title);
		txt_safe_desp = (TextView) view_safe.findViewById(R.id.txt_set_desp);
		cb_safe = (CheckBox) view_safe.findViewById(R.id.checkbox_set);

		view_alarm = findViewById(R.id.ql_set_alarm);
		img_set_alarm = (ImageView) view_alarm.findViewById(R.id.img_set);
		txt_title_alarm = (TextView) view_alarm.findViewById(R.id.txt_title);
		txt_alarm_desp = (TextView) view_alarm.findViewById(R.id.txt_set_desp);
		cb_alarm = (CheckBox) view_alarm.findViewById(R.id.checkbox_set);
		// Only the alarm row's arrow is looked up. setViewsShow hides that row's checkbox and
		// shows the arrow instead, so the alarm row opens a page rather than toggling.
		img_set_arrow = (ImageView) view_alarm.findViewById(R.id.img_set_arrow);

		setViewsShow();
		setOnClickListner(view_temper, view_alarm, cb_temper, cb_safe, cb_alarm, txt_alarm_desp);
		setItemsStyle(view_temper, view_safe, view_alarm);
	}
	private void setItemsStyle(View... views) {
		for (View v : views) {
			AppStyleManager.setMenuItemClickSelectorStyle(this, v);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Until refreshData has read a state, the current flags are unknown, so taps on any row or
		// box are dropped.
		if (eplugOEMInfo != null) {
			if (v == view_temper) {
				UIHelper.showEPlugOemSetDetailPage(this, handle, SET_TYPE_TEMPER);
			} else if (v == view_alarm) {
				UIHelper.showEPlugOemSetDetailPage(this, handle, SET_TYPE_ALARM);
			} else if (v == cb_temper) {
				// Only the enable flag is inverted. The stored max and min temperatures are sent
				// back unchanged, max before min.
				EplugOEMInfo.EoSetTempRange(handle, !eplugOEMInfo.range_enable?true:false, eplugOEMInfo.range_max_temp,
						eplugOEMInfo.range_min_temp);
			}else if (v == cb_safe) {
				EplugOEMInfo.EoSetOffLineCloseEnable(handle, !eplugOEMInfo.off_line_close_enable?true:false);
			}else if (v == cb_alarm) {
				// The stored threshold value is kept, and only the alarm enable flag flips.
				EplugOEMInfo.EoSetThreshold(handle, !eplugOEMInfo.temp_threshold_enable?true:false, eplugOEMInfo.temp_threshold_value);
			}else if (v == txt_alarm_desp) {
				UIHelper.showEPlugOemAlarmDetailPage(this, handle);
			}
		}
	}

	private void setViewsShow() {
		img_set_temper.setImageResource(R.drawable.eplug_oem_frezz);
		txt_title_temper.setText(getString(R.string.ql_set_freez));
		txt_temper_desp.setText(getString(R.string.ql_set_freez_desp));
		img_set_safe.setImageResource(R.drawable.eplug_oem_safe);
		txt_title_safe.setText(getString(R.string.ql_set_safe));
		txt_safe_desp.setText(getString(R.string.ql_set_safe_desp));
		img_set_alarm.setImageResource(R.drawable.eplug_oem_alarm);
		txt_title_alarm.setText(getString(R.string.ql_set_alarm));

		cb_alarm.setVisibility(View.GONE);
		img_set_arrow.setVisibility(View.VISIBLE);
		setImgMaincolor(img_set_temper, img_set_safe, img_set_alarm);
		StringBuffer sBuffer = new StringBuffer();
		// The appended text is a space followed by a six-character history label. The span below
		// colors only the last six characters, so the label gets the alarm color and the space
		// does not.
		sBuffer.append(getString(R.string.ql_set_alarm_desp)+" 报警历史记录");
		int end = sBuffer.length();
		SpannableStringBuilder buffer1 = new SpannableStringBuilder(sBuffer);
		// The span is taken from the end because the localized description before the label can be
		// of any length.
		buffer1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alarm_font)), end - 6, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_alarm_desp.setText(buffer1);
	}
	private void setImgMaincolor(ImageView... imageViews){
		for (ImageView imageView : imageViews) {
			imageView.setColorFilter(main_color);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event,obj_handle,err_no);
		if(obj_handle!=handle)
			return;
		System.out.println("---event: "+event);
		switch(event)
		{
		case 4:
			// A status event re-reads device state, which also corrects any checkbox whose command
			// has been applied or rejected.
			checkStatus(event,obj_handle,TeapotQpDev.getTeaDevInfo(isPhoneUser,handle));
			refreshData();
			break;
		case 1297:
			AlertToast.showAlert(this, "操作成功");
			break;
		case 1298:
			AlertToast.showAlert(this, "操作失败");
			break;
		}
	}
}
