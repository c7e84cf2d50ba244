/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that is not served.
 * Not the real SDK: a location that carries only the city name.
 */
package com.baidu.location;

public class BDLocation {

	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
