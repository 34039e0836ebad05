package com.galmevo.linkage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the linkage tests do on the home page's side menu, and with pages that answer their caller. */
class LkHost {
	/**
	 * The home page of the family account 13800000000 (Host.home() logs it in; a second login of
	 * the account logged in already is refused, so then the app only starts again).
	 */
	static Activity home() {
		if (!"13800000000".equals(LinkageManager.getInstance().getUserName())) {
			return Host.home();
		}
		Host.startService();
		return Host.follow(Host.launch(SplashActivity.class, null));
	}

	/** Taps this item of the home page's side menu and returns the page it opens (null when none). */
	static Activity menu(Activity home, MenuItem.Type type) {
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(menu, type))), 0);
		Host.idle();
		return Host.next();
	}

	/** The texts of every row of the home page's device list (rows off the screen too). */
	static String devices(Activity home) {
		ExpandableListView list = (ExpandableListView) Host.deviceList(home).findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				sb.append(texts(adapter.getChildView(g, c, false, null, list)));
			}
		}
		return sb.toString();
	}

	/** Opens the home page's last tab (linkage) and returns its page (the templates, or the rules once there are some). */
	static Activity linkageTab(Activity home) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
		Host.idle();
		return ((BaseTabActivity) home).getCurrentActivity();
	}

	/**
	 * Taps the template with this description on the linkage tab (once there are rules, on the
	 * templates page the home page's add button opens); returns its "if" page.
	 */
	static Activity template(Activity home, String desc) {
		Activity templates = linkageTab(home);
		if (!(templates instanceof ModulesListActivity)) {
			home.findViewById(R.id.img_custom_title_btn2).performClick();
			templates = Host.next();
		}
		tap(templates, desc);
		return Host.next();
	}

	/** The texts of the setting rows of a rule page ("if" or "then"). */
	static String configs(Activity page) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_dev);
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				sb.append(texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list)));
			}
		}
		return sb.toString();
	}

	/** Taps the setting row with this title of a rule page; returns the page it opens. */
	static Activity tapConfig(Activity page, String title) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_dev);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (Host.clickText(list.getExpandableListAdapter().getChildView(g, c, false, null, list), title)) {
					Host.idle();
					return Host.next();
				}
			}
		}
		throw new AssertionError("no setting " + title);
	}

	/** The title of a page: on the home page, the family shown. */
	static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.TextView_custom_title_title)).getText().toString();
	}

	/** The families the side menu lists, and its last item, "Create family". */
	static String families(Activity home) {
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter adapter = ((ExpandableListView) home.findViewById(R.id.linkage_menu_list)).getExpandableListAdapter();
		int g = group((ExpandableListView) home.findViewById(R.id.linkage_menu_list), MenuItem.Type.SMART_HOME_LIST);
		for (int c = 0; c < adapter.getChildrenCount(g); c++) {
			MenuItemChild child = (MenuItemChild) adapter.getChild(g, c);
			sb.append(child.title).append('\n');
		}
		return sb.toString();
	}

	/** On the device tab (the side menu is there), taps the family (or "Create family") of the side menu that shows this title; returns the page it opens. */
	static Activity family(Activity home, String title) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		int g = group(menu, MenuItem.Type.SMART_HOME_LIST);
		menu.expandGroup(g);
		for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
			if (title.equals(((MenuItemChild) menu.getExpandableListAdapter().getChild(g, c)).title)) {
				menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				Host.idle();
				return Host.next();
			}
		}
		throw new AssertionError("no family " + title);
	}

	private static int group(ExpandableListView menu, MenuItem.Type type) {
		for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
			if (((MenuItem) menu.getExpandableListAdapter().getGroup(g)).type == type) {
				return g;
			}
		}
		throw new AssertionError("no menu item " + type);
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

	/** The page is destroyed, as Android does after it finished (the register page's countdown thread then stops). */
	static void destroy(Activity page) {
		((Instrumentation) ReflectionHelpers.getField(page, "mInstrumentation")).callActivityOnDestroy(page);
	}

	/** Taps the view showing this text on the page (a title button, a row). */
	static void tap(Activity page, String text) {
		tap(page.getWindow().getDecorView(), text);
	}

	static void tap(View view, String text) {
		if (!Host.clickText(view, text)) {
			throw new AssertionError("nothing shows " + text + " in " + texts(view));
		}
		Host.idle();
	}

	/** The rule of this name the linkage server (the stand-in) holds, as JSON; null when none. */
	static String storedRule(String name) {
		for (CLibLinkageCommunity home : CLib.ClLkInfoGet().communities) {
			for (CLibLinkageRule rule : home.rule_array) {
				if (rule.rule.contains("\"module_name\":\"" + name + "\"")) {
					return rule.rule;
				}
			}
		}
		return null;
	}

	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Taps the button with this text of the dialog shown last. */
	static void answer(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!Host.clickText(dialog.getWindow().getDecorView(), button)) {
			throw new AssertionError("no button " + button + " in " + texts(dialog.getWindow().getDecorView()));
		}
		Host.idle();
	}

	/** The texts of the dialog shown last. */
	static String dialog() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The text of the tip shown last in the middle of the screen (AlertToast.showCenterTips shows it 500 ms later). */
	static String tip() {
		Host.idleFor(600);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : texts(popup.getContentView()).trim();
	}

	/** Reads the QR code the page shows, as the other phone's camera does. */
	static String qrCode(ImageView view) {
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			throw new AssertionError("no QR code shown", e);
		}
	}

	/** The texts of the shown text views under this view, a line each. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				sb.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
