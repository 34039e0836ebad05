package com.galmevo.rf.temphum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HmTempHumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TempHumTest {
	@Test
	public void showsTheReadingAndTheCurveOfTheLastDay() {
		Activity page = Host.open("Temperature sensor");
		// 23.50 °C in the app's unit, °F
		assertEquals("74", Host.text(page, R.id.txt_temper));
		assertEquals(".3", Host.text(page, R.id.txt_temper_dig));
		assertEquals("45", Host.text(page, R.id.txt_hum));

		// the chart as drawn: hour labels two hours apart back from now, and the temperature line (the chart's yellow)
		final List<String> texts = new ArrayList<String>();
		final int[] lines = new int[1];
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				lines[0] += paint.getColor() == 0xfffdff80 ? 1 : 0;
			}
		};
		canvas.save();
		int saves = canvas.getSaveCount();
		page.findViewById(R.id.chart_temperhum).draw(canvas);
		// the chart leaves the canvas' saved state as it found it
		assertEquals(saves, canvas.getSaveCount());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertTrue(texts.toString(), texts.contains(String.format("%02d:00", hour)));
		assertTrue(texts.toString(), texts.contains(String.format("%02d:00", (hour + 14) % 24)));
		// the temperature axis in the app's unit, °F: -40, -30 and -20 °C are -40, -22 and -4 °F
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-40°F", "-22°F", "-4°F")));
		// ten segments join the eleven readings the chart shows, plus the axis' mark in that colour
		assertEquals(11, lines[0]);
	}

	@Test
	public void aReadingJustBelowAWholeDegreeShowsTheNextDegree() {
		Activity page = Host.open("Temperature sensor");
		HmTempHumInfo info = (HmTempHumInfo) Host.slave(page).rfdev.dev_priv_data;
		short was = info.cur_temp100;
		try {
			// 23.87 °C is 74.966 °F
			info.cur_temp100 = 2387;
			CLib.sendEvent(4, Host.slave(page).masterDevHandle, 0);
			Host.idle();
			assertEquals("75", Host.text(page, R.id.txt_temper));
			assertEquals(".0", Host.text(page, R.id.txt_temper_dig));
		} finally {
			info.cur_temp100 = was;
		}
	}
}
