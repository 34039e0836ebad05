/*
 * Drives a control screen for an RF lamp, a lamp group or a remote-control key. It resolves an
 * RFLightState, shows it in an RFLightPanelView, and turns panel gestures into control commands.
 * Panel callbacks write into the shared lampInfo (power, cold, action, RGB, layer values, modeId)
 * and then call sendCmd. sendCmd routes the command by groupId and rmtId and stamps ctrl_mode with
 * uiPage. For a single lamp, a self-reposting query polls the gateway between onStart and onStop,
 * and library callbacks redraw from device state. After a successful command, controlClick sets
 * isLocalRefreshEvent so that device updates are skipped until a delayed refresh clears the flag.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFLightControlActivity extends BaseActivity
{
	/**
	 * Gates the log line at the end of sendCmd(int).
	 */
	private final static boolean DEBUG = true;
	
	/**
	 * Minimum gap in ms between unconfirmed sends; when AppTimerManager.appearInTime(sendSpace) is
	 * true, a drag update is dropped.
	 */
	private final static int SEND_CTRL_SIGN_SPACE_WLANDEV = 300; 					//发送控制指令的间隔时间
	/**
	 * Used both as the polling period of queryRunnable and, through refreshDelaySpace, as the
	 * quiet window after a local command.
	 */
	public static final int REFRESH_DATA_SPACE = 5000;
	
	/**
	 * Bit flags that can be ORed into pageType; for example RGB|WCSYNC (0b1001) makes a group or
	 * remote show the layer icon at right-center.
	 */
	public static final int SF_RGB_PAGE			= (1<<0);
	public static final int SF_WC_PAGE			= (1<<1);
	public static final int SF_W1C1_PAGE 		= (1<<2);
	public static final int SF_WCSYNC_PAGE 		= (1<<3);
	public static final int SF_SWITCH_PAGE		= (1<<4);
	
	/**
	 * groupId and rmtId both zero means a single lamp (isSingleLight); a nonzero groupId takes
	 * priority over rmtId in sendCmd.
	 */
	private int groupId;
	private int rmtId;
	private byte keyId;
	private int handle;
	private int lampType;
	private int pageType; 	//SF_RGBPage、SF_WCPage、SF_W1C1Page、SF_WCSYNCPage、SF_SwitchPage
	private boolean showTitle;
	private String titleString;
	private Slave slave;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
	private int refreshDelaySpace = REFRESH_DATA_SPACE;
	
	/**
	 * For a single lamp this is the slave's own dev_priv_data object, not a copy, so every field
	 * write here changes that object.
	 */
	private RFLightState lampInfo = null;
	private DevInfo devInfo = null;
	private Toast centerToast;
	
	private Handler delayRefreshHandler = new Handler(); 	//定时刷新的Handler
	private Runnable refreshRunable;
	private Runnable queryRunnable;
	private boolean isLocalRefreshEvent; 					//本地事件触发的刷新
	private RFLightPanelView lightPanelView;
	private SoundUtls soundUtls;
	
	/**
	 * Takes the values 9, 10 or 11 after the mappings below, or whatever modeId the device
	 * reports; it is written into lampInfo.modeId on every color-temperature send.
	 */
	private int wc_mode_id = 0; 							//冷暖模式ID
	/**
	 * localCold/localColdLight hold the layer 1 temperature and brightness, and the pair ending in
	 * 1 holds layer 2; all four go to setLayerValues together.
	 */
	private int localCold = 50;
	private int localColdLight = 100;
	private int localCold1 = 50;
	private int localColdLight1 = 100;
	/**
	 * Cycles 1, 2, 3 in sendLayerMode and also reads the device layer in refreshViewData.
	 */
	private int curLayer;
	/**
	 * 8, 9 and 10 follow curLayer 1, 2 and 3 (see getWCUiPage), and 11 is the RGB page; the
	 * no-argument sendCmd uses it as ctrl_mode.
	 */
	private int uiPage;
	private Drawable nightModeDrawable;
	private Drawable lightDrawable;
	private Drawable rgbPageDrawable;
	private Drawable wcPageDrawable;
	private Drawable layerMode1;
	private Drawable layerMode2;
	private Drawable layerModeSync;
	
	/**
	 * Static values shared beyond this instance; the brightness is reset to 255 on both create and
	 * destroy.
	 */
	public static int globleLightValues = 255;
	public static RFLightState globleLampInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		globleLightValues = 255;
		getExtraData();
		
		// When no lamp state is found, initDevInfo has already called finish, so the view, sound
		// and runnables are never created.
		if(initDevInfo())
		{
			lightPanelView = new RFLightPanelView(this);
			setContentView(lightPanelView);
			setStatusErrFullScreenEnabled(true);
			if(showTitle)
			{
				lightPanelView.setFullScreenEnable(showTitle);
				setImmerseStyle(showTitle);
				setTitleBackgroudColor(0);
			}

			soundUtls = new SoundUtls();
			soundUtls.initLedeSoundPool(this);
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
			
			setTitleVisibility(showTitle);
			setTitle(titleString == null ? "" : titleString);
			if(showTitle)
				initMoreMenu();
			refreshTitle();
			initViewClickListener();
			
			// Clears the local-event flag first, so later device callbacks redraw again; it
			// redraws only while the page is visible.
			refreshRunable = new Runnable() 
			{
				@Override
				public void run() 
				{
					isLocalRefreshEvent = false;
					if (isPageVisible)
					{
						refresh(false);
					}
				}
			};
			
			// Reposts itself every REFRESH_DATA_SPACE ms, so polling runs until onStop removes it.
			queryRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					if (null != devInfo) 
					{
						CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { handle });
					}
					
					delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
				}
			};
		}
	}
	
	/**
	 * lamp_type defaults to 3 when absent; with no extras at all, every id stays 0, which makes
	 * the screen a single lamp with handle 0.
	 */
	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			handle = extras.getInt("handle", 0);
			rmtId = extras.getInt("remote_control_id");
			lampType = extras.getInt("lamp_type", 3);
			keyId = extras.getByte("key_id");
			showTitle = extras.getBoolean("ShowTitle");
			titleString = extras.getString("title");
			groupId = extras.getInt("group_id", 0);
			
			pageType = extras.getInt("light_page_stytle");
			if(!showTitle)
				setTabImmerseStyle(true);
		}
		else
			Log.Activity.e("error extras data!");
	}
	
	/**
	 * Night-mode button: hidden on the RGB page (uiPage 11), for groups or remotes whose pageType
	 * is exactly SF_WC_PAGE, and for single lamps of lamp_type 2.
	 */
	private Drawable getLeftCenterDrawable()
	{
		Drawable drawable = null;
		
		if(this.uiPage == 11)
			return null;
		
		if(!isSingleLight())
		{
			if(pageType != SF_WC_PAGE)
				drawable = nightModeDrawable;
		}
		else if(lampInfo.lamp_type != 2)// 冷暖模式下夜灯不显示
			drawable = nightModeDrawable;
		
		return drawable;
	}
	
	/**
	 * The layer cycle icon sits here only for groups or remotes with both the RGB and WCSYNC bits;
	 * single type-4 lamps get it on the right mode button instead.
	 */
	private Drawable getRightCenterDrawable()
	{
		Drawable drawable = null;
		if (this.uiPage == 11)
			return null;
		
		if (!isSingleLight()
				&& (pageType & SF_RGB_PAGE) == SF_RGB_PAGE
				&& (pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE)
			drawable = getLayerDrawable();
		
		return drawable;
	}
	
	/**
	 * onClickSwitchPanel compares the returned reference to decide what a tap does, so the
	 * drawable identity acts as the button's function. Example: a single lamp with lamp_type 4
	 * returns a layer icon, so a tap cycles layers.
	 */
	private Drawable getRightModeDrawable() 
	{
		Drawable drawable = null;
		if (!isSingleLight()) 
		{// 组/控制
			if ((pageType & SF_RGB_PAGE) == SF_RGB_PAGE)
				drawable = getRGBOrWCPage();
			else if ((pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE)
				drawable = getLayerDrawable();
			else
				drawable = nightModeDrawable;
		}
		else 
		{// 单灯
			if (lampInfo.lamp_type == 1
					|| lampInfo.lamp_type == 3)
				drawable = getRGBOrWCPage();
			else if (lampInfo.lamp_type == 4)
				drawable = getLayerDrawable();
			else
				drawable = nightModeDrawable;
		}
		
		return drawable;
	}
	
	/**
	 * Any curLayer other than 2 or 3 falls back to the layer 1 icon.
	 */
	private Drawable getLayerDrawable()
	{
		Drawable drawable = layerMode1;
		switch (curLayer) 
		{
		case 2:
			drawable = layerMode2;
			break;
		case 3:
			drawable = layerModeSync;
			break;
		}
		return drawable;
	}
	
	/**
	 * Shows the icon of the page a tap switches to, so the RGB page shows the color-temperature
	 * icon.
	 */
	private Drawable getRGBOrWCPage()
	{
		if(lightPanelView.getModeStatus() == RFLightPanelView.MODE_RGB_SELECT)
			return wcPageDrawable;
		else
			return rgbPageDrawable;
	}
	
	/**
	 * Reads lampInfo and lightPanelView, so both must already be set. uiPage and curLayer start at
	 * 8 and 1 before the lamp state can change them.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		uiPage = 8; 
		curLayer = 1;
		Resources rs = getResources();
		nightModeDrawable = rs.getDrawable(R.drawable.lede_night_mode);
		lightDrawable = rs.getDrawable(R.drawable.rf_light_value);
		rgbPageDrawable = rs.getDrawable(R.drawable.rf_light_rgb_mode);
		wcPageDrawable = rs.getDrawable(R.drawable.rf_light_wc_mode);
		layerMode1 = getResources().getDrawable(R.drawable.rf_light_layer_mode1);
		layerMode2 = getResources().getDrawable(R.drawable.rf_light_layer_mode2);
		layerModeSync = getResources().getDrawable(R.drawable.rf_light_layer_mode_sync);
		
		// Opens on the color-temperature page unless a type-1 lamp reports valid RGB mode; groups
		// and remotes then force uiPage back to 8.
		int curPageMode = RFLightPanelView.MODE_COLORT_SELECT;
		if (lampInfo.lamp_type == 1
				&& lampInfo.isRGBMode() && !lampInfo.isDataInvalid())
		{
			curPageMode = RFLightPanelView.MODE_RGB_SELECT;
			uiPage = 11;
		}
		if (!isSingleLight())
		{
			uiPage = 8;
			lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
		}
		
		if (isSingleLight() && !lampInfo.power) 
			lightPanelView.setInnerProgressVisible(false);
		lightPanelView.setModeStatus(curPageMode);
		lightPanelView.setMinLightValueOffset(1);
		lightPanelView.setLeftModeDrawable(lightDrawable);
		lightPanelView.isModeLeftCenterHighLight = true;
		lightPanelView.supportExtraMode = RFLightPanelView.MODE_COLORT_SELECT;
		
		if(getRightModeDrawable() == nightModeDrawable)//夜灯相关按钮加高亮显示
			lightPanelView.isModeRightHighLight = true;
		
		lightPanelView.setQuickCtrlDesc(	getString(R.string.rf_light_warm),
											getString(R.string.rf_light_neuter),
											getString(R.string.rf_light_white));
		
		// Page-switch icons are set only here and in onClickSwitchPanel, because refreshModeIcon
		// skips them.
		Drawable drawable = getRightModeDrawable();
		if(drawable == rgbPageDrawable || drawable == wcPageDrawable)
			lightPanelView.setRightModeDrawable(drawable);
		
		// The order matters: refreshExtraUI reads wc_mode_id, and for type 4 refreshViewData sets
		// curLayer and uiPage, which refreshModeIcon reads.
		refreshCurModeId(true);
		refreshViewData(true);
		refreshExtraUI();
		refreshModeIcon();
		lightPanelView.postRefreshView();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		if(null != soundUtls)
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		
		// Polling is started only for a single lamp.
		if(isSingleLight())
			delayRefreshHandler.post(queryRunnable);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Re-resolves the state and forces a full redraw (needRefreshLocalData true), then checks
		// status with event 0.
		if(isSingleLight() && initDevInfo())
			refresh(true);
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (queryRunnable != null)
			delayRefreshHandler.removeCallbacks(queryRunnable);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		globleLightValues = 255;
		if(soundUtls != null)
			soundUtls.release();
		devInfo = null;
	}
	
	private boolean isSingleLight()
	{
		if (rmtId == 0 && groupId == 0)
			return true;
		return false;
	}
	
	/**
	 * Power is taken as the inverse of the panel's current status, and the command goes out with
	 * ctrl_mode 13 instead of uiPage. modeId is 7 on the RGB page, otherwise wc_mode_id; type-4
	 * lamps also resend all layer values. The result lets the caller update the power UI only when
	 * sending succeeded.
	 */
	private boolean onClickSwitch()
	{
		lampInfo.power = !lightPanelView.getOnoffStatus();
		
		if (uiPage == 11)
			lampInfo.modeId = 7;
		else
			lampInfo.modeId = wc_mode_id;
		
		if (lampInfo.lamp_type == 4) 
			lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		
		soundUtls.playSound(1);
		return	sendCmd(13);
	}
	
	private void initViewClickListener()
	{
		lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() 
		{
			@Override
			public void onRGBLightValueChange(RFLightPanelView panel,
					int lightValue, boolean isConfirm)
			{
				globleLightValues = lightValue;
				sendRgbValue(panel.getRgbValue(), lightValue, isConfirm);
				soundUtls.playSound(2);
			}

			@Override
			public void onColdLightValueChange(RFLightPanelView panel,
					int lightValue, boolean isConfirm)
			{
				// For groups and remotes, mode id 8 becomes 9 before a temperature send, the same
				// mapping refreshCurModeId applies.
				if (!isSingleLight())
				{
					if (wc_mode_id == 8) 
						wc_mode_id = 9;
				}
				sendColdValue(panel.getColourTempValue(), lightValue, isConfirm);
				soundUtls.playSound(2);
			}
		});
		
		lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() 
		{
			@Override
			public void onLightValueChange(RFLightPanelView panelView,
					int lightValue, boolean needResponse)
			{
			
			}

			@Override
			public void onClickPower(RFLightPanelView panelView, int powerStatus)
			{
				if(onClickSwitch())
				{
					refreshModeIcon();
					panelView.setPowerStatus(powerStatus);
					panelView.setInnerProgressVisible(lampInfo.power);
				}
			}
			
			@Override
			public void onClickLightMode(RFLightPanelView panelView, int mode)
			{
				// mode is a bit mask: 1 gives id 11, bit 1 gives 9, bit 2 gives 10. Example: mode
				// 4 gives (4>>1)&1 = 0 and (4>>2)&1 = 1, so wc_mode_id becomes 10. Presets send
				// brightness 100 as confirmed.
				panelView.setColourTempValueSelected(mode);
				if (panelView.getModeStatus() == RFLightPanelView.MODE_COLORT_SELECT)
				{
					soundUtls.playSound(1);
					// -1 means the panel has no preset value for this mode, so nothing is sent.
					int value = panelView.getColdValueScale(mode);
					if(value != -1)
					{
						//更新UI
						panelView.setColourTempValue(value);
						panelView.setColdLightValue(100);
						panelView.refreshView();
						
						//更新协议数据
						if(mode == 1)
							wc_mode_id = 11;
						else if((mode >> 1 & 0x1) == 1)
							wc_mode_id = 9;
						else if((mode >> 2 & 0x1) == 1)
							wc_mode_id = 10;
					
						sendColdValue(value, 100, true);
					}
				}
			}

			@Override
			public void onClickSwitchPanel(RFLightPanelView panelView, int pageStyle)
			{
				soundUtls.playSound(1);
				Drawable draw = getRightModeDrawable();
				if (draw == nightModeDrawable)
				{
					sendNightMode();
				} 
				else if (draw == rgbPageDrawable || draw == wcPageDrawable)
				{
					lightPanelView.setModeStatus(pageStyle);
					if (pageStyle == RFLightPanelView.MODE_COLORT_SELECT)
					{
						// Returning to the color-temperature page restores uiPage from curLayer
						// and resends the panel's temperature; the RGB branch sets uiPage to 11
						// and resends RGB.
						uiPage = getWCUiPage();
						sendColdValue(panelView.getColourTempValue(), panelView.getColdLightValue(), true);
					} 
					else if(pageStyle == RFLightPanelView.MODE_RGB_SELECT) 
					{
						uiPage = 11;
						sendRgbValue(panelView.getRgbValue(),
								panelView.getRGBLightValue(), true);
					} 
					else 
						Log.Activity.e("error panel style, panelStyle="	+ pageStyle);
					
					lightPanelView.setRightModeDrawable(getRightModeDrawable());
					refreshModeIcon();
					lightPanelView.refreshView();
				} 
				else if (draw == layerMode1 || draw == layerMode2 || draw == layerModeSync)
				{
					sendLayerMode();
				}
			}

			@Override
			public void onChangeCtrlColdValue(RFLightPanelView panelView,
					int cold, boolean needSend)
			{
				sendColdValue(cold, panelView.getColdLightValue(), needSend);
			}

			@Override
			public void onCtrlRGBColor(RFLightPanelView panelView, int rgb,
					boolean needSend)
			{
				sendRgbValue(rgb, panelView.getRGBLightValue(), needSend);
			}

			@Override
			public void onClickPowerLeft(RFLightPanelView panelView)
			{
				// Only flips the inner progress locally; no command is sent.
				panelView.setInnerProgressOpposed();
				soundUtls.playSound(1);
			}

			@Override
			public void onClickLeftCenter(RFLightPanelView panelView)
			{
				Drawable drawable = getLeftCenterDrawable();
				if (drawable != null)
					sendNightMode();

				soundUtls.playSound(1);
			}

			@Override
			public void onClickRightCenter(RFLightPanelView panelView)
			{
				Drawable drawable = getRightCenterDrawable();
				if (drawable != null)
					sendLayerMode();

				soundUtls.playSound(1);
			}
		});
	}
	
	/**
	 * Maps curLayer 1/2/3 to uiPage 8/9/10; any other value yields 8.
	 */
	private int getWCUiPage()
	{
		int uiPage = 8;
		switch (curLayer)
		{
		case 1:
			uiPage = 8;
			break;
		case 2:
			uiPage = 9;
			break;
		case 3:
			uiPage = 10;
			break;
		}
		return uiPage;
	}
	
	/**
	 * Advances the layer, loads the panel from that layer's stored pair (sync shows the layer 2
	 * pair), then sends all four layer values with the new uiPage as ctrl_mode. Example: curLayer
	 * 3 becomes 4, wraps to 1, uiPage becomes 8, and the panel shows localCold/localColdLight.
	 */
	private void sendLayerMode()
	{
		curLayer++;
		if (curLayer == 4)
			curLayer = 1;
		
		if(curLayer == 1)
		{
			uiPage = 8;
			lightPanelView.setColourTempValue(localCold);
			lightPanelView.setColdLightValue(localColdLight);
			showAlertCenter(getString(R.string.rf_light_alert_mode1));
		}
		else if(curLayer == 2)
		{
			uiPage = 9;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode2));
		}
		else
		{
			uiPage = 10;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode_sync));
		}
		
		refreshExtraUI();
		refreshModeIcon();
		lightPanelView.refreshView();
		
		//刷新协议数据
		lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		// On layer 1 of a target whose pageType has the RGB bit, the current RGB and brightness
		// are sent along too.
		if (curLayer == 1 && (pageType & SF_RGB_PAGE) == SF_RGB_PAGE) 
		{
			lampInfo.setRGB(lightPanelView.getRgbValue());
			lampInfo.l = lightPanelView.getRGBLightValue();
		}
		
		sendCmd();
	}
	
	/**
	 * Type-4 lamps and layer pages 9 and 10 use setLayerNightMode(curLayer); everything else uses
	 * setNightMode with the current RGB. Only on success does the panel show power on, brightness
	 * 1, temperature 50 and no preset. The stored pairs reset match the page: 10 resets both, 9
	 * resets layer 2, any other resets layer 1.
	 */
	private void sendNightMode()
	{
		// The inner progress is shown before sending, whether or not the send succeeds.
		if (!lampInfo.power)
			lightPanelView.setInnerProgressVisible(true);
		
		boolean sendOK;
		if(lampInfo.lamp_type == 4 
				|| uiPage == 9
				|| uiPage == 10)
		{
			lampInfo.setLayerNightMode(curLayer);
			sendOK = sendCmd();
		}
		else
		{
			lampInfo.setNightMode(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), isSingleLight());
			sendOK = sendCmd();
		}
		
		if(sendOK)
		{
			lightPanelView.setPowerStatus(true);
			lightPanelView.setColdLightValue(1);
			lightPanelView.setColourTempValue(50);
			lightPanelView.setColourTempValueSelected(0);
			lightPanelView.refreshView();
			
			if (uiPage == 10) 
			{
				localCold = 50;
				localColdLight = 1;
				localCold1 = 50;
				localColdLight1 = 1;
			} 
			else if (uiPage == 9) 
			{
				localCold1 = 50;
				localColdLight1 = 1;
			} 
			else
			{
				localCold = 50;
				localColdLight = 1;
			}
		}
	}
	
	private void sendColdValue(int cold, int coldLight, boolean isConfirm)
	{
		sendColdValue(cold, coldLight, isConfirm, true);
	}
	
	/**
	 * Unconfirmed drag updates are throttled by sendSpace, while confirmed ones always go out. On
	 * layer pages 9/10 the value goes through storeLayerData and all layer values are sent.
	 * Otherwise cold and action are set directly, and groups, remotes and type-3 lamps carry the
	 * RGB along.
	 */
	private void sendColdValue(int cold, int coldLight, boolean isConfirm, boolean needStoreData)
	{
		if(!isConfirm && AppTimerManager.appearInTime(sendSpace))
			return;
		
		if(uiPage == 9 || uiPage == 10)
		{
			storeLayerData(cold, coldLight);
			lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		}
		else
		{
			lampInfo.cleanLightStatus();
			
			if(!isSingleLight() || lampInfo.lamp_type == 3)
			{
				lampInfo.setRGB(lightPanelView.getRgbValue());
				lampInfo.l = lightPanelView.getRGBLightValue();
			}
			
			lampInfo.cold = cold;
			lampInfo.action = coldLight;
			localCold = cold;
			localColdLight = coldLight;
		}
		lampInfo.modeId = wc_mode_id;
		sendCmd();
		
		refreshExtraUI();
	}
	
	/**
	 * modeId is fixed at 7, and ctrl_mode comes from uiPage; type-3 lamps also keep the panel's
	 * temperature and brightness.
	 */
	private void sendRgbValue(int rgb, int rgbLight, boolean isConfirm)
	{
		if(!isConfirm && AppTimerManager.appearInTime(sendSpace))
			return;
		lampInfo.cleanLightStatus();
		
		if(lampInfo.lamp_type == 3)
		{
			lampInfo.cold = lightPanelView.getColourTempValue();
			lampInfo.action = lightPanelView.getColdLightValue();
		}
		
		lampInfo.setRGB(rgb);
		lampInfo.l = rgbLight;
		lampInfo.modeId = 7;
		
		sendCmd();
	}

	private boolean sendCmd()
	{
		return sendCmd(uiPage);
	}
	
	/**
	 * Sets ctrl_mode, then sends by group parameters, by remote id and key, or through
	 * lampInfo.setLightState for a single lamp. A nonzero result shows the library error; zero
	 * starts the delayed refresh through controlClick.
	 */
	private boolean sendCmd(int mode)
	{
		int ret;
		lampInfo.ctrl_mode = mode;
		
		if(!isSingleLight())
		{
			if(groupId != 0)
			{
				RFGroupCtrlParam p = new RFGroupCtrlParam(handle, groupId, lampInfo);
				ret = CLib.ClRFGroupCtrl(p);
			}
			else
				ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
		}
		else
			ret = lampInfo.setLightState(handle);
		
		if(ret != 0)
			CLib.showRSErro(getBaseContext(), ret);
		else 
			controlClick();
		
		if(DEBUG)
			Log.Activity.d("sendCmd  r="+lampInfo.r+"  g="+lampInfo.g+"  b="+lampInfo.b+"  l="+lampInfo.l+"  c="+lampInfo.cold);
		
		return ret == 0;
	}
	
	/**
	 * Groups and remotes build one local state with power on and publish it in globleLampInfo. A
	 * single lamp adopts the slave's state only when rfdev.dev_type is 1 or 20; otherwise lampInfo
	 * keeps its previous value. lampType is updated only from valid data.
	 */
	private boolean initDevInfo()
	{
		if(!isSingleLight())
		{
			 devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			 if(lampInfo == null)
			 {
				 lampInfo = new RFLightState(lampType);
				 lampInfo.power = true;
				 globleLampInfo = lampInfo;
			 }
			 
			 if(groupId != 0 && devInfo != null)
			 {
				RFDevGroupInfo gInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte)groupId);
				if(gInfo != null)
					titleString = gInfo.name;
			 }
		}
		else
		{
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if(obj != null)
			{
				devInfo = obj.dev_info;
				if(obj instanceof Slave)
				{
					slave = (Slave)obj;
					titleString = slave.getObjName();
					if(slave.rfdev != null && 
							(slave.rfdev.dev_type == 1 
							|| slave.rfdev.dev_type == 20))
					{
						lampInfo = (RFLightState)slave.rfdev.dev_priv_data;
					}
				}
			}
		}
		
		if(lampInfo == null)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			RFLightControlActivity.this.finish();
		}
		else if(!lampInfo.isDataInvalid())
		{
			lampType = lampInfo.lamp_type;
		}
			
		return lampInfo != null;
	}
	
	/**
	 * Acts only for a single lamp. Outside the local window it always redraws; inside it,
	 * needRefreshLocalData true still redraws, while false copies the panel's temperature and
	 * brightness back into lampInfo.
	 */
	private void refresh(boolean needRefreshLocalData)
	{
		if(isSingleLight())
		{
			if(!isLocalRefreshEvent)
				refreshUI();
		
			else
			{
				if(needRefreshLocalData)
					refreshUI();
				else
				{
					lampInfo.cold = lightPanelView.getColourTempValue();
					lampInfo.action = lightPanelView.getColdLightValue();
				}
			}
			
		}
	}

	/**
	 * Passes false, so type-1 lamps update only the active mode's fields, and in RGB mode
	 * wc_mode_id is not recomputed from the temperature.
	 */
	private void refreshUI() 
	{
		lightPanelView.setPowerStatus(lampInfo.power);
		refreshCurModeId(false);
		refreshViewData(false);
		refreshExtraUI();
		refreshModeIcon();
		refreshTitle();
		
		if(!lampInfo.power) 
			lightPanelView.setInnerProgressVisible(false);
		lightPanelView.refreshView();
	}
	
	private void refreshModeIcon()
	{
		lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
		lightPanelView.setRightCenterDrawable(getRightCenterDrawable());
		Drawable drawable = getRightModeDrawable();
		
		if(drawable != rgbPageDrawable && drawable != wcPageDrawable)
			lightPanelView.setRightModeDrawable(drawable);
	}
	
	/**
	 * For type 4, curLayer and the stored pairs come from the device. An unknown layer mode resets
	 * curLayer to 1 only on the initial load; otherwise the reported value is kept.
	 */
	private void refreshViewData(boolean needRefresh)
	{
		switch (lampInfo.lamp_type) 
		{
		case 1:
			if(needRefresh)
			{
				lightPanelView.setColourTempValue(lampInfo.getCold());
				lightPanelView.setColdLightValue(lampInfo.getColdLight());
				lightPanelView.setRgbValue(lampInfo.getRGB());
				lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			}
			else
			{
				if(lampInfo.isStaticRGBMode())
				{
					lightPanelView.setRgbValue(lampInfo.getRGB());
					lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
				}
				else if(!lampInfo.isRGBMode())
				{
					lightPanelView.setColourTempValue(lampInfo.getCold());
					lightPanelView.setColdLightValue(lampInfo.getColdLight());
				}
			}
			
			break;
			
		case 2:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			break;
			
		case 3:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			lightPanelView.setRgbValue(lampInfo.getRGB());
			lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			break;
			
		case 4:
			
			curLayer = lampInfo.getLayerMode();
			
			switch (lampInfo.getLayerMode())
			{
			case 1:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				break;
				
			case 2:
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;
				
			case 3:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;
				
			default:
				if(needRefresh)
					curLayer = 1;
				break;
			}
			
			refreshLayer();
			
			break;
		}
	}
	
	/**
	 * Selects a preset bit only when wc_mode_id and the exact temperature agree; uiPage 9 checks
	 * the layer 2 value, every other page checks lampInfo.cold. Example: id 10 with cold 100
	 * selects 4, but cold 99 selects nothing (0).
	 */
	private void refreshExtraUI() 
	{
		int mode = 0;
		if (wc_mode_id == 11) 
		{
			if (uiPage == 9)
			{
				if(localCold1 == 0)
					mode = 1;
			} 
			else if(lampInfo.cold == 0)
				mode = 1;
		}
		else if (wc_mode_id == 9) 
		{
			if (uiPage == 9) 
			{
				if(localCold1 == 50)
					mode = 2;
			} 
			else if(lampInfo.cold == 50)
				mode = 2;
		}
		else if (wc_mode_id == 10) 
		{
			if(uiPage == 9)
			{
				if(localCold1 == 100)
					mode = 4;
			}
			else if(lampInfo.cold == 100)
				mode = 4;
		}

		lightPanelView.setColourTempValueSelected(mode);
	}
	
	/**
	 * Outside RGB mode the device modeId is taken, with 8 mapped to 9. In RGB mode the id is
	 * derived only on the initial load: temperature 0 gives 11, 100 gives 10, anything else 9.
	 * Type-4 lamps not on layer 1 read lampInfo.b as that temperature.
	 */
	private void refreshCurModeId(boolean needRefresh)
	{
		if(!lampInfo.isRGBMode())
		{
			wc_mode_id = lampInfo.modeId;
			if(wc_mode_id == 8)
				wc_mode_id = 9;
		}
		else if(needRefresh)
		{
			int cold = lampInfo.cold;
			if(lampInfo.lamp_type == 4)
			{
				if(lampInfo.getLayerMode() == 1)
					cold = lampInfo.cold;
				else
					cold = lampInfo.b;
			}
			
			if(cold == 0)
				wc_mode_id = 11;
			else if(cold == 100)
				wc_mode_id = 10;
			else
				wc_mode_id = 9;
		}
	}
	
	/**
	 * uiPage is 8 for layer 1, 9 for layer 2 and 10 otherwise. The panel values change only when
	 * curLayer equals the device's layer mode.
	 */
	private void refreshLayer()
	{
		int cold = lampInfo.getLayerCold();
		int coldLight = lampInfo.getLayerColdLight();
		
		uiPage = 10;
		
		if(curLayer == 1)
		{
			cold = lampInfo.getCold();
			coldLight = lampInfo.getColdLight();
			uiPage = 8;
		}
		else if(curLayer == 2)
		{
			uiPage = 9;
		}
		
		if(curLayer == lampInfo.getLayerMode())
		{
			lightPanelView.setColourTempValue(cold);
			lightPanelView.setColdLightValue(coldLight);
		}
	}
	
	/**
	 * Sync mode (3) writes both pairs, so both layers keep the same values.
	 */
	private void storeLayerData(int c, int cLight)
	{
		int mode = getPageLayerMode();
		switch (mode)
		{
		case 1:
			localCold = c;
			localColdLight = cLight;
			break;
			
		case 2:
			localCold1 = c;
			localColdLight1 = cLight;
			break;
			
		case 3:
			localCold = c;
			localColdLight = cLight;
			localCold1 = c;
			localColdLight1 = cLight;
			break;

		default:
			break;
		}
	}
	
	private int getPageLayerMode()
	{
		return curLayer;
	}
	
	/**
	 * Removing before posting restarts the delay, so a series of controls pushes the refresh back;
	 * meanwhile event-4 callbacks skip redrawing.
	 */
	private void controlClick()
	{
		// 控制类事件触发的刷新
		if(isSingleLight())
		{
			isLocalRefreshEvent = true;
			delayRefreshHandler.removeCallbacks(refreshRunable);
			delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
		}
	}
	
	/**
	 * One toast is reused, so quick successive alerts replace the text instead of queueing.
	 */
	public void showAlertCenter(CharSequence msg)
	{
		if (centerToast == null) 
		{
			centerToast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
		} 
		else
			centerToast.setText(msg);
		centerToast.show();
	}
	
	/**
	 * Ignored for groups, remotes and handle 0. Events 1, 2, 3 and 11 re-resolve the state and
	 * check status without redrawing. Event 4 redraws only outside the local window.
	 */
	@Override
	protected void CallbackHandler(int eventType, int objHandle, int wParam)
	{
		super.CallbackHandler(eventType, objHandle, wParam);
		
		if(handle == 0 || !isSingleLight())
			return;
		
		switch (eventType) 
		{
		case 1:
		case 2:
		case 3:
		case 11:
			
			initDevInfo();
			checkStatus(eventType, objHandle, devInfo);
			break;
			
		case 4:
		    if (!isLocalRefreshEvent) 
		    {
		    	if(initDevInfo())
		    		refresh(false);
		    }
		    checkStatus(eventType, objHandle, devInfo);
		    break;
		}
	}
	
	/**
	 * Only single lamps get the menu, and the info page opens only when a slave was resolved.
	 */
	private void initMoreMenu() 
	{
		if(isSingleLight())
		{
			List<MoreMenuData> data = new ArrayList<MoreMenuData>();
			MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_light,
					getString(R.string.dev_info_title));
			data.add(MenuData);
			setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence item) {
					if (item.equals(getString(R.string.dev_info_title))
							&& slave != null)
						UIHelper.showSlaveInfoPage(RFLightControlActivity.this, slave);
				}
			});
		}
	}
	
	/**
	 * Acts only when rmtId is 0; the title goes to this title bar when ShowTitle is set, otherwise
	 * to the tab activity.
	 */
	private void refreshTitle()
	{
		if(rmtId == 0)
		{
			String title;
			if(groupId != 0)
				title = RFLightTabActivity.getRFGWGroupName(this, (byte)groupId, devInfo);
			else
				title = RFLightTabActivity.getRFLightName(this, slave);
			
			if(showTitle)
				setTitle(title);
			else
				RFLightTabActivity.setLigthTabTitle(title);
		}
	}
}
