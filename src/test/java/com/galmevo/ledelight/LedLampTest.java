/*
 * Tests the LED lamp's tab host: the panel's power, colour, white mode and brightness, then
 * scenes, factory restore, timers and a colour picked from a picture. openLamp opens the host and
 * stores it and its first tab in fields, and lamp reads the lamp state through that panel's
 * device. tapPanel finds a touch area by reading a private Rect field of the light panel by
 * reflection, taps near its centre and idles three seconds. Pictures is a content provider that
 * answers every query with one row holding a drawable's file path, so the picture pick has a file
 * to decode.
 */
package com.galmevo.ledelight;

import static com.galmevo.teapot.qianpa.KitchenHost.*;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.view.PictureScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LedLampTest {
	/**
	 * The tab host, set by openLamp; every test calls openLamp before using it.
	 */
	private Activity tabs;
	/**
	 * The first tab, the light panel; lamp() reads the device through it.
	 */
	private Activity panel;

	private void openLamp() {
		tabs = open("LED lamp");
		panel = tab(tabs, 0);
	}

	private LedeLampInfo lamp() {
		return (LedeLampInfo) dev(panel).com_udp_info.device_info;
	}

	/** Taps the panel where it draws the part named (its touch area), at dx, dy from its centre. */
	static void tapPanel(Activity page, String area, int dx, int dy) {
		LightPanelView view = find(page, LightPanelView.class);
		try {
			// The area must name a Rect field declared on LightPanelView; a wrong name makes the
			// reflection throw, which is rethrown as IllegalStateException.
			Field f = LightPanelView.class.getDeclaredField(area);
			f.setAccessible(true);
			Rect r = (Rect) f.get(view);
			// dx and dy are pixel offsets from the Rect's centre: with a centre at 300, 400, a dx
			// of 60 taps at 360, 400.
			tap(view, r.centerX() + dx, r.centerY() + dy);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Three seconds of idle time let delayed sends and redraws run before the caller reads the
		// lamp.
		Host.idleFor(3000);
	}

	@Test
	public void switchesOffAndOn() {
		openLamp();
		LightPanelView view = find(panel, LightPanelView.class);
		tapPanel(panel, "rectPanelPower", 0, 0);
		assertFalse(lamp().onoff);
		assertFalse(view.getOnoffStatus());
		// while off, the colour wheel does nothing
		int colour = lamp().rgb();
		tapPanel(panel, "rectTouchCtrl", 60, 0);
		assertEquals(colour, lamp().rgb());
		tapPanel(panel, "rectPanelPower", 0, 0);
		assertTrue(lamp().onoff);
		assertTrue(view.getOnoffStatus());
	}

	@Test
	public void setsColourWhiteAndBrightness() {
		openLamp();
		// a colour: the right of the wheel
		tapPanel(panel, "rectTouchCtrl", 60, 0);
		assertEquals(0, lamp().action);
		LightPanelView view = find(panel, LightPanelView.class);
		int colour = lamp().rgb();
		assertTrue(colour != Color.WHITE);
		// The view's value has no alpha byte, so it is ORed with 0xff000000 to compare with the
		// lamp's opaque colour.
		assertEquals(colour, view.getRgbValue() | 0xff000000);
		// white light, then 20 % brightness
		tapPanel(panel, "rectPanelModeTouch", 0, 0);
		assertEquals(1, lamp().action);
		// After the mode tap the view reports mode 3 for white, and after the second mode tap it
		// reports 1 for colour.
		assertEquals(3, view.getModeStatus());
		tapPanel(panel, "rectModeAction1", 0, 0);
		assertEquals(20, lamp().l);
		assertEquals(20, view.getLightValue());
		// and back to colour
		tapPanel(panel, "rectPanelModeTouch", 0, 0);
		assertEquals(0, lamp().action);
		assertEquals(1, view.getModeStatus());
	}

	@Test
	public void runsScenes() {
		openLamp();
		Activity scenes = tab(tabs, 2);
		ListView list = find(scenes, ListView.class);
		row(list, "Night");
		assertEquals(4, lamp().modeId);
		assertTrue(lamp().onoff);
		// The selection mark is on the row's parent and not on the text view that find returns.
		assertTrue(((View) find(list, "Night").getParent()).isSelected());
		// reading is a light of its own (mode 0), still shown as the chosen scene
		row(list, "Reading");
		assertTrue(lamp().isReadScence());
		assertTrue(((View) find(list, "Reading").getParent()).isSelected());
	}

	@Test
	public void restoresFactoryState() {
		openLamp();
		tapPanel(panel, "rectTouchCtrl", 60, 0);
		assertTrue(lamp().rgb() != Color.WHITE);
		// The title button opens the menu that holds the restore entry; idling lets the menu
		// appear before menu() picks from it.
		tabs.findViewById(R.id.img_custom_title_btn1).performClick();
		Host.idle();
		menu(tabs, tabs.getString(R.string.dev_restore));
		dialogClick(tabs.getString(R.string.common_ok));
		assertTrue(tabs.isFinishing());
		// A confirmed restore finishes the page, shows the restore-ok toast and sets the colour
		// back to white.
		assertEquals(tabs.getString(R.string.sys_dev_restore_ok), toast());
		assertEquals(Color.WHITE, lamp().rgb());
	}

	@Test
	public void setsAndDeletesTimers() {
		openLamp();
		Activity list = tab(tabs, 3);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		dialogClick(tabs.getString(R.string.timer_style_onoff));
		Activity edit = Host.follow(tabs);
		row(edit, R.id.timer_edit_time_list, edit.getString(R.string.record_set_time));
		// The wheels are set to 21 and 15, which the saved timer reports as its hour and minute.
		wheel(21, 15);
		// the lamp comes on in white light
		row(edit, R.id.timer_edit_time_list, edit.getString(R.string.timer_edit_choose_color));
		Activity colour = Host.follow(edit);
		tapPanel(colour, "rectPanelModeTouch", 0, 0);
		pressBack(colour);
		result(edit, colour);
		tap(edit, edit.getString(R.string.common_save));
		assertTrue(edit.isFinishing());
		resume(tabs);
		LedeLampTimerInfo[] timers = lamp().lampTimers;
		assertEquals(1, timers.length);
		assertEquals(21, timers[0].hour);
		assertEquals(15, timers[0].minute);
		// Action 1 matches the lamp's action after the white-mode tap, so the timer keeps the
		// white light chosen on the colour page.
		assertEquals(1, timers[0].action);
		assertTrue(Host.texts(list), Host.texts(list).contains("21:15"));
		// slide the row open and delete it
		Host.clickText(list.getWindow().getDecorView(), "21:15");
		View rowView = find(list.getWindow().getDecorView(), "21:15");
		// Walks up from the row's text until a view holds the delete container; the loop has no
		// other exit, so the row must contain one.
		while (rowView.findViewById(R.id.rl_slide_container2) == null) {
			rowView = (View) rowView.getParent();
		}
		rowView.findViewById(R.id.rl_slide_container2).performClick();
		Host.idle();
		assertEquals(0, lamp().lampTimers.length);
	}

	@Test
	public void fullTimerListRefusesAnother() {
		openLamp();
		// Twenty timers with ids 1 to 20 fill the list; the add button must refuse with the
		// maximum of 20 in the toast and open no page.
		LedeLampTimerInfo[] twenty = new LedeLampTimerInfo[20];
		for (int i = 0; i < twenty.length; i++) {
			twenty[i] = new LedeLampTimerInfo();
			twenty[i].id = i + 1;
		}
		lamp().lampTimers = twenty;
		tab(tabs, 3);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		assertEquals(String.format(tabs.getString(R.string.v3_board_max_timer), 20), toast());
		assertEquals(null, Host.next());
		// The empty array is put back after the check so the full list does not stay on the lamp.
		lamp().lampTimers = new LedeLampTimerInfo[0];
	}

	/** The phone's picture store, holding one picture. */
	public static class Pictures extends ContentProvider {
		/**
		 * The relative path is resolved against the working directory, so the file exists only
		 * when the test runs from the module's folder.
		 */
		static final String PATH = new File("src/main/res/drawable/lede_sc_lamp.png").getAbsolutePath();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row with the DATA column only, whatever Uri, projection or
			// selection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { PATH });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picksAColourFromAPicture() {
		openLamp();
		Activity picture = tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		// The add button starts a pick activity, which is taken from the application's list of
		// started intents.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The provider is registered under the authority named in the Uri handed back, so
		// resolving it reaches Pictures.
		Robolectric.setupContentProvider(Pictures.class, "kitchen.pictures");
		// Request code 1 with RESULT_OK hands the picture Uri back to the picture tab as if the
		// user had chosen it.
		shadowOf(picture).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://kitchen.pictures/1")));
		Host.idle();
		// a tap on the middle of the picture
		View view = find(picture, PictureScanView.class);
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		Host.idleFor(1000);
		assertEquals(BitmapFactory.decodeFile(Pictures.PATH).getPixel(0, 0), lamp().rgb());
		assertEquals(LedeLampInfo.LAMP_ACTION_RGB, lamp().action);
	}
}
