/*
 * Builds the write command that renames a floor and resolves its reply through resolveBase. The
 * name is hex-encoded once, in the constructor, so calling createCMD repeatedly never encodes it
 * twice.
 */
package cn.pelderel.app.api.protocol.core.generator;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description 设置楼层名称
 */
public class CMDSetFloorAttri extends AbstractBaseGenerator{

	private static final CMDType FUNC = CMDType.SetFloorAttri;//命令类型
	private static final OperaterType oType = OperaterType.WRITE;
	private Long id;
	private String name;

	public CMDSetFloorAttri(Long id, String name) {
		this.id = id;
		this.name = StringUtils.str2HexStr(name);
	}

	@Override
	public String createCMD() {
		// params holds the command type, the floor id and the already-encoded name, and
		// XmlUtils.xmlGenerator turns them into the write XML.
		Map<String, Object> params = new HashMap<>();
		params.put("func", FUNC.getStrVal());
		params.put("id", id);
		params.put("name", name);
		return XmlUtils.xmlGenerator(oType, params);
	}

	@Override
	public CMDResult resolve(byte[] data) {
		// The reply is decoded with the default charset and the result is tagged SetFloorAttri and
		// WRITE. A null data array throws here.
		return super.resolveBase(new String(data), FUNC, oType);
	}
}
