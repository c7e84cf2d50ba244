/*
 * Lists Device objects as rows whose visible controls depend on the device's type. Type 1 reveals
 * the on/off check box, type 2 the seekbar area, and type 4 the protect button. Each row gets a
 * click on the protect button that reveals the protection choices, and a seekbar listener that
 * echoes progress as a percentage label. No device value is written here; the controls only change
 * what the row displays.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Device;

import java.util.List;

public class SceneAddLinkActionListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	
	public SceneAddLinkActionListAdapter(Context mContext,List<Device> data,int resource) {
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
		// a new row view is inflated for every position, convertView is not reused
		View view = mInflater.inflate(itemViewResource, null);
		// Filled but not set as the view's tag, since the view is not reused.
		Holder holder = new Holder();
		holder.ivLinkIcon =(ImageView) view.findViewById(R.id.iv_link_icon);
		holder.itemTitle = (TextView) view.findViewById(R.id.item_title);
		holder.itemSwitch = (CheckBox) view.findViewById(R.id.cb_switch);
		holder.ibProtect = (ImageButton) view.findViewById(R.id.ib_protect);
		holder.rlSeekbar = (RelativeLayout) view.findViewById(R.id.rl_seekbar);
		holder.tvSeekbarData = (TextView) view.findViewById(R.id.tv_seekbar_data);
		holder.sbSeekbar = (SeekBar) view.findViewById(R.id.sb_change_light);
		holder.rlProtectItems = (RelativeLayout) view.findViewById(R.id.rl_protect_items);
		holder.rgProtect = (RadioGroup) view.findViewById(R.id.rg_protect);
		Device device = data.get(position);
		holder.itemTitle.setText(device.getName());
		// device type 1: switch, 2: dimmer, 4: guard
		if(device.getType() == 1){
			holder.itemSwitch.setVisibility(RelativeLayout.VISIBLE);
		}else if(device.getType() == 2){
			holder.rlSeekbar.setVisibility(RelativeLayout.VISIBLE);
		}
		// Final locals let the anonymous listeners below reach this row's own views.
		final RelativeLayout rlProtect = holder.rlProtectItems;
		final ImageButton ibPro = holder.ibProtect;
		if(device.getType() == 4){
			holder.ibProtect.setVisibility(RelativeLayout.VISIBLE);
		}
		ibPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rlProtect.setVisibility(View.VISIBLE);
			}
		});
		final RelativeLayout protectItems = holder.rlProtectItems;
		holder.ibProtect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				protectItems.setVisibility(View.VISIBLE);
			}
		});
		// The label follows the thumb live, e.g. progress 35 shows "35%"; the value is not stored
		// on the Device.
		final TextView tvProgress = holder.tvSeekbarData;
		holder.sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvProgress.setText(progress+"%");
			}
		});
		return view;
	}
	/**
	 * Holds the looked-up views of one row; ivLinkIcon is found but not changed by getView.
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
		private ImageView ivLinkIcon;
	}
}
