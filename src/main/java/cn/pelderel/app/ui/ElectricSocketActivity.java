/*
 * Shows the control screen for one smart socket. The device from the intent extras is loaded again
 * from the local database, and its stored open flag sets the switch and socket images. Tapping the
 * switch flips both images, sends setDeviceValue 1 or 0 through ConnectKit and saves the new state
 * with DBClient. flushDataObj shows the value reported for this device on the same two images.
 * Favourite handling uses worker threads that post COLLECT_ codes to handler, which closes the
 * shared dialog and updates the heart and favTag.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/**
 * 电器-插座
 */
public class ElectricSocketActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvElectricName;
    private ImageButton btnEdit;
    private ImageView ivLove;
    private ImageView ivPromptLove;
    private ImageView ivPromptHand;
    /**
     * The selected state of ivSwitch is the socket's on/off state on this screen; ivSocket is
     * always set to the same value.
     */
    private ImageView ivSwitch;
    private ImageView ivSocket;
    /**
     * The click flips favTag before the request, and handler results confirm or restore it;
     * favRunnable sends it to the server.
     */
    private boolean favTag = false;
    private DaoSession daoSession;
    /**
     * Shared loading dialog; handler dismisses it on every message, so it must exist before the
     * favourite threads start.
     */
    private AlertDialog dlg = null;
    private String hostid;
    private String userUuid;
    private Device device;
    private AppContext appContext;
    private SharedPreferences shared;
    public static final int COLLECT_STAR_EMPTY = 0;
    public static final int COLLECT_STAR_FULL = 1;
    public static final int COLLECT_SUCCESS = 2;
    public static final int COLLECT_FAILURE = 3;
    public static final int COLLECT_CANCEL_SUCCESS = 4;
    public static final int COLLECT_CANCEL_FAILURE = 5;
    /**
     * A thrown AppException leaves operation null, which reads as "not a favourite"
     * (COLLECT_STAR_EMPTY).
     */
    private Runnable favoriteRunnable = new Runnable() {
        @Override
        public void run() {
            Operation operation = null;
            try {
                operation = ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (operation != null && operation.status)
                handler.sendEmptyMessage(COLLECT_STAR_FULL);
            else
                handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
        }
    };

    /**
     * An exception or a false status both post COLLECT_FAILURE.
     */
    private Runnable favRunnable = new Runnable() {
        @Override
        public void run() {
            Operation operation = null;
            try {
                operation = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (operation != null && operation.status)
                handler.sendEmptyMessage(COLLECT_SUCCESS);
            else
                handler.sendEmptyMessage(COLLECT_FAILURE);
        }
    };

    /**
     * An exception or a false status both post COLLECT_CANCEL_FAILURE.
     */
    private Runnable cancelFavRunnable = new Runnable() {
        @Override
        public void run() {
            Operation operation = null;
            try {
                operation = ApiClient.cancleDeviceFavorite(userUuid, device, hostid);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (operation != null && operation.status)
                handler.sendEmptyMessage(COLLECT_CANCEL_SUCCESS);
            else
                handler.sendEmptyMessage(COLLECT_CANCEL_FAILURE);
        }
    };

    /**
     * Bound to the thread that builds the activity, so the runnables' results update views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Also runs for the initial favourite check, when the dialog was never shown.
            dlg.dismiss();

            super.handleMessage(msg);
            switch (msg.what) {
                case COLLECT_STAR_EMPTY:
                    ivLove.setSelected(false);
                    favTag = false;
                    break;
                case COLLECT_STAR_FULL:
                    ivLove.setSelected(true);
                    favTag = true;
                    break;
                case COLLECT_SUCCESS:
                    favTag = true;
                    ivLove.setSelected(true);
                    UIHelper.ToastMessage(ElectricSocketActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
                    break;
                case COLLECT_CANCEL_SUCCESS:
                    ivLove.setSelected(false);
                    UIHelper.ToastMessage(ElectricSocketActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
                    break;
                case COLLECT_FAILURE:
                    ivLove.setSelected(false);
                    favTag = false;
                    UIHelper.ToastMessage(ElectricSocketActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
                    break;
                // Sets favTag back to true, undoing the click's flip to false.
                case COLLECT_CANCEL_FAILURE:
                    favTag = true;
                    UIHelper.ToastMessage(ElectricSocketActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
                    break;
                // A MODIFY_LOVE_TEXT message carries the edited name as a String in obj.
                case MODIFY_LOVE_TEXT:
                    tvElectricName.setText((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_socket);
        shared = AppConfig.getSharedPreferences(this);
        appContext = (AppContext) getApplication();
        // Only the id of the extra is used; the database copy replaces it. A missing extras bundle
        // throws.
        device = (Device) this.getIntent().getExtras().get("device");
        daoSession = AppContext.getDaoSession(this);
        device = DBClient.getDevice(daoSession, device.getId());
        hostid = appContext.getProperty("pelderel_box_id");
        userUuid = appContext.getProperty("user_uuid");
        initView();
    }

    private void initView() {
        dlg = new AlertDialog.Builder(this).create();
        // Started only after dlg exists, because handler dismisses it on the reply.
        new Thread(favoriteRunnable).start();
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.activity_name)).setText(R.string.function_electric_control);
        btnEdit = (ImageButton) findViewById(R.id.btn_edit);
        btnEdit.setVisibility(View.VISIBLE);
        ivLove = (ImageView) findViewById(R.id.iv_love);
        tvElectricName = (TextView) findViewById(R.id.tv_electric_name);
        tvElectricName.setText(device.getName());
        // 收藏提示
        boolean b = shared.getBoolean("show_love_prompt", true);
        if (b) {
            ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
            ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
            ivPromptLove.setOnClickListener(this);
            ivPromptHand.setOnClickListener(this);
            ivPromptLove.setVisibility(View.VISIBLE);
            ivPromptHand.setVisibility(View.VISIBLE);
            Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
            ivPromptHand.startAnimation(animHand);
        }

        ivSocket = (ImageView) findViewById(R.id.iv_socket_image);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        ivSwitch.setOnClickListener(this);
        ivLove.setOnClickListener(this);

        // A null open flag is stored as false on the object, so the unboxing on the next line
        // cannot throw.
        if (device.getOpen() == null) device.setOpen(false);
        if (device.getOpen()) {
            ivSocket.setSelected(true);
            ivSwitch.setSelected(true);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prompt_hand:
            case R.id.iv_prompt_love:
                ivPromptLove.setVisibility(View.GONE);
                ivPromptHand.setVisibility(View.GONE);
                ivPromptHand.clearAnimation();
                // commit saves the flag synchronously, so the hint stays hidden from then on.
                shared.edit().putBoolean("show_love_prompt", false).commit();
                break;
            case R.id.iv_love:
                favTag = !favTag;
                UIHelper.showLoadingDialog(dlg, this, favTag ? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
                dlg.show();
                if (favTag)
                    new Thread(favRunnable).start();
                else
                    new Thread(cancelFavRunnable).start();
                break;
            case R.id.iv_switch:
                // The current on/off state is read from the switch's selection, not from the
                // device.
                if (ivSwitch.isSelected()) {
                    ivSwitch.setSelected(false);
                    ivSocket.setSelected(false);
                    // The command goes out before the state is saved, and both happen whether or
                    // not the socket accepts it.
                    ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), 0));
                } else {
                    ivSwitch.setSelected(true);
                    ivSocket.setSelected(true);
                    ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), 1));
                }
                // Runs after the selection changed, so the saved value is the new state: turning
                // on stores true.
                DBClient.setOpen(daoSession, device, ivSwitch.isSelected());
                break;

        }
    }

    @Override
    protected void flushDataObj(CMDResult result) {
        int id = Integer.parseInt(result.getAttrs("deviceid"));
        // A missing or non-numeric deviceid or value throws NumberFormatException.
        int val = Integer.parseInt(result.getAttrs("value"));
        if (id == device.getId()) {
            // Only 1 counts as on; any other value shows off. This updates the images only and
            // does not save the state.
            if (val == 1) {
                ivSwitch.setSelected(true);
                ivSocket.setSelected(true);
            } else {
                ivSwitch.setSelected(false);
                ivSocket.setSelected(false);
            }
        }
        Log.d("flushDataObj", result.getOriginalCMD());
    }


    @Override
    public void btnEditDevice(View mView) {
        showEditNameDialog(device, handler);
    }

}
