package com.galmevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalWheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the host's part in the tests as Android would: starts CLibService, starts the activities
 * the app asks for, runs the main looper, and reads what a screen shows; and does what the user
 * does on the screens all parts share (device list, tabs, more menu, dialogs, lists, wheels).
 */
public class Host {
	/**
	 * Starts CLibService as Android does after CLibApplication asks for it. Taps count anew, as in a
	 * new process: the last tap the app keeps in statics across test methods (AppTimerManager on
	 * the clock, which starts anew with each method; MyUtils on the wall clock) is forgotten, and
	 * so are the receivers of the earlier method's screens in the process's LocalBroadcastManager.
	 */
	public static CLibService startService() {
		ReflectionHelpers.setStaticField(AppTimerManager.class, "lastClick", Long.MIN_VALUE / 2);
		ReflectionHelpers.setStaticField(MyUtils.class, "lastClickTime", 0L);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// the rings the app plays are placeholders of a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Android's SecurityManager passes every check the app asks of it (FileUtils); the JVM's asks its policy
		Policy.setPolicy(new Policy() {
			@Override
			public boolean implies(ProtectionDomain domain, Permission permission) {
				return true;
			}
		});
		CLibService service = Robolectric.buildService(CLibService.class).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	private static boolean loggedIn;

	/**
	 * Starts the main app with the guide already seen and returns the home page (LinkageTabActivity,
	 * device list in its first tab). The family account of the data file logs in on the login page
	 * once per JVM (a second login of the same account is refused); later calls start the app again.
	 */
	public static Activity home() {
		Activity home = start();
		if (loggedIn) {
			return home;
		}
		loggedIn = true;
		return login();
	}

	/** Starts the main app with the guide already seen and returns its home page, with no family logged in by this call. */
	public static Activity start() {
		startService();
		Config.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
		return follow(launch(SplashActivity.class, null));
	}

	/** Logs the family account of the data file in on the login page (as the drawer opens it); returns the page the app goes on to. */
	public static Activity login() {
		Activity page = login(launch(PhoneLoginActivity.class, null), "13800000000", "123456");
		waitFor(3000);
		return follow(page);
	}

	/** Types phone and password on a login page and taps its login button; returns the page the app opens at once (else the login page). */
	public static Activity login(Activity page, String phone, String pwd) {
		type(page, R.id.edit_loginphone_phone, phone);
		type(page, R.id.edit_loginphone_pwd, pwd);
		page.findViewById(R.id.btn_loginphone_login).performClick();
		idle();
		return follow(page);
	}

	/** Opens the control page of the device list's row that shows this name, on the app started again (home()). */
	public static Activity open(String name) {
		return openDevice(home(), name);
	}

	/** The device list: the first tab of a home page, or the page itself when it is the list. */
	public static WujiaListActivity deviceList(Activity home) {
		return (WujiaListActivity) (home instanceof WujiaListActivity ? home : current(home));
	}

	/** The list view of the device list (see deviceList). */
	public static ExpandableListView devices(Activity home) {
		return (ExpandableListView) deviceList(home).findViewById(R.id.ExpandableListView_page_equipment_list);
	}

	/** Taps the row of the device list that shows this name, as the user does, and returns the page the app opens. */
	public static Activity openDevice(Activity home, String name) {
		View row = row(devices(home), name);
		if (row == null || !clickText(row, name)) {
			throw new AssertionError("no row shows " + name);
		}
		idle();
		return follow(home);
	}

	/** The page a tab host page shows now. */
	public static Activity current(Activity tabs) {
		return ((BaseTabActivity) tabs).getCurrentActivity();
	}

	/** Taps the tab at index of a tab host page, as the user does, and returns the page it shows. */
	public static Activity tab(Activity tabs, int index) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return current(tabs);
	}

	/** Taps the item of the page's more menu that shows this title; returns the page it opens (null when none). */
	public static Activity menu(Activity page, String title) {
		click((ListView) page.findViewById(R.id.ListView_main_page_more_menu), title);
		return next();
	}

