/*
 * Icon entries with an id and two names, plus a parser that turns a JSON object's icon_list array
 * into a list of them.
 */
package cn.pelderel.app.bean;

import cn.pelderel.app.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Icons implements Serializable {
	private String nameEn;
	private int id;
	private String nameCn;

	public Icons() {

	}
	
	public Icons(String nameEn, int id, String nameCn) {
		super();
		this.nameEn = nameEn;
		this.id = id;
		this.nameCn = nameCn;
	}
	
	/**
	 * Returns null for null input. If icon_list or any id, name_cn or name_en is missing or
	 * mistyped, the JSONException is printed and the icons read so far are returned: when the
	 * third entry lacks name_en, the list holds the first two.
	 */
	public static List<Icons> getIconListParse(JSONObject jsonObj) throws AppException {
		List<Icons> iconList;
		if (jsonObj == null) {
			iconList = null;
		} else {
			iconList = new ArrayList<Icons>();
			try {
				JSONArray jsonList = jsonObj.getJSONArray("icon_list");
				for (int i=0; i<jsonList.length(); ++i){
					JSONObject iconJson = jsonList.getJSONObject(i);
					Icons icon = new Icons();
					icon.setId(iconJson.getInt("id"));
					icon.setNameCn(iconJson.getString("name_cn"));
					icon.setNameEn(iconJson.getString("name_en"));
					
					iconList.add(icon);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return iconList;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

}
