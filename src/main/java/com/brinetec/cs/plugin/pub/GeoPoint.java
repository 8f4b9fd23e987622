package com.brinetec.cs.plugin.pub;

/**
 * 经纬度
 */
public class GeoPoint {
	public double latitude;
	public double longitude;
}
