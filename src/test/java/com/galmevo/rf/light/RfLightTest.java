/*
 * Robolectric tests for the RF light pages: the drawn panel, the light switch and the lamp remote.
 * The panel paints its buttons on a canvas, so rect reads a button's private Rect by reflection
 * and tap touches its centre. Each check then reads a lamp's RFLightState from the slave's private
 * data, or a panel getter.
 */
package com.galmevo.rf.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.dianwei.LightRemoteControl;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.view.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfLightTest {
	private static RFLightState light(long sn) {
		return (RFLightState) Host.slave(sn).rfdev.dev_priv_data;
	}

	/** Where the panel draws one of its buttons or areas (it draws them all on its canvas). */
	private static Rect rect(RFLightPanelView panel, String name) {
		// A misspelt or removed field, or one that is not a Rect, fails the test at once;
		// reflective errors come wrapped in IllegalStateException.
		try {
			java.lang.reflect.Field f = RFLightPanelView.class.getDeclaredField(name);
			f.setAccessible(true);
			return (Rect) f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void tap(RFLightPanelView panel, String name) {
		Rect r = rect(panel, name);
		Host.touch(panel, r.centerX(), r.centerY());
	}

	@Test
	public void panelSetsPowerWhiteBrightnessColourAndScenes() {
		BaseTabActivity tabs = (BaseTabActivity) Host.open("RF light");
		RFLightPanelView panel = Host.find(tabs.getCurrentActivity(), RFLightPanelView.class);
		RFLightState lamp = light(300000000001L);

		// Power is tapped twice, off first and then on, so later steps run on a lit lamp.
		tap(panel, "rectPanelPower");
		assertFalse(lamp.power);
		assertEquals(RFLightPanelView.POWER_STATUS_OFF, panel.getPowerStatus());
		tap(panel, "rectPanelPower");
		assertTrue(lamp.power);

		tap(panel, "rectModeAction3");
		assertEquals(100, lamp.cold);
		assertEquals(10, lamp.modeId);

		// the brightness slider (the left button shows it): a drag down dims the light
		View slider = Host.find(panel, RFLightPanelView.InnerVerticalProgress.class);
		// Tapped only when the slider is hidden, so the drag starts on a visible slider either
		// way.
		if (slider.getVisibility() != View.VISIBLE) {
			tap(panel, "rectPanelLeftTouch");
		}
		int x = slider.getWidth() / 2;
		int y = slider.getHeight() / 4;
		// Five points 20 pixels apart, going down from a quarter of the slider's height.
		Host.touch(slider, x, y, x, y + 20, x, y + 40, x, y + 60, x, y + 80);
		assertTrue("brightness " + lamp.action, lamp.action < 100);
		assertEquals(lamp.action, panel.getColdLightValue());

		// the colour page: a touch on the colour wheel sets that colour
		tap(panel, "rectPanelModeTouch");
		assertEquals(RFLightPanelView.MODE_RGB_SELECT, panel.getModeStatus());
		Rect ctrl = rect(panel, "rectTouchCtrl");
		// A point three quarters across the touch area at its middle height. Masking with 0xffffff
		// compares only the low 24 colour bits, and the last check rules out white.
		Host.touch(panel, ctrl.right - ctrl.width() / 4, ctrl.centerY());
		assertEquals(7, lamp.modeId);
		assertEquals(panel.getRgbValue() & 0xffffff, lamp.getRGB() & 0xffffff);
		assertNotEquals(0xffffff, lamp.getRGB() & 0xffffff);

		Activity scenes = Host.tab(tabs, 2);
		// Choosing the Moonlight scene sets its mode, control mode and fixed colour.
		Host.click(Host.find(scenes, ListView.class), "Moonlight");
		assertEquals(2, lamp.modeId);
		assertEquals(11, lamp.ctrl_mode);
		assertEquals(0x3949ab, lamp.getRGB() & 0xffffff);
	}

	@Test
	public void smartSwitchTurnsTheLightOnAndOff() {
		Activity page = Host.open("Light switch");
		assertTrue(page instanceof LightSmartSwitchActivity);
		RFLightState lamp = light(300000000022L);
		boolean was = lamp.power;
		page.findViewById(R.id.img_rf_light_sw_power).performClick();
		Host.idle();
		assertEquals(!was, lamp.power);
		// The status image must come from the resource for the new state: the off picture if the
		// lamp was on.
		assertEquals(was ? R.drawable.rf_light_sw_status_of : R.drawable.rf_light_sw_status_on,
				shadowOf(((ImageView) page.findViewById(R.id.img_rf_light_sw_status)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lampRemoteListsItsLightsAndSwitchesThemAll() {
		Activity page = Host.open("Remote control [0001]");
		assertTrue(page instanceof LightRemoteControl);
		SwipeListView list = (SwipeListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		String rows = Host.rowTexts(list);
		assertTrue(rows, rows.contains("RF light"));
		assertTrue(rows, rows.contains("Light switch"));
		assertFalse(rows, rows.contains("New light"));

		// The remote's power key switches serials 1 and 22, the lamps it lists, and leaves serial
		// 21 on.
		page.findViewById(R.id.lede_rmt_ctrl_power).performClick();
		Host.idle();
		assertFalse(light(300000000001L).power);
		assertFalse(light(300000000022L).power);
		assertTrue(light(300000000021L).power);
		page.findViewById(R.id.lede_rmt_ctrl_power).performClick();
		Host.idle();
		assertTrue(light(300000000001L).power);
		assertTrue(light(300000000022L).power);

		// keys with no light bound are off; key A opens the page of its lights
		assertFalse(page.findViewById(R.id.lede_rmt_ctrl_b).isEnabled());
		page.findViewById(R.id.lede_rmt_ctrl_a).performClick();
		Activity keyA = Host.next();
		assertTrue(String.valueOf(keyA), keyA instanceof RFLightTabActivity);
		assertTrue(Host.texts(keyA).contains(Host.str(R.string.remote_control) + "-A"));
	}
}
