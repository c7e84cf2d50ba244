/*
 * Contract for filling a CMDResult from its received text, with an optional SAX handler.
 */
package cn.pelderel.app.api.protocol.core.handler;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

import org.xml.sax.helpers.DefaultHandler;

public interface IResultGenerater {
	public CMDResult generater(CMDResult result,DefaultHandler handler);
}
