/*
 * Wraps one DatagramSocket on an ephemeral local port. receive blocks for one datagram and passes
 * a trimmed copy to the callback given at construction. send posts data to the address stored by
 * setSendAddress, which must be called first. The caller drives receive from its own thread, and
 * close releases the socket.
 */
package cn.pelderel.app.api.protocol.core.conn.udp;

import cn.pelderel.app.api.protocol.core.handler.ISocketCallBack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * 
 * @description UDP操作基类
 */
public class UdpSocketBase {

	private int dataLength = 1024;
	private ISocketCallBack callback;
	private DatagramSocket mSocket;
	private DatagramPacket receivePacket;
	private SocketAddress sendAddress;

	public UdpSocketBase(ISocketCallBack callback) throws SocketException {
		byte[] receiveData = new byte[dataLength];
		// Every receive call uses this same packet and 1024-byte buffer, so longer datagrams are
		// cut to 1024 bytes.
		receivePacket = new DatagramPacket(receiveData, dataLength);
		mSocket = new DatagramSocket();
		this.callback = callback;
	}

	/**
	 * UDP数据接受，必须要在线程类中执行
	 * @throws IOException 接收失败
	 */
	public void receive() throws IOException {
		mSocket.receive(receivePacket);
		// With no callback, the datagram is still consumed but then dropped.
		if (null != callback) {
			int len = receivePacket.getLength();
			byte[] temp = new byte[len];
			System.arraycopy(receivePacket.getData(), 0, temp, 0, len);
			callback.receive(temp);
		}
	}

	/**
	 * 设置发送的地址
	 * 
	 * @param host 地址
	 * @param port 端口
	 */
	public void setSendAddress(String host, int port) {
		sendAddress = new InetSocketAddress(host, port);
	}

	public void send(byte[] data) throws IOException {
		// The limit is strict: a 1023-byte array is sent, but a 1024-byte array throws.
		if (data.length >= dataLength) {
			throw new IOException("发送数据包大于限定长度");
		}
		DatagramPacket sendPacket = new DatagramPacket(data, data.length,
				sendAddress);
		mSocket.send(sendPacket);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (null != mSocket) {
			if (!mSocket.isClosed()) {
				mSocket.close();
			}
			if (mSocket.isConnected()) {
				mSocket.disconnect();
			}
		}
		// After close, mSocket is null, so a later receive or send throws NullPointerException.
		mSocket = null;
	}
}
