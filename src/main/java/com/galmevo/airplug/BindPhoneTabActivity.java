package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

/**
 * The phones asking to be bound to the device named by "handle" (shown when "view_apply" is
 * set, as the bind prompt opens it).
 */
public class BindPhoneTabActivity extends BaseActivity {
	private int handle;
	private TextView tvDesc;
	private ListView lvApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.bind_phone_apply));
		if (getIntent().getBooleanExtra("view_apply", false)) {
			refreshApply();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvDesc = (TextView) findViewById(R.id.tv_airplug_desc);
		lvApply = (ListView) findViewById(R.id.lv_airplug_list);
	}

	private void refreshApply() {
		BindPhone bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		ArrayList<String> rows = new ArrayList<String>();
		if (bindInfo != null && bindInfo.items != null) {
			for (BindPhone.Item item : bindInfo.items) {
				rows.add(item.phone_number + "  " + TimeUtils.getDateBySec(item.timestamp) + "\n" + item.bind_message);
			}
		}
		tvDesc.setText(getString(R.string.bind_resave_tip).replace("XX", String.valueOf(rows.size())));
		lvApply.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 20 && obj_handle == handle) {
			refreshApply();
		}
	}
}
