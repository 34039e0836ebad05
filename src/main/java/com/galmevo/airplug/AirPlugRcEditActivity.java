/*
 * Lists the fixed keys and then the user keys of the remote that rc_id selects in the device's
 * private remote data, marking keys that have no learnt code. A tapped key opens
 * KeyLearningActivity. keys holds the key objects in the same order as the shown rows, so a list
 * position picks the matching key. The list is rebuilt on every resume and on event 4 for this
 * handle, so keys learnt on the other page show on return.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * The keys of one remote of the air plug ("handle", "rc_id", "panel_type" 1 TV or 2 set-top box)
 * and whether each has its code; a key opens KeyLearningActivity to learn it.
 */
public class AirPlugRcEditActivity extends ListPageActivity {
	/**
	 * Both come from the extras with getByte, so a missing key reads as 0; panelType 1 selects the
	 * TV names and title, any other value the set-top box ones.
	 */
	protected byte rcId;
	protected byte panelType;
	private String[] fixKeyNames;
	/**
	 * Holds RcFixedKeyInfo and RcUserKeyInfo objects, parallel to the rows passed to showRows; it
	 * is cleared and refilled together with them.
	 */
	private ArrayList<Object> keys = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		rcId = b.getByte("rc_id");
		panelType = b.getByte("panel_type");
		fixKeyNames = getResources().getStringArray(R.array.wk_eh_fix_keys);
		setListPage();
		setTitle(getString(panelType == 1 ? R.string.airplug_rc_match_tv : R.string.airplug_rc_match_stb));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshKeys();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickKey(keys.get(position));
			}
		});
	}

	protected PairRcInfo.RcInfo getRc() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Null anywhere along the chain means no remote, which leaves the list empty.
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
			return null;
		}
		return dev.airPlug.priv_rc.findRc(rcId);
	}

	private String getFixKeyName(byte keyId) {
		// KeyLearningActivity's mapping for the panel type turns the key id into an index into the
		// wk_eh_fix_keys names.
		int idx = panelType == 1 ? KeyLearningActivity.fixTvKeyIdNameIndex(keyId)
				: KeyLearningActivity.fixStbKeyIdNameIndex(keyId);
		return fixKeyNames[idx];
	}

	protected void refreshKeys() {
		PairRcInfo.RcInfo rc = getRc();
		keys.clear();
		ArrayList<String> rows = new ArrayList<String>();
		if (rc != null) {
			tvDesc.setText(getString(rc.is_matched ? R.string.airplug_rc_matched : R.string.airplug_rc_not_match));
			for (RcFixedKeyInfo key : rc.fixed_key) {
				keys.add(key);
				// A key without a code gets the no-code note in brackets after its name.
				rows.add(getFixKeyName(key.key_id) + (key.has_code ? "" : "  (" + getString(R.string.airplug_key_no_code) + ")"));
			}
			for (RcUserKeyInfo key : rc.user_key) {
				keys.add(key);
				rows.add(key.name + (key.has_code ? "" : "  (" + getString(R.string.airplug_key_no_code) + ")"));
			}
		}
		showRows(rows);
	}

	private void onClickKey(Object key) {
		Intent it = new Intent(this, KeyLearningActivity.class);
		it.putExtra("handle", handle);
		it.putExtra("rc_id", rcId);
		// Both kinds share the key_id extra, so fix_key tells the learning page which kind the id
		// belongs to.
		if (key instanceof RcFixedKeyInfo) {
			it.putExtra("key_id", ((RcFixedKeyInfo) key).key_id);
			it.putExtra("fix_key", true);
		} else {
			it.putExtra("key_id", ((RcUserKeyInfo) key).key_id);
			it.putExtra("fix_key", false);
		}
		startActivity(it);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle) {
			refreshKeys();
		}
	}
}
