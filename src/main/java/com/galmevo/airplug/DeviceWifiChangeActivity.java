/*
 * Asks the native CLib layer to reset the Wi-Fi of the device named by the "handle" extra to the
 * phone's current SSID and a typed password. onCreate alerts and finishes unless
 * wifiConnect.checkState() is 3 and isIn5GFreq rejects the SSID; otherwise it fills the SSID label
 * and looks up the device. The change button, or the empty-password confirmation dialog, leads to
 * sendCmd. That method prefers the raw SSID bytes over the string. Outcomes arrive later through
 * CallbackHandler: event 1297 shows success and closes, while 1298 shows failure and keeps the
 * page open.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class DeviceWifiChangeActivity extends BaseActivity {

	/**
	 * Set only by refreshDev and handed unchanged to checkStatus; it stays null when no user owns
	 * the handle or onCreate finished early.
	 */
	private DevInfo dev;
	/**
	 * Octet form of the SSID; whenever it is non-empty, sendCmd sends it instead of the string
	 * form.
	 */
	private byte[] rawSsid;
	private String ssid;
    private String pwd;
    /**
     * From the "handle" extra, 0 when absent; CallbackHandler compares it with obj_handle.
     */
    private int handle;

	private TextView txtSsid;
	private EditText edtPwd;
	private ImageView imgWifi;
	private Button btnChange;
    private UserManager userManager;
    private WifiConnect wifiConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_reset_ssid);
		setTitle(getString(R.string.page_dev_reset_device_wifi));
		
		handle = getIntent().getIntExtra("handle",0);
		wifiConnect = new WifiConnect(getApplicationContext());

		//没有连上wifi 直接提示不能改。
		if( wifiConnect.checkState() != 3 )
		{
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			finish();
		}
		else
        {
        	rawSsid = wifiConnect.getOctetSSid();
        	ssid = wifiConnect.getSSID();
        	// A network flagged by isIn5GFreq is refused with the remind_content3 alert before any
        	// device lookup.
        	if( wifiConnect.isIn5GFreq(ssid) )
        	{
				AlertToast.showAlert(DeviceWifiChangeActivity.this,getString(R.string.remind_content3));
				finish();
        	}
        	else
        	{
		        userManager = UserManager
				.sharedUserManager();
				setTxtSsid();
				refreshDev();
        	}
        	
        }
	}
	
	@Override
	protected void onStart(){
	    super.onStart();
	    // Runs on every start, so the status check sees whatever dev refreshDev last found,
	    // possibly null.
	    checkStatus(0, handle, dev);
	}
	
	/**
	 * Phone users read the device straight from CLib by handle. Other users go through the owning
	 * UserInfo's master device, and dev keeps its old value when no user has this handle.
	 */
	private void refreshDev()
	{
	    UserInfo user;
	    if(isPhoneUser){
	        dev = CLib.DevLookup(handle);
	    }else{
	    	user = userManager.findUserByHandle(handle);
	    	if(user != null){
	    		dev = user.getMasterDeviceInfo();
	    	}
	    }
	}

	@Override
	protected void initSubView(){
		super.initSubView();
		imgWifi = (ImageView) findViewById(R.id.imgv_reset_ssid);
		txtSsid = (TextView) findViewById(R.id.txtv_ssid);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		btnChange = (Button) findViewById(R.id.btn_change);

        AppStyleManager.setEditTextStyle(this, edtPwd);
        AppStyleManager.setBtnClickSelectorStyle(this, btnChange);
		imgWifi.setColorFilter(main_color);
		imgWifi.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0, 2));

		setSubViewOnClickListener(btnChange);
		setSubViewOnClickListener(imgWifi);
	}
	

	private void setTxtSsid(){
	    // Both SSID forms are re-read only while checkState() is still 3, so a refresh after
	    // losing Wi-Fi keeps the earlier values. The label is left untouched for a null or "NULL"
	    // name.
	    if( wifiConnect.checkState() == 3 ){
			ssid = wifiConnect.getSSID();
        	rawSsid = wifiConnect.getOctetSSid();
        	if( ssid != null && !ssid.equals("NULL")) {
        		txtSsid.setText(ssid);
        	}
	    }
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if (vid == R.id.imgv_reset_ssid) {
			refreshSSID();
		} else if (vid == R.id.btn_change) {
			onClickChange();
		}
	}

	private void refreshSSID() {
		setTxtSsid();
	}

	private void onClickChange() {	    
		// Read into the field so that the dialog path, which calls sendCmd later, sends the same
		// password.
		pwd = edtPwd.getText().toString() ;
	    ViewUtils.tryHideSoftInput(this, getCurrentFocus());

		// An empty password is not sent at once; the user must confirm it in the dialog first.
		if( TextUtils.isEmpty(pwd) )
		{
			//显示弹出对话框
			showWifiPwdConfirDialog();
		}
		else
		{
			sendCmd();
		}
	}
	
	
	/**
	 * 密码为空时的确认对话框
	 */
	private void showWifiPwdConfirDialog() {
		View view = getLayout(R.layout.pop_tips_nopwd);
		TextView txt_ssid = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
		txt_ssid.setText(ssid);     
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56)*4);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(view);
		cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// pwd is still the empty string read in onClickChange.
				sendCmd();
				cDialog.dismiss();
			}
		});
		
		cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					cDialog.dismiss();
				}
		});
		cDialog.show();
	}	

	private void showComfirDialog() {
		CustomDialog diag = new CustomDialog(this);
		diag.setTitle(getString(R.string.warn)).
		setMessage(getString(R.string.slave_resetwifi_sure)).
		setCancelable(true).
		setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				sendCmd();
			}
		}).
		setNegativeButton(getString(R.string.slave_reboot_cancel), null).
		show();
		
		
	}
	/**
	 * A non-empty byte array takes priority: a 6-byte rawSsid goes through ClResetDevWifiRaw even
	 * when ssid is also set. Null or zero length falls back to the string call. A non-zero return
	 * is shown immediately through showRSErro; success is only reported through CallbackHandler.
	 */
	private void sendCmd(){
	    int ret;
	    if(rawSsid != null && rawSsid.length >0){
	        ret = CLib.ClResetDevWifiRaw(handle, rawSsid, pwd);
	    }else{
	        ret = CLib.ClResetDevWifi(handle, ssid, pwd);
	    }
        if (ret != 0){
            CLib.showRSErro(getBaseContext(),ret);
        }
	}
	
	@Override
	protected void CallbackHandler(int event,int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other handles are ignored, except that phone users act on every event.
		if( handle == obj_handle || isPhoneUser ){
		    switch (event) {
		    case 4:
				// The device is re-read before the status check so checkStatus sees current data.
				refreshDev();
				checkStatus(event, obj_handle, dev);
	            break;
		//修改ssid成功
		    case 1297:
		    	AlertToast.showAlert(DeviceWifiChangeActivity.this, getString(R.string.common_success));
		        finish();
		        break;
		    case 1298:
				AlertToast.showAlert(DeviceWifiChangeActivity.this, getString(R.string.common_changewifi_failed));
		        break;
		    default:

		        break;
		    }
		}
	}
}
