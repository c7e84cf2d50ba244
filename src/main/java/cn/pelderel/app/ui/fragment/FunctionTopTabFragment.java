/*
 * The settings tab. A row of tab labels switches between four lazily created child fragments,
 * shown in fl_function_content, and a fifth choice, a list of other devices that opens
 * OtherPanelActivity. setTabSelection colours the labels, switches between the content frame and
 * the list, hides every created child, and then shows or adds the chosen one, all in one
 * transaction. Activity results with request code RESULT_REFRESH make every created child reload
 * its list.
 */
package cn.pelderel.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.FunctionOtherListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.ui.OtherPanelActivity;

/**
 * 设定Tab：灯光、安防、电器、环境四个子Fragment，以及其余设备（场景面板）列表
 */
public class FunctionTopTabFragment extends Fragment {
	/**
	 * Compared against the request code, not the result code.
	 */
	private static final int RESULT_REFRESH = 1;

	private FunctionLightFragment lightFragment;
	private FunctionSecurityFragment securityFragment;
	private FunctionElectricFragment electricFragment;
	private FunctionEnvironmentFragment environmentFragment;

	private LinearLayout llTabs;
	private View flContent;
	private ListView lvOther;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_function_top_tab, container, false);
		((TextView) view.findViewById(R.id.activity_name)).setText(R.string.fragment_index_function);
		flContent = view.findViewById(R.id.fl_function_content);

		lvOther = (ListView) view.findViewById(R.id.lv_function_other);
		// The other-devices list is filled once, when the view is created, with the devices that
		// DeviceType.getOtherFunction selects.
		lvOther.setAdapter(new FunctionOtherListAdapter(getActivity(), DBClient.getDeviceList(
				AppContext.getDaoSession(getActivity()), DeviceType.getOtherFunction()),
				R.layout.function_common_list_item));
		lvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), OtherPanelActivity.class);
				// The Device is taken from the adapter, so it matches the tapped row even if the
				// adapter orders its data differently.
				intent.putExtra("device", (Device) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});

		llTabs = (LinearLayout) view.findViewById(R.id.ll_function_tabs);
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			// The label's position in ll_function_tabs is its tab index, so the order of children
			// in the layout decides which tab each label opens.
			final int index = i;
			llTabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection(index);
				}
			});
		}
		// Opens the first tab on creation, which creates the first child fragment.
		setTabSelection(0);
		return view;
	}

	/**
	 * 0灯光 1安防 2电器 3环境 4其他；子Fragment首次选中时才创建
	 */
	private void setTabSelection(int index) {
		// Every child of ll_function_tabs is cast to TextView, so the layout must contain only
		// TextViews there.
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			((TextView) llTabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == index ? R.color.theme_color : R.color.gray));
		}
		// Index 4 shows the other-devices list and hides the frame. Every other index does the
		// reverse.
		flContent.setVisibility(index == 4 ? View.GONE : View.VISIBLE);
		lvOther.setVisibility(index == 4 ? View.VISIBLE : View.GONE);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// The array lists the children in tab order, so children[index] is the fragment for that
		// tab, or null if it has not been created yet.
		Fragment[] children = { lightFragment, securityFragment, electricFragment, environmentFragment };
		for (Fragment child : children) {
			if (child != null) {
				transaction.hide(child);
			}
		}
		// For index 4, no child is chosen and no branch below matches, so the transaction only
		// hides the created children. For index 1 on its first selection, children[1] is null, so
		// a new FunctionSecurityFragment is added and stored in its field.
		Fragment selected = index < children.length ? children[index] : null;
		if (selected != null) {
			transaction.show(selected);
		} else if (index == 0) {
			// The assignment inside the call records the new child, so later selections show it
			// instead of adding another.
			transaction.add(R.id.fl_function_content, lightFragment = new FunctionLightFragment());
		} else if (index == 1) {
			transaction.add(R.id.fl_function_content, securityFragment = new FunctionSecurityFragment());
		} else if (index == 2) {
			transaction.add(R.id.fl_function_content, electricFragment = new FunctionElectricFragment());
		} else if (index == 3) {
			transaction.add(R.id.fl_function_content,
					environmentFragment = new FunctionEnvironmentFragment());
		}
		// All the hides, and the show or add, are committed together, so only one child is visible
		// after the switch.
		transaction.commit();
	}

	/**
	 * 子Fragment经getParentFragment().startActivityForResult打开详情，返回后刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so even a cancelled detail screen triggers a reload.
		// Children that were never opened are skipped.
		if (requestCode == RESULT_REFRESH) {
			if (lightFragment != null) {
				lightFragment.freshDataList();
			}
			if (securityFragment != null) {
				securityFragment.freshDataList();
			}
			if (electricFragment != null) {
				electricFragment.freshDataList();
			}
			if (environmentFragment != null) {
				environmentFragment.freshDataList();
			}
		}
	}
}
