/*
 * Classifies the current network into one of the four INetStatusCondition states and caches the
 * answer in flags. checkStatus resets every flag and then sets exactly one, probing for a gateway
 * over UDP only when on wifi. The getters just read the flags, so all are false until checkStatus
 * has run. One shared instance serves every caller.
 */
package cn.pelderel.app.api.protocol.core.conn;

import android.content.Context;
import android.util.Log;

import cn.pelderel.app.AppException;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDSearchGateway;
import cn.pelderel.app.common.NetUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NetStatusCondition implements INetStatusCondition {
    public static final String TAG = "NetStatusCondition";
    private static final NetStatusCondition INSTANCE = new NetStatusCondition();
    private Context context;
    
    private NetStatusCondition() {

    }

    /**
     * Each call replaces the shared context, so the most recent caller's context is the one the
     * next checkStatus uses.
     */
    public static NetStatusCondition getInstance(Context ctx) {
        INSTANCE.context = ctx;
        return INSTANCE;
    }
    private boolean isWifihasBox = false;
    private boolean isWifiNoBox = false;
    private boolean isNotWifi = false;
    private boolean notnet =false;
    public void checkStatus() {
    	isWifihasBox = false;
        isWifiNoBox = false;
        isNotWifi = false;
        notnet = false;
        // 网络类型: 1 为wifi, 0 为无网络
        if(NetUtils.getNetworkType(context)==1){
        	// The probe can block for up to about two seconds waiting for a reply, so checkStatus
        	// is slow on wifi.
        	if (hasBox()) {
                // 网络可用
        		isWifihasBox = true;
            } else {
            	isWifiNoBox = true;
            }
        }else if(NetUtils.getNetworkType(context)==0){
        	notnet = true;
        }else{
        	// Any network type other than 1 or 0 counts as a non-wifi connection.
        	isNotWifi=true;
        }
        
    }
    
    @Override
    public boolean isWifiHasBox() {
        return isWifihasBox;
    }

    @Override
    public boolean isWifiNoBox() {
        return isWifiNoBox;
    }

    @Override
    public boolean isNotWifi() {
        return isNotWifi;
    }

    @Override
	public boolean notNet() {
		return notnet;
	}
    
    /**
     * Broadcasts the search-gateway command to port 6001 and waits on local port 6000; any
     * datagram arriving within 2 seconds counts as a gateway. A timeout or other failure is
     * logged, passed to AppException.run and yields false.
     */
    private boolean hasBox() {
        DatagramSocket ds = null;
        DatagramSocket ds1 = null;
        try {
            String s = ConnectKit.BROADCASTIP;
            int deslocalport = 6001;// 网关接收广播的端口
            CMDSearchGateway sg = new CMDSearchGateway();
            String cmd = sg.createCMD();
            InetAddress adds = InetAddress.getByName(s);
            ds = new DatagramSocket();
            ds.setSoTimeout(2000);
            DatagramPacket dp = new DatagramPacket(cmd.getBytes(), cmd.length(), adds, deslocalport);
            byte getBuf[] = new byte[200];
            DatagramPacket dp1 = new DatagramPacket(getBuf, getBuf.length);
            // Created unbound so that address reuse can be switched on before port 6000 is bound.
            ds1 = new DatagramSocket(null);
            ds1.setReuseAddress(true);
            ds1.bind(new InetSocketAddress(6000));
            ds1.setSoTimeout(2000);
            // 6000 端口绑好之后再发送, 网关即刻应答也收得到
            ds.send(dp);
            ds1.receive(dp1);

            // getData returns the whole 200-byte buffer, so this test passes whenever receive
            // returned.
            if (dp1.getData().length > 0) {
                // 检测网关接收
                ds.close();
                ds1.close();
                return true;
            } else {
                ds.close();
                ds1.close();
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "检测主机出错", e);
            AppException.run(e);
        }finally{
        	// Closing again after the explicit closes above has no effect.
        	if (ds != null) {
        		ds.close();
        	}
        	if (ds1 != null) {
        		ds1.close();
        	}
        }
        return false;
    }
}
