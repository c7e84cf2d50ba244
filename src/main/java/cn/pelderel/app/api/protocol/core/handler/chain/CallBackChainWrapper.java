/*
 * Runs a list of ICallBackChain filters in order over one CMDResult. invoke starts the pass with
 * the result given to setResult, and each filter moves on by calling execute, which hands the
 * result to the filter at the current index and then advances the index.
 */
package cn.pelderel.app.api.protocol.core.handler.chain;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

import java.util.List;
import java.util.Stack;

public class CallBackChainWrapper implements ICallBackChain {
    private List<ICallBackChain> filters;
    private CMDResult result;
    /**
     * This index is never reset, so once every filter has run, any further execute call returns
     * null without running a filter.
     */
    private Integer index = 0;
    private Stack<String> childcmd = new Stack<String>();

    public CallBackChainWrapper(List<ICallBackChain> filters) {
        this.filters = filters;
    }

    @Override
    public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
        // 回调过滤执行链
        if (index < filters.size()) {
            return filters.get(index++).execute(result, chain);
        }
        return null;
    }

    public void invoke() {
        if (filters == null || filters.size() == 0) {
            return;
        }
        execute(result, this);
    }

    public void setResult(CMDResult result) {
        this.result = result;
    }

    public void remove(Object obj) {
        // The list is the same object that was passed to the constructor, so a removal also
        // changes it for anyone else holding it.
        filters.remove(obj);
    }

    public Stack<String> getChildcmd() {
        return childcmd;
    }
}
