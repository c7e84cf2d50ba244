/*
 * With no handler, fills the result's attributes from the flag-stripped command through
 * XmlUtils.getAttrsMap; with a handler, returns the result untouched.
 */
package cn.pelderel.app.api.protocol.core.handler;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.XmlUtils;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @类名 ShortResultGenerater
 * @功能描述	短指令结果对象生成器
 */
public class ShortResultGenerater implements IResultGenerater{

	@Override
	public CMDResult generater(CMDResult result,DefaultHandler handler) {
		if(handler == null){
			String tmp = result.getRemoveFlagCMD();
			result.setAttrs( XmlUtils.getAttrsMap(tmp));
		}
		return result;
	}

}
