/*
 * Edits one device timer: hour and minute wheels, a weekday selector and a single-choice scene
 * grid. The layout views are built in initSubView. getData, run on every onStart, looks up the
 * device, its timer list and its scene info, then fills the views. It therefore depends on
 * initSubView having set customGridView and the wheels first. The timer field is filled from an
 * existing timer matching the incoming id, or created on first grid tap or save. Save writes the
 * form into it and sends it, closing the screen only when the call returns 0.
 */
package com.galmevo.pobiji.qianpa;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaPanPeriodTimer;
import com.ixnezo.clib.QianpaPbjInfo;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.devtype.PobijiQpDev;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.teapot.qianpa.GridItem;

import java.util.Calendar;

public class QianpaPobijiTimerActivity extends BaseActivity
{
    private Bundle Extras;
    private int handle = 0;
    /**
     * One-based scene number from the extras, defaulting to 1; the grid position is this minus
     * one.
     */
    private int scene_id;
    /**
     * Zero means a new timer: no existing timer is looked up, and the wheels start at the current
     * time.
     */
    private int timer_id;

    /**
     * Number of visible wheel rows, recomputed by calWheelCount to an odd count so one row can sit
     * in the middle.
     */
    private int wheel_counts = 3;
    private int color_on;
    private int color_off;
    private DevInfo dev;
    private TimerApi timerObj;
    private PeriodTimer timer;
    private DevTimer[] timers;

