/*
 * Turns a received CMDResult into a filled one. create reads the result's operation and command
 * types, uses them to pick a result generator and a SAX parser handler, and lets the generator
 * fill the result with that handler. Only GetDevicesValue, GetEnabledScene and GetWarning under
 * WRITE or READ, and NewDevice under NOTIFY, get a handler. Every other pair gets null, which
 * ShortResultGenerater takes as its cue to read the command's attributes instead.
 */
package cn.pelderel.app.api.protocol.core.handler;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.xmlutil.AbstractParserHandler;
import cn.pelderel.app.xmlutil.EnabledSceneParserHandler;
import cn.pelderel.app.xmlutil.NotitfyParserHandler;
import cn.pelderel.app.xmlutil.ReadFunParserHandler;
import cn.pelderel.app.xmlutil.WarningParserHandler;

/**
 * <生产结果对象的类，可以利用单例模式设计生产对象的类的唯一性>
 * @类名 CMDResultCreator
 * @功能描述
 */
public class CMDResultCreator {
    /**
     * 创建对象
     * @param result
     * @return
     */
	public CMDResult create(CMDResult result) {
		OperaterType otype = result.getOtype();
		CMDType ctype = result.getCmdtype();
		//在生成器工厂中，根据操作和结果类型选择并加载对应的处理生成器
		IResultGenerater gen = getGenerater(otype, ctype);
		//根据不同的命令类型，选择使用哪个数据sax解析的处理器
		AbstractParserHandler handler = getHandlerByType(otype, ctype);
		//利用生成器及其对应的解析Handler
		return gen.generater(result, handler);
	}

	/**
	 * 
	 * <根据不同的命令类型，选择使用哪个数据sax解析的处理器>
	 */
	private static AbstractParserHandler getHandlerByType(OperaterType otype, CMDType ctype) {
		AbstractParserHandler dh = null;
		switch (otype) {
		case WRITE:
		case READ:
			switch (ctype) {
			case GetDevicesValue:
				dh = new ReadFunParserHandler();
				break;
			case GetEnabledScene:
				dh = new EnabledSceneParserHandler();
				break;
			case GetWarning:
				dh=new WarningParserHandler();
				break;
			}
			break;
		case NOTIFY:
			switch (ctype) {
			case NewDevice:
				dh = new NotitfyParserHandler();
				break;
			}
			break;
		}
		return dh;
	}

	/**
	 * <选择生成器工厂，根据不同的命令加载不同生成器>
	 */
	private static IResultGenerater getGenerater(OperaterType otype, CMDType ctype) {
		IResultGenerater generater = null;
		switch (otype) {
		// There is no break here, so WRITE falls into the READ cases. A WRITE of GetDevicesValue,
		// GetEnabledScene or GetWarning therefore ends with DefaultResultGenerater, while any
		// other WRITE keeps the short generator.
		case WRITE:
			generater = new ShortResultGenerater();
		case READ:
		case REPORT:
			switch (ctype) {
			case GetDevicesValue:
			case GetEnabledScene:
			case GetWarning:
				generater = new DefaultResultGenerater();
				break;
			}
			break;
		case NOTIFY:
			// Every NOTIFY gets the default generator, but only NewDevice also gets a parser
			// handler.
			generater = new DefaultResultGenerater();
		}
		//若根据不同类型，没有加载到合适的生成器，则确定为短包生成器
		if (generater == null)
			generater = new ShortResultGenerater();
		return generater;
	}

}
