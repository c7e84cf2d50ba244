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
import cn.pelderel.app.ui.TempSceneCreateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 行动Tab：第一页为通用场景(room_id为0)，其后每个房间一页SceneFragment；右上角添加场景
 */
public class SceneTopTabFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_tab, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(R.string.fragment_index_scene);
		View btnAdd = view.findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TempSceneCreateActivity.class));
			}
		});

		// 各页共享同一个fragments列表（SceneFragment置顶时刷新前两页）
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		final List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.fragment_index_scene));
		fragments.add(newPage(0, fragments));
		List<District> rooms = DBClient.getDistrictList(AppContext.getDaoSession(getActivity()), 3);
		for (District room : rooms) {
			titles.add(room.getName());
			fragments.add(newPage(room.getId(), fragments));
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

	private SceneFragment newPage(long roomId, ArrayList<Fragment> fragments) {
		SceneFragment page = new SceneFragment();
		Bundle args = new Bundle();
		args.putLong("room_id", roomId);
		args.putSerializable("fragments", fragments);
		page.setArguments(args);
		return page;
	}
}
