package com.galmevo.eplug;

import android.app.Activity;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPlugTest {
	static void p(String s, Activity a) {
		System.out.println("==== " + s + " " + (a == null ? null : a.getClass().getName()) + "\n" + (a == null ? "" : Host.texts(a)));
	}

	@Test
	public void scratch() {
		Activity home = Host.home();
		Activity page = Host.openDevice(home, "JNB plug");
		BaseTabActivity tab = (BaseTabActivity) page;
		android.widget.TabHost th = (android.widget.TabHost) page.findViewById(android.R.id.tabhost);
		th.setCurrentTab(2);
		Host.idle();
		p("timertab", tab.getCurrentActivity());
		page.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		Activity edit = Host.next();
		p("edit", edit);
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		Host.idle();
		p("after save", edit);
		System.out.println("finishing " + edit.isFinishing());
		p("timertab2", tab.getCurrentActivity());
		th.setCurrentTab(1);
		Host.idle();
		p("electab", tab.getCurrentActivity());
		th.setCurrentTab(0);
		Host.idle();
		p("ctrl", tab.getCurrentActivity());
		tab.getCurrentActivity().findViewById(R.id.rl_switch).performClick();
		Host.idleFor(1000);
		p("ctrl after click", tab.getCurrentActivity());
		for (String name : new String[] {"RF plug", "QL plug", "Saudi plug", "Power meter", "Wall boiler", "JNB drip plug", "Foxconn plug", "French plug"}) {
			try {
				Activity a = Host.openDevice(home, name);
				p(name, a);
				if (a instanceof BaseTabActivity) p(name + " cur", ((BaseTabActivity) a).getCurrentActivity());
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}
}
