/*
 * Shows the live state of one pot device and lets the user open its cooking modes. onCreate reads
 * the device handle from the intent and sets up sound and the pot picture helper. onResume and
 * device callbacks both call refreshData, which fetches a fresh QianpaPanInfo into potInfo and
 * then redraws every label, button and pot image from that one snapshot. While the pot is working,
 * a Timer thread drives a trailing-dots animation on the state text by posting to a main-thread
 * Handler. endAni stops it before each restart and on destroy, so only one timer feeds that
 * Handler.
 */
package com.galmevo.pot.qianpa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Timer;
import java.util.TimerTask;

public class QianpaPotControlActivity extends BaseActivity {

	private AutoScaleTextView autotxt_cancel;
	private AutoScaleTextView autotxt_start;
	private CustomGridView customGridView;
	private Bundle Extras;
	private QianpaPanInfo potInfo;
	/**
	 * Device handle taken from the "handle" intent extra, 0 if absent; it selects which pot's info
	 * is fetched and which callbacks this screen reacts to.
	 */
	private int handle = 0;
	
	/**
	 * Text colours for the cancel button's disabled and active looks, loaded once in initColors.
	 */
	private int color_disable;
	private int color_on;
	private DevInfo dev;
	private TextView txt_next_timer;
	private TextView txt_cur_state;
	private LinearLayout lin_next_timer;
	private TextView txt_cur_temper;
	private TextView txt_cur_count;
	private ImageView img_err;
	/**
	 * Draws the pot picture (lid, food amount, heating animation); its own initSubView runs from
	 * this activity's initSubView.
	 */
	private QianpaPotPannelAttach potPannel;
	private SoundUtls soundUtls;
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		// potPannel is built in onCreate before setContentView, so it already exists here.
		potPannel.initSubView();
		autotxt_cancel = (AutoScaleTextView) findViewById(R.id.autotxt_cancel);
		autotxt_start = (AutoScaleTextView) findViewById(R.id.autotxt_start);
		lin_next_timer = (LinearLayout) findViewById(R.id.lin_next_timer) ;
		txt_next_timer = (TextView) findViewById(R.id.txt_next_timer);
		txt_cur_state = (TextView) findViewById(R.id.txt_cur_state);
		txt_cur_temper = (TextView) findViewById(R.id.txt_cur_temper);
		txt_cur_count = (TextView)findViewById(R.id.txt_cur_count);
		img_err = (ImageView) findViewById(R.id.img_err);
		
		customGridView = (CustomGridView)findViewById(R.id.customGridView);
		setCustomGridAttr();
		
