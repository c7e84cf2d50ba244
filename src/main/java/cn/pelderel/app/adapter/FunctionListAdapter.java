/*
 * Shows security devices as rows with a name, an icon, a status text and a status icon. Both
 * status widgets come from two fields: the device state, compared with the DeviceState constants,
 * and its value. getView maps the type through DeviceType.getSecurityType, and a branch table then
 * picks the DeviceState text and the matching drawable; door locks get their own lock and unlock
 * wording. Rows are recycled through the Holder on the view tag, so each bind must reset both
 * status widgets.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

public class FunctionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;

	public FunctionListAdapter(Context mContext, List<Device> data,
			int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(this.itemViewResource,
					null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_equip_icon);
			holder.itemStatus = (TextView) convertView
					.findViewById(R.id.tv_equip_status);
			holder.ivIconStatus=(ImageView)convertView.
					findViewById(R.id.iv_func_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Device device = this.data.get(position);
		int type = DeviceType.getSecurityType(device.getType());
		String stateValue = "";
		// A state matched by no branch below shows no icon either, also in a recycled row.
		holder.ivIconStatus.setImageDrawable(null);
//判断 传感器 报警和不报警的 时候 数据的获取		
			 Integer value = device.getValue()==null ? DeviceState.DS_STATE_NORMAL.getState():device.getValue();
			 // The value has already been defaulted to the normal state when null; a null state is
			 // handled like the disarm state and goes to the disarmed branch below.
			 Integer state = device.getState();
			 // Example: a door sensor with state DEFENCE and value NORMAL comes here, fails the
			 // alarm test and shows the defence text with protected_icon.
			 if(state!=null&&state!=DeviceState.DS_STATE_DISARM.getState()){
				 // A door lock ignores the value: DEFENCE reads as locked, ALARM as alarm, and any
				 // other non-disarm state leaves the text empty and the icon cleared.
				 if(type == DeviceType.SECURITY_DOOR_LOCK) { //智能锁
					 if(state==DeviceState.DS_STATE_DEFENCE.getState()) {
						stateValue = DeviceState.DS_STATE_LOCK.getStateValue();
						holder.ivIconStatus.setImageResource(R.drawable.func_smart_lock);
					 } else if(state==DeviceState.DS_STATE_ALARM.getState()) {
						stateValue = DeviceState.DS_STATE_ALARM.getStateValue();
						holder.ivIconStatus.setImageResource(R.drawable.sensor_alarming_button);
					 }
				 }else if(value==DeviceState.DS_STATE_ALARM.getState()){  //当前是报警状态
					 stateValue = DeviceState.DS_STATE_ALARM.getStateValue();
					 holder.ivIconStatus.setImageResource(R.drawable.sensor_alarming_button);
				 }else{  //不在报警状态
					 // With no alarm, DEFENCE shows the defence text; otherwise a normal value
					 // shows the normal text with the same protected_icon, and any other value
					 // leaves the text empty.
					 if(state==DeviceState.DS_STATE_DEFENCE.getState()){  
						 stateValue=DeviceState.DS_STATE_DEFENCE.getStateValue();
						 holder.ivIconStatus.setImageResource(R.drawable.protected_icon);
	            	}else if(value==DeviceState.DS_STATE_NORMAL.getState()){  //正常状态
	            		stateValue = DeviceState.DS_STATE_NORMAL.getStateValue();
	            		holder.ivIconStatus.setImageResource(R.drawable.protected_icon);
	            	}
				 }
			 }else { //撤防状态
				 // When disarmed, a lock always reads unlocked, while other sensors still show an
				 // alarm value before falling back to the disarm text and unprotected_icon.
				 if(type == DeviceType.SECURITY_DOOR_LOCK) { //智能锁
					 stateValue = DeviceState.DS_STATE_UNLOCK.getStateValue();
					 holder.ivIconStatus.setImageResource(R.drawable.func_smart_unlock);
				 }else if(value==DeviceState.DS_STATE_ALARM.getState()){  //当前是报警状态
					 stateValue = DeviceState.DS_STATE_ALARM.getStateValue();
					 holder.ivIconStatus.setImageResource(R.drawable.sensor_alarming_button);
				 }else{
					 stateValue = DeviceState.DS_STATE_DISARM.getStateValue();
					 holder.ivIconStatus.setImageResource(R.drawable.unprotected_icon);
				 }
			 }
			// stateValue starts empty, so a case that no branch matches also clears text left over
			// from a recycled row.
			holder.itemStatus.setText(stateValue);
		
		holder.itemTitle.setText(device.getName());

		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivIcon.setImageResource(ResourceUtils.getResIdFromPicName(device
					.getImage()));
		} else {
			holder.ivIcon.setImageResource(R.drawable.eq_status_unknown);
		}

		return convertView;
	}

	/**
	 * ivIconStatus holds the state badge, separate from the device picture in ivIcon.
	 */
	static class Holder {
		private TextView itemTitle;
		private TextView itemStatus;
		private ImageView ivIconStatus;
		private ImageView ivIcon;
	}
	
}
