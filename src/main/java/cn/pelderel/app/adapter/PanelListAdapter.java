/*
 * Lists panel devices as scene slots. Each row's title is a scene number derived from the device
 * endpoint. If the device value finds a Pattern through DBClient, the row shows that scene's icon
 * and name; otherwise it shows the single-link icon. The database lookups use the DaoSession the
 * caller passes in.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.dao.DaoSession;

import java.util.List;

public class PanelListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Device> data;
	private int itemViewResource;
	private Context context;
	private DaoSession daoSession;

	public PanelListAdapter(Context mContext, DaoSession daoSession, List<Device> data,
			int resource) {
		this.mInflater = LayoutInflater.from(mContext);
		this.daoSession = daoSession;
		this.data = data;
		this.itemViewResource = resource;
		this.context = mContext;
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

	/**
	 * Every call inflates a fresh row and ignores convertView, so nothing from a recycled row
	 * carries over, at the cost of one inflation per bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(this.itemViewResource, null);
		Holder holder = new Holder();
		holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
		holder.ivSingleLink=(ImageView)convertView.findViewById(R.id.iv_single_link);
		holder.llScene=(LinearLayout)convertView.findViewById(R.id.ll_scene);
		holder.ivSceneIcon=(ImageView)convertView.findViewById(R.id.iv_scene_icon);
		holder.tvSceneName=(TextView)convertView.findViewById(R.id.tv_scene_name);
		
		Device device = data.get(position);
		// The title number is the endpoint minus 65, so endpoint 66 gives 情景1 and 67 gives 情景2.
		holder.itemTitle.setText("情景" + (device.getEndpoint()-65));
		
		// The pattern is looked up once for the test and again for use; a null value skips the
		// lookup and shows the single-link state.
		if(device.getValue()!=null&&DBClient.getPattern(daoSession, device.getValue())!=null) {
			Pattern pattern = DBClient.getPattern(daoSession, device.getValue());
			holder.llScene.setVisibility(View.VISIBLE);
			holder.ivSingleLink.setVisibility(View.GONE);
			// A null or empty image name falls back to eq_unknown; otherwise ResourceUtils picks a
			// small default drawable by name.
			if(pattern.getImage()!=null&&!StringUtils.isEmpty(pattern.getImage())) {
				holder.ivSceneIcon.setImageResource(ResourceUtils.getSmallDefaultDrawable(pattern.getImage()));
			} else {
				holder.ivSceneIcon.setImageResource(R.drawable.eq_unknown);
			}
			holder.tvSceneName.setText(pattern.getName());
			
		} else {
			holder.llScene.setVisibility(View.GONE);
			holder.ivSingleLink.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Only a local bundle of views here, since rows are never reused through the tag.
	 */
	static class Holder {
		private TextView itemTitle;
		private LinearLayout llScene;
		private ImageView ivSingleLink;
		private ImageView ivSceneIcon;
		private TextView tvSceneName;
	}
	
}
