/*
 * Lets the user pick a motor orientation (type) and a look (style) for the RF curtain slave named
 * by the "handle" extra, then sends both to the native library and opens the curtain control tabs.
 * The slave and its virtual DevInfo are resolved in onCreate before the layout is set, and
 * initSubView starts with the confirm button disabled. Each option tap stores its byte and
 * recolours its pair of options; the button is enabled only once both bytes have left
 * INVALID_PARAM. On success the choice is added to the incoming extras and passed on; library
 * events 1, 2, 3 and 11 re-resolve the slave and hand it to checkStatus.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ZhCurtainTypeSelectActivity extends BaseActivity
{
	/**
	 * Sentinel for "not chosen yet"; -1 is a constant that fits in a byte, so it can be stored in
	 * mType and mStyle.
	 */
	public static final int INVALID_PARAM = -1;
	private Bundle mExtras;
	private DevInfo mDev;
	private Slave    mSlave;
	private  int    mHandle;
	
	private RelativeLayout mLayoutUpDown;
	private RelativeLayout mLayoutLeftRigth;
	private TextView             mTvUpDown;
	private TextView             mTvUpDownDesc;	
	private TextView             mTvLeftRight;
	private TextView             mTvLeftRightDesc;
	private TextView             mTvCurtain;
	private TextView             mTvScreen;
	private Button               mBtnOk;
	
	/**
	 * When checkBtnEnable compares this byte with the int sentinel, the byte -1 widens back to -1,
	 * so the test holds until a tap stores 0 or 1.
	 */
	private byte mType = INVALID_PARAM;
	private byte mStyle = INVALID_PARAM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resolves the slave before the layout is inflated, so the title and the control calls
		// have a handle to work with.
		getExtraData();
		setContentView(R.layout.activity_curtain_type_select);
	}
	
    private void getExtraData() {
        // With no extras the handle stays 0, refreshData is skipped, mSlave stays null and the
        // title falls back to the generic list title.
        mHandle = 0;
        mExtras = getIntent().getExtras();
        if (mExtras != null) {
        	mHandle = mExtras.getInt("handle");
            refreshData();    
        }
    }

    private void refreshData() {
    	// If the lookup returns null, mDev keeps its previous value (null on first call).
    	mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (mSlave != null) {
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, mSlave.dev_info);
        }
    }
    
	@Override
	protected void initSubView()
	{
		if(mSlave != null){
			setTitle(ZhCurtainDevUtils.getShowNameByType(mSlave).toString());
		}else{
			setTitle(getString(R.string.curtain_dev_list_title));
		}
		
		mLayoutUpDown = (RelativeLayout)findViewById(R.id.rl_curtain_updown);
		mLayoutLeftRigth = (RelativeLayout)findViewById(R.id.rl_curtain_leftright);
		mTvUpDown = (TextView)findViewById(R.id.tv_curtain_type_updown);
		mTvUpDownDesc = (TextView)findViewById(R.id.tv_curtain_type_updown_desc);
		mTvLeftRight = (TextView)findViewById(R.id.tv_curtain_type_leftright);
		mTvLeftRightDesc = (TextView)findViewById(R.id.tv_curtain_type_leftright_desc);
		mTvCurtain = (TextView)findViewById(R.id.tv_curtain_style_curtain);
		mTvScreen = (TextView)findViewById(R.id.tv_curtain_style_screen);
		mBtnOk = (Button)findViewById(R.id.btn_curtain_sel_type_ok);
		
		setSubViewOnClickListener(this.mLayoutUpDown);
		setSubViewOnClickListener(this.mLayoutLeftRigth);
		setSubViewOnClickListener(this.mTvCurtain);
		setSubViewOnClickListener(this.mTvScreen);
		setSubViewOnClickListener(this.mBtnOk);
		
		// Stays disabled until checkBtnEnable sees both a type and a style.
		mBtnOk.setEnabled(false);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		int resid = v.getId();
		
		// type: 1 up/down, 0 left/right; style: 0 curtain, 1 screen
		if(resid == R.id.rl_curtain_updown){
			setSelectedType((byte) 1);
		} else if(resid == R.id.rl_curtain_leftright){
			setSelectedType((byte) 0);
		}else if(resid == R.id.tv_curtain_style_curtain){
			setSelectedStyle((byte) 0);
		} else if(resid == R.id.tv_curtain_style_screen){
			setSelectedStyle((byte) 1);
		}  else if(resid == R.id.btn_curtain_sel_type_ok){
			gotoControlPage();
		}
	
	}
	
	/**
	 * Only 0 and 1 recolour anything; the chosen item gets a white background and dark text, the
	 * other a dark background and faded text.
	 */
	private void setSelectedType(byte type){
		mType = type;
		if(1 == type){
			mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.white));
			mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		}else if(type == 0){
			mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.white));
			checkBtnEnable();
		}
	}
	
	private void setSelectedStyle(byte style){
		mStyle = style;
		if(style == 0){
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.white));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		}else if(1 == style){
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.white));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		}
	}
	
	/**
	 * Example: tapping up/down sets mType=1 while mStyle is still -1, so the button stays off;
	 * tapping curtain then sets mStyle=0 and enables it.
	 */
	private void checkBtnEnable(){
		if(mType == INVALID_PARAM || mStyle == INVALID_PARAM){
			mBtnOk.setEnabled(false);
		}else{
			mBtnOk.setEnabled(true);
		}
	}
	
	private void gotoControlPage(){
		// A return of 0 means the library accepted the type and style; any other value shows a
		// failure toast and keeps the user on this page.
		int ret = CLib.ClZhMotorTypeSet(mHandle, mType, mStyle);
		if(ret == 0){
			mExtras.putBoolean("IsFromSelType", true);
			mExtras.putByte("SelType", mType);
			mExtras.putByte("SelStyle", mStyle);
			// The same bundle is reused, so the handle extra travels on to the tab page along with
			// the selection.
			UIHelper.showPage(this, ZhCurtainTabActivity.class, mExtras);
	    	finish();
		}else{
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
        	// The slave is re-resolved first so checkStatus sees the current DevInfo.
        	refreshData();
        	checkStatus(event,obj_handle,mDev);
        	break;
        default:
            break;
        }
	}
}