	/** Every row of a list (plain or expandable, group rows too) as its adapter makes them, also those scrolled out of sight. */
	public static List<View> rows(AbsListView list) {
		List<View> rows = new ArrayList<View>();
		if (list instanceof ExpandableListView) {
			ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				rows.add(adapter.getGroupView(g, true, null, list));
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					rows.add(adapter.getChildView(g, c, false, null, list));
				}
			}
		} else {
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	/** The first row of a list (see rows) with a text view showing this text; null when none. */
	public static View row(AbsListView list, String text) {
		for (View row : rows(list)) {
			if (find(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** Taps the row of a list that shows this text (what handles clicks in it, else the list's item click); fails when none. */
	public static void click(AbsListView list, String text) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			if (clickText(row, text) || (!(list instanceof ExpandableListView) && find(row, text) != null && list.performItemClick(row, i, i))) {
				idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + rowTexts(list));
	}

	/** The texts of a list's rows (see rows), a row a line, its texts split by |. */
	public static String rowTexts(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(list)) {
			sb.append(texts(row).replace('\n', '|')).append('\n');
		}
		return sb.toString();
	}

	/** Clicks the view that handles clicks on the text view showing this text; false when none shows it. */
	public static boolean clickText(View root, String text) {
		View found = find(root, text);
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				return v.performClick();
			}
			if (v == root) {
				break;
			}
		}
		return false;
	}

	/** Taps the view showing this text on the page (a title button, a row), then runs the looper. */
	public static void tap(Activity page, String text) {
		tap(page.getWindow().getDecorView(), text);
	}

	/** Taps the view showing this text under view, then runs the looper. */
	public static void tap(View view, String text) {
		if (!clickText(view, text)) {
			throw new AssertionError("nothing shows " + text + " in " + texts(view));
		}
		idle();
	}

	/** Taps the view showing this text in the dialog shown last. */
	public static void dialogClick(String text) {
		idle();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The texts of the dialog shown last. */
	public static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Types into the edit dialog shown last and taps its OK. */
	public static void editDialog(String text) {
		CustomSlidDialog dialog = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dialog.getEditView().setText(text);
		dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
		idle();
	}

	/** Turns the wheels of the wheel dialog shown last to these indexes and taps its OK. */
	public static void wheel(int... indexes) {
		idle();
		int[] ids = { R.id.dialog_wheel1, R.id.dialog_wheel2, R.id.dialog_wheel3 };
		for (int i = 0; i < indexes.length; i++) {
			((WheelView) ShadowDialog.getLatestDialog().findViewById(ids[i])).setCurrentItem(indexes[i]);
		}
		dialogClick(str(R.string.common_ok));
	}

	/** Drags a horizontal wheel by items steps to the right (to lower values) and lets go. */
	public static void swipe(HorizontalWheelView wheel, int items) {
		int step = wheel.getWidth() / 5;
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= items; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + items * step, y, 0));
		idleFor(1000);
	}

	/** Taps the key of this index of a dial page's grid (the wheel heads the grid as one row). */
	public static void key(Activity page, int index) {
		GridView grid = find(page, GridView.class);
		grid.getAdapter().getView(index + grid.getNumColumns(), null, grid).performClick();
		idleFor(400);
	}

	/**
	 * Touches a view at the points given (x, y pairs): down at the first, moves, up at the last;
	 * then draws it until its animation has run.
	 */
	public static void touch(View view, int... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 20, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			view.draw(canvas);
		}
		idle();
	}

	/** Types this text into the page's edit text of this id. */
	public static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** The user presses the phone's back key on this page, which sits on the home page's task. */
	public static void pressBack(Activity page) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(page, LinkageTabActivity.class);
		task.topActivity = page.getComponentName();
		shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		page.onBackPressed();
		idle();
	}

	/** The pages over this one closed: it stops while hidden, then starts and resumes again, as Android does. */
	public static void resume(Activity page) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(page);
		instrumentation.callActivityOnStop(page);
		instrumentation.callActivityOnRestart(page);
		instrumentation.callActivityOnStart(page);
		instrumentation.callActivityOnResume(page);
		idle();
	}

	/** The page closed: as Android does, its caller pauses, gets its result, and resumes. */
	public static void back(Activity caller, Activity page) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(caller);
		deliver(caller, page);
		instrumentation.callActivityOnResume(caller);
		idle();
	}

	/** Hands the result the page set (when it set one) to the caller that started it for a result. */
	public static void result(Activity caller, Activity page) {
		deliver(caller, page);
		idle();
	}

	private static void deliver(Activity caller, Activity page) {
		if (shadowOf(page).getResultIntent() != null || shadowOf(page).getResultCode() != Activity.RESULT_CANCELED) {
			shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		}
	}

	/** A string of the app. */
	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The text of the toast shown last, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the page's text view of this id. */
	public static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The device a page controls (its "handle" extra), as the app holds it. */
	public static DevInfo dev(Activity page) {
		return MyUtils.getDevByHandle(page.getIntent().getIntExtra("handle", 0), false);
	}

	/** The Wi-Fi device of this serial, as the app holds it. */
	public static DevInfo dev(long sn) {
		return UserManager.sharedUserManager().findDevBySn(sn);
	}

	/** The RF sub-device a page controls (its "handle" extra), as the app holds it. */
	public static Slave slave(Activity page) {
		return (Slave) UserManager.getObjByHandle(page.getIntent().getIntExtra("handle", 0), false);
	}

	/** The RF sub-device of this serial, as the app holds it. */
	public static Slave slave(long sn) {
		return (Slave) UserManager.sharedUserManager().findObjBySn(sn);
	}

	/** Reads the QR code an image view shows, as another phone's camera does. */
	public static String qrCode(ImageView view) {
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		try {
			return new QRCodeReader().decode(bits, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		} catch (Exception e) {
			throw new AssertionError("no QR code shown", e);
		}
	}

	/** The first view of this class on a page; fails when there is none. */
	public static <T extends View> T find(Activity page, Class<T> cls) {
		T v = find(page.getWindow().getDecorView(), cls);
		if (v == null) {
			throw new AssertionError("no " + cls.getSimpleName() + " on " + page);
		}
		return v;
	}

	/** The first view of this class under root, or null. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first text view under root that shows this text, or null. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Creates, starts and resumes an activity, then runs what it posted. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity the app asked for last, or null when it asked for none. */
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the chain of started activities to its end. */
	public static Activity follow(Activity from) {
		Activity last = from;
		for (Activity a = next(); a != null; a = next()) {
			last = a;
		}
		return last;
	}

	/** Runs everything due on the main looper, and a little more time for delayed posts. */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		looper.idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper for this long. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Turns the first-run guide of the start page to its last page, taps its enter button and returns the page the app goes on to. */
	public static Activity passGuide(Activity splash) {
		((ViewPager) splash.findViewById(R.id.vp_splash_guide)).setCurrentItem(3);
		idle();
		splash.findViewById(R.id.btn_guide4_enter).performClick();
		return follow(splash);
	}

	/** Prints what a page shows (the README's start command reads it). */
	public static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts(activity));
	}

	/** Lets the app's own threads (downloads over loopback) work for this long, running the main looper meanwhile. */
	public static void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		idle();
	}

	/** The texts of the shown text views of a screen, a line each. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the shown text views under this view, a line each. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
