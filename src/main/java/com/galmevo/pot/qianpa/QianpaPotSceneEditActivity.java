/*
 * Edits one cooking scene of a tea-pot device, identified by the handle and tea_scene_id intent
 * extras, by showing its parameters as a list of rows and saving them back to the device. onStart
 * loads the scene's parameter block, or defaults, into sceneParam, and setData rebuilds mData with
 * a row layout chosen by scene id, which TimerListAdapter renders. Tapping a row opens either a
 * text dialog (scene name, DIY description) or a wheel picker, and confirming writes into
 * sceneParam or sname and calls setData again. The Save button sends the scene through
 * QianpaTeaInfo.QpcpSceneModify. CallbackHandler closes the screen after the device reports
 * success, storing the DIY description in SharedPreferences first.
 */
package com.galmevo.pot.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.MyUtils;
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

/**
 * Scene ids 1 to 7 have their own fixed layouts, other ids below 5000 are preset tea scenes, and
 * ids from 5000 up, plus 0 for a scene not yet created, are DIY scenes whose description text is
 * user-editable and stored locally.
 */
@SuppressLint("InflateParams")
public class QianpaPotSceneEditActivity extends BaseActivity {

	private ListView lv_timer_list;
	private TimerListAdapter myTimerAdapter;
	/**
	 * Row models for the list; each map holds the keys written by addItemMap and is read back by
	 * TimerListAdapter.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Compared against obj_handle in CallbackHandler so that only events for this device are acted
	 * on.
	 */
	private int handle = 0;// 场景列表过来的HANDLE

	/**
	 * Replaced in getDevInfo on every onStart; the pickers and every setData branch write its
	 * fields directly, and Save sends it as the scene's com_param.
	 */
	private QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
	private int tea_scene_id = 0;
	/**
	 * Unix seconds stamped on Save; for a new scene (id 0) getSceneItem finds the entry the device
	 * created by matching this value.
	 */
	private int creatTime;
	private String sname;

	/**
	 * Colour for the wheel picker's title and buttons; the row click handler sets it to
	 * R.color.dark just before showChooseDialog reads it.
	 */
	private int color_2;
	/**
	 * Set only by event 1297; event 4 closes the screen only while this is true, and the failure,
	 * limit and unknown events for this handle clear it.
	 */
	private boolean isControlOk = false;
	private Bundle Extras;

	/**
	 * Picker kinds for showChooseDialog; each selects both the wheel contents and the sceneParam
	 * field written on confirm.
	 */
	private static final int SHOW_CHOOSE_DIALOG_METHOD = 1;
	private static final int SHOW_CHOOSE_DIALOG_ADD_WATER = 2;
	private static final int SHOW_CHOOSE_DIALOG_HEAT_TEMPER = 3;
	private static final int SHOW_CHOOSE_DIALOG_WATER_TIME = 4;
	private static final int SHOW_CHOOSE_DIALOG_THEMAL_TEMPER = 5;
	private static final int SHOW_CHOOSE_DIALOG_THEMAL_TIME = 6;
	private static final int SHOW_CHOOSE_DIALOG_POWER = 7;

	/**
	 * Modes of showEditNameDialog: edit sname, or edit sDiyDetail.
	 */
	private static final int EDIT_DIALOG_TYPE_NAME = 1;
	private static final int EDIT_DIALOG_TYPE_DIYDETAIL = 2;

	private static final String PREF_DEATIL = "QPCP_DiyDetail";
	private SharedPreferences sPreferencesDetail;
	/**
	 * Free-text description of a DIY scene, loaded in onCreate and saved in CallbackHandler under
	 * the key from getDiyDetailKey.
	 */
	private String sDiyDetail;
	private QianpaTeaInfo teaInfo;

