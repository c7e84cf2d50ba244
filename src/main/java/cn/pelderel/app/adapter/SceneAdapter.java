/*
 * Binds a list of Pattern objects to rows that each show a title and an image, and caches each
 * row's two views in a Holder tag so recycled rows skip the lookups. On every bind, the image
 * comes from the pattern's image key through ResourceUtils, or from a fixed scene drawable when
 * the key is empty. The image is marked selected only when the enable flag is non-null and true.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;

import java.util.List;

public class SceneAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<Pattern> data;
	private int itemViewResource;
	private Context context;
	private SharedPreferences shared;
	
	public SceneAdapter(Context mContext,List<Pattern> data,int resource) {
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
		return data.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Read before the row is inflated or recycled; a position outside the list throws from
		// List.get.
		Pattern pattern =data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
		    convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		holder.itemTitle.setText(pattern.getName());
		
		// StringUtils.isEmpty picks the branch, so an empty key never reaches ResourceUtils and
		// the row gets the default scene drawable instead.
		if(!StringUtils.isEmpty(pattern.getImage())){
			holder.itemImage.setImageResource(ResourceUtils.getBtnSceneDrawable(pattern.getImage()));			
		}else{
			holder.itemImage.setImageResource(R.drawable.btn_scene_status);
		}
		
		// A null enable flag counts as disabled. Both branches set the state because a recycled
		// row may still be selected from an earlier pattern.
		if(pattern.getEnable() != null && pattern.getEnable()){
			holder.itemImage.setSelected(true);
		}else{
			holder.itemImage.setSelected(false);
		}
		return convertView;
	}

	static class Holder {
		private TextView itemTitle;
		private ImageView itemImage;
	}
	
}
