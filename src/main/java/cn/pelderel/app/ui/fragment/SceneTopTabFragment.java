/*
 * Configures DistrictPagerTabFragment for the scene tab: district type 3, the page key "room_id",
 * TempSceneCreateActivity as the add target, and SceneFragment pages.
 */
package cn.pelderel.app.ui.fragment;

import android.support.v4.app.Fragment;

import cn.pelderel.app.R;
import cn.pelderel.app.ui.TempSceneCreateActivity;

/**
 * 行动Tab：第一页为通用场景(room_id为0)，其后每个房间一页SceneFragment；右上角添加场景
 */
public class SceneTopTabFragment extends DistrictPagerTabFragment {

	public SceneTopTabFragment() {
		super(R.string.fragment_index_scene, 3, "room_id", TempSceneCreateActivity.class);
	}

	@Override
	protected Fragment newPage() {
		return new SceneFragment();
	}
}