    private WheelView wheel1;
    private WheelView wheel2;
    private WeekSelectView weekSelectView;
    private CustomGridView customGridView;
    private QianpaPbjInfo poInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            timer_id = Extras.getInt("id", 0);
            scene_id = Extras.getInt("scene_id", 1);
        }

        setContentView(R.layout.page_tea_timer_edit);
        setTitleVisibility(true);
        setTitle("预约设置");
        addTitleAddBtn();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        getData();
    }
    
    private void getData()
    {
        getDevData();
        customGridView.notifySetDataChanged(PobijiQpDev.getGridImgIds(poInfo));
        setViewsDisplay();
    }

    /**
     * Fetches data only for an online device, otherwise dev, timers and poInfo stay as they were.
     * It scans the whole timer list for the id, so on duplicate ids the last match wins.
     */
    private void getDevData()
    {
        dev = PotQpDev.getDevInfo(isPhoneUser, handle);
        if (dev != null && dev.is_online)
        {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null)
            {
                timerObj = wuDev.getTimerApi(dev);
            }
            if (timerObj != null)
            {
                timers = timerObj.getTimers();
                if (timer_id != 0 && timers != null)
                {
                    for (int i = 0; i < timers.length; i++)
                    {
                        if (timers[i].id == timer_id)
                        {
                            timer = (PeriodTimer) timers[i];
                        }
                    }
                }
                poInfo = PobijiQpDev.getPobijiInfo(isPhoneUser, handle);
            }
        }
    }

    private void setViewsDisplay()
    {
        // Converts the one-based scene_id to a zero-based grid position, e.g. scene 1 selects
        // position 0.
        customGridView.setSelectedViewPosition(scene_id - 1);
        if (timer != null)
        {
            wheel1.setCurrentItem(timer.hour);
            wheel2.setCurrentItem(timer.minute);
            int week = timer.week;
            weekSelectView.setWeek(week);
        }
    }

    private void addTitleAddBtn()
    {
        addTitleButton("保存", new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A new timer defaults to scene 1 when the grid was never tapped. A tap may
                // already have set timer to a QianpaPanPeriodTimer with its scene chosen.
                if (timer == null)
                {
                    timer = new PeriodTimer();
                }
                if (timer.scene_id == 0)
                {
                    timer.scene_id = 1;
                }
                timer.enable = true;
                timer.week = weekSelectView.getWeek();
                timer.hour = wheel1.getCurrentItems();
                timer.minute = wheel2.getCurrentItems();
                timer.ext_data_type = 5;
                timer.duration = 0xffff;
                // Only a return of 0 closes the screen; any other result leaves the form open with
                // its values intact.
                int ret=QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, timer, null);
                if(ret == 0){
                	finish();
                }
            }
        });
    }

    /**
     * Wheel space is 40% of screen height minus 180 dp, divided by one row height, with even
     * counts lowered by one. For example, 1500 px minus 540 px gives 960, and 40% of that is 384.
     * At 48 px per row that is 8 rows, which becomes 7.
     */
    private void calWheelCount()
    {
        int lin_height = (int) ((MyUtils.getGuideScreenHeight() - MyUtils.dip2px(this, 180)) * 0.4);
        int wheel_item_height = (int) getResources().getDimension(R.dimen.wheel_height);
        int temp_counts = lin_height / wheel_item_height;
        if (temp_counts % 2 == 0)
        {
            wheel_counts = temp_counts - 1;
        }
        else
        {
            wheel_counts = temp_counts;
        }
    }

    @Override
    public void CallbackHandler(int what, int handle, int errcode)
    {
        super.CallbackHandler(what, handle, errcode);
        // Unlike the tab screen, this reacts to event code 1271 without comparing the handle.
        switch (what)
        {
            case 1271:
                AlertToast.showAlert(this, "已达定时器最大个数！");
                break;
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        color_on = getResources().getColor(R.color.background);
        color_off = getResources().getColor(R.color.foreground);
        calWheelCount();

        wheel1 = (WheelView) findViewById(R.id.wheel1);
        wheel2 = (WheelView) findViewById(R.id.wheel2);

        wheel1.setAdapter(new NumericWheelAdapter(this, 0, 23, 100));
        // The second setLabel call replaces this one, so the wheel ends up with an empty label;
        // wheel2 does the same.
        wheel1.setLabel(getString(R.string.tmc_jnb_holiday_day));
        wheel1.SetTimerWheel(2);
        wheel1.setLabel("");
        wheel1.setVisibleItems(wheel_counts);
        wheel1.setCyclic(false);

        wheel2.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
        wheel2.setLabel(getString(R.string.tmc_jnb_holiday_day));
        wheel2.SetTimerWheel(2);
        wheel2.setLabel("");
        wheel2.setCyclic(false);
        wheel2.setVisibleItems(wheel_counts);

        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
        weekSelectView.setStrokeColor(main_color);

        customGridView = (CustomGridView) findViewById(R.id.customGridView);

        setCustomGridAttr();
        
        // For a new timer the wheels start at the device clock's current hour and minute. An
        // existing timer's values are set later in setViewsDisplay.
        if(timer_id == 0){
            /* 获取当前系统时间 */
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            wheel1.setCurrentItem(hour);
            wheel2.setCurrentItem(min);
        }
        
    }

    private void setCustomGridAttr()
    {
        GridItem[] gridItems = PobijiQpDev.getGridImgIds(poInfo);
        customGridView.setArrayResource(gridItems);

        customGridView.setGridNum(3, 2);

        customGridView.setSingleChoose(true);

        customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener()
        {

            @Override
            public void onGridItemClickListener(CustomGridView gridView, GridItem gridItem, int position)
            {
                // Tapping a scene before saving creates the timer as a QianpaPanPeriodTimer, so
                // save then reuses it rather than creating a plain PeriodTimer.
                if (timer == null)
                {
                    timer = new QianpaPanPeriodTimer();
                }
                // Tapping the already-selected cell is ignored. Otherwise the cell is selected,
                // and scene_id takes the item id only if the grid reports the cell selected, or 0
                // if not.
                if (!customGridView.isPositionItemSelected(position))
                {
                    customGridView.setSelectedViewPosition(position);
                    if (customGridView.isPositionItemSelected(position))
                    {
                        timer.scene_id = gridItem.id;
                    }
                    else
                    {
                        timer.scene_id = 0;
                    }
                }
            }
        });
        customGridView.setPageChangeListener(new CustomGridView.PageItemChangeListener()
        {

            @Override
            public void onPageChangeListener(int item_count)
            {
            }
        });
        // Called after the items, grid size, choice mode and listeners are set.
        customGridView.initializeDataSetFinish();
    }
}
