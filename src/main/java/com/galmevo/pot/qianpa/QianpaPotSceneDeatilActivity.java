/*
 * Shows the detail text for one pot scene. onCreate reads the "scene_id" and "handle" extras and
 * sets the title from the device's scene item name, or from a name looked up by scene id.
 * initSubView fills the text view from a string array indexed by scene id minus one.
 */
package com.galmevo.pot.qianpa;

import android.os.Bundle;

import com.ixnezo.clib.QianpaPanSenceItem;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.view.JustifyTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class QianpaPotSceneDeatilActivity extends BaseActivity {

	private Bundle Extras;
	private int scene_id = 0;
	private String[] strs_details;
	private JustifyTextView jtxt_scene_deatil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.Extras = getIntent().getExtras();
		if (this.Extras != null) {

			// Defaults to 1 when the key is absent; with no extras at all scene_id stays 0 and no
			// detail text is set.
			this.scene_id = this.Extras.getInt("scene_id", 1);
		}
		System.out.println("-----我是锅的QianpaPotSceneDeatilActivit ");
		setContentView(R.layout.page_tea_scene_detail);
		setTitleVisibility(true);
		QianpaPanSenceItem item = PotQpDev.getSceneSceneId(this.scene_id, isPhoneUser, this.Extras != null ? this.Extras.getInt("handle", 0) : 0);
		// Uses getScenenameByModeSceneId when there is no scene item or the item has no name.
		setTitle(item != null && item.name != null ? item.name : PotQpDev.getScenenameByModeSceneId(this.scene_id));

	}

	@Override
	protected void initSubView() {
		super.initSubView();

		strs_details = getResources().getStringArray(
				R.array.tea_scene_details_defualts);

		jtxt_scene_deatil = (JustifyTextView) findViewById(R.id.txt_tea_scene_deatil);
		// scene ids start at 1
		if (this.scene_id > 0 && strs_details.length >= this.scene_id
				&& strs_details[this.scene_id - 1] != null) {
			// For example, scene_id 3 reads element 2, and an id past the array length leaves the
			// text view unchanged.
			jtxt_scene_deatil.setText(strs_details[this.scene_id - 1]);
		}
	}

}
