/*
 * Hosts a three-tab device screen (control, timer list, more) for the device whose handle arrives
 * in the launching intent. onCreate builds one shared extras bundle and hands it to every child
 * tab, and the add button passes it on to the screens it opens. Tabs are tagged by their localized
 * title strings, and currentPage holds the selected tag. The tab-change listener, the add button
 * and the title logic all compare currentPage against those strings. The title is refreshed from
 * the user or device record on start and on every tab switch.
 */
package com.galmevo.pobiji.qianpa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

/**
 * Relies on BaseTabActivity for tabHost, main_color, main_gray_color and the title-bar helpers.
 */
public class QianpaPobijiTabActivity extends BaseTabActivity
{
	/**
	 * Shared bundle of handle, ShowTitle=false and is_from_list. It is copied into each tab intent
	 * and into the screens the add button opens; it never carries an "id", so the timer editor
	 * opens for a new timer.
	 */
	private Bundle Extras;
	private int handle;
	/**
	 * Tag of the selected tab, which equals that tab's localized title; the add button reads it at
	 * click time to choose a target screen.
	 */
	private String currentPage;
	private boolean isPhoneUser = false;
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	/**
	 * Caches the title text and underline image of one inflated tab indicator, so later
	 * recolouring needs no further view lookups.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view)
        {
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        cleranTitleButton();
        Bundle b = getIntent().getExtras();
        if (b == null)
        {
            b = new Bundle();
        }
        // Extras is only null here on a fresh instance, so this check keeps an existing bundle
        // rather than replacing it.
        if (Extras == null)
        {
            Extras = new Bundle();
        }
        handle = b.getInt("handle", 0);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        Extras.putBoolean("ShowTitle", false);
        Extras.putInt("handle", handle);
        // is_from_list is the inverse of isPhoneUser: true for account users, false for phone
        // users.
        Extras.putBoolean("is_from_list", isPhoneUser ? false : true);
        setTitle(getString(R.string.v3_tab));
        initPage();
        // initPage has just set currentPage to the control tab, so this condition holds and the
        // add button appears on creation.
        if (currentPage == null || getString(R.string.tea_qianpa_tab_control).equals(currentPage) || getString(R.string.tea_qianpa_tab_timer).equals(currentPage))
        {
            addTitleAddBtn();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        initData();
    }
    
    /**
     * Picks the title source by user type and returns the device, or null if nothing matches the
     * handle. An account user prefers a non-empty local_nickname over the master device name; a
     * phone user looks the device up directly by handle.
     */
    public DevInfo initData()
    {
        DevInfo dev = null;
        if (!isPhoneUser)
        {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
            {
                dev = user.getMasterDeviceInfo();
                if (user.local_nickname != null && user.local_nickname.length() > 0)
                {
                    setTitle(user.local_nickname);
                }
                else if (dev != null)
                {
                    setTitle(dev.getShowNickorName());
                }
            }
        }
        else
        {
            dev = CLib.DevLookup(handle);
            if (dev != null)
            {
                setTitle(dev.getShowNickorName());
            }
        }
        return dev;
    }
	
    private void initPage()
    {
        // Must match the tag given to the first tab below, since tab 0 is selected without going
        // through the change listener.
        currentPage = getString(R.string.tea_qianpa_tab_control);
        Intent intent1 = new Intent(this, QianpaPobijiControlActivity.class);
        intent1.putExtras(Extras);
        Intent intent2 = new Intent(this, QianpaPobijiTimerListActivity.class);
        intent2.putExtras(Extras);
        Intent intent3 = new Intent(this, QianpaPobijiMoreActivity.class);
        intent3.putExtras(Extras);

        tabHost.setup();

        View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabIndicator1);
        tvTab1.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_control));
        tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);

        View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabIndicator2);
        tvTab2.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_timer));
        tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);


        View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabIndicator3);
        tvTab3.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_more));
        tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
        
        // Greys all three tabs first, then tints only the control tab with main_color, giving the
        // look the listener produces for tab 0.
        clearTabImgFilter();
        
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_control)).setIndicator(tabIndicator1).setContent(intent1));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_timer)).setIndicator(tabIndicator2).setContent(intent2));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_more)).setIndicator(tabIndicator3).setContent(intent3));
        // The listener is attached before setCurrentTab(0), so the initial selection is styled by
        // hand on this and the previous lines.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            // Runs on every switch: it re-reads the title, resets all tabs to grey and clears the
            // title buttons. Then it tints the chosen tab and re-adds only the buttons that tab
            // uses. Control gets the back and add buttons, timer gets the add button, and more
            // gets neither.
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            if (getString(R.string.tea_qianpa_tab_control).equals(tabId))
            {
                setCurrentTabImg(0);
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                setBackButtonVisibility(true);
                addTitleAddBtn();
            }
            else if (getString(R.string.tea_qianpa_tab_timer).equals(tabId))
            {
                setCurrentTabImg(1);
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
                addTitleAddBtn();
            }
            else if (getString(R.string.tea_qianpa_tab_more).equals(tabId))
            {
                setCurrentTabImg(2);
                tvTab3.img_line.setColorFilter(main_color);
                tvTab3.tabwidget_title.setTextColor(main_color);
            }
        }
    };
	
    private void clearTabImgFilter()
    {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab3.img_line.setColorFilter(main_gray_color);
        
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
        tvTab3.tabwidget_title.setTextColor(main_gray_color);
    }
    
    /**
     * Tab 0 has no pressed drawable and keeps its normal image. Indexes 1 and 2 swap in their
     * _click variants while the other tabs get their normal images back. Any other index leaves
     * all three at their normal images.
     */
    private void setCurrentTabImg(int i)
    {
        int img_1 = R.drawable.img_tab_ap_panel;
        int img_2 = R.drawable.tea_tab_timer;
        int img_3 = R.drawable.tea_tab_more;
        switch (i)
        {
            case 0:
                break;
            case 1:
                img_2 = R.drawable.tea_tab_timer_click;
                break;
            case 2:
                img_3 = R.drawable.tea_tab_more_click;
                break;
        }
        tvTab1.img_line.setImageResource(img_1);
        tvTab2.img_line.setImageResource(img_2);
        tvTab3.img_line.setImageResource(img_3);
    }
    
    private void addTitleAddBtn()
    {
        // The click handler checks currentPage when it is pressed, not when the button is added.
        // Control opens the scene-item screen, timer opens the timer editor, and any other page
        // does nothing.
        addTitleButton(R.drawable.list_add_btn, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (getString(R.string.tea_qianpa_tab_control).equals(currentPage))
                {
                    Intent intent = new Intent(QianpaPobijiTabActivity.this, QianpaPobijiSceneItemActivity.class);
                    intent.putExtras(Extras);
                    startActivity(intent);
                }
                else if (getString(R.string.tea_qianpa_tab_timer).equals(currentPage))
                {
                    Intent intent = new Intent(QianpaPobijiTabActivity.this, QianpaPobijiTimerActivity.class);
                    intent.putExtras(Extras);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void CallbackHandler(int what, int handle, int errcode)
    {
        super.CallbackHandler(what, handle, errcode);
        // Events for other device handles are ignored after the base class handles them.
        if (this.handle == handle)
        {
            System.out.println("-teapot--event: " + what);
            switch (what)
            {
                // Event code 1271 shows a toast alert with the text given here.
                case 1271:
                    AlertToast.showAlert(this, "已达定时器最大个数！");
                    break;
            }
        }
    }
    
    
}
