/*
 * Supplies report pages to a pager, pairing each fragment with a tab title by position, using the
 * two lists passed to the constructor.
 */
package com.lorvelia.mh.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvelia.mh.ui.base.BaseScrollAbleFragment;

import java.util.List;

/**
 * @file ReportPagerAdapter.java
 * @brief 报告内容页适配器
 */
public class ReportPagerAdapter extends FragmentPagerAdapter {
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are read with the same index as fragments, so titles needs at least as many
		// entries as fragments or this throws IndexOutOfBoundsException.
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	private List<BaseScrollAbleFragment> fragments; // 内容页
	private List<String> titles; // 标题

	/**
	 * @brief 构造函数
	 */
	public ReportPagerAdapter(FragmentManager fm, List<BaseScrollAbleFragment> fragments, List<String> titles) {
		super(fm);
		// Both lists are stored as given, not copied.
		this.fragments = fragments;
		this.titles = titles;
	}
}
