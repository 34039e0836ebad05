/*
 * Shows the description text of one scene, taken from a string array and chosen by the "scene_id"
 * extra.
 */
package com.galmevo.pobiji.qianpa;

import android.os.Bundle;

import com.ixnezo.view.JustifyTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class QianpaSceneDetailActivity extends BaseActivity {


	
	private Bundle Extras;
	private int scene_id = 0;
	private JustifyTextView jtxt_scene_deatil;
	private String[] strs_details;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			// When the extra is missing, scene 1 is assumed.
			scene_id = Extras.getInt("scene_id", 1);
		}
		
		setContentView(R.layout.page_tea_scene_detail);
		setTitleVisibility(true);
		setTitle("菜谱说明");
	}
	protected void initSubView() {
		super.initSubView();
		strs_details = this.getResources().getStringArray(
				R.array.qp_pbj_scenes_desps);
		jtxt_scene_deatil = (JustifyTextView) findViewById(R.id.txt_tea_scene_deatil);

		// Ids 1 to 8 map to entries 0 to 7. Ids 20 to 36 are shifted down by 12, so 36 maps to
		// index 24 and then to entry 23. Any other id leaves the text unset.
		if (scene_id>=1 && scene_id<=8) {
			jtxt_scene_deatil.setText(strs_details[scene_id-1]);
		}else if (scene_id>=20 && scene_id<=36) {
			int index = scene_id - 12;
			jtxt_scene_deatil.setText(strs_details[index-1]);

		}
		
	}
}
