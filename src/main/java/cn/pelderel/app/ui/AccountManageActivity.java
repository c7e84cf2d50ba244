/*
 * Lets a logged-in user view and edit their account on one screen: nickname, avatar, login
 * password and a count of saved devices. Click handlers open dialogs. Network calls (rename,
 * password change, avatar upload) each run on a new background thread, which reports back by
 * posting a message code to the main-thread handler, and the handler updates the views and the
 * cached user. The fields `name` and `params` are shared between the dialogs and these threads.
 * The edited `user` object is handed back to the application context only when the user leaves via
 * the back button or back key.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.MD5;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DeviceDao;
import cn.pelderel.app.widget.RoundedImageView;
import cn.pelderel.app.widget.photocrop.BasePhotoCropActivity;
import cn.pelderel.app.widget.photocrop.CropHelper;
import cn.pelderel.app.widget.photocrop.CropParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Works as the click listener for its own rows and buttons, and as the crop host for the
 * photo-crop base class, which calls back into onPhotoCropped, onCropCancel and onCropFailed.
 */
public class AccountManageActivity extends BasePhotoCropActivity implements View.OnClickListener {

    private View viewHaveEquipment;  //已有设备按钮
    private Button btnEditName; // 名字编辑按钮
    private TextView tvName; // 姓名显示框
    private RoundedImageView headImage;  //头像
    private TextView tvHaveEquipment; //我的设备 名称显示
    private TextView tvEquipmentNum; // 我的设备数量显示
    private RelativeLayout rlPasswordFather; // 修改密码栏父元素
    private RelativeLayout rlAccountPassword; //修改登录密码
    private RelativeLayout rlDoorPassword; //修改门禁密码
    private LinearLayout llPasswordChild; // 修改密码的子元素,选择是修改登录还是修改门禁的密码
    private ImageView ivPasswordArrow; // 修改用的箭头图标

    /**
     * Set in onCreate before initView runs, because initView reads the logged-in user and the
     * stored properties through these fields.
     */
    private AppContext appContext;
    private DaoSession daoSession;
    private DeviceDao deviceDao;
    private User user;

    /**
     * Holds the nickname being edited. It is written on the UI thread before the rename thread
     * starts, read by that thread, and read again by the handler on success to refresh the label
     * and the cached user.
     */
    private String name; // 用户名称

    /**
     * Request body for the password change. The OK handler fills it on the UI thread and the
     * password thread clears it after the server call returns.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * The single crop configuration used by both the gallery and the camera requests and returned
     * from getCropParams.
     */
    private CropParams mCropParams = new CropParams(); // 裁剪参数的实例化
    /**
     * Shared loading dialog for the password change. The handler dismisses it on every message,
     * whatever the message code.
     */
    private AlertDialog dlg = null;
    /**
     * Avatar upload progress dialog. It stays null until the first crop finishes, which is why the
     * handler null-checks it.
     */
    private ProgressDialog dialog;

    /**
     * Local path of the cropped avatar, written in onPhotoCropped just before the upload thread
     * that reads it is started.
     */
    private String headFilePath = null;

    private int defaultImg = R.drawable.master_man_icon; // 最开始加载的默认图标

    /**
     * Used for both the aspect ratio and the output size, so crops come out square at 600 by 600
     * pixels.
     */
    private static final int whHead = 600;

    /**
     * Tracks whether the password sub-menu is expanded. Each tap on the parent row flips it.
     */
    private boolean isShowPasswordChild = false; // 密码子元素是否显示的标志位

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        // The application object is cast to AppContext, which provides the database session, the
        // login user and the stored properties.
        appContext = (AppContext) getApplicationContext();
        daoSession = AppContext.getDaoSession(appContext);
        deviceDao = daoSession.getDeviceDao();
        user = appContext.getLoginUser();

