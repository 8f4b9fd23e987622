/*
 * Holds a shared string constant that serves as a cache marker.
 */
package com.eltetor.core;

public class ElteTorConst {

	/** 缓存标识 */
	public final static String cache_flag = "ElteTor_cache";

}
