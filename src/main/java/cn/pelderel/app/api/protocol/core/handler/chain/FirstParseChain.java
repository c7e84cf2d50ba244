/*
 * Reassembles gateway replies that may arrive split over several messages, using start and end
 * markers, and passes each complete command down the chain. A message that carries both markers
 * goes on unchanged, with its markers kept. Split messages are joined in a buffer, and the markers
 * are stripped before the joined command is passed on.
 */
package cn.pelderel.app.api.protocol.core.handler.chain;

import android.util.Log;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.StringUtils;

/**
 * 第一层过滤，过滤处理网关应答指令业务
 */
public class FirstParseChain implements ICallBackChain {
    private final static String start_prefix = "PELDEREL_START";
    private final static String end_suffix = "PELDEREL_END";
    /**
     * Holds the partial command between calls and is null when no start part is pending. A new
     * start part replaces any pending buffer, and a middle or end part that arrives with no buffer
     * is dropped.
     */
    private StringBuffer sb;

    @Override
    public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
        if (!StringUtils.isEmpty(result.getOriginalCMD())) {
            Log.d("FirstParseChain", result.getOriginalCMD());
            String tmp = result.getOriginalCMD();
            if (tmp.startsWith(start_prefix) && tmp.endsWith(end_suffix)) {
                //一般指令
                chain.execute(result.setOriginalCMD(tmp), chain);
            } else if (tmp.startsWith(start_prefix)) {
                //开始包
                sb = new StringBuffer(tmp);
            } else if (sb == null) {
                // 没有开始包的中间包或结束包(开始包丢失或乱序)无从拼接, 丢弃
            } else if (!tmp.startsWith(start_prefix) && !tmp.endsWith(end_suffix)) {
                sb.append(tmp);
            } else if (tmp.endsWith(end_suffix)) {
                sb.append(tmp);
                // For the parts "PELDEREL_STARTab", "cd" and "efPELDEREL_END", the buffer holds
                // the joined string and the text passed on is "abcdef".
                tmp = sb.toString().replace(start_prefix, "").replace(end_suffix, "");
                sb = null;
                chain.execute(result.setOriginalCMD(tmp), chain);
            }
        }
        return result;
    }

}
