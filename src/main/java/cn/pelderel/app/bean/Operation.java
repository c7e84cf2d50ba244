/*
 * Entity parsed from a JSON reply, holding only the inherited status and message.
 */
package cn.pelderel.app.bean;

import org.json.JSONObject;

/**
 * 开灯关灯信息，根据返回文字信息提示
 * 
 * 
 */
public class Operation extends Entity{
	public Operation(JSONObject jsonObj) {
		super(jsonObj);
	}

}
