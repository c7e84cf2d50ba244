/*
 * Builds the write command that adds a sub-device. The constructor loads an XML template from an
 * Android raw resource named after the equipment type's file. createCMD fills the template with
 * the device's hex-encoded name, MAC, id and endpoint, then wraps it with the floor and room ids
 * and the command type.
 */
package cn.pelderel.app.api.protocol.core.generator;

import android.content.Context;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.EquipType;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description 添加子设备
 */
public class CMDAddDevice extends AbstractBaseGenerator {

	private static final CMDType FUNC = CMDType.AddDevice;// 命令类型
	private static final OperaterType oType = OperaterType.WRITE;
	private String xmlContant;
	private District district;
	private Device device;

	public CMDAddDevice() {}

	/**
	 * 
	 * @param equip 设备类型，用于读取对应的xml内容
	 * @param mDistrict 设备对应的房间
	 * @param mDevice 设备参数
	 */
	public CMDAddDevice(Context ctx, EquipType equip, Device mDevice,
			District mDistrict) {
		if (equip != null) {
			// Raw resources are looked up without the extension, so "switch.xml" becomes "switch".
			// replaceAll takes a regex, which is why the dot is escaped.
			String filename = equip.getFile().replaceAll("\\.xml", "");
			xmlContant = ResourceUtils.getRaw(ctx, filename);
		}
		// A null argument leaves its field unset. createCMD reads both district and device, so
		// both must be set whenever a template was loaded.
		if (mDevice != null) {
			this.device = mDevice;
		}
		if (mDistrict != null) {
			this.district = mDistrict;
		}
	}

	/**
	 * 生成添加设备的xml指令集合
	 */
	@Override
	public String createCMD() {
		// If no equipment type was given or the resource is empty, an empty string is returned
		// instead of a command.
		if (StringUtils.isEmpty(xmlContant)) {
			return "";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("func", FUNC.getStrVal());
		params.put("floorid", district.getParent_id());
		params.put("roomid", district.getId());
		String name = StringUtils.str2HexStr(device.getName());
		// String.format fills the template's specifiers with the name, MAC address, id and
		// endpoint, in that argument order.
		String result = String.format(xmlContant, name, device.getMacaddress(),
				device.getId(), device.getEndpoint());
		return XmlUtils.xmlGenerator(oType, params, result);
	}
}
