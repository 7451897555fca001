/*
 * Feeds a ViewPager two pages, a new LoginFragment at position 0 and a RegisterFragment at any
 * other position, titled from strings read once in the constructor. getCount follows the titles
 * array, so its length of two fixes the page count.
 */
package com.lorvelia.mh.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.fragment.LoginFragment;
import com.lorvelia.mh.ui.fragment.RegisterFragment;

/**
 * @file LoginRegisterAdapter.java
 * @brief 登录注册页适配器
 */
public class LoginRegisterAdapter extends FragmentPagerAdapter {
	/**
	 * Page 0 is login, page 1 is register; TabLayout.setupWithViewPager takes the tab titles from
	 * getPageTitle in the same order.
	 */
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
		// so each call must return a new instance.
		return position == 0 ? new LoginFragment() : new RegisterFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	private String[] titles; // 标题

	/**
	 * @brief 构造函数
	 */
	public LoginRegisterAdapter(FragmentManager fm, BaseActivity activity) {
		super(fm);
		// Index 0 must stay the login title to match getItem's page order.
		this.titles = new String[]{activity.getString(R.string.title_login),
				activity.getString(R.string.title_register)};
	}
}
