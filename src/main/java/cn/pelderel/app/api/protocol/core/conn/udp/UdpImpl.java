/*
 * Implements a UDP connection to a host using two sockets. One socket is bound to local port 9999;
 * it sends a heartbeat on a shared Timer, and a background thread reads it. A second socket on an
 * ephemeral port sends control commands. Each received datagram is wrapped in DataPkg, and its
 * payload goes to the callback handler that setICallBack adds chains to. init must run before
 * send, sendHeartCMD or stop, because they use the sockets, addresses and thread it creates.
 * Socket, timer and flag state is static, so every instance shares it.
 */
package cn.pelderel.app.api.protocol.core.conn.udp;

import cn.pelderel.app.AppException;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.conn.IConnection;
import cn.pelderel.app.api.protocol.core.handler.ISocketCallBack;
import cn.pelderel.app.api.protocol.core.handler.SocketCallBackImpl;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.server.DataPkg;
import cn.pelderel.app.api.protocol.core.server.HeartPhonePkg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @description UDP连接的具体实现
 */
public class UdpImpl implements IConnection {
	/**
	 * The heartbeat socket binds to this fixed local port. Heartbeats go to port 45000 and
	 * commands to port 45001, both on the host passed to init.
	 */
	private static int CLIENT_PORT = 9999;
	private static int SERVER_UDP_HEART_PORT = 45000;
	private static int SERVER_UDP_CONTROL_PORT = 45001;

	private static DatagramSocket htsocket;
	private static DatagramSocket ctrsocket;
	private static InetSocketAddress heartisa;
	private static InetSocketAddress ctrisa;
	private static DatagramPacket ctrpacket;
	private static DatagramPacket heartpacket;
	private static HeartPhonePkg heartphone;
	/**
	 * The receive loop checks this flag once per pass. Clearing it takes effect only after the
	 * blocking receive returns, and stop forces that return by closing the socket.
	 */
	private static boolean life = true;
	private static Timer timer = new Timer();
	private static TimerTask heart;
	private static Thread receive;
	/**
	 * Each instance has its own handler. Received payloads and chains from setICallBack both go to
	 * it, and setICallBack casts it to SocketCallBackImpl.
	 */
	private ISocketCallBack defaultCallbacks = new SocketCallBackImpl();

	@Override
	public void init(String host, int port) {
		try {
			htsocket = new DatagramSocket(CLIENT_PORT);
			ctrsocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
			// 没有可用的 socket, 不启动心跳和接收线程
			return;
		}
		heartisa = new InetSocketAddress(host, SERVER_UDP_HEART_PORT);
		ctrisa = new InetSocketAddress(host, SERVER_UDP_CONTROL_PORT);
		heartphone = new HeartPhonePkg(ConnectKit.phoneMac, ConnectKit.boxMac, "");
		// stop() 清除了接收标志, 重新 init 时恢复
		life = true;
		heart = new ReSendHeart();
		// On the Timer thread, the first heartbeat goes out 10 000 ms after init, then one every
		// 60 000 ms.
		timer.schedule(heart, 10 * 1000, 60 * 1000);
		receive = new Thread(new Runnable() {

			@Override
			public void run() {
				receive();
			}
		});
		receive.start();
	}

	/**
	 * 
	 * @description 发送心跳包
	 * @param hphone
	 *            心跳包
	 */
	public void sendHeartCMD(HeartPhonePkg hphone) {
		try {
			byte[] sendhbytes = hphone.buildData();
			heartpacket = new DatagramPacket(sendhbytes, 0, sendhbytes.length,
					heartisa);
			htsocket.send(heartpacket);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @description 接收处理
	 */
	public void receive() {
		// The loop reuses one 500-byte buffer for every datagram, so DatagramSocket.receive cuts a
		// longer datagram to 500 bytes.
		byte[] hreceive = new byte[500];
		DatagramPacket hdp = new DatagramPacket(hreceive, hreceive.length);
		try {
			while (life) {
				htsocket.receive(hdp);
				// Only getLength bytes are copied out, so the next receive, which overwrites the
				// shared buffer, cannot change data already passed on.
				byte[] db = new byte[hdp.getLength()];
				System.arraycopy(hdp.getData(), 0, db, 0, hdp.getLength());
				DataPkg dpa = new DataPkg(db);
				defaultCallbacks.receive(dpa.getData().getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setLife(boolean life) {
		UdpImpl.life = life;
	}

	class ReSendHeart extends TimerTask {

		@Override
		public void run() {
			// Each tick resends the same HeartPhonePkg that init built.
			sendHeartCMD(heartphone);
		}
	}

	@Override
	public void send(byte[] cmd) {
		try {
			// The command leaves from the ephemeral control socket. In this class, only htsocket
			// is read for incoming data.
			ctrpacket = new DatagramPacket(cmd, 0, cmd.length, ctrisa);
			ctrsocket.send(ctrpacket);
			System.out.println("发送cmd命令");
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		setLife(false);
		try {
			// 停止本次 init 的心跳, 重新 init 时不会叠加
			heart.cancel();
			htsocket.close();
			ctrsocket.close();
			// 阻塞在 receive 中的线程退出后, 9999 端口才真正释放, 之后的 init 才能再绑定
			receive.join(1000);
		} catch (Exception e) {
			// Any exception from cancelling, closing or joining goes to AppException.run instead
			// of reaching the caller.
			AppException.run(e);
		}
	}

	@Override
	public void setICallBack(ICallBackChain cbc, byte[] cmd) {
		((SocketCallBackImpl) defaultCallbacks).addCallBack(cbc);
		// The chain is registered before the command is sent, so it is already in place when the
		// receive thread dispatches a reply.
		send(cmd);
	}
}
