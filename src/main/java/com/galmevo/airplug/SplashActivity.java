/*
 * Uses ConfigUtils.getShowGuide to choose between the guide pages and an immediate hand-off. The
 * guide keeps one array of four fragments for both the pager adapter and the page-change listener,
 * so position i names the same instance in both. The hand-off opens the home list for non-phone
 * users. Otherwise it opens login, account switching or registration, chosen by a stored flag and
 * the current database user, and then finishes this activity.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.galmevo.guide.FragmentGuide1;
import com.galmevo.guide.FragmentGuide2;
import com.galmevo.guide.FragmentGuide3;
import com.galmevo.guide.FragmentGuide4;

/**
 * 欢迎界面: shows the guide pages on first start (their last page's enter button goes on);
 * otherwise goes on at once: phone users to login or registration, others to the home page.
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Filled once in showGuide and indexed by pager position; null when no guide is shown.
	 */
	private Fragment[] guides;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_page);
		setTitleVisibility(false);
		if (ConfigUtils.getShowGuide()) {
			showGuide();
		} else {
			gotoNextPage();
		}
	}

	private void showGuide() {
		// The listener reads this same array, so it starts the animations of the instances this
		// adapter handed out.
		guides = new Fragment[] { new FragmentGuide1(), new FragmentGuide2(), new FragmentGuide3(), new FragmentGuide4() };
		ViewPager pager = (ViewPager) findViewById(R.id.vp_splash_guide);
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return guides[position];
			}

			@Override
			public int getCount() {
				return guides.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 第一页自己启动动画, 其余页在翻到时启动
				if (guides[position] instanceof FragmentGuide2) {
					((FragmentGuide2) guides[position]).startAnims();
				} else if (guides[position] instanceof FragmentGuide3) {
					((FragmentGuide3) guides[position]).startAnims();
				} else if (guides[position] instanceof FragmentGuide4) {
					((FragmentGuide4) guides[position]).startAnims();
				}
			}
		});
	}

	/** Goes on the way the guide's enter button does (FragmentGuide4.gotoLocalListPage). */
	private void gotoNextPage() {
		// Non-phone users go straight to the home list with handle 0, and this page closes.
		if (!ConfigUtils.getAirPlugIsPhoneUser()) {
			UIHelper.showWujiaListPage(this, 0, false);
			ActivityManagement.getInstance().finishActivity(this);
			return;
		}
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		SharedPreferences pref = getSharedPreferences(PREF_IHOME, MODE_PRIVATE);
		// With not_first_login false the user goes to registration. When it is true, a current
		// database user goes to account switching with its stored name and password; with no such
		// user, plain login opens.
		if (pref.getBoolean("not_first_login", false)) {
			UserInfo cur_user = SQLiteUtils.get_current_user(this);
			if (cur_user != null) {
				extras.putString("username", cur_user.username);
				extras.putString("password", cur_user.password);
				intent.setClass(this, SwitchAccountActivity.class);
			} else {
				intent.setClass(this, PhoneLoginActivity.class);
			}
		} else {
			extras.putBoolean("isRegister", true);
			intent.setClass(this, PhoneInputNumActivity.class);
		}
		// On the plain-login path the extras stay empty.
		intent.putExtras(extras);
		startActivity(intent);
		ActivityManagement.getInstance().finishActivity(this);
	}
}
