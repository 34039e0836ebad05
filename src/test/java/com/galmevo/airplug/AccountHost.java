package com.galmevo.airplug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.testing.Host;
import com.ixnezo.utils.Config;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the account part's tests do on the app's screens beyond Host. */
class AccountHost {
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The phone-user app (linkage off) started, its guide seen, in phone-user mode. */
	static void phoneUserApp() {
		Host.startService();
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		config.setShowGuide(false);
		config.setPrefPhoneUser(true);
	}

	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Logs in on the phone login page; returns the page the app opens (or the login page). */
	static Activity login(Activity login, String phone, String pwd) {
		type(login, R.id.edit_loginphone_phone, phone);
		type(login, R.id.edit_loginphone_pwd, pwd);
		login.findViewById(R.id.btn_loginphone_login).performClick();
		Host.idle();
		return Host.follow(login);
	}

	/** The row of the device list (the current tab of a home page, or the list itself) that shows this name, or null. */
	static View row(Activity home, String name) {
		Activity page = home instanceof WujiaListActivity ? home : Host.deviceList(home);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString().equals(name)) {
					return row;
				}
			}
		}
		return null;
	}

	/** Taps the button (or menu item) showing this text on the dialog shown last; returns the dialog shown then. */
	static Dialog answer(int text) {
		assertTrue(text(text), Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(text)));
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a row's edit action, then this item of the menu it shows; returns the dialog that item opens. */
	static Dialog rowMenu(Activity home, String name, int item) {
		assertTrue(Host.clickText(row(home, name), text(R.string.common_edit)));
		return answer(item);
	}

	/** The page closed: as Android does, its caller pauses, gets its result, and resumes. */
	static void back(Activity caller, Activity page) {
		Instrumentation instrumentation = ReflectionHelpers.getField(caller, "mInstrumentation");
		instrumentation.callActivityOnPause(caller);
		shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		instrumentation.callActivityOnResume(caller);
		Host.idle();
	}

	/** The pages over this one closed: it pauses and resumes, as Android does when it shows again. */
	static void resume(Activity page) {
		Instrumentation instrumentation = ReflectionHelpers.getField(page, "mInstrumentation");
		instrumentation.callActivityOnPause(page);
		instrumentation.callActivityOnResume(page);
		Host.idle();
	}
}
