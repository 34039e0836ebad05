/*
 * Drives a remote-control screen for one device, chosen by the "handle" extra, whose state (power,
 * work mode 0 to 2, fan gear, scene, set temperature 10 to 30 and room temperature) is read from
 * CLib into a TmcYLInfo and drawn by refreshController. Touches on the control icons end in
 * baseViewOnClickListerCallBack, which plays a sound and calls a handler that sends one command
 * through TmcYLInfo and, on success, updates the local copy and calls controlClick. controlClick
 * counts commands still waiting for callback event 1297 or 1298 and blocks refreshes until
 * CallbackHandler brings that count back to zero, showing a progress dialog when too many pile up.
 * Temperature clicks are batched by a millisecond countdown, and auto gear is animated by a frame
 * thread. Both worker threads reach the views only through myMessageHandler.
 */
package com.galmevo.tmc.yilin;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen state is held in instance fields shared by the UI thread and two kinds of worker threads,
 * so the order of the refresh helpers below matters.
 */
public class CopyOfTmcYLControl extends BaseActivity 
{
    /**
     * Device handle read from the launch intent, 0 when the extra is missing. It goes into every
     * command, is matched against obj_handle in CallbackHandler and is passed on to the child
     * screens.
     */
    private int handle = 0;
    
    /**
     * Number of pending commands at which controlClick shows the progress dialog. onClickPower
     * shows it sooner, once more than one command is pending.
     */
    private static final int MAX_HANDLING_MSG = 8;

    /**
     * Milliseconds after the latest successful command during which clickOptEnabled stays true, so
     * that event-4 refreshes may be postponed.
     */
    private static final int CLICK_TIME_SPACE = 5000;

    /**
     * Number of clicks in one temperature burst that send their value at once. Later clicks only
     * move changeTemp, and the final value goes out when the countdown ends.
     */
    private static final int CLICK_EFFECT_TIME = 2;
    
    /**
     * Passed to SystemSettingsActivity as the "set_type" extra.
     */
    private static final int SETTINGS_DEV_TYPE = 5;

    private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;

