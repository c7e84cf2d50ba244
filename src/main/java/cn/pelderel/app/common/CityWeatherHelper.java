/*
 * Fetches a weather forecast for a city and maps weather descriptions to drawable resources.
 * getWeather appends the URL-encoded city name to URLs.WEATHER and hands the address to ApiClient,
 * printing any failure and returning null. getWeatherIcon reduces a compound description to one
 * condition and looks it up in a static map that is filled on first use.
 */
package cn.pelderel.app.common;

import android.text.TextUtils;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.bean.URLs;
import cn.pelderel.app.bean.Weather;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class CityWeatherHelper {
	
	/**
	 * Filled lazily on the first non-empty getWeatherIcon call, then reused for the life of the
	 * process.
	 */
	private static HashMap<String, Integer> weatherIcon;

	/**
	 * 获取天气（定位到的城市，尚无城市时为宁波）
	 * 
	 * @param cityName城市名称
	 * @param appContext
	 * @return
	 */
	public static List<Weather> getWeather(String cityName, AppContext appContext) {

		// Stays null when the request throws, so callers must handle a null list.
		List<Weather> weathers = null;
		String url = null;
		try {
			// An empty or null name falls back to "宁波"; the name is percent-encoded as UTF-8 after
			// "location=".
			url = URLs.WEATHER + URLEncoder.encode(StringUtils.isEmpty(cityName) ? "宁波" : cityName,"utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			weathers = ApiClient.getWeather(appContext, url);
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		return weathers;
	}
	
	/**
	 * 
	 * 返回字节数组
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1. It closes the input stream, so
		// the caller must not reuse it.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = inStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inStream.close();
		return bout.toByteArray();
	}
	
	/**
	 * 获取天气图片
	 * @param weather
	 * @return
	 */
	public static int getWeatherIcon(String weather){
		// Also the result for an empty description or one with no entry in the map.
		int weatherRes = R.drawable.w_qingtian;
		if (!TextUtils.isEmpty(weather)) {
			String[] ss = {"晴", "晴"};//默认为晴天
			// For a change over time the first part is kept, e.g. "小雨转多云" becomes "小雨".
			if (weather.contains("转")) {
				ss = weather.split("转");
				weather = ss[0];
			}
			// For a range the second part is kept, e.g. "小到中雨" becomes "中雨". This runs after the
			// "转" step, so "小雨到中雨转阴" becomes "中雨".
			if (weather.contains("到")) {
				ss = weather.split("到");
				weather = ss[1];
			}
			
			if (weatherIcon == null || weatherIcon.isEmpty()) {
				weatherIcon = initWeatherIconMap();
			}
			
			// Only exact matches after the reduction hit; any other text keeps the default icon.
			if (weatherIcon.containsKey(weather)) {
				weatherRes = weatherIcon.get(weather);
			}
		}
		
		return weatherRes;
	}
	
	/**
	 * 初始化map
	 * @return
	 */
	private static HashMap<String, Integer> initWeatherIconMap() {
		// A map that is already filled is returned unchanged.
		if(weatherIcon == null || weatherIcon.isEmpty()){
			weatherIcon = new HashMap<String, Integer>();
			weatherIcon.put("暴雪", R.drawable.w_daxue);
			weatherIcon.put("暴雨", R.drawable.w_baoyu);
			// Several descriptions share one icon, e.g. all heavy-rain grades map to w_baoyu.
			weatherIcon.put("大暴雨", R.drawable.w_baoyu);
			weatherIcon.put("大雪", R.drawable.w_daxue);
			weatherIcon.put("大雨", R.drawable.w_dayu);
			weatherIcon.put("多云", R.drawable.w_duoyun);
			weatherIcon.put("雷阵雨", R.drawable.w_leizhenyu);
			weatherIcon.put("雷阵雨伴有冰雹", R.drawable.w_leizhenyu);
			weatherIcon.put("晴", R.drawable.w_qingtian);
			weatherIcon.put("沙尘暴", R.drawable.w_shachenbao);
			weatherIcon.put("浮尘", R.drawable.w_shachenbao);
			weatherIcon.put("扬沙", R.drawable.w_yangsha);
			weatherIcon.put("强沙尘暴", R.drawable.w_shachenbao);
			weatherIcon.put("特大暴雨", R.drawable.w_baoyu);
			weatherIcon.put("雾", R.drawable.w_wu);
			weatherIcon.put("霾", R.drawable.w_wu);
			weatherIcon.put("小雪", R.drawable.w_xiaoxue);
			weatherIcon.put("小雨", R.drawable.w_xiaoyu);
			weatherIcon.put("阴", R.drawable.w_yintian);
			weatherIcon.put("雨夹雪", R.drawable.w_yujiaxue);
			weatherIcon.put("阵雪", R.drawable.w_zhenxue);
			weatherIcon.put("阵雨", R.drawable.w_zhenyu);
			weatherIcon.put("中雪", R.drawable.w_zhongxue);
			weatherIcon.put("中雨", R.drawable.w_zhongyu);			
			return weatherIcon;
		}else {
			return weatherIcon;
		}	
	}
	
	
}
