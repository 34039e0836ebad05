/*
 * Drives the Yilin thermostat's control page and its scene parameters page under Robolectric
 * against the simulated device library, and checks each tap both on screen and in the device's
 * TmcYLInfo. The first test runs one long sequence of temperature, scene parameters, scene, gear,
 * mode and power, so each step starts from the state the step before it left. The second test
 * edits the same scene twice and checks the saved temperature after each save.
 */
package com.galmevo.tmc.yilin;

import static com.galmevo.thermost.ThermostHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.galmevo.thermost.ThermostHost;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Yilin thermostat: its control page and the scene parameters page. */
@RunWith(RobolectricTestRunner.class)
public class YilinThermostatTest {
	@Test
	public void temperatureSceneParametersSceneGearModeAndPower() {
		Activity page = ThermostHost.open("Yilin thermostat");
		// The device is looked up by its sn, and the test asserts on this one object after each
		// wait rather than fetching it again.
		TmcYLInfo yl = (TmcYLInfo) CLib.DevLookup(200000000012L).com_udp_info.device_info;
		View up = page.findViewById(R.id.ib_temp_add_);

		// heating at 23: taps up to 30, where the up key gives out
		for (int i = 0; i < 8; i++) {
			// 23 + 8 = 31 is one press past the top of 30, so the last press meets the limit.
			press(up);
		}
		// Taps change the display first and reach yl.temp later, so the device fields are read
		// only after this wait.
		Host.idleFor(700);
		assertEquals(30, yl.temp);
		assertEquals("30", Host.text(page, R.id.tv_disply_temp_num));
		assertFalse(up.isEnabled());

		// the energy saving scene of heating set to 18 degrees, middle gear
		press(page.findViewById(R.id.ib_air_plug_timer));
		Activity params = Host.next();
		ListView rows = (ListView) params.findViewById(R.id.list);
		// Row 1 is the energy saving scene, and the click goes to the row's rel_scene_item child.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.rel_scene_item).performClick();
		// the dialog is drawn over the page
		View dialog = params.getWindow().getDecorView();
		// Going by the later asserts of 18 and YL_TS_GEAR_MIDDLE, the wheel named mins sets the
		// temperature and the wheel named hour sets the gear.
		ThermostHost.scroll((WheelView) dialog.findViewById(R.id.mins), 8);
		ThermostHost.scroll((WheelView) dialog.findViewById(R.id.hour), 2);
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		// The scenes are kept six to a work mode, so heating's saving scene is at YL_TS_MODE_HEAT
		// * 6 + YL_TS_FUNC_MODE_SAVE.
		assertEquals(18, yl.scene[TmcYLInfo.YL_TS_MODE_HEAT * 6 + TmcYLInfo.YL_TS_FUNC_MODE_SAVE].set_tmp);
		assertTrue(Host.texts(params).contains("18"));
		Host.pressBack(params);
		Host.back(page, params);

		// comfort to energy saving brings the scene's temperature and gear
		press(page.findViewById(R.id.ib_air_plug_swing));
		Host.idleFor(700);
		assertEquals(TmcYLInfo.YL_TS_FUNC_MODE_SAVE, yl.cur_scene);
		assertEquals(18, yl.temp);
		assertEquals(TmcYLInfo.YL_TS_GEAR_MIDDLE, yl.gear);
		assertEquals(page.getString(R.string.tmc_yl_scene_save), Host.text(page, R.id.txt_yl_scene));
		assertEquals("18", Host.text(page, R.id.tv_disply_temp_num));
		// 18 is below the top of 30, so the up key that was disabled earlier is enabled again.
		assertTrue(up.isEnabled());

		press(page.findViewById(R.id.ib_air_plug_wind));
		Host.idleFor(700);
		// One gear press takes the gear from middle to high.
		assertEquals(TmcYLInfo.YL_TS_GEAR_HIGH, yl.gear);

		// heating to fan: no temperature to set
		press(page.findViewById(R.id.ib_air_plug_model));
		Host.idleFor(700);
		assertEquals(TmcYLInfo.YL_TS_MODE_FAN, yl.work_mode);
		assertEquals(page.getString(R.string.eq_air_btn_wind), Host.text(page, R.id.tv_disply_temp_num));
		// In fan mode the display shows the wind label in place of a number, and the up key stays
		// disabled.
		assertFalse(up.isEnabled());

		press(page.findViewById(R.id.ib_air_plug_switch));
		Host.idleFor(700);
		assertFalse(yl.onoff);
		// Once the device is off, the temperature display shows the power-down text.
		assertEquals(page.getString(R.string.v3_board_power_down), Host.text(page, R.id.tv_disply_temp_num));
	}

	@Test
	public void sceneAtThirtyDegreesTakesTheNewTemperature() {
		Activity page = ThermostHost.open("Yilin thermostat");
		TmcYLInfo yl = (TmcYLInfo) CLib.DevLookup(200000000012L).com_udp_info.device_info;
		press(page.findViewById(R.id.ib_air_plug_timer));
		Activity params = Host.next();
		ListView rows = (ListView) params.findViewById(R.id.list);
		// the energy saving scene of heating set to 30 degrees, then to 15
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.rel_scene_item).performClick();
		View dialog = params.getWindow().getDecorView();
		ThermostHost.scroll((WheelView) dialog.findViewById(R.id.mins), 20);
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		assertEquals(30, yl.scene[TmcYLInfo.YL_TS_MODE_HEAT * 6 + TmcYLInfo.YL_TS_FUNC_MODE_SAVE].set_tmp);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.rel_scene_item).performClick();
		dialog = params.getWindow().getDecorView();
		// The second dialog opens on the scene's saved 30, and the assert below checks that 15 is
		// stored rather than 30 being kept.
		ThermostHost.scroll((WheelView) dialog.findViewById(R.id.mins), 5);
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		assertEquals(15, yl.scene[TmcYLInfo.YL_TS_MODE_HEAT * 6 + TmcYLInfo.YL_TS_FUNC_MODE_SAVE].set_tmp);
	}
}
