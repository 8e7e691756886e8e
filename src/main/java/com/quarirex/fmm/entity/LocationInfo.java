/*
 * Result of one location fix; city and addr stay null when geocoding fails.
 */
package com.quarirex.fmm.entity;

/**
 * 定位结果
 */
public class LocationInfo {
	public double lat;
	public double lon;
	public String city;
	public String addr;
}
