/*
 * Keeps a TCP link to one address alive. run loops: it connects, retrying every 5 seconds on
 * failure; once connected it starts a writer thread and blocks reading until the link drops, then
 * reconnects. Outgoing buffers go into a queue that the writer thread drains in order. The address
 * must be set before run starts, and disconnect stops the loop for good.
 */
package cn.pelderel.app.api.protocol.core.conn.tcp;

import android.util.Log;

import cn.pelderel.app.api.protocol.core.generator.ICMDGenerator;
import cn.pelderel.app.api.protocol.core.handler.ISocketCallBack;
import cn.pelderel.app.api.protocol.core.handler.SocketCallBackImpl;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;

import java.util.Vector;

public class TcpSocketConnect implements Runnable {
    private static TcpSocketConnect instance = null;
    /**
     * Each connection has its own queue. Queued buffers survive a disconnect and go out once a
     * writer thread runs again.
     */
    private final Vector<byte[]> datas = new Vector<byte[]>();

    private TcpSocketBase mSocket;
    private WriteRunnable writeRunnable;
    private boolean isConnect = true;// 监听线程, disconnect() 置 false 后不再重连
    private boolean isWrite = false;// 发送线程
    private String ip = null;
    private int port = -1;

    private ISocketCallBack defaultCallbacks = new SocketCallBackImpl();


    public static TcpSocketConnect getInstance() {
        if (instance == null) {
            instance = new TcpSocketConnect();
        }
        return instance;
    }

    public TcpSocketConnect() {
        mSocket = new TcpSocketBase(defaultCallbacks);
        writeRunnable = new WriteRunnable();
    }

    public TcpSocketConnect(ISocketCallBack callback) {
        mSocket = new TcpSocketBase(callback);
        writeRunnable = new WriteRunnable();
    }

    /**
     * setICallBackChain runs before mSocket exists, which works because the defaultCallbacks field
     * initializer has already run.
     */
    public TcpSocketConnect(ICallBackChain cbc) {
        this.setICallBackChain(cbc);
        mSocket = new TcpSocketBase(defaultCallbacks);
        writeRunnable = new WriteRunnable();
    }

    /**
     * Chains are added to defaultCallbacks, which only reaches the socket when the instance was
     * built without its own ISocketCallBack.
     */
    public TcpSocketConnect setICallBackChain(ICallBackChain cbc) {
        ((SocketCallBackImpl) defaultCallbacks).addCallBack(cbc);
        return this;
    }


    /**
     * 开启监听线程，不停的连接
     */
    @Override
    public void run() {
        // Thrown on the thread running this loop, not to whoever started that thread.
        if (ip == null || port == -1) {
            throw new NullPointerException("not set address");
        }
        while (isConnect) {
            //加锁，以便disconnect()能唤醒等待重连的线程
            synchronized (this) {
                //连接
                try {
                    mSocket.connect(ip, port);
                } catch (Exception e) {
                    try {
                        // wait releases the monitor, letting disconnect() clear isConnect and wake
                        // this thread early; continue then rechecks isConnect.
                        mSocket.disconnect();
                        //休眠5秒，避免频繁connect
                        wait(5000);//Connect当前地址不成功，再次connect
                    } catch (InterruptedException e1) {
                        //被唤醒退出
                    }
                    continue;
                }
            }
            //开启写线程
            isWrite = true;
            // isWrite is set before the thread starts, or its loop could see false and end at
            // once; every connection starts a new thread on the same WriteRunnable.
            new Thread(writeRunnable, "writeRunnable").start();
            //读取消息，阻塞直到连接断开
            try {
                //监听，如果Connect断开，read会抛出异常
                mSocket.read();
            } catch (Exception e) {//被动断开连接
                e.printStackTrace();
            } finally {
                //先停止write
                writeRunnable.stop();
                //断开连接
                mSocket.disconnect();
            }

            //说明：监听connect只有意外才会被断开，如果是主动断开，不会在此处置标志位
            //所以此处应直接开启connect扫描重试
        }

    }

    /**
     * 同步断开连接，并唤醒等待重连的线程
     */
    public synchronized void disconnect() {
        // Nothing sets isConnect back to true, so a disconnected instance never reconnects.
        isConnect = false;
        notify();//唤醒尝试Connect线程
        this.resetConnect();
    }


    /**
     * 立即断开当前连接
     */
    public void resetConnect() {
        writeRunnable.stop();
        mSocket.disconnect();
    }

    /**
     * Only queues the buffer, blocking while the writer drains; with no writer running, it waits
     * for the next connection.
     */
    public void write(byte[] buffer) {
        writeRunnable.write(buffer);
    }

    public void write(ICMDGenerator cmdg) {
        writeRunnable.write(cmdg.createCMD().getBytes());
    }


    /**
     * 设置远程连接地址
     *
     * @param ip
     * @param port
     */
    public void setRemoteAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * 发送，只在写线程中执行 <br>
     * 注意：出错时重置连接，返回是否发送成功
     */
    private boolean writes(byte[] buffer) {
        // True only if mSocket.write threw nothing. On failure the connection is reset, and since
        // the buffer was already dequeued it is not retried.
        boolean isSuccess = false;
        try {
        	Log.d("TCPSocketConnect", new String(buffer));
        	mSocket.write(buffer);
            isSuccess = true;
        } catch (Exception e) {
            this.resetConnect();
        }
        return isSuccess;
    }

    /**
     * 发送线程
     */
    private class WriteRunnable implements Runnable {

        @Override
        public void run() {
            Log.d("WriteRunnable", ">TCP发送线程开启<");
            while (isWrite) {

                //还是要保证在wait和notify之前得到锁，所以干脆再全局加一个锁
                synchronized (this) {
                    try {
                        // This monitor is the WriteRunnable itself, the same one write() and
                        // stop() take, so a notify cannot slip in between the size check and wait.
                        if (datas.size() <= 0) {
                            wait();
                        }
                    } catch (InterruptedException e2) {
                        continue;
                    }
                    // The whole queue is drained while holding the lock, so write() callers block
                    // during sends. After stop(), the rest stays queued for the next writer.
                    while (isWrite && datas.size() > 0) {
                        byte[] buffer = datas.remove(0);
                        if (isWrite) {
                            // On a failed send, writes calls stop() on this same thread through
                            // the reentrant lock, so isWrite turns false and the remaining buffers
                            // stay queued.
                            writes(buffer);
                        } else {
                            notify();
                        }
                    }
                }
            }
            Log.d("WriteRunnable", ">TCP发送线程结束<");
        }

        public synchronized void write(byte[] buffer) {
            datas.add(buffer);
            notify();
        }

        public synchronized void stop() {
            isWrite = false;
            notify();
        }
    }
}
