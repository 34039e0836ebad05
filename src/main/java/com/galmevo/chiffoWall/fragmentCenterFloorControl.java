/*
 * Shows the heating-circuit dashboard for a wall heater device and lets the user change the
 * heating setpoint from a circular dial. onCreateView finds the views, loads the animations and
 * colours, and attaches the dial listeners. refresh() runs from onStart and for every message
 * posted to the public Handler. Each refresh looks up the user by handle, takes the master
 * device's ChiffoWall status and repaints the mode label, four status icons, current temperature,
 * dial range and setpoint. chiffoInfo and is_mode_floor are set during refresh and read later by
 * the dial listeners, which send new setpoints through static ChiffoWall calls.
 */
package com.galmevo.chiffoWall;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.galmevo.airplug.R;

public class fragmentCenterFloorControl extends Fragment 
{
	private ImageView img_fan;
	private ImageView img_flame;
	private ImageView img_heatmode;
	private ImageView img_pump;
	private AnimationDrawable anim_fan;
	private AnimationDrawable anim_flame;
	private AnimationDrawable anim_heat_floor;
	private AnimationDrawable anim_pump;
	private TextView txt_mode;
	private TextView txt_cur_temper;
	private TextView txt_cur_temper_unit;
	private int color_on;
	private int color_disable;
	private CircularSeekBar cirSeekbar;
	private Resources res;
	private ChiffoWall chiffoInfo;
	private DevInfo dev;
	private int handle;
	/**
	 * True selects the floor range 25–60 and false the radiator range 30–80; only showStatesWater
	 * writes it, while setMinMaxTemper and the plus/minus listeners read it.
	 */
	private boolean is_mode_floor = true;
	public void setHandle(int handle) {
		this.handle = handle;
	}
	/**
	 * Any message, whatever its contents, triggers a full refresh, so callers only need to post or
	 * send something to this handler.
	 */
	public Handler Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	//刷新界面
        	refresh(); 
            return false;
        }
 });
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.chiffo_center_dash, container, false);
		initSubview(view);
		return view;
	}
	@Override
	public void onStart() 
	{
		super.onStart();
		refresh();
	}

	public void refresh()
	{
		getDevInfo();
		showCenterDisplay();
	}
	/**
	 * If the user or its device info is not found, the earlier dev and chiffoInfo are kept, so the
	 * screen keeps showing the last known state rather than clearing.
	 */
	private void getDevInfo()
	{
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user!=null)
			dev = user.getMasterDeviceInfo();
		if (dev!=null && dev.com_udp_info!=null)
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		if (cirSeekbar!=null)
		{
			boolean isF1 = chiffoInfo!=null && ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp);
			// The dial accepts input only when the device is on and ChiffoDev.isF1Temper reports
			// false for the two current temperatures; a null chiffoInfo also disables it.
			if (chiffoInfo!=null && chiffoInfo.is_on && !isF1)
				cirSeekbar.setAllEnable(true);
			else
				cirSeekbar.setAllEnable(false);
			if (chiffoInfo!=null)
				System.out.println("------chiffoInfo.heater_setting_temp: " + chiffoInfo.heater_setting_temp);
		}
	}
	/**
	 * showStates must run before setMinMaxTemper, because showStatesWater updates is_mode_floor
	 * and the dial bounds must match that mode; setSetTemper runs last so the setpoint is placed
	 * within the new bounds.
	 */
	private void showCenterDisplay()
	{
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}
	private void showMode()
	{
		if (txt_mode!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on)
			{
				// The heating label is highlighted only when the device is on and the heater mode
				// flag is set; in every other case it uses the disabled colour.
				if (chiffoInfo.is_heater_mode_on)
					txt_mode.setTextColor(color_on);
				else
					txt_mode.setTextColor(color_disable);
			}
			else
				txt_mode.setTextColor(color_disable);
		} 
	}
	private void setSetTemper()
	{
		// When the device is off the dial is left at its previous value rather than reset.
		if (cirSeekbar!=null && chiffoInfo!=null && chiffoInfo.is_on)
			cirSeekbar.setCirProcess(chiffoInfo.heater_setting_temp);
	}
	private void setMinMaxTemper()
	{
		if (cirSeekbar!=null)
		{
			// For example, with floor heating active the dial spans 25–60, and with the radiator
			// active it spans 30–80.
			if (is_mode_floor)
			{
				cirSeekbar.setCirMinProcess(25f);
				cirSeekbar.setCirMaxProcess(60f);
			}
			else
			{
				cirSeekbar.setCirMinProcess(30f);
				cirSeekbar.setCirMaxProcess(80f);
			}
		}
	}
	private void showCurTemper()
	{
		if (txt_cur_temper!=null && txt_cur_temper_unit!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on)
			{
				// The raw heater temperature is passed through ChiffoDev.getTemperBCDShow for
				// display; appending "" turns the result into text.
				txt_cur_temper.setText(ChiffoDev.getTemperBCDShow(chiffoInfo.heater_current_temp) + "");
				txt_cur_temper.setTextColor(color_on);
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
			}
			else
			{
				// When the device is off or has no status, the standby text replaces the number
				// and the unit is hidden entirely.
				txt_cur_temper.setText("待机");
				txt_cur_temper.setTextColor(color_disable);
				txt_cur_temper_unit.setVisibility(View.GONE);
			}
		}
	}
	private void showStates()
	{
		showStatesFan();
		showStatesFlame();
		showStatesWater();
		showStatesPump();
	}
	private void showStatesFan()
	{
		if (img_fan!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_fan_working)
			{
				img_fan.setImageDrawable(anim_fan);
				startAnims(anim_fan);
			}
			else
			{
				img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
				stopAnims(anim_fan);
			}
		}
	}
	private void showStatesFlame()
	{
		if (img_flame!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_fire_working)
			{
				img_flame.setImageDrawable(anim_flame);
				startAnims(anim_flame);
			}
			else
			{
				img_flame.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
				stopAnims(anim_flame);
			}
		}
	}
	/**
	 * Floor heating running gives the animated icon, radiator running gives a static radiator
	 * image, and anything else gives the idle floor icon; each branch also sets is_mode_floor.
	 */
	private void showStatesWater()
	{
		if (img_heatmode!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_floor_heat_working)
			{
				img_heatmode.setImageDrawable(anim_heat_floor);
				startAnims(anim_heat_floor);
				is_mode_floor = true;
			}
			else if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_radiator_working)
			{
				img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_radiator3));
				is_mode_floor = false;
			}
			else
			{
				stopAnims(anim_heat_floor);
				img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat));
				is_mode_floor = true;
			}
		}
	}
	
	private void showStatesPump()
	{
		if (img_pump!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_pump_working)
			{
				img_pump.setImageDrawable(anim_pump);
				startAnims(anim_pump);
			}
			else
			{
				stopAnims(anim_pump);
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
			}
		}
	}
	/**
	 * res must be set first because setAnims and initColors read it, and initColors must run
	 * before setCircleSeekAttr, which uses color_on.
	 */
	private void initSubview(View view)
	{
		res = getResources();
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);
		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view.findViewById(R.id.txt_cir_centi_unit);
		img_fan = (ImageView) view.findViewById(R.id.img_1);
		img_flame = (ImageView) view.findViewById(R.id.img_2);
		img_heatmode = (ImageView) view.findViewById(R.id.img_3);
		img_pump = (ImageView) view.findViewById(R.id.img_4);
		txt_mode.setText("供暖");
		//先实例化动画
		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}
	/**
	 * Sizes scale with screen width. For a 1080 px wide screen, the small circle radius is 67.5
	 * px, and 180 px is converted to dip for the text size.
	 */
	private void setViewsByScreen()
	{
		WindowManager wm = getActivity().getWindowManager();   
		int width = wm.getDefaultDisplay().getWidth();  
		System.out.println("---width / 16f: " + (width / 16f));
		cirSeekbar.setSmallCircleR(width / 16f);
		txt_cur_temper.setTextSize(MyUtils.px2dip(getActivity(), width / 6f));
	}
	private void setCircleSeekAttr()
    {
    	cirSeekbar.setSmallCircleColor(color_on);
        cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			
			@Override
			public void finishProgressListener(float value) 
			{
				// The float from the dial is truncated before it is sent (45.7 becomes 45), but
				// the dial itself is set to the untruncated value.
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					ChiffoWall.ChiffoCtrlHeaterModeTemp(handle, (int) value);
					cirSeekbar.setCirProcess(value);
				}
			}
		});
        cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			
			@Override
			public void clickMinusListener() 
			{
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					// A decrement is sent only while the last known setpoint is above the current
					// mode's lower bound. For example, at 25 in floor mode nothing is sent.
					if(is_mode_floor)
					{
						if (chiffoInfo.heater_setting_temp>25){
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
						}
					}
					else
					{
						if (chiffoInfo.heater_setting_temp>30){
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
						}
					}
				}
			}
		});
        cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			
			@Override
			public void clickPlusListener() 
			{
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					if(is_mode_floor)
					{				
						if (chiffoInfo.heater_setting_temp<60){
							// The plus listener passes true and the minus listener passes false to
							// the same call; the upper bound is 60 for floor mode and 80 for
							// radiator mode.
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
						}
					}
					else
					{	
						if (chiffoInfo.heater_setting_temp<80){
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
						}
					}
				}
			}
		});
    }
	private void initColors()
	{
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}
	/**
	 * Each animation is loaded once per view creation and kept, so startAnims and stopAnims act on
	 * the same instance that the ImageView shows.
	 */
	private void setAnims()
	{
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_heat_floor = (AnimationDrawable) res.getDrawable(R.drawable.anim_floorheat);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}
	/**
	 * The isRunning checks stop repeated refreshes from restarting an animation already playing or
	 * stopping one already stopped.
	 */
	private void startAnims(AnimationDrawable anim)
	{
		if (anim!=null && !anim.isRunning())
			anim.start();
	}
	private void stopAnims(AnimationDrawable anim)
	{
		if (anim!=null && anim.isRunning())
			anim.stop();
	}
}
