/*
 * Shows the live state of one device, picked by the "handle" intent extra, and sends control
 * commands for it. On resume, on a grid page change and on some callback events, refreshData
 * fetches a QianpaPbjInfo snapshot through PobijiQpDev, and refreshDisplay clears the views and
 * redraws power, temperature, scene label, grid selection and error icon from it. Taps on the
 * power image, the grid items and their menu entries call CLib with the same handle. Results come
 * back later through CallbackHandler, which refreshes again. Every click path reads the shared
 * pobInfo snapshot and does nothing while it is null.
 */
package com.galmevo.pobiji.qianpa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianpaPbjInfo;
import com.ixnezo.devtype.PobijiQpDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.teapot.qianpa.GridItem;

import java.util.ArrayList;
import java.util.TimerTask;

public class QianpaPobijiControlActivity extends BaseActivity {
	private Button btn_oper;
	private ImageView img_err, img_power, img_pbj, img_temper;
	private TextView txt_alert, txt_temper, txt_state, txt_power;
	private View lin_temper;
	private CustomGridView customGridView;
	/**
	 * Scene id drawn by the last refresh; checkGridChanged compares it with the new snapshot. It
	 * starts at 0.
	 */
	private int temp_exe_id;
	private DevInfo dev;
	private Bundle Extras;
	private TimerTask timerTask;
	private int handle = 0;
	private QianpaPbjInfo pobInfo;
	/**
	 * Grid page reported by the page listener. On page VIEW_PAGE_DEFAULT_PAGES (2) or later,
	 * refreshDisplay reloads the grid on every refresh.
	 */
	private int viewpagePos = 0;
	private static final int VIEW_PAGE_DEFAULT_PAGES = 2;

    /**
     * dev_img_width is set in setViewsSize and later sizes the scene label text in refreshDisplay.
     */
    private int color_disable, color_on, dev_img_width;
    private SoundUtls soundUtls;
    /**
     * Cancel confirmations given while scene 4 runs; only ever 0 or 1. It picks the warning text
     * and resets to 0 after the second confirmation.
     */
    private int dj_canel_count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// The bundle is kept so scene_id can be added later and the handle passed on to the scene
		// activities.
		Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        
        setContentView(R.layout.page_pbj_control);
        setTitleVisibility(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made in the edit or detail screens show on return.
        refreshData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        soundUtls.release();
    }

    private void refreshData() {
		getDevInfo();
		refreshDisplay();
	}
	
	private void getDevInfo() {
		// May be null, and the null branch of refreshDisplay covers that case.
		pobInfo = PobijiQpDev.getPobijiInfo(isPhoneUser, handle);
    	// With no device info, pobInfo stays null and the display shows no state.
	}
	
	private void refreshDisplay() {
		// Clears text and the error icon first, so values from an earlier state don't stay on
		// screen.
		setDefaultViewSate();
		if (pobInfo == null) {
			img_temper.setVisibility(View.GONE);
			img_power.setImageResource(R.drawable.pbj_pwer_off);
			
			btn_oper.setClickable(false);
			img_power.setClickable(false);
		}
		else {
			// While the device reports an error, the grid and the power and temperature texts are
			// left as they are, and only the error icon is added.
			if (pobInfo.err_no != 0) {
				img_err.setVisibility(View.VISIBLE);
				
				btn_oper.setClickable(false);
				img_power.setClickable(false);
			}
			else {
				// Reloads grid data only when the running scene differs from the last one drawn,
				// or on later pages. For example, temp_exe_id 3 and cur_exec_id 5 reload the grid;
				// 5 and 5 on page 0 skip it.
				if (checkGridChanged() || viewpagePos >= VIEW_PAGE_DEFAULT_PAGES) {
					customGridView.notifySetDataChanged(PobijiQpDev.getGridImgIds(pobInfo));
					
					// Marks the running scene in red, and only while the device is on.
					if (pobInfo.on_off && pobInfo.err_no == 0) {
						GridItem item = new GridItem();
						item.id = pobInfo.cur_exec_id;
						customGridView.setSelectedViewPosition(item, getResources().getColor(R.color.red));
					}
				}
				
				img_temper.setVisibility(View.VISIBLE);
				
				btn_oper.setClickable(true);
				img_power.setClickable(true);
				
				if (!pobInfo.on_off) {
					txt_temper.setText("--");
					img_power.setImageResource(R.drawable.pbj_pwer_off);
					
					btn_oper.setText("");
					txt_power.setText("点击开启");
				}
				else {
					txt_temper.setText(pobInfo.temp + "°");
					img_power.setImageResource(R.drawable.pbj_pwer);
					
					txt_power.setText("点击关闭");
					txt_state.setText(PobijiQpDev.getStateDesp(pobInfo));
					
					String str_oper = PobijiQpDev.getWorkSceneDesp(pobInfo.cur_exec_id);
					btn_oper.setText(str_oper);
					
					// Spreads 60% of the device image width over at least 4 characters. At 200 px
					// wide, a 6-character label gives 200*0.6/6 = 20 px and a 3-character label
					// gives 200*0.6/4 = 30 px, each converted to dip.
					btn_oper.setTextSize(MyUtils.px2dip(this, dev_img_width*0.6f/(str_oper.length() > 4 ? str_oper.length() : 4)));
				}
				
				// Records the drawn scene, so the next refresh skips the grid reload unless the
				// scene changes.
				temp_exe_id = pobInfo.cur_exec_id;
			}
		}
	}
	
