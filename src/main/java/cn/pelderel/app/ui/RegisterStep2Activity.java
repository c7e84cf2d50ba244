/*
 * Second registration screen: it takes the User and verification code passed in by the previous
 * screen, lets the person pick one of six home roles, and sends the registration on a worker
 * thread. The chosen role is written straight into user.homeRole. onClick reads that field when it
 * fills the shared params map, then starts registerRunnable. registerRunnable calls
 * AppContext.register and posts the outcome to handler. handler closes the loading dialog, shows
 * the server's message and, on success, opens RegisterStep3Activity.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第二步：选择家庭角色
 */
public class RegisterStep2Activity extends Activity implements View.OnClickListener {

	/**
	 * Message codes that registerRunnable sends to handler; the reply's status flag picks which
	 * one.
	 */
	public static final int LOGIN_FAILURE = 0;
	public static final int LOGIN_SUCCESS = 1;
	private Button btnReg;
	private User user;
	/**
	 * Request fields for register, filled on each click before the thread starts; a repeated click
	 * overwrites the same five keys.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private AlertDialog dlg = null;
	private AppContext appContext;
	private TextView activityName;
	private RadioGroup rgHomeMember;
	private RadioButton rbMan;
	private RadioButton lastCheckRadioButton;
	private String vcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);
		this.appContext = (AppContext) this.getApplication();
		// The intent must carry extras with a User under "user"; without them onCreate throws here
		// or initView throws at user.homeRole.
		this.user = (User) this.getIntent().getExtras().getSerializable("user");
		vcode = this.getIntent().getExtras().getString("vcode");
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		this.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		btnReg = (Button) findViewById(R.id.btn_reg);
		btnReg.setOnClickListener(this);
		activityName = (TextView) this.findViewById(R.id.activity_name);
		activityName.setText(R.string.activity_register);
		dlg = new AlertDialog.Builder(this).create();

		rgHomeMember = (RadioGroup) this.findViewById(R.id.reg_home_member);
		rbMan = (RadioButton) this.findViewById(R.id.reg_gender_man);
		// Tracks the button whose highlight must be cleared on the next change; it starts at rbMan
		// to match the default role set below.
		lastCheckRadioButton = rbMan;
		user.homeRole = 1; // 默认选中的是"男主人"
		rgHomeMember.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Moves the orange highlight from the previous choice to the new one; for example,
				// going from son to grandma clears son's background and gives grandma
				// orange_transparent_30.
				lastCheckRadioButton.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				lastCheckRadioButton = (RadioButton) findViewById(checkedId);
				lastCheckRadioButton.setChecked(true);
				lastCheckRadioButton.setBackgroundColor(getResources().getColor(R.color.orange_transparent_30));
				// Maps each button to a role code from 1 to 6; an id not listed here leaves
				// homeRole unchanged.
				switch (checkedId) {
				case R.id.reg_gender_man:
					user.homeRole = 1;
					break;
				case R.id.reg_gender_woman:
					user.homeRole = 2;
					break;
				case R.id.reg_gender_son:
					user.homeRole = 3;
					break;
				case R.id.reg_gender_daughter:
					user.homeRole = 4;
					break;
				case R.id.reg_gender_grandpa:
					user.homeRole = 5;
					break;
				case R.id.reg_gender_grandma:
					user.homeRole = 6;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			// Without a connection only a toast is shown and nothing is sent.
			if (!NetUtils.isNetworkConnected(appContext)) {
				UIHelper.ToastMessage(this, R.string.network_not_connected);
				break;
			} else {
				dlg.show();
				UIHelper.showLoadingDialog(dlg, this, R.string.activity_registing);
				// loginid and phone both carry user.loginId.
				params.put("loginid", user.loginId);
				params.put("phone", user.loginId);
				params.put("pwd", user.password);
				params.put("homerole", user.homeRole);
				params.put("valcode", vcode);
				new Thread(registerRunnable).start();
			}
			break;
		}
	}

	/** 按键返回上一界面 **/
	public void btnReturn(View v) {
		finish();
	}

	private Runnable registerRunnable = new Runnable() {
		public void run() {
			try {
				// Runs off the main thread; this local user shadows the field and holds the server
				// reply's status and message.
				User user = ((AppContext) getApplicationContext()).register(params);
				Message msg = new Message();
				msg.obj = user.message;
				msg.what = user.status ? LOGIN_SUCCESS : LOGIN_FAILURE;
				handler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				// A failed request still reaches handler as LOGIN_FAILURE with a generic message,
				// so the loading dialog is dismissed in this case too.
				handler.sendMessage(handler.obtainMessage(LOGIN_FAILURE, getString(R.string.account_request_fail)));
			}
		}
	};

	/**
	 * 处理程序
	 */
	private Handler handler = new Handler() {
		/**
		 * 处理消息
		 */
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means a success or a failure reply both close the loading dialog
			// opened in onClick.
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_FAILURE:
				UIHelper.ToastMessage(RegisterStep2Activity.this, (String) msg.obj);
				break;
			case LOGIN_SUCCESS:
				UIHelper.ToastMessage(RegisterStep2Activity.this, (String) msg.obj);
				// This activity is not finished, so it stays on the back stack beneath step 3.
				Intent intent = new Intent(RegisterStep2Activity.this, RegisterStep3Activity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};
}
