/*
 * Base activity that the app's screens extend, giving each one a shared page made of a custom
 * title bar, a drawer menu, an error banner and an optional weather and banner header. onCreate
 * reads shared singletons and applies language and style before super.onCreate. It then makes its
 * MyHandler the CLib.ServiceHandler; onResume registers it again, and onDestroy clears it only
 * while it is still the registered one. Library events and network changes reach MyHandler, which
 * forwards them to checkStatus and to hooks that subclasses can override. The banner image is
 * cached on external storage per language and refreshed by an HTTP request plus a download, with
 * the time of the last download kept in SharedPreferences. Subclasses must call setContentView
 * before using the title, menu or banner helpers, because those view fields are filled there.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("RtlHardcoded")
public class BaseActivity extends FragmentActivity {
	/**
	 * Name of the private SharedPreferences file that holds the banner text colour, the banner
	 * path and the time of the last banner download.
	 */
	public static final String PREF_IHOME = "i+Home";
	/**
	 * Preference key for the banner text colour, parsed from the hex string in the server reply.
	 */
	private static final String BANNER_TXT_COLIR = "banner_txt_color";
	private static final String BANNER_IMG_PATH = "banner_path";
	/**
	 * Suffix added to a language code to name the banner file, so "en" gives "en_banner_img.png".
	 */
	private static final String BANNER_IMG_NAME = "_banner_img.png";
	private static final String BANNER_LANGUAGE = "banner_language";

	protected Bundle _mExtras;
    protected CLibApplication application;
	/**
	 * Share of the screen width given to the drawer; on a 1080 px wide screen the drawer is 810 px
	 * wide.
	 */
	public float moreMenuWidRate = 0.75f;
	/**
	 * Share of the usable height given to the left menu header; the other 73% sizes the bottom
	 * icon and the rows of the left menu.
	 */
	float hRate = 0.27f;
	/**
	 * Screen size in pixels, with the status bar taken off the height, filled by getActivitySize
	 * and read by every menu sizing step.
	 */
	public int width, height;
	public int main_color; // 主体颜色
	public int main_light_color; // 浅主体颜色
	/**
	 * Number of title bar slots in use. It starts at 1 for the more button, so addTitleButton
	 * fills slot 2 and then slot 3.
	 */
	private int btn_count = 1;
	
	public static final int LIST_MORE_PADDING = 10;
	protected Config ConfigUtils;
	protected SharedPreferences ihomePref;
	/**
	 * When false, the network-only checkStatus and the device checkStatus leave the offline banner
	 * unchanged.
	 */
	protected boolean isNetworkEffect = true;
	
	protected SQLiteHelper SQLiteUtils;
	protected String language;

	protected View TitleView;
	protected LinearLayout Layout_title;
	protected LinearLayout Layout_content;
	protected DrawerLayout Layout_more_menu;
	protected LinearLayout containerMoreMenu;
	protected ImageView moreMenuBottomImg;
	protected TextView moreMenuBottomText;
	protected ListView List_more_menu;
	protected View view_dev_offline;
	protected TextView tv_dev_offline;
	
	protected View ViewBack;
	protected LinearLayout llLeftContainer;
	protected LinearLayout llRightContainer;
	protected ImageView imgvMore;
	protected ImageView imgvBtn2,imgvBtn3;
	protected TextView textBtn2,textBtn3;
	protected TextView text_title;
	protected MoreMenuListAdapter MoreMenuAdapter;

	protected List<MoreMenuData> moreMenuData;
	protected CustomDialogInterface.OnClickListener MoreMenuListener;
	
	protected BitmapUtils bitmapUtils;
	protected ColorUtils colorUtils;
	protected MyHandler myHandler;
	
	public static final int MORE_MENU_LEFT = 1;
	public static final int MORE_MENU_RIGHT = 0;

	/**
	 * Lets only one banner request run at a time. It is cleared when the download finishes or when
	 * the 60 s timeout set by setDownloadStart fires.
	 */
	protected boolean isDownloading = false;

	protected boolean isPageVisible = false;
	public boolean isPhoneUser = false;
	protected RelativeLayout banner_bg;
	protected EnvMonitorInfo env_info;
	protected ImageView ivWeatherIc;
    protected TextView tvWeatherTemp;
    protected TextView tvWeatherAir;
	protected String banner_img_path;
	public boolean is_net_ok = true;
	/**
	 * True while showErrTopMessage shows a custom error, so the network and device checks do not
	 * overwrite it.
	 */
	private boolean isShownErrMsg = false;	// 是否显示了错误消息
	
	/**
	 * Handles the end of the banner download. A Constant.MSG_WHAT message is consumed; any other
	 * message returns false and falls through to the Handler's own handleMessage.
	 */
	private Handler DownloadLogoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bRemain = true;
            if(Constant.MSG_WHAT == msg.what)
            {
                // Cancels the pending timeout and clears isDownloading before the result is used.
                setDownloadStop();
                // If the downloaded file decodes, the stored text colour is applied and the
                // download time saved; otherwise the file and its prefs are removed and the text
                // falls back to black.
                if(bitmapUtils.display(banner_bg, banner_img_path)) {
                    setWeatherTxtColor(ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK));
                    Time t = new Time();
                    t.setToNow();
                    // Minutes since the start of the month: day 5 at 10:30 gives (5*24+10)*60+30 =
                    // 7830, which initBannerImg compares against 1440, one day.
                    int time_now = ((t.monthDay)*24+t.hour)*60+t.minute;
                    // The month is stored 1-based because Time.month is 0-based, which matches the
                    // t.month + 1 comparison in initBannerImg.
                    ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path).putInt("last_banner_time_year", t.year).putInt("last_banner_month", t.month+1).putInt("last_banner_time", time_now).commit();
                } else {
                    cleanCache(banner_img_path);
                    setWeatherTxtColor(Color.BLACK);
                }
            }
            else
                bRemain = false;
            return bRemain;
        }   
    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shared singletons are set up first, because the language and style steps below read
		// ConfigUtils.
		application = (CLibApplication) getApplication();
		Context context = application.getApplicationContext();
		bitmapUtils = BitmapUtils.getInstance(context);
		colorUtils = ColorUtils.getInstance(context);
		SQLiteUtils = SQLiteHelper.getInstance();
		ConfigUtils = Config.getInstance(context);

		myHandler = new MyHandler();
		main_color = AppStyleManager.getStyleRGBColor(this);
		main_light_color = AppStyleManager.getStyleRGBLightColor(this);
		// Registers this activity and its launch extras with ActivityManagement; onDestroy removes
		// it again.
		ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
		ihomePref = getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

	    // Language and style are applied before super.onCreate and before any subclass inflates
	    // views, so inflated resources use them.
	    setSuperLanguage();
	    setActivityStyle();
	    // Routes library events to this activity's MyHandler by storing it in CLib.ServiceHandler.
	    setHandler();
		super.onCreate(savedInstanceState);
		Log.AirPlug.d(this.getClass().getName() + " onCreate called");
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T subFindViewById(int id) {
        return (T)findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T subFindViewById(int id, View v) {
        return (T)v.findViewById(id);
    }

	protected void setActivityStyle() {
		AppStyleManager.setActivityStyle(this);
	}
	
	/**
	 * 设置是否监听网络变化， 默认要监听
	 * @param is_support true监听， false不监听
	 */
	protected void setNetworkEffect(boolean is_support)
	{
	    isNetworkEffect = is_support;
	}

	protected void setSuperLanguage() {
		// Uses the configured language when LanguageManager supports it and the device locale's
		// language otherwise. switchLanguage applies it to the base context and returns the code
		// kept in language.
		language = ConfigUtils.getLanguage();
		if(!LanguageManager.getInstance().isSupportLanguage(language)) {
		    Locale locale = Locale.getDefault();
            language = locale.getLanguage();
		}
		
		language = ConfigUtils.switchLanguage(language, getBaseContext());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Applies the chosen language again, so it stays in force after a system configuration
	    // change.
	    setSuperLanguage();
	}

	/**
	 * Receives the GetBannerImg reply and reads only the first entry of BannerImgDownList. It
	 * stores that entry's text colour and starts the image download, whose result goes to
	 * DownloadLogoHandler.
	 */
	private Handler GetBannerbgHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A reply language of "english" selects "en"; any other or missing value keeps "zh".
			// This code names the saved file.
			String simple_lang = "zh";
			Bundle rData = msg.getData();
			DownloadFile down = new DownloadFile(BaseActivity.this);
			ArrayList<BannerImgDown> BannerImgDownList = (ArrayList<BannerImgDown>) rData.getSerializable("BannerImgDownList");
			String banner_language = rData.getString("language");
			if(banner_language != null && banner_language.equals("english"))
				simple_lang = "en";
			if (BannerImgDownList != null && BannerImgDownList.size() > 0) {
				String down_url = BannerImgDownList.get(0).down_url;
				String str_img_name = BannerImgDownList.get(0).str_img_name;
				String txt_color = BannerImgDownList.get(0).str_txt_color;
				if(txt_color != null && !txt_color.isEmpty()) {
					try {
						// A colour such as "0x333333" becomes "333333" and then 0x333333, with
						// zero alpha; setWeatherTxtColor later forces it opaque. Text that does
						// not parse is logged, and the colour stored before is kept.
						Integer color = Integer.valueOf(txt_color.toLowerCase(Locale.getDefault()).replaceAll("0x", ""), 16);
						if(color != null)
							ihomePref.edit().putInt(BANNER_TXT_COLIR, color).commit();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// The path set here is the one DownloadLogoHandler displays, or deletes, when the
				// download ends.
				banner_img_path = getBannerPath(simple_lang);
				String fileName = simple_lang+BANNER_IMG_NAME;
				// Saves into the banner_imgs folder under the same name that getBannerPath builds,
				// so the display step and later cache checks find the file.
				down.startDownloadFile(down_url, fileName, "banner_imgs", 2, DownloadLogoHandler);
			}
		}
	};

	/**
	 * 向服务器查询有没有新的配置背景图
	 * @param devsn 设备序列号
	 * @param vendername 厂家名
	 * @param version 应用版本
	 */
	private void GetBannerbg(String devsn, String vendername, String version) {
		// Skipped while an earlier request is still pending.
		if (!isDownloading) {
			HttpPacket pkt = HttpPacket.clone(this, "GetBannerImg", GetBannerbgHandler);
			if (null != pkt) {
				Bundle sData = new Bundle();
				sData.putString("devsn", devsn);
				sData.putString("vendorid", vendername);
				sData.putString("version", version);
				sData.putString("apptype", Config.getInstance(this).airplug_apptype);
				
				// The server is asked for "english" only when the language is "en"; every other
				// language asks for "chinese".
				if(language.equals("en"))
					sData.putString("language", "english");
				else
					sData.putString("language", "chinese");
					
				pkt.makeSendBuffer(sData);
				pkt.SendRequest("GET");
				// Sets the flag and arms the 60 s timeout, so a reply that never arrives does not
				// block later requests forever.
				isDownloading = true;
				setDownloadStart();
			}
		}
	}
	
	protected void initWeatherView() {
		ivWeatherIc = (ImageView) findViewById(R.id.iv_weather_ic);
		tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
        tvWeatherAir = (TextView) findViewById(R.id.tv_weather_info);
	}
	/**
	 * 清除banner图片以及配置
	 */
	private void cleanCache(String path) {
		// Clears all banner prefs, the bitmap cache entry and the file itself, so the next
		// initBannerImg downloads again.
		Log.Activity.d("cleanCache  " + path);
	    //清空banner文字配置, 语言显示配置, banner文件路径配置, 下载时间配置
	    ihomePref.edit().remove(BANNER_TXT_COLIR).remove(BANNER_LANGUAGE).remove(BANNER_IMG_PATH).remove("last_banner_time_year")
	    .remove("last_banner_month").remove("last_banner_time").commit();
		bitmapUtils.clearCache(path);
		FileUtils fileUtils = new FileUtils(getBaseContext());
		fileUtils.deleteSDFile(path);
	}
	
	private String getBannerPath(String l) {
		FileUtils fileUtils = new FileUtils(getBaseContext());
		// A null argument falls back to the current language.
		String s = l == null ? language: l;
		// With language "en" this gives the app directory followed by
		// "/banner_imgs/en_banner_img.png".
		return new StringBuffer().append(fileUtils.dirForApp())
				.append("/banner_imgs/").append(s).append(BANNER_IMG_NAME).toString();
	}

	/**
	 * 显示banner背景图, 不存在或已过期时重新下载
	 */
	protected void initBannerImg(RelativeLayout rel_banner_bg, String devsn, String vendername) {
		Time t = new Time();
		t.setToNow();
		banner_bg = rel_banner_bg;
		FileUtils fileUtils = new FileUtils(this);
		// Without external storage nothing is displayed or fetched.
		if (fileUtils.hasSD()) {
			String path = getBannerPath(language);
			int last_banner_year = ihomePref.getInt("last_banner_time_year", 0);
			int last_banner_month = ihomePref.getInt("last_banner_month", 0);
			int last_banner_time = ihomePref.getInt("last_banner_time", 0);
			int time_now = ((t.monthDay)*24+t.hour)*60+t.minute;
			// Refreshes when the file is missing, when the year or month changed since the last
			// download, or when more than 1440 minutes passed within the same month. Last 7830
			// (day 5 10:30) and now day 6 11:00 = 9300 gives 1470, so it refreshes. Stored
			// defaults of 0 force a refresh on first use.
			if(!fileUtils.FileExists(path) || last_banner_year < t.year || (last_banner_year == t.year && last_banner_month < t.month + 1)
					|| (last_banner_year == t.year && last_banner_month == t.month + 1 && time_now - last_banner_time > 1440)) {
				// The version sent is the local version and the version code joined by a dot.
				String version = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
				// The old image and its prefs are dropped before the request, so the banner stays
				// empty until the download completes.
				cleanCache(path);
				GetBannerbg(devsn, vendername == null ? "":vendername, version);
			} else {
				if(path != null && !path.isEmpty()) {
					// A file that fails to decode is removed, so the next call downloads it again.
					if(!bitmapUtils.display(banner_bg, path)) {
						cleanCache(path);
					}
				}
			}
		}
	}
	
	/**
	 * Fills the weather panel from CLib's environment info. It returns false without touching
	 * views when the layout or icon is missing or the handle is 0, so initWeatherView must have
	 * run first.
	 */
	protected boolean initWeatherInfo(LinearLayout env_lin, final int handle) {
	    boolean isSuccess = false;
	    if(env_lin == null || handle == 0 || ivWeatherIc == null) {
	        return isSuccess;
	    } else
	        env_info = CLib.ClEnvMonitorGetInfo(handle);
	    
	    // Info without a city counts as no data: the panel is hidden and false is returned.
	    if(env_info != null && env_info.city != null && !env_info.city.equals("")) {
	    	// The icon is set only when there is a non-blank weather text; otherwise the icon
	    	// shown before stays.
	    	if(env_info.weather != null && !env_info.weather.trim().isEmpty()) {
	    		ivWeatherIc.setColorFilter(AppStyleManager.getStyleRGBColor(this));
				ivWeatherIc.setImageResource(getWeatherIconRes(env_info.weather));
	    	}
			tvWeatherTemp.setText(MyUtils.getDisplayTemp(this, env_info.temperature) + MyUtils.getTempUintString(this));
		    if (env_info.air_quality != null && !env_info.air_quality.equals("")){
    			tvWeatherAir.setText(env_info.air_quality);
		    }
		    //判断文字颜色
		    int color = ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK);
		    // For vendor ids "tb" and "htc" the text and icon are white whatever colour is stored;
		    // this overrides the style colour filter set above.
		    if(Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("tb")
		    		|| Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("htc")) {
		    	setWeatherTxtColor(getResources().getColor(R.color.white));
			    ivWeatherIc.setColorFilter(getResources().getColor(R.color.white));
		    } else {
		    	setWeatherTxtColor(color);  
		    }
	        
	        // The panel is hidden for English even when data exists, and true is still returned.
	        if("en".equals(language))
	        {
	            env_lin.setVisibility(View.GONE);
	        }
	        else
	        {
	            env_lin.setVisibility(View.VISIBLE);
	        }
	        
	        // Tapping the panel opens EnvironmentInfo for the same handle.
	        env_lin.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Intent it = new Intent(getBaseContext(), EnvironmentInfo.class);
                    it.putExtra("handle", handle);
                    startActivity(it);
	            }
	        });

	        isSuccess = true;
        } else {
		    env_lin.setVisibility(View.GONE);
	    }
	    return isSuccess;
	}

	/**
	 * Checks localized keywords in a fixed order and takes the first match. A text holding both
	 * the thunder and rain keywords gets the thunder icon, and "sunshine cloudy" is tested before
	 * "sunshine". The default icon is used when nothing matches.
	 */
	private int getWeatherIconRes(String weatherStr) {
		int ret = R.drawable.env_sunshine_cloudy;	// 默认图标
		if(weatherStr.contains(getString(R.string.env_snow))) {
			ret = R.drawable.ic_weather_snow;
		} else if(weatherStr.contains(getString(R.string.env_thunder))) {
			ret = R.drawable.ic_weather_thunder;
		} else if(weatherStr.contains(getString(R.string.env_rain))) {
			ret = R.drawable.ic_weather_rain;
		} else if(weatherStr.contains(getString(R.string.env_cloudy))) {
			ret = R.drawable.ic_weather_cloudy;
		} else if(weatherStr.contains(getString(R.string.env_sunshine_cloudy))) {
			ret = R.drawable.ic_weather_cloud;
		} else if(weatherStr.contains(getString(R.string.env_sunshine))) {
			ret = R.drawable.ic_weather_sunny;
		} else if(weatherStr.contains(getString(R.string.env_fog))) {
			ret = R.drawable.ic_weather_fog;
		}
		return ret;
	}

	private void setWeatherTxtColor(int color) {
		if (tvWeatherAir != null && tvWeatherTemp != null) {
			// Forces full alpha, so a server colour of 0x333333 becomes 0xFF333333 instead of
			// staying transparent.
			color |= 0xFF000000;
			tvWeatherAir.setTextColor(color);
			tvWeatherTemp.setTextColor(color);
		}
	}

	/**
	 * 初始化banner背景图和天气信息
	 */
	public void initEnvInfo(RelativeLayout rel_banner_bg, LinearLayout env_lin,final int handle, String devsn, String vendername) {
		banner_bg = rel_banner_bg;
		// A null or empty vendor name falls back to the configured vendor id.
		initBannerImg(rel_banner_bg, devsn, (vendername == null || vendername.equals("")) ? ConfigUtils.airplug_vendorid:vendername);

		//天气显示
        initWeatherInfo(env_lin, handle);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Loads the shared main_page layout and puts the subclass layout into its content area;
		// initSubView runs last, once all base views exist.
		super.setContentView(R.layout.main_page);
		initViews(layoutResID);
		initSubView();
	}
	
	/**
	 * Hook for subclasses, called after the base and content views are in place.
	 */
	protected void initSubView() {}

	/**
	 * Hook called when the more button is tapped, before the right drawer opens.
	 */
	protected void onclickMoreListener() {
	}
	
    protected void baseViewOnClickListerCallBack(View v) {}
	protected void baseViewOnLongClickListenCallBack(View v) {}
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {}
	
	protected void setSubViewOnClickListener(View subView) {
	    if(subView != null) {
	        subView.setOnClickListener(getBaseOnClickListener());
	    }
	}
	
	protected void setSubViewOnLongClickListener(View subView) {
		if(subView != null) {
	        subView.setOnLongClickListener(getBaseOnLongClickListener());
        }
	}
	
	protected void setSubViewOnTouchListener(View subView) {
	    if(subView != null) {
            subView.setOnTouchListener(getBaseOnTouchListener());
        }
	}
	
	protected View.OnTouchListener baseOnTouchListener;
	/**
	 * Creates one shared listener on first use. It forwards every event to
	 * baseOnTouchListenerCallBack, calls performClick on ACTION_UP so click listeners still fire,
	 * and consumes all other events.
	 */
	protected View.OnTouchListener getBaseOnTouchListener() {
	    if(baseOnTouchListener == null) {
	        baseOnTouchListener = new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    baseOnTouchListenerCallBack(v, event);
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        return v.performClick();
                    } else {
                    	return true;
                    }
                }
            };
	    }
	    return baseOnTouchListener;
	}
	
	protected View.OnClickListener baseOnClickListener;
	/**
	 * One shared click listener, created on first use, that forwards each click to
	 * baseViewOnClickListerCallBack.
	 */
	protected View.OnClickListener getBaseOnClickListener() {
	    if(baseOnClickListener == null) {
	        baseOnClickListener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    baseViewOnClickListerCallBack(v);                
                }
            };
	    }
	    return baseOnClickListener;
	}
	
	protected View.OnLongClickListener baseOnLongClickListener;
	/**
	 * Returns true, so a long press consumed here does not also raise a click.
	 */
	protected View.OnLongClickListener getBaseOnLongClickListener() {
	    if(baseOnLongClickListener == null) {
	        baseOnLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    baseViewOnLongClickListenCallBack(v);
                    return true;
                }
            };
	    }
	    return baseOnLongClickListener;
	}
	
	protected View getLayout(int layoutResID) {
		// Inflates without a parent, so the root layout params from XML are not used; initViews
		// supplies MATCH_PARENT params instead.
		return LayoutInflater.from(BaseActivity.this).inflate(layoutResID, null);
	}
	public void restoreMoreMenu() {
		imgvMore.setImageResource(R.drawable.com_title_btn_more);
	}

	/** 沉浸式tab 是否为内容区域增加标题栏和tab栏的内边距*/
	private boolean tabImmerseAdjust = false;
	private boolean tabImmerseStyle = false;

	/**
	 * Must be set before setContentView, because initViews reads it while building the page.
	 */
	public void setImmerseAdjustEnable(boolean immerseAdjust) {
		tabImmerseAdjust = immerseAdjust;
	}

	/**
	 * Must be set before setContentView, because initViews reads it; setStatusErrFullScreenEnabled
	 * reads it as well.
	 */
	public void setTabImmerseStyle(boolean tabImmerseStyle) {
		this.tabImmerseStyle = tabImmerseStyle;
	}

	/** 沉浸式title 内容区域铺满页面*/
	protected void setImmerseStyle(boolean isTitleImmerse){
		if(isTitleImmerse){
			// Replacing the params drops any positioning rules from XML, so the content area fills
			// the whole page, under the title as well.
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Layout_content.setLayoutParams(contentLp);
		}
	}

	protected void setTitleBackgrouDrawable(Drawable d){
		TitleView.setBackgroundDrawable(d);
	}

	protected void setTitleBackgroudColor(int backgroud_color){
		TitleView.setBackgroundColor(backgroud_color);
	}
	
	protected void initViews(int layoutResID) {
		initViews(getLayout(layoutResID));
	}
	
	protected void initViews(View ContentView) {
		LayoutInflater mInflater = LayoutInflater.from(BaseActivity.this);
		// The title bar is inflated fresh for each page and added into the title area below.
		TitleView = mInflater.inflate(R.layout.custom_title, null);
		Layout_title = (LinearLayout)findViewById(R.id.LinearLayout_main_page_title);
		Layout_content = (LinearLayout)findViewById(R.id.LinearLayout_main_page_content);
		Layout_more_menu = (DrawerLayout)findViewById(R.id.DrawerLayout_main_page_title);
		containerMoreMenu = (LinearLayout)findViewById(R.id.more_menu_container);
		moreMenuBottomImg = (ImageView)findViewById(R.id.more_menu_bottom_img);
		moreMenuBottomText = (TextView)findViewById(R.id.more_menu_bottom_text);
		List_more_menu = (ListView)findViewById(R.id.ListView_main_page_more_menu);
		view_dev_offline = findViewById(R.id.rl_control_dev_offline);
		tv_dev_offline = (TextView)findViewById(R.id.tv_dev_offline_txt);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Layout_title.addView(TitleView, params);

		// Adds the title height to the top padding and the tab height to the bottom padding; a 48
		// px title over 8 px of padding gives 56 px.
		if(tabImmerseAdjust){
			int title_height = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			int paddingTop = title_height + ContentView.getPaddingTop();
			int tab_height = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
			int paddingBottom = tab_height + ContentView.getPaddingBottom();
			ContentView.setPadding(ContentView.getPaddingLeft(), paddingTop, ContentView.getPaddingRight(), paddingBottom);
		}


		Layout_content.addView(ContentView, params);
		ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
        // Found through the activity, which works because TitleView is already attached to
        // Layout_title at this point.
        llLeftContainer = subFindViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = subFindViewById(R.id.LinearLayout_custom_title_right);
		imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
		imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
		imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);
		text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);
		// Right drawer. onclickMoreListener runs first, so a subclass can change the menu data
		// before the drawer shows.
		imgvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickMoreListener();

				Layout_more_menu.closeDrawer(Gravity.RIGHT);
				Layout_more_menu.openDrawer(Gravity.RIGHT);
			}
			
		});
		ViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
			
		});
		
		// The list stays empty until setMoreMenu or setLeftMoreMenu supplies data. The adapter
		// reads this field on every call, so swapping the list and notifying is enough.
		moreMenuData = new ArrayList<MoreMenuData>();
		MoreMenuAdapter = new MoreMenuListAdapter(this);
		if(ConfigUtils.is_support_white_bg_menu){
			List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
			List_more_menu.setDividerHeight(2);
		}else{
			List_more_menu.setDivider(getResources().getDrawable(R.color.white));
			List_more_menu.setDividerHeight(1);
		}
		// Locked closed, so swipes cannot open the drawer; only the title buttons open it, through
		// openDrawer.
		Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		//offline_view 沉浸式标题适配
		if(tabImmerseStyle){
			RelativeLayout.LayoutParams rel_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view_dev_offline.setLayoutParams(rel_lp);
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.transparent));

			int paddingTop = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			view_dev_offline.setPadding(0, paddingTop, 0, 0);
		}
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.main_page);
		initViews(view);
		initSubView();
	}

	/**
	 * Reads the top task. When this activity is both its base and its top, and it is neither
	 * LinkageTabActivity nor PhoneLoginActivity, the page from UIHelper.showWujiaListPage is
	 * opened, so leaving the last screen does not leave the task empty.
	 */
	private void restorMainPage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            String baseActivityName = runningTaskInfo.get(0).baseActivity.getClassName();
            String topActivityName = runningTaskInfo.get(0).topActivity.getClassName();
            
            if(baseActivityName.equals(topActivityName)
               && !baseActivityName.equals(LinkageTabActivity.class.getName())
               && !baseActivityName.equals(PhoneLoginActivity.class.getName())) {
                UIHelper.showWujiaListPage(this, 0, false);
            }
        }
    }
	
	protected void onBackBtnClick() {
		// finish comes first; the finishing activity is still the top of the task when
		// restorMainPage checks it.
		finish();
		restorMainPage();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    restorMainPage();
	}
	
	@Override
	public void setTitle(@NonNull CharSequence title) {
		// text_title exists only after setContentView, so calling this earlier throws
		// NullPointerException.
		text_title.setText(title);
	}

	public String getTitleString(){
		return text_title.getText().toString();
	}
	
	@Override
	public void setTitle(int titleId) {
		text_title.setText(getString(titleId));
	}

	protected void setTitleVisibility(boolean Visibility) {
		if(Visibility)
			Layout_title.setVisibility(View.VISIBLE);
		else
			Layout_title.setVisibility(View.GONE);
	}

	protected void setBackButtonVisibility(boolean Visibility) {
		if(Visibility)
			ViewBack.setVisibility(View.VISIBLE);
		else
			ViewBack.setVisibility(View.INVISIBLE);
	}
	
	protected void cleranTitleButton() {
	    // Resets the counter to 1, so the next addTitleButton fills slot 2 again.
	    btn_count = 1;
        imgvBtn2.setVisibility(View.GONE);
        imgvBtn2.setOnClickListener(null);
    	imgvBtn3.setVisibility(View.GONE);
    	imgvBtn3.setOnClickListener(null);
    	
        if(textBtn2 != null) {
            llRightContainer.removeView(textBtn2);
            textBtn2 = null;
        }
        
        if(textBtn3 != null) {
            llRightContainer.removeView(textBtn3);
            textBtn3 = null;
        }
        
        postAdjustTitleSize();
	}

	protected boolean addTitleButton(int ResID, View.OnClickListener listener) {
	    // The counter goes up before any check, so a call rejected for ResID <= 0 still uses up
	    // slot 2 and the next call lands in slot 3. Once the counter passes 3 every call returns
	    // false. Image and text buttons share this counter.
	    btn_count++;
        if(btn_count > 3 || ResID <= 0)
            return false;

		switch (btn_count) {
		case 2:
			imgvBtn2.setImageResource(ResID);
			imgvBtn2.setOnClickListener(listener);
			imgvBtn2.setVisibility(View.VISIBLE);
			break;
		case 3:
			imgvBtn3.setImageResource(ResID);
			imgvBtn3.setOnClickListener(listener);
			imgvBtn3.setVisibility(View.VISIBLE);
			break;
		default:
			return false;
		}
		
		postAdjustTitleSize();
		
		return true;
	}

	protected boolean addTitleButton(String text, View.OnClickListener listener) {
        btn_count++;
        if(btn_count > 3)
            return false;
        
        switch (btn_count) {
        case 2:
            textBtn2 = buildTitleTextView(text, 14);
            textBtn2.setOnClickListener(listener);
            // Slot 3 goes in at index 1, ahead of slot 2's view, so the later button sits to the
            // left of the earlier one.
            llRightContainer.addView(textBtn2, 2);
            break;
        case 3:
        	textBtn3 = buildTitleTextView(text, 14);
        	textBtn3.setOnClickListener(listener);
        	llRightContainer.addView(textBtn3, 1);
        	break;
        default:
            return false;
        }
        
        postAdjustTitleSize();
        return true;
    }

    private TextView buildTitleTextView(String txt, int spSize) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView txtv = new TextView(this);
        // The minimum width equals the title bar height, so even a short label gets at least a
        // square tap area.
        txtv.setMinWidth(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
        txtv.setGravity(Gravity.CENTER);
        txtv.setText(txt);
        txtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
        txtv.setLayoutParams(lp);
        txtv.setTextColor(Color.WHITE);
        txtv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
        
        return txtv;
    }
    
	public void setLeftMoreMenu(boolean Visibility, List<MoreMenuData> data, int handle, CustomDialogInterface.OnClickListener listener) {
		// Turns the drawer into a left menu: the more button is hidden and the back button opens
		// the drawer, or is hidden. A header is added and the settings row is sized.
		// getActivitySize runs first because every size below uses width and height.
		getActivitySize();

		imgvMore.setVisibility(View.GONE);
		setMoreMenuWidth(true);
		setMoreMenuBg(true);

		if(Visibility) {
			ViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
				}
				
			});
			ViewBack.setVisibility(View.VISIBLE);
		}
		else {
			ViewBack.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		addLeftHeaderView(handle);

		moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
		// With a usable height of 1840 px the bottom icon is 1840*0.73/20 = 67 px square, and the
		// text starts 10 px to its right.
		float bottomImgHeight = (float)height*(1-hRate)/20;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)moreMenuBottomImg.getLayoutParams();
		layoutParams.width = (int)bottomImgHeight;
		layoutParams.height = (int)bottomImgHeight;
		moreMenuBottomImg.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams bottomTextLp = (RelativeLayout.LayoutParams)moreMenuBottomText.getLayoutParams();
		bottomTextLp.height = (int)bottomImgHeight;
		bottomTextLp.leftMargin = (int)(bottomImgHeight*0.15f);
		moreMenuBottomText.setLayoutParams(bottomTextLp);

		MoreMenuListener = listener;
		moreMenuData = data;

		// LIST_MORE_PADDING is taken in dp and converted to pixels.
		int paddingleft = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(paddingleft, 0, 0, 0);
		List_more_menu.setDividerHeight(0);

		// 设置按钮
		if(ConfigUtils.is_support_setting) {
			RelativeLayout moreMenuBottomContainer = (RelativeLayout)findViewById(R.id.more_menu_bottom_container);
			moreMenuBottomContainer.setVisibility(View.VISIBLE);
			// The bottom padding is three times the left padding.
			moreMenuBottomContainer.setPadding(paddingleft, 0, 0, paddingleft * 3);
			moreMenuBottomContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the drawer on whichever side setMoreMenuWidth last chose, then opens
					// the settings page.
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}

					UIHelper.showSystemSettingPage(BaseActivity.this, 0, 1);
				}
			});

			if(ConfigUtils.is_support_white_bg_menu){
				ImageView bottomIcon = (ImageView)moreMenuBottomContainer.findViewById(R.id.more_menu_bottom_img);
				TextView bottomText = (TextView)moreMenuBottomContainer.findViewById(R.id.more_menu_bottom_text);

				Resources res = getResources();
				bottomIcon.setColorFilter(res.getColor(R.color.main_color));
				bottomText.setTextColor(res.getColor(R.color.linkage_black_transparent_85));

			}

		}

		// The adapter is attached again on each call, so the list rebinds with the new data.
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	protected void getActivitySize(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		// The height used for menu sizing leaves out the status bar.
		height = height - statusBarHeight;
	}
	
	private boolean moreMenuLeft = false;
	private void setMoreMenuWidth(boolean left){
		// The gravity chooses the side the drawer opens from; moreMenuLeft records it for the
		// adapter and the click handlers.
		DrawerLayout.LayoutParams moreLayoutParam = (DrawerLayout.LayoutParams)containerMoreMenu.getLayoutParams();
		if(left){
			moreLayoutParam.gravity = Gravity.LEFT;
		}else{
			moreLayoutParam.gravity = Gravity.RIGHT;
		}
		moreMenuLeft = left;
		moreLayoutParam.width = (int)(width * moreMenuWidRate);
		containerMoreMenu.setLayoutParams(moreLayoutParam);
	}
	
	private void setMoreMenuBg(boolean left){
		// The right drawer gets a dark background and the left one keeps its layout background;
		// the white-background config overrides both.
		if(!left){
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
		}
		if (ConfigUtils.is_support_white_bg_menu) {
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	private void addLeftHeaderView(int handle){
		// Returns early when Config installs its own header. Otherwise, with width 1080 and height
		// 1840, the header is 496 px tall, the logo 163 px, and the logo left margin
		// 0.45*(810-163) = 291 px.
		if(ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) {
        	// 已使用自定义的菜单头部布局
        	return;
        }

		getActivitySize();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false);
		RelativeLayout container = (RelativeLayout)headerView.findViewById(R.id.more_menu_header_container);
		BaseButton img = (BaseButton)headerView.findViewById(R.id.more_menu_header_img);
		TextView title = (TextView)headerView.findViewById(R.id.more_menu_header_title);

		AbsListView.LayoutParams headerLayoutParam = (AbsListView.LayoutParams)container.getLayoutParams();
		headerLayoutParam.height = (int) (height * hRate);
		headerLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(headerLayoutParam);

		RelativeLayout.LayoutParams imgLayoutParam = (RelativeLayout.LayoutParams)img.getLayoutParams();
		imgLayoutParam.height = (int)(height * hRate * 0.33f);
		imgLayoutParam.width = imgLayoutParam.height;
		imgLayoutParam.leftMargin = (int)(0.45f * (width * moreMenuWidRate - imgLayoutParam.width));
		imgLayoutParam.topMargin = (int)(height * hRate * 0.23f);
		img.setLayoutParams(imgLayoutParam);

		int color = getResources().getColor(R.color.menu_logo_color);
		int color_light = getResources().getColor(R.color.menu_logo_color_light);
		img.setColors(color, color_light);
		img.setStrok(getResources().getColor(R.color.white),2);
		img.setShape(3);
		img.setStyle(2);
		img.setClickable(true);
		img.setImageRid(R.drawable.more_menu_logo);

		String content;
		// Phone users see their username when CLib.UserLookup finds them; everyone else sees the
		// default title.
		if(isPhoneUser) {
			UserInfo user = CLib.UserLookup(handle);
			if(user != null)
				content = user.username;
			else
				content = getString(R.string.v3_left_more_menu_title);
		} else {
			content = getString(R.string.v3_left_more_menu_title);
		}
		//屏幕dpi不一致 引起的布局不一致 采用字体计算布局
		int textSizePx = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		// The title margin uses the measured text width, not dp values, so it is laid out the same
		// way on screens with different densities.
		float titleWidth = ScreenUtil.getTextWidth(content, textSizePx);
		RelativeLayout.LayoutParams textLayoutParam = (RelativeLayout.LayoutParams)title.getLayoutParams();
		textLayoutParam.leftMargin = (int)(0.45f * (width * moreMenuWidRate - titleWidth));
		title.setLayoutParams(textLayoutParam);

		title.setText(content);
		title.setTextColor(getResources().getColor(R.color.white));
		// Added as a header that cannot be selected, so tapping it is not a list item click.
		List_more_menu.addHeaderView(headerView, null, false);
		
		if(ConfigUtils.is_support_white_bg_menu){
			Resources res = getResources();
			title.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
		}
	}
	
	protected void setMoreMenuDrawable(int drawbleId) {
		imgvMore.setImageResource(drawbleId);
	}
	
	public void setMoreMenu(boolean Visibility, List<MoreMenuData> data, CustomDialogInterface.OnClickListener listener) {
		// Right drawer bound to the more button. When the menu is visible the drawer stays locked
		// closed against swipes, as initViews set it.
		if(Visibility)
			imgvMore.setVisibility(View.VISIBLE);
		else {
			imgvMore.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		getActivitySize();
		setMoreMenuWidth(false);
		setMoreMenuBg(false);

		int paddingleft = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(paddingleft, 0, 0, 0);
		
		MoreMenuListener = listener;
		moreMenuData = data;
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}
	
	protected Runnable adjustSizeTask;
	/**
	 * The same Runnable is reused and posted with a 10 ms delay, so the side containers have been
	 * laid out when widths are read. It is skipped when the title view does not exist yet.
	 */
	protected void postAdjustTitleSize() {
	    if(adjustSizeTask == null) {
	        adjustSizeTask = new Runnable() {
                
                @Override
                public void run() {
                    adjustTitleSize();                
                }
            };
	    }
	    if(text_title == null) return;
	    text_title.postDelayed(adjustSizeTask, 10);
	}
	
	protected void adjustTitleSize() {
	    // Skipped when the title bar or the title text is GONE.
	    if(Layout_title.getVisibility() == View.GONE
            || text_title.getVisibility() == View.GONE) {
	        return;
	    }
	    
	    int left = llLeftContainer.getWidth();
        int right = llRightContainer.getWidth();
        // Sets the title width to the screen width minus twice the wider side, so a centred title
        // does not run under the buttons. A 1080 px screen with sides of 144 and 288 gives
        // 1080-576 = 504. Nothing changes when both sides are 0 wide or the result is not
        // positive.
        if(left > 0 || right > 0) {
            int screenW = SystemInfo.getInstance().widthPx;
            int max = Math.max(left, right);
            int txtW = screenW - max * 2;
            
            if(txtW > 0) {
                ViewGroup.LayoutParams titleLp = text_title.getLayoutParams();
                
                if(titleLp.width != txtW) {
                    titleLp.width = txtW;
                    Log.Activity.d("adjustWidth = "+txtW);
                    text_title.setLayoutParams(titleLp);
                }
            }
        }
	}
	
	/**
	 * 是否在onStart时根据左右按钮宽度调整title宽度
	 * */
    protected boolean autoAdjustTitleSize = true;
	@Override
	protected void onStart(){
		super.onStart();
		Log.AirPlug.d(this.getClass().getName() + " onStart called");
		// Adjusts the title on every start unless a subclass clears autoAdjustTitleSize.
		if(autoAdjustTitleSize) {
		    postAdjustTitleSize();
		}

		// Starts CLibService again when it is not running; application is read again in case it is
		// null.
		if(!CLibService.isServiceRunning(this.getBaseContext(), CLibService.class.getName())){
            if(null == application)
                application = (CLibApplication) getApplication();
            application.startService();
        }

		boolean IsKickedReloginFail = false;
		Intent it = getIntent();
		if(it != null)
			IsKickedReloginFail = it.getBooleanExtra("IsKickedReloginFail", false);
		// The kicked dialog is shown on each start while the linkage user is kicked, except on a
		// screen launched with IsKickedReloginFail, which handleLoginFailed and handlePasswdErr
		// set.
		if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked() && !IsKickedReloginFail) {
			showKickedTipDialog();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.AirPlug.d(this.getClass().getName() + " onRestart called");
	}

	//被踢下线后是否已尝试重新登录
	private boolean isKickedAndLogin = false;

	@Override
	protected void onResume() {
		super.onResume();
		Log.AirPlug.d(this.getClass().getName() + " onResume called");
		isPageVisible = true;
		
		// The first resume after the app went to the background marks it active again.
		if(!application.getisAppActive()) {
			application.setisAppActive(true);
			Log.Activity.d("The app enters from the backstage.");
		}

		// Registers the handler again, because another activity may have taken
		// CLib.ServiceHandler, then updates the offline banner from the current network state.
		setHandler();
		checkStatus(SystemInfo.getInstance().netState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPageVisible = false;
		Log.AirPlug.d(this.getClass().getName() + " onPause called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.AirPlug.d(this.getClass().getName() + " onStop called");

        // The app is marked inactive only when none of its processes is in the foreground.
        if(!isAppOnForeground()) {
        	application.setisAppActive(false);
            Log.Activity.d("The app runs in the background.");
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityManagement.getInstance().removeActivity(this);
		// Cleared only while it is still this activity's handler, so a newer activity's
		// registration is not removed.
		if(CLib.ServiceHandler == myHandler) {
			CLib.ServiceHandler = null;
		}
		Log.AirPlug.d(this.getClass().getName() + " onDestroy called");
	}

	protected void setHandler() {
		CLib.ServiceHandler = myHandler;
	}

	protected void showPushDialog(AlarmMsgList msg_list) {
		// Does nothing for a null or empty list or an unknown device. Every message is marked read
		// and written to SQLite, the last uuid is saved as the maximum, and the first message is
		// shown in a dialog.
		if (null != msg_list && msg_list.msg.length > 0) {
			DevInfo dev = CLib.DevLookup(msg_list.dev_sn);
			if (null == dev)
				return;

			AlarmMsg log = msg_list.msg[0];
			AlarmMsg[] log_list = msg_list.msg;
			
            if(null != log_list) {
                // 更新本地数据库和读取标识
                for(int i = 0; i < log_list.length; i++) {
                    log_list[i].is_read = true;
                }

                SQLiteUtils.initLog(BaseActivity.this, msg_list.dev_sn);
                SQLiteUtils.insertLogs(BaseActivity.this, msg_list.dev_sn, log_list);

                // Takes the uuid of the last entry in the list.
                int uuid = log_list.length > 0 ? log_list[log_list.length - 1].alarm_uuid : 0;
                ConfigUtils.setLogsMaxUUID(msg_list.dev_sn, uuid);
            }

			View layout = getLayout(R.layout.liststyle_safe_push);
			View bk = layout.findViewById(R.id.RelativeLayout_safepush_main);
			ImageView img = (ImageView) layout.findViewById(R.id.img_safepush);
			TextView name = (TextView) layout.findViewById(R.id.text_safepush_name);
			TextView msg = (TextView) layout.findViewById(R.id.text_safepush_sms);
			TextView start = (TextView) layout.findViewById(R.id.text_safepush_start);
			TextView last = (TextView) layout.findViewById(R.id.text_safepush_last);
			TextView sn = (TextView) layout.findViewById(R.id.text_safepush_sn);
			bk.setBackgroundResource(0);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss",
					Locale.getDefault());
			bitmapUtils.display(img, Equipment.getEqImg(log.alarm_type));
			name.setText(log.alarm_name);
			msg.setText(log.alarm_msg);
			sn.setText("S/N: "+ MyUtils.FormatSn(log.dev_sn));
			// alarm_time is in seconds and Date needs milliseconds.
			start.setText(sdf.format(new Date(log.alarm_time * 1000L)));
			// A negative duration is shown as 0; exactly 1 is formatted as "1" plus the seconds
			// unit, and other values go through TimeUtils.durationFormatSecond.
			if (log.alarm_duration < 0)
				log.alarm_duration = 0;
			if (log.alarm_duration == 1) {
				last.setText(getString(R.string.timer_desp_last) + "1"
						+ getString(R.string.timeformat_second));
			} else {
				last.setText(getString(R.string.timer_desp_last)
						+ TimeUtils.durationFormatSecond(
								BaseActivity.this, log.alarm_duration));
			}
			new CustomDialog(BaseActivity.this)
					.setTitle(getString(R.string.safe_detail_log_title))
					.setView(layout)
					.setPositiveButton(getString(R.string.common_ok),
							new CustomDialogInterface.OnClickListener() {
								
								@Override
								public void onClick(CustomDialogInterface dialog, int which,
										CharSequence item) {
								}
							}).show();
		}
	}

	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// Events are handled here only when linkage is supported, and all other codes are ignored.
		// Subclasses that override this must call super to keep this handling.
		if(ConfigUtils.is_support_linkage) {
			switch (event) {
			case 2150:
				showServerPushMsg();
				break;
			case 2151:
				// Event 2151 shows the version tip only when err_no is 99.
				if(err_no == 99) {
					showAppVersionTooLowTip();
				}
				break;
			case 2132:
				showKickedTipDialog();
				break;
			case 2154:
				handlePasswdErr();
				break;
			case 2122:
				handleLoginFailed();
				break;
			default:break;
			}
		}
	}

	/**
	 * Hook called with the new network state just before checkStatus updates the banner.
	 */
	protected void CallbackNetChange(int netState) {
	}

	protected void checkStatus(int netState) {
	    // 此处不需要判断某个设备是否在线 此时完全由网络状态决定
	    if(isNetworkEffect && !isShownErrMsg && view_dev_offline != null) {
	        Log.Activity.d("检查网络状态");
			if(netState == SystemInfo.NET_STATE_DISABLED) {
				tv_dev_offline.setText(R.string.sys_net_err);
				view_dev_offline.setVisibility(View.VISIBLE);
				is_net_ok = false;
			} else {
				view_dev_offline.setVisibility(View.GONE);
				is_net_ok = true;
            }
	    }
	}
	
	protected void checkStatus(int event, int obj_handle, DevInfo dev) {
	    // Runs only for the device the event names and only while the network is up. Event 1 with
	    // the device online shows sys_dev_net_err; an offline device shows offline, or the
	    // password error when last_err is 3; otherwise the banner is hidden.
	    if(isNetworkEffect && !isShownErrMsg && dev != null && obj_handle == dev.handle
				&& SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED) {
			int status = R.string.sys_dev_offline;
			boolean isShowView = true;
			if(event == 1 && dev.is_online) {
				status = R.string.sys_dev_net_err;
			} else if(!dev.is_online) {
				if(dev.last_err == 3)
					status = R.string.sys_dev_err_pwd;
			} else {
				isShowView = false;
			}

			tv_dev_offline.setText(status);
			view_dev_offline.setVisibility(isShowView ? View.VISIBLE : View.GONE);
		}
	}

	protected void checkStatus(int event, int obj_handle, Obj obj) {
		// A null Obj or a status other than 2 gives the offline message, which is not shown again
		// while the banner is already visible. Any other Obj passes null, which hides the banner
		// and clears isShownErrMsg.
		String msg = null;
		if(obj == null || obj.status != 2)
			msg = getString(R.string.sys_dev_offline);
		if(msg == null || !isShownErrTopMessage()) {
			showErrTopMessage(msg);
		}
	}

	/**
	 * 显示错误信息 [网络异常] [设备离线] [密码已更改]
	 * @param msg
	 */
	protected void showErrTopMessage(String msg) {
		// A null or empty message hides the banner and clears isShownErrMsg, so the network and
		// device checks can update it again.
		if(tv_dev_offline != null) {
			boolean isShow = false;
			if(!TextUtils.isEmpty(msg)) {
				isShow = true;
				tv_dev_offline.setText(msg);
                this.isShownErrMsg = true;
			} else {
			    this.isShownErrMsg = false;
            }
			view_dev_offline.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 是否显示了 顶部的错误信息
	 * @return true为显示顶部错误信息, false为没有显示顶部错误信息
	 */
	protected boolean isShownErrTopMessage() {
        // Reads the banner's current visibility; the banner view must exist, which setContentView
        // ensures.
        return view_dev_offline.getVisibility() == View.VISIBLE;
    }

	protected void setStatusErrFullScreenEnabled(boolean param) {
		// True makes the banner cover the full height; in tab immerse style the banner is also
		// given a translucent black background.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view_dev_offline.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		if(param) {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		view_dev_offline.setLayoutParams(lp);
		if (tabImmerseStyle) {
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.trans_black));
		}
	}
	
	protected void setErrStausClickListener(View.OnClickListener lis) {
		if(lis != null) {
			view_dev_offline.setOnClickListener(lis);
		}
	}

	protected Runnable downloadCancel;

	protected void setDownloadStart() {
		// The Runnable is created once and posted on GetBannerbgHandler. After 60000 ms it clears
		// isDownloading if the download has not finished by then.
		if(downloadCancel == null) {
			downloadCancel = new Runnable() {

				@Override
				public void run() {
					isDownloading = false;
				}
			};
		}
		GetBannerbgHandler.postDelayed(downloadCancel, 60000);
	}

	protected void setDownloadStop() {
		// Removes the pending timeout before clearing the flag, so a late timeout does not fire
		// after completion.
		GetBannerbgHandler.removeCallbacks(downloadCancel);
		isDownloading = false;
	}
	
	//绑定手机申请提示
	public void showBindTips(final int handle) {
		BindPhone bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		if (null != bindInfo && null != bindInfo.items) {
			// Replaces "XX" in the template with the number of pending requests, so 3 requests put
			// "3" in the text. Nothing is shown when CLib returns no list.
			String msg = getString(R.string.bind_resave_tip).replace("XX", bindInfo.items.length + "")
					+  getString(R.string.bind_phone_apply);
			new CustomDialog(BaseActivity.this).setTitle(getString(R.string.common_prompt)).
					setMessage(msg).setNegativeButton(getString(R.string.common_cancle),null).
						setPositiveButton(getString(R.string.common_look), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						// The view_apply extra asks BindPhoneTabActivity to open on the pending
						// requests for this handle.
						Intent it = new Intent(BaseActivity.this, BindPhoneTabActivity.class);
						it.putExtra("handle", handle);
						it.putExtra("view_apply", true);
						startActivity(it);
					}
				}) .show();
		}
	}
	
	// 检查应用程序是否在前台
    protected boolean isAppOnForeground() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list counts as not in the foreground; otherwise the app's own process
        // must report IMPORTANCE_FOREGROUND.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return result;
    }
    
    public void startSelfActivity() {
        // Relaunches the same class with its own intent; FLAG_ACTIVITY_CLEAR_TOP finishes any
        // activities above an existing instance.
        Intent intent = getIntent();
        intent.setClass(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    protected void setBackBtnImg(int imgRid) {
        // Applies only when the back view is an ImageView.
        if(ViewBack instanceof ImageView) {
            ImageView ivBack = (ImageView)ViewBack;
            ivBack.setImageResource(imgRid);
        }
    }

    protected void setOnClickListner(View...views) {
        for(View v : views) {
            setSubViewOnClickListener(v);
        }
    }

    
    protected void setOnLongClickListner(View... views) {
        for(View v : views) {
            setSubViewOnLongClickListener(v);
        }
    }
	
	/**
	 * Handles messages for every BaseActivity. Network-state messages go to CallbackNetChange and
	 * then checkStatus. Other messages carry event, obj_handle and err_no: event 503 loads the
	 * alarm list and shows the push dialog, and any other event goes to CallbackHandler and then
	 * to the bind tip for event 20.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 网络状态修改 */
			if(msg.what == SystemInfoBroadcast.MSG_NET_STATE){
				Bundle msgData = msg.getData();
	            if(msgData != null) {
	                int netState = msgData.getInt("net_state");
	                CallbackNetChange(netState);
                    checkStatus(netState);
	            }
	            
				return;
			}

			Bundle b = msg.getData();
			// Keys missing from the Bundle read as 0.
			int event = b.getInt("event");
			int obj_handle = b.getInt("obj_handle");
			int err_no = b.getInt("err_no");
			if (event == 503) {
				AlarmMsgList msg_list = CLib.ClGetAlarmMsg(obj_handle);
				showPushDialog(msg_list);
			} else {
				CallbackHandler(event, obj_handle, err_no);
				
				//绑定手机申请提示
				if (showBindTip && event == 20) {
					showBindTips(obj_handle);
				}
			}
		}

	}

	/**
	 * Static, so every activity shares it; setting it false turns off the bind tip for event 20
	 * everywhere.
	 */
	public static boolean showBindTip = true;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截menu键的点击事件
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}
	//加载提示由子类按需实现
	protected void showProgress(){

	}

	private void showKickedTipDialog() {
		// The confirm button logs in again with the last linkage username and its stored password.
		// A non-zero result shows the login error toast and zero calls the showProgress hook.
		// isKickedAndLogin lets handleLoginFailed react to a later failure.
		FamilyDialogHelper.showKickedDialog(this, new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				isKickedAndLogin = true;
				String username = LinkageManager.getInstance().getLastUserName();
				String pwd = ConfigUtils.getLinkageUserPwd(username);
				Log.Activity.d("userLogin name:" + username);
				int ret = LinkageManager.getInstance().userLogin(username, pwd);
				if(ret != 0) {
					AlertToast.showAlert(BaseActivity.this, getString(R.string.sys_login_err));
				} else {
					showProgress();
				}
				Log.Activity.d("userLogin ret:" + ret);
			}
		});
	}

	private void handleLoginFailed() {
		// Acts only after a relogin from the kicked dialog, and skips opening the login screen
		// when it is already the last activity.
		if(isKickedAndLogin) {
			String lastActivity = ActivityManagement.getInstance().getLastActivityName();
			if (!PhoneLoginActivity.class.getName().equals(lastActivity)) {
				Intent iToLogin = new Intent();
				iToLogin.putExtra("IsKickedReloginFail", true);
				iToLogin.setClass(this, PhoneLoginActivity.class);
				startActivity(iToLogin);
				AlertToast.showAlert(this, getString(R.string.sys_login_err));
			}
		}
	}

	private void handlePasswdErr() {
		// Opens the login screen with IsKickedReloginFail, so its onStart does not show the kicked
		// dialog, then finishes this activity; nothing happens when the login screen is already
		// last.
		String lastActivity = ActivityManagement.getInstance().getLastActivityName();
		if (!PhoneLoginActivity.class.getName().equals(lastActivity)) {
			Intent iToLogin = new Intent();
			iToLogin.putExtra("IsKickedReloginFail", true);
			iToLogin.setClass(this, PhoneLoginActivity.class);
			startActivity(iToLogin);
			AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
			finish();
		}
	}

	private void showServerPushMsg() {
		LinkageNotify msg = LinkageManager.getInstance().getNotify();
		if(msg != null) {
			// Uses the Chinese text when the UI language is Chinese and that text is non-empty,
			// otherwise the English text if non-empty; with neither, nothing is shown.
			if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) && !TextUtils.isEmpty(msg.cn_msg)) {
				FamilyDialogHelper.showServerPushMsg(this, msg.cn_msg);
			} else if(!TextUtils.isEmpty(msg.en_msg)){
				FamilyDialogHelper.showServerPushMsg(this, msg.en_msg);
			}
		}
	}

	private void showAppVersionTooLowTip() {
		FamilyDialogHelper.showAppVersionLowDialog(this, getString(R.string.linage_app_version_low_tip));
	}
	
	/**
	 * Adapter for both drawer sides. It reads the outer moreMenuData, moreMenuLeft and height on
	 * every call, so a new list plus notifyDataSetChanged is enough to update it.
	 */
	public class MoreMenuListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MoreMenuListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return moreMenuData != null ? moreMenuData.size() : 0;
		}

		@Override
		public MoreMenuData getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return moreMenuData != null && position < moreMenuData.size() ?
					moreMenuData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; every row reports 0.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MoreMenuViewHolder holder;
			if (null == convertView) {
				holder = new MoreMenuViewHolder();
				convertView = mInflater.inflate(R.layout.list_more_menu,
						parent, false);
				holder.initSubView(convertView);

				// The press selector style is applied once, when the row is first created, not on
				// each rebind.
				AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
				
				convertView.setTag(holder);
			} else {
				holder = (MoreMenuViewHolder) convertView.getTag();
			}
			MoreMenuData data = moreMenuData.get(position);

			//设置divider
			if(moreMenuLeft){
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			float listItemHeight = 0;
			if(moreMenuLeft){
				// Left rows split the height below the header into 7, so 1840 px gives 191 px
				// rows. Right rows are a tenth of the height, 184 px. The icon is 1/3.3 of the row
				// (58 px) and the arrow 60% of that (34 px).
				listItemHeight = height * (1-hRate) / 7;
			} else {
				listItemHeight = height / 10f;
			}

			AbsListView.LayoutParams itemLayoutParam = (AbsListView.LayoutParams)convertView.getLayoutParams();
			itemLayoutParam.height =  (int)(listItemHeight);
			convertView.setLayoutParams(itemLayoutParam);

			float imgHeight = listItemHeight / 3.3f;
			RelativeLayout.LayoutParams leftImgLparam = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			leftImgLparam.height = (int) imgHeight;
			leftImgLparam.width = (int) imgHeight;
			leftImgLparam.rightMargin = ScreenUtil.dp2px(BaseActivity.this, 8f);
			holder.image.setColorFilter(getResources().getColor(R.color.white));
			holder.image.setImageResource(data.ResID);
			holder.title.setText(data.Title);
			holder.title.setTextColor(getResources().getColor(R.color.white));

			// Rows are matched by their localized title: the upgrade entry gets a badge drawable,
			// and the exit entry hides its arrow.
			if(data.Title.equals(getString(R.string.more_menu_upgrade))){
				int drawblePadding = (int)ScreenUtil.sp2px(BaseActivity.this, 4f);
				holder.title.setCompoundDrawablePadding(drawblePadding);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null,null,
						getResources().getDrawable(R.drawable.update_tab), null);
			} else {
				// Clears drawables explicitly, because a recycled row may still carry the upgrade
				// badge.
				holder.title.setCompoundDrawables(null,null,null,null);
			}

			//退出
			if(data.Title.equals(getString(R.string.phone_more_exit))){
				holder.rightImg.setVisibility(View.GONE);
			}  else {
				holder.rightImg.setVisibility(View.VISIBLE);
				int rightImgSize = (int)(imgHeight * 0.6f);
				RelativeLayout.LayoutParams rightImgLparam = (RelativeLayout.LayoutParams) holder.rightImg.getLayoutParams();
				rightImgLparam.height = rightImgSize;
				rightImgLparam.width = rightImgSize;
				rightImgLparam.rightMargin = (int) imgHeight;
				holder.rightImg.setLayoutParams(rightImgLparam);
				holder.rightImg.setImageResource(R.drawable.more_menu_arrow);
				holder.rightImg.setColorFilter(getResources().getColor(R.color.white));
			}

			//白色主题侧滑栏适配
			if(ConfigUtils.is_support_white_bg_menu){
				Resources res = getResources();
				holder.divider.setBackgroundColor(res.getColor(R.color.linkage_black_transparent_10));
				holder.image.setColorFilter(res.getColor(R.color.main_color));
				holder.title.setTextColor(res.getColorStateList(R.drawable.selector_linkage_menu_text));
				holder.rightImg.setColorFilter(res.getColor(R.color.main_color));
				holder.bar.setBackgroundDrawable(res.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
			}

			// A new listener is set on each bind, so a recycled row always reports its current
			// position.
			addClickListener(holder, position);
			
			return convertView;
		}
		
		private void addClickListener(MoreMenuViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls the menu listener with a null dialog, the position and the item title,
					// then closes the drawer on the configured side.
					MoreMenuData data = moreMenuData.get(position);
					if (MoreMenuListener != null)
						MoreMenuListener.onClick(null, position, data.Title);

					if(moreMenuLeft){
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					}else{
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}
	
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	private class MoreMenuViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView rightImg;
		public View divider;
		public View bar;
		
		public void initSubView(View v) {
			image = (ImageView) v.findViewById(R.id.img_list_defualt);
			title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			rightImg = (ImageView) v.findViewById(R.id.img_item_choose);
			divider = v.findViewById(R.id.top_divider);
			bar = v.findViewById(R.id.rel_list_defualt);
		}
	}

}
