/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that is not served.
 * Not the real SDK: the options are accepted but do not change what LocationClient reports.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}
