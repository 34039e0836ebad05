/*
 * Builds one text row per pending bind request of the device, using the list CLib returns for the
 * handle, and shows the count in the page's description line. The list is built when the page
 * opens with view_apply and rebuilt on each event 20 for the same handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

/**
 * The phones asking to be bound to the device named by "handle" (shown when "view_apply" is
 * set, as the bind prompt opens it).
 */
public class BindPhoneTabActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.bind_phone_apply));
		if (getIntent().getBooleanExtra("view_apply", false)) {
			refreshApply();
		}
	}

	private void refreshApply() {
		BindPhone bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		ArrayList<String> rows = new ArrayList<String>();
		// A null result or a null item list leaves rows empty, so the tip then reads 0 and the
		// list is cleared.
		if (bindInfo != null && bindInfo.items != null) {
			for (BindPhone.Item item : bindInfo.items) {
				rows.add(item.phone_number + "  " + TimeUtils.getDateBySec(item.timestamp) + "\n" + item.bind_message);
			}
		}
		tvDesc.setText(getString(R.string.bind_resave_tip).replace("XX", String.valueOf(rows.size())));
		showRows(rows);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other handles are ignored, so activity on another device does not reload this
		// list.
		if (event == 20 && obj_handle == handle) {
			refreshApply();
		}
	}
}
