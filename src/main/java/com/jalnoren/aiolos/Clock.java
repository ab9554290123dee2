/*
 * Current Unix time in whole seconds, truncated from milliseconds.
 */
package com.jalnoren.aiolos;

class Clock {
	
	/**
	 * 时间戳（单位：s）
	 */
	public static long currentTimeSeconds(){ 
		return System.currentTimeMillis() / 1000L;
	}

}
