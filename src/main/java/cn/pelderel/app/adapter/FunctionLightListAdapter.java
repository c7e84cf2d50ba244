/*
 * Lists light devices as rows with a name, an icon and an on/off check box that switches the
 * light. Binding reads each Device's open flag. A tap on the check box builds a set-value command
 * with CMDCreatorKit and sends it through ConnectKit. It then writes the new state back to the
 * Device, the row icon and DBClient, using the DaoSession taken from AppContext at construction.
 * The list belongs to the caller, and a tap changes its Device objects in place.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.dao.DaoSession;

import java.util.List;

public class FunctionLightListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	private DaoSession daoSession;
	
	public FunctionLightListAdapter(Context mContext, List<Device> data,
			int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
		// Fetched once and shared by every click listener that getView creates.
		daoSession = AppContext.getDaoSession(mContext);
		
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
			holder.itemStatus=(TextView)convertView
					.findViewById(R.id.tv_equip_status);
			holder.cbSwitch = (CheckBox) convertView.findViewById(R.id.cb_func_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Device device = this.data.get(position);
		final ImageView icon = holder.ivIcon; 
		final CheckBox switchStatus = holder.cbSwitch;
		holder.itemTitle.setText(device.getName());

		if (!StringUtils.isEmpty(device.getImage())) {
			icon.setImageResource(ResourceUtils.getResIdFromPicName(device
					.getImage()));
		} else {
			icon.setImageResource(R.drawable.eq_status_unknown);
		}

		// A null open flag is stored back as false, so the unboxing in setChecked and setSelected
		// cannot throw and later binds see a definite value.
		if (device.getOpen() == null) {
			device.setOpen(false);
		}
		switchStatus.setChecked(device.getOpen());
		// The icon's selected state follows on/off, so its look tracks the switch.
		icon.setSelected(device.getOpen());
		// A new listener is set on every bind, so a recycled row's check box always acts on the
		// device now at this position.
		switchStatus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// CompoundButton toggles itself before calling the click listener, so isChecked
				// already holds the state the user asked for.
				boolean tag = switchStatus.isChecked();
				int type = DeviceType.getLightType(device.getType());
				// Ordinary lights get 1 for on and 0 for off; for dimming lights these become 101
				// and 102, so unchecking a dimming light sends 102.
				int value = 1;
				if(!tag) {
					value = 0;
				}
                if (type == DeviceType.LIGHT_DIMMING) {  //此类型使用单独的命令值
                    if (!tag) {
                        value = 102;
                    } else {
                        value = 101;
                    }
                }
                // The device object, icon and database are updated straight after the send,
                // without waiting for any reply.
                ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), value));
				device.setOpen(tag);
				icon.setSelected(tag);
				DBClient.setOpen(daoSession, device, tag);
			}  
		});
		
		return convertView;
	}

	/**
	 * Caches the row's views, including the check box whose listener getView replaces on every
	 * bind.
	 */
	static class Holder {
		private TextView itemTitle;
		private CheckBox cbSwitch;
		private TextView itemStatus;
		private ImageView ivIcon;
	}
}
