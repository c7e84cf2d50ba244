package cn.pelderel.app;

import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Starts what the app needs from stubs/ on 127.0.0.1: the gateway box and the account server
 * (reached through the JVM's HTTP proxy settings).
 */
public class StandIns {

	public static void start() {
		GatewayBox.start();
		AccountServer.start().useAsProxy();
	}
}
