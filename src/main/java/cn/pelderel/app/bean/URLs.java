/*
 * Builds the server endpoint addresses the app calls by joining a scheme, a host base and a path,
 * plus one third-party weather query address; all members are compile-time string constants.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

public class URLs implements Serializable {
	public final static String HTTP = "http://";

	public final static String HOST = HTTP + "www.app-server.example:8090/pelderel";

	public final static String PELDEREL_URL = HTTP + "app-server.example:8090/pelderel";
	public final static String PELDEREL_URL_API_HOST = "app-server.example:8090/pelderel/api";

	public final static String USER_LOGIN_URL = PELDEREL_URL + "/api/user/login";// 用户登陆
	public final static String GET_VERIFY_CODE_URL = PELDEREL_URL + "/api/user/vcode";// 获取验证码
	public final static String REGISTER_URL = PELDEREL_URL + "/api/user/register";// 注册用户
	public final static String RESET_PASSWORD_URL = PELDEREL_URL
			+ "/api/user/resetpwd";// 重置密码
	public final static String CHANGE_PASSWORD_URL = PELDEREL_URL
			+ "/api/user/changepwd";// 修改密码
	public final static String FEEDBACK_URL = PELDEREL_URL
			+ "/api/system/feedback";// 反馈意见
	/**
	 * Built on HOST, not PELDEREL_URL, unlike the other API paths here.
	 */
	public final static String UPDATE_VERSION = HOST
			+ "/api/system/update";// 升级
	public final static String SERVICE_PROTOCAL = PELDEREL_URL
			+ "/api/service/getServiceProtocol";// 服务协议

	public final static String USER_CHANGENAME = PELDEREL_URL
			+ "/api/user/changename";// 修改用户名
	public final static String USER_UPLOAD_HEAD = PELDEREL_URL
			+ "/api/user/upimg";// 修改用户头像
	public final static String USER_BOX_REG = PELDEREL_URL
			+ "/api/user/box/reg";// 注册设备
	
	public final static String USER_FAVORITE_LIST = PELDEREL_URL
			+ "/api/user/favorite/list";// 获取我的收藏列表
	public final static String USER_FAVORITE = PELDEREL_URL
			+ "/api/user/favorite/add";// 添加收藏
	public final static String USER_FAVORITE_CHECK = PELDEREL_URL
			+ "/api/user/favorite/check";// 检查是否收藏
	public final static String USER_FAVORITE_CANCLE = PELDEREL_URL
			+ "/api/user/favorite/delete";// 取消收藏
	
	
	/**
	 * Ends with "location=", so callers append the URL-encoded city name directly, as
	 * CityWeatherHelper.getWeather does.
	 */
	public static final String WEATHER = "http://api.map.baidu.com/telematics/v3/weather?output=json&ak=YOUR_BAIDU_MAP_AK&location=";

}
