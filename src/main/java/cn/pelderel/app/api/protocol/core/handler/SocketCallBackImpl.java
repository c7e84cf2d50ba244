/*
 * Takes raw socket bytes and wraps them in a CMDResult tagged with the command and operation types
 * found by a regex. It then passes the result to a CallBackChainWrapper built over the callbacks
 * list. The list starts with FirstParseChain, ResultResolveChain and CallReveiverChain, and
 * addCallBack appends after them. The connect and disconnect callbacks do nothing.
 */
package cn.pelderel.app.api.protocol.core.handler;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.CallReveiverChain;
import cn.pelderel.app.api.protocol.core.handler.chain.FirstParseChain;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.handler.chain.ResultResolveChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @类名 SocketCallBackImpl
 * @功能描述
 */
public class SocketCallBackImpl implements ISocketCallBack {

	public List<ICallBackChain> callbacks = new ArrayList<ICallBackChain>();

    /**
     * 构造责任链
     */
	public SocketCallBackImpl() {
		callbacks.add(new FirstParseChain());
		callbacks.add(new ResultResolveChain());
		callbacks.add(new CallReveiverChain());
		
	}

	@Override
	public void connected() {

	}

	/**
	 * UDP返回的结果输入流
	 */
	@Override
	public void receive(byte[] buffer) {
		
     //初始化结果对象  
	CallBackChainWrapper ccw = new CallBackChainWrapper(callbacks);
		// Null or empty input still builds the wrapper but never invokes it. The text is decoded
		// with the platform default charset.
		if (buffer != null && buffer.length > 0) {
			CMDResult result = new CMDResult();
			result.setOriginalCMD(new String(buffer));
			result.setCmdtype(getCMDType(result.getOriginalCMD()));
			result.setOtype(getOperaType(result.getOriginalCMD()));
			ccw.setResult(result);
			ccw.invoke();
		}
	}

	/**
	 * 根据正则表达式，获得cmd 的func类型
	 * @param data
	 * @return
	 */
	private CMDType getCMDType(String data) {
		// For <read func="GetWarning" id="1"/>, group 2 is read and group 3 is GetWarning. Group 2
		// is lazy and starts at the first '<', so any earlier tags before the first " func" end up
		// inside it.
		String rex = "(<(.*?) func)=\"(.*?)\"";
		Pattern p = Pattern.compile(rex);
		CMDType type = null;
		if (StringUtils.isEmpty(data))
			type = CMDType.NULLTYPE;
		else {
			Matcher m = p.matcher(data);
			if (m.find()) {
				// The pattern always has three groups, so this check always passes.
				if (m.groupCount() >= 3)
					type = CMDType.get(m.group(3));
			} else
				type = CMDType.NULLTYPE;
		}
		return type;

	}
    /**
     * 根据正则表达式，获得cmd 的操作类型
     * @param data
     * @return
     */
	private OperaterType getOperaType(String data) {
		String rex = "(<(.*?) func)=\"(.*?)\"";
		Pattern p = Pattern.compile(rex);
		OperaterType type = null;
		if (StringUtils.isEmpty(data))
			type = OperaterType.NULLTYPE;
		else {
			Matcher m = p.matcher(data);
			if (m.find()) {
				if (m.groupCount() >= 3)
					type = OperaterType.get(m.group(2));
			} else
				type = OperaterType.NULLTYPE;
		}
		return type;
	}


	@Override
	public void disconnect() {

	}

	public void addCallBack(ICallBackChain callback) {
		this.callbacks.add(callback);
	}
}
