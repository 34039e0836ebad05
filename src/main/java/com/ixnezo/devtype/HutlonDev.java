/*
 * Models a lock sub-device whose control page is opened only after an admin-password login.
 * gotoControlPage shows a password dialog; on OK it calls the native login with the bundle's
 * "handle". If the request is accepted, it installs a MyHandler as the library's global
 * ServiceHandler and builds the handler field. Lock events then flow from the native library to
 * MyHandler, which maps the event code to message 0 or 1 and posts it to handler. Handler then
 * opens HutlonTabActivity with the original bundle or shows a failure. The device reports no power
 * state and cannot be switched.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;

import java.util.ArrayList;

public class HutlonDev extends RFSlaveDev {
	/**
	 * Shared between the dialog's click listener, which replaces it on each accepted login
	 * attempt, and MyHandler, which posts to it; it stays null until the first accepted attempt.
	 */
	private Handler handler;
	
	public HutlonDev(int[] devTypes, ArrayList<String> ids) {
        super(devTypes, ids);
    }
	public HutlonDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	@Override
	public Class<?> getHistoryActivity() {
		return HutlonTabActivity.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_hutlon_lock;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.hutlon_dev_icon;
	}
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.hutlon_in_gw_icon;
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	@Override
	public void gotoControlPage(final BaseActivity curActivity, final Bundle b) {
		CustomDialog alterDialog = new CustomDialog(curActivity);
		 alterDialog.setTitleLineVisible(false);
		 alterDialog.setBtnTextColor(curActivity.getResources().getColor(R.color
					.strip_text));
		 LayoutInflater inflater = curActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_alter_name, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.custom_edittext_title);
        tvTitle.setText(curActivity.getResources().getString(R.string
				.hutlon_admin_pwd));
        alterDialog.setView(view);
        alterDialog.setDialogLineColor(curActivity.getResources().getDrawable(R.drawable
				.dialog_line));
        final EditText pwdEt = (EditText)view.findViewById(R.id.user_detail_alter_name);
        // Masks the typed admin password.
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alterDialog.setPositiveButton(curActivity.getResources().getString(R.string
				.common_ok), new CustomDialogInterface.
        		OnClickListener() {
            
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
            	int h = b.getInt("handle");
            	String pwd = pwdEt.getText().toString();
            	// A non-zero return means the request was refused at once; zero only means the
            	// login was started, and the real outcome arrives later as a lock event.
            	int ret = CLib.ClHtlAdminLogin(h, pwd);
            	if(ret != 0){
            		AlertToast.showAlert(curActivity, curActivity.getResources().getString(R
		      				.string.info_login_err));
            	}else{
            		AlertToast.showShortAlert(curActivity, curActivity.getResources().getString(R
			      				.string.sys_dev_state_logining));
            		//注册锁事件的回调
                	MyHandler mHandler = new MyHandler();
                	// The callback is registered before the handler field is built, but both
                	// happen in this one click callback; MyHandler dereferences the field, so it
                	// must be assigned before any event reaches MyHandler.
                	CLib.ServiceHandler = mHandler;
            		 handler = new Handler() {  
                         @Override  
                         public void handleMessage(Message msg) {  
                             switch (msg.what) {  
                             case 0:
                            	 AlertToast.showAlert(curActivity, curActivity.getResources().getString(R
			      				.string.login_success));
                    			// The same bundle that opened the dialog, including "handle", is
                    			// passed on to the tab page.
                    			Intent intent = new Intent();
                    			intent.putExtras(b);
                    			intent.setClass(curActivity, HutlonTabActivity.class);
                    			curActivity.startActivity(intent);
                                break;  
                            case 1:
                            	AlertToast.showAlert(curActivity, curActivity.getResources().getString(R
			      				.string.login_failed));
                                break;  
                             }    
                         }      
                     };  
            	}
            }
        });
        
        alterDialog.setNegativeButton(curActivity.getResources().getString(R.string
				.common_cancle), null);
        alterDialog.show();
	}
	
	public class MyHandler extends Handler {
	    public MyHandler() {
	    }
	    public MyHandler(Looper L) {
	        super(L);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        int event_type;
	        // The event code travels in the message's data bundle under "event", not in msg.what;
	        // codes other than the two handled are only logged.
	        event_type = msg.getData().getInt("event");
	        Log.i("msg","event:"+event_type);
	        // 1218: admin password accepted, 1219: admin password wrong
	        switch (event_type) {
	            case 1218:
	            	handler.sendEmptyMessage(0);
	            	break;
	            case 1219:
	            	handler.sendEmptyMessage(1);
	            	break;
	            default:
	              break;
	        }
	       }
	}
	
	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		// Falls back to the online label whenever the parent supplies no text.
		String s = super.getDevDescText(ctx, dev);
		if(s == null){
			s = ctx.getString(R.string.sys_dev_state_online);
		}
		return s;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
}
