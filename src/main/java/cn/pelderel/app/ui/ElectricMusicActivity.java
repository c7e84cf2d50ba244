/*
 * Shows the control screen for one background-music device. It loads the device named in the
 * intent extras again from the local database, then turns each playback button into a
 * transparent-data command sent through operaMusic and ConnectKit. Favourite state is read and
 * changed on worker threads, which post COLLECT_ codes to handler; handler closes the shared
 * loading dialog and updates the heart icon and favTag on the thread that owns it. Device data
 * passed to flushDataObj resyncs the play-mode and start/stop buttons. The favourite hint overlay
 * stays until tapped once, and that choice is saved in shared preferences.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.MusicOperate;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/**
 * 电器-背景音乐
 */
public class ElectricMusicActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvElectricName;
    private ImageButton btnEdit;
    private ImageView ivLove;
    private ImageView ivPromptLove;
    private ImageView ivPromptHand;
    private ImageButton ibPower;
    private ImageButton ibBefore;
    private ImageButton ibStartStop;
    private ImageButton ibNext;
    private ImageButton ibPlayMethod;
    private Button btnVolume;
    private LinearLayout llVolume;
    /**
     * Tracks whether llVolume is visible; only the btn_volume click flips it, so it starts false
     * to match a hidden panel.
     */
    private boolean isShowVolume = false;
    /**
     * The click flips this before the server call so the dialog text and the chosen runnable
     * follow the new intent; handler messages then confirm or restore it. favRunnable also sends
     * it to the server.
     */
    private boolean favTag = false;
    private DaoSession daoSession;
    /**
     * One loading dialog shared by every favourite request; every handler message dismisses it, so
     * it must exist before any worker thread can post.
     */
    private AlertDialog dlg = null;
    /**
     * hostid and userUuid are read from the application properties in onCreate and sent with each
     * favourite request.
     */
    private String hostid;
    private String userUuid;
    private Device device;
    private AppContext appContext;
    private SharedPreferences shared;
    /**
     * isStart is flipped by the start/stop button and overwritten by the play status parsed in
     * flushDataObj.
     */
    private boolean isStart;
    /**
     * isPower changes only on the power button; it starts false, so the first press sends
     * MUSIC_OPEN.
     */
    private boolean isPower;
    private int playMode = 0;//播放模式
    /**
     * COLLECT_ values are the Message.what codes that the three runnables post to handler.
     */
    public static final int COLLECT_STAR_EMPTY = 0;
    public static final int COLLECT_STAR_FULL = 1;
    public static final int COLLECT_SUCCESS = 2;
    public static final int COLLECT_FAILURE = 3;
    public static final int COLLECT_CANCLE_SUCCESS = 4;
    public static final int COLLECT_CANCLE_FAILURE = 5;
    public static final int PS_STOP = 0;//停止
    public static final int PS_PLAY = 1;//播放

    /**
     * PM_ values are both the order of the local mode cycle in onClick and the numbers parsed from
     * device data in flushDataObj.
     */
    public static final int PM_LIST_CIRCLE = 0;//列表循环
    public static final int PM_SINGLE_CIRCLE = 1;//单曲循环
    public static final int PM_SERIATION = 2;//顺序播放
    public static final int PM_RANDOM = 3;//随机播放

    /**
     * Runs on the thread started in initView. A thrown AppException leaves operation null, which
     * is reported as COLLECT_STAR_EMPTY, the same as "not a favourite".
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
     * Asks the server to add the favourite; an exception or a false status both post
     * COLLECT_FAILURE.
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
     * Removes the favourite; an exception or a false status both post COLLECT_CANCLE_FAILURE.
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
                handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
            else
                handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnables' messages are handled there and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs for every message, including the initial favourite check, which never showed
            // the dialog.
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
                    UIHelper.ToastMessage(ElectricMusicActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
                    break;
                case COLLECT_CANCLE_SUCCESS:
                    ivLove.setSelected(false);
                    UIHelper.ToastMessage(ElectricMusicActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
                    break;
                // A failed add undoes the click's flip: favTag goes back to false and the heart is
                // cleared.
                case COLLECT_FAILURE:
                    ivLove.setSelected(false);
                    favTag = false;
                    UIHelper.ToastMessage(ElectricMusicActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
                    break;
                // A failed cancel sets favTag back to true, undoing the flip to false made by the
                // click.
                case COLLECT_CANCLE_FAILURE:
                    favTag = true;
                    UIHelper.ToastMessage(ElectricMusicActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
                    break;
                // A MODIFY_LOVE_TEXT message carries the new device name as a String in obj, so the
                // title follows an edit made through showEditNameDialog.
                case MODIFY_LOVE_TEXT:
                    tvElectricName.setText((String) msg.obj);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electric_music);
        appContext = (AppContext) getApplication();
        shared = AppConfig.getSharedPreferences(this);
        // The extra is needed only for its id; the next call replaces it with the database copy,
        // so the name and other fields come from local storage. A missing extras bundle throws
        // here.
        device = (Device) this.getIntent().getExtras().get("device");
        daoSession = AppContext.getDaoSession(this);
        device = DBClient.getDevice(daoSession, device.getId());
        hostid = appContext.getProperty("pelderel_box_id");
        userUuid = appContext.getProperty("user_uuid");
        // initView runs first so the buttons exist before initData asks for the status that
        // flushDataObj uses to update them.
        initView();
        initData();
    }

    private void initView() {
        // The dialog is created before the favourite thread starts because handler dismisses it
        // when the thread's result arrives.
        dlg = new AlertDialog.Builder(this).create();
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
        // The prompt views get their fields and listeners only in this branch, so their onClick
        // case can only run when the hint was shown.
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

        ibPower = (ImageButton) findViewById(R.id.ib_power);
        ibBefore = (ImageButton) findViewById(R.id.ib_before);
        ibStartStop = (ImageButton) findViewById(R.id.ib_start_stop);
        ibNext = (ImageButton) findViewById(R.id.ib_next);
        ibPlayMethod = (ImageButton) findViewById(R.id.ib_play_method);
        ibPower.setOnClickListener(this);
        ibBefore.setOnClickListener(this);
        ibStartStop.setOnClickListener(this);
        ibNext.setOnClickListener(this);
        ibPlayMethod.setOnClickListener(this);
        btnVolume = (Button) findViewById(R.id.btn_volume);
        llVolume = (LinearLayout) findViewById(R.id.ll_volume);
        btnVolume.setOnClickListener(this);
        ivLove.setOnClickListener(this);

    }

    private void initData() {
        // Asks the device for its play status; the reply is used to set the mode and start/stop
        // icons.
        operaMusic(MusicOperate.MUSIC_PLAY_STATUS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prompt_hand:
            case R.id.iv_prompt_love:
                ivPromptLove.setVisibility(View.GONE);
                ivPromptHand.setVisibility(View.GONE);
                ivPromptHand.clearAnimation();
                // commit writes the flag synchronously, so later screens that read
                // show_love_prompt no longer show the hint.
                shared.edit().putBoolean("show_love_prompt", false).commit();
                break;
            case R.id.iv_love:
                // Example: with favTag true (heart full), a tap makes it false, shows the cancel
                // text and starts cancelFavRunnable.
                favTag = !favTag;
                UIHelper.showLoadingDialog(dlg, this, favTag ? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
                dlg.show();
                if (favTag)
                    new Thread(favRunnable).start();
                else
                    new Thread(cancelFavRunnable).start();
                break;
            case R.id.btn_volume:
                if (isShowVolume) {
                    llVolume.setVisibility(View.GONE);
                    isShowVolume = false;
                } else {
                    llVolume.setVisibility(View.VISIBLE);
                    isShowVolume = true;
                }
                break;
            case R.id.ib_power:
                // Power state is kept only locally and flipped whether or not the device accepts
                // the command.
                if (isPower) {
                    operaMusic(MusicOperate.MUSIC_CLOSE);
                    isPower = false;
                } else {
                    operaMusic(MusicOperate.MUSIC_OPEN);
                    isPower = true;
                }
                ibPower.setSelected(isPower);
                break;
            case R.id.ib_before:
                // Previous and next show the play image but leave isStart unchanged, so the next
                // start/stop press still decides by isStart.
                operaMusic(MusicOperate.MUSIC_BEFORE);
                ibStartStop.setImageResource(R.drawable.btn_music_play);
                break;
            case R.id.ib_start_stop:
                if (isStart) {
                    isStart = false;
                    operaMusic(MusicOperate.MUSIC_STOP);
                    ibStartStop.setImageResource(R.drawable.btn_music_play);
                } else {
                    isStart = true;
                    operaMusic(MusicOperate.MUSIC_PLAY);
                    ibStartStop.setImageResource(R.drawable.btn_music_stop);
                }
                break;
            case R.id.ib_next:
                operaMusic(MusicOperate.MUSIC_NEXT);
                ibStartStop.setImageResource(R.drawable.btn_music_play);

                break;
            case R.id.ib_play_method:
                // Cycles list, single, order, random, then back to list. Example: playMode 2
                // (PM_SERIATION) becomes 3 and sends MUSIC_RANDOM_PLAY. Any value outside 0 to 2
                // falls to the last branch and resets to list.
                if (playMode == PM_LIST_CIRCLE) {
                    playMode = PM_SINGLE_CIRCLE;
                    ibPlayMethod.setImageResource(R.drawable.btn_music_single_circular);
                    operaMusic(MusicOperate.MUSIC_SINGLE_CIRCLE);
                } else if (playMode == PM_SINGLE_CIRCLE) {
                    playMode = PM_SERIATION;
                    ibPlayMethod.setImageResource(R.drawable.btn_music_seriation);
                    operaMusic(MusicOperate.MUSIC_ORDER);
                } else if (playMode == PM_SERIATION) {
                    playMode = PM_RANDOM;
                    ibPlayMethod.setImageResource(R.drawable.btn_music_random);
                    operaMusic(MusicOperate.MUSIC_RANDOM_PLAY);
                } else {
                    playMode = PM_LIST_CIRCLE;
                    ibPlayMethod.setImageResource(R.drawable.btn_music_list_circular);
                    operaMusic(MusicOperate.MUSIC_LIST);
                }
                break;
        }
    }

    @Override
    protected void flushDataObj(CMDResult result) {
        // A non-numeric deviceid throws NumberFormatException. Results for other devices change
        // nothing here but are still logged.
        int id = Integer.parseInt(result.getAttrs("deviceid"));
        String data = result.getAttrs("data");
        if (id == device.getId()) {
            // Characters 4 and 5 of data hold the play mode as decimal digits, and characters 8
            // and 9 hold the play status. For "AABB02CC01", substring(4,6) is "02", which gives
            // mode 2, and substring(8,10) is "01", which gives PS_PLAY. Data shorter than 10
            // characters throws.
            playMode = Integer.parseInt(data.substring(4, 6));
            if (playMode == PM_LIST_CIRCLE) {
                ibPlayMethod.setImageResource(R.drawable.btn_music_list_circular);
            } else if (playMode == PM_SINGLE_CIRCLE) {
                ibPlayMethod.setImageResource(R.drawable.btn_music_single_circular);
            } else if (playMode == PM_SERIATION) {
                ibPlayMethod.setImageResource(R.drawable.btn_music_seriation);
            } else {
                ibPlayMethod.setImageResource(R.drawable.btn_music_random);
            }

            int playStatus = Integer.parseInt(data.substring(8, 10));
            // Any status other than PS_PLAY counts as stopped.
            if (playStatus == PS_PLAY) {
                ibStartStop.setImageResource(R.drawable.btn_music_stop);
                isStart = true;
            } else {
                ibStartStop.setImageResource(R.drawable.btn_music_play);
                isStart = false;
            }


        }

        Log.d("flushDataObj", result.getOriginalCMD());
    }


    /**
     * Sends one command built from the device id and the MusicOperate value, and registers with it
     * a callback that looks at the result.
     */
    public void operaMusic(MusicOperate data) {
        ConnectKit.setICallBack(new ICallBackChain() {

            @Override
            public CMDResult execute(CMDResult t, CallBackChainWrapper chain) {
                try {
                    if (t.cmdtype.equals(CMDType.SetTransparentData)) {
                        if (t.getResult().equals(OperaterType.Result.OK)) {

                        }
                    }
                } catch (Exception e) {
                    Log.e("", "", e);
                } finally {
                    // Removing the callback in finally drops it from the chain after one result,
                    // even if reading cmdtype or getResult throws, so callbacks do not pile up
                    // across presses.
                    chain.remove(this);
                }
                return null;
            }
        }, CMDCreatorKit.transparentData(device.getId(), data));
    }


    /**
     * The rename result comes back to the handler as message MODIFY_LOVE_TEXT.
     */
    @Override
    public void btnEditDevice(View mView) {
        showEditNameDialog(device, handler);
    }

}
