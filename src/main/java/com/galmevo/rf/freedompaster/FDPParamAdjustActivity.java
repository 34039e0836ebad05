/*
 * Shows a one-row settings list for an RF device's ambient-temperature correction and lets the
 * user change it with a number wheel. onCreate finds the Slave for the handle passed in the
 * intent, then its RfWukongStat; without a status object the screen closes. Each onResume, and
 * each callback with event 4, re-reads the status through refresh(). refresh() compares the
 * current tmp_adjust with the string cached in the row's Bundle and redraws the list only when it
 * changed. Tapping the row opens a wheel from -10 to 10, and the chosen value is sent with
 * CLib.RfWukongTempAdjust; the list shows the new value only after a later refresh.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPParamAdjustActivity extends BaseActivity{

	/**
	 * Handle from the intent extra "handle". It stays 0 when no extras are passed, and is used
	 * both to find the Slave and to address the adjust command.
	 */
	private int mHandle;
	private Slave mSlave;

	private ListView mListView;
	/**
	 * Row data keyed by row index. The adapter reads keys as list positions, so keys must run from
	 * 0 without gaps.
	 */
	private SparseArray<Bundle> mListData;
	private ListAdapter mListAdapter;

	/**
	 * Key and list position of the only row, the temperature correction.
	 */
	private final int ITEM_ENVIR_TEMP = 0;

	private final String KEY_REFRESH_VALUE = "comm.list.item.refresh";

	private final String KEY_TITLE = "comm.list.item.title";
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";

	/**
	 * Placeholder cached before any status is read. It never equals the text of a number, so the
	 * first refreshEnvirTempAdjust reports a change.
	 */
	private final String ERROR_TEMP_VALUE = "error";

	private RfWukongStat rfWukongStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		// The list is built only when a status object exists; otherwise the activity finishes and
		// shows the offline toast.
		if (!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		} else {
			mListData = new SparseArray<Bundle>();
			setContentView(R.layout.layout_comm_list);
			initListData();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mListView = (ListView) findViewById(R.id.list_view);
		setTitle(getString(R.string.parameter_adjust));
	}

	private void initListData(){
		Bundle tempAdjust = getListItemData(ITEM_ENVIR_TEMP);
		tempAdjust.putString(KEY_TITLE, getString(R.string.tempe_adjust));
		tempAdjust.putString(KEY_SUB_TITLE, getString(R.string.tempe_adjust_des));
		tempAdjust.putString(KEY_REFRESH_VALUE, ERROR_TEMP_VALUE);
		setListItemData(ITEM_ENVIR_TEMP, tempAdjust);
	}

	private void getExtra() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mHandle = extra.getInt("handle", 0);
		}
	}

	/**
	 * Looks up the Slave again on every call, so later refreshes see the current object for
	 * mHandle. rfWukongStat keeps its old value when no Slave is found, so a status found earlier
	 * keeps the result true.
	 */
	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}

		return rfWukongStat != null;
	}

	private void refreshUi() {
		if (rfWukongStat == null || this.isFinishing()) {
			return;
		}

		boolean needRefresh = false;
		// The adapter is created on the first refresh, after initSubView has found mListView, and
		// this first pass always redraws.
		if (mListAdapter == null){
			needRefresh = true;
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}

		// refreshEnvirTempAdjust is called first, so the cached value is updated even on the first
		// pass; the branches amount to needRefresh = changed || needRefresh.
		if (refreshEnvirTempAdjust() || needRefresh){
			needRefresh = true;
		}else{
			needRefresh = false;
		}

		if(needRefresh){
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void refresh() {
		if (initOrRefreshSlave()) {
			refreshUi();
		}
	}

	//	刷新环境温度修正值
	private boolean refreshEnvirTempAdjust(){

		boolean ret = false;
		// Relies on initListData having stored this Bundle. The stored Bundle itself is returned,
		// so putString below updates the row in place.
		Bundle tempAdjust = getListItemData(ITEM_ENVIR_TEMP);
		String adjusTemp = tempAdjust.getString(KEY_REFRESH_VALUE);
		String newTemp;

		// Example: a tmp_adjust of -3 gives "-3"; if the row already holds "-3", nothing changes
		// and the list is not redrawn.
		newTemp = String.valueOf(rfWukongStat.tmp_adjust);

		if(!adjusTemp.equals(newTemp)){
			tempAdjust.putString(KEY_REFRESH_VALUE, newTemp);
			ret = true;
		}

		return ret;
	}

	private Bundle getListItemData(final int SPARE_KEY){
		// Returns a new, unstored Bundle when the key is absent, so writes to it are lost unless
		// setListItemData is called.
		return mListData.get(SPARE_KEY, new Bundle());
	}

	private void setListItemData(final int SPARE_KEY, Bundle value){
		mListData.put(SPARE_KEY, value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// checkStatus gets event and handle 0 here, while CallbackHandler passes the real values.
		checkStatus(0, 0, mSlave);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
			// Event 4 re-reads the status and redraws the list if the correction changed.
			case 4:
				refresh();
				checkStatus(event, obj_handle, mSlave);
				break;
			default:
				break;
		}
	}

	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The position is used directly as the SparseArray key.
			Bundle data = getListItemData(position);
			String title = data.getString(KEY_TITLE);
			String subTitle = data.getString(KEY_SUB_TITLE);
			String desc = data.getString(KEY_REFRESH_VALUE);

			// The cached value is shown with a Celsius sign, for example "-3℃".
			View view = buildItemStyle1(parent, title, subTitle, desc + "℃");
			setOnItemBarClickListener(position, view);

			return view;
		}

		private void setOnItemBarClickListener(final int position, View view) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (position == ITEM_ENVIR_TEMP) {
						// Shifts the correction from -10..10 to a wheel index of 0..20; a value of
						// -3 opens at item 7.
						showTempeDialog(rfWukongStat.tmp_adjust + 10);
					}

				}
			});
		}
	}

	private View buildItemStyle1(ViewGroup parent, String title, String subTitle, String desc){
		// Inflates a new row on every call without reusing convertView, and hides the icon.
		ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_item_style1, parent, false);
		rootView.findViewById(R.id.imgv_item_ic).setVisibility(View.GONE);
		TextView tvTitle = (TextView)rootView.findViewById(R.id.tv_item_title);
		TextView tvDesc = (TextView)rootView.findViewById(R.id.tv_item_desc);
		TextView tvSubTitle = (TextView)rootView.findViewById(R.id.tv_sub_item_desc);
		tvTitle.setText(title);
		tvSubTitle.setText(subTitle);
		tvDesc.setText(desc);
		return rootView;
	}

	private void showTempeDialog(int whitch){
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// The wheel runs from -10 to 10, so item index i stands for the value i - 10.
		NumericWheelAdapter tempList = new NumericWheelAdapter(this, -10, 10, 31);
		wheelDialogAttach.wheel1.setAdapter(tempList);
		wheelDialogAttach.wheel1.setCurrentItem(whitch);

		// The scroll is posted, so it runs on the wheel's message queue after this setup returns.
		wheelDialogAttach.wheel1.post(new Runnable() {

			@Override
			public void run() {
				wheelDialogAttach.wheel1.scroll(0, 500);
			}
		});


		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the wheel index back to the signed correction: item 7 sends -3. Every
				// value from -10 to 10 fits in a byte.
				byte tempAdjustValue = (byte) (wheelDialogAttach.wheel1.getCurrentItems() - 10);
				int ret = CLib.RfWukongTempAdjust(mHandle, tempAdjustValue);
				// A non-zero result is reported through CLib.showRSErro. On success nothing is
				// redrawn here; the list waits for the next refresh.
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
		};

		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, getString(R.string.tempe_adjust));

	}
}
