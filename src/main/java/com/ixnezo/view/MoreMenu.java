/*
 * Collects menu rows and their click handlers in two parallel lists, then hands the rows to the
 * owning page's title bar or side menu. Rows come either from a caller's icon, title and handler
 * or from a fixed set of standard entries. setActivity must come before add(ItemId), since each
 * standard entry reads its title from the activity. A picked row arrives as an index and runs the
 * handler at the same index, so the two lists must grow together.
 */
package com.ixnezo.view;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the more menu of a page from standard items (ItemId) and the page's own items, then
 * puts it in the page's title bar (right) or side menu (left).
 */
public class MoreMenu
{
	public enum ItemId
	{
		PHONE, PHONE_PWD, PHONE_SWITCH, FAQ, ABOUT, QUIT, REBOOT
	}

	public interface OnClickItem
	{
		void onClick(String value);
	}

	/**
	 * The page that owns the menu. It is read while building standard rows and again inside each
	 * handler when a row is clicked.
	 */
	private BaseActivity activity;
	/**
	 * Device handle passed on to the password, about and reboot pages. Handlers read it at click
	 * time, so a later setActivity changes it for rows already added.
	 */
	private int handle;
	/**
	 * Row i of data is served by clicks[i]; the only two add methods keep both lists the same
	 * length.
	 */
	private final List<MoreMenuData> data = new ArrayList<MoreMenuData>();
	private final List<OnClickItem> clicks = new ArrayList<OnClickItem>();

	public void setActivity(BaseActivity activity, int handle)
	{
		this.activity = activity;
		this.handle = handle;
	}

	/**
	 * click may be null; such a row then does nothing when picked, because of the check in
	 * addToActivity.
	 */
	public void add(int resId, String title, OnClickItem click)
	{
		data.add(new MoreMenuData(resId, title));
		clicks.add(click);
	}

	/**
	 * Needs setActivity first, since every case calls activity.getString and a null activity
	 * throws NullPointerException.
	 */
	public void add(ItemId id)
	{
		switch (id)
		{
		case PHONE:
			add(R.drawable.linkage_more_menu_phone_user, activity.getString(R.string.more_menu_linkage_user), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
				}
			});
			break;
		case PHONE_PWD:
			add(R.drawable.linkage_more_menu_pwd, activity.getString(R.string.more_menu_linkage_modify_pwd), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					Bundle b = new Bundle();
					b.putInt("handle", handle);
					b.putBoolean("dev_pwd", false);
					UIHelper.showPage(activity, PhoneChangePwdActivity.class, b);
				}
			});
			break;
		case PHONE_SWITCH:
			add(R.drawable.linkage_more_menu_phone_user, activity.getString(R.string.more_menu_linkage_switch_user), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
				}
			});
			break;
		case FAQ:
			add(R.drawable.more_menu_faq, activity.getString(R.string.sys_settings_faq), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					// value is the picked row's text, as addToActivity delivers it, passed along
					// with the FAQ address.
					UIHelper.showWebViewPage(activity, activity.getString(R.string.more_menu_faq_url), value);
				}
			});
			break;
		case ABOUT:
			add(R.drawable.more_menu_about, activity.getString(R.string.sys_settings_about), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					Intent it = new Intent(activity, AppAboutActivity.class);
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					activity.startActivity(it);
				}
			});
			break;
		case QUIT:
			add(R.drawable.linkage_more_menu_exit, activity.getString(R.string.phone_more_exit), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					// When hasSmartDev is true for this user type, a dialog is shown; otherwise
					// the app exits at once.
					if (UserManager.sharedUserManager().hasSmartDev(activity.isPhoneUser))
						CustomSlidDialog.msgQuitDialog(activity).show();
					else
						ActivityManagement.getInstance().AppExit(activity, false);
				}
			});
			break;
		case REBOOT:
			add(R.drawable.more_menu_reboot, activity.getString(R.string.sys_dev_reroot), new OnClickItem()
			{
				@Override
				public void onClick(String value)
				{
					CustomSlidDialog.msgDevRebootDialog(activity, handle, activity.getString(R.string.sys_dev_reroot)).show();
				}
			});
			break;
		}
	}

	/** Shows the menu: in the side menu when left, else behind the title's more button. */
	public void addToActivity(boolean left)
	{
		CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				// Indexes outside the lists and rows added with a null handler are ignored.
				// String.valueOf turns a null item into the text "null".
				if (which >= 0 && which < clicks.size() && clicks.get(which) != null)
					clicks.get(which).onClick(String.valueOf(item));
			}
		};
		// Only the side menu also receives the device handle.
		if (left)
			activity.setLeftMoreMenu(true, data, handle, listener);
		else
			activity.setMoreMenu(true, data, listener);
	}
}
