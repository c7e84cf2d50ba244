/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that is not served.
 * Not the real SDK: see LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
