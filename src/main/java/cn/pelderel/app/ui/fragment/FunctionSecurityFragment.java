/*
 * Lists security devices from the local database and refreshes their state from the controller.
 * onCreate already sends one get-devices-value request. The pull-down refresh that initView starts
 * sends another and reloads from the database at once. Each reply is written to the database and
 * posted to handler, which reloads the list again. Long-press deletes go through a confirm dialog,
 * a delete command, and a reload on success. Pushed changes reach flushDataObj, which updates a
 * row only when a state value comes with them.
 */
package cn.pelderel.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.FunctionListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceCategory;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.ui.SecurityDoorLockActivity;
import cn.pelderel.app.ui.SecuritySensorActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FunctionSecurityFragment extends BaseFragment {
	private static final int RESULT_REFRESH = 1;
	/**
	 * RESULT_REFRESH and GET_STATUS_SUCCESS share the value 1 but travel different channels.
	 */
	private static final int GET_STATUS_SUCCESS = 1;
	/**
	 * The switch in handler needs TAG_DELETE_SUCCESS and TAG_DELETE_FAILURE to differ from this
	 * and from GET_STATUS_SUCCESS, so neither can be 0 or 1; the compiler enforces that.
	 */
	private static final int GET_STATUS_FAIL = 0;
	private DaoSession daoSession;
	private PullToRefreshListView itemListView;
	private ListView listView;
	private FunctionListAdapter listAdapter;
	private TextView tvEquipmentNum;
	private String formatNum;
	/**
	 * Loading dialog shown while a delete is pending; every handler message dismisses it, whatever
	 * its code.
	 */
	private AlertDialog dlg = null;

	private List<Device> deviceDataList = new ArrayList<Device>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The session and dialog are set up here, not in onCreateView, because the status request
		// and the first list load below need them before any view exists.
		daoSession = AppContext.getDaoSession(getActivity());
		dlg = new AlertDialog.Builder(getActivity()).create();
		// Sent before the view is created; its reply reaches the list only through handler.
		updateListStatus(0,
				DeviceCategory.CATEGORY_SECURITY);
		// Initial rows given to the adapter in initView; later reloads clear and refill this same
		// instance in place.
		deviceDataList = DBClient.getDeviceList(daoSession,
				DeviceType.getSecurityProtectList());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getActivity().setTheme(
				new ThemeManager(getActivity()).getCurrentTheme(getActivity()
						.getWindow()));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_list, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tvEquipmentNum = (TextView) view.findViewById(R.id.tv_equipment_num);
		formatNum = getResources().getString(R.string.function_all_equipment);
		// The label starts from the database total; after that it shows the list size set by
		// freshDataList.
		tvEquipmentNum.setText(String.format(formatNum,
				DBClient.getDeviceTotalNum(daoSession,
						DeviceType.getSecurityProtectList())));

		itemListView = (PullToRefreshListView) view.findViewById(R.id.item_list);
		itemListView.setPullLoadEnabled(false);
		itemListView.setScrollLoadEnabled(false);
		listAdapter = new FunctionListAdapter(getActivity(), deviceDataList,
				R.layout.function_list_item);
		listView = itemListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.drawable.item_bg_state);
		listView.setCacheColorHint(0);
		listView.setAlwaysDrawnWithCacheEnabled(true);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = (Device) parent.getAdapter().getItem(position);
				int type = DeviceType.getSecurityType(device.getType());
				Intent intent;
				// types 1 and 4 have no detail screen
				if ((type == 1)
						|| (type == 4)) {
					return;
				} else if (type == 3) {

					intent = new Intent(new Intent(getActivity(),
							SecurityDoorLockActivity.class));
					intent.putExtra("device", device);
					// The result with RESULT_REFRESH returns to the parent fragment;
					// getParentFragment() is null unless this fragment is nested.
					getParentFragment().startActivityForResult(intent,
							RESULT_REFRESH);
				}
				else {
					// A sensor whose state or value is still null is not opened; the click is
					// simply ignored.
					if (device.getState() == null || device.getValue() == null)
						return;
					intent = new Intent(new Intent(getActivity(),
							SecuritySensorActivity.class));
					intent.putExtra("device", device);
					getParentFragment().startActivityForResult(intent,
							RESULT_REFRESH);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = (Device) parent.getAdapter().getItem(position);
				operateDialog(device);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});

		itemListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						updateListStatus(0,
								DeviceCategory.CATEGORY_SECURITY);
						// Reloads at once from what the database already holds, which also closes
						// the pull indicator. A successful reply then causes a second reload.
						freshDataList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		// Starts the pull-down at once, so a second status request follows the one sent from
		// onCreate.
		itemListView.doPullRefreshing(true, 0);
	}

	/**
	 * Reads only the database. It refills the shared list, sets the count label from its size,
	 * redraws, and closes the pull-refresh indicator.
	 */
	@SuppressWarnings("finally")
	public void freshDataList() {
		
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getSecurityProtectList()));
		tvEquipmentNum.setText(String.format(formatNum, deviceDataList.size()));
		listAdapter.notifyDataSetChanged();
		
		itemListView.onPullDownRefreshComplete();
		setLastUpdateTime(itemListView);

	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the protocol callbacks post
	 * codes here and views change only on that thread. Returning false lets Handler's own
	 * handleMessage run afterwards.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			case TAG_DELETE_SUCCESS:
				freshDataList();
				break;
			case GET_STATUS_SUCCESS:
				// The reply was written with plain SQL, so cached rows are dropped before the reload.
				daoSession.clear();
				freshDataList();
				break;
			// Only a toast, with no reload: the pull indicator was already closed when
			// onPullDownToRefresh called freshDataList.
			case GET_STATUS_FAIL:
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_status_refresh_fail);
				break;
			case TAG_DELETE_FAILURE:
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_device_del_fail);
			// TAG_DELETE_FAILURE falls through to default, so after the toast the list stays as it
			// was.
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Long-press menu. The dialog is shown before its window content is replaced, because
	 * AlertDialog installs its own layout when first shown. Only delete goes further, to the
	 * confirmation prompt.
	 */
	private void operateDialog(final Device device) {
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
				showDeleteDialogPrompt(device);
			}
		});
	}

	/**
	 * Asks before deleting. OK shows the loading dialog, registers the delete callback with its
	 * command, and closes the prompt at once. The loading dialog stays until the handler gets any
	 * message.
	 */
	public void showDeleteDialogPrompt(final Device device) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		window.findViewById(R.id.iv_prompt_icon).setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.tv_prompt_content))
				.setText(R.string.app_delete_prompt);
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showLoadingDialog(dlg, getActivity(),
						R.string.msg_device_deleting);

				ConnectKit.setICallBack(new ICallBackChain() {
					@SuppressWarnings("finally")
					@Override
					public CMDResult execute(CMDResult result,
							CallBackChainWrapper chain) {
						try {
							if (result.cmdtype.equals(CMDType.DeleteDevice)) {
								// NOTEXIST counts as success, so the local row is removed even
								// when the device is already gone remotely. Other results post
								// TAG_DELETE_FAILURE.
								if (result.getResult().equals(
										OperaterType.Result.NOTEXIST)
										|| result.getResult().equals(
												OperaterType.Result.OK)) {
									// The row is removed before TAG_DELETE_SUCCESS is posted, so
									// the reload no longer finds it.
									DBClient.delDevice(daoSession, device);
									handler.sendEmptyMessage(TAG_DELETE_SUCCESS);
								} else {
									handler.sendEmptyMessage(TAG_DELETE_FAILURE);
								}
							}
						} catch (Exception e) {
							Log.e("", "", e);
							handler.sendEmptyMessage(TAG_DELETE_FAILURE);
						} finally {
							// Removed only with the delete reply; another result that comes first
							// goes on to the next callback.
							if (CMDType.DeleteDevice.equals(result.cmdtype)) chain.remove(this);
							else chain.execute(result, chain);
						}
						return null;
					}
				}, CMDCreatorKit.deleteDevice(device.getId()));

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

	/**
	 * Handles a pushed change, and ignores it when StringUtils.isEmpty reports the state attribute
	 * empty. Otherwise deviceid, value and state must all parse as numbers, or the exception
	 * leaves before any write. The count label and pull indicator are not touched.
	 */
	@Override
	protected void flushDataObj(CMDResult result) {

		if (!(StringUtils.isEmpty(result.getAttrs("state")))) {
			daoSession.clear();
			long id = Long.parseLong(result.getAttrs("deviceid"));
			int val = Integer.parseInt(result.getAttrs("value"));
			int state = Integer.parseInt(result.getAttrs("state"));
			DBClient.updateSecurityDeviceValue(daoSession, id, val, state);
			deviceDataList.clear();
			deviceDataList.addAll(DBClient.getDeviceList(daoSession,
					DeviceType.getSecurityProtectList()));
			listAdapter.notifyDataSetChanged();
			setLastUpdateTime(itemListView);
		}
	}

	/**
	 * Clears cached entities so the reads after the reply see what updateSecurityDeviceList
	 * writes. It then registers the callback together with the request for roomid and the
	 * category's id; both callers pass room 0.
	 */
	private void updateListStatus(int roomid, DeviceCategory deviceCategory) {
		daoSession.clear();
		ConnectKit.setICallBack(new ICallBackChain() {
			@SuppressWarnings("finally")
			@Override
			public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
				try {
					if (result.getCmdtype().equals(CMDType.GetDevicesValue)) {
						List<Device> deviceList = result.getItemlist();
						DBClient.updateSecurityDeviceList(daoSession,
								deviceList, "DEVICE");
						// Posted only after the write returns, so the reload in handler reads the
						// updated rows. A throw anywhere here posts 0 instead, which only shows
						// the refresh-fail toast.
						handler.sendEmptyMessage(GET_STATUS_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_STATUS_FAIL);
				} finally {
					// Removed only with its own reply; a result of another type that comes first goes
					// on to the next callback.
					if (CMDType.GetDevicesValue.equals(result.getCmdtype())) chain.remove(this);
					else chain.execute(result, chain);
				}
				return null;
			}
		}, CMDCreatorKit.getDevicesValue(roomid, deviceCategory.getCategoryId()));
	}

}
