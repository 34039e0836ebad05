/*
 * Builds a two-tab page of devices and groups. Each tab hosts its own activity, started with a
 * copy of this activity's extras so that both see the same values.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 首页 (群组模式, without linkage): the device list and the group list as tabs.
 */
public class WujiaListTabActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		setTitleVisibility(false);
		// A missing extras Bundle is replaced by an empty one, so putExtras always receives a
		// Bundle.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		addTab(getString(R.string.device), R.drawable.tab_dev, new Intent(this, WujiaListActivity.class).putExtras(extras));
		addTab(getString(R.string.list_tab_group), R.drawable.img_tab_list_group,
				new Intent(this, WujiaListGroupActivity.class).putExtras(extras));
	}

	private void addTab(String title, int img, Intent content) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		((TextView) indicator.findViewById(R.id.TextView_tabwidget_title)).setText(title);
		((ImageView) indicator.findViewById(R.id.ImageView_tabwidget_line)).setImageResource(img);
		// The title text also serves as the tab's tag, so each tab needs a distinct title.
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(indicator).setContent(content));
	}
}
