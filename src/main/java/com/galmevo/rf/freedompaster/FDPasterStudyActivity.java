/*
 * Signal-learning screen for an RF device. It reads the handle, device type and serial number from
 * the intent. On each resume it looks up the object for the handle and follows it to the pairing
 * state held in the Slave's RF private data, disabling the confirm button when that state is
 * found. Callbacks with events 1–4 or 11 enable and register the button, switch the picture to the
 * finished image and pass devInfo to checkStatus. Event 1298 shows a failure toast.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPasterStudyActivity extends BaseActivity {

	private ImageView mIvFdpAircondition = null;
	private Button mBtnSureSignal = null;

	/**
	 * Read from the extra "handle"; Bundle.getInt gives 0 when the key is missing.
	 */
	private int handle = 0;
	private int mDevType = 0;
	private long mDevSn = 0;
	private DevInfo devInfo = null;
	private RfWukongPair rfWukongPair = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_study);
		setTitleVisibility(true);
		setTitle(getString(R.string.study_signal));
	}

	private void getExtraData() {

		Bundle Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			mDevType = Extras.getInt("devType", 0);
			mDevSn = Extras.getLong("sn");
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mIvFdpAircondition = (ImageView) subFindViewById(R.id.fdp_iv_aircondition);
		mBtnSureSignal = (Button) subFindViewById(R.id.fdp_btn_sure_signal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button stays disabled until a callback calls gotoMakeSureSignal.
		if (initDevInfo()) {
			mBtnSureSignal.setEnabled(false);
		}
	}

	private void gotoMakeSureSignal() {
		mBtnSureSignal.setEnabled(true);
		// The button is registered with the base class only once one of the listed callbacks has
		// arrived.
		setSubViewOnClickListener(mBtnSureSignal);
		mIvFdpAircondition.setImageResource(R.drawable.ic_fdp_study_finish);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		switch (vId) {

		case R.id.fdp_btn_sure_signal:
			break;
		default:
			break;
		}
	}

	private boolean initDevInfo() {

		// rfWukongPair is never cleared here, so once a pairing state is found the result stays
		// true even if later lookups fail.
		Obj obj = UserManager.getObjByHandle(handle, this.isPhoneUser);

		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {	
				Slave slave = (Slave)obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null ) {
					// For this device, dev_priv_data is cast to RfWukongInfo to reach its
					// match_stat.
					RfWukongInfo rfWukongInfo = (RfWukongInfo)slave.rfdev.dev_priv_data;
					if (rfWukongInfo != null && rfWukongInfo.match_stat != null) {
						rfWukongPair = rfWukongInfo.match_stat;
					}
				}
			}
		}

		return rfWukongPair != null ? true : false;
	}

	private void refreshUI() {

	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:		
		case 3:
		case 4:
		case 11:
			refreshUI();
			gotoMakeSureSignal();
			// 统一回调函数
			checkStatus(event, obj_handle, devInfo);
			break;
		case 30:
			refreshUI();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			refreshUI();
			break;
		default:
			break;
		}
	}
}
