/*
 * Pager adapter over an in-memory fragment list that only grows.
 */
package com.galrorio.net.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页各站点实况页
 */
public class StationPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public StationPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Appends rather than replaces, so passing the same list twice shows every page twice.
	 * notifyDataSetChanged makes the pager read getCount again.
	 */
	public void appendList(ArrayList<Fragment> list) {
		fragments.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
