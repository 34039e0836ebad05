/*
 * Shows one lock user's details and lets the user change the remind switch, the name and the
 * portrait. The data comes from the slave found by the handle passed in the intent. refreshUI
 * calls initData to collect the user and its linked credential entries, then initPassword fills
 * the finger, password and card lists, and initView fills the header. Edits go through cmdHandler
 * into sendCmd, which calls the CLib setters, and lock replies arrive in CallbackHandler as events
 * that show a toast or start a new refresh. Portrait changes run through onActivityResult, which
 * chains to UserIconChooseactivity or to the gallery and then PhotoIconCutActivity.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.UriTools;

import java.util.ArrayList;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {

	/**
	 * Command keys passed to cmdHandler.onHappened and dispatched back into sendCmd.
	 */
	private static final int CMD_REMIND = 0;
	private static final int CMD_SET_NAME = 1;
	private static final int CMD_MODIFY_PORTRAIT = 2;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three portrait flows
	 * apart by these values.
	 */
	public static int REQEUST_CODE_CHOOSE_ICON = 9527;
	public static int REQEUST_CODE_CHOOSE_PHOTO = 9528;
	public static int PHOTOZOOM = 9526; 							// 相册
	/**
	 * Credential kinds stored in the upper bits of create_id and decoded in initPassword.
	 */
	private static final int TYPE_LOCK_FINGER = 1;
	private static final int TYPE_LOCK_PASSWORD = 2;
	private static final int TYPE_LOCK_CARD = 3;
	/**
	 * This is a limit in bytes, not characters, checked against String.getBytes in the name
	 * dialog.
	 */
	private static final int MAX_USER_NAME = 12;
	private static boolean isKitKat;
	/**
	 * Slave handle from the intent extras; it stays 0 when no extras were passed.
	 */
	private int handle = 0;

	private Obj obj;

	private TextView userNickName;
	private CheckBox doorNotify;
	private ImageView userIcon;
	private List<PassWordInfo> pwd = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> finger = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> card = new ArrayList<PassWordInfo>();
	private ListView lvPwd;
	private ListView lvFinger;
	private ListView lvCard;
	private ImageView categoryCard;
	private ImageView categoryFinger;
	private ImageView categoryPwd;
	private int main_color;
	/**
	 * Value last sent with CMD_REMIND, set from the checkbox on each click.
	 */
	private boolean checkOpendoor = false;
	private HtlUserManageStat mCurUser = null;
	/**
	 * Index of the user shown, read from the intent; initData matches it against each entry's
	 * index and pindex.
	 */
	private int mCurIndex = 0;
	/**
	 * Holds the current user plus every entry whose pindex points at it; initData rebuilds it and
	 * initPassword reads it.
	 */
	private List<HtlUserManageStat> mCurLockInfo = new ArrayList<HtlUserManageStat>();
	/**
	 * Text of the name field before the latest edit, kept so an edit past MAX_USER_NAME can be
	 * undone.
	 */
	private String mModifyLastName = null;

	/**
	 * doFirst and doLast both forward to sendCmd, and doRefresh redraws the page from the lock
	 * data through refreshUI.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler(){

		@Override
		public void doFirst(int key, Object obj) {
			sendCmd(key, obj);	
		}

		@Override
		public void doLast(int key, Object obj) {
			sendCmd(key, obj);
		}

		@Override
		public void doRefresh() {
			refreshUI();
		}};
		
	/**
	 * obj is the value given to cmdHandler.onHappened: the remind flag, the new name string, or
	 * the chosen icon index. mCurUser must already be set, so these commands only work after a
	 * refresh has found the user.
	 */
	private void sendCmd(int type, Object obj){
		switch (type) {
		case CMD_REMIND:

			// Sends the checkOpendoor field rather than obj; the click handler sets both to the
			// same value.
			CLib.clHtlUserManagerSetRemind(handle, checkOpendoor, mCurUser.index);
			break;
		case CMD_SET_NAME:
			HtlUserMangeNameParam htlUserMangeNameParam = new HtlUserMangeNameParam();
			htlUserMangeNameParam.index = mCurUser.index;
			htlUserMangeNameParam.name = obj.toString();
			CLib.ClHtlUserManageSetName(handle, htlUserMangeNameParam);
			break;
		case CMD_MODIFY_PORTRAIT:
			// Only updates the picture on screen, because UserIconChooseactivity has already sent
			// the new picture id to the lock before returning it. onActivityResult checks the
			// index against the icons range before it gets here.
			try {
				userIcon.setImageResource(HtlHelper.icons[Integer.valueOf(obj.toString()).intValue()]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decides how onActivityResult turns a gallery Uri into a file path.
		isKitKat = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;
		// Extras are read before the layout so that handle and mCurIndex are ready for the refresh
		// that onResume starts.
		getExtas();
		setContentView(R.layout.page_user_details);
		setTitleVisibility(true);
		setTitle(getResources().getString(R.string.user_details));
		// Passes a 10 000 ms refresh delay to cmdHandler.
		cmdHandler.setRefreshDelayMs(10*1000);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		doorNotify = (CheckBox) subFindViewById(R.id.checkbox_user_notify_openclosedoor);
		userIcon = (ImageView) subFindViewById(R.id.user_detail_icon);
		userNickName = (TextView) subFindViewById(R.id.user_detail_name);
		lvPwd = (ListView) subFindViewById(R.id.user_detail_lv_pwd);
		lvFinger = (ListView) subFindViewById(R.id.user_detail_lv_finger);
		lvCard = (ListView) subFindViewById(R.id.user_detail_lv_card);
		categoryCard = (ImageView) subFindViewById(R.id.htl_user_detail_card);
		categoryFinger = (ImageView) subFindViewById(R.id.htl_user_detail_finger);
		categoryPwd = (ImageView) subFindViewById(R.id.htl_user_detail_pwd);
		main_color = getResources().getColor(R.color.main_blue);
		categoryCard.setColorFilter(main_color);
		categoryFinger.setColorFilter(main_color);
		categoryPwd.setColorFilter(main_color);
		setSubViewOnClickListener(userIcon);
		setSubViewOnClickListener(userNickName);
		setSubViewOnClickListener(doorNotify);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {

		case R.id.checkbox_user_notify_openclosedoor:

			// The checkbox shows the inverse of is_close_stat_reminder (see initView), so the
			// value sent is the inverse of the new checked state: checking the box sends false.
			checkOpendoor = !doorNotify.isChecked();
			cmdHandler.onHappened(CMD_REMIND, checkOpendoor);
			break;
		case R.id.user_detail_icon:
			showUserIconChooseDialog();
			break;
		case R.id.user_detail_name:
			showNameChangeDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the user from the lock data each time the page comes to the front, including on
		// return from the chooser and crop screens.
		cmdHandler.doCmdRefresh();
	}


	private void getExtas() {
		// index is read with getShort, so the sender must put it as a short; a missing key or any
		// other type reads as 0.
		Bundle Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			mCurIndex = Extras.getShort("index");
		}
	}

/**
 * Collects the current user and its linked credentials from the lock's user list
 */
	private boolean initData() {
		// Stays false when there is no slave, the slave is not dev_type 13 with private data,
		// there is no user list, or no entry matches mCurIndex.
		boolean result = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			HtlUserManageStat[] infos = null;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null &&	slave.rfdev.dev_type == 13) {
				HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
				infos = info.user_manage;
			}
			if (infos != null) {
				mCurLockInfo.clear();
				for (int i = 0; i < infos.length; i++) {
					// Entries with create_id 0 are skipped as empty slots.
					if (infos[i].create_id != 0) {
						// The entry whose index equals mCurIndex is the user, and entries whose
						// pindex equals it are credentials attached to that user. The user entry
						// itself is also kept in mCurLockInfo.
						if (infos[i].index == mCurIndex) {
							mCurUser = infos[i];
							mCurLockInfo.add(infos[i]);
						} else if (infos[i].pindex == mCurIndex) {
							mCurLockInfo.add(infos[i]);
						}
					}// end of if
				}//end of for
				// Returns true only when the lock's user list supplies an entry matching mCurIndex.
				result = mCurUser != null;
			}// end of if
		}
		return result;
	}

	private void refreshUI() {
		// The lists and header are redrawn only when initData found the user; otherwise the old
		// content stays on screen.
		if (initData()) {
			initPassword();
			initView();
		}
		// The status check runs whenever a slave was found, even when the user was not.
		if (obj != null) {
			checkStatus(0, handle, obj.dev_info);
		}
	}

	private void initPassword() {
		finger.clear();
		pwd.clear();
		card.clear();
		short pid = 0;
		int type = 0;
		Resources rs = getResources();
		for(HtlUserManageStat info: mCurLockInfo){
			// low 12 bits: credential number, upper bits: credential type
			pid = (short) (info.create_id & 0x0fff); 
			// Example: create_id 0x2005 gives pid 5 and type 2, so it becomes a password row with
			// the password label and " 05". Entries of any type other than 1 to 3 get no row.
			type = info.create_id >> 12;
			switch (type) {
			case TYPE_LOCK_FINGER:
				finger.add(new PassWordInfo(rs.getString(R.string.opendoor_category_finger) + String.format(" %02d", pid), info.index));
				break;
			case TYPE_LOCK_PASSWORD:
				pwd.add(new PassWordInfo(rs.getString(R.string.opendoor_category_pwd) + String.format(" %02d", pid), info.index));
				break;
			case TYPE_LOCK_CARD:
				card.add(new PassWordInfo(rs.getString(R.string.opendoor_category_card) + String.format(" %02d", pid), info.index));
				break;
			default:
				break;
			}
		}
		// Fresh adapters are created on each refresh, and each row shows PassWordInfo.toString,
		// which is the label.
		lvPwd.setAdapter(new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, pwd));
		lvFinger.setAdapter(new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, finger));
		lvCard.setAdapter(new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, card));
	}

	private void initView() {
		// When is_close_stat_reminder is true, the box is shown unchecked.
		doorNotify.setChecked(!mCurUser.is_close_stat_reminder);
		Bitmap bitmap = HtlHelper.getUserIcon(this, getPackageName(), obj.sn, mCurUser.pic_id);
		// If there is no stored picture for this lock serial and pic_id, the first built-in icon
		// is used.
		if (bitmap == null) {
			userIcon.setImageResource(HtlHelper.icons[0]);
		} else {
			userIcon.setImageBitmap(bitmap);
		}
		userNickName.setText(HtlHelper.getUserShowName(application, mCurUser));
	}
	
	/** 显示头像选择界面 **/
	private void showUserIconChooseDialog() {
		final StripDialog dialog = new StripDialog(this);
		String[] titles = { getString(R.string.system_icon), getString(R.string.album_icon)};
		dialog.setItems(titles);
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch) {
				// The listener receives the item text, so the choice is found by comparing it with
				// the same two strings used as titles.
				if (item.equals(getString(R.string.system_icon))) {
					dialog.dismiss();
					Intent intent = new Intent(UserDetailsActivity.this, UserIconChooseactivity.class);
					intent.putExtra("index", mCurUser.index);
					intent.putExtra("handle", handle);
					intent.putExtra("pic_id", mCurUser.pic_id);
					// The chooser returns the chosen icon index as its result code, which
					// onActivityResult reads.
					startActivityForResult(intent, REQEUST_CODE_CHOOSE_ICON);
				} else if (item.equals(getString(R.string.album_icon))) {
					dialog.dismiss();
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					// The picked image's Uri comes back under the PHOTOZOOM request code.
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(openAlbumIntent, PHOTOZOOM);
				}
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * 显示修改名字对话框
	 */
	@SuppressLint("InflateParams") 
	private void showNameChangeDialog() {

		final CustomDialog alterDialog = new CustomDialog(this);
		alterDialog.setTitleLineVisible(false);
		alterDialog.setBtnTextColor(getResources().getColor(R.color.strip_text));
		View view = View.inflate(this, R.layout.dialog_alter_name, null);
		final EditText alterNameEt = (EditText) view.findViewById(R.id.user_detail_alter_name);
		alterNameEt.setSingleLine(true);
		// A null or empty name starts the field empty.
		mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
		alterNameEt.setText(mModifyLastName);
		alterNameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saves the text before each change so that an edit that is too long can be
				// undone.
				mModifyLastName = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String mString = s.toString();
				// Length is counted in bytes of the platform charset, which is UTF-8 on Android,
				// so ASCII text allows 12 characters and Chinese text allows 4.
				byte bytes[] = mString.getBytes();
				if(bytes.length > MAX_USER_NAME){
					// Puts back the text from before the edit, then moves the cursor to the end of
					// its trimmed length.
					alterNameEt.setText(mModifyLastName);
					alterNameEt.setSelection(alterNameEt.getText().toString().trim().length());
					AlertToast.showAlert(
							UserDetailsActivity.this,
							getString(R.string.htl_user_name_too_long));
				}
			}
		});
		alterNameEt.setSelection(mModifyLastName.length());

		alterDialog.setView(view);
		alterDialog.setDialogLineColor(getResources().getDrawable(R.drawable.dialog_line));
		alterDialog.setPositiveButton(getResources().getString(R.string.common_ok),new CustomDialogInterface.OnClickListener() {

					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						// Leading and trailing spaces are removed; an empty result is refused with
						// a toast and nothing is sent.
						String alterName = alterNameEt.getText().toString().trim();
						if (!TextUtils.isEmpty(alterName)) {
							// The label changes at once, and the lock's answer arrives later as
							// event 1220 or 1221 in CallbackHandler.
							userNickName.setText(alterName);
							cmdHandler.onHappened(CMD_SET_NAME, alterName);
						} else {
							AlertToast.showAlert(	
									UserDetailsActivity.this,
									getString(R.string.htl_user_name_empty));
						}
					}
				});

		// A null listener means Cancel only closes the dialog.
		alterDialog.setNegativeButton(getResources().getString(R.string.common_cancle), null);

		alterDialog.show();
	}

	/**
	 * 头象修改回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQEUST_CODE_CHOOSE_ICON) {
			// resultCode here is the icon index, not an Activity result. The chooser returns
			// pic_id when nothing changed and 65535 when sending failed, so both are skipped, as
			// are indexes outside icons. Example: with pic_id 3 and a chosen 5,
			// CMD_MODIFY_PORTRAIT is sent with 5.
			if(resultCode != mCurUser.pic_id
					&& resultCode != 65535 
					&& resultCode >= 0
					&& resultCode < HtlHelper.icons.length){
				cmdHandler.onHappened(CMD_MODIFY_PORTRAIT, resultCode);
				Log.Activity.e("resultCode = " + resultCode);
			}
	// 如果是直接从相册获取
		} else if (requestCode == PHOTOZOOM) {
			// data is null when the gallery was left without a choice.
			if(data != null){
				Uri uri = data.getData();
				String path;
				// On KitKat and later UriTools resolves the path; earlier versions read the DATA
				// column of the media row.
				if(isKitKat){
					path = UriTools.getPath(this, uri);
				}else{
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
					cursor.moveToFirst(); 
					path = cursor.getString(column_index);
				}
				// The crop screen receives the path, the lock serial, the user index and the
				// handle.
				Intent intent = new Intent(this, PhotoIconCutActivity.class);
				intent.putExtra("sn", obj.sn);
				intent.putExtra("index", mCurUser.index);
				intent.putExtra("path", path);
				intent.putExtra("handle", handle);
				startActivityForResult(intent, REQEUST_CODE_CHOOSE_PHOTO);
			}
		} else if(requestCode == REQEUST_CODE_CHOOSE_PHOTO ){
			// 0 is Activity.RESULT_CANCELED and 65535 marks failure; only RESULT_OK with a "path"
			// extra loads that file as a 300 by 300 bitmap.
			if (resultCode != 0 && resultCode != 65535) {
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String path = data.getExtras().getString("path");
					Log.Activity.d("path:" + path);
					Bitmap bitmap = HtlHelper.convertToBitmap(path, 300, 300);
					userIcon.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {

		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
						event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// Events 1, 2 and 3 fall through to 11, so all four fetch the slave again and rerun
		// checkStatus.
		switch (event) {
		case 1:

		case 2:

		case 3:

		case 11:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj.dev_info);
			}
			break;

		case 4:
			// Event 4 starts a refresh of the user data.
			cmdHandler.doCmdRefresh();
			break;

		// Results of the name change sent by CMD_SET_NAME.
		case 1220:
			AlertToast.showShortAlert(this,	getResources().getString(R.string.name_change_ok));
			break;

		case 1221:
			AlertToast.showShortAlert(this,	getResources().getString(R.string.name_change_fail));
			break;

		// Results of the portrait change.
		case 1222:
			AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_ok));
			break;

		case 1223:
			AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_fail));
			break;
			
		// Remind results refresh the page either way, so the checkbox returns to the state stored
		// in the lock.
		case 1230:
			cmdHandler.doCmdRefresh();
			AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_ok));
			break;
			
		case 1231:
			cmdHandler.doCmdRefresh();
			AlertToast.showShortAlert(this,	getResources().getString(R.string.opendoor_remind_change_fail));
			break;

		default:
			break;
		}

	}


	/**
	 * 密码信息
	 */
	public class PassWordInfo {
		
		/**
		 * name is the row label, and index is the entry's index from the lock's user list.
		 */
		public String name;
		public short index;
		
		public PassWordInfo(String name, short index){
			this.name = name;
			this.index = index;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
