/*
 * Binds District rows, each with a title and a radio button, and lets the user pick one at a time.
 * The picked row's position lives in lastCheckedIndex, and every getView call compares against it,
 * so the redraw that notifyDataSetChanged triggers clears the radio on all other rows. A tap on
 * the row or on its radio records the position, refreshes the list and posts the District to the
 * caller's Handler.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.District;

import java.util.List;

/**
 * 显示所有区域的命令Adapter
 */
public class DistrictListAdapter extends BaseAdapter{
	/**
	 * Message code the caller's Handler receives for a pick; it is private, so the receiving side
	 * has to match the literal 0.
	 */
	private static final int DISTRICT_RESULT = 0;
	private LayoutInflater mInflater;
	private List<District> data;
	private int itemViewResource;
	/**
	 * -1 matches no position, so no radio shows as checked until the first tap.
	 */
	private int lastCheckedIndex = -1;
	private Context context;
	private  Handler handler ;
	public DistrictListAdapter(Context mContext,List<District> data, Handler handler,int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		
		this.data = data;
		this.handler = handler;
		this.itemViewResource = resource;
		this.context = mContext;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);	
			holder.itemRadioButton = (RadioButton)convertView.findViewById(R.id.rb_select);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		final District district = data.get(position);
		holder.itemTitle.setText(district.getName()); //显示名字	
		
		final  RadioButton rb = holder.itemRadioButton;
		// The checked state is set on every bind, not only on inflate, because a recycled row may
		// still show the radio of the position it held before.
		if(lastCheckedIndex == position){
			rb.setChecked(true); //选中的reButton一直被选中
		}else{
			rb.setChecked(false);
		}
		
		// The row and its radio get identical listeners, so the pick is recorded and sent the same
		// way whichever of the two receives the tap.
		convertView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				lastCheckedIndex = position;
				rb.setChecked(true);
				notifyDataSetChanged();
				
				//把当前选中的District以消息的形式传出
				//由于选中一条后，其它会自动取消选中，故每次都只有一条District返回。
				Message msg = new Message();
				msg.what = DISTRICT_RESULT;
				msg.obj = district;
				handler.sendMessage(msg);
			}
		});	
		
		rb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				lastCheckedIndex = position;
				rb.setChecked(true);
				notifyDataSetChanged();
				
				//把当前选中的District以消息的形式传出
				//由于选中一条后，其它会自动取消选中，故每次都只有一条District返回。
				Message msg = new Message();
				msg.what = DISTRICT_RESULT;
				msg.obj = district;
				handler.sendMessage(msg);
			}
		});		
		
		return convertView;
	}

	static class Holder {
		private TextView itemTitle;
		private RadioButton itemRadioButton;
	}

}
