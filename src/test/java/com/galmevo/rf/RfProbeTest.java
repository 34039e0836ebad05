package com.galmevo.rf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfProbeTest {
	@Test
	public void probe() {
		Activity home = Host.home();
		ExpandableListView list = (ExpandableListView) Host.deviceList(home).findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				System.out.println("ROW " + g + "/" + c + ": " + dump(row).replace('\n', '|'));
			}
		}
		for (String n : new String[] {"RF light", "Single-fire switch", "Curtain", "Scene remote", "Door lock", "YouTai lock", "Hutlon lock", "Light remote"}) {
			try {
				Activity a = Host.openDevice(home, n);
				System.out.println("== " + n + " -> " + a.getClass().getName() + "\n" + Host.texts(a));
				a.finish();
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}
	static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