    /**
     * Built with no explicit Looper, so it is tied to the thread that creates the activity, the UI
     * thread. TimeOutThread and both TempChangeThread workers post here instead of touching views
     * themselves.
     */
    private Handler myMessageHandler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
             case MSGWHAT_DEADTIME:
                 // cycles the wind indicator frames while in auto gear
                 switch (msg.arg1)
                 {
                   case 0:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
                     break;
                   case 1:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low1);
                     break;
                   case 2:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
                     break;
                   case 3:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid1);
                     break;
                   case 4:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
                     break;
                   case 5:
                     img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
                 }
                 break;
              case MSGWHAT_CDT:
                  // The countdown only sends when the burst went past the clicks that were already
                  // sent at once.
                  if(clickTempCounter>CLICK_EFFECT_TIME)
                  {
                      startChangeTemp();
                  }
                  // Ends the burst. 255 marks no pending value, clearing isAdjusting lets
                  // refreshDev draw again, and zeroing the counter makes the next two clicks send
                  // at once.
                  changeTemp=255;
                  isAdjusting=false;
                  clickTempCounter=0;
                  break;
              case MSGWHAT_REFRESH_TIMEOUT:
                  // Postponed refresh from postRefreshThread. It passes false so it cannot be
                  // postponed a second time.
                  refreshDev(false);
                  break;
            }
            return false;
        }
    });
    /**
     * what codes for myMessageHandler: animation frame, end of a temperature burst, and postponed
     * refresh.
     */
    private static final int MSGWHAT_DEADTIME=0x0100;
    private static final int MSGWHAT_CDT=0x0200;
    private static final int MSGWHAT_REFRESH_TIMEOUT=0x0300;
    private DevInfo dev;
    private TmcYLInfo tmc_yl_info;

    /**
     * Auto-gear animation thread, or null when none runs. Only showLedAutoWind creates it, and
     * only cancelWindTimerThread stops and clears it.
     */
    private TimeOutThread timerthead;
    private Bundle Extras;
    private SoundUtls soundUtls;

    private static final int REFRESH_UI_SPACE = 100;
    /**
     * Used both as the span handed to AppTimerManager.inTimeSpace and as the countdown count,
     * about one millisecond per step, of a postponed refresh.
     */
    private static final int REFRESH_UI_CUSTOMTIME_SPACE = 100;
    
    private ImageView view_thermometer;
    private ImageButton view_oper_power;
    private ImageButton view_oper_mode;
    private ImageButton view_oper_wind;
    private ImageButton view_oper_scene;
    private ImageButton view_oper_set;
    
    /**
     * Tint for inactive controls, read once from the main_offline colour.
     */
    private int disable_color;

    private ImageButton view_oper_temperup;
    private View view_oper_temperup_;
    private ImageButton view_oper_temperdown;
    private View view_oper_temperdown_;
    
    private TextView txt_yl_scene;
    private LinearLayout llDisplayBoard;
    private ImageView img_v3_led_wind;
    private ImageView img_led_wind;
    private ImageView img_led_cold;
    private ImageView img_led_heat;
    private ImageButton img_state_wind;
    private ImageButton img_state_cold;
    private ImageButton img_state_heat;
    private TextView txt_v3_led_temper;
    private TextView txt_v3_led_temper_sign;
    
    /**
     * UI-thread handler that carries the 5-second clickTimeOutRunnable.
     */
    private Handler postHandler;
    /**
     * Countdown that turns a postponed refresh into MSGWHAT_REFRESH_TIMEOUT on the UI thread.
     */
    private TempChangeThread postRefreshThread;
    private Runnable refreshRunnable;

    /**
     * Commands sent but not yet matched by event 1297 or 1298. controlClick raises it,
     * onclickEvent lowers it and cleanClickControl resets it.
     */
    private int controlCounter=0;
    private Runnable clickTimeOutRunnable;
    /**
     * True from a successful command until 5 seconds after the latest one. While true, event-4
     * refreshes can be postponed.
     */
    private boolean clickOptEnabled;

    /**
     * Pending set temperature of a click burst, or 255 when none. Because 255 lies outside 10 to
     * 30, startChangeTemp never sends it.
     */
    private int changeTemp = 255;

    private TempChangeThread tctread;
    private Runnable tempChangeRunable;
    /**
     * Clicks in the current burst. It is compared with CLICK_EFFECT_TIME and zeroed when the burst
     * ends.
     */
    private int clickTempCounter=0;
    
    /**
     * True during a temperature burst. It makes refreshDev return at once, so device data cannot
     * overwrite the value shown for the pending change.
     */
    private boolean isAdjusting=false;
    private boolean switchBtnDown=false;
    private boolean switchCLickRefresh = false;
    /**
     * False while commands are pending. Like isAdjusting, it makes refreshDev return without
     * drawing.
     */
    private boolean refreshOptEnabled = true;
    private CustomProgressBarDialog cpBarDialog;

    /**
     * Views enabled or disabled together by setImgEnable.
     */
    private ArrayList<View> pageViews;
    private TextView txt_room_temper;
    /**
     * Mode button currently selected by setLEDLine1, or null before the first refresh.
     */
    private View currentModeView;
    
    private Timer mTimer; 

    /**
     * Posts animation frame indexes to myMessageHandler until stopped.
     */
    public class TimeOutThread extends Thread {
        private boolean stop = false;
        /**
         * Also rewinds the frame index to 0.
         */
        public void setStop(boolean stop) {
            this.stop = stop;
            this.time = 0;
        }
        public boolean getStop() {
            return this.stop;
        }
        public void setTime(int time) {
        	this.time = time;
        }
        public int getTime() {
        	return this.time;
        }
        private int time = 0;
        public TimeOutThread() {
            this.time = 0;
        }
        public TimeOutThread(int time) {
            this.time = time;
        }
        public void run() {
            while(!stop){
                try {
                	Message msg = myMessageHandler.obtainMessage();
                	msg.what = MSGWHAT_DEADTIME;
                	// Frame index 0 to 5 chosen by the MSGWHAT_DEADTIME branch.
                	msg.arg1 = this.time;
                	myMessageHandler.sendMessage(msg);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Advances after each 300 ms sleep and wraps after 5, so one six-frame cycle takes
                // about 1.8 seconds.
                time = (time+1)%6;
            }
        }
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
	    soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// Sound and vibration flags are read again in onRestart, so changes made on other screens
		// apply when the user returns.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
		
		disable_color = getResources().getColor(R.color.main_offline);
        setContentView(R.layout.page_control_tmc);
        setTitleVisibility(true);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(DEV_NAME_RID));
		Extras = getIntent().getExtras();
		// The handle must be read before initControlOpt and initTitle, because the menu and every
		// command use it.
		handle = Extras.getInt("handle", 0);
		
        // Creates postHandler and both countdown objects, which controlClick and refreshDev use
        // later.
        initControlOpt();
        initTitle();
        addAllView();
        setMod();
	}

    /**
     * Sets up the runnables for the 5-second click window, the temperature countdown and the
     * refresh countdown.
     */
    private void initControlOpt()
    {
       postHandler = new Handler();
       clickTimeOutRunnable = new Runnable()
       {
           @Override
           public void run()
           {
               // Closes the window in which event-4 refreshes may be postponed.
               clickOptEnabled = false; 
           }
       };
       tempChangeRunable = new Runnable()
       {
           
           @Override
           public void run()
           {
               // The burst end is handled through myMessageHandler because this runs on the
               // countdown's worker thread.
               myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
           }
       };
       refreshRunnable = new Runnable()
       {
           
           @Override
           public void run()
           {
        	   myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
           }
       };
       
       // postRefreshThread delays a refresh and tctread delays the end of a temperature burst.
       // Each runs its task on a worker thread, which is why the tasks only post messages.
       this.postRefreshThread = new TempChangeThread();
       this.postRefreshThread.setTask(refreshRunnable);
        
       this.tctread = new TempChangeThread();
       this.tctread.setTask(tempChangeRunable);
       // Starts with no command sent, so the first refresh is never postponed.
       this.clickOptEnabled = false;
    }
    
    /**
     * Finds the views and wires input. Power, mode, wind, scene, set and the two enlarged
     * temperature areas use onTouchListener, the three mode buttons use setSubViewOnClickListener,
     * and tapping the error status closes the screen.
     */
    @Override
    protected void initSubView() {
    	super.initSubView();
        txt_room_temper=(TextView) findViewById(R.id.tv_display_house_temp);
        llDisplayBoard=(LinearLayout) findViewById(R.id.rl_control_container1);
        img_led_wind=(ImageView) findViewById(R.id.img_led_auto_bg);
        img_led_cold=(ImageView) findViewById(R.id.img_led_cold_bg);
        img_led_heat=(ImageView) findViewById(R.id.img_led_sweet_bg);
        img_state_wind=(ImageButton) findViewById(R.id.ib_control_bar_auto);
        img_state_cold=(ImageButton) findViewById(R.id.ib_control_bar_cold);
        img_state_heat=(ImageButton) findViewById(R.id.ib_control_bar_weet);
        
        img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);
        img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);
        img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);
        
        txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);
        txt_v3_led_temper_sign=(TextView) findViewById(R.id.tv_disply_temp_sign);
        txt_yl_scene=(TextView) findViewById(R.id.txt_yl_scene);
        
        img_v3_led_wind = (ImageView) findViewById(R.id.iv_disply_wind);
        
        view_oper_temperup=(ImageButton) findViewById(R.id.ib_temp_add);
        view_oper_temperdown=(ImageButton) findViewById(R.id.ib_temp_cut);
        view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
        view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);
        
        view_oper_power=(ImageButton) findViewById(R.id.ib_air_plug_switch);
        view_oper_mode=(ImageButton) findViewById(R.id.ib_air_plug_model);
        view_oper_wind=(ImageButton) findViewById(R.id.ib_air_plug_wind);
        view_oper_scene=(ImageButton) findViewById(R.id.ib_air_plug_swing);
        view_oper_set=(ImageButton) findViewById(R.id.ib_air_plug_timer);
        view_thermometer = (ImageView)findViewById(R.id.iv_temp_thermometer);
        
        // The scene icon has an English variant. Every other language gets the default image.
        if(language.equals("en"))
        {
            view_oper_scene.setImageResource(R.drawable.control_scene_en);
        }
        else
        {
            view_oper_scene.setImageResource(R.drawable.control_scene);
        }
        view_oper_set.setImageResource(R.drawable.control_set);
        
        view_oper_power.setOnTouchListener(onTouchListener);
        view_oper_mode.setOnTouchListener(onTouchListener);
        view_oper_wind.setOnTouchListener(onTouchListener);
        view_oper_scene.setOnTouchListener(onTouchListener);
        view_oper_set.setOnTouchListener(onTouchListener);
        // The listener goes on the enlarged areas, not on the temperature icons themselves.
        view_oper_temperup_.setOnTouchListener(onTouchListener);
        view_oper_temperdown_.setOnTouchListener(onTouchListener);
        
        setSubViewOnClickListener (img_state_wind);
        setSubViewOnClickListener (img_state_cold);
        setSubViewOnClickListener (img_state_heat);
        
        setErrStausClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                CopyOfTmcYLControl.this.finish();
            }
            
        });
    }
    
    /**
     * Builds the overflow menu. refreshData runs first so that dev and the title are current, and
     * the reboot entry is added only when the offline view is hidden at that moment.
     */
    private void initTitle()
    {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        refreshData();
        boolean devOperatable = true;
        if(view_dev_offline.getVisibility() == View.VISIBLE)
        {
            devOperatable = false;
        }
        MoreMenuData MenuData;
        MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
        data.add(MenuData);
        if(devOperatable)
        {
            MenuData = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot));
            data.add(MenuData);
        }
        MenuData = new MoreMenuData(R.drawable.air_plug_menu_about,getString(R.string.sys_settings_about));
        data.add(MenuData);
        
        // Menu items are told apart by their displayed text, so each branch compares against the
        // same string resource used to build the entry.
        setMoreMenu(true, data,new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
			        CharSequence item) {
				if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(
					        CopyOfTmcYLControl.this, handle);
				} else if (item.equals(getString(R.string.system_settings))) {
                    Intent it = new Intent(getApplicationContext(),
                            SystemSettingsActivity.class);
                    it.putExtra("handle", handle);
                    it.putExtra("set_type", SETTINGS_DEV_TYPE);
                    startActivity(it);
				} else if (item.equals(getString(R.string.dev_reroot))) {
				    // Online state is checked again at tap time, since it may have changed after
				    // the menu was built.
				    if(dev!=null && dev.is_online)
				    {
				        showRebootDialog(dev);
				    }else
				    {
				        AlertToast.showAlert(getApplicationContext(),getString(R.string.sys_dev_offline));
				    }
				} else if (item.equals(getString(R.string.v3_list_back_title))) {
				    BaseActivity.showBindTip = true;
				    finish();
				}
            }
		});
    }
    
    public void showRebootDialog(DevInfo dev)
    {
        // The serial number is formatted by MyUtils.formatSnShow before the dialog shows it.
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }
     
    /**
     * Adds brightness to the red, green and blue channels through the offset column of a 4x5
     * colour matrix and leaves alpha unchanged. With -50, a channel value of 200 becomes 150,
     * which darkens the icon.
     */
    public void changeLight(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 
                 1, 0, 0, 0, brightness, 
                 0, 1, 0, 0, brightness, 
                 0, 0, 1, 0, brightness, 
                 0, 0, 0, 1, 0 });
        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }
     
    /**
     * Returning true consumes every event, so the press look and the click both come from here.
     * ACTION_DOWN darkens the icon, and ACTION_UP restores main_color and dispatches the click
     * wherever the finger is lifted.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // the enlarged touch areas drive the icons they surround
            View view_temp = v;
            if (v.getId() == R.id.ib_temp_add_) {
                view_temp = view_oper_temperup;
            } else if (v.getId() == R.id.ib_temp_cut_) {
                view_temp = view_oper_temperdown;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeLight((ImageView)view_temp, -50);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView)view_temp).setColorFilter(main_color);
                    // The touched view v is passed on, not view_temp, so the enlarged areas' ids
                    // reach onClickTemperUp and onClickTemperDown.
                    baseViewOnClickListerCallBack(v);
                    break;
                default:
                    break;
            }
           return true;
        }
    };
    
    /**
     * Hides all three mode backgrounds so that setLEDLine1 can show just the current one.
     */
    private void invisbleLedbg()
    {
        img_led_wind.setVisibility(View.INVISIBLE);
        img_led_cold.setVisibility(View.INVISIBLE);
        img_led_heat.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Clears the tints of all three mode buttons before setLEDLine1 tints the selected one.
     */
    private void clearLedModeImgFiler()
    {
        img_state_wind.clearColorFilter();
        img_state_cold.clearColorFilter();
        img_state_heat.clearColorFilter();
    }
    
    /**
     * Only "en" and "zh" set a mode image. Any other language keeps the image from the layout.
     */
    public void setMod()
    {
        view_oper_mode.setColorFilter(main_color);
        
        if(language.equals("en"))
        {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
        }
        else if(language.equals("zh"))
        {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
        }
    }
    
    public void addAllView()
    {
        // The list is built once. Later calls keep it, until onDestroy clears it.
        if(pageViews==null)
        {
            pageViews = new ArrayList<View>(16);
            pageViews.add(llDisplayBoard);

            pageViews.add(img_state_cold);
            pageViews.add(img_state_wind);
            pageViews.add(img_state_heat);
            
            pageViews.add(view_oper_mode);
            pageViews.add(view_oper_temperdown);
            pageViews.add(view_oper_temperup);
            pageViews.add(view_oper_wind);
            pageViews.add(view_oper_scene);
            pageViews.add(view_thermometer);
            pageViews.add(view_oper_set);
            
            pageViews.add(view_oper_temperdown_);
            pageViews.add(view_oper_temperup_);
            
        }
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
        // Redraws from the latest library data each time the screen returns. The false argument
        // means this refresh is never postponed.
        refreshDev(false);
		checkStatus(0,handle, dev);
	}
		
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Closes the progress dialog so it does not stay open while the screen is hidden.
		dismissProcessBarDialog();
	}

	@Override
	protected void onDestroy() 
	{
        super.onDestroy();
        // Stops the animation thread, waiting for it, before the views it updates go away.
        cancelWindTimerThread();
        if(mTimer!=null)
        {
        	mTimer.cancel();
        	mTimer=null;
        }
		if(soundUtls != null)
		{
			soundUtls.release();
			soundUtls = null;
		}
		if(pageViews != null)
		{
			pageViews.clear();
			pageViews = null;
		}
	}
	
    /**
     * Nothing happens until device info has been read at least once. The power button plays sound
     * 3 when the device is off and 2 when it is on, and mode buttons tapped while it is off stay
     * silent. Every other control plays sound 1, then the view id picks the handler.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if(tmc_yl_info!=null)
        {
            int id = v.getId();
            if(id==R.id.ib_air_plug_switch)
            {
                if(!tmc_yl_info.onoff)
                {
                    soundUtls.playSound(3);
                }
                else
                {
                    soundUtls.playSound(2);
                }
            } 
            else if (!tmc_yl_info.onoff 
                  && ( id == img_state_wind.getId() 
                    || id == img_state_cold.getId() 
                    || id == img_state_heat.getId()
                    || id == R.id.ib_control_bar_hot
                    || id == R.id.ib_control_bar_wind))
            {}
            else
            {
                soundUtls.playSound(1);
            }
            if(id == img_state_wind.getId())
            {
                onClickLEDStateAuto(v);
            }
            else if(id==img_state_cold.getId())
            {
                onClickLEDStateCold(v);
            }
            else if(id==img_state_heat.getId())
            {
                onClickLEDStateWeet(v);
            }
            else if(id==R.id.ib_temp_add_)
            {
                onClickTemperUp(v);
            }
            else if(id==R.id.ib_temp_cut_)
            {
                onClickTemperDown(v);
            }
            else if(id==R.id.ib_air_plug_switch)
            {
                onClickPower(v);
            }
            else if(id==R.id.ib_air_plug_model)
            {
                onClickMode(v);
            }
            else if(id==R.id.ib_air_plug_wind)
            {
                onClickGear(v);
            }
            else if(id==R.id.ib_air_plug_swing)
            {
                onClickWindTo(v);
            }
            else if(id==R.id.ib_air_plug_timer)
            {
                onClickSceneParams(v);
            }
        }
    }
    
    /**
     * Greys every control, shows the no-wind image and tints the mode and operation icons with the
     * inactive colour.
     */
    private void enterDevOfflineStat()
    {
        stopSwingAnim();
        setImgEnable(false);
        setLEDLine1(disable_color);
        setOperImgFilter(false, disable_color);
    }
    
	/**
	 * Looks the device up by handle, straight from CLib when isPhoneUser is set, otherwise as the
	 * master device of the user with that handle. If no user is found, dev keeps its previous
	 * value.
	 */
	private void refreshData()
	{
	    if(isPhoneUser)
	        dev = CLib.DevLookup(handle);
	    else
	    {
	        UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
	        if(user!=null)
	        {
	            dev = user.getMasterDeviceInfo();
	        }
	    }
		if(dev!=null)
		{
			setTitle(dev.getShowNickorName()+"-"+getString(R.string.v3_tab_control));
		}
	}
	
	/**
	 * Only the event-4 path passes true, so only that path can be postponed. onResume and the
	 * postponed timer pass false.
	 */
	private void refreshDev(boolean isNormalRefresh)
	{
	    if(isAdjusting || !refreshOptEnabled)
	    {
	        return;
	    }
	    // shortly after a control click, postpone the refresh instead of redrawing right away
	    if(isNormalRefresh
	        && (clickOptEnabled) && AppTimerManager.inTimeSpace(REFRESH_UI_CUSTOMTIME_SPACE))
	    {
	        int space;
	        // With switchCLickRefresh set, a count of 0 ends after a single step of about a
	        // millisecond, otherwise after about 100 steps. A new postponement while the countdown
	        // runs restarts its count.
	        if(switchCLickRefresh)
	        {
	            space=0;
	        }else
	        {
	            space=REFRESH_UI_CUSTOMTIME_SPACE;
	        }
	        postRefreshThread.setRemain(space);
	        return;
	    }
	    refreshData();
	    // If com_udp_info is null, the previous tmc_yl_info is kept.
	    if(dev!=null && dev.com_udp_info!=null)
	    {
		    tmc_yl_info = (TmcYLInfo)dev.com_udp_info.device_info;
	    }
	    // A null dev, an offline flag or missing info all lead to the same greyed-out screen.
	    if(dev == null || !dev.is_online || tmc_yl_info==null)
		{
		    enterDevOfflineStat();
			return;
		}
	    refreshController();
	}
	
	/**
	 * Draws from tmc_yl_info. setLEDLine1 resets the display to standby and stops the animation,
	 * so setLEDLine2 must follow to restore the temperature and restart it. setViewAccordingToMode
	 * runs after setImgEnable(true) so that its limit-based disables are not undone.
	 */
	private void refreshController()
	{
        setAttribute();
        if(tmc_yl_info.onoff)
        {
            view_oper_power.setSelected(true);
            setImgEnable(true);
            setLEDLine1(main_color);
            setLEDLine2();
            setLEDLine3();
            setViewAccordingToMode();
            setOperImgFilter(true, main_color);
            
        }
        else
        {
            // setWind runs before setLEDLine1, whose standby reset stops any animation it just
            // started and leaves the gear's still image. setImgEnable(false) runs after
            // setLEDLine1, which re-enables the previous mode button.
            setWind();
            setLEDLine1(disable_color);
            view_oper_power.setSelected(false);
            setViewsStandby();
            setImgEnable(false);
            clearOperImgFilter();
            setOperImgFilter(true, disable_color);
        }
	}
	
	/**
	 * The power icon gets main_power_off whenever the info says off, otherwise the given colour.
	 * The other icons get main_color in modes 1 and 2, except a reached limit. In mode 0 only wind
	 * and mode keep it. Offline or off, they all get disable_color, and an unknown mode while on
	 * leaves them as they were.
	 */
	private void setOperImgFilter(boolean is_online, int color)
	{

	    if(tmc_yl_info != null && !tmc_yl_info.onoff)
        {
            view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
        }
        else
        {
            view_oper_power.setColorFilter(color);
        }
	    if (is_online && (tmc_yl_info != null && tmc_yl_info.onoff))
	    {
	        if (tmc_yl_info.work_mode == 1
	                || tmc_yl_info.work_mode == 2)
            {
                view_oper_wind.setColorFilter(main_color);
                view_oper_scene.setColorFilter(main_color);
                view_oper_temperup.setColorFilter(main_color);
                view_oper_temperdown.setColorFilter(main_color);
                view_thermometer.setColorFilter(main_color);
                view_oper_mode.setColorFilter(main_color);
                view_oper_set.setColorFilter(main_color);
                // Repeats the limit check of setViewAccordingToMode so the tint matches. At temp
                // 30 only the up controls are disabled, and at 10 only the down controls.
                if(tmc_yl_info.temp >= 30)
                {
                    view_oper_temperup_.setEnabled(false);
                    view_oper_temperup.setEnabled(false);
                    view_oper_temperup.setColorFilter(disable_color);
                }
                if(tmc_yl_info.temp <= 10)
                {
                    view_oper_temperdown_.setEnabled(false);
                    view_oper_temperdown.setEnabled(false);
                    view_oper_temperdown.setColorFilter(disable_color);
                }
            }
	        else if (tmc_yl_info.work_mode == 0)
	        {
	            view_oper_wind.setColorFilter(main_color);
                view_oper_scene.setColorFilter(disable_color);
                view_oper_temperup.setColorFilter(disable_color);
                view_oper_temperdown.setColorFilter(disable_color);
                view_thermometer.setColorFilter(disable_color);
                view_oper_mode.setColorFilter(main_color);
                view_oper_set.setColorFilter(disable_color);
	        }
	        
	    }
	    else
	    {
            view_oper_wind.setColorFilter(disable_color);
            view_oper_scene.setColorFilter(disable_color);
            view_oper_temperup.setColorFilter(disable_color);
            view_oper_temperdown.setColorFilter(disable_color);
            view_thermometer.setColorFilter(disable_color);

            view_oper_mode.setColorFilter(disable_color);
            view_oper_set.setColorFilter(disable_color);
	    }
	}
	
    private void clearOperImgFilter()
    {
        view_oper_temperup.clearColorFilter();
        view_oper_temperdown.clearColorFilter();

        view_oper_power.clearColorFilter();
        view_oper_mode.clearColorFilter();

        view_oper_wind.clearColorFilter();
        view_oper_scene.clearColorFilter();
        view_oper_set.clearColorFilter();
        view_thermometer.clearColorFilter();
    }
	
	/**
	 * Mode 0 shows the wind label instead of a number and turns off scene and set. Like any mode
	 * other than 1 or 2, it then hides the unit sign and disables both temperature controls. Modes
	 * 1 and 2 return early, keeping the sign visible and both directions enabled unless a limit is
	 * reached.
	 */
	private void setViewAccordingToMode()
	{
	    if(tmc_yl_info!=null && tmc_yl_info.onoff)
	    {
	        switch (tmc_yl_info.work_mode)
            {
                case 0:
                    txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
                    view_oper_scene.setEnabled(false);
                    view_oper_set.setEnabled(false);
                    break;
                case 1:
                case 2:
                    txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
    				if(tmc_yl_info.temp >= 30)
    				{
                        view_oper_temperup_.setEnabled(false);
    					view_oper_temperup.setEnabled(false);
    					view_oper_temperup.setColorFilter(disable_color);
    				}
    				if(tmc_yl_info.temp <= 10)
    				{
                        view_oper_temperdown_.setEnabled(false);
    					view_oper_temperdown.setEnabled(false);
    					view_oper_temperdown.setColorFilter(disable_color);
    				}
                    return;
            }
	        txt_v3_led_temper_sign.setVisibility(View.GONE);
            view_oper_temperup_.setEnabled(false);
            view_oper_temperdown_.setEnabled(false);
	        view_oper_temperup.setEnabled(false);
	        view_oper_temperdown.setEnabled(false);
	    }
	}
	
	/**
	 * Also covers currentModeView, which callers rely on after setLEDLine1 has re-enabled the old
	 * mode button.
	 */
	private void setImgEnable(boolean status)
	{
		final int loop = pageViews.size();
		for (int i = 0; i < loop; i++) 
		{
			pageViews.get(i).setEnabled(status);
		}
		if(currentModeView!=null)
		{
		    currentModeView.setEnabled(status);
		}
	}
	
	private void setLEDLine3()
	{
		// setSleep has no body, so only setWind has an effect here. It finds the animation already
		// running from setLEDLine2.
		setSleep();
		setWind();
	}
	
	private void setSleep()
	{
	}
	
	/**
	 * Restores the number and unit that setLEDLine1's standby reset replaced, then starts or stops
	 * the animation for the current gear.
	 */
	private void setLEDLine2()
	{
		txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
        txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
        txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
		setWind();
	}
	
	/**
	 * Gear 0 starts the animation thread if none runs. Gears 1 to 3 stop it and show a still
	 * image, and any other value shows the no-wind image.
	 */
	private void setWind()
	{
        switch(tmc_yl_info.gear)
        {
            case 0:
                showLedAutoWind();
                break;
            case 1:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
                break;
            case 2:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
                break;
            case 3:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
                break;
            default:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
        }
	}
	
	/**
	 * Always starts from standby text with the animation stopped. Callers that want a live display
	 * must redraw it afterwards.
	 */
	private void setLEDLine1(int color)
	{
	    setViewsStandby();
		if(tmc_yl_info!=null)
		{
		    // The previous button is released before the new one is selected. An unknown mode
		    // leaves no button selected but keeps currentModeView pointing at the old one.
		    if(currentModeView!=null)
		    {
		        currentModeView.setEnabled(true);
		        currentModeView.setSelected(false);
		    }
            clearLedModeImgFiler();
            invisbleLedbg();
			switch(tmc_yl_info.work_mode)
			{
				case 0:
					img_state_wind.setSelected(true);
					img_state_wind.setColorFilter(color);
					img_led_wind.setVisibility(View.VISIBLE);
					currentModeView=img_state_wind;
					break;
				case 1:
					img_state_cold.setSelected(true);
					img_state_cold.setColorFilter(color);
					img_led_cold.setVisibility(View.VISIBLE);
					currentModeView=img_state_cold;
					break;
				case 2:
					img_state_heat.setSelected(true);
					img_state_heat.setColorFilter(color);
					img_led_heat.setVisibility(View.VISIBLE);
					currentModeView=img_state_heat;
					break;
                default:
                    if(currentModeView != null)
                    {
                        currentModeView.setSelected(false);
                    }
                    break;
					
			}
		}
	}
	
	/**
	 * The scene text is hidden in mode 0. Room temperature is shown in every mode with the unit
	 * string. Event 30 calls only this method.
	 */
	private void setAttribute()
	{
	    if(tmc_yl_info!=null)
	    {
	        if(tmc_yl_info.work_mode != 0)
	        {
	            txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
	            txt_yl_scene.setVisibility(View.VISIBLE);
	        }else
	        {
	            txt_yl_scene.setVisibility(View.GONE);
	        }
		    txt_room_temper.setText(MyUtils.getDisplayTemp(this,tmc_yl_info.room_temp)+MyUtils.getTempUintString(this));

		}
	}
	
	/**
	 * Shows the power-down text, hides the unit sign and stops the animation.
	 */
	public void setViewsStandby()
	{
	    txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
        txt_v3_led_temper_sign.setVisibility(View.GONE);
	    cancelWindTimerThread();
	}
	
	/**
	 * Mode buttons act only while the device is on: this one picks mode 0, cold picks 1 and the
	 * third picks 2.
	 */
	public void onClickLEDStateAuto(View v)
	{
	    if(tmc_yl_info!=null)
	    {
			if(!tmc_yl_info.onoff)
			{
				
			}
			else
			{
			    setMode(0);
			}
		}
	}
	
	public void onClickLEDStateCold(View v)
	{
        if(tmc_yl_info!=null)
        {
            if(!tmc_yl_info.onoff)
            {
                
            }
            else
            {
                setMode(1);
            }
        }
	}
	
	public void onClickLEDStateWeet(View v)
	{	    
        if(tmc_yl_info!=null)
        {
            if(!tmc_yl_info.onoff)
            {
                
            }
            else
            {
                setMode(2);
            }
        }
	}
	
    /**
     * In modes 1 and 2 the gear cycles 0,1,2,3,0, so gear 3 goes to 0 (animated). In any other
     * mode it cycles 1,2,3,1, so gear 3 goes to 1 and gear 0 goes to 1.
     */
    private void setGear()
    {
        int gear_index = tmc_yl_info.gear + 1;
        if(tmc_yl_info.work_mode == 1 
                || tmc_yl_info.work_mode == 2)
        {
            if(gear_index >= 4)
                gear_index = 0;
        } else 
        {
            if(gear_index >= 4)
                gear_index = 1;
        }
        // The local gear changes only when the call returns 0. Otherwise the error code is shown
        // and nothing is redrawn.
        int ret = tmc_yl_info.YLCtrlGear(handle,tmc_yl_info.work_mode, gear_index);
        if(ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }else
        {
            controlClick();
            tmc_yl_info.gear = gear_index;
            refreshController();
        }
    }
    
    /**
     * Scenes cycle within 2 to 5. From 5, 6 wraps to 2. From 0, 1 is too low and becomes 2. From
     * 1, the result is 2 as well.
     */
    private void setScene()
    {
        int scene_set = tmc_yl_info.cur_scene+1;
        if(scene_set > 5 || scene_set <= 1)
        {
            scene_set = 2;
        }
        int ret = tmc_yl_info.YLCtrlScene(handle,tmc_yl_info.work_mode, scene_set);
        if(ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }else
        {
            controlClick();
            tmc_yl_info.cur_scene = scene_set;
            refreshController();
        }
    }
	
	/**
	 * Example from temp 20: clicks one and two each send (21, then 22) and reset changeTemp, so
	 * each counts from the updated temp. Clicks three and four only raise changeTemp to 23 and 24.
	 * When the countdown ends, clickTempCounter is 4, above 2, so 24 is sent.
	 */
	public void onClickTemperUp(View v)
	{
	    if(tmc_yl_info!=null)
	    {
			if(!tmc_yl_info.onoff)
			{
			    
			}
			else
			{
	            if(changeTemp==255)
	                changeTemp= tmc_yl_info.temp+1;
	            else
	                changeTemp++;
	            // Above 30 while a countdown runs, the pending value is pinned at 30 so the burst
	            // can still end on the limit. With no countdown running, the click is dropped.
	            if(changeTemp>30)
	            {
	                if(tctread.isRunning())
	                    changeTemp = 30;
	                else
	                    changeTemp=255;
	                return;
	            }
				clickTempCounter++;
				isAdjusting=true;
				setDisplayTemp();
				// Every click restarts the count at about 600 ms, so the burst ends about 600 ms
				// after the last click.
				tctread.setRemain(600);
				if(clickTempCounter<=CLICK_EFFECT_TIME)
				{
				    startChangeTemp();
				}
			}
		}
	}
	
	/**
	 * Shows the pending value limited to 10 to 30, converted by MyUtils.getDisplayTemp.
	 */
	private void setDisplayTemp()
    {
        if(changeTemp<10)
        {
            txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, 10));
        }
        else if(changeTemp>30)
        {
            txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, 30));
        }
        else
        {
            txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, changeTemp));
        }
    }
	
	/**
	 * A pending value of 255 returns here, so a burst end with nothing pending sends nothing.
	 * Otherwise it sends, then clears changeTemp to 255 whether or not the call worked. On success
	 * the local temp takes the new value, so the next click counts from it.
	 */
	private void startChangeTemp()
    {
        if(changeTemp<10
                || changeTemp>30)
        {
            return;
        }
        int ret = tmc_yl_info.YLCtrlTemp(handle, tmc_yl_info.work_mode, changeTemp);
        if(ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }else
        {
            controlClick();
            tmc_yl_info.temp = changeTemp;
        }
        changeTemp=255;
    }

	/**
	 * Mirror of onClickTemperUp with the lower limit 10. From temp 11, the first click sends 10,
	 * and a further click in the same burst reaches 9 and is pinned or dropped.
	 */
	public void onClickTemperDown(View v)
	{
        if (tmc_yl_info != null)
        {
			if(!tmc_yl_info.onoff)
			{
			}
			else
			{
			    if(changeTemp==255)
	                changeTemp= tmc_yl_info.temp-1;
	            else
	                changeTemp--;
	            if(changeTemp < 10)
	            {
	                if(tctread.isRunning())
	                    changeTemp = 10;
	                else
	                    changeTemp=255;
	                return;
	            }
				clickTempCounter++;
				isAdjusting=true;
				setDisplayTemp();
				tctread.setRemain(600);
				if(clickTempCounter<=CLICK_EFFECT_TIME)
	            {
	                startChangeTemp();
	            }
			}
		}
	}

	/**
	 * Sends the opposite of the current power state. The local onoff is not flipped here; the
	 * display changes when a later refresh reads the device. If more than one command is pending
	 * afterwards, the progress dialog shows at once.
	 */
	public void onClickPower(View v)
	{
	    if(tmc_yl_info != null){
	        int ret = tmc_yl_info.YLCtrlOnoff(handle, !tmc_yl_info.onoff);
	        if(ret != 0)
	        {
	            CLib.showRSErro(getBaseContext(), ret);
	        }else
	        {
	            controlClick();
	            if (controlCounter > 1)
	            {
	                showProcessBarDialog();
	            }
	        }
	    }
	    else{
	        // With no info read yet, the device's last error code is shown instead.
	        CLib.showRSErro(getBaseContext(), dev.last_err);
	    }
	}
	
	public void onClickMode(View v)
	{
        if(tmc_yl_info!=null)
        {
			if(!tmc_yl_info.onoff)
			{
			    
			}
			else
			{
                // Cycles 0 to 1 to 2 and back to 0. Any value of 2 or above goes to 0.
                int work_mode = 0;
			    if(tmc_yl_info.work_mode < 2)
                    work_mode = tmc_yl_info.work_mode+1;
	            setMode(work_mode);
			}
		}
	}
	
	/**
	 * On success the local mode is set before controlClick and refreshController, so the screen
	 * shows the new mode without waiting for the device.
	 */
	private void setMode(int work_mode)
	{
        int ret = tmc_yl_info.YLCtrlMode(handle, work_mode);
        if(ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }
        if(ret==0)
        {
            tmc_yl_info.work_mode = work_mode;
            controlClick();
            refreshController();
        }
	}
	
    public void onClickGear(View v)
    {
        if(tmc_yl_info!=null)
        {
            if(!tmc_yl_info.onoff)
            {
                
            }
            else
            {
                setGear();
            }
        }
    }
    
    public void onClickWindTo(View v)
    {
        if(tmc_yl_info!=null)
        {
            if(!tmc_yl_info.onoff)
            {
                
            }
            else
            {
                setScene();
            }
            
        }

    }
    
    /**
     * Opens TmcYLSetSceneParams for this handle. Unlike the other controls, it also runs while the
     * device is off.
     */
    public void onClickSceneParams(View v)
    {
        Intent intentToTimer = new Intent(this, TmcYLSetSceneParams.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intentToTimer.putExtras(bundle);
        startActivity(intentToTimer);
    }
	
    /**
     * Created once and reused. The back key can cancel it, but touching outside cannot.
     */
    private void showProcessBarDialog()
    {
        if (cpBarDialog == null)
        {

            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing())
            cpBarDialog.show();
    }

    private void dismissProcessBarDialog()
    {
        if (cpBarDialog != null && cpBarDialog.isShowing())
            cpBarDialog.dismiss();
    }
    
    /**
     * Drops all pending-command bookkeeping at once, when event 1, 2, 3 or 11 arrives for this
     * handle. The counter goes to 0, refreshes are allowed, the dialog closes and the 5-second
     * window ends early.
     */
    private void cleanClickControl()
    {
        refreshOptEnabled=true;
        controlCounter = 0;
        switchBtnDown = false;
        
        dismissProcessBarDialog();
        postHandler.removeCallbacks(clickTimeOutRunnable);
        clickOptEnabled=false;
    }
    
    /**
     * Runs once per event 1297 or 1298. Example: three commands give controlCounter 3, and the
     * third event brings it to 0, which re-enables refreshes and closes the dialog. A count below
     * 0 is reset to 0.
     */
    private void onclickEvent()
    {
        controlCounter--;
        if(controlCounter <= 0)
        {
            if (switchBtnDown)
            {
                switchCLickRefresh = true;
            }
            
            switchBtnDown=false;
            
            refreshOptEnabled=true;
            dismissProcessBarDialog();
            controlCounter=0;
        }
    }
    
    /**
     * Runs after every command that returned 0. Reposting the timeout makes the 5-second window
     * count from the latest command. refreshOptEnabled stays false until onclickEvent or
     * cleanClickControl resets it.
     */
    private void controlClick()
    {
        if(clickOptEnabled)
        {
            postHandler.removeCallbacks(clickTimeOutRunnable);
        }
             
        postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
        clickOptEnabled=true;
        refreshOptEnabled=false;
        controlCounter++;
        if(controlCounter >= MAX_HANDLING_MSG)
        {
            showProcessBarDialog();
        }
        // Restarts the span that refreshDev tests with AppTimerManager.inTimeSpace.
        AppTimerManager.refreshInTimeSpace();
    }

	/**
	 * Events are told apart only by the numeric code the library passes. Codes not listed are
	 * ignored after the base class has seen them.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) 
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.d("---callback---handle："+handle+"--event-obj_handle："+obj_handle+"-->controller event: "+ event );
		switch(event)
		{
            // Opens the edit page for the event's obj_handle, which need not be this screen's
            // handle, marked as coming from the controller bar, and shows a centred toast.
            case 1261:
                {
                    Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
                    intentToEditInfo.putExtra("dev_handle", obj_handle);
                    intentToEditInfo.putExtra("isFromControlerBar", true);
                    startActivity(intentToEditInfo);
                    AlertToast.showAlertCenter(getBaseContext(),
                            getString(R.string.v3_board_unmatch));
                    break;
                }
			case 1:
			case 2:
			case 3:
			case 11:
				// refreshData updates dev and the title for any object, but only an event for this
				// screen's handle clears the pending-command state. checkStatus then receives the
				// fresh dev.
				refreshData();
			    if(handle==obj_handle)
			    {
			        cleanClickControl();
			    }
			    checkStatus(event, obj_handle, dev);
				break;
			case 4:
				// The only refresh that can be postponed by the click window.
				refreshDev(true);
				checkStatus(event, obj_handle, dev);
				break;
			case 1298:
			{
			    // Besides counting down like event 1297, this event shows a centred toast.
			    onclickEvent();
			    AlertToast.showAlertCenter(getBaseContext(),
			            getString(R.string.v3_board_control_unsuccessfully));
			    break;
			}
			case 1297:
                onclickEvent(); 
                break;
            case 30:
                    setAttribute();
                break;
            default:
                break;
		}
	}
	
	/**
	 * Stops the animation and shows the no-wind image, used when entering the offline state.
	 */
	private void stopSwingAnim()
	{
	    cancelWindTimerThread();
	    img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
	}
	
	/**
	 * Starts a single animation thread. A call while one exists does nothing, so repeated
	 * refreshes in gear 0 do not stack threads.
	 */
	private void showLedAutoWind()
	{
	    if(timerthead==null){
	        timerthead = new TimeOutThread();
	        timerthead.start();
	    }
	}

	/**
	 * Blocks the calling UI thread until the animation thread leaves its loop, at most about one
	 * 300 ms sleep. timerthead is set to null in every case, so the next gear-0 refresh creates a
	 * fresh thread.
	 */
	private void cancelWindTimerThread(){
        if(timerthead != null && !timerthead.getStop())
        {
            timerthead.setStop(true);
            try {
                timerthead.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        timerthead = null;
	}
	
    // counts the remaining value down once per millisecond, then runs the task
    public class TempChangeThread
    {
        private Thread taskThread;
        private boolean running = false;
        private Runnable taskRunnable;
        private AtomicInteger atomicInteger = new AtomicInteger();
        private Runnable rootRunnable = new Runnable(){

            @Override
            public void run()
            {
                int t;
                do{
                    // The count drops before each sleep, so a remain of 0 or less still sleeps
                    // once, and 600 means at least 600 one-millisecond sleeps.
                    t = atomicInteger.decrementAndGet();
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while(t > 0);
                synchronized (TempChangeThread.this)
                {
                    if(taskRunnable != null)
                    {
                        taskRunnable.run();
                    }
                    // running is cleared only after the task has run, so isRunning stays true
                    // until the burst-end message has been posted.
                    running = false;
                }
                
                
            }
            
        };
        
        public void setTask(Runnable taskRunnable)
        {
            this.taskRunnable = taskRunnable;
        }
        
        /**
         * Clears the task and zeroes the count so the loop ends at its next step, then waits for
         * the worker. No task is run.
         */
        public void cancelThread(){
            if(isRunning())
            {
                setTask(null);
                atomicInteger.set(0);
                try
                {
                    taskThread.join();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            
                
        }
        
        /**
         * The running flag prevents a second worker. A later setRemain only changes the shared
         * count.
         */
        public void startDecThread()
        {
            if(!running)
            {
                taskThread = new Thread(rootRunnable);
                taskThread.start();
                running = true;
            }   
        }
        
        public boolean isRunning()
        {
            return running;
        }
        
        public int getRemain()
        {
            return atomicInteger.get();
        }
        
        /**
         * Setting the count before starting means a worker that is already running picks up the
         * new value at its next step.
         */
        public void setRemain(int r)
        {
            atomicInteger.set(r);
            startDecThread();
        }
    }
    
}
