/*
 * Shows a picture in a PictureScanView and sends the colour picked on it to an RF light. The
 * intent's remote id and group id choose the target: both 0 means a single lamp, a non-zero group
 * id means a group, and otherwise it is a remote key. initDevInfo finds the RFLightState when the
 * page is created and again before each send. When it finds none, it closes the page. The picture
 * comes from the album through showPickPictureDialog and onActivityResult.
 */
package com.galmevo.rf.light;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.PictureScanView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.InputStream;

/**
 * 图片取色: the picture tab of an RF light (single lamp, group or remote key). The user picks a
 * picture (the tab's add button) and touches it; the colour under the finger is sent to the light.
 */
public class RFLightPictureColorPickActivity extends BaseActivity {
	private static final int REQUEST_PICK_PICTURE = 1;

	private PictureScanView pictureView;
	private DevInfo devInfo;
	private RFLightState lampInfo;
	private int handle;
	private int rmtId;
	private int groupId;
	private byte keyId;
	private int lampType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			rmtId = extras.getInt("remote_control_id");
			keyId = extras.getByte("key_id");
			// The lamp type defaults to 3 when absent, and initDevInfo replaces a 0 with the
			// state's own lamp type.
			lampType = extras.getInt("lamp_type", 3);
			groupId = extras.getInt("group_id", 0);
		}
		// When no light state is found, initDevInfo has already called finish, so no view is
		// built.
		if (initDevInfo()) {
			FrameLayout ff = new FrameLayout(this);
			ff.setBackgroundColor(0xff000000);
			pictureView = new PictureScanView(this);
			pictureView.setDescText(getString(R.string.rf_light_pick_picture_tip));
			pictureView.setOnColorPickedListener(new PictureScanView.ColorPickedListener() {
				@Override
				public void onColorPickedListener(int color, boolean isLast) {
					// Only a call with isLast true sends, so the light gets one command per pick
					// rather than one per move.
					if (isLast) {
						sendColor(color);
					}
				}
			});
			ff.addView(pictureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setImmerseAdjustEnable(true);
			setTabImmerseStyle(true);
			setContentView(ff);
			setTitleVisibility(getIntent().getBooleanExtra("ShowTitle", false));
		}
	}

	private boolean isSingleLight() {
		return rmtId == 0 && groupId == 0;
	}

	/** As the scene tab: a group or remote key shares the colour panel's state, a lamp has its own. */
	private boolean initDevInfo() {
		if (!isSingleLight()) {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			// For a group or remote the state is kept once set. It is first taken from the control
			// page's shared state, or else is a fresh state of lampType. When devInfo is null it
			// stays null and the page closes.
			if (lampInfo == null && devInfo != null) {
				lampInfo = RFLightControlActivity.globleLampInfo;
				if (lampInfo == null) {
					lampInfo = new RFLightState(lampType);
				}
			}
		} else {
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				devInfo = slave.dev_info;
				// A slave's private data is used as the light state only for dev_type 1 or 20.
				if (slave.rfdev != null && (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20)) {
					lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
				}
			}
		}
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		} else if (lampType == 0) {
			lampType = lampInfo.lamp_type;
		}
		return lampInfo != null;
	}

	/** Opens the album; the tab's add button calls it. */
	public void showPickPictureDialog() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = null;
			// Any exception while opening or reading the picture is logged and leaves bitmap null,
			// which shows the failure toast.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.Activity.e("picture unreadable: " + e);
			}
			if (bitmap != null) {
				pictureView.setImageBitmap(bitmap);
				pictureView.setDescText(null);
			} else {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
	}

	private void sendColor(int color) {
		if (!initDevInfo()) {
			return;
		}
		// For a lamp without RGB support, a message is shown and nothing is sent.
		if (lampInfo.isNotSupportRGBColor(lampType)) {
			showErrTopMessage(getString(R.string.rf_light_not_support_rgb));
			return;
		}
		// The state is switched to RGB mode, powered on and given the control page's brightness
		// values. Then the whole object is passed to the send call for the chosen target.
		lampInfo.setRGB(color);
		lampInfo.modeId = RFLightState.RF_LIGHT_RGB_MODEID;
		lampInfo.power = true;
		lampInfo.l = lampInfo.getLightValues(RFLightControlActivity.globleLightValues);
		lampInfo.ctrl_mode = RFLightState.LED_UI_RGB;
		int ret;
		if (!isSingleLight()) {
			if (groupId != 0) {
				ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
			} else {
				ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
			}
		} else {
			ret = lampInfo.setLightState(handle);
		}
		CLib.showRSErro(getBaseContext(), ret);
	}
}
