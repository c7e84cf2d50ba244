/*
 * Fills a grid of rooms from District beans, showing each room's name and an icon that
 * ResourceUtils picks from the district's image value. It uses the same Holder pattern as the
 * other list adapters: views are found once per inflated cell and kept in the cell's tag.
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
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.ResourceUtils;

import java.util.List;

/**
 * 区域（房间）网格Adapter：显示房间名称和图标
 */
public class AreaAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<District> data;
	private int itemViewResource;

	public AreaAdapter(Context mContext,List<District> data,int resource) {
		mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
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
			// The layout passed to the constructor must contain item_title and item_image;
			// otherwise the Holder fields stay null and binding fails.
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// Positions map straight to list indexes, so the order of the caller's list is the grid
		// order.
		District district = data.get(position);
		holder.itemTitle.setText(district.getName());
		// 没有对应图标时 getBtnSmallAreaDrawable 返回默认图标
		holder.itemImage.setImageResource(ResourceUtils.getBtnSmallAreaDrawable(district.getImage()));
		return convertView;
	}

	static class Holder {
		private TextView itemTitle;
		private ImageView itemImage;
	}
}
