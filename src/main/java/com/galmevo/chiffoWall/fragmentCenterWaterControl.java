/*
 * Shows the hot-water dashboard for a wall heater device and lets the user change the water
 * setpoint from a circular dial. It follows the same flow as the floor-heating screen:
 * onCreateView wires the views, animations and listeners, and refresh() runs from onStart and from
 * the public Handler. Each refresh reloads the ChiffoWall status from the user's master device and
 * repaints the label, icons and temperatures. This screen reads the water temperature fields, uses
 * a fixed dial range of 35–65 with no mode flag, and lights its label under the opposite
 * heater-mode condition.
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

public class fragmentCenterWaterControl extends Fragment {
	private ImageView img_fan;
	private ImageView img_flame;
	private ImageView img_effluent;
	private ImageView img_pump;
	
	private AnimationDrawable anim_fan;
	private AnimationDrawable anim_flame;
	private AnimationDrawable anim_effluent;
	private AnimationDrawable anim_pump;
	
	private TextView txt_mode;
	private TextView txt_cur_temper;
	private TextView txt_cur_temper_unit;
	private int color_on;
	private int color_disable;
	private Resources res;
	private CircularSeekBar cirSeekbar;
	private ChiffoWall chiffoInfo;
	private DevInfo dev;
	private int handle;
	public void setHandle(int handle) {
		this.handle = handle;
	}
	/**
	 * Every message posted here, regardless of its contents, causes a full refresh of the status
	 * and display.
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
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chiffo_center_dash, container, false);
		initSubview(view);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	public void refresh()
	{
		getDevInfo();
		showCenterDisplay();
	}
	
	/**
	 * A failed user or device lookup keeps the previous dev and chiffoInfo, so the screen holds
	 * its last known state. The dial is enabled only when the device is on and isF1Temper is
	 * false.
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
			if (chiffoInfo!=null && chiffoInfo.is_on && !isF1)
				cirSeekbar.setAllEnable(true);
			else
				cirSeekbar.setAllEnable(false);
		}
	}
	/**
	 * setMinMaxTemper runs before setSetTemper so the water setpoint is applied within the 35–65
	 * bounds.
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
				// This condition is the reverse of the heating screen: the hot-water label is lit
				// only when the device is on and the heater mode flag is clear.
				if (!chiffoInfo.is_heater_mode_on)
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
		// The dial shows the water setpoint, and is updated only while the device is on.
		if (cirSeekbar!=null && chiffoInfo!=null && chiffoInfo.is_on)
			cirSeekbar.setCirProcess(chiffoInfo.water_setting_temp);
	}
	/**
	 * The range is fixed at 35–65 whatever the device state, matching the bounds checked by the
	 * plus and minus listeners.
	 */
	private void setMinMaxTemper()
	{
		if (cirSeekbar!=null)
		{
			cirSeekbar.setCirMinProcess(35f);
			cirSeekbar.setCirMaxProcess(65f);
		}
	}
	private void showCurTemper()
	{
		if (txt_cur_temper!=null && txt_cur_temper_unit!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on)
			{
				// The current water temperature, not the heater temperature, is decoded through
				// getTemperBCDShow for display.
				txt_cur_temper.setText(ChiffoDev.getTemperBCDShow(chiffoInfo.water_current_temp) + "");
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
				txt_cur_temper.setTextColor(color_on);
			}
			else
			{
				// When the device is off or has no status, the standby text is shown and the unit
				// label is removed from layout.
				txt_cur_temper.setText("待机");
				txt_cur_temper_unit.setVisibility(View.GONE);
				txt_cur_temper.setTextColor(color_disable);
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
	 * The outlet icon animates only while the device is on and is_water_working is set; otherwise
	 * the static image is shown and the animation is stopped.
	 */
	private void showStatesWater()
	{
		if (img_effluent!=null)
		{
			if (chiffoInfo!=null && chiffoInfo.is_on && chiffoInfo.is_water_working)
			{
				img_effluent.setImageDrawable(anim_effluent);
				startAnims(anim_effluent);
			}
			else
			{
				img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_effluent));
				stopAnims(anim_effluent);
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
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
				stopAnims(anim_pump);
			}
		}
	}
	
	/**
	 * The label text is set right after lookup. res must be assigned before setAnims and
	 * initColors, and colours must be loaded before setCircleSeekAttr reads color_on.
	 */
	private void initSubview(View view)
	{
		res = getResources();
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		txt_mode.setText("热水");
		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);
		img_fan = (ImageView) view.findViewById(R.id.img_1);
		img_flame = (ImageView) view.findViewById(R.id.img_2);
		img_effluent = (ImageView) view.findViewById(R.id.img_3);
		img_pump = (ImageView) view.findViewById(R.id.img_4);
		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view.findViewById(R.id.txt_cir_centi_unit);
		//先实例化动画
		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}
	/**
	 * The circle radius is width/16 and the text size is width/6 converted to dip; on a 720 px
	 * screen these are 45 px and 120 px before conversion.
	 */
	private void setViewsByScreen()
	{
		WindowManager wm = getActivity().getWindowManager();   
		int width = wm.getDefaultDisplay().getWidth();  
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
				// Both the command and the dial use the truncated integer, so releasing at 50.8
				// sends 50 and shows 50.
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					ChiffoWall.ChiffoCtrlWaterModeTemp(handle, (int) value);
					cirSeekbar.setCirProcess((int)value);
				}
			}
		});
        cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			
			@Override
			public void clickMinusListener() 
			{
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					// A decrement is sent only while the last known water setpoint is above 35; at
					// 35, pressing minus does nothing.
					if (chiffoInfo.water_setting_temp>35)
						ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, false);
				}
			}
		});
        cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			
			@Override
			public void clickPlusListener() 
			{
				if (chiffoInfo!=null && chiffoInfo.is_on)
				{
					// An increment, passed as true, is sent only while the water setpoint is below
					// 65.
					if (chiffoInfo.water_setting_temp<65)
						ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, true);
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
	 * The animations are loaded once per view creation and reused across refreshes, so start and
	 * stop act on the instances currently shown.
	 */
	private void setAnims()
	{
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_effluent = (AnimationDrawable) res.getDrawable(R.drawable.anim_effluent);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}
	/**
	 * The guard avoids restarting an animation that is already running when refresh repeats.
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
