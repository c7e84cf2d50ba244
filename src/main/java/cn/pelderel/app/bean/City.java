/*
 * Holds a city name and its pinyin; the name can be changed later, but the pinyin is fixed at
 * construction.
 */
package cn.pelderel.app.bean;

/**
 * 城市: 名称与拼音 (排序用)
 */
public class City {
	private String name;
	private String pinyi;

	public City(String name, String pinyi, double latitude, double longitude) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyi() {
		return pinyi;
	}
}
