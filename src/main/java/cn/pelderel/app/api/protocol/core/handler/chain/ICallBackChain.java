/*
 * One step of the callback chain, continued by calling chain.execute.
 */
package cn.pelderel.app.api.protocol.core.handler.chain;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

public interface ICallBackChain {

    public CMDResult execute(CMDResult result, CallBackChainWrapper chain);
}
