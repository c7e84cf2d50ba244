/*
 * Produces the fixed read command that searches for a gateway. It resolves a reply into a
 * CMDResult of type SearchGateWay that carries the reply's attribute map.
 */
package cn.pelderel.app.api.protocol.core.generator;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.XmlUtils;

/**
 * 
 * @description CMD命令-搜索网关
 */
public class CMDSearchGateway extends AbstractBaseGenerator{

	private String cmd;

	public CMDSearchGateway() {}

	@Override
	public String createCMD() {
		return "<read func=\"SearchGateway\"/>";
	}

	@Override
	public CMDResult resolve(byte[] data) {
		CMDResult cmdr = null;
		// A null or empty reply gives null instead of a result, so callers must check for it.
		if(data != null && data.length != 0){
			// The bytes are decoded with the platform default charset.
			String result = new String(data);
			String cmdResult = XmlUtils.removeResultFlag(result);
			cmdr = new CMDResult(CMDType.SearchGateWay, OperaterType.READ, cmdResult);
			cmdr.attrs = XmlUtils.getAttrsMap(cmdResult);
		}
		return cmdr;
	}
}
