// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation. Built by LocationClient from the
// system properties location.*; on a failed fix (no location.city) the address fields are null and the
// coordinates are 4.9E-324, as the SDK reports it.
package com.baidu.location;

public class BDLocation {
	private final String province, city, district, street;
	private final double latitude, longitude;

	BDLocation(String province, String city, String district, String street, double latitude, double longitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return city == null ? null : province + city + district + street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
