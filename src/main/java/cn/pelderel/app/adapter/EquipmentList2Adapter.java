/*
 * Renders the devices of one list and picks each row's controls from the device's control type: a
 * switch for switch types, a seek bar area for dimming types, and a protect icon with status text
 * for security types. Toggling the switch sends a set-value command through ConnectKit, then
 * updates the Device object, the row icon and the stored record through DBClient using the
 * DaoSession fetched in the constructor. The seek bar only echoes its progress as a percentage and
 * sends nothing.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.dao.DaoSession;

import java.util.List;

/**
 * 显示某一回路的设备命令Adapter
 */
public class EquipmentList2Adapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	
	private DaoSession daoSession;
	public EquipmentList2Adapter(Context mContext,List<Device> data, int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
		
		// Fetched once here and reused by every switch click to store the new open state.
		daoSession = AppContext.getDaoSession(mContext);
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
		
		final Device device;
		final int dct;
		
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			
			holder.ivEquipIcon = (ImageView)convertView.findViewById(R.id.iv_equip_icon);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemSwitch = (CheckBox) convertView.findViewById(R.id.cb_switch);


			holder.ivProtect = (ImageView) convertView.findViewById(R.id.iv_protect);//安防锁
			holder.rlSeekbar = (RelativeLayout) convertView.findViewById(R.id.rl_seekbar);
			holder.tvSeekbarData = (TextView) convertView.findViewById(R.id.tv_seekbar_data);
			holder.sbSeekbar = (SeekBar) convertView.findViewById(R.id.sb_change_light);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status); //安防锁 状态
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		device = data.get(position);
		if (!StringUtils.isEmpty(device.getImage())) {
			holder.ivEquipIcon.setImageResource(ResourceUtils.getResIdFromPicName(device.getImage()));
		} else {
			holder.ivEquipIcon.setImageResource(R.drawable.eq_status_unknown);
		}
		
		holder.itemTitle.setText(device.getName()); //显示名字	
		
		dct = DeviceType.getControlTypeByDeviceType(device.getType());
		
		// 1: 开关类
		if (dct == DeviceType.DCT_SWITCH) {
			holder.itemSwitch.setVisibility(View.VISIBLE);
			// A null open flag is written back as false on the Device itself, so the setChecked
			// and setSelected calls below get a real value.
			if (device.getOpen() == null) {
				device.setOpen(false);
			}
			final CheckBox switchStatus = holder.itemSwitch;
			final ImageView icon = holder.ivEquipIcon;
			switchStatus.setChecked(device.getOpen());
			icon.setSelected(device.getOpen());
			switchStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// By the time onClick runs the CheckBox has already toggled, so isChecked
					// gives the state the user just asked for.
					boolean tag = switchStatus.isChecked();
					int type = DeviceType.getLightType(device.getType());
					// Plain switches send 1 for on and 0 for off; a dimming light sends 101 for on
					// and 102 for off, so turning a dimming light on sends 101.
					int value = tag ? 1 : 0;
					// 调光灯的开关命令值为 101/102
					if (type == DeviceType.LIGHT_DIMMING) {
						value = tag ? 101 : 102;
					}
					// The send's outcome is not consulted here, so the Device, the icon and the
					// stored record take the new state right after sending.
					ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), value));
					device.setOpen(tag);
					icon.setSelected(tag);
					DBClient.setOpen(daoSession, device, tag);
					
				}
				
			});

		} else {
			// Hiding the switch for other control types matters because a recycled row may last
			// have shown a switch device.
			holder.itemSwitch.setVisibility(View.GONE);
		}

		// 2: 调光类
		if (dct == DeviceType.DCT_DIMMING) {
			// The seek bar area is only shown or hidden here; its progress is neither read from
			// nor written to the device.
			holder.rlSeekbar.setVisibility(View.VISIBLE);
		} else {
			holder.rlSeekbar.setVisibility(View.GONE);
		}	

		// 3: 安防类
		if (dct == DeviceType.DCT_SECURITY) {
			// The status comes from two fields: state, compared against DS_STATE_DISARM,
			// DS_STATE_DEFENCE and DS_STATE_ALARM, and value, which falls back to
			// DS_STATE_NORMAL's state when null.
			holder.ivProtect.setVisibility(View.VISIBLE);
			int type = DeviceType.getSecurityType(device.getType());
			
			Integer value = device.getValue() == null ? DeviceState.DS_STATE_NORMAL.getState() : device.getValue();
			Integer state = device.getState(); 
			String stateValue = "";
			
			// 安防类型 3 为门锁
			if (state == null || state == DeviceState.DS_STATE_DISARM.getState()) {
				// A null state is handled like DS_STATE_DISARM: a door lock shows the unlock text
				// and icon, and any other security type shows the disarm text with the unprotected
				// icon.
				stateValue = DeviceState.DS_STATE_DISARM.getStateValue();
				if (type == DeviceType.SECURITY_DOOR_LOCK) {
					stateValue = DeviceState.DS_STATE_UNLOCK.getStateValue();
					holder.ivProtect.setImageResource(R.drawable.func_smart_unlock);
				} else {
					holder.ivProtect.setImageResource(R.drawable.unprotected_icon);
				}
			} else {
				// For door locks only state matters: DEFENCE shows the lock text and icon and
				// ALARM the alarm ones; any other state leaves stateValue empty and sets no icon.
				if (type == DeviceType.SECURITY_DOOR_LOCK) {
					if (state == DeviceState.DS_STATE_DEFENCE.getState()) {
						stateValue = DeviceState.DS_STATE_LOCK.getStateValue();
						holder.ivProtect.setImageResource(R.drawable.func_smart_lock);
					} else if (state == DeviceState.DS_STATE_ALARM.getState()) {
						stateValue = DeviceState.DS_STATE_ALARM.getStateValue();
						holder.ivProtect.setImageResource(R.drawable.sensor_alarming_button);
					}
					
				} else {
					// Other security types test value for alarm before looking at state, so a
					// sensor whose state is DEFENCE but whose value equals ALARM's state still
					// shows the alarm text and icon.
					if (value == DeviceState.DS_STATE_ALARM.getState()) {
						stateValue = DeviceState.DS_STATE_ALARM.getStateValue();
						holder.ivProtect.setImageResource(R.drawable.sensor_alarming_button);
					} else if (state == DeviceState.DS_STATE_DEFENCE.getState()) {
						stateValue = DeviceState.DS_STATE_DEFENCE.getStateValue();
						holder.ivProtect.setImageResource(R.drawable.protected_icon);
					} else if (value == DeviceState.DS_STATE_NORMAL.getState()) {
						stateValue = DeviceState.DS_STATE_NORMAL.getStateValue();
						holder.ivProtect.setImageResource(R.drawable.protected_icon);
					}
					
				}
			}
			

			holder.tvStatus.setText(stateValue);
		} else {
			holder.ivProtect.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind and writes into this row's own TextView, so the
		// text follows whichever device the recycled view now shows; progress 40 shows "40%".
		final TextView tvProgress = holder.tvSeekbarData;
		holder.sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvProgress.setText(progress + "%");
				
			}
		});
		return convertView;
	}
	static class Holder {
		private ImageView ivEquipIcon;
		private TextView itemTitle;
		private CheckBox itemSwitch;
		private RelativeLayout rlSeekbar;
		private TextView tvSeekbarData;
		private SeekBar sbSeekbar;
		private TextView tvStatus;   		//安防锁 状态
		private ImageView ivProtect;	//安防锁
	}

}
