/*
 * Lists online devices, each row showing icon, name, a type and endpoint line and two buttons. The
 * settings button opens EquipmentAddActivity with the Device as the "device" extra, started for a
 * result with request code 1, so the hosting Activity gets the outcome in its onActivityResult.
 * The recognize button sends a select-device command built from the device's MAC address and
 * endpoint through ConnectKit and changes no local state.
 */
package cn.pelderel.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.ui.EquipmentAddActivity;

import java.util.List;

/**
 * 显示所有未录入的在线设备
 */
public class EquipmentListOnlineAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	/**
	 * An Activity rather than a plain Context is kept because startActivityForResult is called on
	 * it.
	 */
	private Activity context;
	

	public EquipmentListOnlineAdapter(Activity mContext, List<Device> data, int resource) {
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
		// Callers get no Device from here; each row reaches its Device only through the listeners
		// set in getView.
		return null;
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
			holder.ivEquipIcon = (ImageView)convertView.findViewById(R.id.iv_equip_icon);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.btnSetting = (ImageButton) convertView.findViewById(R.id.btn_setting);
			holder.btnRecognize = (ImageButton) convertView.findViewById(R.id.btn_recognize);
			holder.itemType = (TextView) convertView.findViewById(R.id.item_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final Device device = data.get(position);

		// An empty image name falls back to the unknown-status drawable; otherwise the name is
		// turned into a drawable resource id.
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivEquipIcon.setImageResource(ResourceUtils.getResIdFromPicName(device.getImage()));
		} else {
			holder.ivEquipIcon.setImageResource(R.drawable.eq_status_unknown);
		}
		holder.itemTitle.setText(device.getName());
		
		holder.btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EquipmentAddActivity.class);
				intent.putExtra("device", device);
				context.startActivityForResult(intent, 1);
				
			}
		});
		
		holder.btnRecognize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectKit.send(CMDCreatorKit.selectDevice(
						device.getMacaddress(), device.getEndpoint()));	
			}
		});
		
		// The format string from resources takes the type as its first argument and the endpoint
		// as its second, in the order passed to String.format.
		String type_endpoint = context.getResources().getString(R.string.device_type_endpoint);
		holder.itemType.setText(String.format(type_endpoint, device.getType(), device.getEndpoint()));
		
		return convertView;
	}
	static class Holder {
		private ImageView ivEquipIcon;
		private TextView itemTitle;
		private TextView itemType;
		private ImageButton btnSetting;
		private ImageButton btnRecognize;
	}
}
