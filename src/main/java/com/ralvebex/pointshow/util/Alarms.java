/*
 * Holds an alarm's id, time and name in static fields, so every Alarms instance reads and writes
 * the same three values and the last setter call wins.
 */
package com.ralvebex.pointshow.util;

public class Alarms {

	//ID
	private static int ID;
	//闹钟时间
	private  static long alarmTime;
	//闹钟信息
	private  static String alarmName;

	public int getID() {
		return ID;
	}
	public void setID(int _ID) {
		ID = _ID;
	}

	public long getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(long mAlarmTime) {
		alarmTime = mAlarmTime;
	}


	public String getAlarmName() {
		return alarmName;
	}
	public void setAlarmName(String mAlarmName) {
		alarmName = mAlarmName;
	}

}
