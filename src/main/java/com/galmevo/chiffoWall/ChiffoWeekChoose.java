/*
 * Shows seven weekday rows for the device handle passed in. Tapping a row opens ChiffoTimerPeriod
 * with the handle, the forwarded mode_type and a week_index from 0 for Sunday to 6 for Saturday.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ChiffoWeekChoose extends BaseActivity {
    private Bundle Extras;
    private int handle;
    /**
     * Stays 0 when the extra is absent, for example when the caller put no mode.
     */
    private int mode_type;
    private RelativeLayout friLayout, monLayout, satLayout, sunLayout,
            thusLayout, tuesLayout, wedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            mode_type = Extras.getInt("mode_type", 0);
        }
        setContentView(R.layout.chiffo_week_select);
        setTitle("供暖时段");
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int vId = v.getId();
        // Starts at 0, so both Sunday and any view not listed below send week_index 0.
        int week = 0;
        if (vId == R.id.day_select_mon) {
            week = 1;
        } else if (vId == R.id.day_select_tues) {
            week = 2;
        } else if (vId == R.id.day_select_wed) {
            week = 3;
        } else if (vId == R.id.day_select_thur) {
            week = 4;
        } else if (vId == R.id.day_select_fri) {
            week = 5;
        } else if (vId == R.id.day_select_sat) {
            week = 6;
        } else if (vId == R.id.day_select_sun) {
            week = 0;
        }
        // The chosen day, handle and mode are all forwarded to the period editor.
        Intent intent = new Intent(this, ChiffoTimerPeriod.class);
        intent.putExtra("handle", handle);
        intent.putExtra("week_index", week);
        intent.putExtra("mode_type", mode_type);
        startActivity(intent);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
        tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
        wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
        thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
        friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
        satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
        sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);
        // All seven rows share the base class's click listener and are told apart by view id in
        // the click handler.
        addClickListener(monLayout, tuesLayout, wedLayout, thusLayout,
                friLayout, satLayout, sunLayout);
    }

    private void addClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(getBaseOnClickListener());
        }
    }
}
