package com.app.jiaxiao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String format(long millis, String pattern) {
		// A new formatter each call, because SimpleDateFormat is not thread-safe. It uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * A server time as text: epoch milliseconds, or epoch seconds (up to 11 digits). "" when it is
	 * empty or not a number.
	 */
	public static String format(String time, String pattern) {
		long value;
		try {
			value = Long.parseLong(time.trim());
		} catch (Exception e) {
			return "";
		}
		// Values under 10^11 are taken as seconds. For example, 1500000000 becomes 1500000000000
		// ms, and a 13-digit value is left unchanged. A null time is caught above and gives "".
		if (Math.abs(value) < 100000000000L) {
			value = value * 1000;
		}
		return format(value, pattern);
	}
}
