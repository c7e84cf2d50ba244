package cn.pelderel.app.api.protocol.core.generator;

import cn.pelderel.app.bean.MusicOperate;
import cn.pelderel.app.common.StringUtils;

/**
 * 
 * @description xml指令打包集合
 */
public class CMDCreatorKit {

	/**
	 * Placeholders use explicit positions. %d accepts only integer arguments and throws
	 * IllegalFormatConversionException for anything else.
	 */
	private static final String CMD_DELETEDEVICE = "<write func=\"DeleteDevice\" id=\"%1$d\"/>";
	private static final String CMD_NEWDEVICE = "<write func=\"PermitJoinNet\" flag=\"true\" />";
	private static final String CMD_DELETE_FLOOR = "<write func=\"DeleteFloor\" id=\"%1$d\" />";
	private static final String CMD_DELETEROOM = "<write func=\"DeleteRoom\" id=\"%1$d\" floorid=\"%2$d\" />";
	private static final String CMD_GETROOTCONFIG = "<read func=\"GetRootConfig\" />";
	private static final String CMD_GETROOTCONFIG_PACKAGE = "<read func=\"GetRootConfig\" current=\"%1$d\" />";
	/**
	 * Sent as a literal "?" and never formatted.
	 */
	private static final String CMD_GETROOTCONFIG_OUT = "<read func=\"GetRootConfig\" current=\"?\" />";
	private static final String CMD_GETTIME = "<read func=\"GetTime\"/>";
	private static final String CMD_SYNCTIME = "<write func=\"SyncTime\" ticks=\"%1$s\" />";
	private static final String CMD_GETDEVICESVALUE = "<read func=\"GetDevicesValue\" roomid=\"%1$d\" type=\"%2$d\" />";
	private static final String CMD_SET_DEVICEATTRI = "<write func=\"SetDeviceAttri\" id=\"%1$d\" name=\"%2$s\" />";
	private static final String CMD_SELECTDEVICE = "<write func=\"SelectDevice\" macaddress=\"%1$s\" endpoint=\"%2$d\" />";
	/**
	 * Same text as CMD_SELECTDEVICE, so selectDeviceAdd and selectDevice(mac, endpoint) produce
	 * identical commands.
	 */
	private static final String CMD_SELECTDEVICE_ADD = "<write func=\"SelectDevice\" macaddress=\"%1$s\" endpoint=\"%2$d\" />";
	/**
	 * %s with a long produces its decimal text.
	 */
	private static final String CMD_SELECTDEVICE_BY_ID = "<write func=\"SelectDevice\" deviceid=\"%1$s\" />";
	private static final String CMD_SET_DEVICEVALUE = "<write func=\"SetDeviceValue\" deviceid=\"%1$s\" value=\"%2$d\" />";
	private static final String CMD_SETLIGHTCOLOR = "<write func=\"SetColor\" id=\"%1$d\" color=\"%2$s\" />";
	private static final String CMD_GETVERSION = "<write func=\"GetVersion\" version=\"%1$d\"/>";
	private static final String CMD_SETROOMATTRI = "<write func=\"SetRoomAttri\" id=\"%1$d\" floorid=\"%2$d\" name=\"%3$s\" image=\"%4$s\"/>";
	private static final String CMD_GETENABLED_SCENE = "<read func=\"GetEnabledScene\" />";
	private static final String CMD_EXEC_SCENE = "<write func=\"ExecScene\" id=\"%1$d\" />";
	private static final String CMD_CLOSE_SCENE = "<write func=\"CloseScene\" id=\"%1$d\" />";
	private static final String CMD_DELETE_SCENE = "<write func=\"DeleteScene\" id=\"%1$d\" />";

	/**
	 * Public, so other classes can send it directly.
	 */
	public static final String CMD_GETWARNING = "<read func=\"GetWarning\"/>";
	private static final String CMD_REPORTMAC = "<report func=\"ReportMac\" mac=\"%1$s\"/>";
	
	/**
	 * Only NET_OUT selects the out-of-network root request. Any other value gets the local one.
	 */
	public static final int NET_IN = 0;
	public static final int NET_OUT = 1;

	/**
	 * @description 获取根文件
	 * @param type 0表示局域网内，1表示局域网外
	 * @return String 指令集合
	 */
	public static String getRootConfig(int type) {
		// For example, getRootConfig(5) returns the in-network form.
		return (type == NET_OUT) ? CMD_GETROOTCONFIG_OUT : CMD_GETROOTCONFIG;
	}

	/**
	 * @description 获取指定根文件包
	 * @param current 根文件包
	 * @return String
	 */
	public static String getRootConfigPackage(int current) {
		// For example, current 2 gives <read func="GetRootConfig" current="2" />.
		return String.format(CMD_GETROOTCONFIG_PACKAGE, current);
	}

	/**
	 * 删除楼层
	 * 
	 * @param id
	 * @return
	 */
	public static String deleteFloor(Long id) {
		return String.format(CMD_DELETE_FLOOR, id);
	}

	/**
	 * @description 获取当前设备时间
	 * @return String
	 */
	public static String getTime() {
		// The template has no % sequences, so format returns it unchanged.
		return String.format(CMD_GETTIME);
	}

