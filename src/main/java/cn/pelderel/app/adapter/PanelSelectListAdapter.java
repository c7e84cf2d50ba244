/*
 * Lists scenes (Pattern objects) as single-choice rows, with the row at lastCheckedIndex showing a
 * checked radio button. Tapping a row moves the choice there, redraws the list and sends a
 * TAG_SCENE_SELECT message carrying the Pattern to the caller's Handler. The choice is kept only
 * in this adapter and starts with no row chosen.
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
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

public class PanelSelectListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Pattern> data;
	private int itemViewResource;
	private Context context;
	private Handler handler;

	/**
	 * -1 means no row is chosen; since it stores a position, it points at a different scene if the
	 * list changes.
	 */
	private int lastCheckedIndex=-1;
	/**
	 * The what code the caller's handler checks for; msg.obj then holds the chosen Pattern.
	 */
	public static final int TAG_SCENE_SELECT = 20;
	
	public PanelSelectListAdapter(Context mContext, Handler handler, List<Pattern> data,
			int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
		this.handler = handler;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated anew on each call, so the radio state always comes from
		// lastCheckedIndex and never from a recycled row.
		convertView = mInflater.inflate(itemViewResource, null);
		Holder holder = new Holder();
		holder.rbScene = (RadioButton) convertView.findViewById(R.id.rb_scene); 
		holder.ivSceneIcon = (ImageView) convertView.findViewById(R.id.iv_scene_icon); 
		holder.tvSceneName = (TextView)  convertView.findViewById(R.id.tv_scene_name);

		final Pattern pattern = data.get(position);
		if(!StringUtils.isEmpty(pattern.getImage())) {
			holder.ivSceneIcon.setImageResource(ResourceUtils.getSmallDefaultDrawable(pattern.getImage()));
		} else {
			holder.ivSceneIcon.setImageResource(R.drawable.eq_unknown);
		}
		holder.tvSceneName.setText(pattern.getName());
		final RadioButton rb=holder.rbScene; 
		// Only the chosen position is checked, which clears the button in every other row when the
		// list redraws.
		if(lastCheckedIndex == position) {
			rb.setChecked(true);
		}else {
			rb.setChecked(false);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Order: store the choice, check this button at once, redraw so the other rows
				// come back unchecked, then notify the handler.
				lastCheckedIndex= position;
				rb.setChecked(true);
				notifyDataSetChanged();
				// A new Message is built for each tap; sendMessage queues it for the handler's
				// looper thread.
				Message msg = new Message();
				msg.obj = pattern;
				msg.what = TAG_SCENE_SELECT;
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}

	static class Holder {
		private ImageView ivSceneIcon;
		private TextView tvSceneName;
		private RadioButton rbScene;
	}

}
