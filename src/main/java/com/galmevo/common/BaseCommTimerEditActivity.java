/*
 * Provides a screen for adding or editing one communication timer on a device or slave found by a
 * handle. onCreate reads the intent extras, resolves the timer (an existing one by id, or a new
 * one from buildNewTimer), splits its start and duration into on and off hour/minute fields, and
 * builds a Bundle per list row for TimeEditItemAdapter. Tapping a row opens a wheel dialog that
 * writes the on/off fields or the subclass's mode and temperature, and the simple/advanced buttons
 * rebuild the rows. Save folds the fields back into the CommTimer through trimTimeData, calls
 * modify, and on success replaces the cached copy and finishes with result 1.
 */
package com.galmevo.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Subclasses supply the mode labels and bytes, the temperature range, where mode and temperature
 * are stored, the timer's extra payload, and how a new timer is created.
 */
public abstract class BaseCommTimerEditActivity extends BaseActivity {
	/**
	 * These values serve both as the page style passed in the "style" extra and as the CommTimer
	 * type written by trimTimeData; getExtraData casts one straight into the other.
	 */
	public final static int PERIODTIMER_PAGE_STYLE_NA = 0;
	public final static int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public final static int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public final static int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	public final static int PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER = 4;
	public final static int PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER = 5;

	/**
	 * modeList and modeBytes are parallel: the label at index i names the mode byte at index i.
	 * initModeValues fills both, and the mode wheel's index is used as an index into each.
	 */
	private ArrayList<String> modeList = new ArrayList<String>();
	private ArrayList<Byte> modeBytes = new ArrayList<Byte>();
	private int style;
	private int timerId;
	/**
	 * Holds one Bundle per visible row. initListItemData sets the length to 2, 3, 4 or 5, and the
	 * last row is always the repeat/week row.
	 */
	private Bundle[] data;
	/**
	 * Overwritten in several places (getExtraData, initTimeData, initListItemData, initSubView);
	 * whatever value it holds at save time becomes commTimer.type in trimTimeData.
	 */
	private byte timerType;// 定时器类型
	/**
	 * MyUtils.isObjHandle on this value chooses between the DevInfo lookup and the UserManager
	 * object lookup, and sets modify's second argument (0 for an object handle, 1 otherwise).
	 */
	private int handle;
    protected CommTimer commTimer;

	private Button btnSave;
	private TimeEditItemAdapter adapter;
	private ListView sigleList;
	private View btnSimpleMode;
	private View btnAdvanceMode;
	private ViewGroup viewGroupTimerMode;

	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE = 60;
	/**
	 * Set to false for styles 4 and 5 in onCreate, and flipped by refreshAddTimerList.
	 * initListItemData reads it to pick the row set and timer type.
	 */
	private boolean isSimepleTimer = true;// 用于简单定时器和高级定时器的切换
	/**
	 * The wheels offer 24 hour items and 60 minute items, so these fields hold 0–23 and 0–59 once
	 * a dialog sets them.
	 */
	protected int onHour;
	protected int onMinutes;

	protected int offHour;
	protected int offMinutes;

	/**
	 * The action values are 16, 32, 48 and 64. They are compared with ==, so TIME_ON sharing bits
	 * with MODE and TEMP does not matter.
	 */
	private static final int ACTION_SET_MODE = 1 << 4;
	private static final int ACTION_SET_TEMP = 1 << 5;
	private static final int ACTION_SET_TIME_ON = 1 << 4 | 1 << 5;
	private static final int ACTION_SET_TIME_OFF = 1 << 6;

