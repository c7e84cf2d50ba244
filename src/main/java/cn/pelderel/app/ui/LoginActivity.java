/*
 * Signs a user in, fills the form from saved properties, and keeps a history of encoded accounts
 * for a drop-down list. onCreate builds the views, loads the "acc_list" JSON into accountsMap and
 * accounts, and may press login at once for auto login. A login click starts loginRunnable on a
 * worker thread, whose result reaches handler on the main thread through msg.arg1. On success the
 * account is added to the history and saved, and MainActivity is opened. The history adapter is
 * given accountHandler and reports deletions and picks through it.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.AccountHistoryAdapter;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.CyptoUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.ui.fragment.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {
    private Button btnLogin;
	private Button btnForgetPassword;
	private TextView tvRegister;
	private EditText etUsername;
	private EditText etPassword;
	private ImageButton moreSelectButton;
	private ListView listView;
	private PopupWindow pop;
	private AlertDialog dlg = null;
	private CheckBox cbRemeberPwd;
	private CheckBox cbAutoLogin;
	private String username;
	private String password;
	private boolean isShow = false;
	/**
	 * Keys of accountsMap, kept as the list the history adapter shows; accountHandler removes an
	 * entry by position here and by key from the map.
	 */
	private List<String> accounts = new ArrayList<String>();
	private Map<String, String> accountsMap = new HashMap<String, String>();
	private AppContext appContext;
	private String TAG = "LoginActivity";
    
    /**
     * Message what 0 deletes the history entry at position arg1 and saves what is left; what 1
     * closes the popup and fills the form with the account whose encoded username is in obj.
     */
    private Handler accountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The key is read from accounts before the position is removed, so the map loses
				// the entry that matches the row.
				accountsMap.remove(accounts.get(msg.arg1));
				accounts.remove(msg.arg1);
				Map<String, String> tempMap = new HashMap<String, String>();
				for(Entry<String, String> entity : accountsMap.entrySet()) {
					// accountsMap 里的账号和密码已是加密后的
					tempMap.put(entity.getKey(), entity.getValue());
				}
				String accJson = StringUtils.convertMap2Json(tempMap);
				appContext.setProperty("acc_list", accJson);
				adapter.notifyDataSetChanged();
				// Once the last account is gone there is nothing to drop down, so the toggle
				// button is hidden.
				if(accounts.size() <= 0) {
					moreSelectButton.setVisibility(View.GONE);
				}
				break;
			case 1:
				pop.dismiss();
				isShow=false;
				// Both stored values are encoded with the same fixed key; the username is the map
				// key itself and the password its value, which is empty when the password was not
				// remembered.
				etUsername.setText(CyptoUtils.decode("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", (String) msg.obj));
                etPassword.setText(CyptoUtils.decode("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", accountsMap.get(msg.obj)));
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        appContext = (AppContext)getApplicationContext();
        initView();
        
        // With no saved history, the drop-down button stays hidden and never gets a click
        // listener, because setUpListeners is only called here when there are accounts.
        String jsonStr = appContext.getProperty("acc_list");
        if(!StringUtils.isEmpty(jsonStr)) {
        	accountsMap = StringUtils.convertJson2Map(jsonStr);
        	for(Entry<String, String> entity : accountsMap.entrySet()){  
            	accounts.add(entity.getKey());
            }
        	setUpListeners();
        } else {
        	moreSelectButton.setVisibility(View.GONE);
        }
        // 自动登录：已勾选且保存了账号和密码时直接登录
        if (Boolean.valueOf(appContext.getProperty("login_autologin")) && !StringUtils.isEmpty(etPassword.getText().toString())) {
        	cbAutoLogin.setChecked(true);
        	btnLogin.performClick();
        }
    }
    
    private void initView() {
    	btnLogin = (Button) findViewById(R.id.btn_login);
    	etUsername = (EditText) findViewById(R.id.login_username);
    	etPassword = (EditText) findViewById(R.id.login_password);
    	moreSelectButton = (ImageButton) findViewById(R.id.ib_showhistory);
    	tvRegister = (TextView) findViewById(R.id.tv_register);
    	btnForgetPassword = (Button) findViewById(R.id.btn_forgetpassword);
    	cbRemeberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
    	cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
    	
    	// A local variable that shadows the username field; it only seeds the text box.
    	String username = appContext.getProperty("user_username");
    	if (!StringUtils.isEmpty(username)) {
    		etUsername.setText(username);
    	}
    	Boolean rememberPwd = Boolean.valueOf(appContext.getProperty("login_remember_password"));
    	if(rememberPwd){
    		String pwd = appContext.getProperty("user_password_trans");
    		if (!StringUtils.isEmpty(pwd)) {
        		etPassword.setText(pwd);
        		cbRemeberPwd.setChecked(true);
        	}
    	}
    	// One dialog instance is reused for every login attempt, and handler dismisses it on both
    	// outcomes.
    	dlg = new AlertDialog.Builder(this).create();
        btnLogin.setOnClickListener(listener);
    	tvRegister.setOnClickListener(listener);
    	btnForgetPassword.setOnClickListener(listener);
    	// Unticking remember password also unticks auto login and saves that flag as false, while
    	// ticking auto login ticks remember password, keeping auto login tied to a remembered
    	// password.
    	cbRemeberPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appContext.setProperty("login_remember_password", String.valueOf(isChecked));
				if(!isChecked) {
					cbAutoLogin.setChecked(false);
					appContext.setProperty("login_autologin", String.valueOf(false));
				}
			}
		});
    	cbAutoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cbRemeberPwd.setChecked(isChecked);
					appContext.setProperty("login_remember_password", String.valueOf(isChecked));
				}
				appContext.setProperty("login_autologin", String.valueOf(isChecked));
			}
		});
    }
    
    private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				// Both values are trimmed and stored in fields because loginRunnable reads them
				// from its own thread.
				username = etUsername.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				if(StringUtils.isEmpty(username)) {
					UIHelper.ToastMessage(LoginActivity.this, getResources().getText(R.string.login_account_prompt).toString());
				} else if(StringUtils.isEmpty(password)) {
					UIHelper.ToastMessage(LoginActivity.this, getResources().getText(R.string.login_password_prompt).toString());
				} else {
					dlg.show();
					UIHelper.showLoadingDialog(dlg, LoginActivity.this, R.string.login_dialog_loading);
					new Thread(loginRunnable).start();
				}
				break;
			case R.id.tv_register:
				UIHelper.showRegistActivity(LoginActivity.this);
				break;
			case R.id.btn_forgetpassword:
				UIHelper.showForgetPassword(LoginActivity.this);
				break;
			}
		}
	};
	
	/**
	 * Runs on the thread started by the login click and reports only through handler, since views
	 * may be touched only on the main thread.
	 */
	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			User user;
			try {
				user = ((AppContext) getApplicationContext()).loginVerify(
								username, password, true);
				Message msg = new Message();
				// A null user or one without a uuid counts as failure, and obj carries the user so
				// its message can be shown; the exception paths send obj null, which makes handler
				// show the generic request-failure text.
				if (user == null || StringUtils.isEmpty(user.uuid)) {
					msg.obj = user;
					msg.arg1 = LOGIN_FAILURE;
				} else {
					msg.arg1 = LOGIN_SUCCESS;
				}
				handler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0, LOGIN_FAILURE, 0));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0, LOGIN_FAILURE, 0));
			}
		}
	};

	public static final int LOGIN_FAILURE = 0x00;
	public static final int LOGIN_SUCCESS = 0x01;
	/**
	 * Switches on arg1, not what; the message from new Message() has what 0 whatever the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case LOGIN_FAILURE:
				dlg.dismiss();
				UIHelper.ToastMessage(LoginActivity.this, msg.obj != null ? ((User)msg.obj).message : getString(R.string.account_request_fail));
				break;
			case LOGIN_SUCCESS:
				UIHelper.ToastMessage(LoginActivity.this, getResources().getText(R.string.login_success).toString());
				startActivity(new Intent(LoginActivity.this,MainActivity.class));
				// The history stores the username and password encoded with the fixed key, and an
				// empty password unless remember password is ticked; logging in again with the
				// same username replaces its entry.
				accountsMap.put(CyptoUtils.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", username), cbRemeberPwd.isChecked() ? CyptoUtils.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", password) : "");
				String accJson = StringUtils.convertMap2Json(accountsMap);
				appContext.setProperty("acc_list", accJson);
				if(cbRemeberPwd.isChecked()) {
					// This plain value is what initView puts back into the password box on the
					// next start when remember password is on.
					appContext.setProperty("user_password_trans", password);
				}
				dlg.dismiss();
				finish();
				break;
			}
		}
	};

	/**
	 * On the first click the adapter, list and popup are built and shown below the username box at
	 * its width; later clicks toggle the same popup, with isShow tracking whether it is up.
	 */
	public void setUpListeners() {
		moreSelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop == null) {
					if (adapter == null) {
						adapter = new AccountHistoryAdapter(LoginActivity.this, accounts, accountHandler);
						listView = new ListView(LoginActivity.this);
						listView.setDivider(new ColorDrawable(getResources().getColor(R.color.lightgray)));
						listView.setDividerHeight(1);
						listView.setFadingEdgeLength(0);
						listView.setCacheColorHint(0);
						listView.setAlwaysDrawnWithCacheEnabled(true);
						listView.setFooterDividersEnabled(false);
						pop = new PopupWindow(listView, etUsername.getWidth(), LayoutParams.WRAP_CONTENT);
						listView.setAdapter(adapter);
						pop.showAsDropDown(etUsername);
						isShow = true;
					}
				} else {
					if (isShow) {
						pop.dismiss();
						isShow = false;
					} else {
						if (!isShow) {
							pop.showAsDropDown(etUsername);
							isShow = true;
						}
					}
				}
			}
		});
	}
	
	AccountHistoryAdapter adapter;
	
	/**
	 * A touch on the activity closes an open popup and keeps isShow in step with it.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event){
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
			isShow=false;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return true;
	}
	
	/**
	 * Static, so the flag is shared by every instance and outlives this activity; the timer thread
	 * clears it after 2000 ms.
	 */
	private static Boolean isExit = false;
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
            UIHelper.ToastMessage(this, getString(R.string.app_double_exit), Toast.LENGTH_SHORT);
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标记

		} else {
			// A second back press within two seconds finishes this screen, asks AppManager to exit
			// the app and then ends the process.
			finish();
			AppManager.getAppManager().AppExit(this);
			System.exit(0);
		}
	}
}
