/*
 * Screen for adding a camera: the user names it, picks the room (District) it belongs to, fills in
 * its ID, user name and password, and saves it through DBClient. The camera ID can come from a LAN
 * search. startSearch runs the native search on a background thread, and BridgeService delivers
 * each camera found to callBackSearchResultData, which adds it to listAdapter. After SEARCH_TIME,
 * updateThread stops the search and a pick list or a toast is shown. The room is chosen in a
 * dialog whose adapter reports the choice through handler into the district field.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.DistrictListAdapter;
import cn.pelderel.app.adapter.SearchListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Camera;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.service.BridgeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 添加摄像头界面
 */
public class CameraAddActivity extends BaseActivity implements View.OnClickListener, BridgeService.AddCameraInterface, AdapterView.OnItemSelectedListener {
    /**
     * Milliseconds the search runs before updateThread stops it and shows the results, i.e. three
     * seconds.
     */
    private static final int SEARCH_TIME = 3000;

    private ImageButton btnBack;
    private Button btnFinish;
    private Button btnSearch;

    //区域所属UI
    private RelativeLayout rlAreaBelong;
    private TextView tvAreaBelong;
    private EditText etEquipmentName;

    //摄像头用户名，密码和ID
    private TextView tvCameraId;
    private EditText etCameraUsername;
    private EditText etCameraPassword;

    //区域所属对话框
    private ListView areaBelongList;
    /**
     * Replaced by a fresh loadAll of districts each time the room dialog opens.
     */
    private List<District> dataList;
    private DistrictListAdapter areaBelongListAdapter;

    private DaoSession daoSession;

    //摄像头
    private SearchListAdapter listAdapter = null;
    /**
     * Created once in initView and reused by every search.
     */
    private ProgressDialog progressdlg = null;

