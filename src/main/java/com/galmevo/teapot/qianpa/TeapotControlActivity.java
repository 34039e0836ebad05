/*
 * Shows and controls a two-vessel device picked by the integer handle from the launch intent,
 * where action 1 is the boil kettle and action 2 is the disinfection pot. onResume, grid page
 * changes and device callbacks for that handle fetch a QianpaTeaInfo snapshot, and refreshDisplay
 * repaints the buttons, pot animations, temperature, error icon and scene grid from it. Taps come
 * in through the base activity's touch and click callbacks and are filtered by power and error
 * state. They then either send a command at once or open a confirm or choice dialog whose buttons
 * send it. The previous snapshot is kept to decide when the grid must be rebuilt, and a Timer with
 * a main-thread Handler animates dots after the state text.
 */
package com.galmevo.teapot.qianpa;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.PotPannelActivityAttach;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TeapotControlActivity extends BaseActivity{
	//使用通用定时器
	private TimerTask timerTask;
	private Timer timer;
	String str_cur_state;
	
	/**
	 * Image-tap kinds used by showChooseWheel and getChooseImgClickDialogItems. They share values
	 * with the CLICK_BTN_TYPE set, so the two sets must never be passed to each other's switch.
	 */
	private static final int CLICK_IMG_TYPE_TAP = 0x0001;
	private static final int CLICK_IMG_TYPE_LEFT_WORK = 0x0004;
	private static final int CLICK_IMG_TYPE_RIGHT_WORK = 0x0005;
	
	/**
	 * Button kinds for showBtnDiffDialog; each picks the prompt texts and the command that the
	 * positive button sends.
	 */
	private static final int CLICK_BTN_TYPE_POWER = 0x0001;
	private static final int CLICK_BTN_TYPE_XIAODU_JIASHUI_ON = 0x0002;
	private static final int CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON = 0x0003;
	private static final int CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF = 0x0004;
	private static final int CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON = 0x0005;
	private static final int CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON = 0x0006;
	private static final int CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF = 0x0007;

	/**
	 * Selects what the "continue" button of showWaterWarningDialog sends: a plain add-water at
	 * level 10, or a scene execute with the given id and parameters.
	 */
	private static final int ADD_WATER_WARNING_ADD = 0x0001;
	private static final int ADD_WATER_WARNING_SCENE = 0x0002;
	
	/**
	 * Grid pages at this index or later are rebuilt on every refresh, not only when
	 * checkGridChanged reports a change.
	 */
	private static final int VIEW_PAGE_DEFAULT_PAGES = 2;
	
	/**
	 * Filled by initColors from resources; color_off and color_disable paint the four operation
	 * buttons.
	 */
	private int color_disable,color_on,color_off,color_click;
	
	private AutoScaleTextView autotxt_jiashui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui,autotxt_zhushui_hande;
	private ToggleButton togbtn_left_arrow;
	private ImageView img_err,img_led_power;
	private TextView txt_cur_state,txt_power;
	private CustomGridView customGridView;
	
	/**
	 * teaInfo is the latest snapshot; temp_teaInfo is the one the screen was last drawn from,
	 * compared in checkGridChanged.
	 */
	private QianpaTeaInfo teaInfo,temp_teaInfo;
	private DevInfo dev;
	/**
	 * Stays 0 when the intent carries no extras; CallbackHandler ignores events whose object
	 * handle differs from this value.
	 */
	private int handle=0;
	private Bundle Extras;
	
	private Animation alphaAnimationShow,alphaAnimationHide;
	private PotPannelActivityAttach potTopAnim;
	private boolean isFirst = true;
	private SoundUtls soundUtls;
	private Resources res;
	
	/**
	 * Current grid page, updated by the grid's page-change listener before it triggers a refresh.
	 */
	private int viewpagePos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		potTopAnim = new PotPannelActivityAttach(this);
		soundUtls = new SoundUtls();
		// Sound and vibration flags are read once here, so changes to the settings apply only when
		// the screen is created again.
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_tea_control);
		setTitleVisibility(false);
		// Uses the button views and color_off, so initSubView must have assigned them by the time
		// setContentView returns.
		showDefaultStates();
	}
	
	private void showDefaultStates(){
		setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
		
		//清空动画部分
		cleanAllBannerShow();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pulls a fresh snapshot each time the screen returns to the foreground, for example after
		// the scene editor closes.
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the dot timer so it posts no more messages after the activity is gone.
		endAni();
		soundUtls.release();
	}
	
	private void refreshData(){
		getDevInfo();
		refreshDisplay();
	}
	
	private void getDevInfo(){
		// May return null; refreshDisplay treats that as "no data" and greys out every control.
		teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
	}
	
	private void refreshDisplay(){
		if(teaInfo == null){
			setAllViewEnable(false);
			setAutoTextsColor(color_disable,R.drawable.shape_stroke_bg_off,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
			img_led_power.setColorFilter(color_disable);
		}else{
			// After this call the snapshot's state flags are read by every paint step below.
			teaInfo.setCurStates();
			//如果返回的是第二页或者大于第二页则每次都处理
			if(checkGridChanged() || viewpagePos >= VIEW_PAGE_DEFAULT_PAGES){
				// The first non-null snapshot always reaches here, because temp_teaInfo starts as
				// null.
				customGridView.notifySetDataChanged(TeapotQpDev.getGridImgIds(teaInfo));
				// The last-run scene is highlighted only while powered on and free of errors; in
				// other states the grid is left unselected.
				if(teaInfo.cur_onof && (teaInfo.cur_error == 0)){
					//显示上次执行的场景
					setLastSceneShow();
				}
			}
			//处理动画部分
			showCurStates();
			// Runs after showCurStates so the temperature it writes is not wiped by the
			// cleanAllBannerShow call inside that method.
			showErrAndTemper();
			
			// Keeps the reference, so the next call compares the new snapshot against this one.
			temp_teaInfo = teaInfo;
		}
	}
	
	/**
	 * Returns true on the first draw or when the error code or either running plan id differs from
	 * the last drawn snapshot. Example: the boil plan id going from 0 to 7 returns true and the
	 * grid is rebuilt with 7 highlighted.
	 */
	private boolean checkGridChanged(){
		//必须判断各个异常状况等，否则可能执行完成后界面存在不变性
		return (temp_teaInfo == null) || (temp_teaInfo.cur_error != teaInfo.cur_error) || 
				(temp_teaInfo.boil_plan_id != teaInfo.boil_plan_id) || 
				(temp_teaInfo.disinfect_plan_id != teaInfo.disinfect_plan_id);
	}
	
	private void showCurStates(){
		if(teaInfo.cur_onof){
			if(teaInfo.cur_error == 0){
				//开机状态，没错误，按照各个工作状态显示执行
				setAllViewEnable(true);
				if(teaInfo.mode_is_boil_add_water){
					//烧水加水
					setAutoTextsColor(color_on,R.drawable.shape_stroke_bg,autotxt_jiashui_hande);
				}else{
					setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_jiashui_hande);
				}
				// The boil-heat button lights only when all three checks hold; heating with
				// boil_index or mode other than 1 leaves it in the off style.
				if(teaInfo.mode_is_boil_heat_water && (teaInfo.boil_index==1) && (teaInfo.mode==1)){
					setAutoTextsColor(color_on,R.drawable.shape_stroke_bg,autotxt_zhushui_hande);
				}else{
					setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_zhushui_hande);
				}
				if(teaInfo.mode_is_disinfect_add_water){
					//消毒加水
					setAutoTextsColor(color_on,R.drawable.shape_stroke_bg,autotxt_xiaodu_jiashui);
				}else{
					setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_xiaodu_jiashui);
				}
				// The disinfect-heat button also needs disinfect_index equal to 1, matching the
				// boil button's index check.
				if(teaInfo.mode_is_disinfect_heat_water && (teaInfo.disinfect_index==1)){
					//消毒烧水
					setAutoTextsColor(color_on,R.drawable.shape_stroke_bg,autotxt_xiaodu_zhushui);
				}else{
					setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_xiaodu_zhushui);
				}
				showBannerAnims();
				// Restarts the dot animation with the state text for the current snapshot.
				showCurStateDesp();
			}else{
				//异常状态，不允许操作，清空动画部分
				cleanAllBannerShow();
				setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
				txt_cur_state.setVisibility(View.GONE);
			}
			img_led_power.setColorFilter(res.getColor(R.color.tea_power_on));
			// "点击关闭" reads "tap to turn off"; with power off the same label becomes "tap to turn
			// on".
			txt_power.setText("点击关闭");
			txt_power.setTextColor(res.getColor(R.color.tea_power_on));
		}else{
			//关机时候也是处理动画部分
			cleanAllBannerShow();
			setAutoTextsColor(color_off,R.drawable.shape_stroke_bg_off,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
			img_led_power.setEnabled(true);//便于点击开机
			img_led_power.setColorFilter(res.getColor(R.color.tea_power_off));
			txt_power.setText("点击开启");
			txt_power.setTextColor(res.getColor(R.color.tea_power_off));
			txt_cur_state.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A 1 ms first delay and a 1 s period drive a four-second cycle. count goes 1, 2, 3 and sends
	 * messages that append one, two and three dots. At 4 it resets to 0 without a message, so
	 * "..." stays for two ticks before "." returns.
	 */
	private void startAni(final String desp,final int pointNum){
		timer = new Timer(); 
		timerTask = new TimerTask() {
			@Override
			public void run() {
				count++;
				if(count<= pointNum){
					Message msg = new Message();
					msg.what = count;
					handler.sendMessage(msg);
				}else{
					count = 0;
				}
			}
		};
		timer.schedule(timerTask, 1, 1 * 1000);
	}
	
	/**
	 * Cancelling both the task and the timer ends the timer thread; this is safe to call before
	 * any animation has started.
	 */
	protected void endAni() {
	   if(timerTask != null)
		timerTask.cancel();
	   if(timer != null)
		timer.cancel();
	}
	
	/**
	 * Shared between the timer thread, which changes it, and the Handler, which receives its value
	 * in msg.what. endAni does not reset it, so a restarted animation continues from the last
	 * count.
	 */
	int count = 0;
	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread and may touch
	 * txt_cur_state. what values outside 1 to 3 leave the text unchanged.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				txt_cur_state.setText(str_cur_state+".");
				break;
			case 2:
				txt_cur_state.setText(str_cur_state+"..");
				break;
			case 3:
				txt_cur_state.setText(str_cur_state+"...");
				break;
			}
		}
	};
	
	private void showCurStateDesp(){
		//判断是否需要显示当前状态；当前状态使用handler动态增加 .
		str_cur_state = TeapotQpDev.getCurStateDesp(teaInfo);
		// Hidden first, so an empty description or an error leaves the label hidden on return.
		txt_cur_state.setVisibility(View.GONE);
		if((str_cur_state == null) || (str_cur_state.equals("")) || (teaInfo == null) || (teaInfo.cur_error != 0)){
			return;
		}
		
		// Stops any running timer before scheduling a new one, so refreshes do not stack timers.
		endAni();
		startAni(str_cur_state, 3);
		
		txt_cur_state.setVisibility(View.VISIBLE);
	}
	
	private void showErrAndTemper(){
		if(teaInfo != null){
			//错误显示
			if(teaInfo.cur_error != 0){
				img_err.setVisibility(View.VISIBLE);
			}else{
				img_err.setVisibility(View.GONE);
			}
			//显示温度
			potTopAnim.setRightPotTemp(teaInfo.cur_water_temp + "°");
		}
	}
	
	private void setLastSceneShow(){
		// One item is reused for both lookups. When both plans are set, the boil plan is marked
		// after the disinfect plan, each in its own color.
		GridItem item = new GridItem();
		if(teaInfo.disinfect_plan_id != 0){
			item.id = teaInfo.disinfect_plan_id;
			customGridView.setSelectedViewPosition(item, res.getColor(R.color.power_on));
		}
		if(teaInfo.boil_plan_id != 0){
			item.id = teaInfo.boil_plan_id;
			customGridView.setSelectedViewPosition(item, res.getColor(R.color.red));
		}
	}
	
	/**
	 * The kettle shows heating if it is heating, otherwise steam if it is keeping warm, plus an
	 * inject animation while it fills. The pot follows the same heat-over-warm rule.
	 */
	private void showBannerAnims(){
		//默认需要先清空所有动画
		cleanAllBannerShow();
		//开机状态且处于工作模式才会显示动画
		if(teaInfo.cur_onof && teaInfo.mode_is_on){
			//烧水提现的动画有：烧水注水、加热烧水、保温蓄热
			if(teaInfo.mode_is_boil_add_water){
				potTopAnim.startRightWaterInjectAnim(true);
			}
			if(teaInfo.mode_is_boil_heat_water){
				potTopAnim.startRightHeatingAnim(true);
			}else if(teaInfo.mode_is_boil_thermal_water){
				potTopAnim.startRightPotAnim(true);
			}
			//消毒体现的动画有：注水、加热烧水、保温蓄热
			if(! teaInfo.mode_is_boil_add_water && teaInfo.mode_is_disinfect_add_water){
				//烧水注水优先级大于消毒注水优先级
				potTopAnim.startLeftWaterInjectAnim(true);
			}
			//消毒状态是烧水时才显示动画，否则台面
			if(teaInfo.mode_is_disinfect_heat_water){//烧水
				potTopAnim.startLeftHeatingAnim(true);
			}else if(teaInfo.mode_is_disinfect_thermal_water){//保温，提示冒气
				potTopAnim.startLeftPotAnim(true);
			}
		}
	}
	//茶壶图标点击后判断当前状态并提示所要的操作
	private void onclickImgRight(){
		// Tapping the kettle while it heats or keeps warm sends a stop; otherwise a two-item
		// choice between heat and heat with keep-warm opens.
		if(teaInfo.mode_is_boil_heat_water || teaInfo.mode_is_boil_thermal_water){
			SendcmdPotStopWork(1);
		}else{
			showChooseWheel(CLICK_IMG_TYPE_RIGHT_WORK);
		}
	}
	//消毒锅图标点击后判断当前状态并提示所要的操作
	private void onclickImgLeft(){
		if(teaInfo.mode_is_disinfect_heat_water || teaInfo.mode_is_disinfect_thermal_water){
			SendcmdPotStopWork(2);
		}else{
			showChooseWheel(CLICK_IMG_TYPE_LEFT_WORK);
		}
	}
	//水龙头点击后判断状态操作
	private void onclickImgTap(){
		// Checking the disinfect flag first means that, when both fill flags are set, only the
		// pot's fill is stopped on this tap.
		if(teaInfo.mode_is_disinfect_add_water){
			//消毒锅加水比烧水加水优先级高
			potTopAnim.setTapStop();
			SendcmdStopAddWater(2);
		}else if(teaInfo.mode_is_boil_add_water){
			potTopAnim.setTapStop();
			SendcmdStopAddWater(1);
		}else{//非加水状态点击后先提示加水选择列表
			showChooseWheel(CLICK_IMG_TYPE_TAP);
		}
	}
	
	private String[] getChooseImgClickDialogItems(int img_click_type){
		// Always two entries; an unknown type returns an array of two nulls.
		String[] strs = new String[2];
		switch(img_click_type){
		case CLICK_IMG_TYPE_RIGHT_WORK:
			strs[0] = getString(R.string.tea_img_zhushui_heat);
			strs[1] = getString(R.string.tea_img_zhushui_save_heat);
			break;
		case CLICK_IMG_TYPE_LEFT_WORK:
			strs[0] = getString(R.string.tea_img_xiaodu_heat);
			strs[1] = getString(R.string.tea_img_xiaodu_save_heat);
			break;
		case CLICK_IMG_TYPE_TAP:
			strs[0] = getString(R.string.tea_img_tap_addwater_shuihu);
			strs[1] = getString(R.string.tea_img_tap_addwater_xiaodu);
			break;
		}
		return strs;
	}
	//根据选择类型进行不同的操作
	private void showChooseWheel(int img_click_type){
        StripDialog dialog = new StripDialog(TeapotControlActivity.this);  
        dialog.setItems(getChooseImgClickDialogItems(img_click_type));
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener(){
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch) {
				//这里需要根据选择的不同而判断所要的动作，由于该函数会复用，所以根据上次点击的类型执行不同的动作
				if(item.equals(getString(R.string.tea_img_tap_addwater_shuihu))){
					SendcmdAddWater(1);
				}else if(item.equals(getString(R.string.tea_img_tap_addwater_xiaodu))){
					SendcmdAddWater(2);
				}else if(item.equals(getString(R.string.tea_img_zhushui_heat))){
					SendcmdZhushui(1,true,false);
				}else if(item.equals(getString(R.string.tea_img_zhushui_save_heat))){
					SendcmdZhushui(1,true,true);
				}else if(item.equals(getString(R.string.tea_img_xiaodu_heat))){
					SendcmdZhushui(2,true,false);
				}else if(item.equals(getString(R.string.tea_img_xiaodu_save_heat))){
					SendcmdZhushui(2,true,true);
				}
				dialog.dismiss();
			}//onItemClick
        };
        dialog.setOnClickListener(listener);
        dialog.show();
	}
	
	/**
	 * 暂不使用！！！
	 * 选择列表后发送命令：此方法仅为展示用：即选择列表完成后执行其中指定一条命令
	 * @param img_click_type
	 * @param choose_index
	 */
	protected void wheelSendDiffCmd(int img_click_type,int choose_index) {
		//参数含义：开启烧水、开启保温
		switch(img_click_type){
			case CLICK_IMG_TYPE_TAP:
				if(choose_index == 0){
					SendcmdAddWater(1);
				}else if(choose_index == 1){
					SendcmdAddWater(2);
				}
				break;
			case CLICK_IMG_TYPE_RIGHT_WORK:
				if(choose_index == 0){
					SendcmdZhushui(1,true,false);
				}else if(choose_index == 1){
					SendcmdZhushui(1,true,true);
				}
				break;
			case CLICK_IMG_TYPE_LEFT_WORK:
				if(choose_index == 0){
					SendcmdZhushui(2,true,false);
				}else if(choose_index == 1){
					SendcmdZhushui(2,true,true);
				}
				break;
		}
	}
	//消毒加热：烧水（点击即加热），停止加热（点击即停止）
	private void clickXiaoduZhuishui(){
		//direct_on:0,1:1(开启)		0(停止)
		//is_thermal:1,0:1(保温)		
		if(teaInfo.mode_is_disinfect_heat_water){
			// While heating, the button asks to confirm a stop; otherwise it asks to confirm a
			// start without keep-warm.
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF);
		}else{
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON);
		}
	}
	//消毒加水：（点击即加水），停止加水（点击即停止）
	private void clickXiaoduJiashui(){
		//同时只允许1路加水，1表示煮水，2表示消毒
		if(!teaInfo.mode_is_disinfect_add_water){
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_JIASHUI_ON);
		}else{
			// Stopping a running fill sends at once with no confirm dialog; only starting a fill
			// asks first.
			SendcmdStopAddWater(2);
		}
	}
	//煮水加热：烧水（点击即加热），停止加热（点击即停止）
	private void clickShuihuZhushui(){
		//direct_on:0,1:1(开启)		0(停止)
		//is_thermal:1,0:1(保温)		
		if(teaInfo.mode_is_boil_heat_water){
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF);
		}else{
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON);
		}
	}
	//煮水加水：（点击即加水），停止加水（点击即停止）
	private void clickShuihuJiashui(){
		//同时只允许1路加水，1表示煮水，2表示消毒
		if(!teaInfo.mode_is_boil_add_water){
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON);
		}else{
			SendcmdStopAddWater(1);
		}
	}
	//点击电源
	private void ClickPower(){
		// Powering on needs no confirmation; powering off goes through the confirm dialog.
		if(!teaInfo.cur_onof){
			//关闭状态点击，直接开启
			QianpaTeaInfo.QpcpCtrlonoff(handle, true);
		}else{
			showBtnDiffDialog(CLICK_BTN_TYPE_POWER);
		}
	}
	
	private void showBtnDiffDialog(final int clickBtnType){
		// Empty defaults remain if an unlisted type is passed, giving a dialog with blank texts.
		String str_msg = "",str_ok="",str_cancel = "";
		switch(clickBtnType){
		case CLICK_BTN_TYPE_POWER:
			str_msg = getString(R.string.tea_power_off_msg);
			str_ok = getString(R.string.tea_power_off_ok);
			str_cancel = getString(R.string.tea_power_off_cancel);
			break;
		case CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON:
			str_msg = getString(R.string.tea_shuihu_jiashui_on_msg);
			str_ok = getString(R.string.tea_shuihu_jiashui_on_ok);
			str_cancel = getString(R.string.tea_shuihu_jiashui_on_cancel);
			break;
		case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON:
			str_msg = getString(R.string.tea_shuihu_zhushui_on_msg);
			str_ok = getString(R.string.tea_shuihu_zhushui_on_ok);
			str_cancel = getString(R.string.tea_shuihu_zhushui_on_cancel);
			break;
		case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF:
			str_msg = getString(R.string.tea_shuihu_zhushui_off_msg);
			str_ok = getString(R.string.tea_shuihu_zhushui_off_ok);
			str_cancel = getString(R.string.tea_shuihu_zhushui_off_cancel);
			break;
		case CLICK_BTN_TYPE_XIAODU_JIASHUI_ON:
			str_msg = getString(R.string.tea_xiaodu_jiashui_on_msg);
			str_ok = getString(R.string.tea_xiaodu_jiashui_on_ok);
			str_cancel = getString(R.string.tea_xiaodu_jiashui_on_cancel);
			break;
		case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON:
			str_msg = getString(R.string.tea_xiaodu_zhushui_on_msg);
			str_ok = getString(R.string.tea_xiaodu_zhushui_on_ok);
			str_cancel = getString(R.string.tea_xiaodu_zhushui_on_cancel);
			break;
		case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF:
			str_msg = getString(R.string.tea_xiaodu_zhushui_off_msg);
			str_ok = getString(R.string.tea_xiaodu_zhushui_off_ok);
			str_cancel = getString(R.string.tea_xiaodu_zhushui_off_cancel);
			break;
		}
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(this);
		slidDialog.setTitle(getString(R.string.v3_list_prompt));
		slidDialog.setMsg(str_msg);
		slidDialog.setPositiveButton(str_ok,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//参数含义：开启烧水、开启保温
				switch(clickBtnType){
				case CLICK_BTN_TYPE_POWER:
					QianpaTeaInfo.QpcpCtrlonoff(handle, false);
					break;
				case CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON:
					SendcmdAddWater(1);
					break;
				case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON:
					SendcmdZhushui(1,true,false);
					break;
				case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF:
					SendcmdZhushui(1,false,false);
					break;
				case CLICK_BTN_TYPE_XIAODU_JIASHUI_ON:
					SendcmdAddWater(2);
					break;
				case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON:
					SendcmdZhushui(2,true,false);
					break;
				case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF:
					SendcmdZhushui(2,false,false);
					break;
				}
				slidDialog.dismiss();
			}});
		slidDialog.setNegativeButton(str_cancel,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidDialog.dismiss();
			}});
		slidDialog.show();
		
		
	}
	
	//消毒加热或者烧水加热命令
	protected void SendcmdZhushui(int action,boolean is_on,boolean is_thermal) {
		// Starts from the default scene and zeroes only some durations. Example: (1, true, false)
		// keeps the default heat time but zeroes thermal_time, giving kettle heating without
		// keep-warm; (2, true, true) keeps both for the pot.
		QianPaTeaSceneparam sceneparam = TeapotQpDev.setSceneDefualtParams();
		sceneparam.action = action;
		sceneparam.water_time = 0;
		if(!is_on){
			sceneparam.time = 0;
		}
		if(!is_thermal){
			sceneparam.thermal_time = 0;
		}
		QianpaTeaInfo.QpcpHandleCtrl(handle,sceneparam);
		
	}
	//消毒保温或者烧水保温命令
	protected void SendcmdThermal(int action,boolean is_on) {
		// Always zeroes heat time, so only a keep-warm period, or nothing when is_on is false, is
		// requested.
		QianPaTeaSceneparam sceneparam = TeapotQpDev.setSceneDefualtParams();
		sceneparam.action = action;
		sceneparam.water_time = 0;
		sceneparam.time = 0;
		if(!is_on){
			sceneparam.thermal_time = 0;
		}
		QianpaTeaInfo.QpcpHandleCtrl(handle,sceneparam);
	}
	//停止所有工作命令
	protected void SendcmdPotStopWork(int action) {
		// water_time is zeroed here too, as in the other two scene commands.
		QianPaTeaSceneparam sceneparam = TeapotQpDev.setSceneDefualtParams();
		sceneparam.action = action;
		// Zeroing all three durations makes the scene request for this action a stop.
		sceneparam.water_time = 0;
		sceneparam.thermal_time = 0;
		sceneparam.time = 0;
		QianpaTeaInfo.QpcpHandleCtrl(handle,sceneparam);
	}
	//加水命令
	protected void SendcmdAddWater(int action) {
		//默认操作：水壶加满即停止加水
		int level = 10;
		//根据水位或者开关设置，超水位时需要提示继续加水
		if((teaInfo.addwater_warning_boil && action ==1) || (teaInfo.addwater_warning_disinfect && action ==2)){
			showWaterWarningDialog(ADD_WATER_WARNING_ADD,action,0,null);
		}else{
			QianpaTeaInfo.QpcpAddWater(handle,action,level);
		}
	}
	//停止加水
	protected void SendcmdStopAddWater(int action) {
		// Level 0 is the stop request for the given vessel's fill.
		QianpaTeaInfo.QpcpAddWater(handle,action,0);
	}
	//图标有异常时点击后弹出异常描述
	private void onclickImgErr(){
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(this);
		slidDialog.setTitle(getString(R.string.warn));
		// The fault text comes from the current error code; the positive button sends a fault
		// reset for this handle.
		slidDialog.setMsg(TeapotQpDev.getErrDespByErrNo(teaInfo.cur_error));
		slidDialog.setPositiveButton(getString(R.string.tea_err_reset),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QianpaTeaInfo.QpcpResetFault(handle);
				slidDialog.dismiss();
			}});
		slidDialog.setNegativeButton(getString(R.string.known),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidDialog.dismiss();
			}});
		slidDialog.show();
	}
	
	private void showWaterWarningDialog(final int warn_type,final int action,final int scene_id,final QianPaTeaSceneparam scene_param){
		// "烧水壶" is the kettle and "消毒锅" the disinfection pot; action 2 swaps the name in the
		// prompt.
		String str_msg = "烧水壶频繁加水，请确定烧水壶是否快溢出。是否继续加水？";
		if(action == 2){//表示消毒锅加水
			str_msg = str_msg.replace("烧水壶", "消毒锅");
		}
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(this);
		slidDialog.setTitle(getString(R.string.warn));
		slidDialog.setMsg(str_msg);
		slidDialog.setPositiveButton("继续加",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(warn_type == ADD_WATER_WARNING_ADD){
					QianpaTeaInfo.QpcpAddWater(handle,action,10);
				}else if(warn_type ==ADD_WATER_WARNING_SCENE){
					QianpaTeaInfo.QpcpSceneExecute(handle,scene_id,scene_param);
				}
				slidDialog.dismiss();
			}});
		slidDialog.setNegativeButton("不加了",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidDialog.dismiss();
			}});
		slidDialog.show();
	}
	
	private void cancelSenceExe(GridItem gridItem){
		 // The cast returns the grid item's own parameter object, so the three zeroed durations
		 // stay on that item after the cancel is sent. An item without parameters sends nothing.
		 QianPaTeaSceneparam pSceneparam = (QianPaTeaSceneparam)gridItem.obj_res;
	     if (pSceneparam != null)
	     {
	    	 //这里设置无效值0即可
	    	 pSceneparam.thermal_time = 0;
	    	 pSceneparam.water_time = 0;
	    	 pSceneparam.time = 0;
	  		 QianpaTeaInfo.QpcpSceneExecute(handle,gridItem.id,pSceneparam);
	     }
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		// Resources and colors must be loaded before any setAutoTextsColor or refresh call reads
		// them.
		res = getResources();
		initColors();
		initAnims();
		img_err = (ImageView) findViewById(R.id.img_err);
		txt_cur_state = (TextView) findViewById(R.id.txt_cur_state);
		customGridView = (CustomGridView) findViewById(R.id.customGridView);
		togbtn_left_arrow = (ToggleButton) findViewById(R.id.togbtn_left_arrow);
		img_led_power = (ImageView) findViewById(R.id.img_led_power);
		txt_power = (TextView) findViewById(R.id.txt_power);
		autotxt_jiashui_hande = (AutoScaleTextView) findViewById(R.id.autotxt_jiashui_hande);
		autotxt_zhushui_hande = (AutoScaleTextView) findViewById(R.id.autotxt_zhushui_hande);
		autotxt_xiaodu_jiashui = (AutoScaleTextView) findViewById(R.id.autotxt_xiaodu_jiashui);
		autotxt_xiaodu_zhushui = (AutoScaleTextView) findViewById(R.id.autotxt_xiaodu_zhushui);
		// Runs before the first snapshot is fetched in onResume, so the grid's real items arrive
		// later through notifySetDataChanged.
		setCustomGridAttr();
		// These views go through the touch callback and act on finger lift; the pot images below
		// use the click callback instead.
		addTouchListener(img_led_power,img_err,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
		//控制led状态
		//左右可见：默认是灭掉的，动画显示
		//点击时候左右箭头改变，动画显示左右可见
		togbtn_left_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecked shows the four operation buttons and checked hides them, swapping the
				// arrow image each time.
				if (!isChecked) {
					showLedOpers();
				}else{
					HideLedOpers();
				}
			}
		});
		potTopAnim.initSubView();
		//加载动画藏在初化函数里面
		potTopAnim.initAnimDrawable(R.drawable.anim_list_pot_water_inject,R.drawable.anim_list_pot_heating);
		potTopAnim.imgvPotTap.setOnClickListener(getBaseOnClickListener());
		potTopAnim.simgvLeftPot.setOnClickListener(getBaseOnClickListener());
		potTopAnim.simgvRightPot.setOnClickListener(getBaseOnClickListener());
		//设置开机led和按钮的间距
		//设置按钮的边长
		setAutoTextSizeByScreen(img_led_power,autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
	}
	//根据屏幕宽度设置按钮边长和字体大小
	private void setAutoTextSizeByScreen(View...views){
		// Six equal squares across the screen less 40 dp. Example: with width 1080 px and 40 dp
		// equal to 120 px, each side is 160 px, the state text is the dp of 64 px and the minimum
		// button text is about 48.5 px.
		int width = (MyUtils.getGuideScreenWidth()-MyUtils.dip2px(this, 40))/6;
		txt_cur_state.setTextSize(MyUtils.px2dip(this, width/2.5f));
		for (View view : views) {
			// The cast requires each passed view to sit directly in a LinearLayout.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			linearParams.height = width;
			linearParams.width = width;
			view.setLayoutParams(linearParams);
			if(view instanceof AutoScaleTextView){
				((AutoScaleTextView) view).setMinTextSize(width/3.3f);
			}
		}
	}
	//自定义gridview配置
	private void setCustomGridAttr() {
		GridItem[] scenes = TeapotQpDev.getGridImgIds(teaInfo);
		GridItem addItem = new GridItem();
		// The extra "add" tile uses id 10000, which the click listener below reserves for opening
		// the scene editor.
		addItem.img_name = "添加";
		addItem.img_res = R.drawable.tea_scene_add;
		addItem.id = 10000;
		customGridView.setArrayResource(scenes);
		// Set as 3 by 2 cells per page; pages are reported to the page listener as pos.
		customGridView.setGridNum(3,2);
		customGridView.setSingleChoose(false);
		customGridView.setShowAdd(true, addItem);
		customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {
			@Override
			public void onGridItemClickListener(CustomGridView gridView,final GridItem gridItem, int position) {
				// While a fault is active, any tile shows the fault dialog instead of its menu.
				if(teaInfo != null && teaInfo.cur_error != 0){
					onclickImgErr();
					return;
				}
				if(gridItem.id == 10000){
					UIHelper.showTeaSceneEdit(TeapotControlActivity.this,handle);
				}else{
					//发送场景执行
					showItemMenu(gridItem);
				}
			}
		});
		customGridView.setPageChangeListener(new CustomGridView.PageItemChangeListener() {
			@Override
			public void onPageChangeListener(int pos) {
				viewpagePos = pos;
				// Storing the page before refreshing lets refreshDisplay rebuild pages at index 2
				// and beyond on every pass.
				refreshData();
			}
		});
		customGridView.initializeDataSetFinish();
	}
	protected void showItemMenu(final GridItem gridItem) {
		if(gridItem!=null ){
	        CustomSlidDialog dialog = CustomSlidDialog.itemMenuDialogDefult(this);  
	        dialog.setTitle(gridItem.img_name+"");
	        // Labels and icons come from two builders that apply the same conditions in the same
	        // order, so index i of each refers to the same action; change them together.
	        dialog.setIconItems(getImgDesp(gridItem), getImgRes(gridItem), new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
				@Override
				public void onItemClick(CustomSlidDialog dialog,String item, int witch) {
					if(item.equals(getString(R.string.scene_exe_info_ok))){
						QianpaTeaInfo.QpcpSceneExecute(handle,gridItem.id,(QianPaTeaSceneparam) gridItem.obj_res);
					}else if(item.equals(getString(R.string.tea_oper_edit))){
						Intent i1 = new Intent(TeapotControlActivity.this,TeaPotSceneEditActivity.class);
						// Adds the scene id to the launch bundle, which already holds "handle", so
						// the editor receives both.
						Extras.putInt("tea_scene_id", gridItem.id);
						i1.putExtras(Extras);
						startActivity(i1);
					}else if(item.equals(getString(R.string.common_del_dev))){
						QianpaTeaInfo.QpcpDelScene(handle,gridItem.id);
					}else if(item.equals("取消")){
						// Matches the "取消" label that getImgDesp adds for the scene that is
						// running now.
						cancelSenceExe(gridItem);
					}
					dialog.dismiss(); 
				}
			});
	        dialog.show();
		}
	}
	/**
	 * Builds the icon list used by the item menu; it runs the same checks as getImgDesp.
	 */
	private int[] getImgRes(GridItem gridItem){
		ArrayList<Integer> arr_imgs = new ArrayList<Integer>();
		if((teaInfo != null) && teaInfo.cur_onof){   
			// && binds tighter than ||, so this reads as (disinfect plan set and matches) or (boil
			// plan set and matches). Example: powered on, boil_plan_id 7 and item 7 gives the
			// cancel icon.
			if((teaInfo.disinfect_plan_id != 0) && (gridItem.id == teaInfo.disinfect_plan_id) ||
					(teaInfo.boil_plan_id != 0) && (gridItem.id == teaInfo.boil_plan_id)){
				arr_imgs.add(R.drawable.menu_oper_exe_cancel);
			}else{
				arr_imgs.add(R.drawable.menu_oper_exe);
			}
		}
		arr_imgs.add(R.drawable.air_plug_phone_set_name);
		// Only items with id 0 or at least 5000 get a delete entry. Item 7 gets execute or cancel
		// plus edit, while item 5001 also gets delete.
		if(gridItem.id == 0 || gridItem.id >= 5000){
			arr_imgs.add(R.drawable.air_plug_list_del_dev);
		}
		int[] imgs = new int[arr_imgs.size()];
		for (int i=0;i<imgs.length;i++) {
			imgs[i] = (int) arr_imgs.get(i);
		}
		return imgs;
				
	}
	
	private String[] getImgDesp(GridItem gridItem) {
		ArrayList<String> arr_imgs = new ArrayList<String>();
		if((teaInfo != null) && teaInfo.cur_onof){
			// Labels mirror getImgRes: "取消" cancels the running scene, "执行" executes, "编辑" edits
			// and "删除" deletes.
			if((teaInfo.disinfect_plan_id != 0) && (gridItem.id == teaInfo.disinfect_plan_id) ||
					(teaInfo.boil_plan_id != 0) && (gridItem.id == teaInfo.boil_plan_id)){
				arr_imgs.add("取消");
			}else{
				arr_imgs.add("执行");
			}
		}
		arr_imgs.add("编辑");
		if(gridItem.id == 0 || gridItem.id >= 5000){
			arr_imgs.add("删除");
		}
		String[] imgs = new String[arr_imgs.size()];
		for (int i=0;i<imgs.length;i++) {
			imgs[i] = arr_imgs.get(i);
		}
		
		return imgs;
	}
	private void opersShowAnims(View... views){
		for (View view : views) {
			// Made visible first so the slide-in animation is seen.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(alphaAnimationShow);
		}
	}
	private void opersHideAnims(View... views){
		for (View view : views) {
			// The hide animation starts before the view is set to GONE.
			view.startAnimation(alphaAnimationHide);
			view.setVisibility(View.GONE);
		}
	}
	private void showLedOpers(){
		togbtn_left_arrow.setBackgroundResource(R.drawable.arrow_left_thin2);
		opersShowAnims(autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
	}
	private void HideLedOpers(){
		togbtn_left_arrow.setBackgroundResource(R.drawable.arrow_right_thin2);
		opersHideAnims(autotxt_jiashui_hande,autotxt_zhushui_hande,autotxt_xiaodu_jiashui,autotxt_xiaodu_zhushui);
	}
	private void initAnims() {
		// Both durations are forced to 1000 ms, whatever the animation resources declare.
		alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.activity_anim_in_from_left);
		alphaAnimationShow.setDuration(1000);
		alphaAnimationHide = AnimationUtils.loadAnimation(this, R.anim.activity_anim_out_to_left);
		alphaAnimationHide.setDuration(1000);
	}
	private void addTouchListener(View...views){
		for (View view : views) {
			view.setOnTouchListener(getBaseOnTouchListener());
		}
	}
	private void cleanAllBannerShow(){
		// Stops every pot animation and the tap, and blanks both temperature labels; callers that
		// want a temperature must set it afterwards.
		potTopAnim.stopAllAnim();
		potTopAnim.setTapStop();
		potTopAnim.setLeftPotTemp("");
		potTopAnim.setRightPotTemp("");
	}
	private void setAutoTextsColor(int color,int rs_bg,AutoScaleTextView... autoScaleTextViews){
		for (AutoScaleTextView autoScaleTextView : autoScaleTextViews) {
			autoScaleTextView.setTextColor(color);
			autoScaleTextView.setBackgroundResource(rs_bg);
		}
	}
	/**
	 * Covers only the power image and the four buttons; the grid and pot images stay clickable and
	 * are filtered in the click callback.
	 */
	private void setAllViewEnable(boolean enable){
		img_led_power.setEnabled(enable);
		autotxt_jiashui_hande.setEnabled(enable);
		autotxt_zhushui_hande.setEnabled(enable);
		autotxt_xiaodu_jiashui.setEnabled(enable);
		autotxt_xiaodu_zhushui.setEnabled(enable);
	}
	private void initColors(){
		color_disable = res.getColor(R.color.tea_disbale);
		color_on = res.getColor(R.color.tea_on);
		color_off = res.getColor(R.color.tea_off);
		color_click = res.getColor(R.color.tea_click);
	}
	
	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		v.getId();
		// Only ACTION_UP counts as a click, so a press becomes a command once, on release.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			//抬起时按点击处理
			baseViewOnClickListerCallBack(v);
			break;
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// With no snapshot every tap is ignored, including the sound.
		if (teaInfo != null) {
			soundUtls.playSound(1);
			int view_id = v.getId();
			// Power and the error icon are checked before the power-off and fault filters, so they
			// work in any state; every other control needs power on and no fault.
			if(view_id == R.id.img_led_power){
				//开关
				ClickPower();
			}else if(view_id == R.id.img_err){
				 onclickImgErr();
			}else if(!teaInfo.cur_onof){
				//非开机状态下，所有选择项置灰不可用；
				AlertToast.showAlert(this, getString(R.string.tea_power_on_first));
			}else if(teaInfo.cur_error != 0){
				onclickImgErr();
			}else if(view_id == R.id.autotxt_jiashui_hande){
				//1号加水、
				clickShuihuJiashui();
			}else if(view_id == R.id.autotxt_zhushui_hande){
				//1号加热
				clickShuihuZhushui();
			}else if(view_id == R.id.autotxt_xiaodu_jiashui){
				//2号加水
				clickXiaoduJiashui();
			}else if(view_id == R.id.autotxt_xiaodu_zhushui){
				//2号加热
				clickXiaoduZhuishui();
			}else if(view_id == R.id.imgv_pot_tap_action){
				//水龙头就是控制的开关，点击状态是否暂停需要看状态定
				onclickImgTap();
			}else if(view_id == R.id.simgv_pot_left){
				//1号壶提示位置在右边，也就是2号壶
				onclickImgLeft();
			}else if(view_id == R.id.simgv_pot_right){
				//2号壶提示位置在左边，也就是1号壶
				onclickImgRight();
			}
		}
	}
	
	

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Events for other device handles are ignored.
		if(handle == obj_handle){
			System.out.println("-control--event: "+event);
			switch (event) {
			case 4://数据改变
				// Checks the device status first, then reloads and repaints from a fresh snapshot.
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser,handle));
				refreshData();
				break;
			case 62:
			case 1269://达到玩法最大个数
				AlertToast.showAlert(this,"已达自定义最大个数！");
				break;
			case 1297://数据设置成功
				// Success and failure both refresh before the toast, so the screen shows the
				// device's actual state either way.
				refreshData();
				AlertToast.showAlert(this,"操作成功");
				break;
			case 1298://数据设置失败
				refreshData();
				AlertToast.showAlert(this,"操作失败");
				break;
			}
		}
	}

}
