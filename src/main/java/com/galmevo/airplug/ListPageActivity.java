package com.galmevo.airplug;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A page of layout page_airplug_list for the device named by "handle": a line of text, a key
 * (hidden until showAction) and a list of rows.
 */
public class ListPageActivity extends BaseActivity {
	protected int handle;
	protected TextView tvDesc;
	protected Button btnAction;
	protected ListView lvList;

	/** Reads "handle" and shows the page under a visible title bar. */
	protected void setListPage() {
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvDesc = (TextView) findViewById(R.id.tv_airplug_desc);
		btnAction = (Button) findViewById(R.id.btn_airplug_action);
		lvList = (ListView) findViewById(R.id.lv_airplug_list);
	}

	/** Shows the key with this text; its taps reach baseViewOnClickListerCallBack. */
	protected void showAction(int textId) {
		btnAction.setText(getString(textId));
		btnAction.setVisibility(View.VISIBLE);
		setSubViewOnClickListener(btnAction);
	}

	protected void showRows(List<String> rows) {
		lvList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
