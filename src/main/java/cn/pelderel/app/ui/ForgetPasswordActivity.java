/*
 * Resets a forgotten password using an SMS verification code. Tapping the code button runs
 * codeRunnable on a worker thread, and its result reaches codeHandler. On success, codeHandler
 * disables the button, starts a 60-second countdown and stores the send time in default
 * SharedPreferences, so onCreate can resume the remaining countdown when the screen is created
 * again. Tapping OK checks the three fields, fills the shared params map and runs resetRunnable on
 * another thread. Its result reaches handler, which on success opens MainActivity and finishes
 * this screen.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.ui.fragment.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * ClassName: ForgetPasswordActivity 
 * @Description: 找回密码的页面
 */
public class ForgetPasswordActivity extends Activity {
	
	/** 发送验证码成功 */
	public static final int GET_CODE_SUCCESS = 1;
	
	/** 发送验证码失败 */
	public static final int GET_CODE_FAILURE = 0;
	
	/** 发送验证码错误 */
	public static final int SEND_CODE_FAILURE = 2;
	
	/** 重置密码成功 */
	public static final int RESET_SUCCESS= 1;
	
	/** 重置密码失败 */
	public static final int RESET_FAILURE= 0;
	/** 60秒后可重新发送验证码 */
	private static final int COUNT_DOWN_TIME = 60 * 1000;
	// 页面元素声明    
	private Button btnOk, btnVerifyCode;
	private EditText etLoginId, etPassword, etVerifyCode;
	private CheckBox togglePassword;
	private TextView activityName;
	/**
	 * One loading dialog is created once in initView and shown only for the reset request, yet
	 * both handlers dismiss it on every message.
	 */
	private AlertDialog dlg ;
	
