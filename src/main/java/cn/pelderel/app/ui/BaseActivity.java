/*
 * Base activity the screens extend. It applies the saved theme before creation and registers each
 * instance with AppManager. While resumed, it listens on a local broadcast channel for command
 * results and passes the successful ones to three hooks that subclasses override: flushDataList,
 * flushDataObj and warninginfo. It can also forward back-key presses to a chosen view and
 * optionally keep the back key from closing the screen. It offers a shared dialog that renames a
 * device by sending a set-attribute command, then notifies the caller's Handler and updates the
 * local database.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;

import java.util.Date;

public class BaseActivity extends Activity {
    /**
     * 修改爱心集合的交互码
     */
    public static final int MODIFY_LOVE_TEXT = 0x63;


    /**
     * Action of the local broadcasts the receiver accepts; senders put the command name under
     * COMMON_ACTION_PRARMS_FUNC, the success flag under COMMON_ACTION_PARAMS_FLAG and a
     * serializable CMDResult under the key "result".
     */
    public static final String COMMON_ACTION = "cn.pelderel.app.ui.baseactivity.result";
    public static final String COMMON_ACTION_PRARMS_FUNC = "params_func";
    public static final String COMMON_ACTION_PARAMS_FLAG = "params_flag";

    /**
     * View that receives back-key events in onKeyDown; set only by the two-argument
     * setAllowDestroy, null until then.
     */
    private View view;
    /**
     * When false and view is set, a back press is not passed on to Activity's default key
     * handling.
     */
    private boolean allowDestroy = true;

    /**
     * Dispatches by command name only when the flag is true: GetDevicesValue goes to
     * flushDataList, GetDeviceValue or GetTransparentData to flushDataObj, GetWarning to
     * warninginfo, and any other name is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context,
                              Intent intent) {

            String action = intent.getAction();
            String strfunc = intent
                    .getStringExtra(COMMON_ACTION_PRARMS_FUNC);
            boolean result = intent
                    .getBooleanExtra(COMMON_ACTION_PARAMS_FLAG, false);

            final CMDResult cmdResult = (CMDResult) intent
                    .getSerializableExtra("result");
            // Exceptions thrown by a hook are caught and logged with the command name as message,
            // so a failing subclass handler does not escape onReceive.
            if (COMMON_ACTION.equals(action)) {
                try {
                    if (result) {
                        // 结果列表
                        if (strfunc.equals(CMDType.GetDevicesValue.getStrVal()))
                            flushDataList(cmdResult);
                            // 结果对象
                        else if (strfunc.equals(CMDType.GetDeviceValue
                                .getStrVal())
                                ||
                                //透传数据回调函数
                                strfunc.equals(CMDType.GetTransparentData.getStrVal())) {
                            flushDataObj(cmdResult);
                        } else if (strfunc.equals(CMDType.GetWarning
                                .getStrVal()))
                            warninginfo(cmdResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BaseActivity-Receiver", strfunc, e);
                }

            }

        }
    };

    /**
     * Hook for list results; empty here, so a subclass that does not override it ignores
     * device-list replies.
     */
    protected void flushDataList(CMDResult result) {

    }

    /**
     * Hook for single-object and transparent-data results; empty by default.
     */
    protected void flushDataObj(CMDResult result) {

    }

    /**
     * Hook for warning results; empty by default.
     */
    protected void warninginfo(CMDResult result) {

    }


    /**
     * Unregistering here and registering in onResume means only a resumed activity receives
     * results; broadcasts sent while it is paused do not reach it.
     */
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * A fresh IntentFilter is built on each resume, pairing with the unregister in onPause.
     */
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMON_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, filter);
    }

    /**
     * setTheme runs before super.onCreate so the theme applies before the window content is
     * created; the activity is then added to AppManager, paired with finishActivity in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置主题
        setTheme(new ThemeManager(this).getCurrentTheme(getWindow()));
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    public void setAllowDestroy(boolean allowDestroy) {
        this.allowDestroy = allowDestroy;
    }

    /**
     * Stores the view that back-key presses are forwarded to, together with the flag.
     */
    public void setAllowDestroy(boolean allowDestroy, View view) {
        this.allowDestroy = allowDestroy;
        this.view = view;
    }

    /**
     * A back press with a view set is first passed to that view's onKeyDown; if allowDestroy is
     * false the method returns false without calling super, so the default back handling does not
     * run. Other keys, and back with no view, always go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && view != null) {
            view.onKeyDown(keyCode, event);
            if (!allowDestroy) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the clicked View as onClick-style handlers do and closes the screen whichever view it
     * was.
     */
    public void btnReturn(View view) {
        finish();
    }

    /**
     * 展示修改设备名称的窗口
     *
     * @param device
     */
    public void showEditNameDialog(final Device device, final Handler handler) {
        // The dialog is shown before getWindow and setContentView so the custom layout replaces
        // the default content; clearing FLAG_ALT_FOCUSABLE_IM lets the EditText raise the
        // keyboard.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.prompt_input_dialog);
        final EditText etDeviceName = (EditText) window.findViewById(R.id.et_input_name);
        etDeviceName.setHint(R.string.dialog_device_name_prompt);
        // With a device, its current name is prefilled and the cursor placed at the end, e.g. a
        // 6-character name puts the selection at 6.
        if (device != null) {
            etDeviceName.setText(device.getName());
            etDeviceName.setSelection(device.getName().length());
        }
        Button btnOK = (Button) window.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the input dialog is dismissed so it does not stay
                // open over the activity.
                imm.hideSoftInputFromWindow(etDeviceName.getWindowToken(), 0);
                alertDialog.dismiss();
                UIHelper.showLoadingDialog(alertDialog, BaseActivity.this, R.string.app_modifying);
                final String ename = etDeviceName.getText().toString();
                // Registers a one-shot callback together with the set-attribute command, whose
                // value is the new name converted by str2HexStr; chain.remove in finally drops the
                // callback after its first result, whatever that result is.
                ConnectKit.setICallBack(new ICallBackChain() {
                    @Override
                    public CMDResult execute(CMDResult result,
                                             CallBackChainWrapper chain) {
                        try {
                            // Only an OK reply to SetDeviceAttri applies the change: the Handler
                            // gets MODIFY_LOVE_TEXT with the new name, then the in-memory device
                            // and its database row are updated.
                            if (result.getCmdtype().equals(
                                    CMDType.SetDeviceAttri)
                                    && result.getResult().equals(
                                    OperaterType.Result.OK)) {
                                Message msg = new Message();
                                msg.what = MODIFY_LOVE_TEXT;
                                msg.obj = ename;
                                handler.sendMessage(msg);
                                device.setName(ename);
                                DaoSession ds = AppContext.getDaoSession(BaseActivity.this);
                                ds.getDeviceDao().update(device);
                                alertDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Log.e("", "", e);
                        } finally {
                            chain.remove(this);
                            // Dismissed in every case, including exceptions and replies of another
                            // command type.
                            alertDialog.dismiss();
                        }
                        return null;
                    }
                }, CMDCreatorKit.setDeviceAttri(device.getId(), StringUtils.str2HexStr(ename)));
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

    public void btnEditDevice(View view) {
        // Only prints a marker to standard output.
        System.out.println("btnEditDevice");
    }

    /**
     * 设置PullToRefreshListView时间
     *
     * @param refreshListView
     */
    public void setLastUpdateTime(PullToRefreshBase refreshListView) {
        // The label is the current time formatted by formatTimePattern4, set as the
        // pull-to-refresh widget's last-updated text.
        String text = StringUtils.formatTimePattern4(new Date(System
                .currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(text);
    }
}