	/**
	 * Pads to two digits, so onHour 9 and onMinutes 5 display as "09:05".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtraData must run first because initTimerData needs handle and timerId. initTimeData
		// needs commTimer, and initModeValues must fill the mode lists before initListItemData
		// asks for the current mode name.
		super.onCreate(savedInstanceState);
		getExtraData();

		if (!initTimerData()) {
			// No matching device or slave, or no timer could be found or built, so the page closes
			// with an offline message.
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();

		} else {

			// Both advanced styles open in advanced mode. Every other style starts simple.
			if ((style == PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER)
					|| (style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER)) {
				isSimepleTimer = false;
			}
			initTimeData();
			initModeValues(modeList, modeBytes);

			// sigleList is assigned in initSubView, so it must be set by the time the adapter is
			// attached below.
			setContentView(R.layout.activity_sigle_listview_);

			initListItemData();
			adapter = new TimeEditItemAdapter();
			sigleList.setAdapter(adapter);

			// An id of 0 means a new timer is being added. Any other id edits an existing one.
			if (timerId == 0) {
				setTitle(getString(R.string.plug_time_add));
			} else {
				setTitle(getString(R.string.plug_time_edit));
			}
		}
	}

	/**
	 * If the intent carries no extras, handle, timerId and style all stay 0, which makes this an
	 * add with style NA.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			timerId = bundle.getInt("id");
			style = bundle.getInt("style");
			timerType = (byte) style;// 因为简单定时器和详细定时器的类型是一致的
		}
	}

	protected String getOnTime() {
		return new StringBuilder(decimalFormat.format(onHour)).append(":")
				.append(decimalFormat.format(onMinutes)).toString();
	}

	protected String getOffTime() {
		return new StringBuilder(decimalFormat.format(offHour)).append(":")
				.append(decimalFormat.format(offMinutes)).toString();
	}

	protected abstract byte getTimerMode();

	protected abstract void setTimerMode(byte mode);

	protected abstract int getCurTempVal();

	protected abstract void setCurTempVal(int temp);

	protected abstract void setTimerExtra(Object extra);

	protected abstract Object buildTimerExtra(DevInfo devInfo);

	protected abstract int getMinTempVal();

	protected abstract int getMaxTempVal();

	protected abstract void initModeValues(ArrayList<String> mList,
			ArrayList<Byte> mbytes);

	/**
	 * Linear search that returns the first index whose byte equals the subclass's current mode. A
	 * mode missing from modeBytes throws, which would break row building and the mode dialog.
	 */
	protected int getCurrentModeIdxByTimerMode() {
		byte cmode = getTimerMode();
		for (int i = 0; i < modeBytes.size(); i++) {
			if (cmode == modeBytes.get(i)) {
				return i;
			}
		}
		throw new IllegalArgumentException("error: mode=" + cmode
				+ ", modeBytes size=" + modeBytes.size());
	}

	protected String getCurrtentModeName() {
		return modeList.get(getCurrentModeIdxByTimerMode());
	}

