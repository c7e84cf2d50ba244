/*
 * Serves a caller-built list of Fragments as ViewPager pages. FragmentPagerAdapter calls getItem
 * only when the FragmentManager does not already hold that page's fragment, so the list is used
 * when each page is first created.
 */
package cn.pelderel.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 天气页适配器：每页一个WeatherFragment，getItem返回传入的同一实例
 */
public class WeatherPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public WeatherPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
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
