/*
 * Configures DistrictPagerTabFragment for the area tab: district type 2, the page key "floor_id",
 * AreaAddActivity as the add target, and AreaFragment pages.
 */
package cn.pelderel.app.ui.fragment;

import android.support.v4.app.Fragment;

import cn.pelderel.app.R;
import cn.pelderel.app.ui.AreaAddActivity;

/**
 * 区域Tab：第一页为全部房间(floor_id为0)，其后每个楼层一页AreaFragment；右上角添加房间
 */
public class AreaTopTabFragment extends DistrictPagerTabFragment {

	public AreaTopTabFragment() {
		super(R.string.fragment_index_area, 2, "floor_id", AreaAddActivity.class);
	}

	@Override
	protected Fragment newPage() {
		return new AreaFragment();
	}
}
