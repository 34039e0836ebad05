/*
 * Drives a control panel for a heater reached through CLib. It loads the device record by handle
 * and draws the on/off state, mode, set and room temperature and next timer. It sends switch, mode
 * and set-temperature commands. Button taps enter baseViewOnClickListerCallBack and go out through
 * TeLinHeating control calls; each accepted send passes through controlClick, which blocks UI
 * refreshes and counts pending replies until CallbackHandler sees reply or status events.
 * Temperature taps are batched: the first two of a burst send at once, later ones only change the
 * display until a TempChangeThread countdown ends, and then the main-thread handler sends the last
 * value. A second countdown defers status refreshes that arrive too soon after a control.
 */
package com.galmevo.tmc.telin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class TeLinHeatingPanelActivity extends BaseActivity
{
	/**
	 * Message codes for myMessageHandler; MSGWHAT_REFRESH_TIMEOUT works out to 768, so the three
	 * codes stay distinct.
	 */
	private final static int MSGWHAT_DEADTIME = 256;
	private final static int MSGWHAT_CDT = 512;
	private final static int MSGWHAT_REFRESH_TIMEOUT = MSGWHAT_CDT + 256;
	/**
	 * Delay, in countdown ticks of at least a millisecond each, before a deferred refresh runs;
	 * REFRESH_UI_SPACE is the window passed to AppTimerManager.inTimeSpace to decide whether a
	 * refresh must be deferred.
	 */
	private final static int REFRESH_UI_CUSTOMTIME_SPACE = 1500;
	private final static int REFRESH_UI_SPACE = 2000;
	/**
	 * Milliseconds after the last accepted control before clickTimeOutRunnable clears
	 * clickOptEnabled.
	 */
	private final static int CLICK_TIME_SPACE = 10000;
	/**
	 * Taps in a temperature burst that are sent at once; later taps only update the display.
	 * MAX_HANDLING_MSG is the count of unanswered controls at which the progress dialog is shown.
	 */
	private final static int CLICK_EFFECT_TIME = 2;
	private final static int MAX_HANDLING_MSG = 8;

	private DevInfo dev;
	private CommUdpInfo udpInfo;
	/**
	 * Device state object from the last refreshData; its temp and mode fields are also written
	 * locally around accepted sends.
	 */
	private TeLinHeating tlHeat;
	/**
	 * Device handle from the launching intent; every lookup and control call uses it.
	 */
	private int handle;

	private TextView txtvRoomTemp;
	private TextView txtvRoomTempUnit;
	private TextView txtvTemp;
	private TextView txtvTempUnit;
	private TextView txtvTimerValid;
	private TextView txtvCodeId;
	private ImageView imgvCodeId;
	private ImageView imgvHeatVal;
	private ImageView imgvTimerValid;
	private ImageView imgvCodeBtn;
	private ImageView imgvTimerBtn;
	private ImageView imgvSwtichBtn;
	private ImageView imgvModeBtn;
	private ImageView imgvCutBtn;
	private ImageView imgvUpBtn;

	// 控件色值
	private int btnStrokeFbdColor;
	private int btnStrokeSelectedColor;
	private int btnStrokeNormalColor;
	private int btnStrokePressedColor;
	private int btnBgFbdColor;
	private int btnBgSelectedColor;
	private int btnBgNormalColor;
	private int btnBgPressedColor;
	private int btnBgModeColor;
	private int btnIconFbdColor;
	private int btnIconSelectedColor;
	private int btnIconNormalColor;
	private int btnIconPressedColor;

	private Timer mTimer;
	private int strokeSize = 1;
	private SoundUtls soundUtls;
	/**
	 * True within CLICK_TIME_SPACE of the last accepted control; while set, event-4 refreshes
	 * inside the refresh window are deferred.
	 */
	private boolean clickOptEnabled;
	/**
	 * Set while a temperature burst is open so refreshDeviceInfo does not overwrite the displayed
	 * target.
	 */
	private boolean isAdjusting = false;
	/**
	 * Cleared by controlClick and set again when replies settle or a status event arrives;
	 * refreshDeviceInfo does nothing while it is false.
	 */
	private boolean refreshOptEnabled = true;
	private Handler postHandler;
	private Runnable clickTimeOutRunnable;
	private Runnable refreshRunnable;
	private Runnable tempChangeRunable;
	/**
	 * tctread counts down the quiet time that ends a temperature burst; postRefreshThread counts
	 * down a deferred refresh. Both are created in initControlOpt.
	 */
	private TempChangeThread tctread;
	private TempChangeThread postRefreshThread;
	/**
	 * Pending target temperature; 255 means no target is pending, so the next tap starts from
	 * tlHeat.temp.
	 */
	private int changeTemp = 255;
	private int clickTempCounter = 0;
	private CustomProgressBarDialog cpBarDialog;
	/**
	 * switchBtnDown is set after an accepted on/off send and makes any tap show the progress
	 * dialog until a reply; switchCLickRefresh makes the next deferred refresh use no delay.
	 */
	private boolean switchBtnDown = false;
	private boolean switchCLickRefresh = false;
	/**
	 * Number of accepted controls not yet answered by a 1297 or 1298 event.
	 */
	private int controlCounter = 0;

	/**
	 * Tints a button while pressed and restores the normal tint on release; returning false lets
	 * the tap still reach the click listener. The on/off button is skipped because setSwitchBtn
	 * sets its tint from the device state.
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener()
	{

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch( View v, MotionEvent event )
		{
			switch( v.getId() )
			{
				case R.id.simgv_tl_switch:
					break;
				default:
					switch( event.getAction() )
					{
						case MotionEvent.ACTION_DOWN:
							if( v instanceof ImageView )
							{
								((ImageView) v).setColorFilter( btnIconPressedColor );
							}
							break;
						case MotionEvent.ACTION_UP:
							if( v instanceof ImageView )
							{
								((ImageView) v).setColorFilter( btnIconNormalColor );
							}
							break;
					}
					break;
			}
			return false;
		}
	};

	/**
	 * Runs on the main thread and receives the end-of-countdown messages posted from the
	 * TempChangeThread workers, so control calls and view updates happen here.
	 */
	private Handler myMessageHandler = new Handler( new Handler.Callback()
	{

		@Override
		public boolean handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case MSGWHAT_REFRESH_TIMEOUT:
					refreshDeviceInfo( false );
					break;
				case MSGWHAT_CDT:
					// The countdown only sends when some clicks in the burst were display-only.
					if( clickTempCounter > CLICK_EFFECT_TIME )
					{
						startChangeTemp();
					}
					// Reset after every burst, sent or not, so the next tap starts a new burst
					// from tlHeat.temp.
					changeTemp = 255;
					isAdjusting = false;
					clickTempCounter = 0;
					break;
				default:
					break;
			}
			return false;
		}
	} );

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The colours must be set before initSubView builds the button drawables from them.
		initResource();
		setContentView( R.layout.activity_telin_heating_panel );
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool( getBaseContext() );
		soundUtls.setSoundAndViabrate( ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable() );
		// The handle must be read before refreshData looks the device up; initControlOpt then
		// creates the handlers and countdowns that later taps and callbacks use.
		getExtraData();
		refreshData();
		setPanelTitle();
		initControlOpt();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		txtvRoomTemp = (TextView) findViewById( R.id.txtv_room_temp );
		txtvRoomTempUnit = (TextView) findViewById( R.id.txtv_room_temp_unit );
		txtvTemp = (TextView) findViewById( R.id.txtv_current_temp );
		txtvTempUnit = (TextView) findViewById( R.id.txtv_current_temp_unit );
		txtvTimerValid = (TextView) findViewById( R.id.txtv_timer_valid );
		txtvCodeId = (TextView) findViewById( R.id.txtv_code_mode );
		imgvCodeId = (ImageView) findViewById( R.id.simgv_code_mode );
		imgvHeatVal = (ImageView) findViewById( R.id.imgv_heat_val );
		imgvTimerValid = (ImageView) findViewById( R.id.imgv_timer_valid );
		imgvCodeBtn = (ImageView) findViewById( R.id.simgv_tl_code );
		imgvTimerBtn = (ImageView) findViewById( R.id.simgv_tl_timer );
		imgvSwtichBtn = (ImageView) findViewById( R.id.simgv_tl_switch );
		imgvModeBtn = (ImageView) findViewById( R.id.simgv_tl_mode );
		imgvCutBtn = (ImageView) findViewById( R.id.simgv_tl_cut );
		imgvUpBtn = (ImageView) findViewById( R.id.simgv_tl_up );

		// Each button gets its own StateListDrawable; the mode button uses a filled background for
		// its selected state.
		imgvCodeBtn.setBackgroundDrawable( buildBgSeletorDrawable() );
		imgvTimerBtn.setBackgroundDrawable( buildBgSeletorDrawable() );
		imgvSwtichBtn.setBackgroundDrawable( buildBgSeletorDrawable() );
		imgvModeBtn.setBackgroundDrawable( buildBgSeletorDrawable( btnStrokeNormalColor, btnBgModeColor ) );
		imgvCutBtn.setBackgroundDrawable( buildBgSeletorDrawable() );
		imgvUpBtn.setBackgroundDrawable( buildBgSeletorDrawable() );

		// The mode button gets no touch listener, so its tint is left to refreshPanelMode.
		imgvCodeBtn.setOnTouchListener( pageViewTouchListener );
		imgvTimerBtn.setOnTouchListener( pageViewTouchListener );
		imgvSwtichBtn.setOnTouchListener( pageViewTouchListener );
		imgvCutBtn.setOnTouchListener( pageViewTouchListener );
		imgvUpBtn.setOnTouchListener( pageViewTouchListener );

		setSubViewOnClickListener( imgvModeBtn );
		setSubViewOnClickListener( imgvCodeBtn );
		setSubViewOnClickListener( imgvTimerBtn );
		setSubViewOnClickListener( imgvSwtichBtn );
		setSubViewOnClickListener( imgvCutBtn );
		setSubViewOnClickListener( imgvUpBtn );
	}

	@Override
	protected void baseViewOnClickListerCallBack( View v )
	{
		super.baseViewOnClickListerCallBack( v );
		// While an on/off send awaits its reply, every tap only shows the progress dialog and
		// sends nothing.
		if( switchBtnDown )
		{
			showProcessBarDialog();
		}
		else if( dev != null && dev.is_online )
		{
			int id = v.getId();
			if( tlHeat != null )
			{
				// The tap sound plays only once device data has loaded.
				soundUtls.playSound( 1 );
			}
			if( id == R.id.simgv_tl_code )
			{
				onClickCode( v );
			}
			else if( id == R.id.simgv_tl_cut )
			{
				onClickCut( v );
			}
			else if( id == R.id.simgv_tl_up )
			{
				onClickUp( v );
			}
			else if( id == R.id.simgv_tl_switch )
			{
				onClickSwitch( v );
			}
			else if( id == R.id.simgv_tl_timer )
			{
				onClickTimer( v );
			}
			else if( id == R.id.simgv_tl_mode )
			{
				onClickMode( v );
			}
		}
		else
		{
			AlertToast.showAlertCenter( getBaseContext(), getString( R.string.sys_dev_offline ) );
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		setTimerUnit();
		refreshDeviceInfo( false );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		soundUtls.setSoundAndViabrate( ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable() );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
		if( soundUtls != null )
		{
			soundUtls.release();
			soundUtls = null;
		}
		dismissProcessBarDialog();
		cpBarDialog = null;
		postHandler = null;
		// cancelThread clears each countdown's task and joins its worker, so no end-of-countdown
		// message follows destruction.
		postRefreshThread.cancelThread();
		tctread.cancelThread();
	}

	private void getExtraData()
	{
		// 0 when the intent carries no handle.
		handle = getIntent().getIntExtra( "handle", 0 );
	}

	private void setPanelTitle()
	{
		setTitle( "采暖器" );

		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity( this, handle );
		moreMenu.add( R.drawable.img_telin_heating, getString( R.string.dev_settings_info ),
				new MoreMenu.OnClickItem()
				{
					@Override
					public void onClick( String name )
					{
						if( dev != null )
						{
							UIHelper.showDeviceInfoActivity( TeLinHeatingPanelActivity.this, dev, false );
						}
					}
				} );
		moreMenu.add( MoreMenu.ItemId.REBOOT );
		moreMenu.add( R.drawable.img_telin_time_sync, "时钟同步", new MoreMenu.OnClickItem()
		{
			@Override
			public void onClick( String name )
			{
				Intent intent = new Intent( TeLinHeatingPanelActivity.this,
						TelinHeatingTimeSync.class );
				intent.putExtra( "handle", handle );
				startActivity( intent );
			}
		} );
		moreMenu.add( MoreMenu.ItemId.ABOUT );
		moreMenu.addToActivity( false );
	}

	private void onClickUp( View v )
	{
		// Ignored while the heater is off. The first tap of a burst counts from the device set
		// point, later taps from the pending target. Example from a set point of 20: taps one and
		// two send 21 and 22 at once; taps three and four only show 23 and 24, and when the
		// 600-tick countdown runs out the handler sends 24.
		if( tlHeat != null && tlHeat.onoff == true )
		{
			if( changeTemp == 255 )
			{
				changeTemp = tlHeat.temp + 1;
			}
			else
			{
				changeTemp += 1;
			}
			// Above 35 the tap is dropped with a toast; while the countdown runs the pending
			// target is held at 35, otherwise nothing stays pending.
			if( changeTemp > 35 )
			{
				AlertToast.showAlertCenter( this, getString( R.string.v3_board_temp_highest ) );
				if( tctread.isRunning() )
				{
					changeTemp = 35;
				}
				else
				{
					changeTemp = 255;
				}
			}
			else
			{
				clickTempCounter++;
				isAdjusting = true;
				refreshCurTemp( changeTemp );
				// Each accepted tap restarts the 600-tick countdown, so a burst ends only after
				// that many ticks pass with no tap.
				tctread.setRemain( 600 );
				if( clickTempCounter <= CLICK_EFFECT_TIME )
				{
					startChangeTemp();
				}
			}
		}
	}

	private void onClickCut( View v )
	{
		// Mirrors onClickUp with a floor of 5 instead of a ceiling of 35.
		if( tlHeat != null && tlHeat.onoff == true )
		{
			if( changeTemp == 255 )
			{
				changeTemp = tlHeat.temp - 1;
			}
			else
			{
				changeTemp -= 1;
			}
			if( changeTemp < 5 )
			{
				AlertToast.showAlertCenter( this, getString( R.string.v3_board_temp_lowest ) );
				if( tctread.isRunning() )
				{
					changeTemp = 5;
				}
				else
				{
					changeTemp = 255;
				}
			}
			else
			{
				clickTempCounter++;
				isAdjusting = true;
				refreshCurTemp( changeTemp );
				tctread.setRemain( 600 );
				if( clickTempCounter <= CLICK_EFFECT_TIME )
				{
					startChangeTemp();
				}
			}
		}
	}

	private void onClickSwitch( View v )
	{
		if( tlHeat != null )
		{
			// Asks for the opposite of the cached on/off state; the cached value is not changed
			// here, so the display follows the next status refresh.
			int ret = tlHeat.ctrlOff( handle, !tlHeat.onoff );
			if( ret != 0 )
			{
				CLib.showRSErro( getBaseContext(), ret );
			}
			else
			{
				controlClick();
				switchBtnDown = true;
			}
		}
		else
		{
			// With no device data, the last device error is shown instead.
			CLib.showRSErro( getBaseContext(), dev.last_err );
		}
	}

	private void onClickTimer( View v )
	{
		UIHelper.showEPlugTimerListPage( this, handle );
	}

	private void onClickCode( View v )
	{
		Intent intent = new Intent(this, TeLinHeatingTimePieceList.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void onClickMode( View v )
	{
		// The mode is toggled on tlHeat before ctrlMode is called, and if the call fails, XOR with
		// 1 flips the 0/1 value back. On success the panel is redrawn at once rather than waiting
		// for a status event.
		if( tlHeat != null )
		{
			if( tlHeat.mode == 0 )
			{
				tlHeat.mode = 1;
			}
			else
			{
				tlHeat.mode = 0;
			}
			int ret = tlHeat.ctrlMode( handle );
			if( ret != 0 )
			{
				tlHeat.mode ^= 1;
				CLib.showRSErro( getBaseContext(), ret );
			}
			else
			{
				controlClick();
				refreshController();
			}
		}
		else
		{
			CLib.showRSErro( getBaseContext(), dev.last_err );
		}
	}

	private void initResource()
	{
		// The Fbd, Selected, Normal and Pressed colours feed the disabled, selected, default and
		// pressed states of buildBgSeletorDrawable and the icon tints.
		btnStrokeFbdColor = 0xFFE0E0E0;
		btnStrokeSelectedColor = 0xFF0B0B0B;
		btnStrokeNormalColor = 0xFFF35A29;
		btnStrokePressedColor = 0xFFF35A29;

		btnBgFbdColor = 0xFFffffff;
		btnBgSelectedColor = 0xFFffffff;
		btnBgNormalColor = 0xFFffffff;
		btnBgPressedColor = 0xFFFF9C7D;
		btnBgModeColor = 0xFFF35A29;

		btnIconFbdColor = 0xFF808080;
		btnIconSelectedColor = 0xFF212121;
		btnIconNormalColor = 0xFFF35A29;
		btnIconPressedColor = 0xFF424242;
	}

	private void refreshValideTimer()
	{
		// An empty next-action string hides the timer hint.
		String nextTimer = udpInfo.getTimerNextAction( this, dev );
		if( TextUtils.isEmpty( nextTimer ) )
		{
			imgvTimerValid.setVisibility( View.INVISIBLE );
			txtvTimerValid.setVisibility( View.INVISIBLE );
		}
		else
		{
			imgvTimerValid.setVisibility( View.VISIBLE );
			txtvTimerValid.setVisibility( View.VISIBLE );
			txtvTimerValid.setText( nextTimer );
		}
	}

	private void showHeatingValAnim( boolean show )
	{
		// Expects imgvHeatVal to hold an AnimationDrawable; hiding the view also stops the
		// animation.
		AnimationDrawable aDrawable = (AnimationDrawable) imgvHeatVal.getDrawable();
		if( show )
		{
			imgvHeatVal.setVisibility( View.VISIBLE );
			aDrawable.start();
		}
		else
		{
			imgvHeatVal.setVisibility( View.INVISIBLE );
			aDrawable.stop();
		}
	}

	private void setTimerBtn( boolean enable )
	{
		int color = btnIconFbdColor;
		if( enable )
		{
			color = btnIconNormalColor;
		}
		imgvTimerBtn.setColorFilter( color );
		imgvTimerBtn.setEnabled( enable );
	}

	private void setSwitchBtn( boolean onOff )
	{
		// On shows the normal tint with the button unselected; off shows the dark tint and the
		// selected background.
		int color = btnIconSelectedColor;
		if( onOff )
		{
			color = btnIconNormalColor;
		}
		imgvSwtichBtn.setColorFilter( color );
		imgvSwtichBtn.setSelected( !onOff );
	}

	private void setPanelEnable( boolean enable )
	{
		// Covers the code, cut, up and mode buttons; the timer and on/off buttons are set
		// separately so they stay usable while the heater is off.
		int color = btnIconFbdColor;
		if( enable )
		{
			color = btnIconNormalColor;
		}

		imgvCodeBtn.setColorFilter( color );
		imgvCutBtn.setColorFilter( color );
		imgvUpBtn.setColorFilter( color );
		imgvModeBtn.setColorFilter( color );

		imgvCodeBtn.setEnabled( enable );
		imgvCutBtn.setEnabled( enable );
		imgvUpBtn.setEnabled( enable );
		imgvModeBtn.setEnabled( enable );
	}

	private void refreshRoomTemp( int temp )
	{
		// The value from getDisplayTemp is divided by ten, so 235 would show as 23.5.
		txtvRoomTemp.setText( String.valueOf( MyUtils.getDisplayTemp( this, temp ) / 10f ) );
	}

	private void refreshModeDisp( boolean show )
	{
		showHeatingValAnim( show );
	}

	private void refreshCurTemp( int temp )
	{
		// The display is held to 5..35, the same range the set-point taps allow.
		if( temp > 35 )
		{
			temp = 35;
		}
		else if( temp < 5 )
		{
			temp = 5;
		}
		txtvTemp.setText( String.valueOf( MyUtils.getDisplayTemp( this, temp ) ) );
	}

	private void setTimerUnit()
	{
		String tempUnit = MyUtils.getTempUintString( this );
		txtvRoomTempUnit.setText( tempUnit );
		txtvTempUnit.setText( tempUnit );
	}

	@Override
	protected void CallbackHandler( int event, int obj_handle, int err_no )
	{
		super.CallbackHandler( event, obj_handle, err_no );
		Log.Activity.d( "--handle：" + handle + "--event-obj_handle：" + obj_handle + "-->controller event: " + event );
		// Events 1, 2, 3 and 11 reload the record and, for this device's handle, drop all click
		// tracking; 4 asks for a refresh that may be deferred; 1297 and 1298 each answer one
		// pending control, and 1298 also reports a failure.
		switch( event )
		{
			case 1:
			case 2:
			case 3:
			case 11:
				refreshData();
				checkStatus( event, obj_handle, dev );
				if( handle == obj_handle )
				{
					cleanClickControl();
				}
				break;
			case 4:
				refreshDeviceInfo( true );
				break;
			case 1297:
				onclickEvent();
				break;
			case 1298:
				onclickEvent();
				AlertToast.showAlertCenter( getBaseContext(), getString( R.string.v3_board_control_unsuccessfully ) );
				break;
			default:
				break;
		}
	}

	private void showProcessBarDialog()
	{
		// Created once and reused; back can cancel it but a touch outside cannot.
		if( cpBarDialog == null )
		{
			cpBarDialog = new CustomProgressBarDialog( this );
			cpBarDialog.setCancelable( true );
			cpBarDialog.setCanceledOnTouchOutside( false );
		}
		if( !cpBarDialog.isShowing() )
		{
			cpBarDialog.show();
		}
	}

	private void dismissProcessBarDialog()
	{
		if( cpBarDialog != null && cpBarDialog.isShowing() )
		{
			cpBarDialog.dismiss();
		}
	}

	private void refreshDeviceInfo( boolean isNormalRefresh )
	{
		// Nothing is redrawn during a temperature burst or while controls await replies.
		if( isAdjusting == false && refreshOptEnabled )
		{
			// A status refresh inside the refresh window after a control is deferred through
			// postRefreshThread: 1500 ticks normally, or 0 right after an on/off reply, in which
			// case the worker runs the task after a single tick.
			if( isNormalRefresh && clickOptEnabled && AppTimerManager.inTimeSpace( REFRESH_UI_SPACE ) )
			{
				int space = REFRESH_UI_CUSTOMTIME_SPACE;
				if( switchCLickRefresh == true )
				{
					space = 0;
				}
				postRefreshThread.setRemain( space );
			}
			else
			{
				// An immediate refresh consumes the switch flag.
				switchCLickRefresh = false;
				refreshData();
				if( !isDataAlready() )
				{
					enterDevErrorState();
				}
				else
				{
					refreshController();
				}
			}
		}
	}

	private void refreshData()
	{
		// isPhoneUser chooses between a direct device lookup and the master device of the user
		// with this handle.
		if( isPhoneUser )
		{
			dev = CLib.DevLookup( handle );
		}
		else
		{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle( handle );
			if( userInfo != null )
			{
				dev = userInfo.getMasterDeviceInfo();
			}
			else
			{
				dev = null;
			}
		}
		if( dev != null )
		{
			udpInfo = dev.com_udp_info;
		}
		else
		{
			udpInfo = null;
		}
		// tlHeat is reassigned only when the record has UDP info and otherwise keeps its previous
		// value; isDataAlready therefore also requires udpInfo.
		if( udpInfo != null )
		{
			tlHeat = (TeLinHeating) dev.com_udp_info.device_info;
		}
	}

	/**
	 * All four must hold before refreshController runs, since it reads tlHeat fields.
	 */
	private boolean isDataAlready()
	{
		return dev != null && dev.is_online && udpInfo != null && tlHeat != null;
	}

	private void enterDevErrorState()
	{
		// Error state also greys the timer and on/off buttons; offline state, also used when the
		// heater is simply off, greys only the panel.
		setSwitchBtn( false );
		setTimerBtn( false );
		enterDevOfflineState();
	}

	private void enterDevOfflineState()
	{
		setPanelEnable( false );
		refreshModeDisp( false );
	}

	private void refreshController()
	{
		refreshValideTimer();
		setTimerBtn( true );
		// valve_stat 1 shows the heating animation.
		if( tlHeat.onoff == true )
		{
			setPanelEnable( true );
			if( tlHeat.valve_stat == 1 )
			{
				refreshModeDisp( true );
			}
			else
			{
				refreshModeDisp( false );
			}
			refreshPanelMode();
		}
		else
		{
			enterDevOfflineState();
		}
		// Temperatures and the on/off button are redrawn whether the heater is on or off.
		refreshCurTemp( tlHeat.temp );
		refreshRoomTemp( tlHeat.room_temp );
		setSwitchBtn( tlHeat.onoff );
	}

	private void refreshPanelMode()
	{
		boolean sign = false;
		int color = btnStrokeNormalColor;

		// Mode 1 locks the up and cut buttons and marks the mode button selected with a white
		// icon.
		if( tlHeat.mode == 1 )
		{
			sign = true;
			color = btnStrokeFbdColor;
			imgvModeBtn.setColorFilter( 0xFFFFFFFF );
		}
		else
		{
			imgvModeBtn.setColorFilter( btnIconNormalColor );
		}
		imgvUpBtn.setColorFilter( color );
		imgvCutBtn.setColorFilter( color );
		imgvUpBtn.setEnabled( !sign );
		imgvCutBtn.setEnabled( !sign );
		imgvModeBtn.setSelected( sign );
	}

	private void onclickEvent()
	{
		// When the last pending reply arrives, refreshes resume and the dialog closes; if that
		// reply answered an on/off send, switchCLickRefresh makes the next deferred refresh run at
		// once. The counter is set back to zero for replies beyond the count.
		controlCounter--;
		if( controlCounter <= 0 )
		{
			if( switchBtnDown )
			{
				switchCLickRefresh = true;
			}
			switchBtnDown = false;
			refreshOptEnabled = true;
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	private void cleanClickControl()
	{
		// Drops all pending-control state at once when a status event concerns this device.
		refreshOptEnabled = true;
		controlCounter = 0;
		switchBtnDown = false;
		dismissProcessBarDialog();
		postHandler.removeCallbacks( clickTimeOutRunnable );
		clickOptEnabled = false;
	}

	private void startChangeTemp()
	{
		if( changeTemp > 35 )
		{
			changeTemp = 35;
		}
		else if( changeTemp < 5 )
		{
			changeTemp = 5;
		}
		// The cast to byte cannot wrap because changeTemp was just clamped to 5..35. The local
		// tlHeat.temp is updated only when the send is accepted, so the next click counts from
		// this value. Resetting to 255 marks that no target is pending.
		int ret = tlHeat.ctrlTemp( handle, (byte) changeTemp );
		if( ret != 0 )
		{
			CLib.showRSErro( getBaseContext(), ret );
		}
		else
		{
			controlClick();
			tlHeat.temp = (byte) changeTemp;
		}
		changeTemp = 255;
	}

	private void controlClick()
	{
		// Restarts the 10-second window rather than stacking a second timeout.
		if( clickOptEnabled )
		{
			postHandler.removeCallbacks( clickTimeOutRunnable );
		}
		postHandler.postDelayed( clickTimeOutRunnable, CLICK_TIME_SPACE );
		clickOptEnabled = true;
		refreshOptEnabled = false;
		controlCounter++;
		if( controlCounter >= MAX_HANDLING_MSG )
		{
			// Eight or more unanswered controls show the blocking progress dialog.
			showProcessBarDialog();
		}
		// Marks the start of the refresh window that refreshDeviceInfo checks.
		AppTimerManager.refreshInTimeSpace();
	}

	private void initControlOpt()
	{
		// Created on the main thread, so clickTimeOutRunnable runs there.
		postHandler = new Handler();
		clickTimeOutRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				clickOptEnabled = false;
			}
		};
		tempChangeRunable = new Runnable()
		{

			@Override
			public void run()
			{
				// Runs on the countdown thread, so the burst end is passed to the main-thread
				// handler.
				myMessageHandler.sendEmptyMessage( MSGWHAT_CDT );
			}
		};
		refreshRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				myMessageHandler.sendEmptyMessage( MSGWHAT_REFRESH_TIMEOUT );
			}
		};
		// Each countdown hands its end to myMessageHandler rather than touching views from its
		// worker thread.
		postRefreshThread = new TempChangeThread();
		postRefreshThread.setTask( refreshRunnable );
		tctread = new TempChangeThread();
		tctread.setTask( tempChangeRunable );
		clickOptEnabled = false;
	}

	private Drawable buildBgSeletorDrawable()
	{
		return buildBgSeletorDrawable( btnStrokeSelectedColor, btnBgSelectedColor );
	}

	private Drawable buildBgSeletorDrawable( int selectedStrokeColor, int selectedBgColor )
	{
		// StateListDrawable uses the first entry whose states match, so disabled comes first,
		// selected-but-not-pressed comes before pressed, and the empty catch-all comes last.
		StateListDrawable sdDrawable = new StateListDrawable();
		Drawable drawable = ViewUtils.buildShapeStrokeCircleDrawable( btnStrokeFbdColor, btnBgFbdColor, strokeSize );
		sdDrawable.addState( new int[] { -android.R.attr.state_enabled }, drawable );

		drawable = ViewUtils.buildShapeStrokeCircleDrawable( selectedStrokeColor, selectedBgColor, strokeSize );
		sdDrawable.addState( new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, drawable );

		drawable = ViewUtils.buildShapeStrokeCircleDrawable( btnStrokePressedColor, btnBgPressedColor, strokeSize );
		sdDrawable.addState( new int[] { android.R.attr.state_pressed }, drawable );

		drawable = ViewUtils.buildShapeStrokeCircleDrawable( btnStrokeNormalColor, btnBgNormalColor, strokeSize );
		sdDrawable.addState( new int[] {}, drawable );

		return sdDrawable;
	}

	/**
	 * Countdown run by one worker thread. setRemain loads a tick count and starts a worker if none
	 * is running; the worker decrements it about once per millisecond and, at zero, runs the task
	 * on its own thread. Reloading during a run extends the same countdown instead of starting
	 * another one.
	 */
	public class TempChangeThread
	{
		private boolean running = false;
		private AtomicInteger atomicInteger = new AtomicInteger();
		private Runnable taskRunnable;
		private Thread taskThread;
		private Runnable rootRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				int t;
				do
				{
					// Each pass takes one tick and sleeps; an interrupt only ends one sleep early.
					t = atomicInteger.decrementAndGet();
					try
					{
						Thread.sleep( 1 );
					}
					catch( InterruptedException e )
					{
						e.printStackTrace();
					}
				}
				while( t > 0 );
				synchronized( TempChangeThread.this )
				{
					// A count loaded after the loop ended is counted down by a fresh worker.
					if( atomicInteger.get() > 0 )
					{
						taskThread = new Thread( rootRunnable );
						taskThread.start();
						return;
					}
					// The task runs under the lock; a setRemain arriving meanwhile waits in
					// startDecThread and, once running is cleared, starts a fresh worker.
					if( taskRunnable != null )
					{
						taskRunnable.run();
					}
					running = false;
				}
			}
		};

		public void setTask( Runnable run )
		{
			taskRunnable = run;
		}

		public void cancelThread()
		{
			// Clearing the task and the count lets the worker leave its loop within a tick and
			// skip the task; join then waits for it.
			if( isRunning() )
			{
				setTask( null );
				atomicInteger.set( 0 );
				try
				{
					taskThread.join();
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Synchronized with the worker's end check, so a start cannot overlap it.
		 */
		public synchronized void startDecThread()
		{
			if( running == false )
			{
				taskThread = new Thread( rootRunnable );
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

		public void setRemain( int r )
		{
			// The count is replaced, not added to.
			atomicInteger.set( r );
			startDecThread();
		}
	}

	/**
	 * Sends a MSGWHAT_DEADTIME message every 300 ms, with arg1 cycling 0 to 5, until
	 * setStop(true).
	 */
	public class TimeOutThread extends Thread
	{
		private int time;
		private boolean stop = false;

		public void setStop( boolean b )
		{
			stop = b;
			// Also resets the cycle to 0.
			time = 0;
		}

		public boolean getStop()
		{
			return stop;
		}

		public void setTime( int time )
		{
			this.time = time;
		}

		public int getTime()
		{
			return time;
		}

		public TimeOutThread()
		{
			time = 0;
		}

		public TimeOutThread( int time )
		{
			this.time = time;
		}

		@Override
		public void run()
		{
			while( !stop )
			{
				try
				{
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MSGWHAT_DEADTIME;
					msg.arg1 = time;
					myMessageHandler.sendMessage( msg );
					Thread.sleep( 300 );
				}
				catch( InterruptedException e )
				{
					// Restores the interrupt flag; the loop keeps going until stop is set.
					Thread.currentThread().interrupt();
				}
				time = ( time + 1 ) % 6;
			}
		}
	}
}