		// All three views share the base click listener, which lands in
		// baseViewOnClickListerCallBack.
		setClickListeners(img_err, autotxt_cancel, autotxt_start);

	}
	private void setClickListeners(View... views){
		for (View view : views) {
			view.setOnClickListener(getBaseOnClickListener());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//锅的音效
		soundUtls = new SoundUtls();
	    soundUtls.initAirPlugSoundPool(getBaseContext());
	    soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	    // Must be created before setContentView below, because initSubView dereferences potPannel.
	    potPannel = new QianpaPotPannelAttach(QianpaPotControlActivity.this);
	    
		initColors();
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// A missing extra leaves handle at 0.
			handle = Extras.getInt("handle",0);
		}
		setContentView(R.layout.page_pan_control);
		setTitleVisibility(false);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the animation here cancels the timer thread and drops queued dot messages, so
		// nothing touches the views after destroy.
		soundUtls.release();
		endAni();
	}
	
	private void refreshData(){
		// Order matters: the display methods read potInfo, so it is fetched first.
		getDevInfo();
		refreshDisplay();
	}
	
	private void getDevInfo(){

		potInfo = PotQpDev.getPotInfo(isPhoneUser, handle);
		
		System.out.println("-getDevInfo---potInfo: "+potInfo);
		
		// When the device gives no info, potInfo stays null and the display shows no state.
		if (null == potInfo) {
			return;
		}
		
		System.out.println("---potInfo stat: "+potInfo.stat+",err_num: "+potInfo.err_num+", pot_temp:"+potInfo.pot_temp+ ", microswitch: "+potInfo.microswitch+", cooking_remain_time: "+potInfo.cooking_remain_time+", potInfo.is_complete: "+potInfo.is_complete+", potInfo.is_pot_cover_open: "+potInfo.is_pot_cover_open+", potInfo.cooking_mode: "+potInfo.cooking_mode);
		System.out.println("---potInfo.scene_count: "+potInfo.scene_count + ", potInfo.scenes: "+potInfo.scenes );
		// Runs only when a scene count above zero comes with a scenes array; the loop walks the
		// array's real length.
		if (potInfo.scene_count>0 && null!=potInfo.scenes) {
			for (int i = 0; i < potInfo.scenes.length; i++) {
				System.out.println("---name[ "+i+"]:"+potInfo.scenes[i].name);
				System.out.println("---potInfo.scenes[i].s_info.cook_time"+potInfo.scenes[i].s_info.cook_time);
			}
			System.out.println(""+potInfo.scenes);

		}
	}
	
	private void refreshDisplay(){
		
		//跟是否在线无关的控制
		if (null != potInfo && potInfo.err_num == 0) {
			setAllViewsEnable(true);
		}else {
			setAllViewsEnable(false);
		}
		
		if (null != potInfo && potInfo.err_num != 0) {
			//锅上面有错误，显示错误图片
			showPanel(true);
			img_err.setVisibility(View.VISIBLE);
		}else{
			//锅上面没有错误，隐藏错误图片
			showPanel(false);
			img_err.setVisibility(View.GONE);
		}
	}
	
	private void showPanel(boolean hasErr) {
		
		showPotState(hasErr);
		
		showCurTemper(hasErr);
		
		showLitCounts(hasErr);
		
		showFoodQuantity(hasErr);
		
		showPotSmokeState(hasErr);
		
		showPotLitState(hasErr);
		
		showNextTimer(hasErr);
		
		showAutoBtnStates(hasErr);
	}
	
	//取消按钮
	private void showAutoBtnStates(boolean hasErr) {

		// Active look only when there is no error, info exists and stat is non-zero; stat 0, an
		// error or no info give the disabled look.
		if (!hasErr&&potInfo!=null && (potInfo==null || potInfo.stat!=0)) {
			//锅没有错误，并且准备做饭or正在做饭
			autotxt_cancel.setBackgroundResource(R.drawable.shape_stroke_bg);
			autotxt_cancel.setTextColor(color_on);
			autotxt_cancel.setEnabled(true);
		}else {
			//锅有错误，或者没有在工作
			autotxt_cancel.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotxt_cancel.setTextColor(color_disable);
			autotxt_cancel.setEnabled(false);
		}
		
	}
	//下一阶段
	private void showNextTimer(boolean hasErr) {

		if (null != potInfo && potInfo.cooking_remain_time>0 && !hasErr) {
		
			// For example, cooking_remain_time 120 is formatted by TimeUtils, then the resource
			// text follows with every "X" replaced by the current mode description.
			String str_timer = TimeUtils.durationFormat(QianpaPotControlActivity.this, potInfo.cooking_remain_time, true);
			txt_next_timer.setText(str_timer + 
					getString(R.string.qpp_next_timer_desp).replaceAll("X", PotQpDev.getCurModeDesp(potInfo)) );
			lin_next_timer.setVisibility(View.VISIBLE);
		}else {
			lin_next_timer.setVisibility(View.GONE);
		}
	}

	//智能锅图中的烟
	private void showPotSmokeState(boolean hasErr) {
		
		//如果是正在做饭，并且锅盖是关着的，才显示烟
		if (null != potInfo && potInfo.stat==1 && (!potInfo.is_pot_cover_open)&&!hasErr ) {
			// Heating animation runs only for stat 1 with the lid closed and no error; every other
			// case stops it.
			potPannel.startHeatingAnim(true);
		}else {
			potPannel.startHeatingAnim(false);
		}
	}
	
	//智能锅图中的灯
	private void showPotLitState(boolean hasErr) {
		if(null != potInfo && potInfo.stat != 0){
			//如果是准备状态，或者正在做饭，需要显示对应的图片
			if (potInfo.is_pot_cover_open) {
				potPannel.setPotLitOpen();
			}else {
				potPannel.setPotLitClose();
			}
		}else {
			potPannel.setPotLitClose();
		}
	}
	//智能锅图中的面条数量图
	private void showFoodQuantity(boolean hasErr) {
		// With no info or stat 0 the picture is reset to a quantity of 0.
		if (null != potInfo && potInfo.stat != 0) {
			potPannel.setPanQuantity(potInfo.food_quantity);
		}
		else {
			potPannel.setPanQuantity(0);
		}
	}
	//几两面
	private void showLitCounts(boolean hasErr) {
		
		if (null != potInfo && potInfo.stat != 0) {
			// Every "0" in the resource text becomes the microswitch value, so with microswitch 2
			// a template holding one "0" shows "2"; any other zeros would be replaced too.
			txt_cur_count.setText(getString(R.string.qpp_show_cur_count).replaceAll("0",String.valueOf(potInfo.microswitch)));
			txt_cur_count.setVisibility(View.VISIBLE);
		}else {
			txt_cur_count.setVisibility(View.GONE);
		}
	}
	
	//当前温度
	private void showCurTemper(boolean hasErr) {
		
		if (null != potInfo && potInfo.stat != 0) {
			// Label, then the pot temperature converted by MyUtils for display, then the unit
			// string.
			txt_cur_temper.setText(getString(R.string.qpp_show_cur_temper)
					+MyUtils.getDisplayTemp(QianpaPotControlActivity.this,potInfo.pot_temp)+MyUtils.getTempUintString(QianpaPotControlActivity.this));
			txt_cur_temper.setVisibility(View.VISIBLE);
		}else {
			txt_cur_temper.setVisibility(View.GONE);
		}
		
		
	}
	
	//控制所有能点击的按钮
	private void setAllViewsEnable(boolean enabled) {
		
		autotxt_cancel.setEnabled(enabled);
		autotxt_start.setEnabled(enabled);
	}
	
	private void showPotState(boolean hasErr) {
		
		// Looked up before the null check, so getCurStateDesp is also called when potInfo is null.
		String cur_stat = PotQpDev.getCurStateDesp(potInfo);
		if (null != potInfo && potInfo.err_num == 0 && (!cur_stat.equals("")) && !hasErr) {
			if (potInfo.stat==0) {
				// The timer is stopped first, so a static state replaces any running dots instead
				// of being overwritten by a later message.
				endAni();
				txt_cur_state.setText(cur_stat);
				txt_cur_state.setVisibility(View.VISIBLE);
			}else {//做饭中
				endAni();
				// Restarts with 3 dots; endAni runs first because startAni always makes a new
				// Timer and would otherwise leave the old one posting too.
				startAni(cur_stat,3);
			}
		}else {
			//没有状态可显示，或者有错误
			//隐藏状态
			endAni();
			txt_cur_state.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 停止“点”的动画效果
	 */
	protected void endAni() {
		// timerTask is cancelled but kept; timer is nulled so a second endAni call skips it.
		if (null!=timerTask) {
			timerTask.cancel();
		}
		if (null!=timer) {
			timer.cancel();
			timer = null;
		}
		// Clears dot messages already queued, so a late message cannot reset the text after the
		// state changed.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * 设置“点”的动画效果，每秒在状态文字后多加一个点
	 * @param desp
	 * @param pointNum
	 */
	private void startAni(final String desp,final int pointNum) {
		
		// count is not reset here or in endAni, so a restarted animation continues from the
		// previous count.
		timer = new Timer();
		str_cur_state = desp;
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread and only posts messages; with period 1000 ms, ticks 1
				// to 3 show one to three dots, tick 4 resets count to 0 without a message (the
				// three dots stay a second longer), and tick 5 starts again at one dot.
				count++;
				if (count<=pointNum) {
					Message msg = new Message();
					msg.what = count;
					handler.sendMessage(msg);
				}else {
					count=0;
				}
			}
		};
		// First run after 1 ms, then once per second.
		timer.schedule(timerTask, 1, 1000);
	}
	
	private String str_cur_state;
    private TimerTask timerTask;
    private Timer timer;
	private int count=0;
    /**
     * Built on the thread that constructs the activity, so handleMessage updates the TextView
     * there rather than on the Timer thread; msg.what is the number of dots to append.
     */
    private Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                txt_cur_state.setText(str_cur_state+".");
                txt_cur_state.setVisibility(View.VISIBLE);
                break;
            case 2:
                txt_cur_state.setText(str_cur_state+"..");
                txt_cur_state.setVisibility(View.VISIBLE);
                break;
            case 3:
                txt_cur_state.setText(str_cur_state+"...");
                txt_cur_state.setVisibility(View.VISIBLE);
                break;

            default:
                break;
            }
            
        }
    };
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		// Clicks are ignored until device info has been read; otherwise a click sound plays and
		// the view id picks the action.
		if (null != potInfo) {
			soundUtls.playSound(1);
			int view_id = v.getId();
			if (view_id == R.id.autotxt_cancel) {
				ClickCancel();
			}else if(view_id == R.id.autotxt_start){
				ClickStart();
			}else if(view_id == R.id.img_err){
				onclickImgErr();
			}
		}
	}

	
	private void onclickImgErr(){
		final CustomSlidDialog slidDialog = CustomSlidDialog.msgDefualtDialog(this);
		slidDialog.setTitle(getString(R.string.warn));
    	// The message text is the description PotQpDev gives for the current error number.
    	slidDialog.setMsg(PotQpDev.getCurErrDesp(potInfo.err_num));
    	slidDialog.setPositiveButton(getString(R.string.known),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	slidDialog.dismiss();
                    }
                });
    	slidDialog.show();
	}
	
	private void ClickCancel() {
		
	}
	private void ClickStart() {
		
	}

	
	private void initColors() {
		color_disable = getResources().getColor(R.color.tea_disbale);
		color_on =  getResources().getColor(R.color.tea_on);
	}

	private void setCustomGridAttr() {

		// Built from potInfo as it stands when initSubView runs.
		com.galmevo.teapot.qianpa.GridItem[] gridItems = PotQpDev.getGridModeDatas(potInfo,true);
		
		//初始化grid
    	customGridView.setArrayResource(gridItems);
    	customGridView.setGridNum(3, 2);
    	customGridView.setSingleChoose(false);
    	customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {
			
			@Override
			public void onGridItemClickListener(CustomGridView gridView, com.galmevo.teapot.qianpa.GridItem gridItem, int position) {
				// The first cell only shows a toast; every other cell opens the mode grid page for
				// this handle, passing the tapped item's id.
				if (position == 0) {
					AlertToast.showAlert(QianpaPotControlActivity.this, "---保温操作");
				}else {
					UIHelper.showQPPModeGridPage(QianpaPotControlActivity.this,handle,gridItem.id);
				}
				
			}
		});
		
		customGridView.initializeDataSetFinish();
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle){
		//obj_handle - 此回调属于这个句柄的设备
        //callback_handle - 回调的句柄
		super.CallbackHandler(event, obj_handle, callback_handle);
		
        // Callbacks for other devices are ignored.
        if(handle == obj_handle)
        {
        	System.out.println("-control--event: "+event);
            switch (event) {
			case 4:
				// Status is checked against the teapot-type info for this handle, then the screen
				// re-reads and redraws.
				checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				refreshData();
				break;
			case 62:
			case 1269:
				// Events 62 and 1269 both show a toast saying the maximum number of custom items
				// has been reached.
				AlertToast.showAlert(QianpaPotControlActivity.this, "已达自定义最大个数！");
				break;
			case 1297:
				// Success and failure both re-read the device before the toast, so the screen
				// matches the pot's state afterwards.
				refreshData();
				AlertToast.showAlert(QianpaPotControlActivity.this, "操作成功");
				break;
			
			case 1298:
				refreshData();
				AlertToast.showAlert(QianpaPotControlActivity.this, "操作失败");
				break;
			
			default:
				break;
			}  
        }
    }
}
