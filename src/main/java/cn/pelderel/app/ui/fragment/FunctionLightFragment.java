/*
 * Lists the light devices stored in the local database and keeps them current with the controller.
 * A pull-down refresh, also started once when the view is built, sends a get-devices-value request
 * through ConnectKit. Its callback writes the returned devices to the database and posts to
 * handler, which reloads deviceDataList in place and redraws the list. A long press offers a
 * delete that sends a delete command, removes the local row when the reply allows it, and reloads
 * through the same handler. Pushed value changes arrive in flushDataObj, which updates one row and
 * reloads the list.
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
import cn.pelderel.app.adapter.FunctionLightListAdapter;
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
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.ui.IStarActivity;
import cn.pelderel.app.ui.IStarHUEActivity;
import cn.pelderel.app.ui.StarActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FunctionLightFragment extends BaseFragment {
	/**
	 * Message code posted when the status callback throws; the switch in handler needs it to
	 * differ from 10 and from TAG_DELETE_FAILURE, which the compiler checks.
	 */
	private static final int GET_STATUS_FAIL = -1;
	/**
	 * Request code for the detail screens; because the parent fragment starts them, the parent is
	 * the one that receives it back.
	 */
	private static final int RESULT_REFRESH = 1;

	private DaoSession daoSession;
	private PullToRefreshListView itemListView;
	private ListView listView;
	private FunctionLightListAdapter listAdapter;
	private TextView tvEquipmentNum;
	private String formatNum;
	/**
	 * Shared loading dialog: shown while a delete is pending and dismissed by every handler
	 * message, whatever its code.
	 */
	private AlertDialog dlg = null;
	/**
	 * initView replaces this with the list the database returns before building the adapter; after
	 * that, reloads clear and refill that same instance so the adapter keeps seeing it.
	 */
	private List<Device> deviceDataList = new ArrayList<Device>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme is set on the host activity before inflating with its context, so the inflated
		// views take that theme's attributes.
		this.getActivity().setTheme(
				new ThemeManager(getActivity()).getCurrentTheme(getActivity()
						.getWindow()));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_list, null);
		// The session and the dialog must exist before initView, which queries the database and
		// starts a refresh at once.
		daoSession = AppContext.getDaoSession(getActivity());
		dlg = new AlertDialog.Builder(getActivity()).create();
		initView(view);
		return view;
	}

	private void initView(View view) {
		tvEquipmentNum = (TextView) view.findViewById(R.id.tv_equipment_num);
		// Format string that takes the device count; freshDataList reuses it with the list size.
		formatNum = getResources().getString(R.string.function_all_equipment);
		tvEquipmentNum.setText(String.format(formatNum,
				DBClient.getDeviceTotalNum(daoSession,
						DeviceType.getLightManageList())));

		deviceDataList = DBClient.getDeviceList(daoSession,
				DeviceType.getLightManageList());
		itemListView = (PullToRefreshListView) view.findViewById(R.id.item_list);
		// Only pull-down refresh is used, so onPullUpToRefresh below has nothing to do.
		itemListView.setPullLoadEnabled(false);
		itemListView.setScrollLoadEnabled(false);

		listAdapter = new FunctionLightListAdapter(getActivity(),
				deviceDataList, R.layout.function_light_list_item);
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
				// getLightType picks the screen: 1 opens IStarActivity, 2 opens IStarHUEActivity,
				// and any other value opens StarActivity.
				int type = DeviceType.getLightType(device.getType());
				Intent intent;
				if (type == 1) {
					intent = new Intent(new Intent(getActivity(),
							IStarActivity.class));

				} else if (type == 2) {
					intent = new Intent(new Intent(getActivity(),
							IStarHUEActivity.class));

				} else
					intent = new Intent(
							new Intent(getActivity(), StarActivity.class));

				intent.putExtra("device", device);
				// The result with RESULT_REFRESH returns to the parent fragment, not here;
				// getParentFragment() is null unless this fragment is nested.
				getParentFragment().startActivityForResult(intent,
						RESULT_REFRESH);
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
						// Room 0 with the light category; the pull indicator stays open until the
						// handler gets the reply or GET_STATUS_FAIL and calls freshDataList.
						updateListStatus(0, DeviceCategory.CATEGORY_LIGHT);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		// Starts a pull-down at once, which calls onPullDownToRefresh and so sends the first
		// status request.
		itemListView.doPullRefreshing(true, 0);
	}

	@SuppressWarnings({ "finally" })
	public void freshDataList() {
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getLightManageList()));
		tvEquipmentNum.setText(String.format(formatNum, deviceDataList.size()));
		listAdapter.notifyDataSetChanged();
		
		itemListView.onPullDownRefreshComplete();
		setLastUpdateTime(itemListView);
		
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so callbacks post message codes
	 * here and views are changed only on that thread. Returning false lets Handler's own
	 * handleMessage run after this callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			dlg.dismiss();
			switch (msg.what) {
			// 10 is posted after a confirmed delete or a status reply, TAG_DELETE_FAILURE when the
			// delete fails or its callback throws, and GET_STATUS_FAIL when the status callback throws.
			case 10:
				freshDataList();
				break;
			case GET_STATUS_FAIL:
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_status_refresh_fail);
				freshDataList();
				break;
			case TAG_DELETE_FAILURE:
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_device_del_fail);
			// TAG_DELETE_FAILURE falls through to default, so after the toast the list is left as
			// it is.
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The session cache is cleared first, so the reads that follow the reply see the rows
	 * updateDeviceList writes. The callback goes in together with the request it answers.
	 */
	private void updateListStatus(int roomid, DeviceCategory deviceCategory) {
		daoSession.clear();
		ConnectKit.setICallBack(new ICallBackChain() {
			@SuppressWarnings("finally")
			@Override
			public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
				try {
					if (result.getCmdtype().equals(CMDType.GetDevicesValue)) {
						// The device list carried by the reply is written with the "DEVICE"
						// argument, and 10 is posted only after the write returns.
						List<Device> deviceList = result.getItemlist();
						DBClient.updateDeviceList(daoSession, deviceList,
								"DEVICE");
						handler.sendEmptyMessage(10);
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

	/**
	 * Handles a pushed change. deviceid and value must parse as numbers; otherwise the parse
	 * throws out of this method before anything is written. Unlike freshDataList, it leaves the
	 * count label and the pull indicator untouched.
	 */
	@Override
	protected void flushDataObj(CMDResult result) {
		daoSession.clear();
		long id = Long.parseLong(result.getAttrs("deviceid"));
		int val = Integer.parseInt(result.getAttrs("value"));
		DBClient.updateDeviceValue(daoSession, id, val);
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getLightManageList()));
		listAdapter.notifyDataSetChanged();
		setLastUpdateTime(itemListView);
	}

	/**
	 * Long-press menu. The dialog is shown before its window content is replaced, because
	 * AlertDialog installs its own layout when first shown. Distinguish and edit only close the
	 * menu; delete closes it and asks for confirmation.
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
				showDialogPrompt(device);
			}
		});
	}

	/**
	 * Asks before deleting. OK shows the shared loading dialog, registers the delete callback with
	 * its command, and closes this prompt at once. The loading dialog stays until the handler
	 * receives any message.
	 */
	public void showDialogPrompt(final Device device) {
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
								// NOTEXIST counts as success: the device is already gone remotely,
								// so the local row is removed too. Any other result posts 11.
								if (result.getResult().equals(
										OperaterType.Result.NOTEXIST)
										|| result.getResult().equals(
												OperaterType.Result.OK)) {
									// The row is removed before 10 is posted, so the reload no
									// longer finds it.
									DBClient.delDevice(daoSession, device);
									handler.sendEmptyMessage(10);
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
}
