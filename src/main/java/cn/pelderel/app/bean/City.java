package cn.pelderel.app.bean;

/**
 * 城市: 名称, 拼音 (排序用) 与经纬度
 */
public class City {
	private String name;
	private String pinyi;
	private double latitude;
	private double longitude;

	public City(String name, String pinyi, double latitude, double longitude) {
		this.name = name;
		this.pinyi = pinyi;
		this.latitude = latitude;
		this.longitude = longitude;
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

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
