/*
 * Hosts six bottom tabs, each showing a fragment inside R.id.id_content. Each fragment is created
 * the first time its tab is chosen and is later only hidden or shown, all within one transaction
 * per switch. While the activity is resumed, a local broadcast receiver takes GetDeviceValue
 * results, writes the device value and state to the database through DBClient, and switches the
 * circle prompt between the logo and an alarm animation. Tapping the prompt finishes the activity
 * when it shows the logo and opens the alarm list otherwise. initViews must run before
 * setTabSelection, because tab selection reads the tab container fields it fills.
 */
package cn.pelderel.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/**
 * 六个底部Tab：行动、留意、设定、区域、喜爱、更多，每个Tab对应一个Fragment。
 */
public class FragmentTabActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds the most recently started alarm animation so stopAnim can stop it; it stays null until
	 * alarmAnim first runs.
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * Each tab container holds an ImageButton and a TextView, which resetBtn and setTabSelection
	 * look up by id to switch between normal and pressed looks.
	 */
	private LinearLayout mTabAction;
	private LinearLayout mTabMonitor;
	private LinearLayout mTabFunction;
	private LinearLayout mTabArea;
	private LinearLayout mTabLove;
	private LinearLayout mTabMore;

	// 平时显示logo，报警时显示报警动画
	private ImageView ivCirclePrompt;

	// 六个Tab对应的Fragment
	private SceneTopTabFragment sceneTopTabFragment;
	/**
	 * Each fragment field stays null until its tab is first selected. A non-null field means the
	 * fragment was already added, so later selections show it instead of adding it again.
	 */
	private MonitorTopTabFragment monitorTopTabFragment;
	private FunctionTopTabFragment functionTopTabFragment;
	private AreaTopTabFragment areaFragment;
	private LoveFragment loveFragment;
	private MoreFragment moreFragment;

	/**
	 * Set once in onCreate and cleared before each device update in flushDataObj.
	 */
	private DaoSession daoSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		// Assigned before onResume registers the receiver, so flushDataObj always finds a session.
		daoSession = AppContext.getDaoSession(this);

		/**
		 * 初始化组件
		 * */
		initViews();

		//显示fragment的选择值
		Intent intent = getIntent();
		// The launching intent must carry extras. If the bundle exists but lacks "selection",
		// getInt returns 0 and the action tab opens.
		Bundle bundle = intent.getExtras();
		int selection = bundle.getInt("selection");

		// Must follow initViews, since selecting a tab changes the button images and text colours
		// of the tab containers.
		setTabSelection(selection);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// The prompt shares onClick with the tabs and is told apart there by its view id.
		ivCirclePrompt = (ImageView) findViewById(R.id.iv_tab_circle_prompt);
		ivCirclePrompt.setOnClickListener(this);

		mTabAction = (LinearLayout) findViewById(R.id.id_tab_bottom_action);
		mTabMonitor = (LinearLayout) findViewById(R.id.id_tab_bottom_monitor);
		mTabFunction = (LinearLayout) findViewById(R.id.id_tab_bottom_function);
		mTabArea = (LinearLayout) findViewById(R.id.id_tab_bottom_area);
		mTabLove = (LinearLayout) findViewById(R.id.id_tab_bottom_love);
		mTabMore = (LinearLayout) findViewById(R.id.id_tab_bottom_more);

		mTabAction.setOnClickListener(this);
		mTabMonitor.setOnClickListener(this);
		mTabFunction.setOnClickListener(this);
		mTabArea.setOnClickListener(this);
		mTabLove.setOnClickListener(this);
		mTabMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tab_circle_prompt:

			// The prompt's current image is identified by comparing ConstantState objects.
			// Drawables loaded from the same resource are built from the same cached state, so a
			// match means stopAnim's logo is showing rather than alarmAnim's animation.
			Drawable dsLogo = getResources().getDrawable(R.drawable.tab_pelderel_logo);
			Drawable.ConstantState dsPelderelLogo = dsLogo.getConstantState();
			Drawable.ConstantState dsNow = ivCirclePrompt.getDrawable().getConstantState();
			// Logo showing means no alarm is active, so the tap closes the activity. Any other
			// image means an alarm is active, so the tap opens the alarm list instead.
			if(dsNow.equals(dsPelderelLogo)){
				// logo --> finish
				finish();
			}else{
				// alarm --> view list
				UIHelper.showAlarmList(FragmentTabActivity.this);
			}
			break;
		// These ids map to the same 0–5 indexes that setTabSelection documents.
		case R.id.id_tab_bottom_action:
			setTabSelection(0);
			break;
		case R.id.id_tab_bottom_monitor:
			setTabSelection(1);
			break;
		case R.id.id_tab_bottom_function:
			setTabSelection(2);
			break;
		case R.id.id_tab_bottom_area:
			setTabSelection(3);
			break;
		case R.id.id_tab_bottom_love:
			setTabSelection(4);
			break;
		case R.id.id_tab_bottom_more:
			setTabSelection(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Casts the drawable, so the tab_alarm_warning resource must inflate to an AnimationDrawable.
	 * Keeping it in the field lets stopAnim stop the same instance later.
	 */
	public void alarmAnim(ImageView iv){
		iv.setImageResource(R.drawable.tab_alarm_warning);
		animationDrawable = (AnimationDrawable) iv.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Puts the logo back first, so the onClick comparison sees the logo again. The null check
	 * covers a call made before any alarm was ever shown.
	 */
	public void stopAnim(ImageView iv){
		iv.setImageResource(R.drawable.tab_pelderel_logo);
		if(animationDrawable != null){
			animationDrawable.stop();
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 *
	 * @param index
	 *            每个tab页对应的下标。0表示行动，1表示留意，2表示设定，3表示区域，4表示喜爱，5表示更多。
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0–5 hits default. All tabs are then reset, all fragments are hidden and
		// the transaction is still committed, which leaves the content area empty.
		switch (index) {
		case 0:
			// 当点击了行动tab时，改变控件的图片和文字颜色
			((ImageButton) mTabAction.findViewById(R.id.btn_tab_bottom_action))
					.setImageResource(R.drawable.tab_action_pressed);
			((TextView) mTabAction.findViewById(R.id.tv_tab_bottom_action))
					.setTextColor(getResources()
							.getColor(R.color.theme_color));
			// This add-once, show-later pattern repeats for every tab. Because hideFragments
			// already hid everything in this transaction, only the chosen fragment is left visible
			// after commit.
			if (sceneTopTabFragment == null) {
				// 如果SceneTopTabFragment为空，则创建一个并添加到界面上
				sceneTopTabFragment = new SceneTopTabFragment();
				transaction.add(R.id.id_content, sceneTopTabFragment);
			} else {
				// 如果SceneTopTabFragment不为空，则直接将它显示出来
				transaction.show(sceneTopTabFragment);
			}
			break;
		case 1:
			// 当点击了留意tab时，改变控件的图片和文字颜色
			((ImageButton) mTabMonitor.findViewById(R.id.btn_tab_bottom_monitor))
					.setImageResource(R.drawable.tab_monitor_pressed);
			((TextView) mTabMonitor.findViewById(R.id.tv_tab_bottom_monitor))
					.setTextColor(getResources()
							.getColor(R.color.theme_color));
			if (monitorTopTabFragment == null) {
				// 如果MonitorTopTabFragment为空，则创建一个并添加到界面上
				monitorTopTabFragment = new MonitorTopTabFragment();
				transaction.add(R.id.id_content, monitorTopTabFragment);
			} else {
				// 如果MonitorTopTabFragment不为空，则直接将它显示出来
				transaction.show(monitorTopTabFragment);
			}
			break;
		case 2:
			// 当点击了设定tab时，改变控件的图片和文字颜色
			((ImageButton) mTabFunction.findViewById(R.id.btn_tab_bottom_function))
					.setImageResource(R.drawable.tab_function_pressed);
			((TextView) mTabFunction.findViewById(R.id.tv_tab_bottom_function))
					.setTextColor(getResources()
							.getColor(R.color.theme_color));
			if (functionTopTabFragment == null) {
				// 如果FunctionTopTabFragment为空，则创建一个并添加到界面上
				functionTopTabFragment = new FunctionTopTabFragment();
				transaction.add(R.id.id_content, functionTopTabFragment);
			} else {
				// 如果FunctionTopTabFragment不为空，则直接将它显示出来
				transaction.show(functionTopTabFragment);
			}
			break;
		case 3:
			// 当点击了区域tab时，改变控件的图片和文字颜色
			((ImageButton) mTabArea.findViewById(R.id.btn_tab_bottom_area))
					.setImageResource(R.drawable.tab_area_pressed);
			((TextView) mTabArea.findViewById(R.id.tv_tab_bottom_area))
					.setTextColor(getResources()
							.getColor(R.color.theme_color));
			if (areaFragment == null) {
				// 如果AreaTopTabFragment为空，则创建一个并添加到界面上
				areaFragment = new AreaTopTabFragment();
				transaction.add(R.id.id_content, areaFragment);
			} else {
				// 如果AreaTopTabFragment不为空，则直接将它显示出来
				transaction.show(areaFragment);
			}
			break;
		case 4:
			// 当点击了喜爱tab时，改变控件的图片和文字颜色
			((ImageButton) mTabLove.findViewById(R.id.btn_tab_bottom_love))
					.setImageResource(R.drawable.tab_love_pressed);
			((TextView) mTabLove.findViewById(R.id.tv_tab_bottom_love))
					.setTextColor(getResources()
							.getColor(R.color.theme_color));
			if (loveFragment == null) {
				// 如果LoveFragment为空，则创建一个并添加到界面上
				loveFragment = new LoveFragment();
				transaction.add(R.id.id_content, loveFragment);
			} else {
				// 如果LoveFragment不为空，则直接将它显示出来
				transaction.show(loveFragment);
			}
			break;
		case 5:
			// 当点击了更多tab时，改变控件的图片和文字颜色
			((ImageButton) mTabMore
					.findViewById(R.id.btn_tab_bottom_more)).setImageResource(R.drawable.tab_more_pressed);
			((TextView) mTabMore
					.findViewById(R.id.tv_tab_bottom_more)).setTextColor(getResources()
					.getColor(R.color.theme_color));
			if (moreFragment == null) {
				// 如果MoreFragment为空，则创建一个并添加到界面上
				moreFragment = new MoreFragment();
				transaction.add(R.id.id_content, moreFragment);
			} else {
				// 如果MoreFragment不为空，则直接将它显示出来
				transaction.show(moreFragment);
			}
			break;
		default:
			break;
		}
		// commit schedules the hides together with the add or show, so they apply as one change
		// rather than step by step.
		transaction.commit();
	}

	/**
	 * Only delegates to the superclass. In the support FragmentActivity, that forwards results to
	 * any fragment that started an activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void resetBtn() {
		((ImageButton) mTabAction.findViewById(R.id.btn_tab_bottom_action))
				.setImageResource(R.drawable.tab_action);
		((ImageButton) mTabMonitor.findViewById(R.id.btn_tab_bottom_monitor))
				.setImageResource(R.drawable.tab_monitor);
		((ImageButton) mTabFunction.findViewById(R.id.btn_tab_bottom_function))
				.setImageResource(R.drawable.tab_function);
		((ImageButton) mTabArea.findViewById(R.id.btn_tab_bottom_area))
				.setImageResource(R.drawable.tab_area);
		((ImageButton) mTabLove.findViewById(R.id.btn_tab_bottom_love))
				.setImageResource(R.drawable.tab_love);

		((ImageButton) mTabMore.findViewById(R.id.btn_tab_bottom_more))
		.setImageResource(R.drawable.tab_more);

		((TextView) mTabAction.findViewById(R.id.tv_tab_bottom_action))
				.setTextColor(getResources().getColor(R.color.gray));
		((TextView) mTabMonitor.findViewById(R.id.tv_tab_bottom_monitor))
				.setTextColor(getResources().getColor(R.color.gray));
		((TextView) mTabFunction.findViewById(R.id.tv_tab_bottom_function))
				.setTextColor(getResources().getColor(R.color.gray));
		((TextView) mTabArea.findViewById(R.id.tv_tab_bottom_area))
				.setTextColor(getResources().getColor(R.color.gray));
		((TextView) mTabLove.findViewById(R.id.tv_tab_bottom_love))
				.setTextColor(getResources().getColor(R.color.gray));
		((TextView) mTabMore.findViewById(R.id.tv_tab_bottom_more))
				.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// A null fragment was never added, so there is nothing to hide. Each check keeps hide from
		// being called on a null fragment.
		if (sceneTopTabFragment != null) {
			transaction.hide(sceneTopTabFragment);
		}
		if (monitorTopTabFragment != null) {
			transaction.hide(monitorTopTabFragment);
		}
		if (functionTopTabFragment != null) {
			transaction.hide(functionTopTabFragment);
		}
		if (areaFragment != null) {
			transaction.hide(areaFragment);
		}
		if (loveFragment != null) {
			transaction.hide(loveFragment);
		}
		if (moreFragment != null) {
			transaction.hide(moreFragment);
		}
	}

	/**
	 * 不保存实例状态。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Unregistering here pairs with the registration in onResume, so device updates reach this
	 * activity only while it is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only COMMON_ACTION broadcasts are delivered to the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(COMMON_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, filter);
	}

	/**
	 * Senders must use this action and the two extra keys below. The CMDResult travels as a
	 * Serializable under the literal key "result".
	 */
	public static final String COMMON_ACTION = "cn.pelderel.app.ui.fragmentabfragment.result";
	public static final String COMMON_ACTION_PRARMS_FUNC = "params_func";
	public static final String COMMON_ACTION_PARAMS_FLAG = "params_flag";
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// func can be null when a sender omits it. The equals call then throws inside the try,
			// and the catch logs the error instead of letting it escape.
			String func = intent.getStringExtra(COMMON_ACTION_PRARMS_FUNC);
			boolean flag = intent.getBooleanExtra(COMMON_ACTION_PARAMS_FLAG,
					false);
			CMDResult cmdResult = (CMDResult) intent.getSerializableExtra("result");
			if (COMMON_ACTION.equals(action)) {
				// Only broadcasts whose flag extra is true are handled; a missing flag counts as
				// false.
				if (flag) {
					try {
						// Results for any other command type are ignored here.
						if(func.equals(CMDType.GetDeviceValue.getStrVal())){
							flushDataObj(cmdResult);
						}
					} catch (Exception e) {
						// Parsing failures from flushDataObj, such as a NumberFormatException, end
						// up here too and are logged with func as the message.
						e.printStackTrace();
						Log.e("BaseActivity-Receiver", func, e);
					}
				}
			}
		}
	};

	/**
	 * 更新数据
	 *
	 * @param cmdResult
	 */
	public void flushDataObj(CMDResult cmdResult) {
		// The state attribute gates the whole update. If it is empty or missing, the database
		// write and the prompt change are both skipped.
		if (!StringUtils.isEmpty(cmdResult.getAttrs("state"))) {
			// Clearing the session drops cached entities, so later reads through this session load
			// the updated row instead of a stale cached copy.
			daoSession.clear();

			// deviceid, value and state must be numeric strings. For example, "12", "3" and "1"
			// become id 12, val 3 and state 1 before the update is written.
			long id = Long.parseLong(cmdResult.getAttrs("deviceid"));
			int val = Integer.parseInt(cmdResult.getAttrs("value"));
			int state = Integer.parseInt(cmdResult.getAttrs("state"));
			DBClient.updateSecurityDeviceValue(daoSession, id, val, state);

			// A value of 3 starts the alarm animation. Tracing the example above, val 3 plays the
			// animation on the prompt, while val 0 would bring back the logo through stopAnim.
			if(val == 3){
				// 判断当前为报警状态
				alarmAnim(ivCirclePrompt);
			}else{
				stopAnim(ivCirclePrompt);
			}
		}
	}
}
