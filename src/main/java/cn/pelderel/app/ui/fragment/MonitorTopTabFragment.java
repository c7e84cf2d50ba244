/*
 * The monitor tab. It lists the cameras that DBClient.getCameraList returns for the argument 0,
 * using monitor_list_item rows.
 */
package cn.pelderel.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.MonitorListAdapter;
import cn.pelderel.app.api.DBClient;

/**
 * 留意Tab：全部摄像头列表
 */
public class MonitorTopTabFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monitor_top_tab, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(R.string.fragment_index_monitoring);
		ListView listView = (ListView) view.findViewById(R.id.item_list);
		// The list is queried each time the view is created, and is not refreshed while the view
		// exists.
		listView.setAdapter(new MonitorListAdapter(getActivity(), DBClient.getCameraList(
				AppContext.getDaoSession(getActivity()), 0), R.layout.monitor_list_item));
		return view;
	}
}
