/*
 * Adapts TcpSocketConnect to IConnection: init builds a fresh connection and runs its reconnecting
 * loop on a new thread, send and setICallBack pass data to it, and stop disconnects it. Before
 * init, send and setICallBack do nothing, and the NullPointerException from stop is caught,
 * printed and passed to AppException.run.
 */
package cn.pelderel.app.api.protocol.core.conn.tcp;

import cn.pelderel.app.AppException;
import cn.pelderel.app.api.protocol.core.conn.IConnection;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;

public class TcpImpl implements IConnection {
    public TcpSocketConnect longconn;
    public Thread senderThread;

    @Override
    public void init(String ip, int port) {
        // A new instance on every init, not the shared getInstance one, so calling init after stop
        // gives a working connection again.
        this.longconn = new TcpSocketConnect();
        this.longconn.setRemoteAddress(ip, port);
        this.senderThread = new Thread(longconn);
        this.senderThread.start();
    }

    @Override
    public void send(byte[] cmd) {
        if (this.longconn != null) {
            this.longconn.write(cmd);
        }
    }

    @Override
    public void stop() {
        try {
            this.longconn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            AppException.run(e);
        }
    }

    @Override
    public void setICallBack(ICallBackChain cbc, byte[] cmd) {
        if (this.longconn != null) {
            this.longconn.setICallBackChain(cbc);
            this.send(cmd);
        }
    }
}
