/*
 * Lists the period timers of one device, picked by the "handle" extra, and lets the user add,
 * edit, delete or toggle them. While the activity is started, a java.util.Timer asks the native
 * library every five seconds to refresh the device's timers. Library events reach CallbackHandler,
 * which either re-reads the timers through getAndRefreshDev, sorts them and hands them to the
 * adapter, or shows a failure toast. Row listeners in the adapter open QianpaPobijiTimerActivity
 * for editing, delete through CLib, or send an enable change. A successful toggle sets skipRefrsh
 * so that the next read does not redraw the list.
 */
package com.galmevo.pobiji.qianpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.devtype.PobijiQpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class QianpaPobijiTimerListActivity extends BaseActivity implements View.OnClickListener {
	public static final int ADD_TIMER_REQUEST_CODE = 0x0FF;
	/**
	 * Upper bound on timers per device, copied into maxTimerNum, which both the add check and the
	 * failure toasts use.
	 */
	public static final int MAX_TIMER_COUNT = 20;
	
	private ListView lv_timer_list;// 用来显示列表
	private RelativeLayout rlNoContent;
	private TextView tvNoContent;
	private TimerListAdapter myTimerAdapter;
	private DevInfo dev = null;
	/**
	 * Count from the last read that returned an array; it keeps its old value when getTimers
	 * returns null, and onClick compares it against the limit.
	 */
	private int timerCount = 0;
	/**
	 * Stops repeated taps from launching several editors; onResume clears it when the user comes
	 * back.
	 */
	private boolean addClicked = false;
	private boolean showTitle = true;

	private int maxTimerNum = MAX_TIMER_COUNT;
	/**
	 * Set after a successful enable toggle; the next getAndRefreshDev call skips re-reading and
	 * clears it, so exactly one refresh pass is skipped.
	 */
	private boolean skipRefrsh = false;
	private TimerApi timerObj;
	private View topPad;
	private DevTimer[] timers;
	private Timer mTimer;
	/**
	 * Device handle from the intent extras, 0 when absent; CallbackHandler ignores events for any
	 * other handle.
	 */
	private int handle;

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plug_timer_list);
		this.setTitle(getString(R.string.air_timer));
		Bundle receiveBundle = this.getIntent().getExtras();
		if (receiveBundle != null) {
			handle = receiveBundle.getInt("handle", 0);
			this.setTitleVisibility(false);
			if (!showTitle)
				this.setStatusErrFullScreenEnabled(true);
			// The empty-area click listener is only attached when the activity was started with
			// extras.
			initClick();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Creates the polling timer only when none exists, so repeated onResume calls don't stack
	 * timers. The first request runs after 200 ms and then every 5000 ms on the Timer's own
	 * thread. onStop cancels the timer and nulls it so the next onResume starts a new one.
	 */
	private void refreTimers() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					CLib.ClCommUdpRefreshTimer(handle);
				}
			}, 200, 5000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		addClicked = false;
		refreTimers();
		getAndRefreshDev();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	protected void initSubView() {
		super.initSubView();
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
		tvNoContent = (TextView) findViewById(R.id.txt_no_content);
		topPad = findViewById(R.id.top_pad);
		topPad.setVisibility(View.GONE);
	}

	private void initClick() {
		rlNoContent.setOnClickListener(this);
	}

	/**
	 * Looks up the device, then gets its TimerApi through the device-type callback. If devObj is
	 * null, the previous timerObj is kept. The adapter and the activity share the array returned
	 * here.
	 */
	private void getAndRefreshDev() {
		dev = PobijiQpDev.getDevInfo(isPhoneUser, handle);
		if (this.dev != null) {
			WuDev devObj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (devObj != null)
				timerObj = devObj.getTimerApi(dev);
			if (timerObj != null && !skipRefrsh) {
				timers = timerObj.getTimers();
				if (timers != null)
					timerCount = timers.length;
				// With no timers, the empty area explains why: the device is offline, or it simply
				// has no timers.
				if ((timers != null) && (timers.length > 0)) {
					rlNoContent.setVisibility(View.GONE);
					lv_timer_list.setVisibility(View.VISIBLE);
					this.getTimerList();
				} else {
					if (this.dev.is_online) {
						lv_timer_list.setVisibility(View.GONE);
						rlNoContent.setVisibility(View.VISIBLE);
						tvNoContent
								.setText(getString(R.string.air_timer_no_content));
					} else {
						lv_timer_list.setVisibility(View.GONE);
						rlNoContent.setVisibility(View.VISIBLE);
						tvNoContent
								.setText(getString(R.string.sys_dev_offline));
					}
				}
			} else
				skipRefrsh = false;
		}
	}

	/**
	 * The adapter is created lazily on the first non-empty list. The array is sorted in place by
	 * DevTimer's natural ordering, which also reorders the adapter's shared reference before
	 * notifyDataSetChanged redraws it.
	 */
	protected void getTimerList() {
		if (myTimerAdapter == null) {
			myTimerAdapter = new TimerListAdapter(this);
			myTimerAdapter.setData(timers);
			lv_timer_list.setAdapter(myTimerAdapter);
		}
		if (timers != null)
			Arrays.sort(timers);
		myTimerAdapter.setData(timers);
		myTimerAdapter.notifyDataSetChanged();

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		if (handle == obj_handle) {
			System.out.println("-Timelist--event: " + event);
			if (this.dev != null)
				checkStatus(event, this.dev.handle, this.dev);
			switch (event) {

			// These event codes mean the device data changed, so the list is re-read.
			case 4:
			case 1297:
				this.getAndRefreshDev();
				break;
			case 62:
				AlertToast.showAlert(this, "已达自定义最大个数！");
				break;
			// For these failure codes, a full list explains the failure as the limit, for example
			// 20 timers with maxTimerNum 20. Otherwise a generic modify failure is shown.
			case 1250:
				if (timers != null && timers.length >= maxTimerNum)
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				else
					AlertToast.showAlert(this,
							getString(R.string.v3_board_modify_timer_failed));
				break;
			case 1255:
				AlertToast.showAlert(this,
						getString(R.string.v3_board_del_timer_failed));
				break;
			case 1298:
				if (timers != null && timers.length >= maxTimerNum)
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				else
					AlertToast.showAlert(this,
							getString(R.string.v3_board_modify_timer_failed));
				break;
			case 1804:
				if (timers != null && timers.length >= maxTimerNum)
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				else 
					AlertToast.showAlert(this,
							getString(R.string.v3_board_modify_timer_failed));
				break;
			}
		}
	}

	/**
	 * Add-timer entry point, with checks in this order: a pending launch, the login type check,
	 * then the count limit. For example, timerCount 20 shows the limit toast and launches nothing.
	 * addClicked is set only once every check has passed.
	 */
	public void onClick(View v) {
		if (addClicked)
			return;
		if (!DevInfo.checkLoginType(handle,
				QianpaPobijiTimerListActivity.this, getBaseContext()))
			return;
		if (timerCount >= maxTimerNum) {
			AlertToast.showAlert(
					QianpaPobijiTimerListActivity.this,
					String.format(getString(R.string.v3_board_max_timer),
							maxTimerNum));
			return;
		}
		addClicked = true;

		// No "id" extra is passed here, unlike the row-click path, which passes the timer's id and
		// scene_id.
		Intent i1 = new Intent(this, QianpaPobijiTimerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", this.handle);

		i1.putExtras(bundle);
		startActivity(i1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-reads the device before handing the result to the base class.
		getAndRefreshDev();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private DevTimer[] timers;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setData(DevTimer[] timer) {
			this.timers = timer;
		}

		@Override
		public int getCount() {
			return (timers == null) ? 0 : timers.length;
		}

		@Override
		public Object getItem(int position) {
			return timers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so the image and all three text lines are cleared before they are
		 * filled.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PeriodTimer curTimer = null;

			DevTimer dtimer = timers[position];
			// Rows are only filled when the device's TimerApi reports period timers. A scene_id of
			// 0 leaves the row blank apart from the checkbox state.
			if (dtimer != null && timerObj.isPeriodTimer()) {
				curTimer = (PeriodTimer) dtimer;
				if (curTimer != null) {
					holder.img.setImageDrawable(null);
					holder.txt_desp_line1.setText("");
					holder.txt_desp_line2.setText("");
					holder.txt_desp_line3.setText("");
					if (curTimer.scene_id != 0) {
						holder.txt_desp_line1.setVisibility(View.VISIBLE);
						holder.txt_desp_line2.setVisibility(View.GONE);
						holder.txt_desp_line3.setVisibility(View.VISIBLE);
						holder.enable.setVisibility(View.VISIBLE);
						// Uses the cached bitmap when there is one, and otherwise falls back to
						// loading the same resource id directly.
						Bitmap bitimg = bitmapUtils.resBitmapCacheManager(
								PobijiQpDev.getSceneimgIdById(curTimer.scene_id),
								null);
						if (bitimg != null) {
							holder.img.setImageBitmap(bitimg);
						} else {
							holder.img
									.setImageResource((PobijiQpDev
											.getSceneimgIdById(curTimer.scene_id)));
						}

						String scene_name = PobijiQpDev
								.getSceneNameById(curTimer.scene_id,
										isPhoneUser, handle);
						holder.txt_desp_line1.setText(curTimer.getOnTimeDesc()
								+ "   " + scene_name);

						String week_desp = dtimer
								.getRepeatDesc(QianpaPobijiTimerListActivity.this);
						// An empty repeat description hides the third line instead of leaving a
						// blank gap.
						if (week_desp.equals("")) {
							holder.txt_desp_line3.setVisibility(View.GONE);
						} else {
							holder.txt_desp_line3.setText(week_desp);
							holder.txt_desp_line3.setVisibility(View.VISIBLE);
						}
					}
					holder.enable.setChecked(curTimer.enable);
				}
			}
			// Listeners are rebound on every bind because a recycled view now stands for a
			// different position.
			addClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each handler re-checks the position against the adapter's current array,
					// which may have been replaced or shortened since the row was bound.
					if (timers == null || position >= timers.length)
						return;
					DevTimer dTimer = timers[position];
					if (dTimer != null && dTimer instanceof PeriodTimer) {
						PeriodTimer curTimer = (PeriodTimer) dTimer;
						Intent i1 = new Intent(
								QianpaPobijiTimerListActivity.this,
								QianpaPobijiTimerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("handle", handle);
						bundle.putInt("id", curTimer.id);
						bundle.putInt("scene_id", curTimer.scene_id);
						i1.putExtras(bundle);
						startActivity(i1);

					}
				}
			});

			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (timers == null || position >= timers.length)
						return false;
					// The id is captured when the long press happens, so the delete request names
					// that timer. The range check is repeated when the item is chosen.
					final int timerId = timers[position].id;

					// 长按键的dialog
					CustomSlidDialog slidDialog = new CustomSlidDialog(
							QianpaPobijiTimerListActivity.this);
					slidDialog
							.setDialogBackgound(getResources().getDrawable(
									android.R.color.white));
					slidDialog
							.setImageFilterColor(getResources().getColor(
									R.color.dialog_text_grayer));
					slidDialog.setItemTextColor(getResources().getColor(
							R.color.dialog_text_grayer));
					slidDialog.setCancelable(true);
					String items[] = new String[] { getString(R.string.common_del_dev) };
					int iconds[] = new int[] { R.drawable.air_plug_list_del_dev };
					slidDialog
							.setIconItems(
									items,
									iconds,
									new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

										@Override
										public void onItemClick(
												CustomSlidDialog dialog,
												String itemName, int index) {
											if (itemName.equals(getString(R.string.common_del_dev))
													&& timers != null
													&& position < timers.length) {
												CLib.ClCommUdpPeriodTimerDel(
														handle,
														timerId);
											}
											dialog.dismiss();
										}
									});
					slidDialog.show();
					return true;
				}
			});

			// Optimistic toggle: the shared DevTimer is changed first and then the whole
			// PeriodTimer is sent. A nonzero result reverts both the model and the checkbox.
			// Success sets skipRefrsh so the next refresh does not redraw the list. A timer that
			// is not a PeriodTimer only has its local enable changed and nothing is sent.
			holder.enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle,
							QianpaPobijiTimerListActivity.this,
							getBaseContext())) {
						if (timers == null || position >= timers.length)
							return;
						DevTimer curTimer = timers[position];
						curTimer.enable = holder.enable.isChecked();
						if (curTimer instanceof PeriodTimer) {
							int result = CLib.ClCommUdpExtPeriodTimerSet(
									handle, (PeriodTimer) curTimer, null);
							if (result != 0) {
								curTimer.enable = !curTimer.enable;
								holder.enable.setChecked(curTimer.enable);
								AlertToast
										.showAlert(
												QianpaPobijiTimerListActivity.this,
												getString(R.string.common_fail));
							} else {
								skipRefrsh = true;
							}
						}
					}
					return;
				}
			});
		}
	}

	/**
	 * Caches one row's child views; getView stores it as the view tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		TextView txt_desp_line3;
		CheckBox enable;

		public ViewHolder() {
		}

		public void initSubView(View view) {
			bar = view.findViewById(R.id.rel_list_defualt);
			img = (ImageView) view.findViewById(R.id.img_list_defualt);
			txt_desp_line1 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp1);
			txt_desp_line2 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp3);
			enable = (CheckBox) view.findViewById(R.id.checkbox_switch);
		}
	}
}
