/*
 * Reads user fields from JSON on top of Entity. optString and optInt give an empty string or 0 for
 * a missing key, and the password field is not read from JSON.
 */
package cn.pelderel.app.bean;

import org.json.JSONObject;

/**
 * 用户信息, status 与 message 由 Entity 读取
 */
@SuppressWarnings("serial")
public class User extends Entity {
	public String uuid;
	public String loginId;
	public String password;
	public int homeRole;
	public String name;
	public String bigIcon;

	public User() {
	}

	public User(JSONObject jsonObj) {
		super(jsonObj);
		// With a null object the strings stay null and homeRole stays 0.
		if (jsonObj != null) {
			uuid = jsonObj.optString("uuid");
			loginId = jsonObj.optString("loginId");
			homeRole = jsonObj.optInt("homeRole");
			name = jsonObj.optString("name");
			bigIcon = jsonObj.optString("bigIcon");
		}
	}
}
