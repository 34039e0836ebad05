/*
 * Gives a BaseActivity the child-activity hosting that TabActivity provides. A
 * LocalActivityManager created in onCreate receives each lifecycle step after the superclass has
 * handled it, and its saved state is stored under one key. setContentView finds the TabHost and
 * binds it to the manager, so tabs added with an Intent run as child activities. It also builds an
 * optional side-drawer linkage menu, with setters for the user head, user name and community name.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.linkage.family.LinkageCommunityUtils;

/**
 * A BaseActivity (title bar, more menu, CLib events) whose content is a TabHost (layout
 * R.layout.viewpager) with the pages as child activities, as TabActivity hosts them. Subclasses
 * call setContentView(R.layout.viewpager), then tabHost.setup() and add tabs with
 * setContent(Intent).
 */
public class BaseTabActivity extends BaseActivity
{
	/**
	 * Bundle key for the child activities' saved state, read back in onCreate.
	 */
	private static final String STATES_KEY = "android:states";

	protected TabHost tabHost;
	public int main_gray_color;
	protected LocalActivityManager mLocalActivityManager;

	private ExpandableListView linkageMenuList;
	private ImageView linkageUserIcon;
	private TextView linkageUserName;
	private TextView linkageCommunityName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		main_gray_color = getResources().getColor(R.color.gray);
		// The second argument is singleMode, so the manager keeps only one child activity resumed
		// at a time.
		mLocalActivityManager = new LocalActivityManager(this, true);
		// On a fresh start states is null, and the children start without saved state.
		Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
		mLocalActivityManager.dispatchCreate(states);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// When the layout has no tabhost, tabHost stays null and setImmerseStyle skips its tab
		// part.
		if (tabHost != null)
			tabHost.setup(mLocalActivityManager);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The state is stored only when the manager returns some.
		Bundle state = mLocalActivityManager.saveInstanceState();
		if (state != null)
			outState.putBundle(STATES_KEY, state);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Passing isFinishing lets the manager finish the child activities too when this activity
		// is going away.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	/** The page of the current tab. */
	public Activity getCurrentActivity()
	{
		return mLocalActivityManager.getCurrentActivity();
	}

	@Override
	protected void onclickMoreListener()
	{
		// Forwards the base class's more-button callback to the public hook onClickImageMore,
		// which does nothing unless a subclass overrides it.
		onClickImageMore();
	}

	/** Called when the title's more button is tapped, before the menu opens. */
	public void onClickImageMore()
	{
	}

	public void setMoreMenuGone(boolean gone)
	{
		// GONE removes the button from the layout rather than only hiding it.
		imgvMore.setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	public void setMoreMenuVisible(boolean visible)
	{
		setMoreMenuGone(!visible);
	}

	/** Title and, when isTabImmerse, also the tab bar lie over the pages. */
	protected void setImmerseStyle(boolean isTitleImmerse, boolean isTabImmerse)
	{
		setImmerseStyle(isTitleImmerse);
		if (isTabImmerse && tabHost != null)
		{
			View content = tabHost.findViewById(android.R.id.tabcontent);
			// The tab content must sit in a RelativeLayout, because its layout params are cast to
			// that type.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
			// An anchor of 0 clears the ABOVE rule, so the content area is no longer held above
			// its anchor and can lie under it.
			lp.addRule(RelativeLayout.ABOVE, 0);
			content.setLayoutParams(lp);
		}
	}

	/**
	 * Puts the linkage menu (user head, family name and the adapter's groups) in the side drawer,
	 * opened by the back button; returns its list.
	 */
	public ExpandableListView setLinkageMoreMenu(int handle, boolean left, ExpandableListAdapter adapter)
	{
		// getActivitySize is called before width is read; the drawer width is width times
		// moreMenuWidRate, so 1080 at a rate of 0.8 gives 864.
		getActivitySize();
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) containerMoreMenu.getLayoutParams();
		lp.gravity = left ? Gravity.LEFT : Gravity.RIGHT;
		lp.width = (int) (width * moreMenuWidRate);
		containerMoreMenu.setLayoutParams(lp);
		containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
		// Old content is removed first, so a second call replaces the menu instead of stacking
		// another one.
		containerMoreMenu.removeAllViews();
		// Inflated against the container without attaching, so the drawer's layout params apply,
		// then added explicitly.
		View menu = LayoutInflater.from(this).inflate(R.layout.linkage_left_menu, containerMoreMenu, false);
		containerMoreMenu.addView(menu);
		linkageUserIcon = (ImageView) menu.findViewById(R.id.linkage_menu_user_icon);
		linkageUserName = (TextView) menu.findViewById(R.id.linkage_menu_user_name);
		linkageCommunityName = (TextView) menu.findViewById(R.id.linkage_menu_community_name);
		linkageMenuList = (ExpandableListView) menu.findViewById(R.id.linkage_menu_list);
		linkageMenuList.setAdapter(adapter);
		menu.findViewById(R.id.linkage_menu_header).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLeftMenuHeaderClick();
			}
		});

		// The back button opens the drawer from the same side the drawer was placed on.
		final int gravity = left ? Gravity.LEFT : Gravity.RIGHT;
		ViewBack.setVisibility(View.VISIBLE);
		// This listener replaces the back button's earlier click handler, so the button now opens
		// the drawer.
		ViewBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Layout_more_menu.openDrawer(gravity);
			}
		});
		// setDrawerListener replaces any earlier listener, and only the open event is forwarded to
		// onShowLinkageMenu.
		Layout_more_menu.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				onShowLinkageMenu();
			}
		});
		return linkageMenuList;
	}

	public void closeDrawer()
	{
		Layout_more_menu.closeDrawers();
	}

	/** The linkage menu has been opened. */
	protected void onShowLinkageMenu()
	{
	}

	/** The head of the linkage menu was tapped. */
	protected void onLeftMenuHeaderClick()
	{
	}

	public void setCurrentUserName(String name)
	{
		// These setters do nothing until setLinkageMoreMenu has created the views.
		if (linkageUserName != null)
			linkageUserName.setText(name);
	}

	public void setCurrentUserIcon(byte roleId)
	{
		if (linkageUserIcon != null)
			linkageUserIcon.setImageResource(LinkageCommunityUtils.getMemberHeadRes(roleId));
	}

	public void setCurrentCommunityName(String name)
	{
		if (linkageCommunityName != null)
			linkageCommunityName.setText(name);
	}
}
