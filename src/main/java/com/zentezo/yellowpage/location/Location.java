package com.zentezo.yellowpage.location;

/**
 * 定位结果：经纬度与地址(省、市)
 */
public class Location {

	/**
	 * Coordinates are 0 until set. Province, city and address stay null when reverse geocoding
	 * finds nothing; LocationUtils then sets address to "".
	 */
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String address;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
