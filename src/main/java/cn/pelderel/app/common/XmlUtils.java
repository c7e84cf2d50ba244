/*
 * Converts between attribute maps and one-element XML strings. Incoming results have their marker
 * words stripped and their attributes split into a map. Outgoing requests are written as an
 * element named by an OperaterType, with each parameter as a quoted attribute.
 */
package cn.pelderel.app.common;

import cn.pelderel.app.api.protocol.core.OperaterType;

import java.util.HashMap;
import java.util.Map;

public class XmlUtils {

	/**
	 * 去掉 PELDEREL_START/PELDEREL_END标签
	 */
	public static String removeResultFlag(String result) {
		if (StringUtils.isEmpty(result))
			return "";
		result = result.replaceAll("PELDEREL_START", "");
		result = result.replaceAll("PELDEREL_END", "");
		return result;
	}
	/**
	 * 转化xml属性为map
	 */
	public static Map<String, String> getAttrsMap(String xml){
		if (StringUtils.isEmpty(xml)){
			return new HashMap<String, String>(0);
		}
		xml = xml.replace("<", "");
		xml = xml.replace("/>", "");
		// Each space-separated piece with exactly one '=' becomes an entry, and other pieces such
		// as the tag name are skipped; example: <r id="7"/> gives {id=7}.
		String[] s = xml.split(" ");
		Map<String, String> map = new HashMap<String, String>();
		for (String ss : s){
			String[] am = ss.split("=");
			if(am.length==2){
				map.put(am[0], am[1].replace("\"", ""));
			}
		}
		return map;
	}
	 /**
	  * 生成xml
	  */
	public static String xmlGenerator(OperaterType otype, Map<String, Object> params){
		if(otype == null || params == null) return "";
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(otype.getStrVal()).append(" ");
		// Attribute order follows the map's iteration order, and each value is written through its
		// toString.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(e.getKey()).append("=\"")
			.append(e.getValue()).append("\"")
			.append(" ");
		}
		sb.append("/>");
		return sb.toString();
	}
	
	/**
	  * 生成xml
	  */
	public static String xmlGenerator(OperaterType otype, Map<String, Object> params, String icmd){
		if(otype == null || params == null) return "";
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(otype.getStrVal()).append(" ");
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(e.getKey()).append("=\"")
			.append(e.getValue()).append("\"")
			.append(" ");
		}
		// The opening tag is closed with '>' and icmd is placed unchanged before the matching end
		// tag.
		sb.append(">");
		sb.append(icmd);
		sb.append("</"+otype.getStrVal()+">");
		return sb.toString();
	}
	
	/**
	 * Prints a sample self-closing WRITE element built from three fixed parameters.
	 */
	public static void main(String[] args){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("func", "adfasdfasdf");
		params.put("id", "00001");
		params.put("name", "你好");
		String x = xmlGenerator(OperaterType.WRITE, params);
		System.out.println(x);
	}

}
