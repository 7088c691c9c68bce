/*
 * Shows one fragment from a fixed array inside a single container per call. The added array
 * records which fragments have already been added, so each is added once and afterwards only shown
 * or hidden.
 */
package com.galrorio.net.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 在同一容器中切换一组碎片：第一次显示时才加入，之后只显示、隐藏
 */
public class FragmentUtil {

	private int containerId;
	private Fragment[] fragments;
	private boolean[] added;

	public FragmentUtil(int containerId, Fragment[] fragments) {
		this.containerId = containerId;
		this.fragments = fragments;
		this.added = new boolean[fragments.length];
	}

	public void showFragment(FragmentActivity activity, int index) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// A fragment that has never been shown is left out of the transaction entirely.
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (!added[i]) {
					ft.add(containerId, fragments[i]);
					added[i] = true;
				}
				ft.show(fragments[i]);
			} else if (added[i]) {
				ft.hide(fragments[i]);
			}
		}
		// Lets the switch run even after the activity's state is saved, at the cost that the
		// change may be lost on restore.
		ft.commitAllowingStateLoss();
	}
}
