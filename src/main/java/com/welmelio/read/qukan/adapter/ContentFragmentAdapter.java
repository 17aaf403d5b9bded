package com.welmelio.read.qukan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The content pager's pages, one fragment per tab in list order.
 */
public class ContentFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public ContentFragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
