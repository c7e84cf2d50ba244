/*
 * Lets the user mark at most one device in a list, showing the mark as a selected marker image and
 * reporting it to the caller's Handler under DEVICE_RESULT. checkboxMap holds each position's
 * marked flag and drives the marker on every bind, while lastChecked keeps the marker view set
 * last so it can be cleared at once. A tap on the marked row unmarks it and sends a message with
 * no device; a tap on any other row marks it and sends that Device as obj.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示所设备命令Adapter
 * 逻辑；
 * 1.通过handler回传当前选中的设备信息
 * 2.互斥的checkbox采用在前面固定图片的方法解决
 */
public class EquipmentListAdapter extends BaseAdapter{
	public static final int DEVICE_RESULT = 10;
	
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	
	/**
	 * resetMap fills it for positions 0 to size-1, so after the list grows it must be called again
	 * before the new rows are bound.
	 */
	private Map<Integer,Boolean> checkboxMap = null;
	private ImageView lastChecked; //记忆当前按钮
	
	private  Handler handler ;

	public EquipmentListAdapter(Context mContext, Handler handler, List<Device> data, int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		
		this.checkboxMap = new HashMap<Integer, Boolean>();
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
		
		this.handler = handler;
		// Must run after data is assigned, since resetMap iterates over it.
		resetMap();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemCheckbox = (ImageView) convertView.findViewById(R.id.cb_checkbox);
			
			holder.itemIcon =(ImageView)convertView.findViewById(R.id.iv_equip_icon);
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final Device device = data.get(position);
		holder.itemTitle.setText(device.getName()); //显示名字	
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.itemIcon.setImageResource(ResourceUtils.getResIdFromPicName(device.getImage()));
		} else {
			holder.itemIcon.setImageResource(R.drawable.eq_status_unknown);
		}
		
		final ImageView imageView = holder.itemCheckbox;
		// Unboxes the map's flag for this position, so every bound position needs an entry.
		imageView.setSelected(checkboxMap.get(position));
		
		holder.rlItem.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			
				// All flags are cleared and a redraw is requested first, so only the position
				// stored below stays marked once the rows rebind.
				resetMap();
				notifyDataSetChanged();
				
				// The tapped row keeps its own mark until the check below, so a second tap can clear it.
				if(lastChecked!=null&&lastChecked!=imageView){
					lastChecked.setSelected(false);
				}
				
				//如果点之前处于选中的状态，则给取消
				if(imageView.isSelected()){
					    imageView.setSelected(false);
					    // No device is chosen any more: the message carries none.
					    handler.sendMessage(handler.obtainMessage(DEVICE_RESULT));
				}else{
					imageView.setSelected(true);
					// Storing the position keeps the mark when notifyDataSetChanged rebinds the
					// rows.
					checkboxMap.put(position, true);
					lastChecked = imageView;
					//用于传递当前选中的设备信息
					Message msg = new Message();
					msg.what = DEVICE_RESULT;
					msg.obj = device;
					handler.sendMessage(msg);
				}

			}
		});	
		
		
		return convertView;
	}
	/**
	 * Sets every current position to unmarked; it only adds or overwrites keys, so entries for
	 * positions past a shrunken list remain in the map.
	 */
	public void resetMap(){
		for(int i=0;i<data.size();i++){
			checkboxMap.put(i, false);
		}
	}
	
	static class Holder {
		private TextView itemTitle;
		private ImageView itemCheckbox;
		private ImageView itemIcon;
		private RelativeLayout rlItem;
	}

}
