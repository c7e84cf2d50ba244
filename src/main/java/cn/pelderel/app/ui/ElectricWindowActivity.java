/*
 * Shows the control screen for a window-opener device: its name, an image chosen by device type,
 * and a favourite toggle. onCreate loads the device from the intent extras and reloads it by id
 * from the local database. It then reads the host id and user uuid and calls initView, which
 * starts a background favourite lookup. Background runnables call ApiClient and report only
 * through handler codes. handler dismisses the shared loading dialog and keeps favTag and the
 * ivLove selection in step on the UI thread; the edit button's rename result reaches handler too.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/**
 * @ClassName: ElectricWindowActivty
 * @Description: 窗帘控制activity
 */
public class ElectricWindowActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivWindow, ivLove, ivPromptLove,ivPromptHand;
    private TextView tvElectricName;
	private ImageButton btnEdit;
    private SharedPreferences shared;
    /**
     * Each array holds three drawables; initView reads only index 0 from whichever array matches
     * the device type.
     */
    private int[] window1Array={R.drawable.window_open,R.drawable.window_stop,R.drawable.window_closed};
    private int[] window2Array={R.drawable.window2_open,R.drawable.window2_stop,R.drawable.window2_closed};
    
    
    private AppContext appContext;
    private Device device=null;
    private DaoSession daoSession;
    /**
     * Created in initView before the status thread starts, because handler dismisses it on every
     * message, including that thread's reply.
     */
    private AlertDialog dlg = null;
    private String hostid,userUuid; 
    
    /**
     * Message codes for handler; all must stay distinct from each other and from the rename code
     * MODIFY_LOVE_TEXT.
     */
    public static final int COLLECT_STAR_EMPTY = 0;
    public static final int COLLECT_STAR_FULL = 1;
    public static final int COLLECT_SUCCESS = 2;
    public static final int COLLECT_FAILURE = 3;
    public final static int COLLECT_CANCLE_SUCCESS = 4;
    public final static int COLLECT_CANCLE_FAILURE = 5;
    
    /**
     * The wanted favourite state: flipped by a tap on ivLove, then set from the server reply in
     * handler.
     */
    private boolean favTag = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_window);
        appContext = (AppContext) getApplication();
        shared = AppConfig.getSharedPreferences(this);
        Bundle extras = getIntent().getExtras();
        // The intent must carry a Device under the key "device"; only its id matters, since the
        // stored record replaces it below.
        device = (Device) extras.get("device");
        daoSession=AppContext.getDaoSession(this);
        device=DBClient.getDevice(daoSession,device.getId());
        // These must be set before initView, whose status thread sends both to ApiClient.
        hostid=appContext.getProperty("pelderel_box_id");
    	userUuid=appContext.getProperty("user_uuid");
        initView();
    }
    
    private void initView(){
    	dlg = new AlertDialog.Builder(this).create();
    	new Thread(favoriteRunnable).start();
    	findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.function_electric_control);
		//显示编辑按钮
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
						
		ivWindow = (ImageView)findViewById(R.id.iv_window);
		ivLove = (ImageView)findViewById(R.id.iv_love);
        tvElectricName = (TextView)findViewById(R.id.tv_electric_name);
        tvElectricName.setText(device.getName());
        // EQ_WINDOW_OPENER_H uses window1Array; EQ_WINDOW_OPENER_V and every other type fall
        // through to window2Array.
        if(device.getType()==DeviceType.EQ_WINDOW_OPENER_H){
        	ivWindow.setImageResource(window1Array[0]);
        }else if(device.getType()==DeviceType.EQ_WINDOW_OPENER_V){
        	ivWindow.setImageResource(window2Array[0]);
        }else{
        	ivWindow.setImageResource(window2Array[0]);
        }
        // The prompt views get listeners only when this is true; otherwise ivPromptLove and
        // ivPromptHand stay null.
        boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
        if(showLovePrompt){
        	ivPromptLove = (ImageView)findViewById(R.id.iv_prompt_love);
            ivPromptHand = (ImageView)findViewById(R.id.iv_prompt_hand);
            ivPromptLove.setVisibility(View.VISIBLE);
            ivPromptHand.setVisibility(View.VISIBLE);
            ivPromptLove.setOnClickListener(this);
            ivPromptHand.setOnClickListener(this);
            //Play animation
            Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
            ivPromptHand.startAnimation(animHand);
        }
        // Registered whether or not the prompt shows, so the favourite toggle always responds to
        // taps.
        ivLove.setOnClickListener(this);
    }
    
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every code, including the initial status reply and a rename.
            dlg.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case COLLECT_SUCCESS:
                    favTag = true;
                    ivLove.setSelected(true);
                    UIHelper.ToastMessage(ElectricWindowActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
                    break;
                case COLLECT_FAILURE:
                    ivLove.setSelected(false);
                    favTag = false;
                    UIHelper.ToastMessage(ElectricWindowActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());//收藏失败
                    break;
                // favTag already became false in onClick, so only the icon is cleared.
                case COLLECT_CANCLE_SUCCESS:
                	ivLove.setSelected(false);
                	UIHelper.ToastMessage(ElectricWindowActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());//取消成功
                	break;
	            // The tap left the icon selected, so restoring favTag to true puts the flag back
	            // in step with it.
	            case COLLECT_CANCLE_FAILURE:
                	favTag = true;
                	UIHelper.ToastMessage(ElectricWindowActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
            		break;
                case COLLECT_STAR_FULL:
                	ivLove.setSelected(true);
                	favTag=true;
                    break;
                case COLLECT_STAR_EMPTY:
                	ivLove.setSelected(false);
                	favTag=false;
                    break;
                // msg.obj is cast to String, so whoever sends MODIFY_LOVE_TEXT must put the new name there.
                case MODIFY_LOVE_TEXT:
                    // device renamed in the edit dialog
                    tvElectricName.setText((String)msg.obj);
                    break;
            }
        };
    };
    
    
    /**
     * A null result, a false status or an AppException all send COLLECT_STAR_EMPTY.
     */
    private Runnable favoriteRunnable = new Runnable(){

		public void run() {
			Operation operation=null;
			try {
				operation = ApiClient.isDeviceFavorite(appContext,userUuid, device.getId(),hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(operation != null && operation.status)
				handler.sendEmptyMessage(COLLECT_STAR_FULL);
			else
				handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
		}
   };
    
    private Runnable favRunnable = new Runnable(){

		@Override
		public void run() {
			Operation setDeviceFavorite = null;
			try {
				// favTag is true here, because onClick starts this runnable only after flipping
				// the flag to true.
				setDeviceFavorite = ApiClient.setDeviceFavorite(userUuid,device,favTag,hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(setDeviceFavorite != null && setDeviceFavorite.status)
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_FAILURE);
		}
   };

   /**
    * Every failure path sends COLLECT_CANCLE_FAILURE, which makes handler restore favTag to true.
    */
   private Runnable cancleFavRunnable = new Runnable(){

		@Override
		public void run() {
			Operation operation=null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid,device,hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(operation != null && operation.status)
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
		}
   };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// save visible status
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		case R.id.iv_love:
			// Flipping first decides both the dialog text and the thread; for example, true
			// becomes false, which shows msg_cancel_favorite and starts cancleFavRunnable.
			favTag = !favTag;
			UIHelper.showLoadingDialog(dlg, this,
					favTag ? R.string.msg_add_favorite
							: R.string.msg_cancel_favorite); // 显示对话框
			dlg.show();
			if (favTag)
				new Thread(favRunnable).start();
			else
				new Thread(cancleFavRunnable).start();
			break;
		}
	}

	@Override
	public void btnEditDevice(View v) {
		// The new name comes back through handler as MODIFY_LOVE_TEXT, with the text in msg.obj.
		showEditNameDialog(device, handler);
	}
}
