/*
 * Lists the electric-control devices stored in the local database and keeps their values in step
 * with replies from the connection. A pull-down refresh reloads the stored rows at once and sends
 * a GetDevicesValue request. That request's callback writes the reply into the database and posts
 * to the handler, which reloads the list. A tap opens the control screen that matches the device's
 * electric type. A long press leads through two dialogs to a DeleteDevice command, whose reply
 * removes the row locally and again posts to the handler. deviceDataList is the one list object
 * the adapter holds, so every reload refills it in place.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.FunctionElectricListAdapter;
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
import cn.pelderel.app.ui.ElectricAirConditionActivity;
import cn.pelderel.app.ui.ElectricCurtainActivity;
import cn.pelderel.app.ui.ElectricMusicActivity;
import cn.pelderel.app.ui.ElectricSocketActivity;
import cn.pelderel.app.ui.ElectricTVActivity;
import cn.pelderel.app.ui.ElectricWindowActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FunctionElectricFragment extends BaseFragment {

	/**
	 * Request code for the control screens. It is passed to the parent fragment's
	 * startActivityForResult, so that fragment, not this one, gets the result back.
	 */
	private static final int RESULT_REFRESH = 0x01;
	private static final int GET_STATUS_SUCCESS = 1;
	private static final int GET_STATUS_FAIL = -1;

	private PullToRefreshListView itemListView;
	private ListView listView;
	private FunctionElectricListAdapter listAdapter;
	/**
	 * Shared loading dialog. It is created in onCreateView and shown during a delete, and
	 * handleMessage dismisses it for every message, so no message may reach the handler before the
	 * view has been built.
	 */
	private AlertDialog dlg = null;

	private List<Device> deviceDataList = new ArrayList<Device>();

	private DaoSession daoSession;
	/**
	 * 设备信息同步等待消息处理
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every message, including status replies for which this dialog was never
			// shown; dismissing a dialog that is not showing has no effect.
			dlg.dismiss();
			switch (msg.what) {
			case GET_STATUS_SUCCESS:
				// "状态刷新成功!"
				freshDataList();
				break;
			case GET_STATUS_FAIL:
				// 状态刷新失败
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_status_refresh_fail);
				break;
			// TAG_DELETE_SUCCESS and TAG_DELETE_FAILURE come from the delete callback. The device
			// row is already gone from the database when TAG_DELETE_SUCCESS arrives, so a reload
			// drops it from the list.
			case TAG_DELETE_SUCCESS:// 删除设备成功
				freshDataList();
				break;
			case TAG_DELETE_FAILURE:
				// 设备删除失败
				UIHelper.ToastMessage(getActivity(),
						R.string.msg_device_del_fail);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback; here
			// that is the default one, which does nothing.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This session is kept for the fragment's whole life and is used by every reload and by
		// both reply callbacks below.
		daoSession = AppContext.getDaoSession(getActivity());
		// Loaded here, before the adapter exists, so initView hands this same list object to the
		// adapter; later reloads must refill it rather than replace it, or the adapter would keep
		// showing the old list.
		deviceDataList = DBClient.getDeviceList(daoSession,
				DeviceType.getElectricControl());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTheme(
				new ThemeManager(getActivity()).getCurrentTheme(getActivity()
						.getWindow()));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_list, null);

		dlg = new AlertDialog.Builder(getActivity()).create();

		initView(view);
		return view;

	}

	private void initView(View view) {
		itemListView = (PullToRefreshListView) view
				.findViewById(R.id.item_list);
		// Only pull-down refresh is used; pulling up and loading more on scroll are both switched
		// off.
		itemListView.setPullLoadEnabled(false);
		itemListView.setScrollLoadEnabled(false);
		listAdapter = new FunctionElectricListAdapter(getActivity(),
				deviceDataList, R.layout.function_common_list_item);

		listView = itemListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(R.drawable.item_bg_state);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = (Device) parent.getAdapter().getItem(position);
				Intent intent = null;
				// Maps the stored type to a screen; for example a result of 2 opens
				// ElectricCurtainActivity. Any value outside 0 to 5 leaves intent null, and the
				// tap does nothing.
				int type = DeviceType.getElectricType(device.getType());
				if (type == 0) {// 插座-插座(0;"插座"),
					intent = new Intent(new Intent(getActivity(),
							ElectricSocketActivity.class));
				} else if (type == 1) {// 音乐 -音乐(1;"音响"),
					intent = new Intent(new Intent(getActivity(),
							ElectricMusicActivity.class));

				} else if (type == 2) {// 窗帘-窗帘(2;"窗帘"),
					intent = new Intent(new Intent(getActivity(),
							ElectricCurtainActivity.class));

				} else if (type == 3) {// 窗户-窗户(3;"窗户"),
					intent = new Intent(new Intent(getActivity(),
							ElectricWindowActivity.class));

				} else if (type == 4) {// 空调-空调(4;"空调"),
					intent = new Intent(new Intent(getActivity(),
							ElectricAirConditionActivity.class));

				} else if (type == 5) {// 电视-电视(5;"电视");
					intent = new Intent(new Intent(getActivity(),
							ElectricTVActivity.class));
				}
				if (intent != null) {
					intent.putExtra("device", device);
					// getParentFragment() must not be null here, so this fragment has to sit
					// inside another fragment.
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
				// Returning true consumes the long press, so the item click listener does not fire
				// as well.
				return true;
			}

		});
		itemListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the stored values at once; the status reply reloads the list again.
						updateListStatus(0, DeviceCategory.CATEGORY_SOCKET);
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
	 * Reloads the list from the database. Cached entities are dropped first, because status replies
	 * are written with plain SQL.
	 */
	public void freshDataList() {
		daoSession.clear();
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getElectricControl()));
		listAdapter.notifyDataSetChanged();
		// Ends the pull-down indicator. During one pull this runs twice: once straight from
		// onPullDownToRefresh and once more when the status reply arrives.
		itemListView.onPullDownRefreshComplete();
		setLastUpdateTime(itemListView);
	}

	@Override
	protected void flushDataObj(CMDResult result) {
		// Applies one device value from a result. The cache is dropped first so the reload after
		// the SQL update does not return stale entities.
		daoSession.clear();
		// A missing or non-numeric deviceid or value makes the parse throw NumberFormatException
		// before anything is written. For example deviceid "12" and value "1" set device 12 to 1
		// and then reload the list.
		long id=Long.parseLong(result.getAttrs("deviceid"));
		int val=Integer.parseInt(result.getAttrs("value"));
		DBClient.updateDeviceValue(daoSession, id, val);
		deviceDataList.clear();
		deviceDataList.addAll(DBClient.getDeviceList(daoSession,
				DeviceType.getElectricControl()));
		listAdapter.notifyDataSetChanged();
		// Unlike freshDataList, this leaves the pull-down indicator alone.
		setLastUpdateTime(itemListView);
	}

	/**
	 * 获取设备列表状态值
	 */
	private void updateListStatus(int roomid, DeviceCategory deviceCategory) {
		daoSession.clear();
		// The callback is registered together with the command. It only writes to the database for
		// a GetDevicesValue reply, then posts GET_STATUS_SUCCESS.
		ConnectKit.setICallBack(new ICallBackChain() {
			@Override
			public CMDResult execute(CMDResult cmdResult,
					CallBackChainWrapper chain) {
				try {
					if (cmdResult.getCmdtype().equals(CMDType.GetDevicesValue)) {
						// The inner try turns a failure while storing the reply into
						// GET_STATUS_FAIL; the outer catch only logs, for example when reading the
						// command type itself throws.
						try {
							@SuppressWarnings({ "unchecked", "rawtypes" })
							List<Device> deviceList = cmdResult.getItemlist();
							DBClient.updateDeviceList(daoSession, deviceList,
									"DEVICE");
							handler.sendEmptyMessage(GET_STATUS_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(GET_STATUS_FAIL);
						}
					}
				} catch (Exception e) {
					Log.e("FunctionElectric..", "updateListStatus", e);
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

	/**
	 * 操作弹出框显示
	 * 
	 * @param device
	 */
	private void operateDialog(final Device device) {

		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// show() comes before setContentView because AlertDialog installs its own layout on the
		// first show, which would replace any content set earlier.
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
				// The options dialog closes before the confirmation opens, so only one of them is
				// on screen at a time.
				showDeleteDialogPrompt(device);
			}
		});

	}

	/**
	 * 删除提示弹框
	 */
	public void showDeleteDialogPrompt(final Device device) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// As in operateDialog, the dialog must be shown before its content is replaced.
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
				// The shared loading dialog stays up until the handler gets TAG_DELETE_SUCCESS or
				// TAG_DELETE_FAILURE.
				UIHelper.showLoadingDialog(dlg, getActivity(),
						R.string.msg_device_deleting);
				ConnectKit.setICallBack(new ICallBackChain() {

					@SuppressWarnings("static-access")
					@Override
					public CMDResult execute(CMDResult cmdResult,
							CallBackChainWrapper chain) {
						try {
							// A NOTEXIST result counts as success as well, so a device the other
							// side no longer knows is still removed locally. Any other
							// DeleteDevice result sends TAG_DELETE_FAILURE, and replies of other
							// types send nothing from here.
							if (cmdResult.cmdtype
									.equals(CMDType.DeleteDevice)
									&& (cmdResult
											.getResult()
											.equals(OperaterType.Result.NOTEXIST) || cmdResult
											.getResult().equals(
													OperaterType.Result.OK))) {
								DBClient.delDevice(daoSession, device);
								// The row is deleted before posting TAG_DELETE_SUCCESS, so the reload
								// it triggers no longer contains the device.
								handler.sendEmptyMessage(TAG_DELETE_SUCCESS);
							} else if (CMDType.DeleteDevice.equals(cmdResult.cmdtype)) {
								handler.sendEmptyMessage(TAG_DELETE_FAILURE);
							}
						} catch (Exception e) {
							Log.e("", "", e);
							// TAG_DELETE_FAILURE is also sent when the check or the local delete throws.
							handler.sendEmptyMessage(TAG_DELETE_FAILURE);
						} finally {
							// Removed only with the delete reply; another reply that comes first goes
							// on to the next callback.
							if (CMDType.DeleteDevice.equals(cmdResult.cmdtype)) chain.remove(this);
							else chain.execute(cmdResult, chain);
						}
						return null;
					}
				}, CMDCreatorKit.deleteDevice(device.getId()));
				// The confirmation closes right after the command is sent; the loading dialog dlg
				// then stays up until the delete reply is handled.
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
