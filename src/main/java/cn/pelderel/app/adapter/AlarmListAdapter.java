/*
 * Adapts a list of AlarmMessage beans to rows inflated from a layout id chosen by the caller,
 * which must contain the three TextViews looked up here. Views are reused through the Holder
 * pattern: the first inflation finds the TextViews and stores them as the row's tag, and later
 * calls read them back.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.AlarmMessage;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

/**
 * 报警列表适配器：每行显示设备名称、所在楼层区域和报警时间
 */
public class AlarmListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AlarmMessage> data;
	private int itemViewResource;

	public AlarmListAdapter(Context mContext, List<AlarmMessage> data, int resource) {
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
			// The row is inflated with a null parent, so the layout parameters on the row's root
			// element in XML are not applied.
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_alarm_name);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tv_alarm_area);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AlarmMessage alarm = data.get(position);
		holder.tvName.setText(alarm.getName());
		holder.tvArea.setText(alarm.getArea());
		// A missing tick is shown as an empty string instead of being passed to the formatter.
		holder.tvTime.setText(alarm.getTick() == null ? "" : StringUtils.formatTimePattern4(alarm.getTick()));
		return convertView;
	}

	static class Holder {
		private TextView tvName;
		private TextView tvArea;
		private TextView tvTime;
	}
}
