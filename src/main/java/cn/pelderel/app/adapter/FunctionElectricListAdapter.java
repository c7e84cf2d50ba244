/*
 * Shows devices on a function screen with name, icon and, for one electric type, a power status.
 * The icon comes from the device's image name, or the unknown-status drawable when that is empty.
 * Only devices whose electric type is ELECTRIC_SOCKET get status text from the open flag, with the
 * icon marked selected when the power is on.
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

/**
 * 显示功能中电器的Adapter
 */
public class FunctionElectricListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	public FunctionElectricListAdapter(Context mContext,List<Device> data, int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);	
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_equip_icon);
			holder.itemStatus = (TextView) convertView.findViewById(R.id.tv_equip_status);
			convertView.setTag(holder); 
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Device device = data.get(position);
		holder.itemTitle.setText(device.getName()); //显示名字	
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivIcon.setImageResource(ResourceUtils.getResIdFromPicName(device.getImage()));
		} else {
			holder.ivIcon.setImageResource(R.drawable.eq_status_unknown);
		}

		// Only electric type 0 gets status text and icon selection here; other types show neither,
		// also in a recycled row.
		int type = DeviceType.getElectricType(device.getType());
		// A null open flag counts as off here and is not written back to the Device.
		Boolean isOpen = device.getOpen();
		if (isOpen == null) {
			isOpen = false;
		}
		holder.itemStatus.setText("");
		holder.ivIcon.setSelected(false);
		// 电器类型 0 显示电源开/关状态
		if (type == DeviceType.ELECTRIC_SOCKET) {
			String stateValue;
			// A socket whose open flag is null reads as false, so it shows the power-off text with
			// an unselected icon; open true shows the power-on text and a selected icon.
			if (isOpen) {
				stateValue = DeviceState.DA_STATE_POWER_ON.getStateValue();
				holder.ivIcon.setSelected(true);
			} else {
				stateValue = DeviceState.DA_STATE_POWER_OFF.getStateValue();
				holder.ivIcon.setSelected(false);
			}
			holder.itemStatus.setText(stateValue);
		}
		return convertView;
	}
	static class Holder {
		private TextView itemTitle;
		private TextView itemStatus;
		private ImageView ivIcon;
	}

}
