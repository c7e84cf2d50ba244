/*
 * Feeds the add-device menu grid from Equipment beans. Each cell shows an icon whose resource id
 * is stored on the bean, together with the bean's name. Cells are reused through a Holder kept in
 * the view tag, so findViewById runs only when a cell is first inflated.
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
import cn.pelderel.app.bean.Equipment;

import java.util.ArrayList;

/**
 * 添加设备菜单的网格：每格一个图标和名称
 */
public class EquipmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Equipment> data;
	private int itemViewResource;

	public EquipmentAdapter(Context mContext, ArrayList<Equipment> data, int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Equipment equipment = data.get(position);
		// getImage is passed straight to setImageResource, so it holds a drawable resource id
		// rather than a path or URL.
		holder.itemImage.setImageResource(equipment.getImage());
		holder.itemTitle.setText(equipment.getName());
		return convertView;
	}

	static class Holder {
		private ImageView itemImage;
		private TextView itemTitle;
	}
}
