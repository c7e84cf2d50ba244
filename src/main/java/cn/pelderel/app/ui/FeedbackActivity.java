/*
 * Sends user-written feedback to the server. btnSubmitFeedback checks network state and requires
 * non-empty trimmed text. It stores that text in content, shows a loading dialog and runs
 * submitRunnable on a new thread. The runnable posts SUBMIT_SUCCESS or SUBMIT_FAILURE to handler,
 * which dismisses the dialog, shows a toast and clears the field only on success.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;

public class FeedbackActivity extends BaseActivity {
	public AppContext appContext;
	private EditText feedback;
	/**
	 * Written on the main thread before the thread starts and read by submitRunnable; Thread.start
	 * makes the write visible to the new thread.
	 */
	private String content;
	private AlertDialog dlg = null;
	private final int SUBMIT_SUCCESS = 1;
	private final int SUBMIT_FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		appContext = (AppContext) getApplication();
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name))
				.setText(R.string.left_fragment_feedback);
		feedback = (EditText) findViewById(R.id.feedback);
	}

	public void btnSubmitFeedback(View view) {
		if (!NetUtils.isNetworkConnected(appContext)) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		} else {
			content = feedback.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(this, R.string.app_feedback_prompt);
			} else {
				// A new dialog is made for each submit, and handler dismisses the one last
				// assigned here.
				dlg = new AlertDialog.Builder(this).create();
				dlg.show();
				UIHelper.showLoadingDialog(dlg, this,
						R.string.app_submitting);
				new Thread(submitRunnable).start();
			}
		}
	}

	private Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			// An AppException, a null result or a false status all end as SUBMIT_FAILURE.
			Operation operation = null;
			String uuid = appContext.getProperty("user_uuid");
			try {
				operation = ApiClient.submitFeedback(content, uuid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(SUBMIT_SUCCESS);
			} else {
				handler.sendEmptyMessage(SUBMIT_FAILURE);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT_FAILURE:
				UIHelper.ToastMessage(
						FeedbackActivity.this,
						FeedbackActivity.this.getResources()
								.getText(R.string.app_feedback_fail).toString());
				break;
			case SUBMIT_SUCCESS:
				// Cleared only on success, so a failed submission keeps the text for a retry.
				feedback.setText("");
				UIHelper.ToastMessage(FeedbackActivity.this,
						FeedbackActivity.this.getResources()
							.getText(R.string.app_feedback_success)
							.toString());
				break;
			}
		};
	};
}
