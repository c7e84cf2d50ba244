/*
 * Shows the user's favorite devices in a pull-to-refresh list and lets the user add or remove
 * favorites. Network calls run on plain threads through three Runnables, which report back only by
 * sending a what-code to the shared handler. The handler refills the list, shows toasts and, after
 * an add or cancel succeeds, starts another refresh. Adding goes through addEquipDialog, a
 * DEVICE_RESULT message that sets device, the finish button, and then favRunnable. Removing goes
 * through a long-press, operateDialog and showDialogPrompt, and then cancelFavRunnable. The views
 * and dlg built in initView must exist before any refresh or dialog runs.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.EquipmentList2Adapter;
import cn.pelderel.app.adapter.EquipmentListAdapter;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LoveFragment
 * @Description: All my favorite try
 */
public class LoveFragment extends BaseFragment {

	private View view;
	/**
	 * Set from a DEVICE_RESULT message and cleared by favRunnable once the favorite call returns
	 * without throwing; while it is null the finish button submits nothing.
	 */
	private Device device;// dialog add favorite click
	/**
	 * Read once in onCreateView; favRunnable and cancelFavRunnable use these copies, while
	 * listRunnable reads the properties again on each run.
	 */
	private String hostid;
	private String userUuid;
	private AppContext appContext;
	/**
	 * Loading dialog shared by add, cancel and list loads; created in initView.
	 */
	private AlertDialog dlg = null;
	private ImageButton btnBack;
	private ImageButton btnAdd;

	private DaoSession daoSession;
	private PullToRefreshListView itemListView;
	private EquipmentList2Adapter listAdapter;
	private ListView listView;

	/**
	 * deviceDataList is the list handed to listAdapter and is refilled in place; dataList is
	 * replaced by each load; dialogDataList feeds the add dialog from the local database.
	 */
	private List<Device> deviceDataList = new ArrayList<Device>();
	private List<Device> dataList = new ArrayList<Device>();
	private List<Device> dialogDataList = new ArrayList<Device>();

	/**
	 * Codes the Runnables send to handler; DEVICE_RESULT is public, unlike the others, and is the
	 * only one read with a Device in msg.obj.
	 */
	private static final int LIST_LOAD_SUCCESS = 1;
	private static final int LIST_LOAD_FAILURE = 0;
	private static final int ADD_FAV_SUCCESS = 2;
	private static final int ADD_FAV_FAILURE = 3;
	private static final int CANCEL_FAV_SUCCESS = 4;
	private static final int CANCEL_FAV_FAILURE = 5;
	public static final int DEVICE_RESULT = 10;

	/**
	 * Passed as the flag argument of setDeviceFavorite; nothing in this class changes it from
	 * true.
	 */
	private boolean favTag = true;
	/**
	 * Item last long-pressed in the list; cancelFavRunnable reads it, so it is set before the
	 * delete prompt can be confirmed.
	 */
	private Device longPressDevice;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				getActivity().finish();
				break;
			case R.id.btn_add:
				addEquipDialog();
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread and reads user and box ids fresh each time. It reports success only
	 * for a non-null, non-empty list, so an empty result shows the prompt text. If the call
	 * throws, dataList keeps its previous contents and the check is made on those.
	 */
	private Runnable listRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String uuid = appContext.getProperty("user_uuid");
				String hostid = appContext
						.getProperty("pelderel_box_id");
				dataList = ApiClient.getDeviceList(appContext, uuid, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}

