/*
 * Shows environment-sensor devices as list rows, each with a name, an icon and a status line made
 * of the device's value followed by a unit. getView reuses a recycled row through the Holder kept
 * in its tag, then binds the Device at that position. getUnit maps the sensor kind, which
 * DeviceType.getEnviType derives from the device type, to a unit string from the app resources.
 * The adapter reads the caller's list directly, so the caller must call notifyDataSetChanged after
 * changing it.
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
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

public class FunctionEnviListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;

	public FunctionEnviListAdapter(Context mContext, List<Device> data,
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

	/**
	 * New rows are inflated once and their child views cached in a Holder on the tag; a recycled
	 * row only has its texts and icon rebound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = this.mInflater
					.inflate(this.itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_equip_icon);
			holder.itemStatus = (TextView) convertView
					.findViewById(R.id.tv_equip_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Device device = this.data.get(position);
		holder.itemTitle.setText(device.getName());

		// An empty image name falls back to the unknown-status drawable; otherwise ResourceUtils
		// turns the name into a drawable id.
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivIcon.setImageResource(ResourceUtils.getResIdFromPicName(device
					.getImage()));
		} else {
			holder.ivIcon.setImageResource(R.drawable.eq_status_unknown);
		}
		
		int type = DeviceType.getEnviType(device.getType());
		// Value and unit are concatenated, so a reading of 25 on a temperature device shows 25
		// followed by env_unit_temperature; a null value prints as the text null.
		holder.itemStatus.setText(device.getValue() + this.getUnit(type));

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class Holder {
		private TextView itemTitle;
		private TextView itemStatus;
		private ImageView ivIcon;
	}

	/**
	 * Returns an empty string for any kind not listed, so such devices show their bare value;
	 * reading the strings needs the context given to the constructor.
	 */
	public String getUnit(int type) {
		if (type == DeviceType.ENVI_LIGHT_SENCOR) {
			return this.context.getResources().getString(
					R.string.env_unit_illumination);
		} else if (type == DeviceType.ENVI_TEMPERATURE) {
			return this.context.getResources().getString(
					R.string.env_unit_temperature);
		} else if (type == DeviceType.ENVI_HUMIDITY) {
			return this.context.getResources().getString(
					R.string.env_unit_humidity);
		} else if (type == DeviceType.ENVI_AIR_QUALITY) {
			return this.context.getResources().getString(
					R.string.env_unit_air_quality);
		} else {
			return "";
		}
	}
}
