/*
 * Shows live readings for the device reached through an integer handle taken from the launching
 * intent: a status line, current, voltage and power text, and two scrolling curves. setJCXData
 * resolves the device, fills the text views from its PdcJCXInfo, scopes both charts, and restarts
 * a one-second Timer. Each tick refreshes the device through CLib on the timer thread and rereads
 * its info under the activity lock. It then posts one current sample and one voltage sample to
 * Handlers that append them to the charts. Callback event 4 reruns setJCXData, and onDestroy
 * cancels the timer.
 */
package com.galmevo.pdc.jcx;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.views.charts.CurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class PdcJcxControlActivity extends BaseActivity
{
	private Bundle Extras = null;
	private int handle = 0;
	private TextView txt_ele_desp,txt_ele_a,txt_ele_v ;

	private CurveChartView chart_a,chart_v;
	private TextView txt_up_a,txt_up_v ,txt_up_power;//上条数据
	private PdcJCXInfo pdc_info;
	private DevInfo dev;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			// Defaults to 0 when the extra is absent, and every device lookup below uses this
			// value.
			handle = Extras.getInt("handle", 0);
		}
		// Chart styling and setJCXData use views, so they follow setContentView.
		setContentView(R.layout.page_jcx_tealtime);
		setTitleVisibility(false);
		setCurveStyle(chart_v);
		setCurveStyle(chart_a);
		setJCXData();
	}

	@Override
	public void onDestroy()
	{
		if(realtime_timer != null) {
			realtime_timer.cancel();
			realtime_timer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		txt_ele_desp = (TextView)findViewById(R.id.txt_jcx_av_desp);
		txt_ele_a = (TextView)findViewById(R.id.txt_jcx_a_desp);
		txt_ele_v = (TextView)findViewById(R.id.txt_jcx_v_desp);
		
		chart_a = (CurveChartView)findViewById(R.id.curve_chart_view_a);
		chart_v = (CurveChartView)findViewById(R.id.curve_chart_view_v);
		
		txt_up_power =(TextView)findViewById(R.id.txt_up_power);
		txt_up_v = (TextView)findViewById(R.id.txt_up_v);
		txt_up_a = (TextView)findViewById(R.id.txt_up_a);
	}
	
	/**
	 * Holds the same lock as the timer task, so a callback-driven refresh and a tick's read of
	 * pdc_info don't interleave. getDevInfo must run first because the views read dev and
	 * pdc_info. setTimer runs last, so sampling starts only after both charts are scoped.
	 */
	private synchronized void setJCXData(){
		getDevInfo();
		setEleDespData();
		setEleShow();
		setEleCurveA();
		setEleCurveV();
		setTimer();
	}
	
	private void setEleShow(){
		// If no type class or ElecApi is found, the earlier power text stays unchanged.
		WuDev smart_srv_dev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		ElecApi elec_ctx=null;
		if(smart_srv_dev!=null)
			elec_ctx = smart_srv_dev.getElecApi(dev);
		if(elec_ctx!=null)
		{
			// Float.toString keeps the float's shown digits before rounding half-up to one
			// decimal, so 1534 becomes 1.534 and then 1.5.
			BigDecimal   b   =   new   BigDecimal(Float.toString(elec_ctx.getCurPower()/1000.0f));  
			b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
			txt_up_power.setText(""+b.floatValue());
		}
	}
	
	private Timer realtime_timer;
	private void setTimer(){
		  // Cancelling the earlier timer keeps repeated setJCXData calls from stacking several
		  // sampling tasks.
		  if(realtime_timer != null) {
			  realtime_timer.cancel();
			  realtime_timer = null;
		  }
		  realtime_timer=new Timer();
		  realtime_timer.schedule(new TimerTask()
           {
               public void run()
               {
            	   // Runs on the Timer's background thread, so only the Handlers touch views. The
            	   // first tick comes after one second, then one each second.
            	   CLib.ClCommUdpRefreshDevAllInfo(handle);
            	   getDevInfo();
            	   // When chart_a or pdc_info is null these stay 0, and a 0 sample is still
            	   // appended.
            	   float f_data = 0, f_data_v = 0;
            	   synchronized(PdcJcxControlActivity.this) {
            	   if(chart_a!=null&&pdc_info!=null)
            	   {
            		   // Uses the same scaling as the text views, so a voltage of 22050 plots as
            		   // 220.5.
            		   f_data= pdc_info.elec/1000.0f;
            		   f_data_v = pdc_info.voltage/100.0f;
            	   }
            	   }
            	   Message msg = a_handler.obtainMessage();
            	   Bundle b = new Bundle();
            	   b.putFloat("data", f_data);
            	   msg.setData(b);
            	   a_handler.sendMessage(msg);
            	   
            	   Message msg2 = a_handler.obtainMessage();
            	   Bundle b2 = new Bundle();
            	   b2.putFloat("data", f_data_v);
            	   msg2.setData(b2);
            	   v_handler.sendMessage(msg2);
            	   
               }
           }, 1000, 1000); 
	}
	
	/**
	 * Each message carries one float under "data", and handleMessage appends it to chart_a as a
	 * single-point array.
	 */
	private Handler a_handler = new Handler() {
		public void handleMessage(Message msg){
			float f_data = msg.getData().getFloat("data");
			if(chart_a!=null)
			{
				float f[] = new float[1];
				f[0]=f_data;
				chart_a.appendData(f);
			}
		}
	};
	private Handler v_handler = new Handler() {
		public void handleMessage(Message msg){
			float f_data = msg.getData().getFloat("data");
			if(chart_v!=null)
			{
				float f[] = new float[1];
				f[0]=f_data;
				chart_v.appendData(f);
			}
		}
	};

	private void setEleDespData(){
	
		if(pdc_info!=null)
		{
			setEleDesp();
			setEleADesp();
			setEleVDesp();
		}
	
	}
	/**
	 * The voltage checks come after the current check, so when both fail the voltage message wins.
	 * For example, 45000 and 17000 mean 45 and 170, which shows the low-voltage text in red.
	 */
	private void setEleDesp(){
		String err_desp = "";
		boolean is_err = false;
		if(pdc_info.elec/1000.0f>40.0f)//过载(A)
		{
			err_desp =getString(R.string.err_6621_type_a_hi);
			is_err = true;
		}
		// Values from 180 to 240 inclusive count as normal, so 22050 (220.5) is normal.
		if(pdc_info.voltage/100.0f<180.0f)
		{
			err_desp = getString(R.string.err_6621_type_v_low);
			is_err = true;
		}
		else if(pdc_info.voltage/100.0f>240.0f)
		{
			err_desp = getString(R.string.err_6621_type_v_hi);
			is_err = true;
		}
		if(is_err){
			txt_ele_desp.setText(err_desp);
			txt_ele_desp.setTextColor(getResources().getColor(R.color.red));
		}else{
			txt_ele_desp.setText(getString(R.string.pdc_jcx_work_ok));
			txt_ele_desp.setTextColor(getResources().getColor(R.color.foreground));
		}

		// Languages other than en and zh keep the layout's text size.
		if(ConfigUtils.getLanguage().equals("en")){
			txt_ele_desp.setTextSize(14);
		}else if(ConfigUtils.getLanguage().equals("zh")){
			txt_ele_desp.setTextSize(18);
		}
	}
	
	private void setEleADesp(){
		// Rounds half-up to one decimal, so 12345 shows as 12.3. The alarm colour checks only the
		// integer part.
		BigDecimal  elec_desp   =   new   BigDecimal(Float.toString(pdc_info.elec/1000.0f)).setScale(1, BigDecimal.ROUND_HALF_UP); 
		txt_up_a.setText(elec_desp.toString());
		if(elec_desp.intValue()>40){
			txt_up_a.setTextColor(getResources().getColor(R.color.alarm_font));
		}else{
			txt_up_a.setTextColor(getResources().getColor(R.color.background));
		}
	}
	
	private void setEleVDesp(){
		BigDecimal elec_desp_v = new BigDecimal(Float.toString(pdc_info.voltage/100.0f)).setScale(1, BigDecimal.ROUND_HALF_UP); 
		txt_up_v.setText(elec_desp_v.toString());
		// intValue truncates, so 240.9 is not flagged here while 179.9 is.
		if((elec_desp_v.intValue())<180||(elec_desp_v.intValue())>240){
			txt_up_v.setTextColor(getResources().getColor(R.color.alarm_font));
		}else{
			txt_up_v.setTextColor(getResources().getColor(R.color.background));
		}
	}
	
	/**
	 * When isPhoneUser is set, the device comes straight from CLib by handle. Otherwise it is the
	 * master device of the handle's user.
	 */
	private synchronized void getDevInfo()
	{
		// keep the current device when no user is found for the handle
		DevInfo info = dev;
		if(isPhoneUser)
		{
			info = CLib.DevLookup(handle);
		}
		else
		{
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(handle);
			if(u!=null)
				info = u.getMasterDeviceInfo();
		}
		dev = info;
		// If the device or its udp info is null, pdc_info keeps its last value, so the views and
		// ticks go on showing the old readings.
		if(dev!=null&&dev.com_udp_info!=null)
			pdc_info=(PdcJCXInfo) dev.com_udp_info.device_info;
	}
	
	private void setEleCurveA(){
		// Sets a y scope of 0 to 10 and a 60-wide x window in seconds, with a moving x-axis
		// description.
		chart_a.setDataScope(0, 10);
		chart_a.setXAxisDataScope(0, 60);
		chart_a.setXAxisUnit(getString(R.string.ele_units_second));
		chart_a.setYAxisUnit(getString(R.string.ele_units_a));
		chart_a.setDynamicXAxisDesp(true);
	}
	private void setEleCurveV(){
		// Readings outside 190 to 240 fall beyond this chart's y scope.
		chart_v.setDataScope(190, 240);
		chart_v.setXAxisDataScope(0, 60);
		chart_v.setXAxisUnit(getString(R.string.ele_units_second));
		chart_v.setYAxisUnit(getString(R.string.ele_units_v));
	}
	private void setCurveStyle(CurveChartView chart){
		chart.setCurveStatic(false);
		chart.setCurveCount(1);
		chart.setCalibrationLeft(true);
		chart.setCalibrationLeft(true);
		chart.setMaxHarizonLineCount(5);
		chart.setBackgroundColor(Color.WHITE);
		chart.setCurveColor(main_color);
		chart.setFilledColor(main_light_color);
		chart.setGridColor(getResources().getColor(R.color.gray));
		chart.setShowHorizontalGridLine(false);
		chart.setShowVerticalGridLine(false);
	}
	

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event)
		{
		    // Event 4 reruns the whole refresh, and that includes restarting the sampling timer.
		    case 4 : 
					setJCXData();
		    break;
		    default:
		    break;
		}
	}
}
