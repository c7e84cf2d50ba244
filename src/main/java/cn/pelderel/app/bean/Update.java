/*
 * Holds the version details of an available app release, read from an XML document by the static
 * parse method. parse walks the pull-parser events and creates an Update when it meets an
 * "android" start tag. It then fills fields from the child tags that follow, and turns a relative
 * download path into a full address on URLs.HOST.
 */
package cn.pelderel.app.bean;

import android.util.Xml;

import cn.pelderel.app.AppException;
import cn.pelderel.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序更新
 * 
 */
public class Update implements Serializable {

	public static final String UTF8 = "UTF-8";

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/**
	 * @Description: 解析xml版本文件
	 * @param inStream
	 * @return Update
	 * @throws IOException
	 * @throws AppException
	 */
	public static Update parse(InputStream inStream) throws IOException,
			AppException {
		// Stays null, and is returned as null, when the document has no "android" element.
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Tag names match case-insensitively; a second "android" tag replaces the
					// object built so far.
					if (tag.equalsIgnoreCase("android")) {
						update = new Update();// new Entity对象
						break;
					}
					// Known tags that appear before any "android" tag are ignored.
					if (update != null) {
						if (tag.equalsIgnoreCase("versionCode")) {
							// Text that is not a number gives 0, the fallback passed to toInt.
							update.setVersionCode(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("versionName")) {
							update.setVersionName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("apkurl")) {
							// The document gives a path relative to the server, e.g.
							// "/apk/app.apk" becomes HOST + "/apk/app.apk".
							update.setDownloadUrl(URLs.HOST + xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("updateLog")) {
							update.setUpdateLog(xmlParser.nextText());
						}
					}
					break;
				}
				// After nextText the parser sits on the matching end tag, so next() moves on to
				// the following event.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Only XML errors are wrapped here; an IOException from the stream goes to the caller
			// unchanged.
			throw AppException.parse(e);
		} finally {
			// The stream is closed on every path, so the caller must not read it again.
			inStream.close();
		}
		return update;
	}
}
