/*
 * Shows the remote controllers of one RF door lock, picked by the "handle" intent extra, and lets
 * the user rename a controller, report it lost, cancel that, or delete it. initDevInfo resolves
 * the handle to the lock's state and controller array, updateUI copies the listable controllers
 * into mLockData, and LockCtrlAdapter draws them. Each edit changes the shared controller object,
 * refreshes the list and sends the object back through CLib.ClRFDoorSetController. Device events
 * reach CallbackHandler: event 4 rebuilds the list, and event 1289 plays a short animation on the
 * row whose id matches the lock state's last_controller_id.
 */
package com.galmevo.rf.lock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteCtrlManageActivity extends BaseActivity implements 
	AdapterView.OnItemClickListener {
	/** 设备句柄 */
	private int mHandle;
	/**
	 * Used twice: as the editor's character limit and as a byte limit on the entered name.
	 */
	private final int MAX_INPUT_LEN = 15;
	/**
	 * Object that initDevInfo last got from UserManager for mHandle; onResume reads its dev_info.
	 */
	private Obj mObj;
	/** 门锁状态 */
	private RFDoorLockState mLockState = null;
	/**
	 * Lock data cast from the slave's rfdev.dev_priv_data; controllerClick reads its controller
	 * array.
	 */
	private RFDoorLockInfo mLock = null;
	/** 遥控器控制的动画持续时间 */
	private final static int ANIM_DURATION = 1500;
	/**
	 * Set by event 1289 and cleared by the first getView call that animates a matching row, so at
	 * most one row animates per key press.
	 */
	private boolean mCtrlClicked = false;
	/**
	 * Created in updateUI only once there is at least one controller; until then the list has no
	 * adapter and the other methods skip it when it is null.
	 */
	private LockCtrlAdapter mAdapter;
	private ListView mLvCtrls;
	/** 数据源：待展示的遥控器列表 */
	private List<RfDoorLockController> mLockData;
	/** 当前门锁包含的所有遥控器 */
	private RfDoorLockController[] mControllers;
	/**
	 * Five icon tint colors, picked per row as position % 5; for example row 7 gets index 2, the
	 * third color.
	 */
	private int[] mColors;
	/** 丢失图标资源 */
	private int[] mLossRes;
	/** 正常状态 */
	private final static int CTRL_STAT_NORMAL = 1;
	/** 丢失状态 */
	private final static int CTRL_STAT_LOSS = 2;
	/** 已删除状态 */
	private final static int CTRL_STAT_DEL = 3;
	/**
	 * Main-thread handler that runs the delayed tasks which end the animation.
	 */
	private Handler mHandler = new Handler();
	
	/** 遥控动画是否正在展示 */
	private boolean mIsShowAnim = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_ctrl_manage);
		// 获取参数
		getExtras();
		// initView must run before initData, because updateUI inside initData may set the adapter
		// on mLvCtrls; getExtras must run first so mHandle is known.
		initView();
		initData();
	}
	
	private void getExtras() {
		mHandle = getIntent().getIntExtra("handle", 0);
	}
	
	private void initView() {
		setTitle(getString(R.string.lock_page_remote_ctrl_manage));
		mLvCtrls = (ListView) findViewById(R.id.lv_lock_remote_ctrl_list);
		mLvCtrls.setOnItemClickListener(this);
	}
	
	private void initData() {
		mColors = new int[] {
				getResources().getColor(R.color.lock_remote_ctrl_icon_color1),
				getResources().getColor(R.color.lock_remote_ctrl_icon_color2),
				getResources().getColor(R.color.lock_remote_ctrl_icon_color3),
				getResources().getColor(R.color.lock_remote_ctrl_icon_color4),
				getResources().getColor(R.color.lock_remote_ctrl_icon_color5)
		};
		
		mLossRes = new int[] {
			R.drawable.lock_report_loss1,	R.drawable.lock_report_loss2,
			R.drawable.lock_report_loss3,	R.drawable.lock_report_loss4,
			R.drawable.lock_report_loss5	
		};
		
		// Fills the list as soon as the screen is built, without waiting for a device event.
		updateUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status check runs only when the device and its lock state can be resolved again.
		if (initDevInfo()) {
			checkStatus(0, mHandle, mObj.dev_info);
		}
	}
	
	/** 获取遥控器名称，名称为空的遥控器会使用默认名称 */
	private String getControllerName(RfDoorLockController ctrl) {
		// A controller with a null or empty name is shown as the default remote label followed by
		// its id; for example id 3 gives that label with "3" appended.
		return TextUtils.isEmpty(ctrl.name) ? getString(R.string.guard_desp_remote)+ctrl.id : ctrl.name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 遥控器管理
		showManageDialog(position);
	}
	
	/** 遥控器编辑对话框 */
	private void showManageDialog(final int position) {
		// position indexes mLockData, which is the same list the adapter shows, so it matches the
		// tapped row.
		StripDialog dialog = new StripDialog(this);
		// 选项列表
		String[] titles = null;
		// Only normal and lost controllers reach the list, so one of the two cases below sets
		// titles.
		switch (mLockData.get(position).state) {
		case CTRL_STAT_NORMAL:
			titles = new String[] {
					getString(R.string.lock_remote_ctrl_edit_name),
					getString(R.string.lock_remote_ctrl_report_loss),
					getString(R.string.lock_remote_ctrl_delete)
			};
			break;
		case CTRL_STAT_LOSS:
			// 丢失状态
			titles = new String[] {
					getString(R.string.lock_remote_ctrl_edit_name),
					getString(R.string.lock_remote_ctrl_cancel_report_loss),
					getString(R.string.lock_remote_ctrl_delete)
			};
			break;
		}
		// One color per option; the third option, delete, is drawn in red.
		int[] colors = { getResources().getColor(R.color.strip_text),
                         getResources().getColor(R.color.strip_text),
                         getResources().getColor(R.color.red_font_color) };
		dialog.setItems(titles, colors);
		
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch) {
				// The chosen option is found by comparing its text with the string resources, so
				// each option label must differ from the others.
				if (item.equals(getString(R.string.lock_remote_ctrl_edit_name))) {
					// 编辑名称
					dialog.dismiss();
					showEditNameDialog(position);
				} else if (item.equals(getString(R.string.lock_remote_ctrl_report_loss))) {
					// 将遥控器置为挂失状态
					dialog.dismiss();
					showReportForLossDialog(position, false);
				} else if (item.equals(getString(R.string.lock_remote_ctrl_cancel_report_loss))) {
					// 取消挂失
					dialog.dismiss();
					showReportForLossDialog(position, true);
				} else if (item.equals(getString(R.string.lock_remote_ctrl_delete))) {
					// 删除遥控器
					dialog.dismiss();
					showDelDialog(position);
				}
			}
		};
		
		dialog.setOnClickListener(listener);
		dialog.show();
	}
	
	/** 编辑该遥控器的名称 */
	private void showEditNameDialog(final int position) {
		final int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setEditText(mLockData.get(position).name);
		// The editor limits characters, but the check below counts bytes in the platform's default
		// charset, so a name can pass the editor and still be rejected.
		dialog.setEditMaxLength(MAX_INPUT_LEN);
		dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
	 	dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(dialogColor);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.lock_remote_ctrl_name));
		dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
		dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
		dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before its text is read.
				String nameInput = dialog.getTypeString();
				if (nameInput == null || nameInput.isEmpty()) {
					// With UTF-8, five CJK characters take 15 bytes and are accepted, but six take
					// 18 bytes and are rejected as too long.
					AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_empty));
				} else if (nameInput.getBytes().length > MAX_INPUT_LEN) {
					// 名称超长
					AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_too_long));
				} else {
					// 名称合法，更新名称
					mLockData.get(position).name = nameInput;
					// The controller in mLockData is the same object as in the lock's controller
					// array, so the new name stays after the next rebuild.
					mAdapter.notifyDataSetChanged();
					// 设置遥控器信息
					CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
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
	 * 设置指定遥控器的挂失状态
	 * @param position 指定遥控器位置
	 * @param isCancelReportLoss 是否是取消挂失
	 */
	private void showReportForLossDialog(final int position, final boolean isCancelReportLoss) {
		final int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
		dialog.setMsgColor(dialogColor);
		// The controller's display name, with the default label for a missing name, fills the
		// format argument of the tip string.
		String ctrlName = getControllerName(mLockData.get(position));
		String msg;
		if (isCancelReportLoss) {
			// 取消挂失，需要设置为正常状态
			msg = getString(R.string.lock_cancel_report_for_loss_tip);
			dialog.setTitle(R.string.lock_remote_ctrl_cancel_report_loss);
		} else {
			// 设置遥控器挂失
			msg = getString(R.string.lock_report_for_loss_tip);
			dialog.setTitle(R.string.lock_remote_ctrl_report_loss);
		}
		msg = String.format(msg, ctrlName);
		dialog.setMsg(msg);
		dialog.setCancelable(true);
		dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
		dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
		dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isCancelReportLoss) {
					// Cancelling a loss report makes the controller normal again; reporting it
					// makes it lost. The row redraws in its new style before the change is sent to
					// the device.
					mLockData.get(position).state = CTRL_STAT_NORMAL;
				} else {
					mLockData.get(position).state = CTRL_STAT_LOSS;
				}
				mAdapter.notifyDataSetChanged();
				// 设置遥控器信息
				CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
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
	
	/** 删除指定位置的遥控器 */
	private void showDelDialog(final int position) {
		final int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
		dialog.setMsgColor(dialogColor);
		String ctrlName = getControllerName(mLockData.get(position));
		String msg = getString(R.string.lock_del_ctrl_tip);
		msg = String.format(msg, ctrlName);
		dialog.setMsg(msg);
		dialog.setCancelable(true);
		dialog.setTitle(R.string.lock_remote_ctrl_delete);
		dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
		dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
		dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The reference is kept before removal, because the list no longer holds it once
				// it is removed.
				RfDoorLockController delCtrl = mLockData.get(position);
				mLockData.remove(position);
				mAdapter.notifyDataSetChanged();
				// The controller leaves the list first and is then sent with the deleted state;
				// updateUI skips deleted entries, so it stays hidden when the device later
				// refreshes the list.
				delCtrl.state = CTRL_STAT_DEL;
				CLib.ClRFDoorSetController(mHandle, delCtrl);
				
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
	
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.d("event:" + event);
		// While an animation plays, every event is dropped, including list refreshes (event 4).
		// mIsShowAnim goes false again in the runnable that getView posts, or after ANIM_DURATION
		// when no row animated.
		if (!mIsShowAnim) {
			switch (event) {
			case 4:
				updateUI();
				break;
			case 1289:
				// 遥控器按键通知，播放对应遥控器的动画
				mCtrlClicked = true;
				mIsShowAnim = true;
				controllerClick();
				// Fallback: if no row matched and mCtrlClicked is still true after ANIM_DURATION,
				// both flags are reset here; if a row animated, its own runnable resets
				// mIsShowAnim instead.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCtrlClicked) {
							mCtrlClicked = false;
							mIsShowAnim = false;
						}
					}
				}, ANIM_DURATION);
				break;

			default:
				break;
			}
		}
	}
	
	private void updateUI() {
		if (initDevInfo()) {
			// mLockData is the list held by the adapter, so it is cleared and refilled in place
			// rather than replaced.
			if (mLockData == null) {
				mLockData = new ArrayList<RfDoorLockController>();
			} else {
				mLockData.clear();
			}
			if ( mControllers!=null && mControllers.length > 0 ) {
				for (RfDoorLockController controller : mControllers) {
					// Controllers in the deleted state and those with id 0 are left out of the
					// list.
					if ( CTRL_STAT_DEL!=controller.state && 0!=controller.id) {
						mLockData.add(controller);
					}
				}
				if (mAdapter == null) {
					mAdapter = new LockCtrlAdapter(this, mLockData);
					mLvCtrls.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				} 
			} else if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void controllerClick() {
		 // Only refreshes the rows; the animation itself starts in getView when mCtrlClicked is
		 // set.
		 if (initDevInfo() && mLock.controller!=null && mLock.controller.length>0) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	private boolean initDevInfo() {
		// The lookup runs again on every call, so each caller sees the latest device data.
		mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mObj != null && mObj.dev_info != null && mObj instanceof Slave) {
			Slave slave = (Slave) mObj;
			if (slave != null && slave.rfdev != null
					&& slave.rfdev.dev_priv_data != null) {
				this.mLock = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
				if ( this.mLock!=null && this.mLock.stat!=null) {
					this.mLockState = this.mLock.stat;	
				}
				if ( this.mLock!=null && this.mLock.controller!=null) {
					this.mControllers = this.mLock.controller;
				}
			}
		}
		// mLockState is not reset when the lookup fails, so this stays true once any earlier call
		// has found a lock state.
		return this.mLockState != null;
	}
	
	/**
	 * 遥控器列表数据适配器
	 */
	private class LockCtrlAdapter extends ArrayAdapter<RfDoorLockController> {
		private Context mContext;
		public LockCtrlAdapter(Context context, List<RfDoorLockController> objects) {
			super(context, R.layout.layout_lock_remote_ctrl_item, objects);
			mContext = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lock_remote_ctrl_item, parent, false);
				item = new ViewHolder();
				item.mIconContainer = (RelativeLayout) convertView.findViewById(R.id.rl_lock_remotr_ctrl_icon);
				item.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_lock_remotr_ctrl_icon);
				item.mIvLoss = (ImageView) convertView.findViewById(R.id.iv_lock_remotr_ctrl_loss);
				item.mTvName = (TextView) convertView.findViewById(R.id.tv_lock_remotr_ctrl_name);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			// getItem reads mLockData, because the adapter was built on that list.
			final RfDoorLockController lock = getItem(position);
			String lockName = getControllerName(lock);
			switch (lock.state) {
			case CTRL_STAT_NORMAL:
				item.mIvIcon.setColorFilter(mColors[position % mColors.length]);
				item.mTvName.setText(lockName);
				item.mIvLoss.setVisibility(View.GONE);
				break;
			case CTRL_STAT_LOSS:
				item.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.lock_remote_ctrl_icon_loss));
				// The loss badge is indexed by mColors.length, which works because both arrays
				// have five entries; for example row 6 gets the second badge.
				item.mIvLoss.setImageResource(mLossRes[position % mColors.length]);
				item.mTvName.setText((new StringBuilder(lockName).append(" ").append(getString(R.string.lock_remote_ctrl_report_loss)).toString()));
				item.mIvLoss.setVisibility(View.VISIBLE);
				break;
			}

			// 实时动画
			if (mCtrlClicked) {
				// Only the row whose id matches the last controller the lock reports is animated,
				// and clearing mCtrlClicked right away stops later rows from animating too.
				if ( lock.id==mLockState.last_controller_id
						&& lock.state!=CTRL_STAT_DEL) {
					mCtrlClicked = false;
					item.mIvIcon.clearColorFilter();
					// The icon container's background must be a GradientDrawable; it takes the row
					// color while the animation plays.
					final GradientDrawable gd = (GradientDrawable) item.mIconContainer.getBackground();
					gd.setColor(mColors[position % mColors.length]);
					item.mIvIcon.setImageResource(R.drawable.anim_rf_door_lock_ctrl);
					// The image resource set above is the animation drawable, so its frames can be
					// started here.
					AnimationDrawable anim = (AnimationDrawable) item.mIvIcon.getDrawable();
					if (anim != null) {
						anim.start();
					}
					final ViewHolder holder = item;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// After ANIM_DURATION the row gets back its static icon, its tint for
							// its current state and a clear background, and new device events are
							// handled again.
							holder.mIvIcon.clearAnimation();
							holder.mIvIcon.setColorFilter(lock.state == CTRL_STAT_LOSS
									? mContext.getResources().getColor(R.color.lock_remote_ctrl_icon_loss)
									: mColors[position % mColors.length]);
							holder.mIvIcon.setImageResource(R.drawable.lock_remote_ctrl);
							gd.setColor(getResources().getColor(android.R.color.transparent));
							mIsShowAnim = false;
						}
					}, ANIM_DURATION);
				} 
			} 
			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout mIconContainer;
			ImageView mIvIcon;
			ImageView mIvLoss;
			TextView mTvName;
		}
	}
	
}
