/*
 * First registration step: the user enters a phone number, a password and a verification code, and
 * these are passed on to RegisterStep2Activity as a User plus a vcode extra. Tapping the code
 * button disables it and starts a 60-second countdown at once, through codeHandler on the main
 * thread, before a worker thread asks the server to send the code; only failures post a further
 * message. The countdown start time is saved in the default shared preferences, so reopening the
 * screen within the minute resumes the remaining time and keeps the button disabled.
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

/**
 * 注册第一步，填写手机号码
 */
public class RegisterStep1Activity extends Activity {

	/**
	 * Countdown length in milliseconds. It is also the default when reading verify_start_time, so
	 * a stored value equal to it is treated as no saved start.
	 */
	private static final int COUNT_DOWN_TIME = 60000;
	private AppContext appContext;
	private EditText etLoginId;
	private EditText etPassword;
	private EditText etVerifyCode;
	private CheckBox togglePassword;
	private Button btnReg;
	private Button btnVerifyCode;
	private AlertDialog dlg = null;
	private SharedPreferences mPreferences;
	/**
	 * Saved start time of the last countdown, read in onCreate.
	 */
	private long startTime;

	/**
	 * codeHandler的消息
	 */
	public static final int GET_CODE_FAILURE = 0;// 获取验证码失败
	public static final int GET_CODE_SUCCESS = 1;// 获取验证码成功
	public static final int SEND_CODE_FAILURE = 2;// 发送验证码失败

	/**
	 * 控制密码显示效果改变事件
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Switches between visible and masked password text, then moves the cursor to the end
			// of the text; the instanceof check guards the cast to Spannable.
			if (isChecked) {
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			// 让光标不变
			CharSequence text = etPassword.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	};

	// 按钮点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_verifycode:
				if (!NetUtils.isNetworkConnected(appContext)) {
					UIHelper.ToastMessage(RegisterStep1Activity.this, R.string.network_not_connected);
				} else {
					// The success message is sent before the request, so the button is disabled
					// and the countdown runs even if the request later fails; a failure only adds
					// a toast.
					Message message = new Message();
					message.what = GET_CODE_SUCCESS;
					codeHandler.sendMessage(message);
					new Thread(codeRunnable).start();//启动新线程向服务器发送获取验证码请求
				}
				break;
			case R.id.btn_reg:
				if (!NetUtils.isNetworkConnected(appContext)) {
					UIHelper.ToastMessage(RegisterStep1Activity.this, R.string.network_not_connected);
				} else {
					// 检验用户输入的信息
					User user = new User();

					// 用户名输入框
					String loginId = etLoginId.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					String verifyCode = etVerifyCode.getText().toString().trim();

					// The phone number is checked first, then the password and the code; the first
					// failing check shows its toast and stops the click.
					if (StringUtils.isEmpty(loginId) || !StringUtils.isPhoneNum(loginId)) {
						UIHelper.ToastMessage(RegisterStep1Activity.this,R.string.login_account_prompt);
						return;
					}
					if (StringUtils.isEmpty(password)) {
						UIHelper.ToastMessage(RegisterStep1Activity.this, R.string.login_password_prompt);
						return;
					}
					if (StringUtils.isEmpty(verifyCode)) {
						UIHelper.ToastMessage(RegisterStep1Activity.this,R.string.register_verifycode_prompt);
						return;
					}

					// 将信息传递给下一个意图
					user.loginId = loginId;
					user.password = password;

					Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
					intent.putExtra("user", user);
					intent.putExtra("vcode", verifyCode);
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * 后台异步向服务器发送获取验证码请求
	 */
	private Runnable codeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the worker thread. A success reply returns without a message because the
				// countdown has already started. A failure reply toasts the server's message,
				// while a null reply or an AppException toasts the generic send failure.
				Operation op = ApiClient.sendVerifyCode(etLoginId.getText().toString().trim());
				Message msg = new Message();
				if (op != null) {
					if (!op.status) {
						msg.obj = op.message;
						msg.what = GET_CODE_FAILURE;
					} else {
						return; // 成功：倒计时已经开始，不再提示
					}
				} else {
					msg.what = SEND_CODE_FAILURE;
				}
				codeHandler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				codeHandler.sendEmptyMessage(SEND_CODE_FAILURE);
			}
		}
	};

	/**
	 * handler消息
	 */
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dlg.dismiss();
			super.handleMessage(msg);

			switch (msg.what) {
			case GET_CODE_FAILURE:
				UIHelper.ToastMessage(RegisterStep1Activity.this, (String)msg.obj);
				break;
			case GET_CODE_SUCCESS:
				btnVerifyCode.setEnabled(false);//发送验证码成功，按钮变为不可用
				startCount(COUNT_DOWN_TIME);//启动倒计时
				// 保存当前时间
				mPreferences.edit().putLong("verify_start_time",System.currentTimeMillis()).commit();
				break;
			case SEND_CODE_FAILURE:
				UIHelper.ToastMessage(RegisterStep1Activity.this,R.string.msg_send_verifycode_fail);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);
		appContext = (AppContext) getApplication();
		initView();

		// 接受上次保存的时间
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		startTime = mPreferences.getLong("verify_start_time", COUNT_DOWN_TIME);
		if (startTime != COUNT_DOWN_TIME) {
			long now = System.currentTimeMillis();
			// Worked case: the stored start is t and the screen reopens at t+20000; passTime =
			// t+20000 − (t+60000) = −40000, so the countdown resumes with 40000 ms left. A zero or
			// positive passTime means the minute is over, and the button stays enabled.
			long passTime = now - (startTime + COUNT_DOWN_TIME);
			if (passTime < 0) {
				startCount(Math.abs(passTime));
				mPreferences.edit().remove("verify_start_time");
				btnVerifyCode.setEnabled(false);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.activity_register);

		btnReg = (Button) findViewById(R.id.btn_reg);
		btnVerifyCode = (Button) findViewById(R.id.btn_verifycode);
		etLoginId = (EditText) findViewById(R.id.login_id);
		etPassword = (EditText) findViewById(R.id.login_password);
		etVerifyCode = (EditText) findViewById(R.id.reg_verifycode);
		togglePassword = (CheckBox) findViewById(R.id.password_checkbox);
		dlg = new AlertDialog.Builder(this).create();

		btnReg.setOnClickListener(listener);
		btnVerifyCode.setOnClickListener(listener);
		togglePassword.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * 倒计时
	 */
	private void startCount(long startTime) {
		// Ticks once per second. onTick shows the whole seconds left by integer division, so 59999
		// ms gives 59秒. onFinish re-enables the button and restores its label.
		CountDownTimer timer = new CountDownTimer(startTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnVerifyCode.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				btnVerifyCode.setEnabled(true);
				btnVerifyCode.setText(R.string.activity_register_get);
			}
		};
		timer.start();
	}

	public void btnReturn(View v) {
		finish();
	}
}
