/*
 * Lists cameras from the caller's list as rows; getView recycles rows through the Holder kept in
 * each view's tag and writes the camera name into the title.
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
import cn.pelderel.app.bean.Camera;

import java.util.List;

public class MonitorListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Camera> data;
	private int itemViewResource;
	private Context context;

	public MonitorListAdapter(Context mContext, List<Camera> data,
			int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
		this.context=mContext;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	/**
	 * Ids are positions, so they change when the list is reordered or items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * New rows are inflated and their views cached once; a recycled row reuses its Holder and only
	 * has its title rewritten.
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
			holder.tvOnOffLine=(TextView) convertView
					.findViewById(R.id.tv_on_off_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Camera camera = this.data.get(position);
		holder.itemTitle.setText(camera.getName());

		return convertView;
	}

	/**
	 * Cached child views of one camera row.
	 */
	static class Holder {
		private TextView itemTitle;
		private TextView tvOnOffLine;
		private ImageView ivIcon;
	}
}
