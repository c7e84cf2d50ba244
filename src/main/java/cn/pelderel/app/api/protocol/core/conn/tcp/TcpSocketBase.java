/*
 * Wraps one Socket whose connect, write and disconnect steps are reported through an
 * ISocketCallBack, while read blocks on the stream and splits it into messages. Bytes that do not
 * yet form a whole message are carried in pending between reads, so a message split across TCP
 * segments is still delivered whole. read returns only by throwing, which is how the caller learns
 * that the link dropped.
 */
package cn.pelderel.app.api.protocol.core.conn.tcp;

import cn.pelderel.app.api.protocol.core.handler.ISocketCallBack;
import cn.pelderel.app.api.protocol.core.server.DataPkg;
import cn.pelderel.app.api.protocol.core.server.HeadType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP操作基类: 连接、阻塞读取、发送、断开。
 * 局域网网关发来 PELDEREL_START...PELDEREL_END 文本; 中转服务器发来 266 字节的 DataPkg 包。
 * read() 把流切成单条消息交给回调: 文本消息到 PELDEREL_END 为止, DataPkg 包取出其中的指令文本。
 */
public class TcpSocketBase {

    private static final byte[] END = "PELDEREL_END".getBytes();
    private static final int PKG_LEN = 266;
    private static final int CONNECT_TIMEOUT = 5000;

    private ISocketCallBack callback;
    private Socket mSocket;

    public TcpSocketBase(ISocketCallBack callback) {
        this.callback = callback;
    }

    public void connect(String ip, int port) throws Exception {
        Socket s = new Socket();
        // The connection attempt gives up after CONNECT_TIMEOUT milliseconds, and Nagle's
        // algorithm is disabled so short commands go out without delay.
        s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        s.setTcpNoDelay(true);
        mSocket = s;
        callback.connected();
    }

    /**
     * 阻塞直到连接断开, 断开时抛出异常
     */
    public void read() throws Exception {
        InputStream in = mSocket.getInputStream();
        byte[] buf = new byte[4096];
        byte[] pending = new byte[0];
        int n;
        while ((n = in.read(buf)) != -1) {
            byte[] all = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(buf, 0, all, pending.length, n);
            int start = 0;
            while (true) {
                int rest = all.length - start;
                // At least four bytes are needed to test the header. Fewer bytes, or a header that
                // is not the data type, fall through to the text search.
                if (rest >= 4 && HeadType.get(Arrays.copyOfRange(all, start, start + 4)) == HeadType.HEAD_DATA) {
                    // 中转包
                    if (rest < PKG_LEN) {
                        // An incomplete relay packet waits for more bytes. For example, 300 bytes
                        // starting with a data header deliver one 266-byte packet and keep 34
                        // bytes in pending.
                        break;
                    }
                    DataPkg dp = new DataPkg(Arrays.copyOfRange(all, start, start + PKG_LEN));
                    callback.receive(dp.getData().getBytes());
                    start += PKG_LEN;
                } else {
                    int end = indexOf(all, END, start);
                    if (end < 0) {
                        break;
                    }
                    // The slice runs through the end marker, because indexOf returns the position
                    // just after it.
                    callback.receive(Arrays.copyOfRange(all, start, end));
                    start = end;
                }
            }
            pending = Arrays.copyOfRange(all, start, all.length);
        }
        // Reached when read returns -1 at the end of the stream; any bytes still in pending are
        // dropped.
        throw new IOException("connection closed");
    }

    public void write(byte[] buffer) throws Exception {
        OutputStream out = mSocket.getOutputStream();
        out.write(buffer);
        out.flush();
    }

    public void disconnect() {
        Socket s = mSocket;
        // The field is cleared first, so a second disconnect call finds null and does not report
        // the disconnect again.
        mSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.disconnect();
        }
    }

    /**
     * 返回 key 在 data 中 from 之后第一次出现的结束位置 (不含), 没有则返回 -1
     */
    private static int indexOf(byte[] data, byte[] key, int from) {
        // A plain byte-by-byte scan. For example, searching "xxPELDEREL_END" from 0 matches at 2
        // and returns 14, since the marker is 12 bytes long.
        for (int i = from; i + key.length <= data.length; i++) {
            int j = 0;
            while (j < key.length && data[i + j] == key[j]) {
                j++;
            }
            if (j == key.length) {
                return i + key.length;
            }
        }
        return -1;
    }
}
