/*
 * Converts between Date values and strings of the form yyyy-MM-dd HH:mm, using a new
 * SimpleDateFormat for each call in the default time zone, and measures seconds from now to such a
 * string.
 */
package com.altalor.shiyike.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getFormatTime(Date time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(time);
	}

	/**
	 * 转换为Long类型
	 * 
	 * @param formatTimeStr
	 * @return
	 * @throws ParseException
	 */
	public static long getTimeLong(String formatTimeStr) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = df.parse(formatTimeStr);
		return date.getTime();
	}

	public static long getInterval(String formatTimeStr) {
		long interval = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d1 = df.parse(formatTimeStr);
			Date d2 = new Date();
			// Positive for future times and negative for past ones, truncated to whole seconds;
			// unparseable input is logged and returns 0, the same as "now".
			interval = (d1.getTime() - d2.getTime()) / 1000;
		} catch (ParseException e) {
			LogUtil.d("", "时间不正确");
		}
		return interval;
	}
}