	/**
	 * @description 同步系统时间
	 * @return String 指令集合
	 */
	public static String synctime(Long time) {
		// %s writes the Long as decimal text, and a null becomes "null".
		return String.format(CMD_SYNCTIME, time);
	}

	/**
	 * @description 添加新设备
	 * @return String
	 */
	public static String newDevice() {
		return CMD_NEWDEVICE;
	}

	/**
	 * @description 删除指定设备
	 * @param id
	 * @return String
	 */
	public static String deleteDevice(Long id) {
		return String.format(CMD_DELETEDEVICE, id);
	}

	/**
	 * 
	 * @description 获取房间传感器内容
	 * @param roomid
	 *            房间id
	 * @param type
	 *            类型
	 * @return String
	 */
	public static String getDevicesValue(long roomid, int type) {
		return String.format(CMD_GETDEVICESVALUE, roomid, type);
	}

	/**
	 * @description 修改设备属性
	 * @param deviceId
	 *            设备id
	 * @return String
	 */
	public static String setDeviceAttri(long deviceId, String deviceName) {
		// The name is inserted without encoding, while setRoomAttri and CMDSetFloorAttri
		// hex-encode theirs.
		return String.format(CMD_SET_DEVICEATTRI, deviceId, deviceName);
	}

	/**
	 * @description 选中添加的设备
	 * @param mac
	 *            设备MAC
	 * @param endpoint
	 *            端号
	 * @return String
	 */
	public static String selectDeviceAdd(String mac, int endpoint) {
		return String.format(CMD_SELECTDEVICE_ADD, mac, endpoint);
	}

	/**
	 * @description 选中空设备
	 * @param mac
	 *            设备MAC
	 * @param endpoint
	 *            端号
	 * @return String
	 */
	public static String selectDevice(String mac, int endpoint) {
		return String.format(CMD_SELECTDEVICE, mac, endpoint);
	}

	/**
	 * @description 根据ID选中空设备
	 * @param deviceid
	 * @return
	 */
	public static String selectDevice(long deviceid) {
		return String.format(CMD_SELECTDEVICE_BY_ID, deviceid);
	}
	
	/**
	 * @description 设置设备的数值
	 * @param deviceid 设备ID
	 * @param value 设备数值
	 * @return
	 */
	public static String setDeviceValue(long deviceid, int value) {
		return String.format(CMD_SET_DEVICEVALUE, deviceid, value);
	}

	/**
	 * 
	 * @description 设置灯光颜色
	 * @param deviceid
	 * @param color
	 * @return
	 */
	public static String setDeviceColor(long deviceid, String color) {
		return String.format(CMD_SETLIGHTCOLOR, deviceid, color);
	}

	/**
	 * @description 获取当前XML软件版本号
	 * @param version
	 *            版本号
	 * @return String
	 */
	public static String getVersion(int version) {
		return String.format(CMD_GETVERSION, version);
	}

	/**
	 * @description 设置房间属性
	 * @param id
	 *            房间ID
	 * @param floorid
	 *            楼层ID
	 * @param name
	 *            房间名称
	 * @param cloth
	 *            房间图标名称
	 * @return String
	 */
	public static String setRoomAttri(long id, long floorid, String name,
			String cloth) {
		// Only the name is hex-encoded. The icon name goes in as given.
		String sname = StringUtils.str2HexStr(name);
		return String.format(CMD_SETROOMATTRI, id, floorid, sname, cloth);
	}

	/**
	 * @description 删除指定房间
	 * @param id
	 *            房间id
	 * @param floorid
	 *            楼层id
	 * @return String
	 */
	public static String deleteRoom(long id, long floorid) {
		return String.format(CMD_DELETEROOM, id, floorid);
	}

	/**
	 * @description 获取智能场景的情况
	 * @return String
	 */
	public static String getExecdScene() {
		return CMD_GETENABLED_SCENE;
	}

	/**
	 * @description 执行智能场景
	 * @param id
	 * @return
	 */
	public static String execScene(long id) {
		return String.format(CMD_EXEC_SCENE, id);
	}

	/**
	 * @description 关闭智能场景
	 * @param id
	 * @return
	 */
	public static String closeScene(long id) {
		return String.format(CMD_CLOSE_SCENE, id);
	}

	/**
	 * @description 删除智能场景
	 * @param id
	 * @return
	 */
	public static String delScene(long id) {
		return String.format(CMD_DELETE_SCENE, id);
	}

	/**
	 * @description 获取网关告警内容
	 * @return
	 */
	public static String getWarning() {
		return CMD_GETWARNING;
	}

	/**
	 * @description 设备端主动上报MAC地址
	 * @param mac 地址
	 * @return
	 */
	public static String reportMac(String mac) {
		return String.format(CMD_REPORTMAC, mac);
	}

	public static final String CMD_TRANSPARENT_DATA = "<write func=\"TransparentData\" id=\"%1$d\" data=\"%2$s\" />";

	/**
	 * @description 透明音乐播放
	 * @param deviceId
	 * @param data
	 * @return
	 */
	public static String transparentData(long deviceId, MusicOperate data) {
		// data must be non-null, and its op value is inserted through %s.
		return String.format(CMD_TRANSPARENT_DATA, deviceId, data.getOp());
	}
	
	/**
	 * Prints <write func="DeleteFloor" id="100" />.
	 */
	public static void main(String[] args) {
		System.out.println(deleteFloor(100l));
	}
}