	private void setDefaultViewSate() {
		txt_state.setText("");
		btn_oper.setText("");
		txt_temper.setText("--");
		img_err.setVisibility(View.GONE);
	}
	
	private boolean checkGridChanged() {
		return temp_exe_id != pobInfo.cur_exec_id;
	}
	
	@Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        
    	// Clicks are ignored and make no sound until a snapshot exists.
    	if (pobInfo != null) {
    		soundUtls.playSound(1);
			int v_id = v.getId();
			if (v_id == R.id.img_err) {
				onclickImgErr();
			}
			else if (v_id == R.id.img_power) {
				onclickPower();
			}
			else if (v_id == R.id.btn_oper) {
				onclickOper();
			}
			else if (v_id == R.id.txt_alert) {
				txt_alert.setVisibility(View.GONE);
			}
    	}
    }
	
	private void onclickOper() {
		// Shows the alert only when work_stat is 1 and the alert is hidden; any other tap hides
		// it.
		if (pobInfo.work_stat == 1 && txt_alert.getVisibility() == View.GONE) {
			txt_alert.setVisibility(View.VISIBLE);
		}
		else {
			txt_alert.setVisibility(View.GONE);
		}
	}
	
	private void onclickPower() {
		// Asks for the opposite of the last known power state. The screen changes only when a
		// later callback refreshes the snapshot.
		int ret = CLib.ClQPPbjCtrlOnoff(handle, !pobInfo.on_off);
		System.out.println("--power-ret: " + ret + ", !pobInfo.on_off: " + (!pobInfo.on_off));
	}
	
	private void onclickImgErr() {
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(QianpaPobijiControlActivity.this);
		slidDialog.setTitle(getString(R.string.warn));
		slidDialog.setMsg(PobijiQpDev.getErrDespByErrNo(pobInfo.err_no));
		slidDialog.setPositiveButton(getString(R.string.tea_err_reset), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the fault reset and closes without waiting. The error icon clears on a
				// later refresh, once err_no is 0.
				CLib.ClQpPbjResetFault(handle);
				slidDialog.dismiss();
			}
		});
		
		slidDialog.setNegativeButton(getString(R.string.known), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidDialog.dismiss();
			}
		});
		
		slidDialog.show();
    }

    @Override
    protected void initSubView() {
    	super.initSubView();
    	
    	txt_temper	= (TextView) findViewById(R.id.txt_temper);
    	txt_state	= (TextView) findViewById(R.id.txt_state);
    	txt_alert	= (TextView) findViewById(R.id.txt_alert);
    	txt_power    = (TextView) findViewById(R.id.txt_power);
    	
    	img_err		= (ImageView) findViewById(R.id.img_err);
    	img_power	= (ImageView) findViewById(R.id.img_power);
    	img_pbj        = (ImageView) findViewById(R.id.img_pbj);
    	img_temper = (ImageView) findViewById(R.id.img_temper);
    	
    	btn_oper    = (Button) findViewById(R.id.btn_oper);
    	
    	lin_temper = findViewById(R.id.lin_temper);
        
        customGridView = (CustomGridView) findViewById(R.id.customGridView);
        // Builds the grid from pobInfo as it is at this point, which is null until a refresh has
        // run.
        setCustomGridAttr();
        
        setViewsSize();
        
        // These four views go through baseViewOnClickListerCallBack, which dispatches by view id.
        setClickListeners(img_err, img_power, btn_oper, txt_alert);
    }
    
    private void setViewsSize() {
    	// 设备图片的宽高比约为0.53 : 1
    	ViewGroup.LayoutParams lp_dev = img_pbj.getLayoutParams();
    	// Height is half of the screen height minus 150dp, less another 32dp. On a 1920 px screen
    	// at density 3 that is (1920-450)/2-96 = 639 px, giving a width of about 341 px.
    	lp_dev.height = (MyUtils.getGuideScreenHeight()-MyUtils.dip2px(this, 150))/2 - MyUtils.dip2px(this, 32);
    	lp_dev.width = (int) (lp_dev.height*0.53456223f);
    	dev_img_width = lp_dev.width;
    	img_pbj.setLayoutParams(lp_dev);
    	
    	ViewGroup.LayoutParams lpOper = btn_oper.getLayoutParams();
    	// The scene button matches the device image width with height 0.8534483 of it, so 341 px
    	// wide gives 291 px high; its text is one ninth of the width.
    	lpOper.height = (int) (0.8534483f*lp_dev.width);
    	lpOper.width = lp_dev.width;
    	btn_oper.setLayoutParams(lpOper);
    	btn_oper.setTextSize(MyUtils.px2dip(this, lpOper.width/9));
    	
    	ViewGroup.LayoutParams lpPower = img_power.getLayoutParams();
    	// The power icon is half the device width and the temperature icon is half the power icon;
    	// each text size is derived from its icon.
    	lpPower.height = lp_dev.width/2;
    	lpPower.width = lpPower.height;
    	img_power.setLayoutParams(lpPower);
    	
    	txt_power.setTextSize(MyUtils.px2dip(this, lpPower.width/4));
    	
    	ViewGroup.LayoutParams lpTemper = img_temper.getLayoutParams();
    	lpTemper.height	= lpPower.width/2;
    	lpTemper.width	= lpTemper.height;
    	img_temper.setLayoutParams(lpTemper);
    	
    	txt_temper.setTextSize(MyUtils.px2dip(this, lpTemper.width));
    }
    
    private void setCustomGridAttr() {
    	GridItem[] gridItems = PobijiQpDev.getGridImgIds(pobInfo);
    	customGridView.setArrayResource(gridItems);
    	// Three columns by two rows, one selection at a time.
    	customGridView.setGridNum(3, 2);
    	customGridView.setSingleChoose(true);
    	customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {
			
			@Override
			public void onGridItemClickListener(CustomGridView gridView, GridItem gridItem, int position) {
				// While there is a device error, a grid tap opens the error dialog instead of the
				// scene menu.
				if (pobInfo != null && pobInfo.err_no != 0) {
					onclickImgErr();
				}
				else if (pobInfo != null) {
					showItemMenu(gridItem);
				}
			}
		});
    	
    	customGridView.setPageChangeListener(new CustomGridView.PageItemChangeListener() {
			
			@Override
			public void onPageChangeListener(int pos) {
				// Stores the page before refreshing, so the refresh sees the new page and reloads
				// the grid from page 2 on.
				viewpagePos = pos;
				refreshData();
			}
		});
    	
    	customGridView.initializeDataSetFinish();
    }
    
    protected void showItemMenu(final GridItem gridItem) {
    	if (gridItem != null) {
    		System.out.println("--pobInfo.cur_exec_id: " + pobInfo.cur_exec_id + ", gridItem.id: " + gridItem.id);
    		
    		CustomSlidDialog dialog = CustomSlidDialog.itemMenuDialogDefult(this);
    		dialog.setTitle(gridItem.img_name + "");
    		dialog.setIconItems(getImgDesp(gridItem), getImgRes(gridItem), new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
				
				@Override
				public void onItemClick(CustomSlidDialog dialog, String item, int witch) {
					// Entries are matched by the displayed text passed to setIconItems. Mode 0
					// runs a scene, 1 deletes it, and 2 with scene 0 cancels the running one.
					if (item.equals((getString(R.string.scene_exe_info_ok)))) {
						int ret = CLib.ClQPPbjCtrlScene(handle, 0, gridItem.id);
						System.out.println("--ctrl-ret:" + ret + ", scene_id: " + gridItem.id);
					}
					else if (item.equals(getString(R.string.tea_oper_edit))) {
						Intent i1 = new Intent(QianpaPobijiControlActivity.this, QianpaPobijiSceneItemActivity.class);
						// Writes scene_id into the kept bundle, which still holds handle, so the
						// started activity receives both.
						Extras.putInt("scene_id", gridItem.id);
						i1.putExtras(Extras);
						startActivity(i1);
					}
					else if (item.equals(getString(R.string.common_del_dev))) {
						int ret = CLib.ClQPPbjCtrlScene(handle, 1, gridItem.id);
						System.out.println("--del-ret:" + ret + ", scene_id: " + gridItem.id);
					}
					else if (item.equals("取消")) {
						// Cancelling scene 4 goes through the warning dialog until two
						// confirmations are given; any other scene cancels at once.
						if (pobInfo.cur_exec_id == 4 && dj_canel_count < 2) {
							showDjCanelDialog();
						}
						else {
							int ret = CLib.ClQPPbjCtrlScene(handle, 2, 0);
							System.out.println("--取消-ret:" + ret + ", scene_id: " + gridItem.id);
						}
					}
					else if (item.equals("说明")) {
						Intent i1 = new Intent(QianpaPobijiControlActivity.this, QianpaSceneDetailActivity.class);
						Extras.putInt("scene_id", gridItem.id);
						i1.putExtras(Extras);
						startActivity(i1);
					}
					
					dialog.dismiss();
				}
			});
    		dialog.show();
    	}
	}

    private void showDjCanelDialog() {
		String msg;
		// Count 0 shows the first warning and count 1 the second.
		if (dj_canel_count == 0) // 第一次按取消
			msg = getString(R.string.qp_pbj_dj_msg1);
		else  // 第二次按取消
			msg = getString(R.string.qp_pbj_dj_msg2);
		
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(QianpaPobijiControlActivity.this);
		slidDialog.setTitle(getString(R.string.warn));
		slidDialog.setMsg(msg);
		slidDialog.setPositiveButton(getString(R.string.qp_pbj_dj_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button only toggles the count and sends nothing.
				if (dj_canel_count == 0) // 第一次按取消
					dj_canel_count = 1;
				else
					dj_canel_count = 0;
				slidDialog.dismiss();
			}
		});
		
		slidDialog.setNegativeButton(getString(R.string.qp_pbj_dj_canel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first press moves the count to 1. The second resets it to 0 and sends the
				// cancel. So tap cancel, press here, tap cancel again and press here: the command
				// goes out on the second press.
				if (dj_canel_count == 0)  // 第一次按取消
					dj_canel_count = 1;
				else {
					dj_canel_count = 0;
					CLib.ClQPPbjCtrlScene(handle, 2, 0);
				}
				slidDialog.dismiss();
			}
		});
		
		slidDialog.show();
	}

	/**
	 * Icons run in parallel with the labels from getImgDesp. Ids up to 90 get run-or-cancel plus
	 * info, ids above 100 get run-or-cancel, edit and delete, and ids 91 to 100 get empty arrays.
	 */
	private int[] getImgRes(GridItem gridItem) {
		ArrayList<Integer> arr = new ArrayList<Integer>();
		
		// An item that is the running scene offers cancel instead of run.
		if (gridItem.id <= 90) { // 默认模式
			if (gridItem.id == pobInfo.cur_exec_id)
				arr.add(R.drawable.menu_oper_exe_cancel);
			else
				arr.add(R.drawable.menu_oper_exe);
			
			arr.add(R.drawable.air_plug_phone_set_name);
		}
		else if (gridItem.id > 100) { // 可编辑、删除的情景
			if (gridItem.id == pobInfo.cur_exec_id)
				arr.add(R.drawable.menu_oper_exe_cancel);
			else
				arr.add(R.drawable.menu_oper_exe);
			arr.add(R.drawable.air_plug_phone_set_name);
			arr.add(R.drawable.air_plug_list_del_dev);
		}
		
		return PobijiQpDev.listToArrayInt(arr);
	}
	
	/**
	 * Labels in the same order and count as getImgRes, so each label lines up with its icon.
	 */
	private String[] getImgDesp(GridItem gridItem) {
		ArrayList<String> arr_desps = new ArrayList<String>();
		
		if (gridItem.id <= 90) { // 默认模式
			if (gridItem.id == pobInfo.cur_exec_id)
				arr_desps.add("取消");
			else
				arr_desps.add("执行");
			
			arr_desps.add("说明");
		}
		else if (gridItem.id > 100) { // 可编辑、删除的情景
			if (gridItem.id == pobInfo.cur_exec_id)
				arr_desps.add("取消");
			else
				arr_desps.add("执行");
			arr_desps.add("编辑");
			arr_desps.add("删除");
		}
		
		return PobijiQpDev.listToArrayString(arr_desps);
	}

    private void setClickListeners(View...views) {
    	for(View v : views)
    		v.setOnClickListener(getBaseOnClickListener());
    }
    
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Events for other device handles are ignored.
        if (handle == obj_handle) {
        	System.out.println("-control--event: " + event);
            switch (event) {
                case 4:
                    // Status changes are checked against the fresh device info before the display
                    // is redrawn.
                    checkStatus(event, obj_handle, PobijiQpDev.getDevInfo(isPhoneUser, handle));
                    refreshData();
                    break;
                
                // Result of a sent command: the display is refreshed and a success toast shown;
                // 1298 does the same with a failure toast.
                case 1297:
                	refreshData();
                	AlertToast.showAlert(this, "操作成功");
                	break;
                	
                case 1298:
                	refreshData();
                	AlertToast.showAlert(this, "操作失败");
                    break;
                	
                // Both codes show the same "maximum custom count reached" toast and do not
                // refresh.
                case 62:
                case 1269:
                	AlertToast.showAlert(this, "已达自定义最大个数！");
                	break;

                default:
                    break;
            }
        }
    }
    
}
