/*
 * Turns the received CMDResult into the result built by CMDResultCreator, passes that new object
 * down the chain and also returns it.
 */
package cn.pelderel.app.api.protocol.core.handler.chain;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.handler.CMDResultCreator;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

import java.util.HashMap;
import java.util.Map;

public class ResultResolveChain implements ICallBackChain {

    private Map<String, Integer> filtermap = new HashMap<String, Integer>();
    private boolean _isshortcmd;

    public ResultResolveChain() {
        filtermap.put(CMDType.ExecScene.getStrVal(), 1);
        filtermap.put(CMDType.GetEnabledScene.getStrVal(), 1);
        _isshortcmd = false;
    }

    @Override
    public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
        // A new creator is made on each call, so nothing is carried over between results.
        CMDResultCreator cmdc = new CMDResultCreator();
        CMDResult result1 = cmdc.create(result);
        chain.execute(result1, chain);
        return result1;
    }

    private boolean isShortCmd(String data, CMDResult result) {
        // This is true when the text contains "result" or "notify". Otherwise it is true only for
        // the ExecScene and GetEnabledScene command types, which are keys in filtermap; only key
        // presence is checked, not the stored 1 values.
        if (data.indexOf(CMDResult.RESULT) <= -1 && data.indexOf("notify") <= -1) {
            if (filtermap.containsKey(result.getCmdtype().getStrVal())) {
                _isshortcmd = true;
            } else {
                _isshortcmd = false;
            }
        } else {
            _isshortcmd = true;
        }
        return _isshortcmd;
    }
}
