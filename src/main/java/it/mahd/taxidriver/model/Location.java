/*
 * Holds a latitude, longitude, address and success flag, built from a Places Place, from an End,
 * or as an empty default; toString gives a one-line debug form.
 */
package it.mahd.taxidriver.model;

import com.google.android.gms.location.places.Place;

public class Location {
	private double lat;
	private double lng;
	private String addr;
	public boolean isSuccess;
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * isSuccess is left at its default of false.
	 */
	public Location(Place placelocation) {
		lat=placelocation.getLatLng().latitude;
		lng=placelocation.getLatLng().longitude;
		addr=placelocation.getAddress().toString();
	}

	/**
	 * Uses coordinates 0,0 and a fixed placeholder address string.
	 */
	public Location() {
		lat=0;
		lng=0;
		addr="Không có địa chỉ";
		isSuccess=false;
	}

	public Location(End endpoint) {
		lat = endpoint.getLat();
		lng = endpoint.getLng();
		addr = endpoint.getAddr();
		isSuccess = false;
	}

	@Override
	public String toString() {
		return "lat = "+lat+" ,lng = "+lng+" addr = "+addr;
	}

}
