/*
 * Shows one tea-pot scene's parameters as a list of rows, lets the user edit them, and sends the
 * edited scene to the device identified by the handle passed in the intent. onStart looks up the
 * scene by id in the device's tea info, or falls back to defaults, and setData rebuilds mData from
 * sceneParam with a row layout chosen by tea_scene_id; TimerListAdapter then renders those rows.
 * Tapping an enabled row opens a wheel or text dialog whose confirm writes back into sceneParam,
 * sname or sDiyDetail and calls setData again. The save button sends the scene, and
 * CallbackHandler then reacts to device events. Only a success event followed by event 4 stores
 * the custom description in shared preferences and closes the screen.
 */
package com.galmevo.teapot.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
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

@SuppressLint("InflateParams")
public class TeaPotSceneEditActivity extends BaseActivity
{
	/**
	 * Dialog kinds for showChooseDialog; each one selects which options fill the wheel, which
	 * sceneParam field sets the starting position, and which field the confirmed wheel index is
	 * written back to.
	 */
	private static final int SHOW_CHOOSE_DIALOG_METHOD = 1;
	private static final int SHOW_CHOOSE_DIALOG_ADD_WATER = 2;
	private static final int SHOW_CHOOSE_DIALOG_HEAT_TEMPER = 3;
	private static final int SHOW_CHOOSE_DIALOG_WATER_TIME = 4;
	private static final int SHOW_CHOOSE_DIALOG_THEMAL_TEMPER = 5;
	private static final int SHOW_CHOOSE_DIALOG_THEMAL_TIME = 6;
	private static final int SHOW_CHOOSE_DIALOG_POWER = 7;
	private ListView lv_timer_list;
	private TimerListAdapter myTimerAdapter;
	/**
	 * One map per displayed row, built by addItemMap and read by TimerListAdapter; it is cleared
	 * and refilled on every setData call, so it mirrors the current sceneParam, sname and
	 * sDiyDetail.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Device handle from the intent extras, default 0; used for every device lookup and to filter
	 * CallbackHandler events to this device.
	 */
	private int handle = 0;
	/**
	 * Working parameters for the scene. This initial default is replaced in onStart by getDevInfo,
	 * either with the matching scene item's com_param or with id-specific defaults; dialogs then
	 * edit its fields in place.
	 */
	private QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
	/**
	 * Text color for the choose dialog's title and buttons, assigned on each row click just before
	 * showChooseDialog reads it.
	 */
	private int color_2;
	private String sname;
	private String sDiyDetail;
	/**
	 * Scene id from the intent, default 0. Ids 1 to 7 have dedicated layouts, 0 and ids of 5000
	 * and above are treated as custom scenes, and any other id uses the generic tea layout.
	 */
	private int tea_scene_id = 0;
	/**
	 * Kept so gotoDeatilPage can forward handle and tea_scene_id together with scene_id.
	 */
	private Bundle Extras;
	/**
	 * Set to true only by event 1297 and reset by every other event for this handle except 4;
	 * event 4 finishes the screen only while it is true.
	 */
	private boolean isControlOk = false;
	/**
	 * Save time in seconds since the epoch, truncated to int; it stays 0 until the first save. For
	 * scene id 0, getSceneItem matches items by this value instead of by id.
	 */
	private int creatTime;
	/**
	 * Name of the shared-preferences file holding custom scene descriptions, keyed by
	 * getDiyDetailKey.
	 */
	private static final String PREF_DEATIL = "QPCP_DiyDetail";
	private SharedPreferences sPreferencesDetail;
	private QianpaTeaInfo teaInfo;
	/**
	 * Modes for showEditNameDialog: editing the scene name or the custom description.
	 */
	private static final int EDIT_DIALOG_TYPE_NAME = 1;
	private static final int EDIT_DIALOG_TYPE_DIYDETAIL = 2;

