/*
 * Lists Device objects so the user can pick one device as a scene action and set the value that
 * action will apply. DeviceType maps each device type to a control type, which decides the row's
 * control: a switch check box, a dimming seekbar, or a protect button with a defence/disarm radio
 * group. Each control writes its choice straight into the Device. Tapping a row selects it, clears
 * the last chosen image, and posts DEVICE_RESULT to the handler with the device, or with no object
 * when the tap clears the selection. checkboxMap and valueSet hold per-position state that lasts
 * across binds.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.bean.DeviceType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneDialogAddActionListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	private Handler handler;
	/**
	 * The what code of every row-tap message; the receiver finds the chosen Device in obj, or null
	 * when the selection was cleared.
	 */
	public final static int DEVICE_RESULT=10;
	/**
	 * Maps each position to its selected flag. getView unboxes it as a boolean, so every bound
	 * position needs an entry, which resetMap provides by writing false for each current position.
	 */
	private Map<Integer, Boolean> checkboxMap = null;
	/**
	 * Image of the row selected most recently, used to unselect it directly when a different row
	 * is tapped.
	 */
	private ImageView lastChecked;
	// Positions whose device already holds its default value; a later bind keeps what the user set.
	private Set<Integer> valueSet = new HashSet<Integer>();
	
	public SceneDialogAddActionListAdapter(Context mContext,Handler handler,List<Device> data,int resource) {
		mInflater = LayoutInflater.from(mContext);	
		checkboxMap= new HashMap<Integer, Boolean>();
		this.data = data;
		this.itemViewResource = resource;
		this.context=mContext;
		this.handler=handler;
		// Must run after data is assigned, since it loops over data.size().
		resetMap();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(itemViewResource, null);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemCheckbox = (ImageView) convertView.findViewById(R.id.cb_checkbox);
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
		final Device device = data.get(position);
		
		final RelativeLayout rlProtect = holder.rlProtectItems;
		final ImageButton ibPro = holder.ibProtect;
		final ImageView ivCheckbox=  holder.itemCheckbox;
		final TextView tvProgress = holder.tvSeekbarData;
		// For example, a type that maps to DCT_DIMMING shows the seekbar, hides the switch, and
		// gets a first value of 50.
		int dct = DeviceType.getControlTypeByDeviceType(device.getType());
		holder.itemTitle.setText(device.getName());
		// control type 1: switch, 2: dimmer, 3/4: protection
		if(dct == DeviceType.DCT_SWITCH){
			holder.itemSwitch.setVisibility(RelativeLayout.VISIBLE); 
			holder.rlSeekbar.setVisibility(RelativeLayout.GONE); 
			// HashSet.add returns true only the first time a position is seen, so the default is
			// written once. For a switch at position 3, the first bind sets 0, and a later rebind
			// after the user turned it on keeps 1.
			if(valueSet.add(position)) device.setValue(0);
			ibPro.setVisibility(RelativeLayout.GONE); 
		}else if(dct == DeviceType.DCT_DIMMING){
			holder.rlSeekbar.setVisibility(RelativeLayout.VISIBLE); 
			holder.itemSwitch.setVisibility(RelativeLayout.GONE); 
			if(valueSet.add(position)) device.setValue(50);
			// INVISIBLE keeps the button's space in the row, while GONE in the other branches
			// frees it.
			ibPro.setVisibility(RelativeLayout.INVISIBLE); 
		}else if(dct == DeviceType.DCT_LOCK || dct == DeviceType.DCT_SECURITY){
			ibPro.setVisibility(RelativeLayout.VISIBLE); 
			holder.rlSeekbar.setVisibility(RelativeLayout.GONE); 
			holder.itemSwitch.setVisibility(RelativeLayout.GONE); 
			if(valueSet.add(position)) device.setValue(DeviceState.DS_STATE_DISARM.getState());
		}
		// Restores the highlight when a row is rebound; after a tap, the map holds true only for
		// the tapped position.
		ivCheckbox.setSelected(checkboxMap.get(position));
		holder.rlItem.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Clears every position's flag and schedules a redraw, then toggles this row's
				// image directly. Only a newly selected row is recorded in checkboxMap and sent to
				// the handler; deselecting sends a message with no device.
				resetMap();
				// The redraw runs later on the UI thread, so it sees the checkboxMap entry written
				// below, while the direct setSelected calls give immediate feedback.
				notifyDataSetChanged();
				if(lastChecked!=null && lastChecked!=ivCheckbox){
					lastChecked.setSelected(false);
				}
				if(ivCheckbox.isSelected()){
					ivCheckbox.setSelected(false);
					// obtainMessage(int) takes a pooled message with only what set, so obj is
					// null.
					handler.sendMessage(handler.obtainMessage(DEVICE_RESULT));
				}else{
					ivCheckbox.setSelected(true);
					checkboxMap.put(position, true);
					lastChecked=ivCheckbox;
					// Both paths send DEVICE_RESULT; this one attaches the device so the receiver
					// knows which action was chosen.
					Message msg= new Message();
					msg.what=DEVICE_RESULT;
					msg.obj=device;
					handler.sendMessage(msg);
				}
			}
		});
		
		// Each press toggles the protection panel between shown and gone.
		ibPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rlProtect.getVisibility() == View.VISIBLE){
					rlProtect.setVisibility(View.GONE);
				}else{
					rlProtect.setVisibility(View.VISIBLE);
				}
			}
		});
		// Listeners are replaced on every bind, so a recycled row's controls write to the device
		// bound now rather than the previous one.
		holder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				if(isChecked){
					// Checked stores 1 and unchecked stores 0, the same scale as the default 0 set
					// on first bind.
					device.setValue(1);
				}else{
					device.setValue(0);
				}
			}
		});	
		holder.sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvProgress.setText(progress+"%");
				// Progress becomes the device value directly, e.g. 75 shows "75%" and stores 75.
				device.setValue(progress);
			}
		});
		holder.rgProtect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the defence button, including -1 after clearCheck,
				// stores the disarm state and the unprotected icon.
				if(checkedId == R.id.rb_protect_defence){
					ibPro.setBackgroundResource(R.drawable.protected_icon);
					device.setValue(DeviceState.DS_STATE_DEFENCE.getState());
				}else{
					ibPro.setBackgroundResource(R.drawable.unprotected_icon);
					device.setValue(DeviceState.DS_STATE_DISARM.getState());
				}
				// Hides the choice panel once a choice is made.
				rlProtect.setVisibility(View.GONE);
			}
		});
		return convertView;
	}
	
	static class Holder {
		private RelativeLayout rlItem;
		private TextView itemTitle;
		private ImageView itemCheckbox;
		private CheckBox itemSwitch;
		private ImageButton ibProtect;
		private RelativeLayout rlSeekbar;
		private TextView tvSeekbarData;
		private SeekBar sbSeekbar;
		private RelativeLayout rlProtectItems;
		private RadioGroup rgProtect;
	}

	/**
	 * Writes false for positions 0 to size-1 only; entries at or past the current size are left as
	 * they are.
	 */
	public void resetMap(){
		for(int i=0; i<data.size(); i++){
			checkboxMap.put(i, false); 
		}
	}
	
}
