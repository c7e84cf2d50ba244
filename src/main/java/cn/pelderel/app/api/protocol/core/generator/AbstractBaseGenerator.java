/*
 * Base for command generators that also resolve replies. createCMD and resolve return null unless
 * a subclass overrides them. The two helpers turn a reply's XML into a CMDResult with an attribute
 * map.
 */
package cn.pelderel.app.api.protocol.core.generator;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.api.protocol.core.resolve.IDataResolve;
import cn.pelderel.app.common.XmlUtils;

public abstract class AbstractBaseGenerator implements ICMDGenerator, IDataResolve {

	public AbstractBaseGenerator() {

	}

	@Override
	public String createCMD() {
		return null;
	}

	@Override
	public CMDResult resolve(byte[] data) {
		return null;
	}

	/**
	 * 
	 * @description 对结果命令集合进行解析处理
	 * @param xmlResult
	 * @return
	 */
	public CMDResult resolveBase(String xmlResult, CMDType cType, OperaterType otype) {
		// The result flag is removed first. The same stripped text is then stored in the CMDResult
		// and parsed into attrs.
		String cmdResutl = XmlUtils.removeResultFlag(xmlResult);
		CMDResult cmdr = new CMDResult(cType, otype, cmdResutl);
		cmdr.attrs = XmlUtils.getAttrsMap(cmdResutl);
		return cmdr;
	}

	/**
	 * 
	 * @description 将结果转换为map集合
	 * @param result
	 * @return
	 */
	public CMDResult resolveMap(CMDResult result) {
		// Rebuilds attrs from the result's flag-removed command, replacing any existing map, and
		// returns the same object.
		result.attrs = XmlUtils.getAttrsMap(result.getRemoveFlagCMD());
		return result;
	}
}