	/**
	 * Converts the stored temperature for display through MyUtils and appends the unit string.
	 */
	protected String getCurTempStr() {
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(this,
				getCurTempVal()))).append(MyUtils.getTempUintString(this))
				.toString();
	}

	// 根据类型来初始化列表项目的数量,在初始化列表的时候肯可以先这里进行初始化
	// 还有文字显示的时候
	private void initListItemData() {
		// The first pass sizes data and fixes timerType. Simple open uses 2 rows (start, repeat),
		// advanced open 4 (mode, temp, start, repeat), close 2 (end, repeat), simple period 3
		// (start, end, repeat), advanced period 5. Styles NA, PERIOD and ADVANCE all fall to the
		// last two branches, so style 3 in advanced mode saves as type 4.
		if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN
				|| style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER) {
			if (isSimepleTimer) {
				data = new Bundle[2];
				timerType = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN;// 更新timer的时候有用
			} else {
				timerType = PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER;
				data = new Bundle[4];
			}
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			data = new Bundle[2];// 只需要(星期和)一个结束时间,因为定时器编辑操作时,只能是编辑这个定时器,
								 // 不能在切换到 开/关(这将涉i及到各种重复数值的匹配)
			timerType = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE;

		} else if (isSimepleTimer) {

			data = new Bundle[3];
			timerType = PERIODTIMER_PAGE_STYLE_PERIOD;
		} else {
			timerType = PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER;
			data = new Bundle[5];
		}


		// 初始化数据
		if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN
				|| style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER) {
			// The second pass fills rows 0..n-2 in display order. The index++ sequence must match
			// the array sizes chosen above.
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time),
						getOnTime(), true, false);
			} else {
				int index = 0;
				setItemData(index++, getString(R.string.v3_layout_mode),
						getCurrtentModeName(), true, false);
				setItemData(index++,
						getString(R.string.appli_aircleaner_temper_desp),
						getCurTempStr(), true, false);
				setItemData(index++, getString(R.string.v3_electric_begin_time),
						getOnTime(), true, false);
			}
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			setItemData(0, getString(R.string.v3_electric_end_time),
					getOffTime(), true, false);
		} else {
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time),
						getOnTime(), true, false);
				setItemData(1, getString(R.string.v3_electric_end_time),
						getOffTime(), true, false);
			} else {
				int index = 0;
				setItemData(index++, getString(R.string.v3_layout_mode),
						getCurrtentModeName(), true, false);
				setItemData(index++,
						getString(R.string.appli_aircleaner_temper_desp),
						getCurTempStr(), true, false);
				setItemData(index++, getString(R.string.v3_electric_begin_time),
						getOnTime(), true, false);
				setItemData(index++, getString(R.string.v3_electric_end_time),
						getOffTime(), true, false);
			}
		}
		// The repeat row is always last. It shows the week editor instead of a right icon.
		setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "",
				false, true);
	}

	/**
	 * Writes the keys the adapter reads. isLastItem ends up as "show_right_ic", which tints the
	 * row's icon. The week is stored under "ext_data" only for the repeat row.
	 */
	private void setItemData(int index, String title, String desc,
			boolean isLastItem, boolean needExtraInfo) {
		data[index] = new Bundle();
		data[index].putString("title", title);
		data[index].putString("desc", desc);
		data[index].putBoolean("show_right_ic", isLastItem);
		data[index].putBoolean("show_ext", needExtraInfo);
		if (needExtraInfo) {
			data[index].putInt("ext_data", commTimer.week);
		}
	}

	/**
	 * A non-object handle is looked up as a DevInfo, and an object handle as a Slave; other Obj
	 * types are ignored. For an edit, the subclass's findCommTimer is tried first, then the
	 * device's cached list, which is copied through the CommTimer constructor so edits stay off
	 * the cached entry until save. For an add, buildNewTimer gets the device's sub_type/ext_type
	 * or the slave's dev_type/ext_type. Returns true only when commTimer ends non-null.
	 */
	private boolean initTimerData() {
		boolean ret = false;
		Slave slave = null;
		DevInfo dev = null;
		if (!MyUtils.isObjHandle(handle)) {
			dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		} else {
			Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
			if (obj != null && obj instanceof Slave) {
				slave = (Slave) obj;
			}
		}

		if (slave != null || (dev != null && dev.com_udp_info != null)) {
			if (timerId != 0) {
                commTimer = findCommTimer(handle, timerId);
                if(commTimer == null && dev != null && dev.com_udp_info.comm_timer!=null && dev.com_udp_info.comm_timer.timer!=null){
                    for (CommTimer ct : dev.com_udp_info.comm_timer.timer) {
                        if (timerId == ct.id) {
                            commTimer = new CommTimer(ct);
                            // A stored extra payload is handed to the subclass. Otherwise the
                            // subclass builds one from the device and attaches it to the copy.
                            if(commTimer.extInfo!=null){
                                setTimerExtra(commTimer.extInfo);
                            }else{
                                commTimer.extInfo = buildTimerExtra(dev);
                            }
                            break;


                        }
                    }
                }
			} else if (dev != null){

                commTimer = buildNewTimer(dev.sub_type, dev.ext_type, (byte)style);

			}else {
                commTimer = buildNewTimer(slave.dev_type, slave.ext_type, (byte)style);
            }
			if(commTimer != null){
			    ret = true;
            }
		}
		return ret;
	}

    protected abstract CommTimer buildNewTimer(int subType, int extType, byte style);

    /**
     * Default lookup hook that returns null, so unless overridden, an edit relies on the device's
     * comm_timer list. For a slave, that leaves no timer and the page closes.
     */
    protected CommTimer findCommTimer(int handle, int timerId) {
        return null;
    }

	@Override
	protected void initSubView() {
		// Binds the list, the save button and the simple/advanced toggle, and routes their clicks
		// to baseViewOnClickListerCallBack.
		super.initSubView();

		viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
		btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
		btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);

		sigleList = (ListView) findViewById(R.id.listview_sigle);

		btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
		setSubViewOnClickListener(btnSave);
		setSubViewOnClickListener(btnSimpleMode);
		setSubViewOnClickListener(btnAdvanceMode);

		// When editing, or when adding a close timer, the simple/advanced toggle is hidden and the
		// type is fixed, from the stored timer or as close.
		if (timerId != 0) {// 更新定时器或者
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = commTimer.type;

		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {// 添加工作结束，有定时时,定时器类型为 结束类型
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE;

		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			timerType = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN;
		} else {
			timerType = PERIODTIMER_PAGE_STYLE_PERIOD;// 先默认设置为周期定时器，
													  // 在操作定时器的过程中不用
													  // 去不断判断到底是 开/关 ,
													  // 定时器
		}

		// Marks whichever toggle button matches the current mode as selected. The click handler
		// uses this to ignore taps on the button that is already selected.
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		sigleList.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

    /**
     * Replaces the entry with the same id in the device's cached timer array with the saved
     * object. Nothing is appended for an id that is not already present, and only the DevInfo
     * lookup is updated.
     */
    private void setTimerData(@NonNull CommTimer ct){
        if(ct != null){
            DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if(devInfo!= null && devInfo.com_udp_info != null &&
                    devInfo.com_udp_info.comm_timer != null && devInfo.com_udp_info.comm_timer.timer != null){
                CommTimer[] times = devInfo.com_udp_info.comm_timer.timer;
                if(times != null && times.length > 0){
                    for(int i = 0;i < times.length;i++){
                        if(times[i].id == ct.id){
                            times[i] = ct;
                        }
                    }
                }
            }
        }
    }

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int viewId = v.getId();
		if (viewId == R.id.btn_sigle_list_page_bottom) {
			// Copies the edited fields into commTimer before it is sent.
			trimTimeData();
            int ret = commTimer.modify(handle, MyUtils.isObjHandle(handle) ? 0 : 1);
            // -5 shows the select-on-or-off message with its X and Y placeholders stripped. Any
            // other non-zero result shows a generic failure and keeps the page open.
            if(ret == -5){
                String warnning = getString(R.string.select_on_or_off_time);
                warnning = warnning.replace("X","");
                warnning = warnning.replace("Y","");
                AlertToast.showAlert(this, warnning);
            }else if (ret != 0) {
                AlertToast.showAlert(this,getString(R.string.common_fail));
            } else {
                // 更新当前管理器中的数据
                setTimerData(commTimer);
                setResult(1);
                finish();
            }
		} else if (viewId == R.id.air_plug_ext_timer_simple) {
			// A tap on the mode that is already active does not rebuild the list.
			if (!btnSimpleMode.isSelected()) {
			    onClickSimple();
            }
		} else if (viewId == R.id.air_plug_ext_timer_advance) {
			if (!btnAdvanceMode.isSelected()) {
			    onClickAdvance();
                }
		}
	}

    private void onClickSimple() {
        // 进入简单模式,重新刷新布局
        refreshAddTimerList(true);

    }

    private void onClickAdvance() {
        refreshAddTimerList(false);

    }

    // 重新刷新定时器添加布局,轻轻的刷新就行了,因为数据已有,不需要进行修改
    private void refreshAddTimerList(boolean isSimpleTimer) {
        // Rebuilds the row Bundles for the new mode while keeping the on/off, mode and temperature
        // values already chosen. It also updates timerType, so toggling changes the type that is
        // saved.
        this.isSimepleTimer = isSimpleTimer;
        btnSimpleMode.setSelected(this.isSimepleTimer);
        btnAdvanceMode.setSelected(!this.isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    private void initTimeData() {
		// The off time is the start plus duration, wrapped past midnight. For example, hour 22,
		// min 30 and duration 120 gives (30+120)/60 = 2, so (22+2)%24 = 0 and 150%60 = 30, which
		// is 00:30.
		timerType = commTimer.type;
		onHour = commTimer.hour;
		onMinutes = commTimer.min;
		offHour = (commTimer.hour + (commTimer.min + commTimer.duration) / 60) % 24;
		offMinutes = (commTimer.min + commTimer.duration) % 60;

	}

	// 将这些数据搜集起来
	private void trimTimeData() {
		// Converts both times to minutes since midnight. The duration is off minus on, plus a day
		// if negative: on 22:30 (1350) and off 00:30 (30) give -1320 + 1440 = 120. Equal times
		// give 0.
		int onMinAbsolute = onHour * 60 + onMinutes;
		int offMinAbsolut = offHour * 60 + offMinutes;

		commTimer.enable = true;
		commTimer.type = timerType;

		commTimer.hour = (byte) onHour;
		commTimer.min = (byte) onMinutes;

		// The difference is within -1439..1439, so the short cast cannot overflow.
		commTimer.duration = (short) (offMinAbsolut - onMinAbsolute);
		if (commTimer.duration < 0) {
			commTimer.duration += 60 * 24;
		}

		// 如果是简单定时器,则使用默认值,如果是高级定时器,保留模式和温度
		switch (timerType) {
		// Single open and close timers carry no duration, and simple timers reset mode and
		// temperature to 0. Advanced period timers keep all three, and advanced open timers keep
		// mode and temperature but zero the duration.
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			commTimer.duration = 0;// 在此忽略这个字段
			setTimerMode((byte) 0);
			setCurTempVal(0);
			break;
		case PERIODTIMER_PAGE_STYLE_PERIOD:
			setTimerMode((byte) 0);
			setCurTempVal(0);
			break;
		case PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER:
			break;
		case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
			commTimer.duration = 0;
			break;
		default:
			break;
		}

		// A close timer fires at its end, so its hour and minute come from the off time instead of
		// the on time.
		if (timerType == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			commTimer.hour = (byte) offHour;
			commTimer.min = (byte) offMinutes;
		}
	}

	/**
	 * Rows are built from data on every getView call. convertView is ignored, and each call
	 * inflates a fresh holder, so no row state carries over between positions.
	 */
	private class TimeEditItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeItemHodler hodler = new TimeItemHodler(parent);
			View view = hodler.itemRoot;
			view.setTag(hodler);

			Bundle itemData = data[position];
			hodler.title.setText(itemData.getString("title"));
			// Rows are identified by their title string, and the description is recomputed from
			// the live fields. A value changed in a dialog therefore survives a rebuild; the
			// repeat row keeps its stored empty description.
			hodler.desc.setText(getItemDesc(itemData.getString("title"),
					itemData.getString("desc")));
			// main_color tints the right icon for rows marked "show_right_ic". Other rows have
			// their icon image cleared.
			if (itemData.getBoolean("show_right_ic")) {
				hodler.itemIc.setColorFilter(main_color);
			} else {
				hodler.itemIc.setImageDrawable(null);
			}

			// 重复项显示星期选择
			if (itemData.getBoolean("show_ext")) {
				// The week editor writes straight into commTimer.week, so the choice is kept
				// without touching the row Bundle.
				WeekSelectView wsv = new WeekSelectView(parent.getContext());
				wsv.setWeek(commTimer.week);
				wsv.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

					@Override
					public void weekChangeLister(WeekSelectView v, int week) {
						commTimer.week = (byte) week;
					}
				});
				hodler.addExtraContent(wsv);
			} else {
				hodler.resetItemExt();
			}

			setOnItemClickListener(hodler, itemData.getString("title"));
			return view;
		}

		private String getItemDesc(String title, String desc) {
			if (getString(R.string.v3_layout_mode).equals(title)) {
				return getCurrtentModeName();
			} else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
				return getCurTempStr();
			} else if (getString(R.string.v3_electric_begin_time).equals(title)) {
				return getOnTime();
			} else if (getString(R.string.v3_electric_end_time).equals(title)) {
				return getOffTime();
			}
			return desc;
		}

		/**
		 * Maps the row title to an action for the row's tap. The repeat row gets 0, which
		 * showWheelDialog matches to no dialog, so tapping it does nothing.
		 */
		private void setOnItemClickListener(final TimeItemHodler holder, String title) {
			int action = 0;
			if (getString(R.string.v3_layout_mode).equals(title)) {
				action = ACTION_SET_MODE;
			} else if (getString(R.string.appli_aircleaner_temper_desp)
					.equals(title)) {
				action = ACTION_SET_TEMP;
			} else if (getString(R.string.v3_electric_begin_time).equals(title)) {
				action = ACTION_SET_TIME_ON;
			} else if (getString(R.string.v3_electric_end_time).equals(title)) {
				action = ACTION_SET_TIME_OFF;
			}

			final int finalAction = action;
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWheelDialog(finalAction, holder.desc);
				}
			});
		}

	}

	/**
	 * Holds the views of one inflated row. The extra area defaults to a 16dp spacer when unused.
	 */
	private class TimeItemHodler {

		private View itemRoot;
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;

		private int extItemDefHeight;

		public TimeItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(parent.getContext());
			itemRoot = inflater.inflate(
					R.layout.liststyle_sigle_list_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot
					.findViewById(R.id.item_ext_content);

			extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);

			bar.setBackgroundDrawable(buildBgSeletorDrawable());
			itemExt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		@SuppressWarnings("deprecation")
		public void addExtraContent(View v) {
			// The cast requires the extra area's parent to be a LinearLayout. A positive height
			// (such as the spacer) becomes the top margin, and the height is set to the bar's
			// height before the week view is added once.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt
					.getLayoutParams();
			if (lp.height > 0) {
				lp.topMargin = lp.height;
				lp.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(lp);
			}
			if (itemExt.getChildCount() == 0) {
				itemExt.addView(v, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		@SuppressWarnings("deprecation")
		public void resetItemExt() {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, extItemDefHeight);
			itemExt.removeAllViews();
			itemExt.setLayoutParams(lp);
		}

	}

	/**
	 * Dispatches by exact action value, so action 0 opens nothing.
	 */
	private void showWheelDialog(int action, TextView desc) {
		if (action == ACTION_SET_MODE) {
			showModeDialog(desc);
		} else if (action == ACTION_SET_TEMP) {
			showTempDialog(desc);
		} else if (action == ACTION_SET_TIME_ON) {
			showTimeDialog(desc, true);
		} else if (action == ACTION_SET_TIME_OFF) {
			showTimeDialog(desc, false);
		}
	}

	/**
	 * The wheel index is the shared index into modeList and modeBytes. Confirming stores the
	 * matching byte through the subclass and refreshes only the tapped row's text.
	 */
	private void showModeDialog(final TextView textView) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				BaseCommTimerEditActivity.this, null);

		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(modeList, 0));
		wheelDialogAttach.wheel1.setCurrentItem(getCurrentModeIdxByTimerMode());
		ViewGroup.LayoutParams lp = wheelDialogAttach.wheel1.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelDialogAttach.wheel1.setLayoutParams(lp);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimerMode(modeBytes.get(wheelDialogAttach.wheel1
                        .getCurrentItems()));
                textView.setText(getCurrtentModeName());
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.v3_layout_mode));
	}

	/**
	 * Wheel index = temperature - min. With min 16, a temperature of 24 starts at index 8, and
	 * picking index 10 stores 26.
	 */
	private void showTempDialog(final TextView textView) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				BaseCommTimerEditActivity.this, null);

		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this,
				getMinTempVal(), getMaxTempVal(), 31));

		wheelDialogAttach.wheel1.setCurrentItem(getCurTempVal()
				- getMinTempVal());

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurTempVal(wheelDialogAttach.wheel1.getCurrentItems()
                        + getMinTempVal());
                textView.setText(getCurTempStr());
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
	}

	/**
	 * Hour and minute wheels index directly by value, so index 7 is hour 7. The start flag decides
	 * whether the on or off fields are read and written.
	 */
	private void showTimeDialog(final TextView textView, final boolean start) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				BaseCommTimerEditActivity.this, null);

		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());

		if (start) {
			wheelDialogAttach.wheel1.setCurrentItem(onHour);
			wheelDialogAttach.wheel2.setCurrentItem(onMinutes);
		} else {
			wheelDialogAttach.wheel1.setCurrentItem(offHour);
			wheelDialogAttach.wheel2.setCurrentItem(offMinutes);
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (start) {
					onHour = wheelDialogAttach.wheel1.getCurrentItems();
					onMinutes = wheelDialogAttach.wheel2.getCurrentItems();
					textView.setText(getOnTime());
				} else {
					offHour = wheelDialogAttach.wheel1.getCurrentItems();
					offMinutes = wheelDialogAttach.wheel2.getCurrentItems();
					textView.setText(getOffTime());
				}
			}
		};
		int titleRs = R.string.v3_electric_end_time;
		if (start) {
			titleRs = R.string.v3_electric_begin_time;
		}
		showDialog(wheelDialogAttach, listener, getString(titleRs));
	}

	/**
	 * Opens the wheel dialog through UIHelper, running the listener on confirm.
	 */
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
			View.OnClickListener positiveClickListner, String title) {
		UIHelper.showDefualtDialog(this, wheelDialogAttach,
				positiveClickListner, title);
	}

	/**
	 * Labels "00" through "23", so the item index equals the hour.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d", i));
		}

		return new StringWheelAdapter(hours, 0);
	}

	/**
	 * Labels "00" through "59", so the item index equals the minute.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> mins = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			mins.add(String.format("%02d", i));
		}

		return new StringWheelAdapter(mins, 0);
	}

	private Drawable buildBgSeletorDrawable() {
		StateListDrawable sdDrawable = new StateListDrawable();

		Drawable drawable = new LineDrawable(getResources().getColor(
				R.color.deep_gray_line), getResources().getColor(
				R.color.light_gray));
		// StateListDrawable uses the first matching state set. The pressed entry must come before
		// the empty set, which matches every state.
		sdDrawable.addState(new int[] { android.R.attr.state_pressed }, drawable);// 点中状态图片

		Drawable whiteDrawable = new LineDrawable(getResources().getColor(
				R.color.deep_gray_line), getResources().getColor(
				R.color.white));
		sdDrawable.addState(new int[] {}, whiteDrawable);

		return sdDrawable;
	}

	/**
	 * Fills the bounds with the background colour, then draws 2px lines along the top and bottom
	 * edges.
	 */
	private class LineDrawable extends Drawable {
		private int lineColor;
		private int bgColor;
		private Paint mPaint;

		public LineDrawable(int lineColor, int bgColor) {
			this.lineColor = lineColor;
			this.bgColor = bgColor;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(this.lineColor);
		}

		@Override
		public void draw(Canvas canvas) {
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			canvas.drawColor(bgColor);
			canvas.drawLine(0, 0, w, 0, mPaint);
			canvas.drawLine(0, h, w, h, mPaint);
		}

		/**
		 * Alpha and colour filters are ignored. Drawing always uses the colours given to the
		 * constructor.
		 */
		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

	}
}
