/*
 * Shows a smart plug's power state and switches it, either as a directly controlled device through
 * CLib.ClEbCtrlWork (only when its type class is WunengDev) or as an RF slave through
 * CLib.ClKaiteRfCtrl, chosen by the rfSlave extra. refreshData resolves dev, e_plug, kate_plug and
 * rfTimerInfo from the handle, and initView mirrors them into the title, power buttons and
 * next-timer label. A power click flips setState and the UI at once and defers the command by
 * POWER_DELAY through powerCtrl. Library callbacks then refresh the data, while powerExecuteTime
 * and clickNum keep device updates from overwriting the local choice while a command is
 * outstanding.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 智能插座主控制页面
 * 
 */
public class EPlugContralActivity extends BaseActivity
{
	private EPlug e_plug;
	private DevInfo dev;
	private UserInfo user;
	private boolean rfSlave;
	private CommTimerInfo rfTimerInfo;
	private Slave slave;
	private KateRfEPlug kate_plug;
	private Bundle Extras;
	/**
	 * Library handle taken from the intent extras; stays 0 when none was passed.
	 */
	private int handle = 0;
	/**
	 * Power state the user wants; it leads the device's reported state while a command is pending.
	 */
	private boolean setState = false;
	/**
	 * RF mode only: how many device update events are still to be ignored, raised by two for each
	 * command sent.
	 */
	private int clickNum = 0;
	private ImageView btnPowerOn;
	private ImageView btnPowerOff;
	
	private TextView tex_next_time;
	/**
	 * Set on each touch release on the switch: true when the release lands in its lower half.
	 */
	private boolean clickSaveBtnOnPart = true;

	private SoundUtls soundUtls;

	/**
	 * Long.MAX_VALUE, used to mean that no power command is pending.
	 */
	private static final long MAX_LONG = Long.MAX_VALUE;
	/**
	 * Time in ms at which the latest delayed power command may run; it becomes MAX_LONG again once
	 * the library reports the result, which lets checkSetState read the device state again.
	 */
	private long powerExecuteTime = MAX_LONG;
	private static final int POWER_DELAY = 600;
	private Handler powerClickHandler = new Handler();
	/**
	 * Debounce: each click posts this runnable, but in direct mode only the run whose time has
	 * reached the latest powerExecuteTime sends, so a burst of clicks yields one command with the
	 * final state. In RF mode every posted run sends.
	 */
	private Runnable powerCtrl = new Runnable() {
		
		@Override
		public void run() {
			long now = Calendar.getInstance().getTime().getTime();
			if (!rfSlave) {
				if (now >= powerExecuteTime) {
					Log.Activity.d("xxxddd power execute");
					WuDev dev_type = null;
					if( dev != null )
					    dev_type = ShareData.getDevTypeCallback().getDevTypeClass( dev );
					if( dev_type != null && dev_type instanceof WunengDev ){
						if ( CLib.ClEbCtrlWork( handle , setState) != 0) {
							Log.Activity.e( "control power fail\n" );
						}					
					}
				}
			} else {
				// Each RF command is expected to echo update events, and CallbackHandler drops
				// this many of them before refreshing.
				clickNum += 2;
				// Sends the fixed command code with 1 for on and 0 for off.
				if (0 != CLib.ClKaiteRfCtrl(handle, (byte) 67, setState? (byte)1:(byte)0)) {
					Log.Activity.e("control power fail\n");
				}
			}
		}
	};
	/**
	 * 显示按钮样式
	 * @param onOff true开
	 */
	private void showPowerBtn(boolean onOff){
		// RF mode shows the on or off button whatever the device type; direct mode changes buttons
		// only for WunengDev, and swaps in alternate images when led_color_mode is 1.
		WuDev dev_type = null;
		if (rfSlave) {
			if (onOff) {
				btnPowerOn.setVisibility(View.VISIBLE);
				btnPowerOff.setVisibility(View.GONE);
			} else {
				btnPowerOn.setVisibility(View.GONE);
				btnPowerOff.setVisibility(View.VISIBLE);
			}
		} else {
			if( dev != null )
				dev_type = ShareData.getDevTypeCallback().getDevTypeClass( dev );
			if( dev_type != null && dev_type instanceof WunengDev){
				if (onOff) {
					btnPowerOn.setVisibility(View.VISIBLE);
					btnPowerOff.setVisibility(View.GONE);
					if(dev != null && dev.eplug != null) {
						if (1 == dev.eplug.led_color_mode ) {
							btnPowerOn.setImageResource(R.drawable.eplug_btn_power_off);
						}
					}
				} else {
					btnPowerOn.setVisibility(View.GONE);
					btnPowerOff.setVisibility(View.VISIBLE);
					if(dev != null && dev.eplug != null) {
						if (1 == dev.eplug.led_color_mode ) {
							btnPowerOff.setImageResource(R.drawable.eplug_btn_power_off_gray);
						}
					}
				}
			}
		}
	}

