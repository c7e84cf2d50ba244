/*
 * Imports a root XML configuration into the local database when its version number differs from
 * the one stored in the app's properties. The input is read into memory once, and the bytes are
 * then parsed again for each kind of record, each time with a different SAX handler on the same
 * parser. The version element is read first. Only when its version differs are the tables
 * recreated, the records of each kind parsed and inserted, the built-in equipment types added, and
 * finally the new version saved. Failures inside parseRoot are logged and not passed to the
 * caller.
 */
package cn.pelderel.app.xmlutil;

import android.content.Context;
import android.util.Log;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.Condition;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.EquipType;
import cn.pelderel.app.bean.Function;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.bean.Status;
import cn.pelderel.app.bean.Version;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.EquipTypeDao;
import cn.pelderel.app.dao.VersionDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RootXmlParser {
	
	private static final String TAG="RootXmlParser";
	
	/**
	 * Loads the bundled raw resource R.raw.root and imports it, printing any exception.
	 */
	public static void testParseRoot(Context mConetxt) {
		InputStream inputStream = mConetxt.getResources().openRawResource(R.raw.root);
		try {
			parseRoot(inputStream,mConetxt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void parseRoot(String xml,Context mContext) throws Exception{
		// String.getBytes() encodes with the platform's default charset before the bytes are
		// parsed.
		InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		parseRoot(inputStream,mContext);
	}
	
	/**
	 * 解析文本
	 * @param inputStream:解析的文本流
	 * @param mContext:上下文环境
	 */
	public static void parseRoot(InputStream inputStream,Context mContext) throws Exception{
		// Everything below is inside this try, so a parse error, a bad stored version or a
		// database failure is only logged.
		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();

			AppContext appContext =(AppContext) mContext.getApplicationContext();
			// Buffered in memory because each parse below needs a fresh stream, and the original
			// can be read only once.
			ByteArrayOutputStream baos = getByteStream(inputStream);

			// 从应用上下文中获取本地版本号
			String root_version = appContext.getProperty("root_version");
			// A missing root_version property counts as version 0, so a first run imports any
			// document whose version is not 0. A stored value that is not a number throws here,
			// and nothing is imported.
			int oldVersion = 0;
			if (root_version == null) {
				oldVersion = 0;
			} else {
				oldVersion = Integer.parseInt(root_version);
			}	
	
			// If the document has no version element, the handler returns null, the next line
			// throws, and the catch logs it.
			Version version = parseXmlVersion(new ByteArrayInputStream(
					baos.toByteArray()), sp);
			
			// Any difference triggers a reimport, including a lower version. For example, a stored
			// 3 with a document value of 2 still recreates the tables.
			if (oldVersion != version.getValue().intValue()) {
				AppContext.dropCreateTables(oldVersion, version.getValue());
				// The session is fetched after the tables are recreated, and all inserts below go
				// through it.
				DaoSession mSession = AppContext.getDaoSession(mContext);
				
				// Each call gets its own ByteArrayInputStream over the buffered bytes, and the
				// single SAXParser is used for one parse at a time, one after another.
				List<Action> actions = parseXmlAction(
						new ByteArrayInputStream(baos.toByteArray()), sp);
				List<Status> status = parseXmlStatus(
						new ByteArrayInputStream(baos.toByteArray()), sp);
				List<Function> functions = parseXmlFunction(
						new ByteArrayInputStream(baos.toByteArray()), sp);
				List<Pattern> patterns = parseXmlPattern(
						new ByteArrayInputStream(baos.toByteArray()), sp);
				List<Device> devices = parseXmlDevice(new ByteArrayInputStream(
						baos.toByteArray()), sp);
				List<District> districts = parseXmlDistrict(
						new ByteArrayInputStream(baos.toByteArray()), sp);
				List<Condition> conditions = parseXmlCondition(new ByteArrayInputStream(
						baos.toByteArray()), sp);
				// The caller's stream is closed only on the import path, and it stays open when
				// the versions match.
				inputStream.close();
				
				//存入数据库
				VersionDao versionDao = mSession.getVersionDao();
				versionDao.insert(version);
				
				mSession.getActionDao().insertInTx(actions);
				
				mSession.getStatusDao().insertInTx(status);
				
				mSession.getFunctionDao().insertInTx(functions);
				
				mSession.getPatternDao().insertInTx(patterns);
				
				mSession.getDeviceDao().insertInTx(devices);
				
				mSession.getDistrictDao().insertInTx(districts);
				
				mSession.getConditionDao().insertInTx(conditions);
				
				EquipTypeDao equipTypeDao = mSession.getEquipTypeDao();
				// Equipment types come from the fixed list in getEquipTypeList, not from the XML.
				equipTypeDao.insertInTx(getEquipTypeList());
				// The new version is stored only after every table is filled, so a failed import is
				// tried again on the next run.
				appContext.setProperty("root_version", String.valueOf(version.getValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Logs the failure message under the class tag.
			Log.e(TAG, "文件解析失败" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Each parseXml* helper follows the same pattern: it creates a fresh handler, runs one full
	 * parse of the stream with it, and returns what the handler collected.
	 */
	public static List<Action> parseXmlAction(InputStream inputStream, SAXParser sp) throws Exception {
		ActionParserHandler actionParserHandler = new ActionParserHandler();//加载处理类
		sp.parse(inputStream, actionParserHandler);
		return actionParserHandler.getList();
	}
	
	public static List<Status> parseXmlStatus(InputStream inputStream, SAXParser sp) throws Exception {
		StatusParserHandler statusParserHandler = new StatusParserHandler();//加载处理类
		sp.parse(inputStream, statusParserHandler);
		return statusParserHandler.getList();
	}
	
	public static List<Function> parseXmlFunction(InputStream inputStream, SAXParser sp) throws Exception {
		FunctionParserHandler functionParserHandler = new FunctionParserHandler();//加载处理类
		sp.parse(inputStream, functionParserHandler);
		return functionParserHandler.getList();
	}
	
	public static List<Pattern> parseXmlPattern(InputStream inputStream, SAXParser sp) throws Exception {
		PatternParserHandler patternParserHandler = new PatternParserHandler();//加载处理类
		sp.parse(inputStream, patternParserHandler);
		return patternParserHandler.getList();
	}
	
	public static List<Device> parseXmlDevice(InputStream inputStream, SAXParser sp) throws Exception {
	    DeviceParserHandler deviceParserHandler = new DeviceParserHandler();
	    sp.parse(inputStream, deviceParserHandler);
	    return deviceParserHandler.getList();
	}

	/**
	 * Returns the Version from the last version element in the stream, or null if there is none.
	 */
	public static Version parseXmlVersion(InputStream inputStream, SAXParser sp) throws Exception {
        VersionParserHandler versionParserHandler = new VersionParserHandler();//加载处理类
        sp.parse(inputStream, versionParserHandler);
        return versionParserHandler.getVersion();
    }
	
	public static List<District> parseXmlDistrict(InputStream inputStream, SAXParser sp) throws Exception {
        DistrictParserHandler districtParserHandler = new DistrictParserHandler();//加载处理类
        sp.parse(inputStream, districtParserHandler);
        return districtParserHandler.getList();
    }
	
	public static List<Condition> parseXmlCondition(InputStream inputStream, SAXParser sp) throws Exception {
		ConditionParserHandler conditionParserHandler = new ConditionParserHandler();//加载处理类
	    sp.parse(inputStream, conditionParserHandler);
	    return conditionParserHandler.getList();
	}
	

	/**
	 * Builds a CMDResult list with NotitfyParserHandler. parseRoot does not take this path.
	 */
	public static List<CMDResult> parseXmlNotify(InputStream inputStream, SAXParser sp) throws Exception
    {
		NotitfyParserHandler notitfyParserHandler = new NotitfyParserHandler();
        sp.parse(inputStream, notitfyParserHandler);
        return notitfyParserHandler.getList();
    }
	
	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1, without
	 * closing the stream. For example, 2500 bytes arrive as 1024, 1024 and 452.
	 */
	private static ByteArrayOutputStream getByteStream(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		return baos;
	}
	
	/**
	 * Builds a new list of 39 equipment types on each call. Each entry has a display name, a flag,
	 * a DeviceType constant and an XML file name. The flag is true for every entry except 开窗器.
	 */
	public static List<EquipType> getEquipTypeList(){
    	List<EquipType> equipTypes = new ArrayList<EquipType>();
    	
    	equipTypes.add(new EquipType("人体红外感应器", true, DeviceType.EQ_INFRARED_SENSOR, "infrared_sensor.xml"));
    	
    	equipTypes.add(new EquipType("门磁传感器", true, DeviceType.EQ_DOOR_CONTACT, "door_contact.xml"));
    	
    	equipTypes.add(new EquipType("窗磁传感器", true, DeviceType.EQ_WINDOW_CONTACT, "window_contact.xml"));
    	
    	equipTypes.add(new EquipType("门锁", true, DeviceType.EQ_DOOR_LOCK, "door_lock.xml"));
    	
    	equipTypes.add(new EquipType("风雨感应", true, DeviceType.EQ_WINDRAIN_SENSOR, "windrain_sensor.xml"));
    	
    	equipTypes.add(new EquipType("声光报警", true, DeviceType.EQ_SOUND_LIGHT_ALARM, "sound_light_alarm.xml"));
    	
    	equipTypes.add(new EquipType("门锁门磁", true, DeviceType.EQ_LOCK_CONTACT, "lock_contact.xml"));
    	
    	equipTypes.add(new EquipType("音乐控制器", true, DeviceType.EQ_MUSIC, "music.xml"));
    	
    	equipTypes.add(new EquipType("红外转发器", true, DeviceType.EQ_INFRARED_CONTROLLER, "infrared_controller.xml"));
    	
    	equipTypes.add(new EquipType("投影仪控制器", true, DeviceType.EQ_PROJECTOR, "projector.xml"));
    	
    	equipTypes.add(new EquipType("窗帘", true, DeviceType.EQ_CURTAIN, "curtain.xml"));
    	
    	equipTypes.add(new EquipType("光感应器", true, DeviceType.EQ_LIGHT_SENSOR, "light_sensor.xml"));
    	
    	equipTypes.add(new EquipType("温度传感器", true, DeviceType.EQ_TEMPERATURE, "temperature.xml"));
    	
    	equipTypes.add(new EquipType("湿度传感器", true, DeviceType.EQ_HUMIDITY, "humidity.xml"));
    	
    	equipTypes.add(new EquipType("空气质量传感器", true, DeviceType.EQ_AIR_QUALITY, "air_quality.xml"));
    	
    	equipTypes.add(new EquipType("烟雾感应器", true, DeviceType.EQ_GAS_SENSOR, "gas_sensor.xml"));
    	
    	equipTypes.add(new EquipType("中央空调控制器", true, DeviceType.EQ_RS485_CONTROLLER, "rs485_controller.xml"));
    	
    	equipTypes.add(new EquipType("开窗器", false, DeviceType.EQ_WINDOW_OPENER, "window_opener.xml"));
    	
    	equipTypes.add(new EquipType("继电器", true, DeviceType.EQ_SOCKET, "socket.xml"));
    	
    	equipTypes.add(new EquipType("单键开关", true, DeviceType.EQ_ONEKEY_SWITCH, "onekey_switch.xml"));
    	
    	equipTypes.add(new EquipType("单键调光开关", true, DeviceType.EQ_ONEKEY_DIMMING_SWITCH, "onekey_dimming_switch.xml"));
    	
    	equipTypes.add(new EquipType("调色灯", true, DeviceType.EQ_HUE, "hue.xml"));
    	
    	equipTypes.add(new EquipType("开关面板", true, DeviceType.EQ_SWITCH_PANEL, "switch_panel.xml"));
    	
    	equipTypes.add(new EquipType("双控开关", true, DeviceType.EQ_DOUBLE_SWITCH_PANEL, "double_switch_panel.xml"));
    	
    	equipTypes.add(new EquipType("横向百叶窗", true, DeviceType.EQ_BLIND_WINDOW_H, "blind_window_h.xml"));
    	
    	equipTypes.add(new EquipType("竖向百叶窗", true, DeviceType.EQ_BLIND_WINDOW_V, "blind_window_v.xml"));
    	
    	equipTypes.add(new EquipType("横向窗帘", true, DeviceType.EQ_CURTAIN_H, "curtain_h.xml"));
    	
    	equipTypes.add(new EquipType("竖向窗帘", true, DeviceType.EQ_CURTAIN_V, "curtain_v.xml"));
    	
    	equipTypes.add(new EquipType("横向开窗器", true, DeviceType.EQ_WINDOW_OPENER_H, "window_opener_h.xml"));
    	
    	equipTypes.add(new EquipType("竖向开窗器", true, DeviceType.EQ_WINDOW_OPENER_V, "window_opener_v.xml"));
    	
    	equipTypes.add(new EquipType("可燃气体传感器", true, DeviceType.EQ_GAS_ALARM, "gas_alarm.xml"));
    	
    	equipTypes.add(new EquipType("一氧化碳传感器", true, DeviceType.EQ_C0_DETECTOR, "co_detector.xml"));
    	
    	equipTypes.add(new EquipType("水淹报警器", true, DeviceType.EQ_WATER_ALARM, "water_alarm.xml"));
    	
    	equipTypes.add(new EquipType("燃气阀门", true, DeviceType.EQ_GAS_VALVE, "gas_valve.xml"));
    	
    	equipTypes.add(new EquipType("水淹阀门", true, DeviceType.EQ_WATER_VALVE, "water_valve.xml"));
    	
    	equipTypes.add(new EquipType("场景面板", true, DeviceType.EQ_SCENE_PANEL, "scene_panel.xml"));
    	
    	equipTypes.add(new EquipType("空调红外遥控", true, DeviceType.EQ_AIR_CONDITIONER_INFRARED, "air_conditioner_infrared.xml"));
    	
    	equipTypes.add(new EquipType("投影仪红外遥控", true, DeviceType.EQ_PROJECTOR_INFRARED, "projector_infrared.xml"));
    	
    	equipTypes.add(new EquipType("电视机红外遥控", true, DeviceType.EQ_TV_INFRARED, "tv_infrared.xml"));
    	return equipTypes;
	}
}
