/*
 * Shows and changes the settings of an RF heating valve whose int handle comes from the launching
 * intent's extras. Each refresh looks the device object up through UserManager, copies its valve
 * status and a matching timer into fields, then rebuilds a list of Bundles that the inner adapter
 * draws as rows with either a checkbox or an arrow icon. Checkbox clicks send commands through
 * CLib and pause refreshing for five seconds with a delayed Runnable, during which refreshUI
 * returns at once. Row clicks open the device time, timer list or temperature curve screens.
 * Library callbacks and the curve editor's result trigger refreshes.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveSettingActivity extends BaseActivity {
	private int handle;
	private DevInfo devInfo = null;
	private HeatingValveStat heatingValveStat = null;
	private CommTimerExtHv commTimerExtHv;
	private ArrayList<CommTimer> commTimers;
	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	private List<Bundle> datalist;
	/**
	 * Gate checked first by refreshUI. setPostHandlerRun clears it; refreshRunnable, a matching
	 * curve-editor result and callback event 1298 set it again.
	 */
	private boolean isCanRefreshUI = true;
	/**
	 * Request code for the curve editor, matched again in onActivityResult.
	 */
	public final static int MODFIY_CONTECT_TEMP = 0xfe;

	private Handler postHandler = new Handler();
	/**
	 * Runs when the pause ends: it lifts the gate and redraws at once from the current device
	 * data.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};

	// 下发控制命令后暂停界面刷新5秒
	private void setPostHandlerRun() {
		// Dropping the pending runnable first restarts the window on each command. For example,
		// toggles at 0 s and 3 s resume refreshing at 8 s, not at 5 s.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000);
		isCanRefreshUI = false;
	}

	// 自动调用的触发函数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		datalist = new ArrayList<Bundle>();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setBackButtonVisibility(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on each return to the screen, so changes made in the child screens show up here.
		refreshUI();
	}

	@Override
	protected void onDestroy() {
		postHandler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);
		View topView = subFindViewById(R.id.view_top);
		topView.setVisibility(View.VISIBLE);
	}

	// 获取外部数据
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * Returns true when a valve status is available. If the object or its dev_info is missing, it
	 * returns whether a status from an earlier call is still held, so the last known rows stay
	 * usable.
	 */
	private boolean refreshData() {
		boolean ret = false;
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj == null || obj.dev_info == null) {
			return heatingValveStat != null;
		}
		setTitle(obj.getObjName());
		devInfo = obj.dev_info;
		Slave slave;
		if (obj instanceof Slave) {
			slave = (Slave) obj;
			if (slave != null && slave.rfdev != null
					&& slave.rfdev.dev_priv_data != null) {
				HeatingValue heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
				if (heatingValue != null && heatingValue.stat != null) {
					heatingValveStat = heatingValue.stat;
				}
			}
			if (slave != null && slave.comm_timer != null) {
				commTimers = slave.comm_timer.timers;
				if (commTimers != null && commTimers.size() != 0) {
					// The loop does not break, so when several timers have type 0x06, the last one
					// is kept.
					for (CommTimer commExtHv : commTimers) {
						if (commExtHv.type == 0x06)
							commTimerExtHv = (CommTimerExtHv) commExtHv;
					}
				}
			}
			// A blank timer object is created when none matched. Later code then reads id and
			// enable without null checks, and treats id 0 as no configured timer.
			if (commTimerExtHv == null) {
				commTimerExtHv = new CommTimerExtHv();
			}
		}

		if (heatingValveStat != null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Row order is open window, device time and, only when mode is false, child lock, smart
	 * temperature and common timer. Three rows appear when mode is false and two when it is true.
	 * Rows are rebuilt in place, so the adapter only needs notifying.
	 */
	private void refreshUI() {
		if (!isCanRefreshUI || !refreshData())
			return;

		datalist.clear();
		datalist.add(setItemData(getString(R.string.open_window),
				getString(R.string.open_window_desc), null, null, false,
				heatingValveStat.windowfun, true, false));
		datalist.add(setItemData(getString(R.string.heating_dev_time), null,
				null, null, true, false, false, true));
		if (!heatingValveStat.mode) {
			datalist.add(setItemData(getString(R.string.childlock_title), null,
					getString(R.string.heating_manual_mode), null, false,
					heatingValveStat.child_proof, true, false));
			datalist.add(setItemData(getString(R.string.smart_tempe), null,
					null, getSmartTemp(this), false, commTimerExtHv.enable,
					false, false));
			datalist.add(setItemData(getString(R.string.common_timer), null,
					null, null, true, false, false, true));
		}
		if (paraItemAdapter != null) {
			paraItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Combines integer and tenths parts, so min_tmp_int 18 and min_tmp_dec 5 give 18.5. Each bound
	 * goes through MyUtils.limitalue between HEATING_TEMP_MIN + HEATING_TEMP_STUP and
	 * HEATING_TEMP_MAX. The result is formatted to one decimal in the display unit, as
	 * "min<unit>-max<unit>", or one value when both bounds are equal. It returns null when the
	 * timer id is 0.
	 */
	private String getSmartTemp(Context ctx) {
		float minTemp, maxTemp;
		String strTemp = null;
		if (commTimerExtHv.id == 0) {
			strTemp = null;
		} else {
			minTemp = commTimerExtHv.min_tmp_int + commTimerExtHv.min_tmp_dec
					/ 10.0f;
			maxTemp = commTimerExtHv.max_tmp_int + commTimerExtHv.max_tmp_dec
					/ 10.0f;

			minTemp = MyUtils.limitalue((HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP),
					HeatingValveStat.HEATING_TEMP_MAX, minTemp);
			maxTemp = MyUtils.limitalue((HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP),
					HeatingValveStat.HEATING_TEMP_MAX, maxTemp);
			strTemp = MyUtils.getFormat(
					(MyUtils.getDisplayTemp(ctx, minTemp)), 1).toString();
			strTemp += MyUtils.getTempUintString(ctx);
			if (maxTemp != minTemp) {
				strTemp += "-";
				strTemp += MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, maxTemp), 1).toString();
				strTemp += MyUtils.getTempUintString(ctx);
			}
		}
		return strTemp;
	}

	/**
	 * Packs one row under the keys getView reads. Null strings are allowed: a null str_desc hides
	 * the description view.
	 */
	private Bundle setItemData(String title, String desc, String extDesc,
			String rightSetValue, boolean showIc, boolean checkState,
			boolean showExt, boolean showViewLong) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("str_desc", desc);
		data.putString("ext_desc", extDesc);
		data.putString("right_set_value", rightSetValue);
		data.putBoolean("show_right_ic", showIc);
		data.putBoolean("check_state", checkState);
		data.putBoolean("show_ext", showExt);
		data.putBoolean("show_view_long", showViewLong);
		return data;
	}

	/**
	 * Passes the handle, the current timer id (0 when none is configured) and style 6. The result
	 * comes back through onActivityResult under MODFIY_CONTECT_TEMP.
	 */
	private void gotoTempCurveActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HeatingTimerEditActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", commTimerExtHv.id);
		b.putInt("style", 6);
		intent.putExtras(b);
		startActivityForResult(intent, MODFIY_CONTECT_TEMP);
	}

	private void gotoTimerListActivity() {
		Intent intentToTimer = new Intent(this, HeatingTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}

	private void gotoDevTimeEditActivity() {
		Intent intentToTimer = new Intent(this, HeatingSetTimeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}

	/**
	 * With no configured timer (id 0), toggling opens the curve editor instead of sending
	 * anything. Otherwise it updates the right-hand text at once, stores the new enable flag and
	 * sends the whole timer with ClRfTimerSet. The refresh pause starts even when the call returns
	 * nonzero and the failure toast shows.
	 */
	private void setSmartTempfun(boolean isCheck, TextView ringhtSetValue) {
		if (commTimerExtHv.id == 0) {
			gotoTempCurveActivity();
		} else {
			if (isCheck) {
				ringhtSetValue.setText(getSmartTemp(getBaseContext()));
			} else {
				ringhtSetValue.setText("");
			}
			commTimerExtHv.enable = isCheck;
			int ret = CLib.ClRfTimerSet(handle, commTimerExtHv, 0);
			setPostHandlerRun();
			if (ret != 0)
				AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	private void setHeatingChlidfun() {
		// The local copy is flipped and the matching 1 or 0 byte is sent. The pause keeps callback
		// refreshes from redrawing this row before the device reports the new value.
		heatingValveStat.child_proof = !heatingValveStat.child_proof;
		if (heatingValveStat.child_proof)
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 1);
		else
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 0);
		setPostHandlerRun();
	}

	private void setHeatingWindowfun() {
		heatingValveStat.windowfun = !heatingValveStat.windowfun;
		if (heatingValveStat.windowfun)
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 1);
		else
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 0);
		setPostHandlerRun();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the curve editor counts. The redraw must come before
		// setPostHandlerRun, which clears the gate and would make refreshUI return early.
		if (requestCode == MODFIY_CONTECT_TEMP && resultCode == 1) {
			isCanRefreshUI = true;
			refreshUI();
			setPostHandlerRun();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle,
			int callback_handle) {

		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);

		// Events 1–4 and 11 redraw and pass devInfo to checkStatus, and event 30 only redraws.
		// Event 1298 shows a failure toast and lifts any pause, so the rows fall back to the state
		// the device reports.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			checkStatus(event, obj_handle, devInfo);
			break;
		case 30:
			refreshUI();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			isCanRefreshUI = true;
			refreshUI();
			break;
		default:
			break;
		}
	}

	private class ParaItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the holder stored as the view tag. Every field and both
		 * listeners are set again on each bind because a recycled view may have shown a different
		 * row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewItemConutolHeatingValve;
			ParaItemHodler hodler;
			if (convertView != null) {
				viewItemConutolHeatingValve = convertView;
				hodler = (ParaItemHodler) viewItemConutolHeatingValve.getTag();
			} else {
				hodler = new ParaItemHodler(parent);
				viewItemConutolHeatingValve = hodler.itemRoot;
				viewItemConutolHeatingValve.setTag(hodler);
			}

			Bundle itemData = datalist.get(position);
			if (itemData.getBoolean("show_ext")) {
				hodler.itemExt.setVisibility(View.VISIBLE);
			} else {
				hodler.itemExt.setVisibility(View.GONE);
			}
			hodler.txvExtDesc.setText(itemData.getString("ext_desc"));
			hodler.title.setText(itemData.getString("title"));
			String srt_desc = itemData.getString("str_desc");
			if (srt_desc != null) {
				hodler.extDesc.setVisibility(View.VISIBLE);
				hodler.extDesc.setText(srt_desc);
			} else {
				hodler.extDesc.setVisibility(View.GONE);
			}
			hodler.ringhtSetValue.setText(itemData.getString("right_set_value"));
			// The smart temperature row clears its value text while unchecked, so a stored range
			// shows only when the timer is enabled.
			if (getString(R.string.smart_tempe).equals(itemData.getString("title"))
					&& !itemData.getBoolean("check_state")) {
				hodler.ringhtSetValue.setText("");
			}
			if (itemData.getBoolean("show_right_ic")) {
				hodler.rightIc.setVisibility(View.VISIBLE);
				hodler.checkbox.setVisibility(View.GONE);
			} else {
				hodler.rightIc.setVisibility(View.GONE);
				hodler.checkbox.setVisibility(View.VISIBLE);
				hodler.checkbox.setChecked(itemData.getBoolean("check_state"));
			}
			if (itemData.getBoolean("show_view_long")) {
				hodler.viewBottomLong.setVisibility(View.VISIBLE);
				hodler.viewBottomShort.setVisibility(View.GONE);
			} else {
				hodler.viewBottomLong.setVisibility(View.GONE);
				hodler.viewBottomShort.setVisibility(View.VISIBLE);
			}
			hodler.setBarOnclickListenre(itemData.getString("title"));
			return viewItemConutolHeatingValve;
		}
	}

	/**
	 * Caches the child views of one inflated row, looked up once in the constructor.
	 */
	private class ParaItemHodler {

		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title;
		private TextView ringhtSetValue;
		private ImageView rightIc;
		private CheckBox checkbox;
		private RelativeLayout itemExt;
		private TextView txvExtDesc;
		private TextView extDesc;
		private View viewBottomShort;
		private View viewBottomLong;

		public ParaItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemRoot = inflater.inflate(R.layout.liststyle_heating_setting,
					parent, false);
			itemContent = (RelativeLayout) subFindViewById(R.id.item_content,
					itemRoot);
			title = (TextView) subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value,
					itemRoot);
			rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
			checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
			itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content,
					itemRoot);
			txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
		}

		/**
		 * Listeners dispatch by comparing the row title with string resources, so each of these
		 * titles must stay distinct.
		 */
		private void setBarOnclickListenre(final String title) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null status means refreshData has never found the device, so commands are
					// blocked and an offline toast is shown.
					if (heatingValveStat == null) {
						AlertToast.showAlert(HeatingValveSettingActivity.this,
								getString(R.string.sys_dev_offline));
						return;
					}
					if (getString(R.string.open_window).equals(title)) {
						setHeatingWindowfun();
					} else if (getString(R.string.childlock_title).equals(title)) {
						setHeatingChlidfun();
					} else if (getString(R.string.smart_tempe).equals(title)) {
						CheckBox cb = (CheckBox) v;
						// By the time onClick runs the click has already toggled the checkbox, so
						// isChecked gives the new state.
						setSmartTempfun(cb.isChecked(), ringhtSetValue);
					}
				}
			});
			// Only the device time, smart temperature and common timer rows respond to a row tap;
			// the other titles match no branch.
			itemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (title.equals(getString(R.string.heating_dev_time))) {
						gotoDevTimeEditActivity();
					} else if (title.equals(getString(R.string.smart_tempe))) {
						gotoTempCurveActivity();
					} else if (title.equals(getString(R.string.common_timer))) {
						gotoTimerListActivity();
					}
				}
			});
		}
	}

}
