package app.common;

import java.util.Calendar;

/**
 * Calendar fields held separately; month is zero-based as in Calendar.MONTH, so 0 is January.
 */
public class DateTimeParts {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	public int getDay() {
		return day;
	}
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	public int getMonth() {
		return month;
	}
	
	// returns the time in seconds
	public long toSeconds() {
		// Uses the default time zone; the current millisecond is cleared, since before 1970 (as for
		// a time alone, in year 0) the division would round it up to a whole second.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTimeInMillis()/1000l;
	}
	public int getYear() {
		return year;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public void setTime(int hour, int minute, int second) {
		setHour(hour);
		setMinute(minute);
		setSecond(second);
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public void setDate(int year, int month, int dayOfMonth) {
		setYear(year);
		setMonth(month);
		setDay(dayOfMonth);
	}
	/**
	 * All parts start at zero; set date and time before converting.
	 */
	public DateTimeParts() {
		year = 0;
		month = 0;
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
	}
	/**
	 * Takes milliseconds, whereas toSeconds returns seconds, so multiply its result by 1000 to
	 * round-trip.
	 */
	public DateTimeParts(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}
	public DateTimeParts(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}
}
