/*
 * Parses HTTP-style GMT date strings with a US locale, so day and month names parse on any device.
 * A string that does not match the pattern yields the current time instead of an error.
 */
package com.sylazo.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static Date getDateFromFormatGMT(String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		Date date;
		try {
			date = format.parse(formatStr);
		} catch (ParseException e) {
			date = new Date();
		}
		return date;
	}
}
