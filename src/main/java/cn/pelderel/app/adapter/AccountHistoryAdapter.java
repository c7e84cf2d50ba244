/*
 * Lists saved accounts, which are kept encoded, for the login screen. Each row shows the decoded
 * name and reports taps to the owner's Handler instead of acting itself, so selecting or deleting
 * an entry is carried out by the Handler.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.common.CyptoUtils;

import java.util.List;

/**
 * 登录界面的历史账号列表：点一行选中账号（what=1，obj为加密的账号），点删除键删掉它（what=0，arg1为位置）
 */
public class AccountHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<String> accounts; // 加密保存的账号
	private Handler handler;

	public AccountHistoryAdapter(Context context, List<String> accounts, Handler handler) {
		this.context = context;
		this.accounts = accounts;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused. The listeners are set again on every call so
		// that they capture this row's position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.account_history_item, parent, false);
		}
		TextView tvAccount = (TextView) convertView.findViewById(R.id.item_title);
		// The decoded text is used only for display; the message sent on a tap carries the stored
		// string, still encoded.
		tvAccount.setText(CyptoUtils.decode("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", accounts.get(position)));
		tvAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1, accounts.get(position));
				handler.sendMessage(msg);
			}
		});
		((ImageButton) convertView.findViewById(R.id.ib_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(0);
				// The index is captured when the row is bound, so it stays correct only until the
				// list changes and the rows are bound again.
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
