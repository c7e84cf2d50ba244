/*
 * Serializable wrapper around a public, initially empty HashMap of Gateway objects keyed by
 * string.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GatewayList implements Serializable {
	// 网关列表
	@SuppressWarnings("serial")
	public Map<String, Gateway> gMap = new HashMap<String, Gateway>();
}
