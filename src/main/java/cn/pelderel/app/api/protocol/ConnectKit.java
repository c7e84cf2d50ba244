/*
 * Routes command strings to the gateway over one of three shared connections, picked on each call
 * from NetStatusCondition: direct TCP on the local Wi-Fi, TCP to the relay server when on Wi-Fi
 * without the gateway, or UDP to the relay otherwise. On both relay paths the text is wrapped in a
 * DataPkg carrying boxMac and phoneMac. setaContext and init have to run before send or
 * setICallBack, because both read the network state through aContext and write through the
 * connections init sets up. udp_searchGateway finds gateways on the LAN separately, by UDP
 * broadcast.
 */
package cn.pelderel.app.api.protocol;

import android.util.Log;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.api.protocol.core.conn.IConnection;
import cn.pelderel.app.api.protocol.core.conn.NetStatusCondition;
import cn.pelderel.app.api.protocol.core.conn.tcp.TcpImpl;
import cn.pelderel.app.api.protocol.core.conn.udp.UdpImpl;
import cn.pelderel.app.api.protocol.core.generator.CMDSearchGateway;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.api.protocol.core.server.DataPkg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ConnectKit {

    public static final String TAG = "ConnectKit";
    private static final Logger logger = Logger.getLogger(ConnectKit.class.getName());

    /**
     * Read on every send and setICallBack call to get the NetStatusCondition instance, so it must
     * be set through setaContext first.
     */
    public static AppContext aContext;
    // 中转服务器地址与网关搜索的广播地址, 可由 JVM 属性 pelderel.server.ip / pelderel.broadcast.ip 改写
    public static String SERVERIP = System.getProperty("pelderel.server.ip", "203.0.113.10");
    public static String BROADCASTIP = System.getProperty("pelderel.broadcast.ip", "255.255.255.255");
    // 局域网通讯
    public static IConnection neitcpimpl = new TcpImpl();

    // wifi网络下网关不在同一网段时通讯
    public static IConnection waitcpimpl = new TcpImpl();

    /**
     * UDP link to the relay server, used when neither Wi-Fi case holds; init points it at SERVERIP
     * with port 0.
     */
    public static IConnection udpimpl = new UdpImpl();

    /**
     * boxMac and phoneMac go into every DataPkg on the relay paths and are never assigned inside
     * this class.
     */
    public static String boxMac;

    public static String phoneMac;

    public static void setaContext(AppContext aContext) {
        ConnectKit.aContext = aContext;
    }

    /**
     * Sets up all three links: the gateway on port 5000, relay TCP on 35100 and relay UDP; they
     * share one try block, so an exception from one init skips the inits after it and is only
     * passed to AppException.run.
     */
    public static synchronized void init(String boxAddress) {
        try {
            neitcpimpl.init(boxAddress, 5000);
            waitcpimpl.init(SERVERIP, 35100);
            udpimpl.init(SERVERIP, 0);
        } catch (Exception e) {
            AppException.run(e);
        }
    }

    /**
     * The link is chosen anew on each call, so a network change moves later sends to another link;
     * the LAN path sends the plain string bytes, the relay paths the bytes built by DataPkg.
     */
    public static synchronized void send(String data) {
        if (NetStatusCondition.getInstance(aContext).isWifiHasBox()) {// wifi网络下,
                                                                      // 网关在同一个网络地址下
            neitcpimpl.send(data.getBytes());
        } else if (NetStatusCondition.getInstance(aContext).isWifiNoBox()) {// wifi网络下，网关没在同一网段
            DataPkg dp = new DataPkg(boxMac, phoneMac, 1, data);
            waitcpimpl.send(dp.buildData());
        } else {
            DataPkg dp = new DataPkg(boxMac, phoneMac, 1, data);
            // 公网网络通讯使用udp方式
            udpimpl.send(dp.buildData());
        }
    }

    /**
     * Each link is closed in its own try block, so a failure closing one still lets the others
     * close; unlike init and send, this method is not synchronized.
     */
    public static void stop() {
        try {
            Log.i(TAG, "neitcpimpl 关闭开始");
            neitcpimpl.stop();
            Log.i(TAG, "neitcpimpl 关闭结束");
        } catch (Exception e) {
            Log.e(TAG, "neitcpimpl 关闭", e);
            AppException.run(e);
        }
        try {
            Log.i(TAG, "waitcpimpl 关闭开始");
            waitcpimpl.stop();
            Log.i(TAG, "waitcpimpl 关闭结束");
        } catch (Exception e) {
            Log.e(TAG, "waitcpimpl 关闭", e);
            AppException.run(e);
        }
        try {
            Log.i(TAG, "udpimpl 关闭开始");
            udpimpl.stop();
            Log.i(TAG, "udpimpl 关闭开始");
        } catch (Exception e) {
            Log.e(TAG, "udpimpl 关闭", e);
            AppException.run(e);
        }
    }

    /**
     * Uses the same three-way choice and wrapping as send, so the callback is attached to the link
     * that send would use in the same network state.
     */
    public static synchronized void setICallBack(ICallBackChain cc, String packagestr) {
        if (NetStatusCondition.getInstance(aContext).isWifiHasBox()) {// wifi网络下,
                                                                      // 网关在同一个网络地址下
            neitcpimpl.setICallBack(cc, packagestr.getBytes());
        } else if (NetStatusCondition.getInstance(aContext).isWifiNoBox()) {// wifi网络下，网关没在同一网段
            DataPkg dp = new DataPkg(boxMac, phoneMac, 1, packagestr);
            waitcpimpl.setICallBack(cc, dp.buildData());
        } else {
            DataPkg dp = new DataPkg(boxMac, phoneMac, 1, packagestr);
            // 公网网络通讯使用udp方式
            udpimpl.setICallBack(cc, dp.buildData());
        }
    }

    /**
     * Broadcasts a search command to port 6001 and collects replies on port 6000 until 3 seconds
     * pass with none. The timeout ends the loop by throwing SocketTimeoutException, which is not a
     * SocketException, so it lands in the general catch and the collected list is returned.
     */
    public static List<CMDResult> udp_searchGateway() throws Exception {
        // UDP广播
        String broadcastIP = BROADCASTIP;
        int port = 6001;

        DatagramSocket ds1 = null, ds2 = null;
        List<CMDResult> list = new ArrayList<CMDResult>();
        try {

            String sendtext;
            CMDSearchGateway sg = new CMDSearchGateway();
            sendtext = sg.createCMD();
            // 定义要发送的主机的地址
            InetAddress adds = InetAddress.getByName(broadcastIP);
            // 创建发送数据包的socket对象
            ds1 = new DatagramSocket();
            ds1.setSoTimeout(3000);
            // 创建有数据且带有ip地址和端口号的发送数据包对象
            DatagramPacket dp1 = new DatagramPacket(sendtext.getBytes(), sendtext.length(), adds, port);

            // 创建接受数据的字节数组
            byte[] data1 = new byte[200];
            // 创建 接受的数据包对象
            DatagramPacket dp2 = new DatagramPacket(data1, data1.length);

            // 创建接收数据的socket
            ds2 = new DatagramSocket(null);
            // 允许地址复用并绑定端口，设置接收超时
            ds2.setReuseAddress(true);
            // The receive socket was created unbound so SO_REUSEADDR can be set before binding
            // port 6000, since the option only takes effect reliably when set before bind.
            ds2.bind(new InetSocketAddress(6000));
            ds2.setSoTimeout(3000);
            // 发送出去: 接收端口已先绑好, 网关即刻应答也收得到
            ds1.send(dp1);
            // 一直接收到超时为止
            while (true) {

                ds2.receive(dp2);
                // dp2 and its 200-byte buffer are reused for every reply; each reply becomes one
                // CMDResult appended in arrival order.
                list.add(sg.resolve(dp2.getData()));

            }
        } catch (UnknownHostException uhe) {
            // Only unknown-host and socket errors reach the caller; any other error is handed to
            // AppException.run and the list gathered so far is returned.
            uhe.printStackTrace();
            throw uhe;
        } catch (SocketException se) {
            se.printStackTrace();
            throw se;
        } catch (Exception e) {
            e.printStackTrace();
            AppException.run(e);
        } finally {
            // Both sockets are closed on every exit path, which frees port 6000 for the next
            // search.
            if (ds1 != null) {
                ds1.close();
            }
            if (ds2 != null) {
                ds2.close();
            }
        }

        return list;
    }

    /**
     * Builds a sample DataPkg and prints its buildData result.
     */
    public static void main(String[] args) {
        DataPkg dp = new DataPkg("001100223344", "001100223344", 1, "adfdasdfasdfsadf");
        System.out.println(dp.buildData());
    }
}