			if (dataList != null && dataList.size() > 0)
				handler.sendEmptyMessage(LIST_LOAD_SUCCESS);
			else
				handler.sendEmptyMessage(LIST_LOAD_FAILURE);
		}
	};

	private Runnable favRunnable = new Runnable() {

		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.setDeviceFavorite(userUuid, device,
						favTag, hostid);
				device = null;
			} catch (AppException e) {
				e.printStackTrace();
			}

			// Failure is reported both when the call throws and when it returns a false status.
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(ADD_FAV_SUCCESS);
			} else {
				handler.sendEmptyMessage(ADD_FAV_FAILURE);
			}
		}
	};

	private Runnable cancelFavRunnable = new Runnable() {

		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid,
						longPressDevice, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}

			// As with adding, a thrown exception and a false status both end in
			// CANCEL_FAV_FAILURE.
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(CANCEL_FAV_SUCCESS);
			} else {
				handler.sendEmptyMessage(CANCEL_FAV_FAILURE);
			}
		}
	};

	/**
	 * Every message, including DEVICE_RESULT, dismisses the shared loading dialog, so dlg must
	 * exist before any message arrives. A result that comes after the fragment has left its
	 * activity is dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isAdded())
				return;
			dlg.dismiss();
			switch (msg.what) {
			case LIST_LOAD_SUCCESS:
				freshDataList();
				view.findViewById(R.id.tv_love_fragment_prompt).setVisibility(
						View.GONE);
				break;
			// A failed load still calls freshDataList so onPullDownRefreshComplete runs and the
			// refresh finishes; the prompt text is shown only on this path.
			case LIST_LOAD_FAILURE:
				freshDataList();
				view.findViewById(R.id.tv_love_fragment_prompt).setVisibility(
						View.VISIBLE);
				break;
			case ADD_FAV_SUCCESS:
				UIHelper.ToastMessage(
						getActivity(),
						getResources()
								.getText(R.string.msg_add_favorite_success)
								.toString());
				// Starts a new refresh so the list shows the added favorite.
				itemListView.doPullRefreshing(true, 500);
				break;
			case ADD_FAV_FAILURE:
				UIHelper.ToastMessage(
						getActivity(),
						getResources()
								.getText(R.string.msg_add_favorite_failure)
								.toString());
				break;
			case CANCEL_FAV_SUCCESS:
				UIHelper.ToastMessage(
						getActivity(),
						getResources()
								.getText(R.string.msg_cancel_favorite_success)
								.toString());
				itemListView.doPullRefreshing(true, 500);
				break;
			case CANCEL_FAV_FAILURE:
				UIHelper.ToastMessage(
						getActivity(),
						getResources()
								.getText(R.string.msg_cancel_favorite_failure)
								.toString());
				break;
			// The picked Device is held until the finish button submits it; picking again replaces
			// it.
			case DEVICE_RESULT:
				device = (Device) msg.obj;
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme is set on the activity before inflating so the inflated layout uses it.
		ThemeManager mThemeManager = new ThemeManager(getActivity());
		getActivity().setTheme(
				mThemeManager.getCurrentTheme(getActivity().getWindow()));

		appContext = (AppContext) getActivity().getApplicationContext();
		daoSession = AppContext.getDaoSession(getActivity());
		view = inflater.inflate(R.layout.fragment_love, container, false);
		// Captured once; if these properties change later, favorite calls keep the old values
		// until the view is created again.
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView(view);
		initData();
		return view;
	}

	private void initView(View v) {
		// Created first because every handler message dismisses it, including the result of the
		// refresh started from initData.
		dlg = new AlertDialog.Builder(getActivity()).create();
		((TextView) v.findViewById(R.id.activity_name))
				.setText(R.string.fragment_love_title);
		btnBack = (ImageButton) v.findViewById(R.id.btn_back);
		btnAdd = (ImageButton) v.findViewById(R.id.btn_add);
		btnBack.setVisibility(View.VISIBLE);
		btnAdd.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(clickListener);
		btnAdd.setOnClickListener(clickListener);
		itemListView = (PullToRefreshListView) v.findViewById(R.id.item_list);
		// Only pull-down refresh is used; its listener below starts listRunnable on a new thread
		// each time.
		itemListView.setPullLoadEnabled(false);
		itemListView.setScrollLoadEnabled(false);
		listAdapter = new EquipmentList2Adapter(getActivity(), deviceDataList,
				R.layout.equip_all_functions);
		listView = itemListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.item_bg_state);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The item is read through the parent's adapter and kept for the delete
						// flow.
						longPressDevice = (Device) parent
								.getAdapter().getItem(position);
						operateDialog();
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

		itemListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new Thread(listRunnable).start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}

	private void initData() {
		setLastUpdateTime(itemListView);
		// Starts a refresh right after setup so the list loads as soon as the view is created.
		itemListView.doPullRefreshing(true, 500);
	}

	private void addEquipDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		((TextView) window.findViewById(R.id.tv_dialog_title))
				.setText(R.string.fragment_love_addequip);
		ListView mListView = (ListView) window.findViewById(R.id.item_list);
		// The adapter receives this fragment's handler, so its messages reach the same switch; its
		// data is reloaded from the local database each time the dialog opens.
		EquipmentListAdapter equipmentListAdapter = new EquipmentListAdapter(
				getActivity(), handler, dialogDataList(),
				R.layout.dialog_equip_list_item2);
		mListView.setAdapter(equipmentListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits only when a device was picked; the dialog closes either way.
				if (device != null) {
					UIHelper.showLoadingDialog(dlg, getActivity(),
							R.string.msg_add_favorite);
					new Thread(favRunnable).start();
				}
				alertDialog.dismiss();
			}
		});
	}

	private void operateDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.operate_dialog);
		((TextView) window.findViewById(R.id.tv_operate_edit))
				.setVisibility(View.GONE);
		TextView tvDelete = (TextView) window
				.findViewById(R.id.tv_operate_delete);
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Deletion asks for a second confirmation before anything is sent.
				showDialogPrompt();
			}
		});
	}

	public void showDialogPrompt() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		window.findViewById(R.id.iv_prompt_icon).setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.tv_prompt_content))
				.setText(R.string.app_delete_prompt);
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dlg shows while the cancel call runs; the handler dismisses it when the result
				// arrives.
				UIHelper.showLoadingDialog(dlg, getActivity(),
						R.string.msg_cancel_favorite);
				new Thread(cancelFavRunnable).start();
				alertDialog.dismiss();
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * fresh data to list
	 */
	public void freshDataList() {
		// Cleared and refilled rather than reassigned, because this is the list object given to
		// listAdapter's constructor.
		deviceDataList.clear();
		deviceDataList.addAll(dataList);
		listAdapter.notifyDataSetChanged();
		itemListView.onPullDownRefreshComplete();
		setLastUpdateTime(itemListView);
	}

	private List<Device> dialogDataList() {
		// The old list object is emptied before the field is pointed at the fresh database result.
		dialogDataList.clear();
		dialogDataList = DBClient.getAllDeviceList(daoSession);
		return dialogDataList;
	}

	@Override
	public void onResume() {
		// The list is laid out again and redrawn each time the fragment resumes, before the
		// superclass call.
		listView.requestLayout();
		listAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
