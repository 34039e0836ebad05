/*
 * Shows and edits one scene of a device: its name, keep-warm time, keep-warm temperature and an
 * ordered list of cooking steps. getDevInfo finds the scene by scene_id or falls back to a
 * default, fills the header views and copies the steps into actionsList, which backs the
 * ListAdapter rows. A list holding a single null entry stands for "no steps" and draws only a
 * centred add button. Each step is edited in QianpaPobijiActionActivity, started with request code
 * 100, and onActivityResult applies the result to actionsList. The save title button writes
 * actionsList back into the scene, hands it to CLib.ClQPPbjModifyScene and closes the page.
 */
package com.galmevo.pobiji.qianpa;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.QianpaPbjAction;
import com.ixnezo.clib.QianpaPbjHotInfo;
import com.ixnezo.clib.QianpaPbjInfo;
import com.ixnezo.clib.QianpaPbjMixInfo;
import com.ixnezo.clib.QianpaPbjScene;
import com.ixnezo.devtype.PobijiQpDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class QianpaPobijiSceneItemActivity extends BaseActivity {

	/**
	 * Dialog type codes. showChooseDialog builds its wheel from one of these, and its OK listener
	 * uses the same code to pick which scene field to write.
	 */
	private static final int SHOW_CHOOSE_DIALOG_TIME = 2;
	private static final int SHOW_CHOOSE_DIALOG_TEMPER = 3;
	/**
	 * The scene under edit. The name, time and temperature dialogs change this object in place,
	 * and save sends the same object.
	 */
	private QianpaPbjScene scene;
	private int handle = 0;
	private int scene_id = 0;
	/**
	 * Invariant: the list holds either one null placeholder or only real steps. getCount, save and
	 * onActivityResult all rely on this.
	 */
	private ArrayList<QianpaPbjAction> actionsList = new ArrayList<QianpaPbjAction>();
	private Bundle Extras;
	private ListAdapter myAdapter;
	/**
	 * Loaded from R.color.background by initColor and used to tint both add icons in every row.
	 */
	private int colorGray;
	private LinearLayout lin_edit_up, lin_time, lin_temper;
	private ImageView img_pan_diy, img_time, img_temper;
	private TextView txt_time, txt_temper;
	private Button btn_pan_img;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras, handle and scene_id stay 0, so getDevInfo falls back to the default
		// scene.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			scene_id = Extras.getInt("scene_id", 0);
		}
		initColor();
		setContentView(R.layout.page_pbj_scene_edit);
		addSaveBtn();
		setTitle("自定义");
		// getDevInfo writes to btn_pan_img, txt_time and txt_temper, and setData calls myAdapter,
		// so initSubView must already have assigned them by this point.
		getDevInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Searches only the first scene_num entries of the device's scene array. The first one whose
	 * scene_id matches becomes the edited scene.
	 */
	private void getDevInfo() {
		QianpaPbjInfo pbjInfo = PobijiQpDev.getPobijiInfo(isPhoneUser,handle);
		if (pbjInfo != null && pbjInfo.scene != null) {
			for (int i = 0; i < pbjInfo.scene_num; i++) {
				if (pbjInfo.scene[i].scene_id == scene_id) {
					scene = pbjInfo.scene[i];
					break;
				}
			}
		}
		// A scene_id of 0 always gives the default scene, even if a device scene has id 0. The
		// default is also used when no scene matches.
		if (scene == null || scene_id == 0)
			scene = PobijiQpDev.getSceneDefualt();
		btn_pan_img.setText(scene.name);
		// A warm_time of 0 shows the "no keep-warm" text. Any other value shows minutes, for
		// example 60 gives "60分钟".
		if (scene.warm_time == 0)
			txt_time.setText("不保温");
		else
			txt_time.setText(new StringBuilder(scene.warm_time + "").append("分钟").toString());
		txt_temper.setText(new StringBuilder(scene.warm_temp + "").append("度").toString());

		setData();
	}

	/**
	 * Rebuilds actionsList from the scene. Only the first step_count entries of scene.action are
	 * copied. A missing array or a step_count of 0 gives the single null placeholder.
	 */
	private void setData() {
		if (actionsList != null)
			actionsList.clear();
		if (scene.action == null || scene.step_count == 0) {
			actionsList.add(null);
		} else {
			for (int i = 0; i < scene.step_count; i++)
				actionsList.add(scene.action[i]);
		}
		myAdapter.notifyDataSetChanged();
	}

	private void addSaveBtn() {
		addTitleButton("保存",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// If only the placeholder is present, the array holds one null element and
				// step_count is set to 0 on the next line.
				scene.action = list2Array(actionsList);
				// Checking element 0 is enough, because of the invariant: a null first entry means
				// the list is the placeholder alone.
				if(actionsList.get(0)==null)scene.step_count=0;
				else scene.step_count = actionsList.size();
				// The modified scene is passed to the library, and the page closes without waiting
				// for any reply.
				CLib.ClQPPbjModifyScene(handle, scene);
				finish();
			}
		});
	}
	/**
	 * 基本控件点击回调接口
	 * 
	 * @param v 系统回调的view对象
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		// These three ids are registered through setOnClickListner in initSubView.
		switch (v.getId()) {
		case R.id.lin_time:
			showChooseDialog(SHOW_CHOOSE_DIALOG_TIME);
			break;
		case R.id.lin_temper:
			showChooseDialog(SHOW_CHOOSE_DIALOG_TEMPER);
			break;
		case R.id.btn_pan_img:
			showNameEditDialog();
			break;
		}
	}

	/**
	 * Edits the scene name. OK with non-empty text updates scene.name and the button label, then
	 * closes the dialog. Cancel closes it with no change.
	 */
	private void showNameEditDialog() {
		final int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setEditText(scene.name);
		dialog.setEditHintText("请输入您的专用名称");
		dialog.addEditTextWatcher(new EditTextWatcher(31));
		dialog.setTitle("您的专用名称");
		dialog.setTitleTextColor(dialogColor);
		dialog.setButtonTextColor(dialogColor);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(dialogColor);
		dialog.initEditInputType();
		dialog.setCancelable(true); // 返回键关闭
		dialog.setLineColor(dialogColor);
		// The pixel size is turned into sp so that setTitleSize with COMPLEX_UNIT_SP draws the
		// same size.
		float titleSize = getResources().getDimensionPixelSize(com.galmevo.airplug.R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));

		dialog.setPositiveButton(getString(R.string.common_ok), new android.view.View.OnClickListener() { // 确定
					@Override
					public void onClick(View v) {

						String dev_name = dialog.getTypeString();
						// Empty or null input shows a toast and leaves the dialog open for another
						// try.
						if (dev_name != null && dev_name.length() > 0) {
							scene.name = dev_name;
							btn_pan_img.setText(scene.name);
							dialog.dismiss();
						} else {
							AlertToast.showAlert(QianpaPobijiSceneItemActivity.this, getString(R.string.slave_input_name));
						}
					}
				});

		dialog.setNegativeButton(getString(R.string.common_cancle), new android.view.View.OnClickListener() { // 取消
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Uses only the first wheel; the other two are hidden. For time, index 0 is the cancel label
	 * and index i means 30*i minutes, up to 120. For temperature, the 31 entries are 40 to 70
	 * degrees.
	 */
	private void showChooseDialog(final int type) {
		// Returns without a dialog if no scene is loaded.
		if (scene == null)
			return;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);
		final WheelView wheel1 = (WheelView) view.findViewById(R.id.desp);
		wheel1.setCyclic(false);
		wheel1.setLabel("");
		wheel1.SetTimerWheel(-1);
		final WheelView wheel2 = (WheelView) view.findViewById(R.id.hour);
		final WheelView wheel3 = (WheelView) view.findViewById(R.id.mins);
		wheel2.setVisibility(View.GONE);
		wheel3.setVisibility(View.GONE);
		ArrayList<String> strs = new ArrayList<String>();
		switch (type) {
		case SHOW_CHOOSE_DIALOG_TIME:
			strs.add(getString(R.string.tea_xiaodu_canel));
			for (int i = 1; i <= 4; i++)
				strs.add(new StringBuilder(30 * i + "").append("分钟").toString());
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			// Index is warm_time/30 with integer division, so 90 gives index 3. A time such as 45
			// gives index 1 and becomes 30 if confirmed.
			wheel1.setCurrentItem(scene.warm_time / 30);
			break;
		case SHOW_CHOOSE_DIALOG_TEMPER:
			for (int i = 40; i <= 70; i++)
				strs.add(new StringBuilder(i + "").append("℃").toString());
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			// Index is warm_temp minus 40, so 55 degrees gives index 15.
			wheel1.setCurrentItem(scene.warm_temp - 40);
			break;
		}

		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setCancelable(true); // 返回键关闭
		cDialog.setTitle("请选择");
		cDialog.setTitleColor(getResources().getColor(R.color.background));
		cDialog.setCancelable(true); // 返回键关闭

		cDialog.setView(view);
		cDialog.setOutsideCancelable(true);
		cDialog.setTitleLineVisible(true); // 显示分割线
		cDialog.setTitleColor(getResources().getColor(R.color.background));

		cDialog.setBtnTextColor(getResources().getColor(R.color.background));
		cDialog.setBgRid(R.color.white);
		cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				switch (type) {
				case SHOW_CHOOSE_DIALOG_TIME:
					// Reverses the mapping: index 3 gives 90 minutes, and index 0 gives 0, which
					// shows the "no keep-warm" text.
					scene.warm_time = wheel1.getCurrentItems() * 30;
					if (scene.warm_time == 0)
						txt_time.setText("不保温");
					else
						txt_time.setText(new StringBuilder(scene.warm_time + "").append("分钟").toString());
					break;
				case SHOW_CHOOSE_DIALOG_TEMPER:
					// Index 15 gives 55 degrees.
					scene.warm_temp = wheel1.getCurrentItems() + 40;
					txt_temper.setText(new StringBuilder(scene.warm_temp + "").append("度").toString());
					break;
				}
				dialog.dismiss();
			}
		});

		cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
			}
		});
		cDialog.show();
	}

	/**
	 * An empty list gives null, not an empty array. Otherwise entries are copied in order,
	 * including a null placeholder.
	 */
	protected QianpaPbjAction[] list2Array(ArrayList<QianpaPbjAction> actionsList) {
		QianpaPbjAction[] actions;
		if (actionsList.size() == 0)
			actions = null;
		else {
			actions = new QianpaPbjAction[actionsList.size()];
			for (int i = 0; i < actionsList.size(); i++)
				actions[i] = actionsList.get(i);
		}
		return actions;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used by sartActionForResult. Only a result code of 100 is
		// applied; any other result leaves the list as it was.
		if (requestCode == 100 && resultCode == 100) {
			if (data != null) {
				// These defaults apply when the step activity omits an extra. For example, a
				// missing data_type counts as 1.
				int pos = data.getIntExtra("pos", 0);
				int oper = data.getIntExtra("oper", 0);
				int data_type = data.getIntExtra("data_type", 1);
				int h_temp = data.getIntExtra("h_temp", 35);
				int h_time = data.getIntExtra("h_time", 1);
				int m_freq = data.getIntExtra("m_freq", 1);
				int m_gear = data.getIntExtra("m_gear", 1);
				int m_time = data.getIntExtra("m_time", 1);
				QianpaPbjAction action = new QianpaPbjAction();
				action.data_type = data_type;
				// data_type 1 fills h_info and data_type 2 fills m_info. Any other value leaves
				// both null.
				if (data_type == 1) {
					action.h_info = new QianpaPbjHotInfo();
					action.h_info.temp = h_temp;
					action.h_info.time = h_time;
				} else if (data_type == 2) {
					action.m_info = new QianpaPbjMixInfo();
					action.m_info.freq = m_freq;
					action.m_info.gear = m_gear;
					action.m_info.time = m_time;
				}
				// oper 2 replaces the row at pos. oper 1 inserts after pos: from [A,B] with pos 1,
				// the new step goes to index 2. Other oper values change nothing, but the list
				// still refreshes.
				if (oper == 2)
					actionsList.set(pos, action);
				else if (oper == 1) {
					// The placeholder is dropped first, so with pos 0 the size becomes 0 and the
					// new step goes in at index 0.
					if (actionsList.size() == 1 && actionsList.get(0) == null)
						actionsList.clear();
					if (pos < actionsList.size())
						actionsList.add(pos + 1, action);
					else
						actionsList.add(pos, action);
				}
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rows read actionsList directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return actionsList == null ? 0 : actionsList.size();
		}

		@Override
		public Object getItem(int i) {
			return actionsList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.liststyle_qp_pbj_action, null);
				holder = new ViewHolder();
				holder.initViewHolder(view);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			final QianpaPbjAction action = actionsList.get(i);
			if (action == null)
				showCenterAdd(holder, true);
			else {
				showCenterAdd(holder, false);
				// Step numbers are shown 1-based.
				holder.txt_step.setText(String.valueOf(i + 1));
				holder.txt_action.setText(String.valueOf(PobijiQpDev.getActionDesp(action)));
				// With exactly 9 entries, the row's add icon is hidden, so row inserts stop at 9
				// steps.
				if (actionsList.size() == 9)
					holder.img_add.setVisibility(View.INVISIBLE);
				else
					holder.img_add.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind because a recycled row would otherwise keep
			// the action and position of the item it showed before.
			addClickListener(action, holder, i);
			return view;
		}

		private void addClickListener(final QianpaPbjAction action, ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the placeholder inserts a step (oper 1). Tapping a real step edits
					// it (oper 2).
					if (action == null)
						sartActionForResult(action, position, 1);
					else
						sartActionForResult(action, position, 2);
				}
			});
			holder.img_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sartActionForResult(action, position, 1);
				}
			});
			holder.img_add_center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sartActionForResult(action, position, 1);
				}
			});
			holder.img_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the step shown in this row.
					actionsList.remove(position);
					// keep the empty placeholder so a step can be added again
					if (actionsList.isEmpty())
						actionsList.add(null);
					myAdapter.notifyDataSetChanged();
				}
			});

		}

		/**
		 * Opens the step editor with oper, pos and the current list size. When action is non-null,
		 * its type and whichever of h_info and m_info are set are also passed as initial values.
		 */
		protected void sartActionForResult(QianpaPbjAction action, int pos, int oper) {
			Intent intent = new Intent();
			intent.setClass(QianpaPobijiSceneItemActivity.this, QianpaPobijiActionActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("oper", oper);
			mBundle.putInt("pos", pos);
			// When the list holds only the placeholder, the size sent here is 1.
			mBundle.putInt("step_count", actionsList.size());
			if (action != null) {
				mBundle.putInt("data_type", action.data_type);
				if (action.h_info != null) {
					mBundle.putInt("h_temp", action.h_info.temp);
					mBundle.putInt("h_time", action.h_info.time);
				}
				if (action.m_info != null) {
					mBundle.putInt("m_freq", action.m_info.freq);
					mBundle.putInt("m_gear", action.m_info.gear);
					mBundle.putInt("m_time", action.m_info.time);
				}
			}
			intent.putExtras(mBundle);
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * True shows only the centred add icon. False shows the step number, description, add and
	 * arrow icons, and hides the centred one.
	 */
	public void showCenterAdd(ViewHolder holder, boolean showCenterAdd) {
		if (showCenterAdd) {
			holder.txt_step.setVisibility(View.GONE);
			holder.txt_action.setVisibility(View.GONE);
			holder.img_add.setVisibility(View.GONE);
			holder.img_arrow.setVisibility(View.GONE);
			holder.img_add_center.setVisibility(View.VISIBLE);
		} else {
			holder.txt_step.setVisibility(View.VISIBLE);
			holder.txt_action.setVisibility(View.VISIBLE);
			holder.img_add.setVisibility(View.VISIBLE);
			holder.img_arrow.setVisibility(View.VISIBLE);
			holder.img_add_center.setVisibility(View.GONE);
		}
	}

	public class ViewHolder {
		TextView txt_step, txt_action;
		ImageView img_add, img_arrow, img_add_center;
		RelativeLayout bar;

		/**
		 * A null view leaves every field null.
		 */
		public void initViewHolder(View view) {
			if (view != null) {
				txt_step = (TextView) view.findViewById(R.id.txt_step);
				txt_action = (TextView) view.findViewById(R.id.txt_action);
				img_add = (ImageView) view.findViewById(R.id.txt_add);
				img_add_center = (ImageView) view.findViewById(R.id.txt_add_center);
				img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
				bar = (RelativeLayout) view.findViewById(R.id.rel_action);
				AppStyleManager.setListItemClickSelectorStyle(QianpaPobijiSceneItemActivity.this, bar);
				img_add.setColorFilter(colorGray);
				img_add_center.setColorFilter(colorGray);
			}
		}
	}

	/**
	 * 初始化layout中的所有控件
	 */
	@Override
	protected void initSubView() {
		lin_edit_up = (LinearLayout) this.findViewById(R.id.lin_edit_up);
		lin_time = (LinearLayout) findViewById(R.id.lin_time);
		lin_temper = (LinearLayout) findViewById(R.id.lin_temper);
		img_pan_diy = (ImageView) this.findViewById(R.id.img_pan_diy);
		img_time = (ImageView) findViewById(R.id.img_time);
		img_temper = (ImageView) findViewById(R.id.img_temper);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_temper = (TextView) findViewById(R.id.txt_temper);
		btn_pan_img = (Button) this.findViewById(R.id.btn_pan_img);
		list = (ListView) findViewById(R.id.lv_pan_scene);
		setViewsAttrs();
		setOnClickListner(lin_time,lin_temper,btn_pan_img);
	}

	/**
	 * Creates the adapter that setData later refreshes, so this must run before getDevInfo.
	 */
	private void setViewsAttrs() {
		myAdapter = new ListAdapter(this);
		list.setAdapter(myAdapter);
		lin_edit_up.setVisibility(View.VISIBLE);
		img_pan_diy.setImageResource(R.drawable.pbj_scene_diy);
		img_time.setColorFilter(main_color);
		img_temper.setColorFilter(main_color);
	}

	private void initColor() {
		colorGray = getResources().getColor(R.color.background);
	}
}
