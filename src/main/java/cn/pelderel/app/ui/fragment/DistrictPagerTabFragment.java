/*
 * Base for tabs that show one ViewPager page per district. The constructor fixes the title, the
 * room type passed to DBClient.getDistrictList, the argument key that holds each page's district
 * id, and the activity opened by the add button. onCreateView builds every page in advance: first
 * a page with id 0 under the tab's own title, then one page per district. Each page's arguments
 * hold its id and also the shared list of all pages.
 */
package cn.pelderel.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.District;

import java.util.ArrayList;
import java.util.List;

/**
 * 按区域分页的Tab：第一页的区域id为0，其后每个区域（楼层或房间）一页；右上角的添加按钮打开addActivity
 */
public abstract class DistrictPagerTabFragment extends Fragment {

	private final int titleRes;
	private final int roomType;
	private final String idKey;
	private final Class<?> addActivity;

	/**
	 * Subclasses must pass these values from a public no-argument constructor, because the
	 * framework recreates fragments through that constructor.
	 */
	protected DistrictPagerTabFragment(int titleRes, int roomType, String idKey, Class<?> addActivity) {
		this.titleRes = titleRes;
		this.roomType = roomType;
		this.idKey = idKey;
		this.addActivity = addActivity;
	}

	/** 新建一页（SceneFragment或AreaFragment） */
	protected abstract Fragment newPage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_tab, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(titleRes);
		View btnAdd = view.findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), addActivity));
			}
		});

		// 各页共享同一个fragments列表（置顶时刷新前两页）
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// titles and fragments are parallel lists. Position i in one matches position i in the
		// other.
		final List<String> titles = new ArrayList<String>();
		titles.add(getString(titleRes));
		// The first page always uses id 0 and the tab title. With two districts, for example, the
		// pager has three pages: 0, then the first district's id, then the second's.
		fragments.add(newPage(0, fragments));
		// The districts are read once, when the view is created. Districts added later only appear
		// after the view is created again.
		List<District> districts = DBClient.getDistrictList(AppContext.getDaoSession(getActivity()), roomType);
		for (District district : districts) {
			titles.add(district.getName());
			fragments.add(newPage(district.getId(), fragments));
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// getItem returns the instances built above rather than new ones, so the page objects in
		// the shared list are the ones the pager shows.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
		});
		return view;
	}

	/**
	 * Creates a page from the subclass and gives it its district id under idKey, plus a reference
	 * to the shared page list under "fragments".
	 */
	private Fragment newPage(long districtId, ArrayList<Fragment> fragments) {
		Fragment page = newPage();
		Bundle args = new Bundle();
		args.putLong(idKey, districtId);
		args.putSerializable("fragments", fragments);
		page.setArguments(args);
		return page;
	}
}
