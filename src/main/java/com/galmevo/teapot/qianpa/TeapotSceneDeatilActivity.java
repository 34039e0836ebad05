/*
 * Shows the descriptive text for one tea scene. scene_id comes from the extras, defaulting to 1
 * when the key is missing and staying 0 when there are no extras at all. It sets the title through
 * TeapotQpDev.getSceneNameById and selects the detail text from a string array.
 */
package com.galmevo.teapot.qianpa;

import android.os.Bundle;

import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.view.JustifyTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeapotSceneDeatilActivity extends BaseActivity{
	private Bundle Extras;
	private int scene_id = 0;
	private JustifyTextView jtxt_scene_deatil;
	private String[] strs_details;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			scene_id = Extras.getInt("scene_id", 1);
		}
		setContentView(R.layout.page_tea_scene_detail);
		setTitleVisibility(true);
		setTitle(TeapotQpDev.getSceneNameById(scene_id, null));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		strs_details = getResources().getStringArray(R.array.tea_scene_details_defualts);
		jtxt_scene_deatil = (JustifyTextView) findViewById(R.id.txt_tea_scene_deatil);
		// Ids are 1-based: scene_id 3 shows strs_details[2]. An id of 0 or one beyond the array
		// length leaves the text unset.
		if(scene_id > 0 && strs_details.length>=scene_id && strs_details[scene_id-1] != null)
		jtxt_scene_deatil.setText(strs_details[scene_id-1]);
	}
}
