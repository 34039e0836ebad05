/*
 * Screen with a name input and an OK button. initSubView looks up both views and registers the
 * button with the base class. The base class routes clicks to baseViewOnClickListerCallBack, which
 * reads the entered text only when the clicked view's id is the OK button.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.view.CustomEditTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPSetButtonNameActivity extends BaseActivity {

	private Button mBtnSure = null;
	private CustomEditTextView mEdtInput = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fdp_set_button_name);
		
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mBtnSure = (Button) subFindViewById(R.id.fdp_btn_ok);
		mEdtInput = (CustomEditTextView) subFindViewById(R.id.fdp_edt_name);
		setSubViewOnClickListener(mBtnSure);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		
		if (vId == R.id.fdp_btn_ok) {
			String buttonName = mEdtInput.getEditTextContent();
		}
		
	}


	
}
