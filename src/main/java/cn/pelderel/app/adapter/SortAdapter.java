/*
 * Feeds a city list to a ListView with letter headers, and puts a location row built from
 * AppContext properties ahead of the caller's cities. Position 0 uses its own layout and view
 * type. Every other row shows the city name and, if it is the first of its letter group, the
 * upper-cased first letter of its pinyin. A section number is the char code of that letter, and
 * getPositionForSection scans for the first matching row, so headers group correctly only when the
 * caller's list is sorted by pinyin. updateListView rebuilds the wrapped list, location row
 * included, and redraws.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 *  城市列表适配器，按拼音首字母分组，第一项为当前定位城市。
 * */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<City> list = null;
	private Context mContext;
	/**
	 * Two view types, 1 for the location row and 0 for cities; getViewTypeCount returns it so the
	 * ListView keeps separate recycle pools and a convertView always matches its row's layout.
	 */
	final int VIEW_TYPE = 2;
	private AppContext appContext;

	

	public SortAdapter(Context mContext, List<City> list) {
		this.appContext = (AppContext) mContext.getApplicationContext();
		this.mContext = mContext;
		// The given list is not kept; the adapter holds a new list with the location entry first.
		this.list = initCityList(list);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<City> list) {
		this.list = initCityList(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public int getItemViewType(int position) {
		int typeIndex = 0;
		if (position == 0) {
			typeIndex = 1;
		} else {
			typeIndex = 0;
		}
		return typeIndex;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public View getView(int position, View view, ViewGroup parent) {

		int viewType = getItemViewType(position);

		// 设置当前地址
		if (viewType == 1) {
			LocationViewHolder topViewHolder;
			if (view == null) {
				topViewHolder = new LocationViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.cityselect_frist_item, null);
				topViewHolder.tvAlpha = (TextView) view
						.findViewById(R.id.alpha);
				topViewHolder.tvLoationTitle = (TextView) view
						.findViewById(R.id.lng_city);
				view.setTag(topViewHolder);
			} else {
				topViewHolder = (LocationViewHolder) view.getTag();
			}

			// When local_city is null, the row shows a fixed fallback string. Otherwise the stored
			// name is also written into the position-0 City, so getItem(0) returns it.
			String cityName = appContext.getProperty("local_city");
			if (cityName == null) {
				cityName = "\u5b9a\u4f4d\u5931\u8d25";
			}else{
				City city =list.get(position);
				city.setName(cityName);
			}
			topViewHolder.tvLoationTitle.setText(cityName);
			topViewHolder.tvAlpha.setVisibility(View.VISIBLE);
			topViewHolder.tvAlpha.setText("\u5b9a\u4f4d\u57ce\u5e02");
		
		} else {
			City mContent = list.get(position);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.cityselect_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// 根据position获取分类的首字母的Char ascii值

			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// Only the group's first row shows the letter; the GONE branch also clears a
				// header left on a recycled view.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getPinyi().toUpperCase()
						.substring(0, 1));
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(this.list.get(position).getName());
		}
		return view;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Needs a non-empty pinyin; an empty one makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		return list.get(position).getPinyi().toUpperCase()
				.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Starts at 1 to skip the location row, and returns -1 when no row has that letter, e.g.
		// section 'Z' with no Z city.
		for (int i = 1; i < getCount(); i++) {
			String sortStr = list.get(i).getPinyi();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Trims, then takes the first character; a blank string throws from substring. Letters A
		// to Z are kept, and anything else, such as a digit, gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	static final class LocationViewHolder {
		TextView tvAlpha;
		TextView tvLoationTitle;
	}
	
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
	
    private List<City> initCityList(List<City> list) {
    	List<City> addList=new ArrayList<City>();
		// Both coordinate properties must be numeric strings; Double.parseDouble throws on null or
		// other text, so construction fails before any row exists.
		double currentLatitude = Double.parseDouble(appContext.getProperty("current_latitude"));
    	double currentLongitude = Double.parseDouble(appContext.getProperty("current_longitude"));
    	// May be null, in which case getView shows the fallback text for the location row.
    	String cityName = appContext.getProperty("local_city");
    	City c = new City(cityName,"",currentLatitude,currentLongitude);
    	addList.add(c);
    	addList.addAll(list);
		return addList;
	}
}
