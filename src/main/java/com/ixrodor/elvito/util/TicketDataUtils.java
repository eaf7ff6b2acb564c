/*
 * Formats the time between two Dates as whole hours, or as hours and minutes, truncating any
 * remainder.
 */
package com.ixrodor.elvito.util;

import java.util.Date;

public class TicketDataUtils {

	public static String getPassTime(Date beginTime, Date endTime) {
		long between = (endTime.getTime() - beginTime.getTime()) / 1000;
		// 转换到小时的差
		int passTime = (int) (between / 60 / 60);
		return passTime + "h";
	}
	public static String getPassTimeHM(Date beginTime, Date endTime)
	{
		int hour=(int) ((endTime.getTime() - beginTime.getTime()) / 1000 /60 /60);
		int minutes=(int) ((endTime.getTime() - beginTime.getTime()) / 1000 / 60)%60;

		// 90 minutes gives "1小时30分", 60 gives "1小时", and under a minute gives an empty string.
		return (hour > 0 ? hour + "小时" : "")+(minutes != 0 ? minutes + "分" : "");
	}

}
