/*
 * Opens the timers or settings screen from the given activity, passing hd as an int extra under
 * the key "handle" so the started screen can read it.
 */
package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.oem.sport.ui.SettingsActivity;
import com.galmevo.oem.sport.ui.TimePointsActivity;

/**
 * Ui跳转类
 */
public class OemUIHelper {
	
	public static void showTimersPage(Activity ac , int hd){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		intent.setClass(ac, TimePointsActivity.class);
		b.putInt("handle", hd);
		intent.putExtras(b);
		ac.startActivity(intent);	
	}	
	
	public static void showSettingsPage(Activity ac , int hd){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		intent.setClass(ac, SettingsActivity.class);
		b.putInt("handle", hd);
		intent.putExtras(b);
		ac.startActivity(intent);	
	}		
}
