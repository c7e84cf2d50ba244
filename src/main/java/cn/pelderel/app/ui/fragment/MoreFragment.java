/*
 * The more tab. Its two rows each start an activity: system settings, and the extended weather
 * page.
 */
package cn.pelderel.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.ui.MoreWeatherActivity;
import cn.pelderel.app.ui.SystemManagerActivity;

/**
 * 更多Tab：系统设置、更多天气
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(R.string.fragment_index_more);
		// This fragment is the listener for both rows, and onClick tells them apart by view id.
		view.findViewById(R.id.tv_more_system).setOnClickListener(this);
		view.findViewById(R.id.tv_more_weather).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, matching only the two ids registered in
		// onCreateView.
		switch (v.getId()) {
		case R.id.tv_more_system:
			startActivity(new Intent(getActivity(), SystemManagerActivity.class));
			break;
		case R.id.tv_more_weather:
			startActivity(new Intent(getActivity(), MoreWeatherActivity.class));
			break;
		// Views other than the two rows are ignored.
		default:
			break;
		}
	}
}
