/*
 * Lists the phones a device has been shared with and lets the user rename or remove each one. Rows
 * first come from the ShareRecords list in the intent, and the adapter is rebuilt from it on every
 * resume. Event 4 instead rebuilds it from the device's current share_info, keeping only records
 * with a non-zero phone_index and skipping the rebuild when there are fewer than 2 records.
 * Renames and deletions are sent to CLib and applied at once to the adapter's list without waiting
 * for a callback, and the screen closes when no rows remain.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanInviteListActivity extends BaseActivity{
	private ListView mLvInviteList;
	private DevInfo mDev;
	private int mHandle;
	private AirPlug mPlug;
	private ArrayList<ShareRecord> mSahredData;
	private InviteListAdapter mAdapter;
	/**
	 * Used both as the dialog's input limit and as the byte-length check before a rename is sent.
	 */
	private static final int MAX_INPUT_LEN = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_invite_list);
		initView();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	private void initView(){
		setTitle(getString(R.string.scan_invite_title_invited));
		mLvInviteList = (ListView) findViewById(R.id.lv_scan_invite_list);
	}
	
	private void initData(){
		mHandle = getIntent().getIntExtra("handle", mHandle);
		// Without the extra the list gets no adapter and shows nothing until event 4 supplies
		// records.
		mSahredData = (ArrayList<ShareRecord>) getIntent().getSerializableExtra("ShareRecords");
		if(mSahredData != null){
			mAdapter = new InviteListAdapter(this, mSahredData);
			mLvInviteList.setAdapter(mAdapter);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		
		switch (event) {
		case 4:
			refreshData();
			break;
			
		default:
			break;
		}
	}
	
	private void refreshData(){
		if(isPhoneUser){
			mDev = CLib.DevLookup(mHandle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if(user != null){
				mDev = user.getMasterDeviceInfo();
			}
		}
		
		if(mDev != null){
			mPlug = mDev.airPlug;
		}
		
		// Fewer than 2 records leaves the current adapter in place, the same threshold the sharing
		// screen uses before opening this list.
		if(mPlug == null || mPlug.share_info.record_num < 2){
			return;
		}
		
		ArrayList<ShareRecord> tmpShared = new ArrayList<ShareRecord>();
		for(ShareRecord r : mPlug.share_info.records){
			if(r.phone_index != 0){
				tmpShared.add(r);
			}
		}
		
		Log.Activity.d("record count="+mPlug.share_info.records.length);
		mAdapter = new InviteListAdapter(this, tmpShared);
		mLvInviteList.setAdapter(mAdapter);
	}
	
	private class InviteListAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this empty list with the caller's, which may be null; getCount
		 * then reports 0.
		 */
		private List<ShareRecord> mRecords = new ArrayList<ShareRecord>();
		private Context mContext;

		public InviteListAdapter(Context context,
				List<ShareRecord> records) {
			this.mContext = context;
			this.mRecords = records;
		}

		@Override
		public int getCount() {
			return mRecords == null ? 0 : mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords == null ? null : mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Each new row is inflated without a parent view; recycled rows reuse the holder
				// stored in their tag.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_invite, null);	
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_name);
				holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_time);
				holder.mTvSetRmk = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_set_remark);
				holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_scan_invite_list_del);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// rows are recycled, so the listeners must be bound to the current position
			holder.mTvSetRmk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemarkDialog(position);
				}
			});
			holder.mIvDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDelDialog(position);
				}
			});
			
			holder.mTvName.setText(mRecords.get(position).phone_desc);
			// phone_share_time is in seconds, formatted by TimeUtils.getDateBySec.
			holder.mTvDate.setText(TimeUtils.getDateBySec(mRecords.get(position).phone_share_time));
			
			return convertView;
		}
		
		/**
		 * Opens an edit dialog prefilled with the row's current description.
		 */
		private void showRemarkDialog(final int position){
			int color = getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			dialog.setEditText(mRecords.get(position).phone_desc);
			dialog.setEditMaxLength(MAX_INPUT_LEN);
			dialog.setTitleTextColor(color);
			dialog.setButtonTextColor(color);
			dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
			dialog.setEditTextColor(color);
			dialog.initEditInputType();
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.scan_invite_modify_remark));
			dialog.setLineColor(getResources().getColor(R.color.dialog_text_gray));
			float sizePx = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, sizePx), TypedValue.COMPLEX_UNIT_SP);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					String str = dialog.getTypeString();
					if((str == null) || (str.isEmpty())){
						AlertToast.showAlert(ScanInviteListActivity.this, getString(R.string.scan_invite_remark_empty_tip));
						return;
					}
					
					// the limit applies to the encoded byte length, not the character count
					if(str.getBytes().length <= MAX_INPUT_LEN){
						CLib.ClModSharePhone(mHandle, mRecords.get(position).phone_index, str);
						// The local description changes right away so the row shows the new name
						// without waiting for the device list to refresh.
						mRecords.get(position).phone_desc = str;
						mAdapter.notifyDataSetChanged();
					} else {
						AlertToast.showAlert(ScanInviteListActivity.this, getString(R.string.scan_invite_remark_too_long));
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		
		private void showDelDialog(final int position){
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			int color = getResources().getColor(R.color.dialog_text_gray);
			float sizePx = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			View v = getLayout(R.layout.scan_invite_del_tip);
			// The dialog height is fixed at four 56dp rows.
			dialog.setDialogRealHeight(ScreenUtil.dp2px(ScanInviteListActivity.this, 56.0F) * 4);
			dialog.setTitleTextColor(color);
			dialog.setLineColor(color);
			dialog.setButtonTextColor(color);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(getString(R.string.scan_invite_del_invite));
			dialog.setContentView(v);
			dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, sizePx), TypedValue.COMPLEX_UNIT_SP);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The record's phone_index is read before the row is removed; the later rows
					// shift down one position and are rebound with new listeners by
					// notifyDataSetChanged.
					CLib.ClDelSharePhone(mHandle, mRecords.get(position).phone_index);
					mRecords.remove(position);
					mAdapter.notifyDataSetChanged();
					// Deleting the last row closes the screen.
					if(mRecords.size() == 0){
						finish();
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		
		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder{
			private TextView mTvName, mTvDate, mTvSetRmk;
			private ImageView mIvDel;
		}
	}
}
