/*
 * Supplies the four pages of a ViewPager: the main, connect, app and setting fragments, in that
 * order. All four are built once in the constructor and getItem hands out those same instances, so
 * each page's fragment object lives as long as the adapter.
 */
package com.drabero.mifisetting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.drabero.mifisetting.fragment.AppFragment;
import com.drabero.mifisetting.fragment.ConnectFragment;
import com.drabero.mifisetting.fragment.MainFragment;
import com.drabero.mifisetting.fragment.SettingFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private final int PAGER_COUNT = 4;
	private MainFragment myFragment1 = null;
	private ConnectFragment myFragment2 = null;
	private AppFragment myFragment3 = null;
	private SettingFragment myFragment4 = null;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm); 
		myFragment1 = new MainFragment();
		myFragment2 = new ConnectFragment();
		myFragment3 = new AppFragment();
		myFragment4 = new SettingFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup vg, int position) {
		return super.instantiateItem(vg, position);
	}

	@Override
	public void destroyItem(ViewGroup vg, int position, Object object) {
		System.out.println("position Destory" + position);
		super.destroyItem(vg, position, object);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		// FragmentPagerAdapter asks for an item only when the manager holds no fragment for that
		// page; a position outside 0 to 3 returns null.
		switch (i) {
		case 0:
			fragment = myFragment1;
			break;
		case 1:
			fragment = myFragment2;
			break;
		case 2:
			fragment = myFragment3;
			break;
		case 3:
			fragment = myFragment4;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return PAGER_COUNT;
	}
}
