/*
 * Resolves resource ids by name and loads raw text and XML parsers from them. Drawable and raw ids
 * come from reflection on the generated R.raw and R.drawable classes, while the text and XML
 * loaders go through Resources.getIdentifier. A reflection lookup returns 0 when no field has that
 * name, and several drawable helpers replace that 0 with a fallback image. The prefix and suffix
 * constants are joined to a caller's name to form the field name being searched.
 */
package cn.pelderel.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import cn.pelderel.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 加载静态文件
 */
public class ResourceUtils {

	public static final String ICON_SMALL_DEFAULT = "_small_default";// 结尾
	public static final String ICON_SMALL_SELECTED = "_small_selected";// 结尾
	public static final String ICON_DEFAULT = "_default";// 结尾
	public static final String ICON_SELECTED = "_selected";// 结尾
	public static final String ICON_BTN_SMALL = "btn_small_";// 开头
	public static final String ICON_BTN_SMALL_AREA = "btn_small_area_";// 开头
	public static final String ICON_BTN_SCENE = "btn_scene_";// 开头
	public static final String ICON_BTN_AREA = "btn_area_";// 开头
	public static final String RAW = "raw";// 资源类型
	public static final String XML = "xml";// 资源类型

	// 通过反射按名称查找 R.raw 中的资源id，找不到返回0
	public static int getDeviceTypeFromName(String devicetype) {
		try {
			Class<R.raw> raw = R.raw.class;
			Field field = raw.getField(devicetype);
			// The R fields are static, so getInt ignores its argument and simply returns the id
			// constant.
			return field.getInt(field.getName());
		} catch (Exception e) {
			Log.e("ERROR", "PICTURE NOT\u3000FOUND！");
			return 0;
		}
	}

	/** 获取应用资源 **/
	private static Resources getResource(Context ctx) {
		String packageName = ctx.getPackageName();
		Resources resources = null;
		try {
			resources = ctx.getPackageManager().getResourcesForApplication(
					packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return resources;
	}

	private static int getResourceInt(Context ctx, String keyname, String type) {
		String packagename = ctx.getPackageName();
		Resources res = getResource(ctx);
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return res.getIdentifier(keyname, type, packagename);
	}

	// 根据名称读取raw文件
	public static String getRaw(Context ctx, String name) {
		int resid = getResourceInt(ctx, name, RAW);
		// 读完后整体解码, 多字节字符不会在块边界被截断
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			InputStream is = ctx.getResources().openRawResource(resid);
			if (is != null) {
				byte[] tmp = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read reports end of stream with -1.
				while ((len = is.read(tmp)) != -1) {
					bos.write(tmp, 0, len);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset and trims surrounding whitespace; after an
		// IOException the bytes read so far are still returned.
		return bos.toString().trim();
	}

	// 根据名称读取xml文件
	public static XmlResourceParser getXmlParse(Context ctx, String name) {
		int resid = getResourceInt(ctx, name, XML);
		return ctx.getResources().getXml(resid);
	}

	public static int getResIdFromPicName(String picName) {
		try {
			Class drawable = R.drawable.class;
			Field field = drawable.getField(picName);
			return field.getInt(field.getName());
		} catch (Exception e) {
			Log.e("ERROR", "PICTURE NOT FOUND！");
			return 0;
		}
	}

	public static int getBtnSmallDrawable(String picName) {
		// Example: "light" looks up field btn_small_light; there is no fallback, so a missing
		// image yields 0.
		return getResIdFromPicName(ICON_BTN_SMALL + picName);
	}

	public static int getBtnSmallAreaDrawable(String picName) {
		int res = getResIdFromPicName(ICON_BTN_SMALL_AREA + picName);
		// A missing area icon falls back to the same scene status image that getBtnSceneDrawable
		// uses.
		if (res == 0)
			res = R.drawable.btn_scene_status;
		return res;
	}

	public static int getBtnSceneDrawable(String picName) {
		int res = getResIdFromPicName(ICON_BTN_SCENE + picName);
		if (res == 0)
			res = R.drawable.btn_scene_status;
		return res;
	}

	public static int getBtnAreaDrawable(String picName) {
		return getResIdFromPicName(ICON_BTN_AREA + picName);
	}

	public static int getSmallDefaultDrawable(String picName) {
		// Example: "fan" looks up fan_small_default, falling back to eq_unknown when that field is
		// absent.
		int res = getResIdFromPicName(picName + ICON_SMALL_DEFAULT);
		if (res == 0)
			res = R.drawable.eq_unknown;
		return res;
	}

}
