/*
 * Lists the scenes of one cooking mode of a pot as a grid and opens a scene page for a tapped or
 * new item. The handle and mode come from the intent; the title is that mode's name. onResume
 * re-reads the pot info and refills the grid with PotQpDev.getItemsByMode for this mode.
 */
package com.galmevo.pot.qianpa;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.view.CustomGridView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class QianpaPotModeGridActivity extends BaseActivity {

	private Bundle Extras;
	private int handle = 0;
	/**
	 * Taken from the "mode" extra, default 1; 1-based, since getModeTitle reads element mode-1.
	 */
	private int mode = 1;//场景模式的编号
	private QianpaPanInfo potInfo;
	private CustomGridView customGridView;
	
	
	private void addTitleAddBtn() {
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Item id 0 is passed for the title bar's add button, while grid taps pass the
				// tapped item's id.
				UIHelper.showQPPSceneItemPage(QianpaPotModeGridActivity.this,handle,mode,0);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle",0);
			mode = Extras.getInt("mode",1);
		}
		System.out.println("-----我是锅的QianpaPotModeGridActivity mode： "+mode+",handle: "+Integer.toHexString(handle));
		setContentView(R.layout.page_pan_customgride);
		setTitleVisibility(true);
		setTitle(getModeTitle(mode));
		addTitleAddBtn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	private void refreshData(){
		getDevInfo();
		refreshDisplay();
	}
	
	private void refreshDisplay(){
		customGridView.notifySetDataChanged(PotQpDev.getItemsByMode(potInfo,mode));
	}
	
	private void getDevInfo(){
		potInfo = PotQpDev.getPotInfo(isPhoneUser, handle);
		
		// With no info from the device, a locally built info with fixed values (stat 1, no error,
		// 120 remaining, cooking_mode 5) is used, so potInfo is non-null after this call.
		if (null == potInfo) {
			potInfo = new QianpaPanInfo();
			potInfo.stat = 1;
			potInfo.err_num = 0;
			potInfo.microswitch = 2;
			potInfo.warm_temp = 35;
			potInfo.cooking_remain_time = 120;
			potInfo.is_complete = false;
			potInfo.is_pot_cover_open = false;
			potInfo.pot_temp = 80;
			potInfo.food_quantity = 4;
			potInfo.cooking_mode = 5;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		customGridView = (CustomGridView)findViewById(R.id.customGridView);
		setCustomGridAttr();
	}
	
	private void setCustomGridAttr() {

		// potInfo is still null when initSubView runs, so this shows the defaults; onResume
		// rebuilds the grid from the pot's scenes (refreshDisplay).
		com.galmevo.teapot.qianpa.GridItem[] gridItems = PotQpDev.getItemsByMode(potInfo,mode);
		
		//初始化grid
    	customGridView.setArrayResource(gridItems);
    	customGridView.setGridNum(3, 3);
    	customGridView.setSingleChoose(false);
    	customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {
			
			@Override
			public void onGridItemClickListener(CustomGridView gridView, com.galmevo.teapot.qianpa.GridItem gridItem, int position) {
				UIHelper.showQPPSceneItemPage(QianpaPotModeGridActivity.this, handle, mode, gridItem.id);
			}
		});
		
		customGridView.initializeDataSetFinish();
	}
	
	private String getModeTitle(int mode) {
		String[] mode_names = getResources().getStringArray(R.array.qpp_modes);
		// Mode 1 gives the first name; a mode above the array length, e.g. 5 with four names,
		// gives "".
		return mode<= mode_names.length?mode_names[mode-1]:"";
	}
}
