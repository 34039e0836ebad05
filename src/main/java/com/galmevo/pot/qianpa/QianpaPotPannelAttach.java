/*
 * Drives the pot panel images of a host activity: ten level lines and the pot lid. initSubView
 * looks views up by id in the activity, so it must run after the content view is set and before
 * the other methods. setPanQuantity shows a level from 0 to 10 as visible lines. The lid methods
 * swap the lid image between the heating animation, closed and open.
 */
package com.galmevo.pot.qianpa;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class QianpaPotPannelAttach {

	public static final int PAN_QUANTITY_MIN = 0 ;
	public static final int PAN_QUANTITY_MAX = 10 ;
	private AnimationDrawable heatingAnimDraw;
	
	private ImageView img_pan;
	private ImageView img_pan_up;
	/**
	 * Holds img_line0 to img_line9 in that order, and lines are hidden starting from index 0.
	 */
	private ArrayList<ImageView> img_line_list = new ArrayList<ImageView>(PAN_QUANTITY_MAX);
	
	private Activity activity ;
	
	
	public QianpaPotPannelAttach(Activity activity) {	
		this.activity = activity;
	}
	
	private View findViewById(int id) {
		return activity.findViewById(id);
	}
	
	
	public void initSubView()
	{
		img_pan = (ImageView)findViewById(R.id.img_pan);
		img_pan_up = (ImageView)findViewById(R.id.img_pan_up);
		
		ImageView img_line1 = (ImageView)findViewById(R.id.img_line0);
		ImageView img_line2 = (ImageView)findViewById(R.id.img_line1);
		ImageView img_line3 = (ImageView)findViewById(R.id.img_line2);
		ImageView img_line4 = (ImageView)findViewById(R.id.img_line3);
		ImageView img_line5 = (ImageView)findViewById(R.id.img_line4);
		ImageView img_line6 = (ImageView)findViewById(R.id.img_line5);
		ImageView img_line7 = (ImageView)findViewById(R.id.img_line6);
		ImageView img_line8 = (ImageView)findViewById(R.id.img_line7);
		ImageView img_line9 = (ImageView)findViewById(R.id.img_line8);
		ImageView img_line10= (ImageView)findViewById(R.id.img_line9);
		img_line_list.add(img_line1);
		img_line_list.add(img_line2);
		img_line_list.add(img_line3);
		img_line_list.add(img_line4);
		img_line_list.add(img_line5);
		img_line_list.add(img_line6);
		img_line_list.add(img_line7);
		img_line_list.add(img_line8);
		img_line_list.add(img_line9);
		img_line_list.add(img_line10);
		
		initAnimDrawable(R.drawable.anim_pot_qp_heating);
	}
	
	public void initAnimDrawable(int heatingAnim){
		// Loads the heating animation once; startHeatingAnim does nothing while this is still
		// null.
		heatingAnimDraw = (AnimationDrawable) activity.getResources().getDrawable(heatingAnim);
	}
	
	public  void setPanQuantity(int quantity)
	{
		if (quantity > PAN_QUANTITY_MAX) {
			quantity = PAN_QUANTITY_MAX;
		}
		
		if(quantity < PAN_QUANTITY_MIN){
			quantity = PAN_QUANTITY_MIN;
		}
		
		quantity = PAN_QUANTITY_MAX - quantity;

		for (int i = 0; i < img_line_list.size(); i++) {
			// INVISIBLE keeps each line's layout space, so the shown lines do not move.
			img_line_list.get(i).setVisibility(i < quantity ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	public void startHeatingAnim(boolean start) {
		if(heatingAnimDraw == null)
			return;
		if (start) {
			img_pan_up.setImageDrawable(heatingAnimDraw);
			heatingAnimDraw.start();
		} else {
			// The animation is stopped before the closed-lid image replaces it on img_pan_up.
			heatingAnimDraw.stop();
			img_pan_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.pot_lit));
		}
	}

	public void setPotLitOpen(){
		// Stops the heating animation before the open-lid image replaces it.
		heatingAnimDraw.stop();
		img_pan_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.pot_lit_open));
	}
	

	public void setPotLitClose(){
		heatingAnimDraw.stop();
		img_pan_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.pot_lit));
	}
	
	
}
