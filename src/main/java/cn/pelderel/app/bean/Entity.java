/*
 * Base class for beans built from a JSON reply: the JSONObject constructor copies the reply's
 * status and msg into public fields, and sets a fixed parse-error message when the object is null.
 */
package cn.pelderel.app.bean;

import android.util.Log;

import org.json.JSONObject;

/**
 * 实体父类
 * 
 */
public abstract class Entity extends Base {
	protected String cacheKey;// 缓存key

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/** 解析异常 */
	private static final String MSG_ERROR = "网络回传数据解析异常";

	public boolean status = false;
	public String message = "";

	public Entity() {

	}

	public Entity(JSONObject jsonObj) {
		// 如果转换异常则报网络回传数据解析异常
		if (jsonObj == null || !initBase(jsonObj)) {
			message = MSG_ERROR;
		}
	}

	/**
	 * 基本json信息json转换
	 */
	public boolean initBase(JSONObject jsonObj) {
		boolean flag = false;
		// Returns false only for null input; a missing status or msg gives false and an empty
		// string, and a caught exception is logged while still returning true.
		if (jsonObj != null) {
			flag = true;
			try {
				status = jsonObj.optBoolean("status");
				message = jsonObj.optString("msg");
			} catch (Exception e) {
				Log.e(MSG_ERROR, e.getMessage());
			}
		}
		return flag;
	}
}
