/*
 * Walks the user through learning one key, named by the rc_id and key_id extras, on the device
 * given by "handle". The key is treated as user-defined or fixed according to fix_key. The step
 * button calls ClRcStartLearn, and event 1265 moves the page to step 1. Pressing again stops
 * learning and returns to step 0. Event 1268 arms success, after which an event 4 whose device
 * data shows the key has a code announces success and closes the page. Back navigation stops
 * learning only while on step 1.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class KeyLearningActivity extends BaseActivity{
	/**
	 * Per-step views filled in initSubView, where index i belongs to step i; each list holds
	 * exactly two entries, matching stepNum.
	 */
	private ArrayList<RelativeLayout> rlSteps = new ArrayList<RelativeLayout>(); 
	private ArrayList<TextView> tvSteps = new ArrayList<TextView>(); 
	private ArrayList<ImageView> ivSteps = new ArrayList<ImageView>(); 
	private TextView tvStepContent;
	private ImageView ivStepContent;
	private Button btStep;
	private int handle = 0;
	
	/**
	 * Button label and content image per step, indexed by step; each holds exactly stepNum
	 * entries.
	 */
	private ArrayList<String> btText = new ArrayList<String>(); 
	private ArrayList<Integer> ivContentRid = new ArrayList<Integer>(); 
	private String[] contents;
	private String[] titles;
	private byte rcId = 0;
	private byte keyId = 0;
	private boolean fixKey = false;
	private String[] fixKeyNames;
	
	/**
	 * 0 before learning is requested, 1 after event 1265; enterStep(stepNum) finishes the activity
	 * instead of storing a displayable step.
	 */
	private int learnStep = 0;
	private int stepNum = 2;
	/**
	 * Set by event 1268 and not cleared anywhere in this class, so any later event 4 with a
	 * learned code ends the page.
	 */
	private boolean success = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntenData();
		initData();
		setContentView(R.layout.page_key_learning);
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(dev != null && dev.airPlug != null)
        {
        	if(!fixKey)
        	{
        		RcUserKeyInfo key = dev.airPlug.findUserKey(rcId, keyId);
		        if(key != null && key.name != null)
		        {
		        	this.setTitle(key.name);
		        }
        	}
        	else
        	{
        		// Fixed keys are titled from wk_eh_fix_keys at the index that fixKeyIdNameIndex
        		// picks.
        		this.setTitle(fixKeyNames[fixKeyIdNameIndex(rcId, keyId)]);
        	}
        }
		enterStep(0);
	}
	
	/**
	 * Chooses the table by which remote rcId matches, with stb_info checked before tv_info. A
	 * missing device or remote, or an rcId matching neither, yields index 0.
	 */
	int fixKeyIdNameIndex(int rcId, int keyId)
	{
	    int ret = 0;
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null){
		    if(dev.airPlug.priv_rc.stb_info != null 
	            && dev.airPlug.priv_rc.stb_info.d_id == rcId)
	        {
	            ret = fixStbKeyIdNameIndex(keyId);
		    }
		    else if (dev.airPlug.priv_rc.tv_info != null 
		            && dev.airPlug.priv_rc.tv_info.d_id == rcId) 
		    {
		        ret = fixTvKeyIdNameIndex(keyId);
		    }
		}
	    
	    return ret;
	}
	
	/**
	 * Unlisted key ids return 0, so they share a name with key 0; for example, key 31 gives 16 and
	 * key 5 gives 0.
	 */
	static int fixTvKeyIdNameIndex(int fixKeyId)
	{
	    int ret = 0;
        switch(fixKeyId)
        {
        case 0:
            ret = 3;
            break;
        case 31:
            ret = 16;
            break;
        case 33:
            ret = 11;
            break;
        case 34:
            ret = 12;
            break;
        case 37:
            ret = 15;
            break;
        default:
            break;
        }
        
        return ret;
	}
	
	/**
	 * Key 17 gives 6 and key 22 gives 0. Any unlisted id, such as 40, also returns 0 and so shares
	 * key 22's name.
	 */
	static int fixStbKeyIdNameIndex(int fixKeyId)
	{
	    int ret = 0;
        switch(fixKeyId)
        {
        case 12:
            ret = 3;
            break;
        case 13:
            ret = 13;
            break;
        case 14:
            ret = 14;
            break;
        case 15:
            ret = 11;
            break;
        case 16:
            ret = 12;
            break;
        case 17:
            ret = 6;
            break;
        case 18:
            ret = 8;
            break;
        case 19:
            ret = 5;
            break;
        case 20:
            ret = 7;
            break;
        case 21:
            ret = 4;
            break;
        case 22:
            ret = 0;
            break;
        case 23:
            ret = 1;
            break;
        case 29:
            ret = 9;
            break;
        case 30:
            ret = 10;
            break;
        case 46:
            ret = 2;
            break;
        default:
            break;
        }
        
        return ret;
	}
	
	private void stopLearning()
	{
    	// Only step 1 has a learn in progress to cancel; on step 0 nothing is sent.
    	if(learnStep == 1)
    	{
			CLib.ClRcStopLearn(handle, rcId, keyId);
    	}
	}
	
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
    	stopLearning();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopLearning();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		rlSteps.add((RelativeLayout)findViewById(R.id.rl_step1));
		rlSteps.add((RelativeLayout)findViewById(R.id.rl_step2));
		
		ivSteps.add((ImageView)findViewById(R.id.iv_step1));
		ivSteps.add((ImageView)findViewById(R.id.iv_step2));
		
		tvSteps.add((TextView)findViewById(R.id.tv_step1));
		tvSteps.add((TextView)findViewById(R.id.tv_step2));
		tvStepContent = (TextView)findViewById(R.id.tv_step_content);
		ivStepContent = (ImageView)findViewById(R.id.iv_step_content);


		btStep =  (Button)findViewById(R.id.step_btn);
		
		// titles must hold at least two entries, one for each step row.
		for(int i = 0 ; i < tvSteps.size() ; i++){
			tvSteps.get(i).setText(titles[i]);
		}
		
		setOnClickListner(btStep);
	}
	
	private void getIntenData(){
		Bundle bundle=getIntent().getExtras();
		// Finishing does not stop onCreate. It carries on with handle, rcId and keyId at 0 and
		// fixKey false.
		if(bundle == null){
			finish();
			return ;
		}
		handle = bundle.getInt("handle");
		rcId = bundle.getByte("rc_id");
		keyId = bundle.getByte("key_id");
		fixKey = bundle.getBoolean("fix_key");
	}
	
	private void initData(){
		contents = getResources().getStringArray(R.array.wk_eh_learn_steps_content);
		titles = getResources().getStringArray(R.array.wk_eh_learn_steps_title);
		fixKeyNames = getResources().getStringArray(R.array.wk_eh_fix_keys);
		
		btText.add(getString(R.string.keylearn_action_start));
		btText.add(getString(R.string.keylearn_action_stop));
		
		ivContentRid.add(R.drawable.wukong_eh_learn_step1);
		ivContentRid.add(R.drawable.wukong_eh_learn_step2);
	}
	
	/**
	 * For a step below stepNum, rows 0..step are shown and step images appear only for earlier
	 * steps. For example, step 1 shows both rows, the first image, and index-1 content, picture
	 * and button label. Any larger step finishes.
	 */
	private void enterStep(int step){
		learnStep = step;
		if( learnStep < stepNum ){
			for(int i = 0 ; i < rlSteps.size() ; i++){
				if( i <= step ){
					rlSteps.get(i).setVisibility(View.VISIBLE);
				}else{
					rlSteps.get(i).setVisibility(View.GONE);
				}
			}
			for(int i = 0 ; i < ivSteps.size() ; i++){
				if( i < step ){
					ivSteps.get(i).setVisibility(View.VISIBLE);
				}else{
					ivSteps.get(i).setVisibility(View.GONE);
				}
			}
			tvStepContent.setText(contents[step]);
			
			ivStepContent.setImageResource(ivContentRid.get(step));
			btStep.setText(btText.get(step));
		}else{
			finish();
		}
	}
	
	private void onClickStep(){
		// From step 0 the click only requests learning; the move to step 1 waits for event 1265.
		// From step 1 it stops and resets to step 0 immediately.
		int nextStep = learnStep + 1;
		switch(nextStep){
		case 1:
			CLib.ClRcStartLearn(handle, rcId, keyId);
			break;
		case 2:
			CLib.ClRcStopLearn(handle, rcId, keyId);
			enterStep(0);
			break;
		}
	}
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		final int vid = v.getId();
		if( vid == R.id.step_btn ){
			onClickStep();
		}
	}
	
	private boolean checkRcData(DevInfo dev)
	{
		boolean ret = false;
		// A learn result is read only when priv_rc.stb_info or priv_rc.tv_info is present,
		// whichever remote rcId names.
		if(dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && (dev.airPlug.priv_rc.stb_info != null || dev.airPlug.priv_rc.tv_info != null) )
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Looks in the fixed or user key table according to fixKey. It is true only when the key is
	 * found and has_code is set.
	 */
	private boolean checkLearnResult(DevInfo dev)
	{
		boolean ret = false;
		if(checkRcData(dev))
		{
			if(fixKey)
			{
				RcFixedKeyInfo keyInfo = dev.airPlug.findFixKey(rcId, keyId);
				if(keyInfo != null && keyInfo.has_code )
				{
					ret = true;
				}
			}
			else
			{
				RcUserKeyInfo keyInfo = dev.airPlug.findUserKey(rcId, keyId);
				if(keyInfo != null && keyInfo.has_code )
				{
					ret = true;
				}
			}
		}
		return ret;
	}
	

	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
	    // Events are handled whatever obj_handle they carry, and super is not called.
	    Log.Activity.d("xxxddd key learn event = " + event);
	    switch (event) {
	    case 4:
	    {
	        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			checkStatus(event, obj_handle, dev);
			// Both conditions are needed: 1268 must have arrived earlier, and the refreshed device
			// must already show the code.
			if(success && checkLearnResult(dev))
			{
				AlertToast.showAlert(KeyLearningActivity.this, getString(R.string.airplug_learn_key_success));
				enterStep(stepNum);
			}
	    }
            break;
	    case 1265:
			enterStep(1);
			break;
        case 1268:
        	success = true;
        	break;
        case 1266:
			AlertToast.showAlert(KeyLearningActivity.this, getString(R.string.airplug_learn_key_busy));
			enterStep(0);
			break;
		case 1267:
			AlertToast.showAlert(KeyLearningActivity.this, getString(R.string.airplug_learn_key_timeout));
			// A timeout closes the page, whereas 1266 and 1298 return to step 0 for another try.
			enterStep(stepNum);
			break;
		case 1298:
			AlertToast.showAlert(KeyLearningActivity.this, getString(R.string.airplug_learn_key_fail));
			enterStep(0);
			break;
	    default:
	        break;
	    }
	}
}
