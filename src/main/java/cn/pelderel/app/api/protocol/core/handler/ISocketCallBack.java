/*
 * Callbacks a socket client invokes for received bytes, connection and disconnection.
 */
package cn.pelderel.app.api.protocol.core.handler;

public interface ISocketCallBack {

	public final static int UDP_DATA = 1;
	public void receive(byte[] data);
	
	public void connected();
	public void disconnect();

}
