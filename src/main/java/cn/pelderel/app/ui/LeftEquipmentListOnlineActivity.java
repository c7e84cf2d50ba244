/*
 * Lists devices found online and lets the user start a search for a new device. The list is a
 * static field shared by all instances: onCreate clears it and adds the Device passed under
 * EXTRA_DEVICES, and the adapter wraps that same list, so addEquipMent and removeEquipMent change
 * it in place and refreshList tells the adapter. Confirming the prompt shows a progress dialog
 * with a 60 s countdown and sends a newDevice command through ConnectKit, with a callback that
 * closes the dialog when a NewDevice result arrives. The timer's end, refreshList and that
 * callback all dismiss the same progress dialog.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.EquipmentListOnlineAdapter;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class LeftEquipmentListOnlineActivity extends BaseActivity {
	
	public static final String EXTRA_DEVICES = "devices";
		
	private DaoSession daoSession;
	private ImageButton btnAdd;
	/**
	 * Static, so it outlives an activity instance; the adapter holds this exact list.
	 */
	public 	 static List<Device> deviceDataList = new ArrayList<Device>();
	public EquipmentListOnlineAdapter listAdapter;
	private ImageButton btnBack;
	private ListView listView;
	
	private AlertDialog alertProgressDialog=null;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout inflates with it.
		setTheme(new ThemeManager(this).getCurrentTheme(getWindow()));
		setContentView(R.layout.activity_online_equipmentlist);
		daoSession = AppContext.getDaoSession(this);
		// Drops entries left by an earlier instance of this activity.
		deviceDataList.clear();
		// The extra may be absent, in which case the list starts empty.
		Device dv=(Device)getIntent().getSerializableExtra(EXTRA_DEVICES);
		if(dv!=null)
			deviceDataList.add(dv);
		initView();
		
		
		// Runs after initView, which creates the alertProgressDialog the OK handler uses.
		showDialogPrompt();
		
	}

	//提示用
	    public void showDialogPrompt() {
			//此处在Activity类中
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();    
	        alertDialog.show();    
	        Window window = alertDialog.getWindow();    
	        window.setContentView(R.layout.prompt_dialog);
	        
	        TextView tvContent = (TextView)window.findViewById(R.id.tv_prompt_content);
	        tvContent.setText(R.string.left_equip_allow_net_in);
	        tvContent.setGravity(Gravity.CENTER);
	        Button btnOK = (Button)window.findViewById(R.id.btn_ok);
	        btnOK.setText("是");
	        btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//开始接收设备
					alertProgressDialog.show();
					// Shown first, then its window content is replaced by the progress layout.
					LeftEquipmentListOnlineActivity.this.showProgressDialog(alertProgressDialog, true);
					// The callback removes itself in finally, so it handles only the first result
					// it receives, even if that result is not NewDevice or throws.
					ConnectKit.setICallBack(new ICallBackChain() {
					    @Override
					    public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
					    	try {
								if (result.getCmdtype().equals(CMDType.NewDevice)) {
									// Other command types leave the progress dialog open until the
									// countdown ends.
									LeftEquipmentListOnlineActivity.this.showProgressDialog(alertProgressDialog, false);
								}
							} catch (Exception e) {
								Log.e("LeftEquipmentList..", "showDialogPrompt", e);
							}finally{
								chain.remove(this);
							}
							return null;
					    }
					}, CMDCreatorKit.newDevice());
					//关闭询问框
					alertDialog.dismiss();//直接关闭弹出框
					
				}
			});
	        Button btnCancel = (Button)window.findViewById(R.id.btn_cancel);
	        btnCancel.setText("否");
	        btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();			
					
				}
			});
	}
	    
   

	
	
	private void initView() {
		// Created once per instance; showProgressDialog, the timer, refreshList and the callback
		// all act on this dialog.
		alertProgressDialog = new AlertDialog.Builder(this,R.style.common_dialog_bg).create();
		TextView tvTitle = (TextView)this.findViewById(R.id.activity_name);
		tvTitle.setText(R.string.equip_online_list);		
		btnBack = (ImageButton)this.findViewById(R.id.btn_back);
		btnBack.setVisibility(ImageButton.VISIBLE);
		btnAdd=(ImageButton)this.findViewById(R.id.btn_add);
		btnAdd.setVisibility(ImageButton.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button repeats the same confirm, wait and search sequence as on
				// creation.
				LeftEquipmentListOnlineActivity.this.showDialogPrompt();
				
			}
		});
		listAdapter = new EquipmentListOnlineAdapter(this,deviceDataList,R.layout.left_add_equip_list);
		listView = (ListView) this.findViewById(R.id.item_list);
		listView.setAdapter(listAdapter);
	}

	 private void showProgressDialog(AlertDialog alertDialog, boolean show){// 加载进度效果
		 // true swaps in the progress layout and restarts the countdown; false just dismisses.
		 if(show){
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.progress_dialog);
				TextView tvSecond = (TextView)window.findViewById(R.id.tv_second);
				startCount(tvSecond);
		 }else{
			 alertDialog.dismiss();
		 }
	 }
	 
	 private void startCount(final TextView tvSecond) {
		 // Counts 60 s in 1 s steps and shows whole seconds left, e.g. 42300 ms shows "42". A new
		 // wait stops the earlier count.
		 if (timer != null)
			 timer.cancel();
		 timer = new CountDownTimer(60 * 1000, 1000) {


				@Override
				public void onTick(long millisUntilFinished) {
					tvSecond.setText(millisUntilFinished / 1000 + "");
				}

				@Override
				public void onFinish() {
					// Ends the wait after 60 s if no device has closed the dialog sooner.
					alertProgressDialog.dismiss();
				}
			};
			timer.start();
		}
	
	

 
	public void addEquipMent(Device d){
		// Duplicates are found with contains, i.e. Device.equals; a duplicate neither adds nor
		// refreshes.
		if(deviceDataList!=null&&!deviceDataList.contains(d)){
			deviceDataList.add(d);
			refreshList();
		}
	}
	
	/**
	 * Matches by equals and does not refresh; callers such as onActivityResult refresh afterwards.
	 */
	public void removeEquipMent(Device d){
		if(deviceDataList!=null&&d!=null){
			for(int i=0;i<deviceDataList.size();i++){
				if(deviceDataList.get(i).equals(d))
					deviceDataList.remove(i);
			}
		}
	}
	
	public void refreshList(){
		// Dismissing here means a device added through addEquipMent also ends the waiting dialog.
		alertProgressDialog.dismiss();
		listAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so any RESULT_OK reply carrying a "device"
		// extra removes that device from the list.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle=data.getExtras();
			Device dv=(Device) bundle.getSerializable("device");
			this.removeEquipMent(dv);
			this.refreshList();
			break;

		default:
			break;
		}
		
	}

	

}
