/*
 * Shows the available themes as rows with a title, a preview image and a "using" marker, and reads
 * the chosen theme from the app's shared preferences. The marker appears on a row whose style
 * resource id equals the stored pelderel_theme value, which defaults to R.style.theme_default.
 * Rows are recycled through a Holder tag, so every bind sets the marker's visibility explicitly.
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

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.ThemeLibrary;

import java.util.List;

public class ThemeLibraryAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<ThemeLibrary> data;
	private int itemViewResource;
	private Context context;
	private int theme;
	private SharedPreferences shared;
	public ThemeLibraryAdapter(Context mContext,List<ThemeLibrary> data,int resource) {
		shared = AppConfig.getSharedPreferences(mContext);
		// The stored theme is read once here, so a later change to pelderel_theme is not reflected
		// until a new adapter is built.
		theme = shared.getInt("pelderel_theme", R.style.theme_default);	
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
		ThemeLibrary themeLibrary = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.itemUsingbar = (ImageView) convertView.findViewById(R.id.iv_using_bar);
		    convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		  
		holder.itemTitle.setText(themeLibrary.getTitle());
		// getImage is used directly as a drawable resource id.
		holder.itemImage.setImageResource(themeLibrary.getImage());
		if(theme == themeLibrary.getStyle()){
			holder.itemUsingbar.setVisibility(ImageView.VISIBLE);
		} else {
			holder.itemUsingbar.setVisibility(ImageView.GONE); // 复用的行可能带着使用标记
		}
		// A pelderel_theme_index of -1 hides the using bar on every row, overriding the style match
		// above. A missing index reads as 0.
		if(shared.getInt("pelderel_theme_index", 0) == -1){
			holder.itemUsingbar.setVisibility(ImageView.GONE);
		}
		return convertView;
	}

	/**
	 * Cached views of one row, kept in its tag for recycling.
	 */
	static class Holder {
		private TextView itemTitle;
		private ImageView itemImage;
		private ImageView itemUsingbar;
	}
	
}