	/**
	 * 点击关闭/打开电源按钮
	 * @param v
	 */
	public void onClickPower(View v){
		// Nothing can be controlled until refreshData has found a plug object.
		if(e_plug == null && kate_plug == null)
			return;
		setState = !setState;
		Log.Activity.d("xxxddd set power to " + setState);
		soundUtls.playSound(1);
		// The UI switches at once, ahead of the device.
		showPowerBtn(setState);
		if (rfSlave) {
			//定时器日志
			tex_next_time.setText(rfTimerInfo.getTimerNextAction( this, setState));
		} else {
			//定时器日志
			tex_next_time.setText(e_plug.getTimerNextAction( this, setState));
		}
		// Each click pushes the deadline forward, so only the last click of a burst leads to a
		// command in direct mode.
		powerExecuteTime = Calendar.getInstance().getTime().getTime() + POWER_DELAY;
		powerClickHandler.postDelayed(powerCtrl, POWER_DELAY);
	}

	@Override
	protected void initSubView() {
		//返回电源状态按钮
		btnPowerOn = (ImageView) findViewById(R.id.btn_power_on);
		btnPowerOff = (ImageView) findViewById(R.id.btn_power_off);
		//返回电源下次定时执行任务日志
		tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
		
		setSubViewOnClickListener( findViewById(R.id.rl_switch) );
		
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
    	setSubViewOnTouchListener( findViewById( R.id.rl_switch ) );
	}
	
