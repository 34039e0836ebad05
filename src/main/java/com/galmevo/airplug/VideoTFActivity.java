/*
 * Looks up the camera for the handle extra and shows its name as the title, plus a text for the
 * recording state of its first online slave. It repeats this whenever a callback for that handle
 * arrives.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;

/**
 * 摄像头录像: the camera ("handle") and whether its card holds recordings.
 */
public class VideoTFActivity extends BaseActivity {
	private TextView txt_state;
	private int handle;

	@Override
	protected void initSubView() {
		txt_state = (TextView) findViewById(R.id.txt_video_tf_state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_video_tf);
		handle = getIntent().getIntExtra("handle", 0);
		refresh();
	}

	private void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null) {
			txt_state.setText(R.string.sys_dev_offline);
			return;
		}
		setTitle(WuDev.getWuDevName(dev));
		Slave video = dev.getFirstOnlineSlave();
		// The offline text appears when the device is missing, not online, or has no online slave.
		// has_video_record is read only in the other case.
		if (!dev.is_online || video == null) {
			txt_state.setText(R.string.sys_dev_offline);
		} else {
			txt_state.setText(video.has_video_record ? R.string.video_tf_has_record : R.string.video_tf_no_record);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Every event for this handle triggers a refresh, whatever kind of event it is.
		if (obj_handle == handle) {
			refresh();
		}
	}
}
