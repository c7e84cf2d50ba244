/*
 * Serves a fixed list of prebuilt Views as ViewPager pages. Each page object is the View itself,
 * so isViewFromObject compares identity and destroyItem simply detaches the view.
 */
package cn.pelderel.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以现成的View作为分页的ViewPager适配器
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> listViews;

	public MyPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = listViews.get(position);
		// A View can have only one parent, so each page view must be detached from any other
		// container before the pager adds it.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