        // initView dereferences `user`, so the login user has to be loaded first. If there is no
        // logged-in user, initView fails there.
        initView();
        // An equal aspectX and aspectY (600:600) gives a 1:1 crop box, and outputX/outputY scale
        // the result to 600 by 600 pixels.
        mCropParams.aspectX = whHead;   //设置宽高比
        mCropParams.aspectY = whHead;
        mCropParams.outputX = whHead;
        mCropParams.outputY = whHead;   //设置输出的宽高
    }

    private void initView() {
        this.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.activity_name)).setText(R.string.tool_box_account_manage); // 设置标题

        // Created once here and reused for every password change, so the handler can always
        // dismiss it without a null check.
        dlg = new AlertDialog.Builder(this).create();

        btnEditName = (Button) this.findViewById(R.id.btn_edit_name);
        tvName = (TextView) this.findViewById(R.id.tv_nickname);
        headImage = (RoundedImageView) this.findViewById(R.id.headImageView);
        tvHaveEquipment = (TextView) this.findViewById(R.id.tv_have_equipiment);
        viewHaveEquipment = this.findViewById(R.id.btn_layout_equip);
        tvEquipmentNum = (TextView) this.findViewById(R.id.tv_equipment_num);
        rlPasswordFather = (RelativeLayout) this.findViewById(R.id.rl_password_father);
        rlAccountPassword = (RelativeLayout) this.findViewById(R.id.rl_account_password);
        rlDoorPassword = (RelativeLayout) this.findViewById(R.id.rl_door_password);
        llPasswordChild = (LinearLayout) this.findViewById(R.id.ll_password_child);
        ivPasswordArrow = (ImageView) this.findViewById(R.id.iv_password_arrow);

        rlPasswordFather.setOnClickListener(this);
        btnEditName.setOnClickListener(this); // 编辑用户名按钮的监听器
        rlAccountPassword.setOnClickListener(this); // 修改账户登录密码框的监听器
        rlDoorPassword.setOnClickListener(this); // 修改门禁密码的监听器
        headImage.setOnClickListener(this); // 点击图片的监听器
        // Only fetches a remote image when the user has a stored avatar path. Otherwise the head
        // view keeps whatever image the layout gives it.
        loadUserHead(user.bigIcon); // 装载用户头像

        // Falls back to the stored login username when the cached user has no nickname, so the
        // label is never left blank for a logged-in user.
        String nickName = user.name; // 缓存的用户名
        if (StringUtils.isEmpty(nickName)) {
            nickName = appContext.getProperty("user_username");
        }
        tvName.setText(nickName);

        String format = getResources().getString(R.string.user_equipment_num); // tvEquipmentNum的格式化格式
        // The device count is read once here and fed into both format strings. It is not refreshed
        // when the user comes back from the equipment list.
        int count = DBClient.getTotalDevice(daoSession);
        tvEquipmentNum.setText(String.format(format, count));

        format = getResources().getString(R.string.account_item_equip);
        tvHaveEquipment.setText(String.format(format, count)); // 设置已经有的设备格式设置

        viewHaveEquipment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles every click registered in initView. The door password row is registered as well
        // but has no case here, so it falls through to the empty default.
        switch (v.getId()) {
            // Expands or collapses the password options and keeps the arrow's selected state in
            // step with the isShowPasswordChild flag.
            case R.id.rl_password_father:
                if (isShowPasswordChild) {
                    isShowPasswordChild = false;
                    llPasswordChild.setVisibility(View.GONE);
                    ivPasswordArrow.setSelected(false);
                } else {
                    isShowPasswordChild = true;
                    llPasswordChild.setVisibility(View.VISIBLE);
                    ivPasswordArrow.setSelected(true);
                }
                break;
            case R.id.rl_account_password: // 显示修改密码的监听器
                showPasswordDialog();
                break;
            case R.id.headImageView: // 修改头像的监听器的处理
                operateDialog();
                break;
            case R.id.btn_edit_name: // 编辑姓名消息
                // Copies the current label text into `name` so the edit dialog opens pre-filled
                // with it.
                name = tvName.getText().toString().trim(); // 得到显示框的名字
                showEditNameDialog();
                break;

            case R.id.btn_layout_equip:
                startActivity(new Intent(this, MyEquipmentListActivity.class));
                break;

            default:
                break;
        }
    }
    /**
     * 显示编辑名字对话框
     */
    public void showEditNameDialog() {
        // The dialog is shown before its content is set, because getWindow needs the created
        // window. The custom layout then replaces the default dialog content.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        // Clearing this flag lets the EditText in the custom content receive soft-keyboard input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);    //明确的清除一个窗口参数
        window.setContentView(R.layout.prompt_input_dialog);

        final EditText etNickName = (EditText) window.findViewById(R.id.et_input_name); /* 昵称 */
        etNickName.setHint(R.string.account_account_name_prompt); // 设置hint值
        // Puts the cursor after the existing name, for example at index 4 for "Anna", so typing
        // appends rather than inserts.
        if (!StringUtils.isEmpty(name)) {
            etNickName.setText(name); /* 昵称 */
            etNickName.setSelection(name.length()); // 光标位置到最后
        }

        Button btnOK = (Button) window.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input overwrites the shared `name` field before the thread starts,
                // so the thread and, on success, the handler both use this value. Blank input just
                // closes the dialog without a request.
                name = etNickName.getText().toString().trim(); /* 昵称 */
                if (!StringUtils.isEmpty(name)) {
                    new Thread(changeNameRunnable).start();   //新建一个线程并启动
                }
                alertDialog.dismiss();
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

    /**
     * 修改姓名的线程
     */
    private Runnable changeNameRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread. It sends the user's uuid with the new name and never touches
            // views directly.
            String uuid = appContext.getProperty("user_uuid");
            Operation operation = null;
            try {
                operation = ApiClient.changeName(name, uuid);
            } catch (AppException e) {
                e.printStackTrace();
            }
            // A thrown exception leaves operation null, and so does a non-success status path.
            // Either way the failure message carries the server's text when an Operation exists,
            // or the generic request-failed string otherwise.
            if (operation != null && operation.status) {
                handler.sendEmptyMessage(MODIFY_NAME_SUCCESS);
            } else {
                handler.sendMessage(handler.obtainMessage(MODIFY_NAME_FAILURE, operation != null ? operation.message : getString(R.string.account_request_fail)));
            }
        }
    };

    /**
     * 显示修改密码对话框
     */
    public void showPasswordDialog() {
        // Follows the same show-then-setContentView pattern as the name dialog, with two password
        // fields, each with its own show/hide checkbox.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.prompt_password_dialog);

        CheckBox toggleOriginPassword = (CheckBox) window.findViewById(R.id.cb_origin_password); //切换原密码明文开关
        CheckBox toggleNewPassword = (CheckBox) window.findViewById(R.id.cb_new_password); // 新密码的开关
        final EditText etOriginPassword = (EditText) window.findViewById(R.id.et_origin_password); /* 原密码 */
        final EditText etNewPassword = (EditText) window.findViewById(R.id.et_new_password); /* 新密码 */
        // Checking the box swaps in a transformation that shows the plain text, and unchecking it
        // masks the text again.
        toggleOriginPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etOriginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //设为可见密码
                } else {
                    etOriginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance()); //设为隐藏密码
                }
                // Swapping the transformation method moves the cursor to the start, so it is put
                // back at the end of the text.
                CharSequence charSequence = etOriginPassword.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spannable = (Spannable) charSequence;
                    Selection.setSelection(spannable, charSequence.length()); // 上输入光标位置移到文本的最后
                }
            }
        });
        toggleNewPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //设为可见密码
                } else {
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance()); //设为隐藏密码
                }
                CharSequence charSequence = etNewPassword.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spannable = (Spannable) charSequence;
                    Selection.setSelection(spannable, charSequence.length());
                }
            }
        });

        Button btnOK = (Button) window.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is validated in turn. An empty old or new password shows a toast and
                // returns, leaving the dialog open and sending nothing.
                String oldpwd = etOriginPassword.getText().toString().trim();
                if (StringUtils.isEmpty(oldpwd)) {
                    UIHelper.ToastMessage(AccountManageActivity.this, R.string.login_password_prompt);
                    return;
                }
                String newpwd = etNewPassword.getText().toString().trim();
                if (StringUtils.isEmpty(newpwd)) {
                    UIHelper.ToastMessage(AccountManageActivity.this, R.string.login_newpassword_prompt);
                    return;
                }
                // Fills the shared params map that changePasswordRunnable reads. The login id
                // comes from the stored username, not from the cached user object.
                params.put("loginid", appContext.getProperty("user_username")); // 获得用户名
                // The old password is sent as a 32-character MD5 hex digest. The new password is
                // put into the map as typed.
                params.put("oldpwd", MD5.get32MD5(oldpwd)); // 原密码需要使用MD5处理
                params.put("newpwd", newpwd);
                // The loading dialog is shown before the thread starts, so the handler's
                // unconditional dismiss always has something to close.
                dlg.show();
                UIHelper.showLoadingDialog(dlg, AccountManageActivity.this, R.string.password_modifying);
                new Thread(changePasswordRunnable).start(); // 修改密码线程的启动
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 修改密码线程
     */
    private Runnable changePasswordRunnable = new Runnable() {
        public void run() {
            try {
                // Calls through the application context with the map the OK handler filled. The
                // map is cleared only after the call returns.
                Operation operation = ((AppContext) getApplicationContext()).changePassword(params);
                params.clear();
                Message msg = new Message();
                msg.obj = operation.message;
                // The server's message travels in obj for both outcomes. The handler only displays
                // it for MODIFY_FAILURE and shows a fixed string on success.
                msg.what = operation.status ? MODIFY_SUCCESS : MODIFY_FAILURE;
                handler.sendMessage(msg);
            } catch (AppException e) {
                e.printStackTrace();
                // An AppException yields MODIFY_FAILURE with the generic request-failed text, so
                // the loading dialog is still dismissed.
                handler.sendMessage(handler.obtainMessage(MODIFY_FAILURE, getString(R.string.account_request_fail)));
            }
        }
    };

    /**
     * Offers two avatar sources. Both reuse mCropParams, and the chosen result comes back through
     * the base class's crop callbacks.
     */
    private void operateDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.imagecrop_dialog);
        TextView tvPhoto = (TextView) window.findViewById(R.id.tv_operate_photo);
        TextView tvCamera = (TextView) window.findViewById(R.id.tv_operate_camera);

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery intent is built from the full crop params, so the 600 by 600 square
                // crop applies to picked images.
                startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), CropHelper.REQUEST_CROP);
                alertDialog.dismiss();
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes its capture to the URI held in mCropParams, and that stored
                // file is what the base class later crops.
                Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri); // 先拿到照相图片的Intent,然后再拿到存储的uri
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Keeps the file path, not the URI, because the upload call takes a path string.
        headFilePath =  uri.getPath(); // 获得了图片的路径
        // An indeterminate dialog that the user can cancel. The handler dismisses it on either
        // upload outcome.
        dialog = ProgressDialog.show(this, "上传头像", "头像上传中...", true);  // 实例化一个等待框
        dialog.setCancelable(true);
        new Thread(imageUploadThread).start();
    }

    /**
     * Cancelling or failing a crop does nothing: no upload starts and the current avatar stays as
     * it is.
     */
    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    private Runnable imageUploadThread = new Runnable() {
        @Override
        public void run() {
            // Uploads the cropped file for the stored user uuid. A non-empty result is taken as
            // the server-side path of the new large avatar.
            String useruuid = appContext.getProperty("user_uuid");
            String result = ApiClient.uploadHead(headFilePath, useruuid); // 得到大图的路径
            // An empty or null result counts as failure and sends SUBMIT_FAILURE with no payload.
            if (!StringUtils.isEmpty(result)) {
                Message msg = new Message();
                msg.what = SUBMIT_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(SUBMIT_FAILURE);
            }
        }
    };

    /**
     * Message codes shared by the worker threads and the handler. Codes that carry text put a
     * String in obj.
     */
    public static final int MODIFY_SUCCESS = 1;
    public static final int MODIFY_FAILURE = 0;
    public static final int MODIFY_NAME_SUCCESS = 2;
    public static final int MODIFY_NAME_FAILURE = 3;
    public static final int SUBMIT_SUCCESS = 5;
    public static final int SUBMIT_FAILURE = 6;

    /**
     * Created during construction on the main thread, so every message posted from the worker
     * threads is handled there and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, including avatar uploads, where dlg may not be showing.
            dlg.dismiss(); // 不论怎样都会将等待对话框关闭
            super.handleMessage(msg);
            switch (msg.what) {
                case SUBMIT_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    UIHelper.ToastMessage(
                            AccountManageActivity.this,
                            getResources().getText(R.string.app_image_upload_success).toString()); //提示头像上传成功
                    // Stores the new server path on the cached user so it is passed to setUser
                    // when the screen is left, then displays it.
                    user.bigIcon = (String)msg.obj;  //获取图片路径
                    loadUserHead((String) msg.obj); // 加载用户头像
                    break;
                case SUBMIT_FAILURE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    UIHelper.ToastMessage(AccountManageActivity.this, getResources().getText(R.string.app_image_upload_fail).toString());
                    break;
                case MODIFY_SUCCESS:
                    UIHelper.ToastMessage(AccountManageActivity.this, R.string.password_modify_success); // 提示状态,修改成功
                    break;
                case MODIFY_FAILURE:
                    UIHelper.ToastMessage(AccountManageActivity.this, (String) msg.obj); // 提示状态,修改失败
                    break;
                case MODIFY_NAME_SUCCESS:
                    UIHelper.ToastMessage(AccountManageActivity.this, R.string.name_modify_success);
                    // Uses the shared `name` field written in the dialog's OK handler, which is
                    // the value the rename thread sent.
                    tvName.setText(name);
                    user.name = name;
                    break;
                case MODIFY_NAME_FAILURE:
                    UIHelper.ToastMessage(AccountManageActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载用户头像
     */
    private void loadUserHead(String path){
        // A null or empty path does nothing, which leaves the current image in place.
        if (!StringUtils.isEmpty(path)) {
            // The stored path is appended directly to a fixed server prefix, so it is expected to
            // begin with a slash.
            String imageUrl = "http://files.example:8090/app" +path;   //得到头像图片的大图
            // The default icon shows while loading and on failure, and images are cached in memory
            // and on disk so reopening the screen does not refetch them.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImg) // 图片显示等待的图片
                    .showImageOnFail(defaultImg) // 装载失败的图片
                    .cacheInMemory(true) // 设置缓存到内存
                    .cacheOnDisc(true) // 设置缓存到磁盘
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置Bitmap的解码类型
                    .build();
            // Asynchronous: the call returns at once and the image appears in headImage when the
            // load completes.
            ImageLoader.getInstance().displayImage(imageUrl, headImage, options);
        }
    }

    // Activity被销毁的回调方法
    @Override
    protected void onDestroy() {
        // Also removes this activity from the app-wide activity stack kept by AppManager.
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    // 头部的返回按钮设置监听
    public void btnReturn(View v) {
        // Hands the possibly edited user (new name or avatar) back to the application before
        // closing.
        appContext.setUser(user);
        finish();
    }

    // 点击返回键的回退操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key saves the user and finishes. Other keys fall straight through to the
        // default handling.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            appContext.setUser(user);
            finish();
        }
        // Still called after finish, so the framework's default back handling also runs.
        return super.onKeyDown(keyCode, event);
    }
}