	/**
	 * 点击调用方法
	 */
	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		if( v != null ){
			int resid = v.getId();
			switch( resid ){
				case R.id.rl_switch:
					// Example: on a 200 px tall switch, a release at y 150 sets true and a release
					// at y 80 sets false.
					if( event.getAction() == MotionEvent.ACTION_UP ){
						float height = v.getHeight();
						float clickPosV = event.getY();
						if( clickPosV > height/2 )
							clickSaveBtnOnPart = true;
						else 
							clickSaveBtnOnPart = false;
					}
					break;
				default:
					break;
					
			}
		}
	}

	/**
	 * 点击调用方法
	 * 
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if( v != null ){
			int resid = v.getId();
			switch( resid ){
				case R.id.rl_switch:
					onClickPower( v );
					break;
				default:
					break;
			}
		}
	
	}
	
	/**
	 * 设置页面布局,获取传递的参数,初始化标题栏
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contral_plug);
		setStatusErrFullScreenEnabled(true);

		// Sound and vibration settings are read here and again in onRestart, so changes made on
		// other pages apply on return.
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool( this );
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		
		// Without extras, handle stays 0 and rfSlave stays false.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			rfSlave = Extras.getBoolean("rfSlave", false);
		}

		// The title shows unless the extras explicitly set ShowTitle to false.
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));

		// initTitle calls refreshData, so handle and rfSlave must already be read before it runs.
		initTitle();

		addTimeBtn();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * 点击标题栏更多菜单的回调
	 */
	@Override
	public void onclickMoreListener(){
		// When the device has an upgrade not yet seen, opening the menu marks its serial as seen
		// and restores the normal menu icon, so the upgrade badge shows only until the menu is
		// first opened.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.isUpgradeRead()){//是否有升级
    		if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
    			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
    			restoreMoreMenu();
    		}
    	}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle()
	{
		List<MoreMenuData> data= new ArrayList<MoreMenuData>();
		// Refreshes dev first, because the reboot and upgrade branches of the listener read the
		// dev field.
		refreshData();
		
		boolean devOperatable = true;
		// The base page's offline view decides whether the reboot entry is offered.
		if( view_dev_offline.getVisibility() == View.VISIBLE )
			devOperatable = false;
		
		MoreMenuData MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(MenuData);
		if(devOperatable){//非离线模式才有该菜单
			MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.e_plug_sys_dev_reroot));
			data.add(MenuData1);
		}
		
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo != null && devInfo.isUpgradeRead()){//是否有升级
			MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade) );
			data.add(MenuData1);
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
    			setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}
		
		MoreMenuData MenuData1 = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
		data.add(MenuData1);
		
		// Entries are matched by their displayed label text, so the labels must stay distinct; the
		// upgrade entry starts the download and closes the page.
		setMoreMenu (true, data, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(EPlugContralActivity.this, handle);
				}
				else if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(EPlugContralActivity.this, handle,3);
				}
				else if (item.equals(getString(R.string.e_plug_sys_dev_reroot))) {
					if (null != dev && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
				}
				else if( item.equals(getString(R.string.v3_list_back_title )) ){
					BaseActivity.showBindTip = true;
					finish();
				}else if(item.equals(getString(R.string.more_menu_upgrade))){
					if(null != dev && dev.isUpgradeRead()){
						dev.upInfo.download();
						finish();
					}
				}
				
			}
		});
	}
	
	public void showRebootDialog(DevInfo dev) {
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
	private void checkEplugState( int event )
	{
		// Runs the base-class status check with the current handle and dev, then rebuilds the
		// menu, since offline state or upgrade availability may have changed.
		checkStatus(event, handle , dev);
		initTitle();
	}

	/**
	 * 页面启动时刷新数据，检查页面状态
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		refreshData();
		checkEplugState( 0 );
	}
	
	/**
	 * 页面显示，刷新数据，请求最新的定时执行列表，检查页面状态
	 */
	@Override
	public void onResume()
	{
		// Asks the library to refresh the RF timers before the page resumes.
		if(rfSlave)
			CLib.ClRfTimerRefresh(handle);
		super.onResume();
		// Syncs setState from the last known device state before refreshData redraws.
		checkSetState();
		refreshData();
		checkEplugState( 0 );
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Releases the sound pool set up in onCreate.
        soundUtls.release();
    }

	/**
	 * 添加右上角定时按钮
	 */
	private void addTimeBtn()
	{
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshData();
				
				if (null != dev && dev.is_online)	
					UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
				else
					AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
			}
		});
	}

	/**
	 * 刷新数据
	 */
	public void refreshData()
	{
		// Phone users look up the device directly; otherwise direct mode takes the user's master
		// device, and RF mode takes the object for the handle, filling kate_plug and rfTimerInfo
		// only when it is a Slave.
		if( isPhoneUser )
		{
			dev = CLib.DevLookup(handle);
		}
		else
		{
			if (!rfSlave)
			{
				user = UserManager.sharedUserManager().findUserByHandle(handle);
				if (user != null)
					dev = user.getMasterDeviceInfo();
			}
			else {
				Obj obj = UserManager.getObjByHandle( handle , isPhoneUser );
				if( obj != null && obj.dev_info != null ){
					dev = obj.dev_info;
					if( obj instanceof Slave ){
						slave = (Slave) obj;
						if( slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null )
							kate_plug = (KateRfEPlug) (slave.rfdev.dev_priv_data);
						if( slave != null && slave.comm_timer != null )
							rfTimerInfo = slave.comm_timer;
					}
				}
			}
		}
		// Direct mode calls initView only once a plug object exists; RF mode always calls it, and
		// initView returns early when there is no plug.
		if( !rfSlave ){
			if (dev != null && dev.eplug != null )
			{
				setTitle(getString(R.string.qp_control_title));
				e_plug = dev.eplug;
				Log.Activity.d("refresh , plug onoff = " + dev.eplug.on_off + "  subtype = " + dev.sub_type 
						+ "  exttype " + dev.ext_type );
				initView();
			}
		} else {
			if (kate_plug != null) {
				if (slave != null ) {
					setTitle(WuDev.getWuDevName( slave ));
				} else {
					setTitle(getString(R.string.rf_kate_dev));
				}
			}
			initView();
		}
	}
	
	/**
	 * 检查电源开关状态
	 * @return
	 */
	private boolean checkSetState() {
		boolean needSync = false;
		if (!rfSlave) {
			// The device state is adopted only while no direct command is pending; during one,
			// setState keeps the user's choice.
			if (powerExecuteTime == MAX_LONG && e_plug != null) {
				setState = e_plug.on_off;
				needSync = true;
			}
		} else {
			// RF mode adopts the device state only after all expected echo events have been
			// consumed.
			if (clickNum <= 0 && kate_plug != null) {
				setState = kate_plug.stat.onoff;
				needSync = true;
			}
		}
		return needSync;
	}
	
	/**
	 * 显示电源开关状态，更新电源下次定时执行计划标签
	 */
	private void initView()
	{
		// Unless the configured vendor id equals the fixed vendor string, the title is replaced
		// with the device name, or with a default label when there is no device.
		if( !ConfigUtils.airplug_vendorid.equals("Kate") ){
			if (dev != null)
			   setTitle( WuDev.getWuDevName( dev ));
			else
				setTitle(getString(R.string.slave_101));
		}
		if (e_plug == null && kate_plug == null)
			return;
		// 同步电源开关状态
		if(checkSetState()) {
			if (rfSlave) {
				//定时器日志
				tex_next_time.setText(rfTimerInfo.getTimerNextAction( this, setState));
			} else {
				//定时器日志
				tex_next_time.setText(e_plug.getTimerNextAction(this, dev));
			}
			//显示电源按钮
			showPowerBtn(setState);
		}
	}

	/**
	 * 处理hal层回调消息，设置电源状态/刷新数据/设置主页面控件
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
				obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			{

				// Example: one RF command sets clickNum to 2, so the next two update events are
				// dropped and the third refreshes as normal.
				if (rfSlave) {
					// 跳过本地开关操作引起的更新
					if( clickNum > 0 ) {
						clickNum --;
						break;
					}
					clickNum = 0;
				}
				refreshData();
				// Data is refreshed for any handle, but status and menu are rechecked only for
				// this page's own object.
				if (obj_handle == handle)
					checkEplugState(event);
			}
				break;
				
			// 电源控制结果
			case 1801:
				// A command result has arrived, so checkSetState may read the device state again.
				powerExecuteTime = MAX_LONG;
				break;
				
			case 1802:
				powerExecuteTime = MAX_LONG;
				// Failure also clears the pending marker, letting the next sync restore the state
				// the device reports.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;

			default:
				break;
		}
	}
	
}
