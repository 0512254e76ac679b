/*
 * Static helpers that parse, format and compare date strings. Most parsing and formatting is done
 * in GMT with the US locale, so results do not depend on the device's zone. Methods that parse or
 * format build a new formatter on each call, and a parse failure is printed and turned into a
 * default result instead of being thrown.
 */
package com.belbero.theme.statistic;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * 获取两个日期(yyyy-MM-dd)间相差的天数(结束日期减去起始日期)
	 * @param before
	 * @param after
	 * @return  单位(天)
	 */
	public static int getDistanceDays(String before, String after) {
		int days = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Both dates parse as GMT midnight, so the difference is a whole number of days. For
		// example, the 25th of a 31-day month to the 1st of the next month gives 7, the reverse
		// order gives -7, and an unparsable string leaves 0.
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		try {
			Date fDate = df.parse(before);
			Date oDate = df.parse(after);
			// The cast comes after the division, and integer division truncates toward zero.
			days = (int) ((oDate.getTime() - fDate.getTime()) / (1000 * 60 * 60 * 24 ));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;

	}
	
	/**
	 * @param currentTime
	 * @param lastTime
	 * @return true is a new day
	 */
	public static boolean isNewDay(String currentTime, String lastTime) {
		// Compares the year and the day of the year. A parse failure returns false.
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Date lastDate = df.parse(lastTime);
			Date currentDate = df.parse(currentTime);
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			aCalendar.setTime(lastDate);
			int lastDay = aCalendar.get(Calendar.DAY_OF_YEAR);
			int lastYear = aCalendar.get(Calendar.YEAR);
			aCalendar.setTime(currentDate);
			int currentDay = aCalendar.get(Calendar.DAY_OF_YEAR);
			int currentYear = aCalendar.get(Calendar.YEAR);
			if (currentDay != lastDay || currentYear != lastYear)
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static int getHours(){
		// Uses the device's default time zone, unlike the GMT-based methods here, and returns 0 to
		// 23.
		Date   d   =   new   Date();//创建当前日期对象   
	    return d.getHours(); //获取当前日期对象的小时
	}
	
	/**
	 * 根据format获取当前时间跟传入的时间是时间差(当前时间减去后面传入的时间)
	 * @param format
	 * @param after
	 * @return  单位(ms)
	 */
	public static long getDistanceOfCurrentTime(String format, String after) {
		long dis = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Date updateDate = sdf.parse(after);
			// Positive when the parsed time is in the past. An unparsable string returns 0, the
			// same as a time equal to now.
			dis = System.currentTimeMillis() - updateDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dis;
	}
	
	/**
	 * 返回现在的时间(如2014-12-25)
	 * @return
	 */
	public static String getDate(){
		Date   d   =   new   Date();//创建当前日期对象   
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String dateNowStr = sdf.format(d);//用刚才定义好的SimpleDateFormat的格式定义d的日期格式转成字符串   
        return dateNowStr ;  					//2014-12-25
	}
	
	public static String getTime(String template) {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		DateFormat format = new SimpleDateFormat(template, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String time = format.format(date);
		return time;
	}
	
	/**
	 * Formats the given epoch milliseconds in GMT with the caller's pattern.
	 */
	public static String getTime(String template, long sTime){
		DateFormat format = new SimpleDateFormat(template, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String time = format.format(new Date(sTime));
		return time;
	}

	/**
	 * 获取前一天的日期
	 * 
	 * @param template
	 * @return
	 */
	public static String getPreTime(String template) {
		Calendar calendar = Calendar.getInstance();
		// The day is subtracted on a calendar in the device's default zone, while the result is
		// formatted in GMT.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date date = calendar.getTime();
		DateFormat format = new SimpleDateFormat(template, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String time = format.format(date);
		return time;
	}

}
