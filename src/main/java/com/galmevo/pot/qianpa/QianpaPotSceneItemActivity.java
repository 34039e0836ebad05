/*
 * Edits one cooking scene of a pot device. onCreate reads the device handle, scene id and 1-based
 * mode from the launching extras, and the first onStart loads the matching stored scene, or that
 * scene id's defaults, into sceneParam. setData turns sceneParam and sname into four map rows that
 * ListAdapter draws. Tapping a row opens a rename dialog, a wheel picker for cook time or
 * keep-warm temperature, or the detail page; each accepted edit writes sceneParam or sname and
 * calls setData again. The save button sends sname and sceneParam to the device with
 * QpcpPotModifyScene, and CallbackHandler reacts to events for this handle.
 */
package com.galmevo.pot.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.QianPaPanSceneparam;
import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.clib.QianpaPanSenceItem;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.JustifyTextView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class QianpaPotSceneItemActivity extends BaseActivity {
	/**
	 * Picker kinds passed to showChooseDialog and getChooseDialogMainView; both must switch on the
	 * same values.
	 */
	private final static int SHOW_CHOOSE_DIALOG_DESP = 0x01;
	private final static int SHOW_CHOOSE_DIALOG_COOKTIME = 0x02;
	private final static int SHOW_CHOOSE_DIALOG_KEEPTEMPER = 0x03;
	private ListView list;
	private ListAdapter myAdapter;
	/**
	 * One map per list row, keyed "title", "img", "desp", "desp1" and "enable"; filled only by
	 * addItemMap and cleared on every setData call.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Device handle from the extras; used to fetch the pot info, to save, and to ignore callbacks
	 * for other objects.
	 */
	private int handle = 0;
	/**
	 * 0 selects the editable-name layout: an extra edit area and a renamable name row. Any other
	 * value is matched against the stored scenes' s_id.
	 */
	private int scene_id = 0;
	private QianPaPanSceneparam sceneParam = null;
	private QianpaPanInfo potInfo;
	private LinearLayout lin_edit_up;
	private ImageView img_pan_diy;
	private Button btn_pan_img;
	private int color_2;
	/**
	 * Seconds since the epoch of the last save; getSceneItem matches scenes by it when scene_id is
	 * 0, and it stays 0 until the first save.
	 */
	private int creatTime;
	/**
	 * The launching bundle, kept so gotoDetailPage can forward it; it is null when the activity is
	 * started without extras.
	 */
	private Bundle Extras;
	private String sname;
	/**
	 * Mode from the extras, counted from 1 (default 1); it picks the cook-time range in the picker
	 * and is stored 0-based in cooking_mode.
	 */
	private int mode;
	
	@Override
	protected void initSubView() {
		// The edit area is shown only for scene_id 0, so this must run after onCreate has read the
		// extras.
		lin_edit_up = (LinearLayout) findViewById(R.id.lin_edit_up);
		img_pan_diy = (ImageView) findViewById(R.id.img_pan_diy);
		btn_pan_img = (Button) findViewById(R.id.btn_pan_img);
		list = (ListView) findViewById(R.id.lv_pan_scene);
		myAdapter = new ListAdapter(this);
		list.setAdapter(myAdapter);
		if (scene_id == 0) {
			lin_edit_up.setVisibility(View.VISIBLE);
		} else 
			lin_edit_up.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handle and scene_id keep their 0 defaults when there are no extras, and mode stays 0
		// rather than 1 in that case.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			scene_id = Extras.getInt("scene_id", 0);
			mode = Extras.getInt("mode", 1);
		}
		setContentView(R.layout.page_pan_scene_edit);
		addSaveBtn();
		// sname is still null here; getDevInfo sets the real title once the stored scene is found.
		setTitle(sname);
	}
	
	private void addSaveBtn() {
		addTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values below are read when the button is clicked; they come from sceneParam
				// after any picker edits.
				System.out.println("---sceneParam.cook_time: " + sceneParam.cook_time 
						+ ", warm_temp:" + sceneParam.warm_temp
						+ ", sceneParam.hot_degress: " + sceneParam.hot_degress
						+ ", microswitch: " + sceneParam.microswitch);
				QianpaPanSenceItem scene = new QianpaPanSenceItem();
				scene.name = sname;
				scene.s_info = sceneParam;
				// The stamp is kept in creatTime as well, so a later getSceneItem can find a scene
				// saved with scene_id 0 by its create_time.
				creatTime = (int) (System.currentTimeMillis()/1000);
				scene.create_time = creatTime;
				// The return value is only logged; CallbackHandler shows the outcome when the
				// device reports events for this handle.
				int ret = QianpaPanInfo.QpcpPotModifyScene(handle, scene);
				System.out.println("---save ret； " + ret);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The scene is read from the device the first time the activity starts, so sceneParam is
		// built from the stored scene or the defaults; later starts keep the edits in progress.
		if (sceneParam == null) {
			getDevInfo();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 通过场景 ID 获取场景信息
	private QianpaPanSenceItem getSceneItem(){
		// Returns the first scene among the first scene_count entries that passes the test below,
		// or null if none does or the pot info is missing. Because && binds tighter than ?:, the
		// s_id test applies only when scene_id is nonzero and the item has s_info; otherwise
		// create_time is compared with creatTime. Example: scene_id 0 before any save compares
		// create_time with 0.
		potInfo = PotQpDev.getPotInfo(isPhoneUser, handle);
		if (potInfo != null && potInfo.scenes != null && potInfo.scene_count > 0) 
			for (int i = 0; i < potInfo.scene_count; i++) {
				QianpaPanSenceItem item = potInfo.scenes[i];
				if (item != null && (scene_id != 0 && item.s_info!= null ? 
						item.s_info.s_id == scene_id : item.create_time == creatTime)) {
					return item;
				}
			}
		return null;
	}
	
	private void getDevInfo() {
		QianpaPanSenceItem item = getSceneItem();
		if (item != null) {
			// sceneParam becomes the same object as the stored item's s_info, so picker edits
			// change that object directly until save.
			sceneParam = item.s_info;
			sname = item.name;
			setTitle(sname);
		}else {
			sceneParam = null;
		}
		if (sceneParam == null) {
			// If no stored scene matches, the defaults for this scene_id are used. cooking_mode is
			// then always overwritten with the mode from the launching extras, counted from 1 there
			// and from 0 on the device (qpp_modes index, as getItemsByMode and getCurModeDesp read it).
			sceneParam = PotQpDev.getModesDefualtParamsById(scene_id);
		}
		sceneParam.cooking_mode = mode - 1;
		// Rebuilds the rows and calls notifyDataSetChanged, so myAdapter must already exist when
		// onStart runs.
		setData();
	}
	
	private void setData() {
		if (mData != null) {
			mData.clear();
		}
		// For scene_id 0 the row shows a fixed label with sname on the right and can be renamed;
		// otherwise sname is the title beside a fixed image and the row is disabled.
		if (scene_id == 0) {
			addItemMap(getString(R.string.qpp_scene_name), 0, sname, null, true);
		}else {
			addItemMap(sname, R.drawable.pot_porri_hzmht, null, null, false);
		}
		// The description row is disabled and carries fixed detail text.
		addItemMap(getString(R.string.tea_scene_desp), 0, null, "说明说明说明", false);
		// Cook time is shown in minutes and keep-warm temperature in ℃. Both rows are enabled and
		// open the wheel picker.
		addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.cook_time + " 分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.warm_temp + " ℃", null, true);
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A 0 img_id and null desp or desp_detail make getView hide the matching view.
	 */
	private void addItemMap(String title, int img_id, String desp, String desp_detail, boolean enable) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("img", img_id);
		map.put("desp", desp);
		map.put("desp1", desp_detail);
		map.put("enable", enable);
		mData.add(map);
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Callbacks for other handles are passed to the base class only. 62 and 1269 only show a
		// toast; 1297 and 1298 check status, toast and close the page.
		if (handle == obj_handle) {
			System.out.println("-senceEdit--event: " + event);
			switch (event) {
			case 62:
			case 1269:
				AlertToast.showAlert(QianpaPotSceneItemActivity.this, "已达自定义最大个数！");
				break;
			case 1297:
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				AlertToast.showAlert(QianpaPotSceneItemActivity.this, "操作成功");
				finish();
				break;
			case 1298:
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				AlertToast.showAlert(QianpaPotSceneItemActivity.this, "操作失败");
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class ListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
		 * takes it back. Every field is then set or hidden again, so nothing from the row drawn
		 * there before is left showing.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.liststyle_tea_sceneedit, null);	
				holder = new ViewHolder();
                holder.initViewHolder(view);
                view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag(); 
			}
			
			final Map<String, Object> itemDataMap = mData.get(i);
			if (itemDataMap != null) {
				if (itemDataMap.get("desp") != null) {
					holder.right_desp.setText("" + itemDataMap.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				}else {
					holder.right_desp.setVisibility(View.GONE);
				}
				if (itemDataMap.get("desp1") != null) {
					holder.desp_detail.setText("" + itemDataMap.get("desp1"));
					holder.desp_detail.setVisibility(View.VISIBLE);
				}else {
					holder.desp_detail.setVisibility(View.GONE);;
				}
				if (itemDataMap.get("title") != null) {
					holder.title.setText("" + itemDataMap.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				}else {
					holder.title.setVisibility(View.GONE);
				}
				if(itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0) {
					holder.img.setImageResource((Integer) itemDataMap.get("img"));
					holder.img.setVisibility(View.VISIBLE);
				}else {
					holder.img.setVisibility(View.GONE);
				}

				if(itemDataMap.get("enable") != null && (Boolean) itemDataMap.get("enable")) {
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				}else {
					// INVISIBLE rather than GONE keeps the arrow's space, so disabled and enabled
					// rows line up.
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				// The listener is set again on every bind because a recycled bar still holds the
				// listener of its previous row.
				addClickListener(itemDataMap, holder, i);
			}
			return view;
		}

		private void addClickListener(final Map<String, Object> itemDataMap, ViewHolder holder, int position) {
				holder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows are told apart by comparing their title with the string resources,
						// so renaming a row's label changes which action it gets. A row with an
						// image, the named row when scene_id is nonzero, always goes to rename.
						String title = (String) itemDataMap.get("title");
						if ((itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0) 
								|| title.equals(getString(R.string.qpp_scene_name))){
							showEditNameDialog(title);//只要点击 item的箭头就可以重命名
						}else 
							if (title.equals(getString(R.string.tea_scene_desp))) {
							gotoDetailPage();
						}else if (title.equals(getString(R.string.tea_scene_cook_time))) {
							showChooseDialog(SHOW_CHOOSE_DIALOG_COOKTIME, title);
						}else if (title.equals(getString(R.string.tea_scene_save_temp))) {
							showChooseDialog(SHOW_CHOOSE_DIALOG_KEEPTEMPER, title);
						}
					}
				});
		}
		
		/**
		 * Set by getChooseDialogMainView and read by the OK handler, so OK reads the wheel of the
		 * most recently built picker.
		 */
		WheelView wheel1;
		protected void showChooseDialog(final int dialog_type, String title) {
			System.out.println("---title: " + title);
			color_2 = getResources().getColor(R.color.dark);
			CustomDialog cDialog = new CustomDialog(QianpaPotSceneItemActivity.this);
			cDialog.setCancelable(true);
			cDialog.setTitle("选择"+ title);
			cDialog.setCancelable(true);
			cDialog.setView(getChooseDialogMainView(dialog_type, title));
			cDialog.setOutsideCancelable(true);
			cDialog.setTitleLineVisible(true);
			cDialog.setTitleColor(color_2);
			cDialog.setBtnTextColor(color_2);
			cDialog.setBgRid(R.color.white);
			cDialog.setPositiveButton(getString(R.string.common_ok), 
					new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence item) {
					// The offsets added here must equal the first value of each list in
					// getChooseDialogMainView. Example: mode 2, wheel index 15 gives 30 + 15 = 45
					// minutes. Temperature index 10 gives 55 ℃. For a mode outside 1 to 5,
					// cook_time stays unchanged.
					switch (dialog_type) {
					case SHOW_CHOOSE_DIALOG_COOKTIME:
						switch (mode) {
						case 0x01:
							sceneParam.cook_time = wheel1.getCurrentItems() + 20;
							break;
						case 0x02:
							sceneParam.cook_time = wheel1.getCurrentItems() + 30;
							break;
						case 0x03:
							sceneParam.cook_time = wheel1.getCurrentItems() + 60;
							break;
						case 0x04:
							sceneParam.cook_time = wheel1.getCurrentItems() + 60;
							break;
						case 0x05:
							sceneParam.cook_time = wheel1.getCurrentItems() + 40;
							break;
						default:
							break;
						}
						break;
					case SHOW_CHOOSE_DIALOG_KEEPTEMPER:
						sceneParam.warm_temp = wheel1.getCurrentItems() + 45;
						break;
					default:
						break;
					}
					// Rebuilds the rows so the new value shows at once.
					setData();
					dialog.dismiss();
				}
			});
			cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence item) {
					dialog.dismiss();
				}
			});
			cDialog.show();
		}
		
		/**
		 * The view holds three wheels; only the first is used, and the hour and minute wheels are
		 * hidden.
		 */
		private View getChooseDialogMainView(int dialog_type, String title) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.plug_time_layout, null);
			wheel1 = (WheelView) view.findViewById(R.id.desp);
			wheel1.setCyclic(false);
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			WheelView wheel2 = (WheelView) view.findViewById(R.id.hour);
			WheelView wheel3 = (WheelView) view.findViewById(R.id.mins);
			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);
			ArrayList<String> strs = new ArrayList<String>();
			switch (dialog_type) {
			case SHOW_CHOOSE_DIALOG_COOKTIME:
				// Each mode has its own minute range: 1 is 20 to 60, 2 is 30 to 120, 3 is 60 to
				// 180, 4 is 60 to 120, 5 is 40 to 120. Index = cook_time minus the range start.
				// Below the start, modes 1 and 3 select index 0, mode 2 selects index 30 (60 min),
				// modes 4 and 5 select index 20 (80 and 60 min). Example: mode 3, 90 minutes gives
				// index 30. Any other mode gets an empty list.
				switch (mode) {
				case 0x01:
					for (int i = 20; i <= 60; i++) {
						strs.add(String.valueOf(i) + " 分钟");
					}
					if (sceneParam.cook_time < 20) {
						wheel1.setCurrentItem(0);
					}else {
						wheel1.setCurrentItem(sceneParam.cook_time - 20);// 第一次显示的时候要定位到当前的值
					}
					break;
				case 0x02:
					for (int i = 30; i <= 120; i++) {
						strs.add(String.valueOf(i) + " 分钟");
					}
					if (sceneParam.cook_time < 30) {
						wheel1.setCurrentItem(30);
					}else {
						wheel1.setCurrentItem(sceneParam.cook_time - 30);// 第一次显示的时候要定位到当前的值
					}
					break;
				case 0x03:
					for (int i = 60; i <= 180; i++) {
						strs.add(String.valueOf(i) + " 分钟");
					}
					if (sceneParam.cook_time < 60) {
						wheel1.setCurrentItem(0);
					}else {
						wheel1.setCurrentItem(sceneParam.cook_time - 60);// 第一次显示的时候要定位到当前的值
					}
					break;
				case 0x04:
					for (int i = 60; i <= 120; i++) {
						strs.add(String.valueOf(i) + " 分钟");
					}
					if (sceneParam.cook_time < 60) {
						wheel1.setCurrentItem(20);
					}else {
						wheel1.setCurrentItem(sceneParam.cook_time - 60);// 第一次显示的时候要定位到当前的值
					}
					break;
				case 0x05:
					for (int i = 40; i <= 120; i++) {
						strs.add(String.valueOf(i) + " 分钟");
					}
					if (sceneParam.cook_time < 40) {
						wheel1.setCurrentItem(20);
					}else {
						wheel1.setCurrentItem(sceneParam.cook_time - 40);// 第一次显示的时候要定位到当前的值
					}
					break;
				default:
					break;
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				break;
			case SHOW_CHOOSE_DIALOG_KEEPTEMPER:
				// Keep-warm choices are 45 to 70 ℃ in steps of 1, so 26 entries; 60 ℃ selects
				// index 15.
				for (int i = 45; i <= 70; i++) {
					strs.add(String.valueOf(i) + " ℃");
				}
				wheel1.setCurrentItem(sceneParam.warm_temp - 45);// 第一次显示的时候要定位到当前的值
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				break;
			default:
				break;
			}
			return view;
		}
		
		protected void gotoDetailPage() {
			// The launching bundle itself is forwarded with scene_id added, so handle and mode
			// reach the detail page unchanged.
			Intent intent = new Intent(QianpaPotSceneItemActivity.this, QianpaPotSceneDeatilActivity.class);
			Extras.putInt("scene_id", scene_id);
			intent.putExtras(Extras);
			startActivity(intent);
		}
	}
	
	public class ViewHolder {
		JustifyTextView desp_detail;
		TextView title;
		TextView desp1;
        TextView desp2;
        TextView right_desp;
        ImageView arrow,img;
        RelativeLayout bar;
        
        /**
         * A null view leaves every field null. desp1 and desp2 are looked up but getView never
         * sets them.
         */
        public void initViewHolder(View view) {
			if (view != null) {
				title = (TextView)view.findViewById(R.id.txt_list_teascene_desp1);
                desp1 = (TextView)view.findViewById(R.id.txt_list_teascene_desp2);
                desp2 = (TextView)view.findViewById(R.id.txt_list_teascene_desp3);
                right_desp = (TextView)view.findViewById(R.id.txt_list_teascene_state);
                desp_detail = (JustifyTextView) view.findViewById(R.id.txt_list_teascene_desp_detail);
                arrow = (ImageView) view.findViewById(R.id.img_item_choose);
                img = (ImageView) view.findViewById(R.id.img_list_teascene);
                bar = (RelativeLayout) view.findViewById(R.id.rel_list_teascene);
			}
		}
	}
	
	private void showEditNameDialog(final String tile) {
		int dialogColor=getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		// The field starts with the clicked row's title. For scene_id 0 that is the fixed label,
		// not the current sname.
		dialog.setEditText(tile);
		dialog.setEditHintText("请输入您的专用名称");
		dialog.addEditTextWatcher(new EditTextWatcher(31));
		dialog.setTitle("您的专用名称");
		dialog.setTitleTextColor(dialogColor);
		dialog.setButtonTextColor(dialogColor);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(dialogColor);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setLineColor(dialogColor);
		// The dimension is read in pixels and turned back into sp, since the dialog's size is
		// given in sp.
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(this,titleSize), TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dev_name = dialog.getTypeString();
				// An empty entry keeps the dialog open with a prompt. A nonempty one replaces
				// sname and rebuilds the rows, but the window title is not changed here.
				if (dev_name != null && dev_name.length() > 0) {
					sname = dev_name;
					setData();
					dialog.dismiss();
				} else {
					AlertToast.showAlert(QianpaPotSceneItemActivity.this, getString(R.string.slave_input_name));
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
}
