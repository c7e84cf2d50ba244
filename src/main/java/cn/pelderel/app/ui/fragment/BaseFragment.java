/*
 * Gives fragments a local-broadcast hook. While the fragment is resumed, a receiver listens for
 * COMMON_ACTION and passes device-value and enabled-scene results to flushDataObj, which
 * subclasses override.
 */
package cn.pelderel.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;

import java.util.Date;

public class BaseFragment extends Fragment {
    public static final int TAG_DELETE_SUCCESS = 10;
    public static final int TAG_DELETE_FAILURE = 11;
    public static final String COMMON_ACTION = "cn.pelderel.app.ui.BaseFragment.result";

    public static final String COMMON_ACTION_PARAMS_FLAG = "params_flag";

    public static final String COMMON_ACTION_PRARMS_FUNC = "params_func";

    public static final int ALLROOM = 0;

    /**
     * Acts only when the action is COMMON_ACTION and the boolean flag extra is true (a missing
     * flag counts as false); the "result" extra is then handed on.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String func = intent.getStringExtra(COMMON_ACTION_PRARMS_FUNC);

            boolean flag = intent.getBooleanExtra(
                    COMMON_ACTION_PARAMS_FLAG, false);

            CMDResult result = (CMDResult) intent
                    .getSerializableExtra("result");

            if (COMMON_ACTION.equals(action)) {
                if (flag) {
                    try {
                        // A missing func makes equals throw; the catch below logs that and any
                        // exception from flushDataObj, so the receiver never rethrows.
                        if (func.equals(CMDType.GetDeviceValue.getStrVal())
                                || func.equals(CMDType.GetEnabledScene
                                .getStrVal()))// 刷新前台设备或场景信息
                        {
                            flushDataObj(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("BaseActivity-Receiver", func, e);
                    }

                }
            }

        }
    };

    /**
     * Does nothing by default; subclasses override it to apply the result.
     */
    protected void flushDataObj(CMDResult result) {

    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause and registering again on resume limits delivery to the resumed
        // fragment and pairs each register with one unregister.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMON_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.broadcastReceiver,
                filter);
    }

    /**
     * 设置最近一次更新时间
     *
     * @param refreshListView
     */
    public void setLastUpdateTime(PullToRefreshBase refreshListView) {
        // Labels the refresh header with the current time formatted by
        // StringUtils.formatTimePattern4.
        String text = StringUtils.formatTimePattern4(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(text);
    }


}
