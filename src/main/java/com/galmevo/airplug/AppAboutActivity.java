/*
 * Shows the app's About screen, choosing by vendor between a bundled local layout and a remote web
 * page. onCreate picks a layout and two flags from the configured vendor id and the current user's
 * device. It then either fills in the version text locally, or expands the placeholders of
 * ABOUT_URL through getDevData and loads the page in getAboutData. The WebViewClient tracks load
 * failures in is_error_page; when a load finishes it either swaps the local container for the web
 * view through the handler or brings back the local fallback. Back presses walk the web history
 * before leaving the screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

public class AppAboutActivity extends BaseActivity
{
	private Bundle Extras;
	private ImageView img_logo;
	private TextView txt_local_version;
	private TextView txt_name_version;
	private WebView webview_about_main;
	/**
	 * URL template whose two-letter placeholders XX, YY, ZZ, VV, AA, MM and NN are each replaced
	 * by one set* method. The field is overwritten in place, so once getDevData has run no
	 * placeholder is left to replace.
	 */
	public String ABOUT_URL= "http://www.about-host.example/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
	/**
	 * User handle passed in the launching intent, used by getDev for the lookup; it stays 0 when
	 * the intent carries no extras.
	 */
	private int handle = 0;
	/**
	 * True for the bundled local layout, false for the web page. initSubView, the view toggles and
	 * onKeyDown all depend on which views exist under this choice.
	 */
	private boolean is_local_about;
	private boolean is_error_page=false;
	private boolean is_galaxy_public =true;
	private View vLocalContainer;
	private TextView tvIntroTitle;
	
	private static final int WEB_ERROR = 1; 
	private static final int IJUNKONWN=255;
	private static final String CACHE_PATH = "/webcache";
	
	/**
	 * Only what 0, sent from onPageFinished after a load without errors, does any work here.
	 * WEB_ERROR falls into default and is ignored, because the failure case is handled directly
	 * when the page finishes.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dismissDefualtViews();
					break;
				default:
					break;
			}
			return false;
		}
	});
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		if(Extras != null)
			handle= Extras.getInt("handle", 0);
		
		// The device is fetched before the layout is chosen because the final fallback branch
		// offers the web page only when the device reports a vendor other than ixnezo. Every
		// branch below sets both flags before setContentView, and initSubView branches on those
		// same flags to decide which views to look up.
		DevInfo dev=getDev();

		/*code just for nologo*/
		if(Config.getInstance(this).airplug_vendorid.equals("nologo") ){
			is_local_about = true;
			is_galaxy_public = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("zfsmart")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			img_logo.setBackgroundDrawable(null);
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("htllock") ||
				Config.getInstance(this).airplug_vendorid.equals("corey_version") ||
				Config.getInstance(this).airplug_vendorid.equals("new-deal")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("qpcp")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView txt_local_version=(TextView)findViewById(R.id.txt_local_version);
			JustifyTextView just_txt= (JustifyTextView)findViewById(R.id.tv_intro_msg);
			TextView txt_contact = (TextView)findViewById(R.id.tv_connect_way);
			TextView txt_local_copyright = (TextView)findViewById(R.id.txt_local_copyright);
			just_txt.setTextColor(main_color);
			txt_contact.setTextColor(main_color);
			txt_contact.setVisibility(View.VISIBLE);
			txt_local_copyright.setVisibility(View.INVISIBLE);
			txt_local_version.setVisibility(View.INVISIBLE);
		}else if(Config.getInstance(this).airplug_vendorid.equals("KateDaZhi") ||
				Config.getInstance(this).airplug_vendorid.equals("Kate") ||
				Config.getInstance(this).airplug_vendorid.equals("KateKmc") ){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView txt_local_version=(TextView)findViewById(R.id.txt_local_version);
			JustifyTextView just_txt= (JustifyTextView)findViewById(R.id.tv_intro_msg);
			TextView txt_contact = (TextView)findViewById(R.id.tv_connect_way);
			TextView txt_local_copyright = (TextView)findViewById(R.id.txt_local_copyright);
			just_txt.setTextColor(main_color);
			txt_contact.setTextColor(main_color);
			txt_contact.setVisibility(View.VISIBLE);
			txt_local_copyright.setVisibility(View.VISIBLE);
			txt_local_version.setVisibility(View.INVISIBLE);
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("ql") ){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_oem);
		}
		//普通用户
		else if(Config.getInstance(this).airplug_vendorid !=null && !Config.getInstance(this).airplug_vendorid.equals("ixnezo")&& !Config.getInstance(this).airplug_vendorid.equals("nologo")){
			// Any vendor id not matched above and not ixnezo gets the local page in its public
			// form.
			is_galaxy_public = true;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		else{
			// For the ixnezo vendor, the use_local_about setting decides. When it is off, the
			// device's own vendor id picks between the web page and the public local page.
			is_local_about=Config.getInstance(this).use_local_about;
			if(is_local_about)
			{
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_local_info);
			}
			else
			{
				// Only a device reporting a vendor other than ixnezo gets the remote web page.
				if(dev!=null && dev.vendor_id!=null && !dev.vendor_id.equals("ixnezo"))
				{
					is_local_about=false;
					is_galaxy_public = false;
					setContentView(R.layout.page_aboutus);
				}
				else
				{
					is_local_about=true;
					is_galaxy_public = true;
					setContentView(R.layout.page_about_us_local_info);
				}
				
			}
		}
		// Builds "V" + local version + "." + version code; for example, version 2.1 and code 15
		// give "V2.1.15". txt_local_version must already have been looked up by initSubView when
		// this line runs.
		String str_version = new StringBuffer("V").append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode()).toString();
		txt_local_version.setText(str_version);
		setTitle(getString(R.string.sys_settings_about));
		if(!is_local_about){
			// The remote path has to fill ABOUT_URL before getAboutData loads it; otherwise the
			// raw template with its placeholders would be requested.
			getDevData(dev);getAboutData();
		}else{
			if(txt_name_version!=null){
				StringBuffer versionStringBuf = new StringBuffer();
				// 版本名和版本号
				versionStringBuf.append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
				// 在版本号的基础上添加数据版本信息
				CLibInfo cInfo = CLib.ClGetInfo();
				// The data revision in parentheses is added only when CLib returns info and
				// isWujia() is true. For example, "2.1.15(1234)" is shown as the app name followed
				// by " V2.1.15(1234)".
				if (cInfo != null && Config.getInstance(this).isWujia()) {
					versionStringBuf.append("(").append(String.valueOf(cInfo.svn)).append(")");
				}
				txt_name_version.setText(getString(R.string.app_name)+" V" + versionStringBuf.toString());
				txt_name_version.setTextColor(main_color);
				// The separate version line is hidden because the name line already carries the
				// version.
				txt_local_version.setVisibility(View.GONE);
			}
		}	
	
	}

    @Override
    protected void initSubView() {
        super.initSubView();
        // Only img_logo and txt_local_version are looked up in every layout. The web view exists
        // only in the remote layout, and the name and intro texts only in the local one.
        img_logo= (ImageView) findViewById(R.id.img_about_logo);
        txt_local_version=(TextView) findViewById(R.id.txt_local_version);
        if(!is_local_about) {
            webview_about_main = (WebView) findViewById(R.id.web_about);
        }else{
            txt_name_version=(TextView) findViewById(R.id.tv_app_name);
            JustifyTextView just_txt= (JustifyTextView)findViewById(R.id.tv_intro_msg);
            TextView txt_contact = (TextView)findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView)findViewById(R.id.txt_local_copyright);
            if(is_galaxy_public == true){
                // INVISIBLE rather than GONE hides these texts but keeps their space in the
                // layout.
                just_txt.setVisibility(View.INVISIBLE);
                txt_contact.setVisibility(View.INVISIBLE);
                txt_local_copyright.setVisibility(View.INVISIBLE);
            }
        }
        // vLocalContainer is toggled by the web callbacks, so it is looked up in either mode.
        vLocalContainer = findViewById(R.id.rel_local_container_);
        tvIntroTitle = (TextView) findViewById(R.id.tv_intro_title);
    }

	////////////////////////////////////////////////////
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Resolves the device for handle. Phone users go through CLib.UserLookup and take the first
	 * entry of its device array; other users go through UserManager's master device. Returns null
	 * when no user or device is found, which the set* methods turn into fallback values.
	 */
	private DevInfo getDev()
	{
		DevInfo dev=null;
		if(isPhoneUser)
		{
			UserInfo userInfo=CLib.UserLookup(handle);
			if ((userInfo != null) && (userInfo.dev != null) && (userInfo.dev.length > 0))
			{
				dev=userInfo.dev[0];
			}
		}
		else
		{
			UserInfo user= UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
			{
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}
	/**
	 * Expands every placeholder of ABOUT_URL and must run before getAboutData loads it.
	 */
	private void getDevData(DevInfo dev)
	{
		setDevSn(dev);
		setDevVendorid(dev);
		setAppType();
		setVersion();
		setAboutPageLanguage();
		setDevType(dev);
		setDevExpType(dev);
	}
	private void setAppType()
	{
		ABOUT_URL= ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
	}
	private void setDevVendorid(DevInfo dev)
	{
		if(dev!=null) //不管什么品牌，如果能获取到厂商ID，则优先使用厂商ID 
		{
			// A null or empty device vendor id falls back to the configured vendor id, so YY is
			// replaced in every case.
			if(dev.vendor_id!=null && !dev.vendor_id.equals("")){
				ABOUT_URL= ABOUT_URL.replaceAll("YY", dev.vendor_id);
			}else{
				ABOUT_URL= ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
			}
		}
		else
		{
			ABOUT_URL= ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
		}
	}
	private void setDevSn(DevInfo dev)
	{
		// Without a device the devsn parameter is left empty; otherwise the serial goes through
		// MyUtils.FormatSn first.
		if(dev!=null)
			ABOUT_URL= ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
		else
			ABOUT_URL= ABOUT_URL.replaceAll("XX", "");
	}
	private void setDevType(DevInfo dev)
	{
		// Without a device, IJUNKONWN (255) fills devtype here and devextendtype in setDevExpType.
		if(dev!=null)
			ABOUT_URL= ABOUT_URL.replaceAll("MM", new StringBuilder().append(dev.sub_type).toString());
		else
			ABOUT_URL= ABOUT_URL.replaceAll("MM", new StringBuilder().append(IJUNKONWN).toString());
	}
	private void setDevExpType(DevInfo dev)
	{
		if(dev!=null)
			ABOUT_URL= ABOUT_URL.replaceAll("NN", new StringBuilder().append(dev.ext_type).toString());
		else
			ABOUT_URL= ABOUT_URL.replaceAll("NN", new StringBuilder().append(IJUNKONWN).toString());
	}
	//about界面中语言的设置
	protected void setAboutPageLanguage()
	{
        language = ConfigUtils.getLanguage();
        // Only "en" selects the English page; null or any other code, such as "fr", gives
        // "chinese".
        if(language!=null && language.equals("en"))
            ABOUT_URL= ABOUT_URL.replaceAll("AA", "english");
        else
            ABOUT_URL= ABOUT_URL.replaceAll("AA", "chinese");
    }
	private void setVersion()
	{
        String str_version = new StringBuilder().append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode()).toString();
        if(str_version!=null && str_version.length()>0)
        {
        	// VV receives the same version string the screen shows, for example "2.1.15".
        	ABOUT_URL= ABOUT_URL.replaceAll("VV", new StringBuilder().append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode()).toString());
        }
        else
        {
    		try 
    		{
    			String verName= this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				double versionCode= this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				double localVersion = Double.parseDouble(verName.split(" ")[0].trim());
	    		ABOUT_URL= ABOUT_URL.replaceAll("VV", new StringBuilder().append(versionCode).append(".").append(localVersion).toString());
			} 
    		catch (PackageManager.NameNotFoundException e) 
    		{
				e.printStackTrace();
			}
        }
	}
    /**
     * Called through the handler after a load without errors. It hides the local fallback, and it
     * reveals the web view only on the remote page, the one mode in which getAboutData starts a
     * load.
     */
    private void dismissDefualtViews() {
    	vLocalContainer.setVisibility(View.GONE);
    	if (!is_local_about && !is_galaxy_public) {
    		webview_about_main.setVisibility(View.VISIBLE);
		}
    	
	}
	/**
	 * Reached from onPageFinished after a failed load. It hides the web view and brings back the
	 * local container with the plain version, for example "2.1.15" without the V prefix.
	 */
	private void showDefualtViews() {

		if(!is_local_about || (is_local_about && is_galaxy_public) ){
		    webview_about_main.setVisibility(View.GONE);
		}
		vLocalContainer.setVisibility(View.VISIBLE);
	    String str_version = new StringBuilder().append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode()).toString();
	    txt_local_version.setText(str_version);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getAboutData( )
	{
		// Runs only on the remote path, where webview_about_main was looked up; the app cache
		// lives in the app's files directory plus CACHE_PATH.
		WebSettings webSettings_cache=webview_about_main.getSettings();  
		    
		webSettings_cache.setJavaScriptEnabled(true);  
		    
		//设置应用程序的缓存     
		webSettings_cache.setAppCacheEnabled(true);     
		String dir=getFilesDir().getAbsolutePath()+CACHE_PATH;     
		    
		//设置缓存路径     
		webSettings_cache.setAppCachePath(dir);     
		//设置缓存的模式     
		webSettings_cache.setCacheMode(WebSettings.LOAD_DEFAULT);    		

		webview_about_main.setWebViewClient(new WebViewClient()
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
				// Before following a link, prunes the cache folder using the 1L threshold. Calling
				// loadUrl and returning true keeps the navigation inside this WebView.
				clearCacheFolder(new File(getFilesDir().getAbsolutePath()+CACHE_PATH), 1L);
		        view.loadUrl(url);
		        return true;
		    }
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon)
		    {
		        super.onPageStarted(view, url, favicon);
		        // Each new load clears the flag, so an earlier failure cannot decide the outcome
		        // of this one.
		        is_error_page=false;
		    }
		     @Override  
		     public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
		     {				  
				  super.onReceivedError(view, errorCode, description, failingUrl); 
		          view.stopLoading();
		          view.clearView();
				  // Marks the load as failed so that onPageFinished shows the local fallback; the
				  // WEB_ERROR message itself triggers nothing in the handler.
				  is_error_page=true;
				  Message msg = handler.obtainMessage();
				  msg.what = WEB_ERROR;
				  handler.sendMessage(msg);
		     }

		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		        super.onPageFinished(view, url);
		        // On success the views are swapped through handler message 0; on failure the local
		        // views are restored directly.
		        if (!is_error_page) {
		        	Message msg = handler.obtainMessage();
		        	msg.what = 0;
		        	handler.sendMessage(msg);
				}else {
					showDefualtViews();
				}

		    }
		});
		webview_about_main.loadUrl(ABOUT_URL);

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// b records whether web history consumed the back press. Otherwise the key goes to the
    	// base class, which also covers the local layout, where webview_about_main stays null.
    	boolean b = false;

		 if ((keyCode == KeyEvent.KEYCODE_BACK)  && (webview_about_main!=null))
		 {
          if (webview_about_main.canGoBack())
          {
        	  webview_about_main.goBack();
        	  b=true;
          }
		 }
		 
		 if(!b)
		 {
			 b = super.onKeyDown(keyCode, event);	
		 }
		 
		 return b;
    }
    /**
     * 清除缓存数据，递归删除修改时间早于给定值的文件
     * @param dir 文件缓存目录
     * @param numDays 修改时间早于此值的文件会被删除
     * @return 删除的文件数
     */
    private int clearCacheFolder(File dir, long numDays) 
    {
    	int deletedFiles = 0;  
        if (dir!= null && dir.isDirectory()) 
        {  
            try {
                File[] children = dir.listFiles();
                // Subdirectories are emptied first so that the directory itself can then pass the
                // age test and be deleted. Deleting a directory that is still non-empty fails and
                // is not counted.
                for (File child : children) {  
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }  
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {  
                            deletedFiles++;
                        }  
                    }  
                }  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        return deletedFiles;  
    }
}