	@Override
	protected void initSubView() {
		// Binds the adapter to mData once; later changes reach the list through
		// notifyDataSetChanged in setData.
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sPreferencesDetail = getSharedPreferences(PREF_DEATIL, MODE_PRIVATE);
		// handle and tea_scene_id stay 0 when the intent carries no extras; Extras is kept so
		// gotoDeatilPage can forward it.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			tea_scene_id = Extras.getInt("tea_scene_id", 0);// y用来区分自定义的场景创建参数的识别
		}
		System.out.println("-----我是锅的QianpaPotSceneEditActivity ");
		QianpaTeaSenceItem senceItem = TeapotQpDev.getSceneById(tea_scene_id, isPhoneUser, handle);
		sname = TeapotQpDev.getSceneNameById(tea_scene_id, senceItem);

		// Only DIY scenes load a stored description; an empty key means the device or the scene
		// entry was not found, so nothing is read.
		if (tea_scene_id >= 5000 || tea_scene_id == 0) {
			String key = getDiyDetailKey();
			if (key != null && !key.equals(""))
				sDiyDetail = TeapotQpDev.getDiyDespDetail(this, sPreferencesDetail, key);
		}
		setContentView(R.layout.plug_timer_list);
		// Only the title-bar button is added here; the list content is built later in onStart
		// through getDevInfo.
		addSaveBtn();
		setTitle(sname);

	}

	private void addSaveBtn() {
		addTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new scene entry from the current editing state; com_param refers to the
				// same sceneParam object, so the index assignment below still reaches the entry
				// that is sent.
				QianpaTeaSenceItem senceItem = new QianpaTeaSenceItem();
				senceItem.scene_id = tea_scene_id;
				senceItem.name = sname;
				senceItem.com_param = sceneParam;
				// Kept in creatTime so that, for a new scene, getSceneItem can later locate the
				// entry the device created.
				creatTime = (int) (System.currentTimeMillis() / 1000);
				senceItem.create_time = creatTime;

				// Maps the scene id to the index sent with the parameters: ids 1, 3, 4 and 5 give
				// 1 to 4, ids 6 and 7 give 2 and 3, and any other id gives id minus 3, e.g. id 10
				// gives 7 and id 5001 gives 4998.
				switch (tea_scene_id) {
				case 1:
					sceneParam.index = 1;
					break;
				case 3:
					sceneParam.index = 2;
					break;
				case 4:
					sceneParam.index = 3;
					break;
				case 5:
					sceneParam.index = 4;
					break;
				case 6:
					sceneParam.index = 2;
					break;
				case 7:
					sceneParam.index = 3;
					break;
				default:
					sceneParam.index = tea_scene_id - 3;
					break;
				}
				// The return value is not used; success or failure is handled by the 1297 and 1298
				// events in CallbackHandler.
				QianpaTeaInfo.QpcpSceneModify(handle, senceItem);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the parameters and rebuilds the rows each time the screen starts.
		getDevInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the local storage key as formatted serial number, scene id and creation time joined
	 * by underscores; returns an empty string when the device or the scene entry cannot be found,
	 * which callers treat as no key.
	 */
	private String getDiyDetailKey() {
		String key = "";
		DevInfo dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
		QianpaTeaSenceItem item = getSceneItem();
		if (dev != null && item != null)
			key = MyUtils.FormatSn(dev.sn) + "_" + item.scene_id + "_" + item.create_time;
		return key;

	}

	/**
	 * Looks the scene up in the device's scene list: by scene_id for an existing scene, or, when
	 * tea_scene_id is 0, by create_time equal to creatTime, which is only set once Save has been
	 * pressed. Also refreshes the teaInfo field, and returns null when the device info, its scene
	 * list or a match is absent.
	 */
	private QianpaTeaSenceItem getSceneItem() {
		System.out.println("-DSD酸--tea_scene_id； " + tea_scene_id);
		teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
		if (teaInfo != null)
			if (teaInfo.scene != null)
				if (teaInfo.scene.num > 0) {
					// Only the first scene.num slots are scanned, and null slots are skipped.
					for (int i = 0; i < teaInfo.scene.num; i++) {
						QianpaTeaSenceItem item = teaInfo.scene.scene[i];
						if (item != null) {
							if (tea_scene_id != 0) {
								System.out.println("--风动旛动-item.scene_id； " + item.scene_id);
								if (item.scene_id == tea_scene_id) {
									return teaInfo.scene.scene[i];
								}
							} else {
								if (item.create_time == creatTime)
									return teaInfo.scene.scene[i];
							}
						}
					}

				}

		return null;
	}

	/**
	 * Prefers the parameters stored on the device and falls back to id-specific defaults when the
	 * scene is not found or has no parameter block, so setData is not handed a null sceneParam
	 * from this path.
	 */
	private void getDevInfo() {
		QianpaTeaSenceItem item = getSceneItem();
		if (item != null)
			sceneParam = item.com_param;
		else
			sceneParam = null;

		if (sceneParam == null) {
			sceneParam = TeapotQpDev.setSceneDefualtParamsById(tea_scene_id);

		}

		setData();
	}

	/**
	 * Clears and refills mData for the current scene id, then refreshes the list; it runs after
	 * loading and after every confirmed dialog, so shown values are re-read from sceneParam each
	 * time.
	 */
	protected void setData() {
		if (mData != null) {
			mData.clear();
		}
		// Ids 1 to 7 have dedicated layouts; other ids below 5000 are preset tea scenes, and the
		// rest, including 0, are DIY scenes.
		switch (tea_scene_id) {
		case 1:
			setHeatWaterData();
			break;
		case 5:
			setBoilGaodianData();
			break;

		case 4:
			setSteamZaodianData();
			break;

		case 3:
			setPowdMilkData();
			break;

		case 6:
			setSteamAggData();
			break;

		case 7:
			setTeaFlowerData();
			break;
		case 2:
			setTeaYangsheng();
			break;
		default:
			if (tea_scene_id < 5000 && tea_scene_id != 0)
				setTeaData();
			else
				setDIYData();

			break;
		}
		myTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * Scene 2 rows: name, fixed method, a warning text, description, and editable heat time,
	 * keep-warm temperature, keep-warm time and power; action is pinned to 1 on every rebuild.
	 */
	private void setTeaYangsheng() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_yangshengcha),
				false);

		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);

		addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		// A keep-warm time of 0 is shown as no keep-warm instead of 0 hours; each layout that
		// shows this row repeats the same rule.
		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);

		// power is stored in hundreds of watts, so 8 is shown as 800W.
		addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power + "00W", null, true);

		sceneParam.action = 1;
	}

	/**
	 * DIY layout, the only one whose name row is enabled so the name can be edited, and the only
	 * one exposing water intake time and heat temperature; the description row shows sDiyDetail.
	 */
	private void setDIYData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, true);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, sDiyDetail, true);

		addItemMap(getString(R.string.tea_scene_inwater_time), 0,
				sceneParam.water_time + getString(R.string.timeformat_second, false), null, true);
		addItemMap(getString(R.string.tea_scene_hot_temp), 0, sceneParam.temp + getString(R.string.appli_temper_unit),
				null, true);
		addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);

		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);

		addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power + "00W", null, true);

		sceneParam.action = 1;
	}

	/**
	 * Preset tea layout: heat time and power are display-only, and after the rows are built the
	 * heat-related fields are forced to fixed values and to this tea's default time, so only the
	 * keep-warm settings remain editable.
	 */
	private void setTeaData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		// The heat-time row is hidden when time is 0 and otherwise shows the tea's default; after
		// the first rebuild time holds that default, because it is overwritten below.
		if (sceneParam.time != 0)
			addItemMap(getString(R.string.tea_scene_hot_time), 0, TeapotQpDev.getDefultTeaTime(tea_scene_id) + "分钟",
					null, false);

		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);

		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);

		addItemMap(getString(R.string.tea_param_power), 0, "200" + "W", null, false);

		sceneParam.action = 1;

		sceneParam.power = 2;// 200w
		sceneParam.temp = 100;
		sceneParam.water_time = 100;
		sceneParam.time = TeapotQpDev.getDefultTeaTime(tea_scene_id);
	}

	/**
	 * Scene 7 layout: heat time stays editable, while power is shown as 200W without touching
	 * sceneParam.power.
	 */
	private void setTeaFlowerData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);

		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);

		addItemMap(getString(R.string.tea_param_power), 0, "200" + "W", null, false);

		sceneParam.action = 1;
	}

	/**
	 * Scene 5 layout: action 2, a warning and an editable cook time; that row opens the WATER_TIME
	 * picker, whose range for this id is 5 to 30 minutes.
	 */
	private void setBoilGaodianData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_zongzi), false);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟", null, true);

		sceneParam.action = 2;
	}

	/**
	 * Scene 4 layout, same shape as scene 5 with its own warning; the picker offers 1 to 60
	 * minutes.
	 */
	private void setSteamZaodianData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_pastry), false);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟", null, true);

		sceneParam.action = 2;

	}

	/**
	 * Scene 1 layout: only the keep-warm temperature and time are editable.
	 */
	private void setHeatWaterData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		sceneParam.action = 1;
	}

	/**
	 * Scene 6 layout: cook time goes through getEggCookTime so the 3, 6 and 8 minute presets show
	 * their labels.
	 */
	private void setSteamAggData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_egg), false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, getEggCookTime(sceneParam.time), null, true);

		sceneParam.action = 2;
	}

	/**
	 * Scene 3 layout: description plus keep-warm settings, action 1.
	 */
	private void setPowdMilkData() {
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);

		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);

		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		else
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		sceneParam.action = 1;
	}

	/**
	 * Appends one row. desp is the right-hand value, desp_detail the text shown under the title, a
	 * non-zero img_id marks the name row, and enable controls the arrow and whether the row reacts
	 * to taps.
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

	/**
	 * Events for other handles are ignored. 1297 and 1298 report success and failure of the modify
	 * request, and 62 and 1269 report that the custom-scene limit is reached.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		if (handle == obj_handle) {
			System.out.println("-senceEdit--event: " + event);
			switch (event) {
			// Closes the screen only after a success event with no event other than 4 in between;
			// the DIY description is saved first, while the key can still be resolved from the
			// device's scene list using the new create_time.
			case 4:
				if (isControlOk) {
					String key = getDiyDetailKey();
					if (key != null && !key.equals(""))
						TeapotQpDev.saveDiyDespDetail(this, sPreferencesDetail, key, sDiyDetail);
					this.finish();
				}
				break;
			case 1297:
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				isControlOk = true;
				AlertToast.showAlert(QianpaPotSceneEditActivity.this, "操作成功");
				break;

			case 1298:
				isControlOk = false;
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				AlertToast.showAlert(QianpaPotSceneEditActivity.this, "操作失败");
				break;

			case 62:
			case 1269:
				isControlOk = false;
				AlertToast.showAlert(QianpaPotSceneEditActivity.this, "已达自定义最大个数！");
				break;

			default:
				isControlOk = false;
				break;
			}
		}
	}

	/**
	 * Text dialog shared by the name row and the DIY description row; type selects which field is
	 * prefilled and written. An empty name is rejected with a toast and the dialog stays open,
	 * while an empty description is accepted.
	 */
	private void showEditNameDialog(String tile, final int type) {

		// A local gray colour, separate from the color_2 field used by the wheel picker.
		final int color_2 = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);

		if (type == EDIT_DIALOG_TYPE_NAME) {
			dialog.setEditText(tile);
			dialog.setEditHintText("请输入您的专用茶名称");
			dialog.addEditTextWatcher(new EditTextWatcher(31));
			dialog.setTitle("您的专用茶名称");
		} else if (type == EDIT_DIALOG_TYPE_DIYDETAIL) {
			dialog.setEditHintText("请自定义模式说明");
			dialog.setEditText(sDiyDetail);
			dialog.addEditTextWatcher(new EditTextWatcher(1024));
			dialog.setTitle("自定义说明");
		}

		dialog.setTitleTextColor(color_2);
		dialog.setButtonTextColor(color_2);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(color_2);
		dialog.initEditInputType();

		dialog.setCancelable(true);
		dialog.setLineColor(color_2);
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dev_name = dialog.getTypeString();
				if (type == EDIT_DIALOG_TYPE_NAME)
					if (dev_name != null && dev_name.length() > 0) {
						sname = dev_name;
					} else {
						AlertToast.showAlert(QianpaPotSceneEditActivity.this,
								getString(R.string.slave_input_name));
						return;
					}
				else if (type == EDIT_DIALOG_TYPE_DIYDETAIL) {
					sDiyDetail = dev_name;
				}
				// Rebuilds so the name row or description row shows the new text; sname itself is
				// what Save sends.
				setData();
				dialog.dismiss();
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

	// Wheel picker dialog for one scene parameter
	protected void showChooseDialog(final int dialog_type, String title) {

		// Only the first wheel is used; the hour and minute wheels of the shared layout are
		// hidden. Each case fills strs and moves the wheel to the entry matching the current
		// sceneParam value, and the confirm handler applies the inverse mapping.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView wheel1 = (WheelView) view.findViewById(R.id.desp);
		wheel1.setCyclic(false);
		wheel1.setLabel("");
		wheel1.SetTimerWheel(-1);

		WheelView wheel2 = (WheelView) view.findViewById(R.id.hour);
		WheelView wheel3 = (WheelView) view.findViewById(R.id.mins);
		wheel2.setVisibility(View.GONE);
		wheel3.setVisibility(View.GONE);

		ArrayList<String> strs = new ArrayList<String>();

		switch (dialog_type) {
		case SHOW_CHOOSE_DIALOG_METHOD:
			strs.add(getString(R.string.tea_action_shaoshui));
			strs.add(getString(R.string.tea_action_xiaodu));
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			// action 1 maps to index 0 and action 2 to index 1; any other value leaves the wheel
			// at its default position.
			if (sceneParam.action == 1)
				wheel1.setCurrentItem(0);
			else if (sceneParam.action == 2)
				wheel1.setCurrentItem(1);
			break;
		case SHOW_CHOOSE_DIALOG_ADD_WATER:
			// Offers 5 to 25 seconds in 5-second steps; water_time 15 selects index 15 / 5 - 1 =
			// 2, and confirming index 2 writes (2 + 1) * 5 = 15.
			for (int i = 1; i <= 5; i++)
				strs.add((i * 5) + "秒");
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setCurrentItem(sceneParam.water_time / 5 - 1);
			break;
		case SHOW_CHOOSE_DIALOG_HEAT_TEMPER:
			// Eleven entries, 90 to 100 degrees, so the index is temp - 90.
			for (int i = 0; i <= 10; i++)
				strs.add((i + 90) + "℃");
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setCurrentItem(sceneParam.temp - 90);
			break;
		case SHOW_CHOOSE_DIALOG_WATER_TIME:
			// Range and index mapping depend on the scene id and are kept in step by getWaterTime,
			// getWaterTimeCurIndex and getParamTimeByWheelCuritems.
			wheel1.setAdapter(new StringWheelAdapter(getWaterTime(), 1));
			wheel1.setCurrentItem(getWaterTimeCurIndex());

			break;

		case SHOW_CHOOSE_DIALOG_THEMAL_TEMPER:
			// DIY scenes from 5000 up get 40 to 100 degrees and all others 40 to 70; both lists
			// start at 40, so the index is thermal_temp - 40, e.g. 55 gives 15.
			if (this.tea_scene_id >= 5000) {
				for (int i = 40; i <= 100; i++) {
					strs.add(i + "℃");
				}
			} else
				for (int i = 40; i <= 70; i++)
					strs.add(i + "℃");
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setCurrentItem(sceneParam.thermal_temp - 40);
			break;
		case SHOW_CHOOSE_DIALOG_THEMAL_TIME:
			// Index 0 is the no-keep-warm entry and indexes 1 to 8 are hours, so the index equals
			// thermal_time directly.
			strs.add(getString(R.string.tea_xiaodu_canel));
			for (int i = 1; i <= 8; i++)
				strs.add(i + "小时");
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setCurrentItem(sceneParam.thermal_time);
			break;
		case SHOW_CHOOSE_DIALOG_POWER:
			// Scene 2 offers 100W to 400W and other scenes 100W to 900W; power is stored in
			// hundreds, so the index is power - 1.
			if (tea_scene_id == 2) {
				for (int i = 1; i <= 4; i++)
					strs.add(i + "00W");
			} else {
				for (int i = 1; i <= 9; i++)
					strs.add(i + "00W");
			}
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setCurrentItem(sceneParam.power - 1);
			break;
		}

		// Title and button colours come from the color_2 field set by the row click handler.
		final CustomDialog cDialog = new CustomDialog(QianpaPotSceneEditActivity.this);
		cDialog.setCancelable(true);
		cDialog.setTitle("选择" + title);
		cDialog.setCancelable(true);

		cDialog.setView(view);
		cDialog.setOutsideCancelable(true);
		cDialog.setTitleLineVisible(true);
		cDialog.setTitleColor(color_2);
		cDialog.setBtnTextColor(color_2);
		cDialog.setBgRid(R.color.white);

		cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Converts the chosen index back into the sceneParam field, the inverse of the
				// positioning above, then rebuilds the rows; cancel leaves sceneParam untouched.
				switch (dialog_type) {
				case SHOW_CHOOSE_DIALOG_METHOD:
					if (wheel1.getCurrentItems() == 1) {
						sceneParam.action = 2;
					} else {
						sceneParam.action = 1;
					}
					break;
				case SHOW_CHOOSE_DIALOG_ADD_WATER:
					sceneParam.water_time = (wheel1.getCurrentItems() + 1) * 5;
					break;
				case SHOW_CHOOSE_DIALOG_HEAT_TEMPER:
					sceneParam.temp = wheel1.getCurrentItems() + 90;
					break;
				case SHOW_CHOOSE_DIALOG_WATER_TIME:
					sceneParam.time = getParamTimeByWheelCuritems(wheel1.getCurrentItems());

					break;
				case SHOW_CHOOSE_DIALOG_THEMAL_TEMPER:
					sceneParam.thermal_temp = wheel1.getCurrentItems() + 40;
					break;
				case SHOW_CHOOSE_DIALOG_THEMAL_TIME:
					sceneParam.thermal_time = wheel1.getCurrentItems();
					break;
				case SHOW_CHOOSE_DIALOG_POWER:
					sceneParam.power = wheel1.getCurrentItems() + 1;
					break;
				}
				setData();
				dialog.dismiss();
			}
		});
		cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();// 取消
			}
		});

		cDialog.show();
	}

	/**
	 * Label for a keep-warm time: 0 gives the cancel string, anything else a count of hours.
	 */
	private String themalTimeDesp(int tTime) {
		String desp;
		if (tTime == 0)
			desp = getString(R.string.tea_xiaodu_canel);
		else
			desp = tTime + "小时";
		return desp;
	}

	/**
	 * Cook-time label for scene 6: 0 shows the not-set string, 3, 6 and 8 show the preset labels
	 * that lead the picker list, and any other value shows plain minutes.
	 */
	private String getEggCookTime(int time) {
		String desp;
		switch (time) {
		case 0:
			desp = getString(R.string.tea_scene_set_no);
			break;

		case 3:
			desp = getString(R.string.tea_scene_egg_5);
			break;
		case 6:
			desp = getString(R.string.tea_scene_egg_7);
			break;
		case 8:
			desp = getString(R.string.tea_scene_egg_10);
			break;
		default:
			desp = time + "分钟";
			break;
		}
		return desp;
	}

	/**
	 * Wheel index for the current sceneParam.time, matching the list getWaterTime builds for the
	 * same scene id. For scene 6 the presets 3, 6 and 8 take indexes 0 to 2 and plain minutes
	 * follow, so 4 minutes gives 4 + 2 = 6; scene 2 starts at 10 minutes (time 15 gives 5) and
	 * scene 5 at 5 minutes (time 12 gives 7).
	 */
	public int getWaterTimeCurIndex() {
		int index;
		switch (tea_scene_id) {
		case 6:
			if (sceneParam.time == 3)
				index = 0;
			else if (sceneParam.time == 6)
				index = 1;
			else if (sceneParam.time == 8)
				index = 2;
			else
				index = sceneParam.time + 2;
			break;
		case 4:
		case 7:
			index = sceneParam.time - 1;
			break;
		case 2:
			index = sceneParam.time - 10;
			break;
		case 5:
			index = sceneParam.time - 5;
			break;
		default:
			index = sceneParam.time - 1;
			break;
		}

		return index;
	}

	/**
	 * Picker labels for heat or cook time by scene id: scene 6 has three preset labels then 1 to
	 * 10 minutes, scene 5 has 5 to 30, scene 2 has 10 to 30, scene 7 has 1 to 10, and scene 4 and
	 * all others have 1 to 60 minutes.
	 */
	public ArrayList<String> getWaterTime() {
		ArrayList<String> strs = new ArrayList<String>();
		int i;
		switch (tea_scene_id) {
		case 6:
			strs.add(getString(R.string.tea_scene_egg_5));
			strs.add(getString(R.string.tea_scene_egg_7));
			strs.add(getString(R.string.tea_scene_egg_10));
			for (i = 1; i <= 10; i++)
				strs.add(i + "分钟");
			break;
		case 5:
			for (i = 5; i <= 30; i++)
				strs.add(i + "分钟");
			break;
		case 4:
			for (i = 1; i <= 60; i++)
				strs.add(i + "分钟");
			break;

		case 7:
			for (i = 1; i <= 10; i++)
				strs.add(i + "分钟");
			break;
		case 2:
			for (i = 10; i <= 30; i++)
				strs.add(i + "分钟");
			break;
		default:
			for (i = 1; i <= 60; i++)
				strs.add(i + "分钟");
			break;
		}
		return strs;
	}

	/**
	 * Inverse of getWaterTimeCurIndex: for scene 6 indexes 0 to 2 give 3, 6 and 8 minutes and
	 * index 6 gives 6 - 2 = 4, while for scene 5 index 7 gives 7 + 5 = 12.
	 */
	private int getParamTimeByWheelCuritems(int currentItems) {
		int pTime;
		switch (tea_scene_id) {

		case 6:
			if (currentItems == 0)
				pTime = 3;
			else if (currentItems == 1)
				pTime = 6;
			else if (currentItems == 2)
				pTime = 8;
			else
				pTime = currentItems - 2;
			break;
		case 4:
		case 7:
			pTime = currentItems + 1;
			break;
		case 5:
			pTime = currentItems + 5;
			break;

		case 2:
			pTime = currentItems + 10;
			break;
		default:
			pTime = currentItems + 1;
			break;
		}

		return pTime;

	}

	/**
	 * Caches a row's child views; one is created per inflated row and stored as the view's tag. A
	 * null view leaves every field null.
	 */
	public class ViewHolder {
		public TextView title, desp1, desp2, right_desp;
		JustifyTextView desp_detail;
		ImageView img, arrow;
		RelativeLayout bar;

		public void initViewHolder(View view) {
			if (view != null) {
				title = (TextView) view.findViewById(R.id.txt_list_teascene_desp1);
				desp1 = (TextView) view.findViewById(R.id.txt_list_teascene_desp2);
				desp2 = (TextView) view.findViewById(R.id.txt_list_teascene_desp3);
				right_desp = (TextView) view.findViewById(R.id.txt_list_teascene_state);
				desp_detail = (JustifyTextView) view.findViewById(R.id.txt_list_teascene_desp_detail);
				arrow = (ImageView) view.findViewById(R.id.img_item_choose);
				img = (ImageView) view.findViewById(R.id.img_list_teascene);
				bar = (RelativeLayout) view.findViewById(R.id.rel_list_teascene);
			}

		}
	}

	/**
	 * Renders the mData rows, reusing recycled views through ViewHolder, and wires each row's tap
	 * to the dialogs.
	 */
	private class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context) {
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

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled view already carries its ViewHolder as tag, so the child lookups happen
			// only on inflation.
			if (view == null) {
				view = mInflater.inflate(R.layout.liststyle_tea_sceneedit, null);
				holder = new ViewHolder();
				holder.initViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Map<String, Object> itemDataMap = mData.get(i);
			if (itemDataMap != null) {
				// Each part is hidden when its map value is null, so a recycled row does not keep
				// text from the row it showed before.
				if (itemDataMap.get("desp") != null) {
					holder.right_desp.setText("" + itemDataMap.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				} else {
					holder.right_desp.setVisibility(View.GONE);
				}
				if (itemDataMap.get("desp1") != null) {
					holder.desp_detail.setText("" + itemDataMap.get("desp1"));
					holder.desp_detail.setVisibility(View.VISIBLE);
				} else {
					holder.desp_detail.setVisibility(View.GONE);
				}
				if (itemDataMap.get("title") != null) {
					holder.title.setText("" + itemDataMap.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}
				// An image id of 0 means the row has no image.
				if (itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0) {
					holder.img.setImageResource((Integer) itemDataMap.get("img"));
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
				// INVISIBLE keeps the arrow's space in the layout, and a disabled bar does not
				// react to taps.
				if (itemDataMap.get("enable") != null && (Boolean) itemDataMap.get("enable")) {
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				} else {
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				// The listener is attached again on every bind so it captures this row's map
				// rather than the one from the view's earlier position.
				addClickListener(itemDataMap, holder, i);
			}

			return view;
		}

		/**
		 * Picks the dialog from the row: the image row edits the scene name, and other rows are
		 * matched by title text against string resources, so a title matching none of them does
		 * nothing.
		 */
		private void addClickListener(final Map<String, Object> itemDataMap, ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color_2 = getResources().getColor(R.color.dark);
					String tile = (String) itemDataMap.get("title");
					if (itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0) {
						showEditNameDialog(tile, EDIT_DIALOG_TYPE_NAME);
					} else {

						if (tile.equals(getString(R.string.tea_scene_method)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_METHOD, tile);
						else if (tile.equals(getString(R.string.tea_scene_inwater_time)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_ADD_WATER, tile);
						else if (tile.equals(getString(R.string.tea_scene_hot_temp)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_HEAT_TEMPER, tile);
						else if (tile.equals(getString(R.string.tea_scene_hot_time))
								|| tile.equals(getString(R.string.tea_scene_cook_time)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_WATER_TIME, tile);
						else if (tile.equals(getString(R.string.tea_scene_save_temp)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TEMPER, tile);
						else if (tile.equals(getString(R.string.tea_scene_save_time)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TIME, tile);
						else if (tile.equals(getString(R.string.tea_param_power)))
							showChooseDialog(SHOW_CHOOSE_DIALOG_POWER, tile);
						else if (tile.equals(getString(R.string.tea_scene_desp))) {
							// Preset scenes open a read-only detail page; DIY scenes edit their
							// own description text.
							if (tea_scene_id < 5000 && tea_scene_id != 0)
								gotoDeatilPage(tea_scene_id);// 查看内置详情
							else
								showEditNameDialog(tile, EDIT_DIALOG_TYPE_DIYDETAIL);// 编辑diy说明
						}

					}
				}
			});
		}

		/**
		 * Adds scene_id to the bundle received at launch and forwards it, so handle and
		 * tea_scene_id travel along to the detail page.
		 */
		protected void gotoDeatilPage(int tea_scene_id) {

			Intent i1 = new Intent(QianpaPotSceneEditActivity.this, QianpaPotSceneDeatilActivity.class);
			Extras.putInt("scene_id", tea_scene_id);
			i1.putExtras(Extras);
			QianpaPotSceneEditActivity.this.startActivity(i1);
		}

	}

}
