/*
 * Collects cameras found on the local network as small maps of name and id, and shows them as rows
 * of "name  id". Every read and write of cameraList synchronizes on the adapter, so a search
 * thread can add entries while the UI counts and binds rows.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 局域网搜索到的摄像头列表。AddCamera由摄像头SDK的搜索线程调用，所以列表访问都加锁。
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> cameraList = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public synchronized int getCount() {
		return cameraList.size();
	}

	public Object getItem(int position) {
		return getItemContent(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_textview_item, null);
		}
		Map<String, Object> map = getItemContent(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.item_title);
		// A missing key prints as the text null.
		tvTitle.setText(map.get("camera_name") + "  " + map.get("cameraid"));
		return convertView;
	}

	public synchronized Map<String, Object> getItemContent(int position) {
		// A position out of range gives null instead of throwing.
		if (position < 0 || position >= cameraList.size()) {
			return null;
		}
		return cameraList.get(position);
	}

	/**
	 * 已有相同ID的摄像头时返回false
	 */
	public synchronized boolean AddCamera(String mac, String name, String did) {
		// Duplicates are detected by camera id alone, so a camera found again under a new name
		// keeps its first name.
		for (Map<String, Object> map : cameraList) {
			if (did.equals(map.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_name", name);
		map.put("cameraid", did);
		cameraList.add(map);
		return true;
	}

	public synchronized void ClearAll() {
		cameraList.clear();
	}
}
