/*
 * Shows a TV remote screen for one device, with two swipeable pages of controls and a favourite
 * toggle. onCreate reads the device from the intent extras and reloads it by id through DBClient.
 * It then reads the host id and user uuid properties and builds the header and prompt views before
 * the ViewPager. Favourite state lives in favTag and in the selected state of ivLove. Worker
 * threads call ApiClient and report back only by sending a code to handler, which dismisses the
 * loading dialog and updates both on the UI thread; a rename from the edit dialog also arrives
 * through handler.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import cn.pelderel.app.adapter.MyPagerAdapter;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

import java.util.ArrayList;

/**
 * @ClassName: ElectricTVActivty
 * @Description: 电视机控制activity
 */
public class ElectricTVActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Pages through firstView and then secondView, in the order they are added to listViews.
     */
    private ViewPager vpTV;
    private ArrayList<View> listViews;
    private View firstView,secondView;
    
    private TextView tvElectricName;
    private ImageView ivLove,ivPromptLove,ivPromptHand;
	private ImageButton btnEdit;
    /**
     * Holds the "show_love_prompt" flag, which defaults to true and is set to false once the user
     * taps either prompt view.
     */
    private SharedPreferences shared;
    
    /**
     * Message codes for handler; all must stay distinct from each other and from the rename code
     * MODIFY_LOVE_TEXT.
     */
    public static final int COLLECT_STAR_EMPTY = 0;
    public static final int COLLECT_STAR_FULL = 1;
    public static final int COLLECT_SUCCESS = 2;
    public static final int COLLECT_FAILURE = 3;
    public final static int COLLECT_CANCEL_SUCCESS = 4;
    public final static int COLLECT_CANCEL_FAILURE = 5;
   
    /**
     * A single dialog reused for every favourite request; handler dismisses it on every message it
     * receives.
     */
    private AlertDialog dlg = null;
    private AppContext appContext;
    private String hostid,userUuid; 
    /**
     * The wanted favourite state: onClick flips it before a request starts, and handler then sets
     * it from the server's answer.
     */
    private boolean favTag = false;
    
    private Device device=null;
    private DaoSession daoSession;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_tv);
        //得到全局AppContext对象
        appContext = (AppContext) getApplication();
        shared = AppConfig.getSharedPreferences(this);
        Bundle extras = getIntent().getExtras();
        // The intent must carry a Device under the key "device"; only its id is used, because the
        // next call replaces it with the stored copy.
        device = (Device) extras.get("device");
		daoSession=AppContext.getDaoSession(this);
        // Reloading by id means the name shown and sent to the server comes from the local
        // database, not from the object passed in.
        device=DBClient.getDevice(daoSession,device.getId());
        // hostid and userUuid are read before initView, because the status thread started there
        // sends both to the server.
        hostid=appContext.getProperty("pelderel_box_id");
    	userUuid=appContext.getProperty("user_uuid");
        initView();
        initViewPager();
    }
    
    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        //将要分页显示的View装入数组中
        listViews = new ArrayList<View>();
        //找到ViewPager控件
        vpTV = (ViewPager)findViewById(R.id.vp_tv);
        LayoutInflater mInflater = getLayoutInflater();
        
        //加载要分页显示的布局
        firstView = mInflater.inflate(R.layout.layout_tv_first, null);
        secondView = mInflater.inflate(R.layout.layout_tv_second, null);
        listViews.add(firstView);
        listViews.add(secondView);
        //设置ViewPager的适配器adapter
        vpTV.setAdapter(new MyPagerAdapter(listViews));
        //设置ViewPager初始选择页
        vpTV.setCurrentItem(0);
    }
    
    private void initView(){
    	// The dialog is created before the status thread starts, since that thread's reply makes
    	// handler call dlg.dismiss().
    	dlg = new AlertDialog.Builder(this).create();
    	// The first favourite lookup runs off the UI thread, and its answer comes back as
    	// COLLECT_STAR_FULL or COLLECT_STAR_EMPTY.
    	new Thread(favoriteRunnable).start();
    	findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.function_electric_control);
		//显示编辑按钮
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		
		ivLove = (ImageView)findViewById(R.id.iv_love);
		ivLove.setOnClickListener(this);
        tvElectricName = (TextView)findViewById(R.id.tv_electric_name);
        tvElectricName.setText(device.getName());
        // The prompt views are looked up and given click listeners only here, so onClick can reach
        // them only when this flag was true.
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
    }
    
    /**
     * Built during field initialisation with the no-argument constructor, so it binds to the main
     * looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // This runs for every code, including the initial status reply and a rename, not only
            // for replies to a click.
            dlg.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case COLLECT_SUCCESS:
                    favTag = true;
                    ivLove.setSelected(true);
                    UIHelper.ToastMessage(ElectricTVActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
                    break;
                // favTag goes back to not-favourite with the icon, so the next tap retries the add.
                case COLLECT_FAILURE:
                    ivLove.setSelected(false);
                    favTag = false;
                    UIHelper.ToastMessage(ElectricTVActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());//收藏失败
                    break;
                // favTag is already false from onClick, so only the icon needs changing.
                case COLLECT_CANCEL_SUCCESS:
                	ivLove.setSelected(false);
                	UIHelper.ToastMessage(ElectricTVActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());//取消成功
                	break;
	            // The click did not change the icon, so setting favTag back to true leaves both
	            // showing "favourite" again.
	            case COLLECT_CANCEL_FAILURE:
                	favTag = true;
                	UIHelper.ToastMessage(ElectricTVActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
                	break;
                // The initial status reply sets the icon and the flag together, so the first tap
                // asks for the opposite of what the server reported.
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
     * A null result, a false status and an AppException all end up as COLLECT_STAR_EMPTY, so the
     * icon starts unselected whenever the lookup fails.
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
    
    /**
     * Sends the current favTag, which onClick has just set to true before starting this thread.
     */
    private Runnable favRunnable = new Runnable(){

		@Override
		public void run() {
			Operation setDeviceFavorite = null;
			try {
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
     * Any failure here, including an exception, is reported as COLLECT_CANCEL_FAILURE so that
     * handler restores the favourite state.
     */
    private Runnable cancelFavRunnable = new Runnable(){

    	@Override
    	public void run() {
    		Operation operation=null;
    		try {
    			operation = ApiClient.cancleDeviceFavorite(userUuid,device,hostid);
    		} catch (AppException e) {
    			e.printStackTrace();
    		}
    		if(operation != null && operation.status)
    			handler.sendEmptyMessage(COLLECT_CANCEL_SUCCESS);
    		else
    			handler.sendEmptyMessage(COLLECT_CANCEL_FAILURE);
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
	            //save visible status
	            shared.edit().putBoolean("show_love_prompt", false).commit();
				break;
			case R.id.iv_love:
				// The flag is flipped first so that the dialog text and the thread both follow the
				// new wanted state; for example, false becomes true, which shows msg_add_favorite
				// and starts favRunnable.
				favTag = !favTag;
				UIHelper.showLoadingDialog(dlg, this,
						favTag ? R.string.msg_add_favorite
								: R.string.msg_cancel_favorite); // 显示对话框
				dlg.show();
				if (favTag)
					new Thread(favRunnable).start();
				else
					new Thread(cancelFavRunnable).start();
				break;
		}
	}

	@Override
	public void btnEditDevice(View v) {
		// The rename result comes back through handler as code MODIFY_LOVE_TEXT.
		showEditNameDialog(device, handler);
	}
	
}
