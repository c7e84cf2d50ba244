/*
 * Static client for the HTTP server, built on HttpURLConnection. open sets 20-second connect and
 * read timeouts, http_post sends form-encoded parameters, read accepts only HTTP 200 and buffers
 * the whole body, and http_get and http_post parse that body as a UTF-8 JSON object. Failures
 * surface as AppException: JSON errors are wrapped by parse, and I/O errors or non-200 responses
 * by network. Public calls wrap the JSON in User or Operation beans or read lists out of it, while
 * a few return null or an empty list instead of throwing.
 */
package cn.pelderel.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Icons;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.URLs;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.bean.Weather;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器的接口：参数以表单提交，服务器回传JSON（status、msg 由 Entity 读取）
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	/**
	 * Both values are in milliseconds, and the read timeout limits each wait for data rather than
	 * the whole download.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/** 区域、场景图标列表 */
	private static final String AREA_ICON_URL = URLs.PELDEREL_URL + "/api/system/icons/area";
	private static final String SCENE_ICON_URL = URLs.PELDEREL_URL + "/api/system/icons/scene";

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		return conn;
	}

	/**
	 * Keys are written as given, and only the values are URL-encoded after String.valueOf, so a
	 * null value is sent as the text null. For example, {name: "a b"} becomes name=a+b. Entries
	 * appear in the map's iteration order, which a HashMap leaves unspecified.
	 */
	private static String _MakeParams(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), UTF_8));
		}
		return sb.toString();
	}

	/** 读取回应，状态码不是200时视为网络异常 */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			// A non-200 status becomes an IOException naming the code and URL, so callers report
			// it as a network error. The finally block disconnects on this path as well.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + conn.getURL());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until the end of the stream, so the whole body is held in memory.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static JSONObject http_get(String url) throws AppException {
		try {
			return new JSONObject(new String(read(open(url)), UTF_8));
		} catch (JSONException e) {
			throw AppException.parse(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/** 以表单方式提交参数 */
	private static JSONObject http_post(String url, Map<String, Object> params) throws AppException {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body has to be written and closed before read, whose getResponseCode call then
			// fetches the reply.
			OutputStream out = conn.getOutputStream();
			out.write(_MakeParams(params).getBytes(UTF_8));
			out.close();
			return new JSONObject(new String(read(conn), UTF_8));
		} catch (JSONException e) {
			throw AppException.parse(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * Turns alternating key and value arguments into a map. Keys must be Strings, an odd count of
	 * arguments throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	private static Map<String, Object> params(Object... kv) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			params.put((String) kv[i], kv[i + 1]);
		return params;
	}

	/** 登录，被拒绝时返回的 User 带服务器的提示 */
	public static User login(AppContext appContext, String username, String pwd) throws AppException {
		// loginid and pwd are the server's form field names; AppContext reads the same loginid key
		// back for register and password reset.
		return new User(http_post(URLs.USER_LOGIN_URL, params("loginid", username, "pwd", pwd)));
	}

	public static User register(AppContext appContext, Map<String, Object> params) throws AppException {
		return new User(http_post(URLs.REGISTER_URL, params));
	}

	public static User resetPassword(AppContext appContext, Map<String, Object> params) throws AppException {
		return new User(http_post(URLs.RESET_PASSWORD_URL, params));
	}

	public static Operation changePassword(AppContext appContext, Map<String, Object> params) throws AppException {
		return new Operation(http_post(URLs.CHANGE_PASSWORD_URL, params));
	}

	/** 获取短信验证码 */
	public static Operation sendVerifyCode(String phone) throws AppException {
		return new Operation(http_post(URLs.GET_VERIFY_CODE_URL, params("phone", phone)));
	}

	public static Operation submitFeedback(String content, String uuid) throws AppException {
		return new Operation(http_post(URLs.FEEDBACK_URL, params("content", content, "uuid", uuid)));
	}

	public static Operation changeName(String name, String uuid) throws AppException {
		return new Operation(http_post(URLs.USER_CHANGENAME, params("name", name, "uuid", uuid)));
	}

	/**
	 * 上传头像，成功时返回图片在图片服务器上的路径，失败返回null
	 */
	public static String uploadHead(String filePath, String uuid) {
		try {
			File file = new File(filePath);
			// Reads the whole file into one array sized by file.length(). The loop repeats because
			// a single read can return fewer bytes than requested.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;)
				off += n;
			in.close();
			// The uuid travels URL-encoded in the query string, while the body is the raw file
			// bytes sent as image/jpeg.
			HttpURLConnection conn = open(URLs.USER_UPLOAD_HEAD + "?uuid=" + URLEncoder.encode(uuid, UTF_8));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			JSONObject json = new JSONObject(new String(read(conn), UTF_8));
			// A false status, and any exception from file access through JSON parsing, both end in
			// null.
			return json.optBoolean("status") ? json.optString("path") : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 绑定网关到用户 */
	public static Operation regBox(String uuid, String boxId, String phoneMac) throws AppException {
		return new Operation(http_post(URLs.USER_BOX_REG, params("uuid", uuid, "boxid", boxId, "mac", phoneMac)));
	}

	/** status为true表示已收藏 */
	public static Operation isDeviceFavorite(AppContext appContext, String uuid, Long devId, String hostid) throws AppException {
		// devId is a Long, so _MakeParams sends its decimal text, or the text null if it is null.
		return new Operation(http_post(URLs.USER_FAVORITE_CHECK, params("uuid", uuid, "devid", devId, "hostid", hostid)));
	}

	public static Operation setDeviceFavorite(String uuid, Device device, boolean favorite, String hostid) throws AppException {
		// The favorite flag is sent as the text true or false.
		return new Operation(http_post(URLs.USER_FAVORITE, params("uuid", uuid, "devid", device.getId(), "name",
				device.getName(), "favorite", favorite, "hostid", hostid)));
	}

	public static Operation cancleDeviceFavorite(String uuid, Device device, String hostid) throws AppException {
		return new Operation(http_post(URLs.USER_FAVORITE_CANCLE, params("uuid", uuid, "devid", device.getId(), "hostid", hostid)));
	}

	/**
	 * 我的收藏：服务器保存设备id，设备本身从本地数据库读取
	 */
	public static List<Device> getDeviceList(AppContext appContext, String uuid, String hostid) throws AppException {
		// A response without a list array gives an empty result instead of an error.
		JSONArray list = http_post(URLs.USER_FAVORITE_LIST, params("uuid", uuid, "hostid", hostid)).optJSONArray("list");
		List<Device> devices = new ArrayList<Device>();
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each entry's devid is looked up in the local database, and ids not found there are
			// skipped. A missing devid reads as 0 through optLong.
			Device device = DBClient.getDevice(AppContext.getDaoSession(appContext), list.optJSONObject(i).optLong("devid"));
			if (device != null)
				devices.add(device);
		}
		return devices;
	}

	/** 天气预报：results[0].weather_data[] */
	public static List<Weather> getWeather(AppContext appContext, String url) throws AppException {
		List<Weather> weathers = new ArrayList<Weather>();
		JSONArray results = http_get(url).optJSONArray("results");
		// Only the first result block is read, and a missing or empty results array gives an empty
		// list. For example, a weather_data array holding four days yields four Weather objects.
		JSONArray data = results == null || results.length() == 0 ? null : results.optJSONObject(0).optJSONArray("weather_data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			Weather w = new Weather();
			// optString returns an empty string for a missing field, so every Weather gets
			// non-null strings.
			w.setDate(o.optString("date"));
			w.setWeather(o.optString("weather"));
			w.setWind(o.optString("wind"));
			w.setTemperature(o.optString("temperature"));
			weathers.add(w);
		}
		return weathers;
	}

	/** 下载网络图片 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		try {
			byte[] data = read(open(url));
			// BitmapFactory returns null when the bytes cannot be decoded as an image, so a 200
			// response can still give null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static List<Icons> getAreaIconList(AppContext appContext) {
		return getIconList(AREA_ICON_URL);
	}

	public static List<Icons> getSceneIconList(AppContext appContext) {
		return getIconList(SCENE_ICON_URL);
	}

	/** 取不到时返回空列表 */
	private static List<Icons> getIconList(String url) {
		List<Icons> icons = null;
		try {
			// Any exception, including network and parse failures, is printed and leads to an
			// empty list, and so does a null result from the parser.
			icons = Icons.getIconListParse(http_get(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icons == null ? new ArrayList<Icons>() : icons;
	}
}
