/*
 * Builds the left sliding menu: a header with the user's avatar, name and device count, a
 * collapsible list of gateways, and entries that open other screens or log out. onCreate gathers
 * shared objects from AppContext and prepares one reusable dialog, onCreateView binds the views
 * and routes their taps to onClick, and onResume refreshes the header and rebuilds the gateway
 * rows. Tapping a gateway row runs connectGateway, which reconnects on a worker thread and passes
 * the outcome to gatewayHandler on the main thread. The handler sends a root-config request and
 * waits for its callback to parse the reply, then redraws the list and count or reports failure.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Gateway;
import cn.pelderel.app.bean.GatewayList;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DeviceDao;
import cn.pelderel.app.service.BridgeService;
import cn.pelderel.app.service.PelderelService;
import cn.pelderel.app.widget.RoundedImageView;
import cn.pelderel.app.xmlutil.RootXmlParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import vstc2.nativecaller.NativeCaller;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {
	
	private RelativeLayout rlLeftFather;
	private LinearLayout llLeftChild;
	private TextView tvNickName,tvEquipmentNum;
	
	private View mainswitchLayout, accountmanageLayout, themeLayout, forumLayout,
			mallLayout, onlineConsultantLayout, logoutLayout;
	
	private TextView tvSetting, tvAddDevice;
	/** 默认图片 */
	private int defaultImg = R.drawable.master_man_icon;

	private RoundedImageView roundedImageView;

	/**
	 * Starts false, which matches the list that addChildView hides on its first build; only the
	 * rl_left_father branch of onClick changes it.
	 */
	private boolean isShowChild = false;
	
	/**
	 * The one dialog that showProgressDialog shows and dismisses; showDialogPrompt builds its own
	 * local dialog under the same name instead.
	 */
	private AlertDialog alertDialog;

	private AppContext appContext;
	private DaoSession daoSession;
	private DeviceDao deviceDao;
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActivity() must be non-null here, so this only works once the fragment is attached.
		appContext = (AppContext) getActivity().getApplicationContext();
		
		daoSession = AppContext.getDaoSession(appContext);
		deviceDao = daoSession.getDeviceDao();
		
		user = appContext.getLoginUser();

		// Only created here, not shown; the content is set later in showProgressDialog each time
		// it opens.
		alertDialog = new AlertDialog.Builder(getActivity(), R.style.gateway_dialog_bg).create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.main_left_fragment, container, false);
		mainswitchLayout = v.findViewById(R.id.btn_layout_mainswitch);
		
		rlLeftFather = (RelativeLayout) v.findViewById(R.id.rl_left_father);
		rlLeftFather.setOnClickListener(this);
		llLeftChild = (LinearLayout) v.findViewById(R.id.ll_left_child);
		
		accountmanageLayout = v.findViewById(R.id.btn_layout_accountmanage);
		accountmanageLayout.setOnClickListener(this);
		themeLayout = v.findViewById(R.id.btn_layout_theme);
		themeLayout.setOnClickListener(this);
		forumLayout = v.findViewById(R.id.btn_layout_forum);
		forumLayout.setOnClickListener(this);
		mallLayout = v.findViewById(R.id.btn_layout_mall);
		mallLayout.setOnClickListener(this);
		onlineConsultantLayout = v.findViewById(R.id.btn_layout_onlineconsultant);
		onlineConsultantLayout.setOnClickListener(this);
		logoutLayout = v.findViewById(R.id.btn_layout_logout);
		logoutLayout.setOnClickListener(this);
		
		tvSetting = (TextView) v.findViewById(R.id.tv_setting);
		tvAddDevice = (TextView) v.findViewById(R.id.tv_adddevice);
		tvSetting.setOnClickListener(this);
		tvAddDevice.setOnClickListener(this);
		
		tvNickName = (TextView) v.findViewById(R.id.tv_nickname);
		tvEquipmentNum = (TextView) v.findViewById(R.id.tv_equipment_num);
		
		roundedImageView = (RoundedImageView) v.findViewById(R.id.headImageView);
		roundedImageView.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 网关列表展开/收起
		case R.id.rl_left_father:
			// Each tap flips the state: a collapsed list (false, GONE) becomes expanded (true,
			// VISIBLE), and the next tap reverses it.
			if(isShowChild) {
				isShowChild = false;
				llLeftChild.setVisibility(View.GONE);
			} else {
				isShowChild = true;
				llLeftChild.setVisibility(View.VISIBLE);
			}
			break;
		// 用户头像, 打开关于页面
		case R.id.headImageView:
			UIHelper.showAbout(getActivity());
			break;
		// 账号管理
		case R.id.btn_layout_accountmanage:
			UIHelper.showAccounManage(getActivity());
			break;
		// 主题库
		case R.id.btn_layout_theme:
			UIHelper.showThemeLibrary(getActivity());
			break;
		// 论坛
		case R.id.btn_layout_forum:
			UIHelper.ToastMessage(getActivity(), "Under Construction!");
			break;
		// 商城
		case R.id.btn_layout_mall:
			UIHelper.ToastMessage(getActivity(), "Under Construction!");
			break;
		// 在线顾问
		case R.id.btn_layout_onlineconsultant:
			UIHelper.showFeedback(getActivity());
			break;
		// 注销
		case R.id.btn_layout_logout:
			showDialogPrompt();
			break;
			
		case R.id.tv_setting:
			UIHelper.showSetting(getActivity());
			break;
			
		case R.id.tv_adddevice:
			UIHelper.showLeftAddEquip(getActivity());
			break;
		// Any other id, including views that are not registered here, does nothing.
		default:
			;
			break;
		}
	}
	
	private void addChildView() {
		// Clearing first lets onResume and a successful connect call this repeatedly without
		// duplicating rows.
		llLeftChild.removeAllViews();
		
		final String currentGateway = appContext.getProperty("pelderel_box_id");
		final GatewayList glist = appContext.getGatewayList();
		if(glist != null) {
			// Rows appear in whatever order gMap iterates; nothing is drawn when the list is null.
			for (Map.Entry<String, Gateway> entry : glist.gMap.entrySet()) {
				final Gateway gateway = entry.getValue();
				View v = View.inflate(getActivity(), R.layout.toolbox_left_child_item, null);
				ImageView ivPlaceIcon = (ImageView) v.findViewById(R.id.iv_place_icon);
				TextView tvPlaceName = (TextView) v.findViewById(R.id.tv_place_name);
				LinearLayout llNetPlace = (LinearLayout) v.findViewById(R.id.ll_net_place);
				TextView tvNetPlace = (TextView) v.findViewById(R.id.tv_net_place);
				ImageView ivActive = (ImageView) v.findViewById(R.id.iv_active_gateway);
				
				// The tick marks the gateway whose MAC equals the stored pelderel_box_id, which
				// connectGateway overwrites when a row is tapped.
				if(currentGateway.equals(gateway.getMacAddress())) {
					ivActive.setVisibility(View.VISIBLE);
				}
				
				ivPlaceIcon.setImageResource(R.drawable.left_building_state);
				tvPlaceName.setText(gateway.getNickname());
				
				llNetPlace.setVisibility(View.VISIBLE);
				// STATUS_INNET is labelled as intranet and STATUS_OUTNET as extranet, and every
				// other status value falls through to the offline label.
				if(gateway.getStatus() == Gateway.STATUS_INNET) { 
					tvNetPlace.setText("内网");
				} else if (gateway.getStatus() == Gateway.STATUS_OUTNET) {
					tvNetPlace.setText("外网");
				} else {
					tvNetPlace.setText("离线");
				}
				
				// The captured final gateway gives each row its own IP and MAC to pass to
				// connectGateway.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						connectGateway(gateway.getIp(), gateway.getMacAddress());
					}
				});
				llLeftChild.addView(v);
			}
			// Only the first non-null build collapses the list; later rebuilds keep whatever
			// visibility the user chose.
			if(isFirstLoad){
				llLeftChild.setVisibility(View.GONE);
				isFirstLoad = false;
			}
		}
	}
	
	private boolean isFirstLoad = true;

	
	/**
	 * 登出
	 */
	public void showDialogPrompt() {
		// This local dialog shadows the field, so the progress dialog is unaffected by logout.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// The dialog is shown before its window content is replaced, so prompt_dialog takes the
		// place of the default alert layout.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		
		ImageView ivIcon = (ImageView) window.findViewById(R.id.iv_prompt_icon);
		ivIcon.setVisibility(View.VISIBLE);

		TextView tvContent = (TextView) window.findViewById(R.id.tv_prompt_content);
		tvContent.setText(R.string.app_logout);

		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Auto-login is saved as the string "false" before the session is ended.
				appContext.setProperty("login_autologin", String.valueOf(false));
				appContext.Logout();
				
				UIHelper.showLoginActivity(getActivity());
				// NativeCaller.Free() runs after the login screen is requested, followed by
				// stopping BridgeService.
				NativeCaller.Free();

				Intent intent = new Intent();
				intent.setClass(getActivity(), BridgeService.class);
				getActivity().stopService(intent);
				
				// PelderelService is stopped only when isRealMessage is false; otherwise it keeps
				// running after logout.
				if (!appContext.isRealMessage()) {
					Intent it = new Intent();
					it.setClass(getActivity(), PelderelService.class);
					getActivity().stopService(it);
				}
				
				alertDialog.dismiss();
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The user is read again on every resume, so a change made on another screen shows up
		// here.
		user = appContext.getLoginUser();
		String format = getResources().getString(R.string.user_equipment_num);
		// The device count is queried from the database each time rather than cached.
		tvEquipmentNum.setText(String.format(format, DBClient.getTotalDevice(daoSession)));
		
		if(user != null) {
			addChildView();
			loadUserHead(user.bigIcon);
			String nickName = user.name;
			// When user.name is null or empty, the stored user_username is shown instead.
			if(StringUtils.isEmpty(nickName)) {
				nickName = appContext.getProperty("user_username");
			}
			tvNickName.setText(nickName);
		}
	}
	
	private void loadUserHead(String path) {
		if(!StringUtils.isEmpty(path)) {
			// The relative path is joined directly onto the fixed server base, with no separator
			// added.
			String imageUrl = "http://server.example:8090/pelderel" + path;
			// 显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImg)
					.showImageOnFail(defaultImg)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader.getInstance().displayImage(imageUrl, roundedImageView, options);
					// This sets user.name, but onResume calls this before its own setText, so the
					// fallback username it chooses is what remains on screen.
					tvNickName.setText(user.name);
		}
	}
	
	public void connectGateway(String ip, String mac) {
		// The new IP and MAC are stored before reconnecting; addChildView later reads
		// pelderel_box_id to mark the active gateway.
		appContext.setProperty("pelderel_box_ip", ip);
		appContext.setProperty("pelderel_box_id", mac);
		// The old connection is closed before the progress dialog opens and the new one is
		// attempted.
		appContext.disConnect();
		showProgressDialog(R.string.gateway_linking, true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// appContext.connect() runs on this worker thread, and only the message hands the
				// result check back to the main thread.
				Message msg = new Message();
				msg.what = TYPE_CONNECT;
				appContext.connect();
				gatewayHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Message codes for gatewayHandler: TYPE_CONNECT checks the new link, while the other two
	 * carry the parse outcome.
	 */
	private final static int TYPE_CONNECT = 1;
	private final static int TYPE_CONNECT_SUCCESS = 2;
	private final static int TYPE_CONNECT_FAILURE = 3;
	/**
	 * Handling TYPE_CONNECT either registers a callback or posts TYPE_CONNECT_FAILURE; the
	 * callback later posts SUCCESS or FAILURE, which finish the flow.
	 */
	private Handler gatewayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_CONNECT:
				if (appContext.isConnected) {
					// The callback is registered together with the root-config request for NET_IN;
					// a parse exception turns into TYPE_CONNECT_FAILURE instead of propagating.
					ConnectKit.setICallBack(new ICallBackChain() {
						@Override
						public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
							try{
								Message msg = new Message();
								try{
									RootXmlParser.parseRoot(result.getRemoveFlagCMD(), getActivity());
									msg.what = TYPE_CONNECT_SUCCESS;
								}catch(Exception e){
									msg.what = TYPE_CONNECT_FAILURE;
									e.printStackTrace();
								}
								gatewayHandler.sendMessage(msg);
							}catch (Exception e) {
								Log.e("", "",e);
							} finally {
								// Removing itself in finally makes the callback fire for one reply
								// only, even when sending the message throws.
								chain.remove(this);
							}
							return null;
						};
					}, CMDCreatorKit.getRootConfig(CMDCreatorKit.NET_IN));
				} else {
					// When the connect did not succeed, no request is sent and failure is reported
					// straight away.
					gatewayHandler.sendEmptyMessage(TYPE_CONNECT_FAILURE);
				}
				break;
				
			case TYPE_CONNECT_SUCCESS:
					UIHelper.ToastMessage(getActivity(), R.string.msg_gateway_load_success);
					// After a successful parse, the stored gateway MAC is reported back through
					// ConnectKit before the list is rebuilt.
					ConnectKit.send(CMDCreatorKit.reportMac(appContext.getProperty("pelderel_box_id")));
					showProgressDialog(R.string.gateway_linking, false);
					addChildView();
					String format = getResources().getString(R.string.user_equipment_num);
					tvEquipmentNum.setText(String.format(format, DBClient.getTotalDevice(daoSession)));
					break;
					
			case TYPE_CONNECT_FAILURE:
					UIHelper.ToastMessage(getActivity(), R.string.msg_gateway_load_fail);
					showProgressDialog(R.string.gateway_linking, false);
					break;
			default:
					break;
			}
		};
	};
	
	/**
	 * With flag true the shared dialog is shown with prompt as its text; with flag false it is
	 * dismissed and prompt is ignored.
	 */
	private void showProgressDialog(int prompt, boolean flag) {
		if(flag) {
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.progress_gateway_loading);
			TextView tvPrompt = (TextView) window.findViewById(R.id.tv_gateway_prompt);
			tvPrompt.setText(prompt);
		} else {
			alertDialog.dismiss();
		}
	}
}
