/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern and locale, building a new
 * formatter on each call.
 */
package app.theme.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	public static String format(long millis, String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale).format(new Date(millis));
	}
}
