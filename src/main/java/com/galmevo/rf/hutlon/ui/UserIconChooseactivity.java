/*
 * Lets the user pick one built-in portrait for a lock user and sends it to the lock. initResources
 * builds one HeadPortrait for each entry of HtlHelper.icons except index 0 and checks the one
 * matching the incoming pic_id. Grid clicks move the single check mark, which the adapter draws.
 * Save calls ClHtlUserManageSetPic and hands the chosen index back as the result code, or 65535
 * when that call fails, while back or no selection returns the original pic_id for
 * UserDetailsActivity to read.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class UserIconChooseactivity extends BaseActivity {
	private GridView gvUserIcons;
	private Bundle Extras = null;
	private int handle = 0;
	private short index;
	private byte pic_id;
	private IconChooseAdapter adapter;
	
	private List<HeadPortrait> mPortraits = new ArrayList<HeadPortrait>();
	
	/**
	 * pos is the index into HtlHelper.icons, one more than the grid position; isCheck marks the
	 * selected item.
	 */
	public class HeadPortrait{
		public int icon;
		public boolean isCheck;
		public int pos;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_icon_choose);
		// Extras are read before initResources because the initial check mark depends on pic_id.
		getExtas();
		initResources();
		setTitleVisibility(true);
		setTitle(getResources().getString(R.string.icon_choose));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj.dev_info);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
						event, obj_handle, err_no));
		// Events 1, 2 and 3 fall through to 11 and rerun checkStatus; all other events are ignored
		// here.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj.dev_info);
			}
			break;
		}
	
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		gvUserIcons = (GridView) subFindViewById(R.id.user_icon_choose);
		adapter = new IconChooseAdapter(mPortraits);
		gvUserIcons.setAdapter(adapter);
		gvUserIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only moves the check mark; nothing is sent until Save.
				chosePortraitItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HeadPortrait headPortrait = getCheckItem();
				if(headPortrait == null){
					// With no checked item the original pic_id is returned, which the caller
					// treats as no change.
					setResult(pic_id);
					finish();
				}else{
					// The result is set before the call so that a successful send returns the
					// index; a nonzero return from CLib replaces it with 65535, which the caller
					// skips.
					setResult(headPortrait.pos);
					HtlUserManagePicParam picParam = new HtlUserManagePicParam();
					picParam.index = index;
					picParam.pic_id = (byte) headPortrait.pos;
					if(CLib.ClHtlUserManageSetPic(handle, picParam) != 0){
						setResult(65535);
						AlertToast.showAlert(UserIconChooseactivity.this, getResources().getString(R.string.icon_change_fail));
					}
					finish();
				}
			}
		});

	}

	private HeadPortrait getCheckItem() {
		for (HeadPortrait headPortrait : mPortraits) {
			if (headPortrait.isCheck) {
				return headPortrait;
			}
		}
		return null;
	}

	/**
	 * Clears every mark first so that only one item stays checked; pos is a grid position here.
	 */
	private void chosePortraitItem(int pos) {
		for (HeadPortrait headPortrait : mPortraits) {
			headPortrait.isCheck = false;
		}
		mPortraits.get(pos).isCheck = true;
	}

	private void getExtas() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			index = Extras.getShort("index");
			// pic_id is read as a byte, so the sender must put it as a byte extra, otherwise 0 is
			// used.
			pic_id = Extras.getByte("pic_id", (byte) 0);
		}
	}

	@Override
	protected void onBackBtnClick() {
		setResult(pic_id);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back goes through onBackBtnClick so the result is the unchanged pic_id;
		// repeated key events get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackBtnClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initResources(){
		
		// The loop starts at 1, so icons[0], the fallback picture in UserDetailsActivity, is never
		// offered. Example: pic_id 4 checks mPortraits.get(3), whose pos is 4.
		for (int i = 1; i < HtlHelper.icons.length; i++) {
			HeadPortrait headPortrait = new HeadPortrait();
			headPortrait.icon = HtlHelper.icons[i];
			if(pic_id == i){
				headPortrait.isCheck = true;
			}
			headPortrait.pos = i;
			mPortraits.add(headPortrait);
		}
		// A user with pic_id 0 starts with the first offered icon checked.
		if(pic_id == 0){
			if(mPortraits.size() > 0){
				mPortraits.get(0).isCheck = true;
			}
		}
	}
	
	public class IconChooseAdapter extends BaseListAdapter<HeadPortrait>{
		
		
		public IconChooseAdapter(List<HeadPortrait> dataSource) {
			super(dataSource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder kept in the view tag, so only new rows
			// inflate the layout.
			if(convertView == null){
				convertView = getLayoutInflater()
						.inflate(R.layout.item_htl_user_icon, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			HeadPortrait headPortrait = mDataSource.get(position);
			holder.ivIcon.setImageResource(headPortrait.icon);
			// The check image is redrawn from isCheck on every bind, so notifyDataSetChanged after
			// a click updates every row.
			holder.ivCheck.setImageResource(headPortrait.isCheck ? R.drawable.hutlon_check : R.drawable.hutlon_no_check);
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		ImageView ivIcon, ivCheck;
		
		public ViewHolder(View view){
			ivIcon = (ImageView) view.findViewById(R.id.user_icon_choose_icon);
			ivCheck = (ImageView) view.findViewById(R.id.user_icon_choose_check);
		}
	}
}
