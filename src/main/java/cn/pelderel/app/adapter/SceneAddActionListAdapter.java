/*
 * Shows a LinkedList of maps as rows and uses each map's "name" entry as the row title. The layout
 * is inflated only when no view is recycled. The Holder tag caches the title plus the switch,
 * protect button, seekbar and radio group views, though getView sets only the title. Each element
 * must be a Map<String, Object> with a non-null "name" value, or the unchecked cast or the
 * toString call throws.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.R;

import java.util.LinkedList;
import java.util.Map;

public class SceneAddActionListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Raw list; each element is cast to Map<String, Object> when its row is bound.
	 */
	private LinkedList data;
	private int itemViewResource;
	private Context context;
	
	public SceneAddActionListAdapter(Context mContext,LinkedList data,int resource) {
		mInflater = LayoutInflater.from(mContext);		
		this.data = data;
		this.itemViewResource = resource;
		this.context=mContext;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			holder.itemSwitch = (CheckBox) convertView.findViewById(R.id.cb_switch);
			holder.ibProtect = (ImageButton) convertView.findViewById(R.id.ib_protect);
			holder.rlSeekbar = (RelativeLayout) convertView.findViewById(R.id.rl_seekbar);
			holder.tvSeekbarData = (TextView) convertView.findViewById(R.id.tv_seekbar_data);
			holder.sbSeekbar = (SeekBar) convertView.findViewById(R.id.sb_change_light);
			holder.rlProtectItems = (RelativeLayout) convertView.findViewById(R.id.rl_protect_items);
			holder.rgProtect = (RadioGroup) convertView.findViewById(R.id.rg_protect);
		    convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// LinkedList.get walks from the nearer end, so each bind costs time in proportion to the
		// list's length.
		Map<String, Object> map= (Map<String, Object>) data.get(position);
		holder.itemTitle.setText(map.get("name").toString());
		return convertView;
	}
	/**
	 * Cached views of one row, stored as the row's tag so a recycled view skips the findViewById
	 * calls.
	 */
	static class Holder {
		private TextView itemTitle;
		private CheckBox itemSwitch;
		private ImageButton ibProtect;
		private RelativeLayout rlSeekbar;
		private TextView tvSeekbarData;
		private SeekBar sbSeekbar;
		private RelativeLayout rlProtectItems;
		private RadioGroup rgProtect;
	}
}