	/**
	 * Holds the keys loginid, pwd and valcode. It is filled on the UI thread just before
	 * resetRunnable starts, and that runnable clears it once resetPassword returns.
	 */
	private Map <String, Object> params = new HashMap<String, Object>();
	private AppContext appContext;
	private SharedPreferences mPreferences;
	private long startTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		appContext = (AppContext)this.getApplication(); 
		initView();
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default COUNT_DOWN_TIME acts as a "nothing stored" marker, because a real stored
		// value is a currentTimeMillis timestamp and is far larger.
		startTime = mPreferences.getLong("verify_start_time", COUNT_DOWN_TIME);
		if (startTime!=COUNT_DOWN_TIME) {
			// This gives the time left as a negative number. For example, with a code sent 20 s
			// ago, now - (start + 60000) = 20000 - 60000 = -40000, so the countdown resumes with
			// 40000 ms. A value of zero or more means the minute has passed and the button stays
			// enabled.
			long currentTime=System.currentTimeMillis()-(startTime+COUNT_DOWN_TIME);
			if (currentTime<0) {
				startCount(Math.abs(currentTime));
				mPreferences.edit().remove("verify_start_time");
				btnVerifyCode.setEnabled(false);
			}
		}
	}
	
	/**
	 * 
	 * @Title: initView 
	 * @Description: 初始化view
	 * @param 
	 * @return void
	 */
	private void initView () {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnVerifyCode = (Button) findViewById(R.id.btn_verifycode);
		etLoginId = (EditText) findViewById(R.id.login_id);
		etPassword = (EditText) findViewById(R.id.login_password);
		etVerifyCode = (EditText) findViewById(R.id.reg_verifycode);	
		togglePassword = (CheckBox) findViewById(R.id.password_checkbox);
		activityName = (TextView) findViewById(R.id.activity_name);
		activityName.setText(R.string.activity_forget_password);
		// Created empty here; UIHelper.showLoadingDialog fills it each time it is shown.
		dlg = new AlertDialog.Builder(this).create();
		btnOk.setOnClickListener(listener);
		btnVerifyCode.setOnClickListener(listener);
		togglePassword.setOnCheckedChangeListener(changeListener);
	}
	
    /**
     * 
     * @Title: startCount 
     * @Description: 倒计时 
     * @param startITime 
     * @return void
     */
    private void startCount(long startITime) {
    	// Ticks once a second. onTick shows whole seconds left, so 40000 ms shows as "40秒".
    	// onFinish re-enables the button and restores its label. The timer is not kept in a field,
    	// so this class never cancels it.
    	CountDownTimer timer = new CountDownTimer(startITime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btnVerifyCode.setText(millisUntilFinished/ 1000+"秒");
			}

			@Override
			public void onFinish() {
				btnVerifyCode.setEnabled(true);
				btnVerifyCode.setText(R.string.activity_register_get);
			}
		}.start();
    }
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ok:
					// Connectivity is checked before any field is read, so offline taps only show
					// a toast.
					if (!NetUtils.isNetworkConnected(appContext)) {
						UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.network_not_connected);
						break;
					}
					String loginId = etLoginId.getText().toString().trim();
					String pwd = etPassword.getText().toString().trim();
					String verifyCode = etVerifyCode.getText().toString().trim();
					// Fields are checked in the order login id, new password, code. The first
					// empty one shows its own prompt and stops the click.
					if (StringUtils.isEmpty(loginId)) {
						UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.login_phone_prompt);
						break;
					}
					if (StringUtils.isEmpty(pwd)) {
						UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.login_newpassword_prompt);
						break;
					}
					if (StringUtils.isEmpty(verifyCode)) {
						UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.register_verifycode_prompt);
						break;
					}
					// The dialog must be showing before showLoadingDialog is given it, so that it
					// has a window to fill.
					dlg.show();
					UIHelper.showLoadingDialog(dlg, ForgetPasswordActivity.this, R.string.activity_resetting);
					params.put("loginid", loginId);
					params.put("pwd", pwd);
					params.put("valcode", verifyCode);
					new Thread(resetRunnable).start();
					break; 
				case R.id.btn_verifycode:
					if (!NetUtils.isNetworkConnected(appContext)) {
						UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.network_not_connected);
						break;
					}
					// No dialog is shown and the button stays enabled while the code request runs;
					// it is disabled only after GET_CODE_SUCCESS.
					new Thread(codeRunnable).start();

					break; 
				default:
					break;
			}
		} 
	};
	
	/**
	 * 
	 * ClassName: ForgetPasswordActivity 
	 * @Description: 获取短信验证码线程
	 */
	private Runnable codeRunnable = new Runnable() {
		public void run() {
			try {
				// A null Operation and an AppException map to SEND_CODE_FAILURE; the button keeps
				// its current state.
				Operation operation = ApiClient.sendVerifyCode(etLoginId.getText().toString().trim());
				Message msg  = new Message();
				if (operation != null) {
					if (operation.status) {
						msg.what = GET_CODE_SUCCESS;
					} else {
						msg.obj = operation.message;
						msg.what = GET_CODE_FAILURE;
					}
				} else {
					msg.what = SEND_CODE_FAILURE;
				}
				// Success carries no text. GET_CODE_FAILURE carries the server's message in obj,
				// which the handler shows as is.
				codeHandler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				codeHandler.sendEmptyMessage(SEND_CODE_FAILURE);
			}
		};
	};
	
    private Handler codeHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		// Runs on the main thread, so button, timer and toast changes are safe here.
    		dlg.dismiss();
    		super.handleMessage(msg);
    		switch (msg.what) {
			case GET_CODE_SUCCESS:
				btnVerifyCode.setEnabled(false);
				startCount(COUNT_DOWN_TIME);
				// commit() writes the send time at once, so onCreate reads it if the screen is
				// rebuilt within the minute.
				mPreferences.edit().putLong("verify_start_time", System.currentTimeMillis()).commit();
				UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.msg_send_success);
				break;
			case GET_CODE_FAILURE:
				UIHelper.ToastMessage(ForgetPasswordActivity.this, (String)msg.obj);
				break;
			case SEND_CODE_FAILURE: 
				UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.msg_send_verifycode_fail);
				break;
			default:
				break;
			} 
        }
    };
	
	/**
	 * 
	 * ClassName: ForgetPasswordActivity 
	 * @Description: 重置密码线程
	 */
	private Runnable resetRunnable = new Runnable() {
		public void run() {
			try {
				// The call blocks on this worker thread. params is cleared only after it returns
				// normally, so an AppException leaves the map filled until the next OK tap
				// overwrites the same three keys.
				User user = ((AppContext)getApplicationContext()).resetPassword(params);
				params.clear();
				Message msg  = new Message();
				// The server message travels with both outcomes; user.status alone picks
				// RESET_SUCCESS or RESET_FAILURE.
				msg.obj = user.message;
				msg.what = user.status ? RESET_SUCCESS : RESET_FAILURE;
				handler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				// On an exception a fixed string is supplied, so the RESET_FAILURE branch always
				// has text to show.
				handler.sendMessage(handler.obtainMessage(RESET_FAILURE, getString(R.string.account_request_fail)));
			}
		};
	};
	
	private Handler handler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		dlg.dismiss();
    		super.handleMessage(msg);
    		switch (msg.what) {
			case RESET_SUCCESS: 
				UIHelper.ToastMessage(ForgetPasswordActivity.this, R.string.password_reset_success);
				// On success this screen is replaced by MainActivity and removed from the back
				// stack by finish().
				Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
				startActivity(intent);
				ForgetPasswordActivity.this.finish();
				break;
			case RESET_FAILURE:
				UIHelper.ToastMessage(ForgetPasswordActivity.this, (String)msg.obj);
				break; 
			default:
				break;
			}
        }
    };
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Checked shows the password as plain text; unchecked masks it.
			if (isChecked) {
				//设置EditText的显示方式为可见的
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else { 
				//设置EditText的密码为隐藏的
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			//切换后将光标移至密码的末尾
			CharSequence charSequence = etPassword.getText();
			// Changing the transformation can move the cursor, so the selection is put back at the
			// end of the text.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		}
	};
	
	/**
	 * Closes the screen without sending anything.
	 */
	public void btnReturn(View v) {
		this.finish();
	}
}
