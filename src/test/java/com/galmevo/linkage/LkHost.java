package com.galmevo.linkage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.galmevo.airplug.R;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the linkage tests do on the home page's side menu and linkage tab, and what the linkage server holds. */
class LkHost {
	/** Taps this item of the home page's side menu and returns the page it opens (null when none). */
	static Activity menu(Activity home, MenuItem.Type type) {
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(menu, type))), 0);
		Host.idle();
		return Host.next();
	}

	/** Opens the home page's last tab (linkage) and returns its page (the templates, or the rules once there are some). */
	static Activity linkageTab(Activity home) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
		Host.idle();
		return Host.current(home);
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
		Host.tap(templates, desc);
		return Host.next();
	}

	/** Taps the setting row with this title of a rule page; returns the page it opens. */
	static Activity tapConfig(Activity page, String title) {
		Host.click((ExpandableListView) page.findViewById(R.id.list_dev), title);
		return Host.next();
	}

	/** On a rule's "if" page, sets its days to Monday only, through the time page. */
	static void everyMonday(Activity trigger) {
		Activity time = tapConfig(trigger, "During");
		Host.tap(time, "Every day");
		View week = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		week.findViewById(R.id.bt_all_day).performClick();
		week.findViewById(R.id.bt_mon).performClick();
		week.findViewById(R.id.ok_container).performClick();
		Host.tap(time, "Save");
		Host.back(trigger, time);
	}

	/** Names the rule on its "if" page (the list's second header) and saves it through the "then" page. */
	static void saveAs(Activity trigger, String name) {
		ListView list = (ListView) trigger.findViewById(R.id.list_dev);
		((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.txv_title)).setText(name);
		Host.tap(trigger, "Next");
		Host.tap(Host.next(), "Done");
	}

	/** The title of a page: on the home page, the family shown. */
	static String title(Activity page) {
		return Host.text(page, R.id.TextView_custom_title_title);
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

	/** The page is destroyed, as Android does after it finished (the register page's countdown thread then stops). */
	static void destroy(Activity page) {
		((Instrumentation) ReflectionHelpers.getField(page, "mInstrumentation")).callActivityOnDestroy(page);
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

	/** The text of the tip shown last in the middle of the screen (AlertToast.showCenterTips shows it 500 ms later). */
	static String tip() {
		Host.idleFor(600);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : Host.texts(popup.getContentView()).trim();
	}
}
