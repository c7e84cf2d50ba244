/*
 * Shows a pull-to-refresh list of alarm messages and, above it, a filter bar of three radio
 * buttons; the area and time buttons open a drop-down grid popup. onCreate calls initView to wire
 * the views, then starts a refresh. The refresh listener reaches getAlarmListData, which registers
 * a callback with ConnectKit for the warning command. That callback fills in device and district
 * names from the DAO session and posts WARN_LOAD_SUCCESS or WARN_LOAD_FAILURE to the handler,
 * which swaps the list contents and ends the refresh. A one-time camera prompt overlay is shown
 * while the shared preference "show_camera_prompt" is true, and tapping it stores false.
 */
package cn.pelderel.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.AlarmListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.AlarmMessage;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private PullToRefreshListView alarmList;
    private AlarmListAdapter alarmAdapter;
    private ImageButton btnShowCamera; // 进入摄像头页面按钮
    /**
     * Shared by getAreaData and getTimeData: both clear and refill this same list and return it,
     * so each popup's SimpleAdapter is backed by the list the latest call filled.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>(); // GridView的数据
    /**
     * Handed to AlarmListAdapter once; the handler replaces its contents in place so the adapter
     * keeps the same reference.
     */
    private List<AlarmMessage> alarmMessageList = new ArrayList<AlarmMessage>();// ListView数据源
    private ListView mListView;
    private SharedPreferences shared;
    private DaoSession daoSession;
    // 下拉列表相关
    private RadioGroup rgRadioGroup;
    private RadioButton rbAll;
    private RadioButton rbTime;
    private RadioButton rbArea;
    /**
     * Restored to the checked state when the popup is dismissed by a touch outside it, so the bar
     * shows the last real choice.
     */
    public RadioButton lastCheckedRadioButton; // 点击某条目,弹出列表后---最后一次选中项button
    /**
     * Reset to false on every bar click and set to true only by the outside-touch dismissal in
     * showPopupWindow.
     */
    public boolean isRecordChecked = false; // 记录是否有选中
    private PopupWindow mPopWin;
    private RelativeLayout layout;
    private GridView gridView;
    /**
     * Values for the type argument of showPopupWindow; any other value makes it show time data.
     */
    public static final int TYPE_AREA = 0;
    public static final int TYPE_TIME = 1;
    /**
     * Message codes posted by the getAlarmListData callback and handled by the handler below.
     */
    public static final int WARN_LOAD_FAILURE = 0;
    public static final int WARN_LOAD_SUCCESS = 1;

    private ImageView ivPromptCamera;
    private ImageView ivPromptHand;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so list
     * and adapter changes posted from the network callback run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WARN_LOAD_FAILURE:
                    UIHelper.ToastMessage(AlarmListActivity.this,
                            R.string.msg_warn_load_fail);
                    // Both branches end the pull-down animation, so the header never stays stuck
                    // after a load attempt.
                    alarmList.onPullDownRefreshComplete();
                    break;
                case WARN_LOAD_SUCCESS:
                    alarmMessageList.clear();
                    // msg.obj is the same list object the callback built; copying it into
                    // alarmMessageList keeps the adapter's reference valid.
                    alarmMessageList.addAll((List<AlarmMessage>) msg.obj);
                    alarmAdapter.notifyDataSetChanged();
                    alarmList.onPullDownRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmlist);
        shared = AppConfig.getSharedPreferences(this);
        daoSession = AppContext.getDaoSession(this);
        initView();
        // Starts the first load through the same listener a user pull would trigger, after a 500
        // delay, so onPullDownToRefresh runs initData.
        alarmList.doPullRefreshing(true, 500);
    }

    private void initView() {

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.activity_name))
                .setText(R.string.alarm_title);

        btnShowCamera = (ImageButton) findViewById(R.id.btn_show_camera);
        btnShowCamera.setVisibility(View.VISIBLE);
        btnShowCamera.setOnClickListener(this);

        // 下拉列表相关
        rgRadioGroup = (RadioGroup) findViewById(R.id.rg_radiogroup);
        rbAll = (RadioButton) findViewById(R.id.rb_alarm_all);
        rbArea = (RadioButton) findViewById(R.id.rb_alarm_area);
        rbTime = (RadioButton) findViewById(R.id.rb_alarm_time);
        lastCheckedRadioButton = rbAll;
        rbAll.setOnClickListener(this);
        rbArea.setOnClickListener(this);
        rbTime.setOnClickListener(this);

        // Defaults to true, so the prompt appears on first run and keeps appearing until one of
        // its views is tapped.
        boolean b = shared.getBoolean("show_camera_prompt", true);

        if(b){
            // The prompt views are only looked up here; onClick can only reach its prompt case
            // through the listeners set in this block, so those fields are non-null there.
            ivPromptCamera =  (ImageView) findViewById(R.id.iv_prompt_carema);
            ivPromptHand =  (ImageView) findViewById(R.id.iv_prompt_hand);

            ivPromptCamera.setOnClickListener(this);
            ivPromptHand.setOnClickListener(this);

            ivPromptCamera.setVisibility(View.VISIBLE);
            ivPromptHand.setVisibility(View.VISIBLE);

            Animation animHand = AnimationUtils.loadAnimation(this,R.anim.anim_prompt_hand);
            ivPromptHand.startAnimation(animHand);
        }



        alarmList = (PullToRefreshListView) findViewById(R.id.alarm_list);
        // Only pull-down refresh is used; pull-up and scroll loading are turned off.
        alarmList.setPullLoadEnabled(false);
        alarmList.setScrollLoadEnabled(false);
        alarmAdapter = new AlarmListAdapter(this, alarmMessageList,
                R.layout.alarm_list_item);
        mListView = alarmList.getRefreshableView();
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
        mListView.setDividerHeight(1);
        // 去掉listview的上下滑动的拖影
        mListView.setFadingEdgeLength(0);
        // 取消listview的默认背景
        mListView.setCacheColorHint(0);
        mListView.setAlwaysDrawnWithCacheEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        alarmList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    // 下拉刷新...
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                });
    }

    /**
     * The request is asynchronous, so setAdapter binds the adapter immediately to the current list
     * and the results arrive later through the handler; each refresh re-sets the same adapter.
     */
    private void initData() {
        // 下拉刷新
        getAlarmListData();
        mListView.setAdapter(alarmAdapter);
    }

    /**
     * 显示下拉列表
     *
     * @param type
     *            显示类型（0：区域，1：时间）
     */
    private void showPopupWindow(final int type) {

        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view tree is inflated with no parent on every call, so each popup gets its own
        // grid and adapter.
        layout = (RelativeLayout) inflater
                .inflate(R.layout.popwindow_alarm, null);
        gridView = (GridView) layout.findViewById(R.id.category_gridview);
        // Example: type 0 (TYPE_AREA) fills the grid from districts, and type 1 fills it from the
        // alarm_time string array.
        dataList = (type == TYPE_AREA) ? getAreaData() : getTimeData();
        // 种类列表绑定数据
        SimpleAdapter adapter = new SimpleAdapter(this, dataList,
                R.layout.alarm_gridview_item, new String[] { "title" },
                new int[] { R.id.item_title });
        gridView.setAdapter(adapter);

        // A tap records which bar button opened the popup as the one to restore later, then closes
        // the popup.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type == TYPE_AREA) {
                    lastCheckedRadioButton = rbArea;
                } else if (type == TYPE_TIME) {
                    lastCheckedRadioButton = rbTime;
                }
                mPopWin.dismiss();
            }
        });
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        mPopWin.setOutsideTouchable(true);
        mPopWin.update();
        mPopWin.setBackgroundDrawable(new PaintDrawable());
        // Anchored directly below the radio group with no offset.
        mPopWin.showAsDropDown(rgRadioGroup, 0, 0);
        mPopWin.setTouchable(true);
        mPopWin.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bool = false;
                // On an outside touch the popup closes and the last recorded button is checked
                // again, undoing the check the opening click made; returning true consumes the
                // event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopWin.dismiss();
                    // 修改没有选中项的状态
                    isRecordChecked = true;
                    lastCheckedRadioButton.setChecked(true);
                    bool = true;
                }
                return bool;
            }
        });
    }

    /**
     * 为GridView添加区域数据
     */
    private List<Map<String, String>> getAreaData() {
        dataList.clear();
        // Districts returned by DBClient for argument 3, with an extra "不限" entry of id 0 appended
        // last. Example: rooms A and B give grid titles A, B, 不限.
        List<District> districtList = DBClient.getDistrictList(daoSession, 3);
        District dis = new District();
        dis.setId(0L);
        dis.setName("不限");
        districtList.add(dis);
        for (int i = 0; i < districtList.size(); i++) {
            District district = districtList.get(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", district.getName());
            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 为GridView添加时间数据
     */
    private List<Map<String, String>> getTimeData() {
        dataList.clear();
        // One grid cell per entry of the alarm_time string array, in array order.
        String[] alarmTime = getResources().getStringArray(R.array.alarm_time);
        for (int i = 0; i < alarmTime.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", alarmTime[i]);
            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 获取全部报警信息列表(下拉刷新enable).
     */
    private void getAlarmListData() {
        // The callback changes no views itself; it reports to the UI only through handler
        // messages.
        ICallBackChain iCallBack = new ICallBackChain() {

            @Override
            public CMDResult execute(CMDResult result,
                                     CallBackChainWrapper chain) {
                try {
                    List<AlarmMessage> list = result.getItemlist();
                    for (int i = 0; i < list.size(); i++) {
                        AlarmMessage alm = list.get(i);
                        // Each alarm's name is replaced by the device name loaded with the alarm's
                        // id; if load returns null, getName throws, the catch posts
                        // WARN_LOAD_FAILURE and the whole batch is dropped.
                        alm.setName(daoSession.getDeviceDao()
                                .load(alm.getId()).getName());
                        // Example: floorid and roomid both set gives "楼层:<floor>  区域:<room>"; only
                        // roomid gives "  区域:<room>" with two leading spaces; neither gives an
                        // empty string.
                        String area = "";
                        if (alm.getFloorid() != null) {
                            area =  area + "楼层:" + daoSession.getDistrictDao()
                                            .load(alm.getFloorid())
                                            .getName();
                        }
                        if (alm.getRoomid() != null) {
                            area = area + "  区域:" + daoSession.getDistrictDao()
                                            .load(alm.getRoomid())
                                            .getName();
                        }

                        alm.setArea(area);
                        list.set(i, alm);
                    }
                    Message msg = new Message();

                    msg.what = WARN_LOAD_SUCCESS;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(WARN_LOAD_FAILURE);
                    Log.e("getAlarmListData", "解析报警信息出错", e);
                    // Returns null on both paths; results leave this method only through handler
                    // messages.
                    return null;
                }finally{
                    // Runs on success and failure alike and takes this callback off the chain once
                    // it has handled a result.
                    chain.remove(this);
                }
                return null;
            }
        };
        // Registers the callback together with the warning command it is meant to answer.
        ConnectKit.setICallBack(iCallBack, CMDCreatorKit.getWarning());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_camera:
                UIHelper.showMainFrameActivity(this, 1);
                break;
            case R.id.rb_alarm_all:
                // RadioButton.toggle only checks an unchecked button and never unchecks, so after
                // the click the button stays checked and the branch below runs.
                rbAll.toggle();
                if (rbAll.isChecked()) {
                    lastCheckedRadioButton = rbAll;
                }
                isRecordChecked = false;
                break;
            case R.id.rb_alarm_area:
                rbArea.toggle();
                if (rbArea.isChecked()) {
                    showPopupWindow(TYPE_AREA);
                }
                isRecordChecked = false;
                break;
            case R.id.rb_alarm_time:
                rbTime.toggle();
                if (rbTime.isChecked()) {
                    showPopupWindow(TYPE_TIME);
                }   
                isRecordChecked = false;
                break;
            case R.id.iv_prompt_carema :
            case R.id.iv_prompt_hand :
                // Hides both overlay views, stops the hand animation, and stores false so initView
                // skips the prompt on later starts; commit writes synchronously.
                ivPromptCamera.setVisibility(View.GONE);
                ivPromptHand.setVisibility(View.GONE);
                ivPromptHand.clearAnimation();
                shared.edit().putBoolean("show_camera_prompt", false).commit();
                break;
            default :
                break;
        }
    }
}
