/*
 * Serves pages for a fragment pager from the fragments list: getItem returns the fragment at a
 * position and getCount reports the list size.
 */
package com.lorvelia.mh.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * @file AutoCarouselAdapter.java
 * @brief 自动轮播适配器
 */
public class AutoCarouselAdapter extends FragmentPagerAdapter {
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	private List<Fragment> fragments; // 页面列表

	protected AutoCarouselAdapter() {
		super(null);
	}
}