    //选择的摄像头所属的房间
    private District district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        dataList = new ArrayList<District>();
        daoSession = AppContext.getDaoSession(this);
        // Makes this activity the target of BridgeService's search-result callbacks, so it has to
        // run before any search starts.
        BridgeService.setAddCameraInterface(this);
        initView();

    }


    private void initView(){
        //标题
        TextView textView = (TextView) findViewById(R.id.activity_name);
        textView.setText(R.string.area_add_equipment);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setOnClickListener(this);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        tvCameraId = (TextView) findViewById(R.id.tv_camera_id);
        etCameraUsername = (EditText) findViewById(R.id.et_camera_username);
        etCameraPassword = (EditText) findViewById(R.id.et_camera_password);
        etEquipmentName = (EditText) findViewById(R.id.et_equipment_name);

        //区域所属
        rlAreaBelong = (RelativeLayout) findViewById(R.id.rl_area_equipment_belong);
        rlAreaBelong.setOnClickListener(this);
        tvAreaBelong = (TextView) findViewById(R.id.tv_area_belong);

        //摄像头
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_camera));
        listAdapter = new SearchListAdapter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_area_equipment_belong:
                selectCameraBelongDialog();
                break;
            case R.id.btn_search:
                startSearch();
                break;
            case R.id.btn_back:
                finish();
                break;
            // Each field is checked in turn, and any empty value or missing room returns silently
            // with no save and no message; e.g. a blank password after a filled name, room and ID
            // stops here.
            case R.id.btn_finish:
                String name = etEquipmentName.getText().toString().trim();
                if (StringUtils.isEmpty(name) || district == null) {
                    return;
                }
                Long roomId = district.getId();
                if (roomId == null) {
                    return;
                }
                String equipId = tvCameraId.getText().toString().trim();
                if (StringUtils.isEmpty(equipId)) {
                    return;
                }
                String username = etCameraUsername.getText().toString().trim();
                String password = etCameraPassword.getText().toString().trim();
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    return;
                }
                //保存摄像头
                Camera camera = new Camera();
                camera.setName(name);
                camera.setRoom_id(roomId);
                camera.setEquip_id(equipId);
                camera.setUsername(username);
                camera.setPassword(password);
                // A return of -1 is taken as failure and keeps the screen open; any other id shows
                // the success toast and closes it.
                Long id = DBClient.saveCamera(daoSession, camera);
                if (id != -1){
                    UIHelper.ToastMessage(this,R.string.equip_add_success);
                    finish();
                }else {
                    UIHelper.ToastMessage(this,R.string.equip_add_failure);
                }
                break;
            default:
                break;
        }
    }

    //显示区域所属对话框
    private void selectCameraBelongDialog(){
        // Shown before setContentView so the custom list layout fills the dialog window.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_common_list);
        TextView textView = (TextView) window.findViewById(R.id.tv_dialog_title);
        textView.setText(R.string.area_equipment_belong_label);
        areaBelongList = (ListView) window.findViewById(R.id.item_list);
        // The adapter gets all districts and the Handler, through which a chosen room reaches the
        // district field.
        areaBelongListAdapter = new DistrictListAdapter(this, getSceneBelongData(), handler, R.layout.dialog_scene_belong_item);
        areaBelongList.setAdapter(areaBelongListAdapter);

        Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The room label changes only on dismiss and shows the last room picked; if none was
        // picked it keeps its previous text.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (district != null) {
                    tvAreaBelong.setText(district.getName());
                }
            }
        });
    }

    //房间Handler
    private Handler handler = new Handler(){
        // Any message's obj is taken as the selected District, whatever its what value.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            district = (District) msg.obj;
        }
    };

    /**
     * Reads every District from the database on each call; the result also replaces dataList.
     */
    private List<District> getSceneBelongData() {
        dataList = daoSession.getDistrictDao().loadAll();
        return dataList;
    }


    //开始搜索摄像头
    private void startSearch(){
        // Clears the results of any earlier search so the list holds only cameras found in this
        // run.
        listAdapter.ClearAll();
        progressdlg.setMessage(getString(R.string.searching_camera));
        progressdlg.show();
        // StartSearch runs on its own thread while updateThread is posted on updateListHandler to
        // fire after SEARCH_TIME.
        new Thread(new SearchThread()).start();
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    //摄像头
    private Handler updateListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // what 1 comes from updateThread once the search has stopped; the adapter is refreshed
            // first so the dialog lists every camera collected.
            if (msg.what == 1) {

                listAdapter.notifyDataSetChanged();

                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CameraAddActivity.this);
                    dialog.setTitle(getResources().getString(R.string.camera_search_result));
                    // Refresh starts a new search, which clears the list and shows a new dialog
                    // after another SEARCH_TIME.
                    dialog.setPositiveButton(getResources().getString(R.string.camera_refresh), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSearch();
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.app_cancel), null);
                    dialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a camera copies its cameraid entry into the ID field and
                            // fills the user name and password fields, which the user can still
                            // edit before saving.
                            Map<String, Object> mapItem = listAdapter.getItemContent(which);
                            if (mapItem != null) {
                                String s = (String) mapItem.get("camera_name");
                                String strDID = (String) mapItem.get("cameraid");
                                String strUser = "admin";
                                String strPwd = "";
                                etCameraUsername.setText(strUser);
                                etCameraPassword.setText(strPwd);
                                tvCameraId.setText(strDID);
                            }
                        }
                    });
                    dialog.show();

                } else {
                    // With no camera found, a long toast is shown and the form is left unchanged.
                    Toast.makeText(
                            CameraAddActivity.this,
                            getResources().getString(R.string.camera_search_no),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Runs on updateListHandler after the delay: stops the native search, closes the spinner, then
     * posts what 1 so the result dialog is built.
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            NativeCaller.StopSearch();
            progressdlg.dismiss();

            Message message = updateListHandler.obtainMessage();
            message.what = 1;
            updateListHandler.sendMessage(message);
        }
    };

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        // Whether AddCamera accepts the entry or returns false, nothing more happens here; the
        // list is only shown once updateThread fires.
        if (listAdapter.AddCamera(strMac, strName, strDeviceID) == false) {
            return;
        }
    }

    //离开界面: 不再等搜索结果, 搜索也停下
    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages cancels a pending updateThread, e.g. leaving one
        // second into a search drops the result dialog due two seconds later.
        updateListHandler.removeCallbacksAndMessages(null);
        NativeCaller.StopSearch();
        super.onDestroy();
    }

    /**
     * Wraps NativeCaller.StartSearch so it runs off the UI thread; StopSearch is called from
     * updateThread and from onDestroy.
     */
    private class SearchThread implements Runnable {
        @Override
        public void run() {
            NativeCaller.StartSearch();
        }
    }

    /**
     * Required by OnItemSelectedListener; both callbacks here do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
