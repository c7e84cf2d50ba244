/*
 * Shows a grid of device types the user can add and sends each tap to a setup screen, a dialog or
 * a placeholder toast. onCreate creates the NewDeviceReceiver and registers it with the local
 * broadcast manager before building the views, and onDestroy unregisters that same instance. The
 * grid's entries come from gridViewDataList, and the tap handler tells them apart by comparing
 * names with the same string resources, plus the position for the last entry. The camera entry
 * opens a dialog listing brands from the camera_factory array.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.adapter.EquipmentAdapter;
import cn.pelderel.app.bean.Equipment;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.reciever.NewDeviceReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftEquipmentAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
	 * replaced in between.
	 */
	private NewDeviceReceiver newDeviceReceiver;
	/**
	 * Built once in initView; the grid click handler reads its size to recognise the last entry.
	 */
	private ArrayList<Equipment> equipList = null;
	private EquipmentAdapter equipmentAdapter = null;
	
	private GridView dragGridView;
	private ImageButton ibGateway; 
	private ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newDeviceReceiver = new NewDeviceReceiver();
		registerBoradcastReceiver();
		setContentView(R.layout.activity_left_add_equip);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView)this.findViewById(R.id.activity_name);
		tvTitle.setText(R.string.tool_box_add_equip);
		btnBack = (ImageButton)this.findViewById(R.id.btn_back);
		btnBack.setVisibility(ImageButton.VISIBLE);
		ibGateway = (ImageButton) this.findViewById(R.id.ib_add_gateway);
		ibGateway.setOnClickListener(this);
		
		dragGridView = (GridView) this.findViewById(R.id.category_gridview);	
		// A transparent selector hides the default highlight on pressed cells.
		dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		equipList = gridViewDataList();
		equipmentAdapter = new EquipmentAdapter(this, equipList, R.layout.category_gridview_item);
		dragGridView.setAdapter(equipmentAdapter);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Equipment eq = (Equipment)((GridView)parent).getAdapter().getItem(position);
					// Position 5 ("other") opens the online list whenever its name is non-empty,
					// before any name test; earlier cells are matched by text. For example, index
					// 1 matches eq_add_cam and opens the camera dialog.
					if (!StringUtils.isEmpty(eq.getName()) && position == equipList.size()- 1) {//自定义
						UIHelper.showLeftEquipOnline(LeftEquipmentAddActivity.this);
					}else if(eq.getName().equals(getResources().getText(R.string.eq_add_cam).toString())){
						showCameraDialog();
					}else if(eq.getName().equals(getResources().getText(R.string.eq_add_istar).toString())){
						UIHelper.showIStarGuide(LeftEquipmentAddActivity.this);
					}else if(eq.getName().equals(getResources().getText(R.string.eq_add_smart_lock).toString())){
						UIHelper.showDoorLockGuide(LeftEquipmentAddActivity.this);
					}else {
						// Reached by the doorbell (index 2) and socket (index 3) entries.
						UIHelper.ToastMessage(LeftEquipmentAddActivity.this, "Under Construction!");
					}
			}						
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only the gateway button is registered with this listener, so other ids do nothing.
		switch (v.getId()) {
		case R.id.ib_add_gateway:
			UIHelper.showGatewayGuide(this);
			break;
		}

	}

	// 新增网关
	@SuppressWarnings("unused")
	private void showSelectDialog() {
		// Content is set on the dialog's window after show(), replacing the default AlertDialog
		// layout.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.add_gateway_dialog);

		Button btnAddGateWay = (Button) window.findViewById(R.id.btn_add_gateway);
		btnAddGateWay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	
	//请选择摄像头
	private void showCameraDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_factory_select);

		TextView tvTitle = (TextView)window.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(R.string.select_camera_brand);
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);

		ListView cameraListView = (ListView) window.findViewById(R.id.item_list);

		// SimpleAdapter copies the "item_title" value of each map into the R.id.item_title view of
		// its row.
		String[] from = { "item_title" };
		int[] to = { R.id.item_title };

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getCameraFactoryList(), R.layout.dialog_textview_item, from, to);   

		cameraListView.setAdapter(simpleAdapter);

		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> current = (Map<String, String>) ((ListView) parent).getAdapter().getItem(position);
				if (current != null) {
					// The dialog closes before any navigation, whichever brand was chosen.
					alertDialog.dismiss();

					// Matches by text against the same array that filled the list; only index 1
					// opens the camera add screen, while index 0 just closes the dialog.
					String[] cameraFactory = getResources().getStringArray(R.array.camera_factory);
					String currentValues = current.get("item_title");
					if (currentValues.equals(cameraFactory[0])) {

					}
					if(currentValues.equals(cameraFactory[1])){
						UIHelper.showCameraAdd(LeftEquipmentAddActivity.this);
					}

				}
			}

		});

		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	//提示用
	public void showDialogPrompt() {
		// In this activity both the OK and cancel buttons only close the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();    
		alertDialog.show();    
		Window window = alertDialog.getWindow();    
		window.setContentView(R.layout.prompt_dialog);

		TextView tvContent = (TextView)window.findViewById(R.id.tv_prompt_content);
		tvContent.setText(R.string.left_equip_allow_net_in);
		tvContent.setGravity(Gravity.CENTER);
		Button btnOK = (Button)window.findViewById(R.id.btn_ok);
		// Labels set here override whatever text the prompt_dialog layout gives the buttons.
		btnOK.setText("是");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	};

	
	/**
	 * Insertion order fixes grid positions: 0 lock, 1 camera, 2 doorbell, 3 socket, 4 iStar, 5
	 * other; the click handler depends on 5 being last.
	 */
	private ArrayList<Equipment> gridViewDataList() {
		ArrayList<Equipment> eList = new ArrayList<Equipment>();
		Equipment equipment = new Equipment(getResources().getText(R.string.eq_add_smart_lock).toString(), 0, R.drawable.btn_left_smart_lock);
		eList.add(equipment);
		equipment = new Equipment(getResources().getText(R.string.eq_add_cam).toString(), 0, R.drawable.btn_left_cam);
		eList.add(equipment);
		equipment = new Equipment(getResources().getText(R.string.eq_add_doolbell).toString(), 0, R.drawable.btn_left_doorbell);
		eList.add(equipment);	
		equipment = new Equipment(getResources().getText(R.string.eq_add_socket).toString(), 0, R.drawable.btn_left_smart_socket);
		eList.add(equipment);
		equipment = new Equipment(getResources().getText(R.string.eq_add_istar).toString(), 0, R.drawable.btn_left_istar);
		eList.add(equipment);
		equipment = new Equipment(getResources().getText(R.string.eq_add_other).toString(), 0, R.drawable.btn_left_other);
		eList.add(equipment);
		return eList;
	}
	
	/**
	 * One map per array entry under the key "item_title", matching the from array in
	 * showCameraDialog; an empty array gives an empty list.
	 */
	private List<Map<String, String>> getCameraFactoryList() {

		List<Map<String, String>> flist = new ArrayList<Map<String, String>>();

		String[] itemTitle = getResources().getStringArray(R.array.camera_factory);
		for (int i = 0; i < itemTitle.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("item_title", itemTitle[i]);
			flist.add(map);
		}
		return flist;
	}
	
	
	
	/**
	 * Listens only for NewDeviceReceiver.ACTION. It needs newDeviceReceiver assigned beforehand.
	 */
	public void registerBoradcastReceiver(){  
        // 注册广播
         IntentFilter myIntentFilter = new IntentFilter();  
         myIntentFilter.addAction(NewDeviceReceiver.ACTION);
        //注册广播        
        LocalBroadcastManager.getInstance(this).registerReceiver(newDeviceReceiver, myIntentFilter);
     }  

	 @Override
    protected void onDestroy(){  
        super.onDestroy();                  
        // Removes the receiver registered in onCreate, after the superclass teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newDeviceReceiver);    
    }
	
}
