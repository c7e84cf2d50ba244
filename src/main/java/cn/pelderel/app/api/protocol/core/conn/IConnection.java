package cn.pelderel.app.api.protocol.core.conn;

import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;

/**
 * 连接管理器接口<br>
 * 网络连接管理需满足下属条件
 * <ul>
 * <li>设置链接地址和端口</li>
 * <li>设置CallBack</li>
 * <li>发送命令</li>
 * <li>停止链接</li>
 * </ul>
 */
public interface IConnection {
    /**
     * 初始化ip和端口
     *
     * @param ip
     * @param port
     */
    void init(String ip, int port);

    /**
     * 发送一个命令
     *
     * @param cmd
     */
    void send(byte[] cmd);

    /**
     * 停止链接,可重复使用，但是必须init设置
     */
    void stop();

    /**
     * 设置接收回调,发送一个命令
     *
     * @param cbc
     * @param cmd
     */
    void setICallBack(ICallBackChain cbc, byte[] cmd);
}
