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
import cn.pelderel.app.ui.AreaAddActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域Tab：第一页为全部房间(floor_id为0)，其后每个楼层一页AreaFragment；右上角添加房间
 */
public class AreaTopTabFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_tab, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(R.string.fragment_index_area);
		View btnAdd = view.findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AreaAddActivity.class));
			}
		});

		// 各页共享同一个fragments列表（AreaFragment置顶时刷新前两页）
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		final List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.fragment_index_area));
		fragments.add(newPage(0, fragments));
		List<District> floors = DBClient.getDistrictList(AppContext.getDaoSession(getActivity()), 2);
		for (District floor : floors) {
			titles.add(floor.getName());
			fragments.add(newPage(floor.getId(), fragments));
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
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

	private AreaFragment newPage(long floorId, ArrayList<Fragment> fragments) {
		AreaFragment page = new AreaFragment();
		Bundle args = new Bundle();
		args.putLong("floor_id", floorId);
		args.putSerializable("fragments", fragments);
		page.setArguments(args);
		return page;
	}
}