	@Override
	protected void initSubView()
	{
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Opened before the custom description is read further down in onCreate.
		sPreferencesDetail = this.getSharedPreferences(PREF_DEATIL, Context.MODE_PRIVATE);
		Extras = this.getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			tea_scene_id = Extras.getInt("tea_scene_id", 0);
		}
		// The looked-up item, which may be null, only feeds the name lookup here; the parameters
		// themselves are loaded later in onStart.
		QianpaTeaSenceItem senceItem = TeapotQpDev.getSceneById(tea_scene_id, this.isPhoneUser, handle);
		sname = TeapotQpDev.getSceneNameById(tea_scene_id, senceItem);
		if (tea_scene_id >= 5000 || tea_scene_id == 0)
		{ // 自定义的类型 默认为0；
			// creatTime is still 0 here, so for scene id 0 getSceneItem can only match an item
			// whose create_time is 0; an empty key skips the read and leaves sDiyDetail null.
			String key = getDiyDetailKey();
			if (key != null && !key.equals(""))
			{
				sDiyDetail = TeapotQpDev.getDiyDespDetail(this, sPreferencesDetail, key);
			}
		}		
		this.setContentView(R.layout.plug_timer_list);
		addSaveBtn();
        setTitle(sname);
	}

	/**
	 * Adds a title button that packages the current name and sceneParam into a new scene item and
	 * sends it with QpcpSceneModify; the outcome arrives later as events in CallbackHandler.
	 */
	private void addSaveBtn()
	{
		addTitleButton("保存", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                QianpaTeaSenceItem senceItem = new QianpaTeaSenceItem();
                senceItem.scene_id = tea_scene_id;
                senceItem.name = sname;
                // The item holds a reference to sceneParam, so the index assigned in the switch
                // below is also carried by the item that is sent.
                senceItem.com_param = sceneParam;
                // Stored in the field as well so that, for scene id 0, getSceneItem can later find
                // the saved item by create_time when CallbackHandler builds the preferences key.
                creatTime = (int) (System.currentTimeMillis() / 1000L);
                senceItem.create_time = creatTime;
                // Each built-in id maps to a fixed index; any other id uses id minus 3, so 5001
                // gives 4998 and scene id 0 gives -3.
                switch (tea_scene_id)
				{
					case 3:
						sceneParam.index = 2;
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
					case 1:
						sceneParam.index = 1;
						break;
					case 2:
						sceneParam.index = 45;
						break;
					case 4:
						sceneParam.index = 3;
						break;
						
					default:						
						sceneParam.index = tea_scene_id-3;
						break;
				}

				QianpaTeaInfo.QpcpSceneModify(handle, senceItem);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Loads scene parameters and rebuilds the rows every time the screen starts.
		getDevInfo();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Builds the preferences key for the custom description from the formatted device serial, the
	 * scene id and the creation time, joined by underscores; an item with id 5001 created at 1000
	 * gives a key ending in _5001_1000. Returns an empty string when either the device info or the
	 * scene item cannot be found.
	 */
	private String getDiyDetailKey()
	{
		String key = "";
		DevInfo dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
		QianpaTeaSenceItem item = getSceneItem();
		if (dev != null && item != null)
		{
			key = MyUtils.FormatSn(dev.sn) + "_" + item.scene_id + "_" + item.create_time;
		}
		return key;
	}

	/**
	 * Refreshes teaInfo from TeapotQpDev and scans its first scene.num entries, skipping null
	 * ones. A nonzero tea_scene_id matches by scene_id, while id 0 matches create_time against
	 * creatTime. Returns the stored array element, or null when the tea info, its scene list or a
	 * match is missing.
	 */
	private QianpaTeaSenceItem getSceneItem()
	{
        System.out.println("-DSD酸--tea_scene_id； " + tea_scene_id);
		teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
		if (teaInfo != null && teaInfo.scene != null && teaInfo.scene.num > 0)
		{
			for (int i = 0; i < teaInfo.scene.num; i++)
			{
				QianpaTeaSenceItem item = teaInfo.scene.scene[i];
				if (item != null)
				{
					if (tea_scene_id != 0)
					{
                        System.out.println("--风动旛动-item.scene_id； " + item.scene_id);
						if (item.scene_id == tea_scene_id)
						{
							return teaInfo.scene.scene[i];
						}
					}
					else
					{
						if (item.create_time == creatTime)
						{
							return teaInfo.scene.scene[i];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the matching item's com_param as sceneParam; when there is no item, or its com_param is
	 * null, it falls back to the TeapotQpDev defaults for the id before rebuilding the rows.
	 */
	private void getDevInfo()
	{
		QianpaTeaSenceItem item = getSceneItem();
		if (item != null)
		{
			sceneParam = item.com_param;
		}
		else
		{
			sceneParam = null;
		}
		if (sceneParam == null)
		{
			sceneParam = TeapotQpDev.setSceneDefualtParamsById(tea_scene_id);
		}
		setData();
	}

	/**
	 * Rebuilds every row from current state: it clears mData, appends rows through the layout
	 * method chosen by tea_scene_id, then tells the adapter to redraw. Each layout method also
	 * writes sceneParam.action, so action always ends up as the value that layout sets.
	 */
	protected void setData()
	{
		if (mData != null)
		{
			mData.clear();
		}

		switch (tea_scene_id)
		{
			case 3:// 奶粉
				setPowdMilkData();
				break;
			case 5:// 煮糕点
				setBoilGaodianData();
				break;
			case 6:// 蒸蛋
				setSteamAggData();
				break;
			case 7:// 花果茶
				setTeaFlowerData();
				break;
			case 1:// 烧水
				setHeatWaterData();
				break;
			case 4:// 蒸早点
				setSteamZaodianData();
				break;
			case 2:
				setTeaYangsheng();
				break;
			// Ids without their own case: custom ids (0 or 5000 and above) get the fully editable
			// layout, and every other id gets the generic tea layout.
			default:
				if (tea_scene_id >= 5000 || tea_scene_id == 0)
				{ // 自定义的类型 默认为0；
					setDIYData();
				}
				else
				{
					setTeaData();
				}
				break;
		}
		myTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * Layout for scene 2: a non-editable header, method and alert, then editable description,
	 * heating time, keep-warm temperature, keep-warm time and power. Power is shown as the stored
	 * value followed by 00W, so 3 reads 300W. A keep-warm time of 0 shows a fixed text instead of
	 * hours.
	 */
	private void setTeaYangsheng()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_yangshengcha),
				false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}
		addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power + "00W", null, true);
		sceneParam.action = 1;
	}

	/**
	 * Layout for custom scenes. Unlike the others, its header row is enabled, so tapping it
	 * renames the scene. Every parameter except the method is editable, including water intake
	 * time and heating temperature. The description comes from sDiyDetail, so a null description
	 * hides the detail text.
	 */
	private void setDIYData()
	{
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
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}
		addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power + "00W", null, true);
		sceneParam.action = 1;
	}

	/**
	 * Generic tea layout. The heating time row appears only when the loaded time is nonzero, and
	 * it shows the id's default rather than the stored time; power is shown as a fixed 200W. After
	 * the rows are built, fixed values are written into sceneParam (power 2, temp 100, water_time
	 * 100, time set to the id default), leaving only the keep-warm settings editable.
	 */
	private void setTeaData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		if (sceneParam.time != 0)
		{
			addItemMap(getString(R.string.tea_scene_hot_time), 0, TeapotQpDev.getDefultTeaTime(tea_scene_id) + "分钟",
					null, false);
		}
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}
		addItemMap(getString(R.string.tea_param_power), 0, "200W", null, false);
		sceneParam.action = 1;
		sceneParam.power = 2;
		sceneParam.temp = 100;
		sceneParam.water_time = 100;
		sceneParam.time = TeapotQpDev.getDefultTeaTime(tea_scene_id);
	}

	/**
	 * Layout for scene 7: heating time and keep-warm settings are editable, while power is
	 * displayed as a fixed 200W that cannot be edited and sceneParam.power is left unchanged.
	 */
	private void setTeaFlowerData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);

		addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟", null, true);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}
		addItemMap(getString(R.string.tea_param_power), 0, "200W", null, false);
		sceneParam.action = 1;
	}

	/**
	 * Layout for scene 5, which uses action 2 and exposes only the cooking time; getWaterTime
	 * offers 5 to 30 minutes for this id.
	 */
	private void setBoilGaodianData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_zongzi), false);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟", null, true);
		sceneParam.action = 2;
	}

	/**
	 * Layout for scene 4, the same shape as scene 5 with a different alert text; its cooking time
	 * wheel offers 1 to 60 minutes.
	 */
	private void setSteamZaodianData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_pastry), false);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟", null, true);
		sceneParam.action = 2;
	}

	/**
	 * Layout for scene 1: only the keep-warm temperature and keep-warm time rows are editable.
	 */
	private void setHeatWaterData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);

		if (sceneParam.thermal_time == 0)
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}

		sceneParam.action = 1;
	}

	/**
	 * Layout for scene 6; the cooking time row shows a preset label from getEggCookTime when the
	 * time equals one of the presets.
	 */
	private void setSteamAggData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2), null, false);
		addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_egg), false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);
		addItemMap(getString(R.string.tea_scene_cook_time), 0, getEggCookTime(sceneParam.time), null, true);
		sceneParam.action = 2;
	}

	/**
	 * Layout for scene 3: a description row that opens the detail page plus editable keep-warm
	 * settings, with action 1.
	 */
	private void setPowdMilkData()
	{
		addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
		addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1), null, false);
		addItemMap(getString(R.string.tea_scene_desp), 0, null, TeapotQpDev.getSceneDetailById(tea_scene_id), true);

		addItemMap(getString(R.string.tea_scene_save_temp), 0,
				sceneParam.thermal_temp + getString(R.string.appli_temper_unit), null, true);
		if (sceneParam.thermal_time == 0)
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温", null, true);
		}
		else
		{
			addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时", null, true);
		}
		sceneParam.action = 1;
	}

	/**
	 * Appends one row. An img_id of 0 means no image, and a nonzero image also marks the row as
	 * the name header for click routing. A null desp or desp_detail hides that text, and enable
	 * controls the arrow and whether the row's bar accepts clicks.
	 */
	private void addItemMap(String title, int img_id, String desp, String desp_detail, boolean enable)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("img", img_id);
		map.put("desp", desp);
		map.put("desp1", desp_detail);
		map.put("enable", enable);
		mData.add(map);
	}

	/* 回调函数，只能是来自当前页面的回调事件 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Events for other device handles are ignored.
		if (handle == obj_handle)
		{
            System.out.println("-senceEdit--event: " + event);
			switch (event)
			{
				// Completes the save only if success event 1297 arrived earlier with no other
				// event for this handle in between. It stores sDiyDetail under the key for the
				// now-saved item and closes the screen; the key stays empty, and nothing is
				// stored, unless the saved item is found in the device's tea info.
				case 4:
					if (isControlOk)
					{
						String key = getDiyDetailKey();
						if (key != null && !key.equals(""))
						{
							TeapotQpDev.saveDiyDespDetail(this, sPreferencesDetail, key, sDiyDetail);
						}
						finish();
					}
					break;
				// Success event: re-checks device status, arms isControlOk for the event 4 that
				// follows, and shows a toast.
				case 1297:
					this.checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
					isControlOk = true;
					AlertToast.showAlert(this, "操作成功");
					break;
				case 1298:
					isControlOk = false;
					this.checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
					AlertToast.showAlert(this, "操作失败");
					break;
				// Both 62 and 1269 show the custom-scene limit toast and disarm the save.
				case 62:
				case 1269:
					isControlOk = false;
					AlertToast.showAlert(this, "已达自定义最大个数！");
					break;
				default:
					isControlOk = false;
					break;
			}
		}
	}

	// 事件列表
	private class TimerListAdapter extends BaseAdapter
	{

		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * The number of items in the list is the number of entries in mData.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			if (mData == null)
				return 0;
			return mData.size();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_tea_sceneedit, null);

				// Creates a ViewHolder and stores references to the children
				// views we want to bind data to.
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			Map<String, Object> itemDataMap = mData.get(position);
			// Each field is shown or hidden explicitly because recycled rows keep the visibility
			// set for their previous position.
			if (itemDataMap != null)
			{
				if (itemDataMap.get("desp") != null)
				{
					holder.right_desp.setText("" + itemDataMap.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				}
				else
					holder.right_desp.setVisibility(View.GONE);
				if (itemDataMap.get("desp1") != null)
				{
					holder.desp_detail.setText("" + itemDataMap.get("desp1"));
					holder.desp_detail.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.desp_detail.setVisibility(View.GONE);
				}
				if (itemDataMap.get("title") != null)
				{
					holder.title.setText("" + itemDataMap.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				}
				else
					holder.title.setVisibility(View.GONE);
				if (itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0)
				{
					holder.img.setImageResource((Integer) itemDataMap.get("img"));
					holder.img.setVisibility(View.VISIBLE);
				}
				else
					holder.img.setVisibility(View.GONE);
                // Disabled rows keep an invisible arrow so the row layout keeps its spacing, and a
                // disabled bar does not deliver clicks to the listener set below.
                if (itemDataMap.get("enable") != null && (Boolean) itemDataMap.get("enable")) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.bar.setEnabled(true);
                } else {
                    holder.arrow.setVisibility(View.INVISIBLE);
                    holder.bar.setEnabled(false);
                }

				// The listener is replaced on every bind, so a recycled bar always refers to the
				// map of the row it now shows.
				addClickListener(itemDataMap, holder, position);
			}
			return convertView;
		}

		/**
		 * Routes a click by row. A row with an image is the name header; other rows are matched by
		 * comparing their title with string resources. The description row opens a text dialog for
		 * custom scenes and the detail page for all others.
		 */
		private void addClickListener(final Map<String, Object> itemDataMap, ViewHolder holder, final int position)
		{
			// ListView Item Click Listener
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Read here because showChooseDialog styles its dialog with this field.
					color_2 = getResources().getColor(R.color.dark);
					String tile = (String) itemDataMap.get("title");

                    if (itemDataMap.get("img") != null && (Integer) itemDataMap.get("img") != 0)
                    {
                        showEditNameDialog(tile, EDIT_DIALOG_TYPE_NAME);
                    }
                    else
                    {
                        if (tile.equals(getString(R.string.tea_scene_method)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_METHOD, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_inwater_time)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_ADD_WATER, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_hot_temp)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_HEAT_TEMPER, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_hot_time)) || tile.equals(getString(R.string.tea_scene_cook_time)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_WATER_TIME, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_save_temp)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TEMPER, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_save_time)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TIME, tile);
                        } else if (tile.equals(getString(R.string.tea_param_power)))
                        {
                            showChooseDialog(SHOW_CHOOSE_DIALOG_POWER, tile);
                        } else if (tile.equals(getString(R.string.tea_scene_desp)))
                        {
                            if (tea_scene_id >= 5000 || tea_scene_id == 0)
                            { // 自定义的类型 默认为0；
                                showEditNameDialog(tile, EDIT_DIALOG_TYPE_DIYDETAIL);
                            } else
                            {
                                gotoDeatilPage(tea_scene_id);
                            }
                        }
                    }
                }
            });
        }

		/**
		 * Builds a one-wheel picker whose options and starting position depend on dialog_type; the
		 * hour and minute wheels of the shared layout are hidden. Positions map to values
		 * linearly: for keep-warm temperature, 55 starts at index 15 and confirming index 15
		 * stores 55. On confirm the chosen index is converted back into the matching sceneParam
		 * field and the rows are rebuilt; cancel leaves sceneParam untouched.
		 */
		protected void showChooseDialog(final int dialog_type, String title)
        {
            LayoutInflater inflaterDl = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final android.view.View view = inflaterDl.inflate(R.layout.plug_time_layout, null);
			final WheelView wheel1 = (WheelView) view.findViewById(R.id.desp);
			wheel1.setCyclic(false);
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);			
			final WheelView wheel2 = (WheelView) view.findViewById(R.id.hour);
			final WheelView wheel3 = (WheelView) view.findViewById(R.id.mins);
			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);
			ArrayList<String> strs = new ArrayList<String>();
            switch (dialog_type) {
				case SHOW_CHOOSE_DIALOG_METHOD:
                    strs.add(getString(R.string.tea_action_shaoshui));
                    strs.add(getString(R.string.tea_action_xiaodu));
                    wheel1.setAdapter(new StringWheelAdapter(strs, 1));
					if (sceneParam.action == 1)
					{
                        wheel1.setCurrentItem(0);
                    } else if (sceneParam.action == 2)
					{
                        wheel1.setCurrentItem(1);
                    }
                    break;
                case SHOW_CHOOSE_DIALOG_ADD_WATER:
                    // Options are 5 to 25 seconds in steps of 5; a water_time of 15 starts at
                    // index 2, and confirming index 2 stores (2+1)*5 = 15.
                    for (int i = 1; i <= 5; i++) {
                        strs.add((i * 5) + "秒");
                    }
                    wheel1.setAdapter(new StringWheelAdapter(strs, 1));
					wheel1.setCurrentItem((sceneParam.water_time / 5) - 1);
                    break;
                case SHOW_CHOOSE_DIALOG_HEAT_TEMPER:
                    // Options are 90 to 100 degrees, so a temp of 95 starts at index 5.
                    for (int i = 0; i <= 10; i++) {
                        strs.add((i + 90) + "℃");
                    }
                    wheel1.setAdapter(new StringWheelAdapter(strs, 1));
					wheel1.setCurrentItem((sceneParam.temp) - 90);
                    break;
                case SHOW_CHOOSE_DIALOG_WATER_TIME:
                    // The time wheel's options and both index conversions are chosen per scene id
                    // by getWaterTime, getWaterTimeCurIndex and getParamTimeByWheelCuritems, which
                    // must stay in step with one another.
                    wheel1.setAdapter(new StringWheelAdapter(getWaterTime(), 1));
					wheel1.setCurrentItem(getWaterTimeCurIndex());
					break;
                case SHOW_CHOOSE_DIALOG_THEMAL_TEMPER:
					// Custom ids of 5000 and above get 40 to 100 degrees, and every other id,
					// including 0, gets 40 to 70. Both lists start at 40, so the index is
					// thermal_temp minus 40 either way.
					if (tea_scene_id >= 5000)
					{
                        for (int i = 40; i <= 100; i++) {
                            strs.add(i + "℃");
                        }
                    } else
					{
                        for (int i = 40; i <= 70; i++) {
                            strs.add(i + "℃");
                        }
                    }
                    wheel1.setAdapter(new StringWheelAdapter(strs, 1));
					wheel1.setCurrentItem((sceneParam.thermal_temp) - 40);
					break;
				case SHOW_CHOOSE_DIALOG_THEMAL_TIME:
					// Index 0 is the fixed cancel entry and indices 1 to 8 are hours, so the index
					// equals thermal_time directly, with 0 meaning no keep-warm.
					strs.add(getString(R.string.tea_xiaodu_canel));
					for (int i = 1; i <= 8; i++)
					{
						strs.add(i + "小时");
					}
					wheel1.setAdapter(new StringWheelAdapter(strs, 1));
					wheel1.setCurrentItem(sceneParam.thermal_time);
					break;
                case SHOW_CHOOSE_DIALOG_POWER:
                    // Scene 2 offers 100W to 400W and other ids 100W to 900W; the index is power
                    // minus 1, so power 3 starts at index 2, shown as 300W.
                    if (tea_scene_id == 2) {
                        for (int i = 1; i <= 4; i++) {
                            strs.add(i + "00W");
                        }
                    } else {
                        for (int i = 1; i <= 9; i++) {
                            strs.add(i + "00W");
                        }
                    }
                    wheel1.setAdapter(new StringWheelAdapter(strs, 1));
                    wheel1.setCurrentItem(sceneParam.power - 1);
                    break;
            }

			CustomDialog cDialog = new CustomDialog(TeaPotSceneEditActivity.this);
			cDialog.setCancelable(true);
			cDialog.setTitle("选择" + title);
			cDialog.setCancelable(true);
			cDialog.setView(view);
			cDialog.setOutsideCancelable(true);
			cDialog.setTitleLineVisible(true);
			cDialog.setTitleColor(color_2);
			cDialog.setBtnTextColor(color_2);
            cDialog.setBgRid(R.color.white);
            cDialog.setPositiveButton(getString(R.string.common_ok),
                    new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                            switch (dialog_type) {
                                case SHOW_CHOOSE_DIALOG_METHOD:
                                    // Index 1 selects action 2 and any other index selects action
                                    // 1; the setData call below then sets action to the layout's
                                    // fixed value.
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
                            // Rebuilding from sceneParam makes the new value visible in its row.
                            setData();
                            dialog.dismiss();
                        }
                    });
            cDialog.setNegativeButton(getString(R.string.common_cancle),
                    new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                            dialog.dismiss();
                        }
                    });
			cDialog.show();
		}

		/**
		 * Opens the detail activity with the original intent extras plus scene_id, so the handle
		 * and tea_scene_id this screen was started with are passed along. The parameter shadows
		 * the field of the same name and receives the field's value at its call site.
		 */
		protected void gotoDeatilPage(int tea_scene_id)
		{
			Intent i1 = new Intent(TeaPotSceneEditActivity.this, TeapotSceneDeatilActivity.class);
			Extras.putInt("scene_id", tea_scene_id);
			i1.putExtras(Extras);
			startActivity(i1);
		}
	}

	/**
	 * Caches row view lookups; initViewHolder does nothing for a null view, which leaves every
	 * field null.
	 */
	public class ViewHolder
	{
		TextView title, desp1, desp2, right_desp;
		JustifyTextView desp_detail;
		ImageView img, arrow;
		RelativeLayout bar;

		public void initViewHolder(View View)
		{
			if (View != null)
			{
				title = (TextView) View.findViewById(R.id.txt_list_teascene_desp1);
				desp1 = (TextView) View.findViewById(R.id.txt_list_teascene_desp2);
				desp2 = (TextView) View.findViewById(R.id.txt_list_teascene_desp3);
				right_desp = (TextView) View.findViewById(R.id.txt_list_teascene_state);
				desp_detail = (JustifyTextView) View.findViewById(R.id.txt_list_teascene_desp_detail);
				arrow = (ImageView) View.findViewById(R.id.img_item_choose);
				img = (ImageView) View.findViewById(R.id.img_list_teascene);
				bar = (RelativeLayout) View.findViewById(R.id.rel_list_teascene);
			}
		}
	}

	/**
	 * Shows a text edit dialog. Name mode prefills the header title and passes 31 to its
	 * EditTextWatcher; description mode prefills sDiyDetail and passes 1024. On confirm, an empty
	 * name is refused with a toast and the dialog stays open, while any description text,
	 * including empty, is accepted; both cases then rebuild the rows. A new name reaches the
	 * device only through the save button.
	 */
	private void showEditNameDialog(String tile, final int type)
	{
		int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(TeaPotSceneEditActivity.this);
		String editText = "";
		if (type == EDIT_DIALOG_TYPE_NAME)
		{
			dialog.setEditText(tile);
			dialog.setEditHintText("请输入您的专用茶名称");
			dialog.addEditTextWatcher(new EditTextWatcher(31));
			dialog.setTitle("您的专用茶名称");
		}
		else if (type == EDIT_DIALOG_TYPE_DIYDETAIL)
		{
			dialog.setEditHintText("请自定义模式说明");
			editText = sDiyDetail;
			dialog.setEditText(editText);
			dialog.addEditTextWatcher(new EditTextWatcher(1024));
			dialog.setTitle("自定义说明");
		}
		dialog.setTitleTextColor(dialogColor);
		dialog.setButtonTextColor(dialogColor);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(dialogColor);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setLineColor(dialogColor);
		// The dimension is read in pixels and converted to sp because setTitleSize is given the SP
		// unit.
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), android.util.TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String dev_name = dialog.getTypeString();
				if (type == EDIT_DIALOG_TYPE_NAME)
				{
					if (dev_name == null || dev_name.length() <= 0)
					{
						AlertToast.showAlert(TeaPotSceneEditActivity.this,
								getString(R.string.slave_input_name));
						return;
					}
					sname = dev_name;
				}
				else if (type == EDIT_DIALOG_TYPE_DIYDETAIL)
				{
					sDiyDetail = dev_name;
				}
				setData();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressWarnings("unused")
	private String themalTimeDesp(int tTime)
	{
		if (tTime == 0)
		{
			return getString(R.string.tea_xiaodu_canel);
		}
		return tTime + "小时";
	}

	/**
	 * Turns a scene 6 cooking time into row text: 0 and the preset times 3, 6 and 8 use fixed
	 * string resources, and any other value shows minutes, so 4 shows 4分钟.
	 */
	private String getEggCookTime(int time)
	{
		String desp = "";
		switch (time)
		{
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
	 * Returns the time wheel's starting index for sceneParam.time, matching the list from
	 * getWaterTime. Ids whose list starts at 1 minute subtract 1, id 2 subtracts 10, and id 5
	 * subtracts 5, so 20 minutes gives index 15. For id 6 the first three positions are the
	 * presets 3, 6 and 8 and plain minutes start at index 3, so 1 minute gives index 3.
	 */
	public int getWaterTimeCurIndex()
	{
		int index = 0;
		switch (tea_scene_id)
		{
			case 1:
				index = sceneParam.time - 1;
				break;
			case 4:
				index = sceneParam.time - 1;
				break;
			case 2:
				index = sceneParam.time - 10;
				break;
			case 6:
				if (sceneParam.time == 3)
				{
					index = 0;
				}
				else if (sceneParam.time == 6)
				{
					index = 1;
				}
				else if (sceneParam.time == 8)
				{
					index = 2;
				}
				else
				{
					index = sceneParam.time + 2;
				}
				break;
			case 5:
				index = sceneParam.time - 5;
				break;
			case 7:
				index = sceneParam.time - 1;
				break;
			default:
				index = sceneParam.time - 1;
				break;
		}
		return index;
	}

	// 时间滚轮的选项
	public ArrayList<String> getWaterTime()
	{
		ArrayList<String> strs = new ArrayList<String>();
		switch (tea_scene_id)
		{
			case 1:
				for (int i = 1; i <= 60; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			case 4:
				for (int i = 1; i <= 60; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			case 2:
				for (int i = 10; i <= 30; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			case 6:
				strs.add(getString(R.string.tea_scene_egg_5));
				strs.add(getString(R.string.tea_scene_egg_7));
				strs.add(getString(R.string.tea_scene_egg_10));
				for (int i = 1; i <= 10; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			case 5:
				for (int i = 5; i <= 30; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			case 7:
				for (int i = 1; i <= 10; i++)
				{
					strs.add(i + "分钟");
				}
				break;
			default:
				for (int i = 1; i <= 60; i++)
				{
					strs.add(i + "分钟");
				}
				break;
		}
		return strs;
	}

	/**
	 * Inverse of getWaterTimeCurIndex: it converts a wheel index into minutes. For id 2, index 5
	 * gives 15; for id 6, index 3 gives 1, while indices 0, 1 and 2 give the presets 3, 6 and 8.
	 */
	private int getParamTimeByWheelCuritems(int currentItems)
	{
		int pTime = 0;
		switch (tea_scene_id)
		{
			case 1:
				pTime = currentItems + 1;
				break;
			case 4:
				pTime = currentItems + 1;
				break;
			case 2:
				pTime = currentItems + 10;
				break;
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
			case 5:
				pTime = currentItems + 5;
				break;
			case 7:
				pTime = currentItems + 1;
				break;
			default:
				pTime = currentItems + 1;
				break;
		}
		return pTime;
	}
}
