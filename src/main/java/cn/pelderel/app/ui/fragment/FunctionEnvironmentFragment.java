/*
 * Lists the environment-detection devices stored in the local database and refreshes their values
 * from the connection. A pull-down refresh reloads the stored rows at once and sends a
 * GetDevicesValue request. Its callback writes the reply's item list into the database and posts
 * GET_STATUS_SUCCESS, which makes the handler reload the list, or GET_STATUS_FAIL, which shows a
 * toast. flushDataObj applies a single device value from a result in the same way. A tap opens
 * EnvironmentWeatherActivity for the device; a long press opens an options dialog that is not tied
 * to any device.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.FunctionEnviListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceCategory;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.ui.EnvironmentWeatherActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FunctionEnvironmentFragment extends BaseFragment {
	/**
	 * Success and failure of the status request are the message codes this fragment handles.
	 */
	private static final int GET_STATUS_SUCCESS = 1;
	private static final int GET_STATUS_FAIL = -1;

	private PullToRefreshListView itemListView;
	private ListView listView;
	private FunctionEnviListAdapter listAdapter;
	/**
	 * Replaced once in initView before the adapter is built. After that it is only refilled in
	 * place, because the adapter keeps this object.
	 */
	private List<Device> deviceDataList = new ArrayList<Device>();
	private DaoSession daoSession;

	/**
	 * 设备信息同步等待消息处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STATUS_SUCCESS:
				freshDataList();
				break;
			case GET_STATUS_FAIL:
				// 状态刷新失败
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_status_refresh_fail);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's default handleMessage run too, which does
			// nothing.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the electric list, nothing is loaded here; initView reads the rows, so the
		// session must already be set when the view is created.
		daoSession = AppContext.getDaoSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTheme(
				new ThemeManager(getActivity()).getCurrentTheme(getActivity()
						.getWindow()));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_list, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		itemListView = (PullToRefreshListView) view
				.findViewById(R.id.item_list);
		itemListView.setPullLoadEnabled(false);
		itemListView.setScrollLoadEnabled(false);
		// Reassigned each time the view is created, so a rebuilt view starts from a fresh query
		// and gets a new adapter.
		deviceDataList = DBClient.getDeviceList(daoSession,
				DeviceType.getEnvironmentDetection());
		listAdapter = new FunctionEnviListAdapter(getActivity(),
				deviceDataList, R.layout.function_common_list_item);
		listView = itemListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.drawable.item_bg_state);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = (Device) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),
						EnvironmentWeatherActivity.class);
				intent.putExtra("device", device);
				// Started with plain startActivity, so no result comes back to this list.
				startActivity(intent);

			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pressed item is not passed on, so neither the options dialog nor its delete
				// prompt knows which device was chosen.
				operateDialog();
				return true;
			}

		});
		itemListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the stored values at once; the status reply reloads the list again.
						updateListStatus(0, DeviceCategory.CATEGORY_ENVIRONMENT);
						freshDataList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		// Starts a pull-down refresh as soon as the view is built.
		itemListView.doPullRefreshing(true, 0);
	}

	/**
	 * 操作弹出框显示
	 */
	private void operateDialog() {

		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.operate_dialog);
		TextView tvDistinguish = (TextView) window
				.findViewById(R.id.tv_operate_distinguish);
		TextView tvEdit = (TextView) window.findViewById(R.id.tv_operate_edit);
		TextView tvDelete = (TextView) window
				.findViewById(R.id.tv_operate_delete);
		tvDistinguish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				showDialogPrompt();
			}
		});

	}

	/**
	 * 删除提示弹框
	 */
	public void showDialogPrompt() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// show() comes before setContentView because AlertDialog installs its own layout on the
		// first show, which would replace content set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		ImageView ivIcon = (ImageView) window
				.findViewById(R.id.iv_prompt_icon);
		ivIcon.setVisibility(View.VISIBLE);

		TextView tvPrompt = (TextView) window
				.findViewById(R.id.tv_prompt_content);
		tvPrompt.setText(R.string.app_delete_prompt);
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	public void freshDataList() {
		// Status replies are written with plain SQL, so cached entities are dropped before the reload.
		daoSession.clear();
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getEnvironmentDetection()));
		listAdapter.notifyDataSetChanged();
		// Ends the pull-down indicator; during one pull this runs once from onPullDownToRefresh
		// and again when the status reply arrives.
		itemListView.onPullDownRefreshComplete();
		setLastUpdateTime(itemListView);
	}

	/**
	 * 获取设备列表状态值
	 */
	private void updateListStatus(int roomid, DeviceCategory deviceCategory) {
		daoSession.clear();
		ConnectKit.setICallBack(new ICallBackChain() {
			@Override
			public CMDResult execute(CMDResult cmdResult,
					CallBackChainWrapper chain) {
				try {
					// Only a GetDevicesValue reply writes to the database or posts a message; a
					// reply of any other type sends nothing.
					if (cmdResult.getCmdtype().equals(CMDType.GetDevicesValue)) {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						List<Device> deviceList = cmdResult.getItemlist();
						DBClient.updateDeviceList(daoSession, deviceList,
								"DEVICE");
						handler.sendEmptyMessage(GET_STATUS_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_STATUS_FAIL);
				} finally {
					// Removed only with its own reply; a reply of another type that comes first goes
					// on to the next callback.
					if (CMDType.GetDevicesValue.equals(cmdResult.getCmdtype())) chain.remove(this);
					else chain.execute(cmdResult, chain);
				}
				return null;
			}
		}, CMDCreatorKit.getDevicesValue(roomid, deviceCategory.getCategoryId()));
	}

	@Override
	protected void flushDataObj(CMDResult result) {
		// Drops cached entities so the reload after the SQL update sees the new value.
		daoSession.clear();
		// A missing or non-numeric deviceid or value throws NumberFormatException before the
		// update. For example deviceid "7" and value "30" set device 7 to 30 and then reload the
		// list.
		long id=Long.parseLong(result.getAttrs("deviceid"));
		int val=Integer.parseInt(result.getAttrs("value"));
		DBClient.updateDeviceValue(daoSession, id, val);
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getEnvironmentDetection()));
		listAdapter.notifyDataSetChanged();
		// Unlike freshDataList, this leaves the pull-down indicator as it is.
		setLastUpdateTime(itemListView);
	}
}
