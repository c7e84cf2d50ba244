/*
 * Lists devices that need only a name and an icon: getView recycles rows through the Holder on the
 * view tag and binds the Device at the given position. This adapter binds no status text and no
 * click handling.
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
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

public class FunctionOtherListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	
	public FunctionOtherListAdapter(Context mContext, List<Device> data,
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
	 * Inflation and findViewById run only for new rows; a recycled row only gets its title and
	 * icon rebound, which are the only fields this adapter writes.
	 */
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
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Device device = this.data.get(position);
		holder.itemTitle.setText(device.getName());

		// An empty image name falls back to the unknown-status drawable; otherwise ResourceUtils
		// resolves the name to a drawable id.
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivIcon.setImageResource(ResourceUtils.getResIdFromPicName(device
					.getImage()));
		} else {
			holder.ivIcon.setImageResource(R.drawable.eq_status_unknown);
		}
		
		return convertView;
	}

	static class Holder {
		private TextView itemTitle;
		private TextView itemStatus;
		private ImageView ivIcon;
	}
	
}
