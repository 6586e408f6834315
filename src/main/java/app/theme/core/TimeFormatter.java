/*
 * Process-wide singleton holding the widget's patterns plus one captured moment and locale.
 * Callers set the patterns, call updateTime, then read the parts, so every getter formats the same
 * instant; before any updateTime the getters use the creation time and default locale.
 */
package app.theme.core;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

/**
 * Holds the widget's time and date patterns and the moment last taken by updateTime; the getters
 * format that moment.
 */
public class TimeFormatter {

	private static TimeFormatter instance;

	private String hourPattern;
	private String minutePattern;
	private String monthPattern;
	private String dayPattern;
	private String yearPattern;
	private String weekdayPattern;
	private Locale locale = Locale.getDefault();
	private Date time = new Date();

	public static synchronized TimeFormatter getInstance() {
		if (instance == null) {
			instance = new TimeFormatter();
		}
		return instance;
	}

	public void setTimeFormat(String hourPattern, String minutePattern) {
		this.hourPattern = hourPattern;
		this.minutePattern = minutePattern;
	}

	public void setDateFormat(String monthPattern, String dayPattern, String yearPattern) {
		this.monthPattern = monthPattern;
		this.dayPattern = dayPattern;
		this.yearPattern = yearPattern;
	}

	public void setWeekdayFormat(String weekdayPattern) {
		this.weekdayPattern = weekdayPattern;
	}

	public void updateTime(Context context) {
		// Reading the locale from the resources' configuration lets month and weekday names follow
		// a language change.
		locale = context.getResources().getConfiguration().locale;
		time = new Date();
	}

	public String getHour() {
		return format(hourPattern);
	}

	public String getMinute() {
		return format(minutePattern);
	}

	/**
	 * The am/pm marker always uses pattern a rather than a settable one.
	 */
	public String getAmPm() {
		return format("a");
	}

	public String getYear() {
		return format(yearPattern);
	}

	public String getMonth() {
		return format(monthPattern);
	}

	public String getDay() {
		return format(dayPattern);
	}

	public String getWeekday() {
		return format(weekdayPattern);
	}

	private String format(String pattern) {
		// A pattern never set yields an empty string, so a widget can leave that part out.
		if (pattern == null) {
			return "";
		}
		// Builds a new formatter each call; for example pattern HH at 14:05 gives 14.
		return DateFormatUtils.format(time.getTime(), pattern, locale);
	}
}
