/*
 * Turns millisecond timestamps and date strings into short display text: relative just-now,
 * minutes-ago and hours-ago labels, month-day-time strings without the year, recording lengths,
 * and today or tomorrow prefixes. The timeShow overloads and deadLineShow set the shared sdf_s to
 * GMT+08:00. That zone then stays in force when sdf_s is used later in beyondCurrTime,
 * showSendTime and getCurrTime.
 */
package com.iflytek.eclass.utilities;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期辅助类
 */
public class DateUtil {

	private static SimpleDateFormat sdf_s = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static SimpleDateFormat sdf_C = new SimpleDateFormat(
			"yyyy年MM月dd日HH:mm");

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 显示时间
	 * 
	 * @return d_start_s
	 */
	public static String timeShow(Long startDate) {

		String d_start_s = "";

		if (startDate == null) {
			return null;
		} else {
			// Negative when startDate is in the future. Integer division truncates, so 300000 ms
			// gives 5 minutes and 9000000 ms gives 2 hours.
			long timeLong = getCurrentDate().getTime() - startDate;

			if (timeLong >= -60000 && timeLong < 60000) {
				d_start_s = "刚刚";
			} else if (timeLong >= 60000 && timeLong < 1000 * 60 * 60) {
				timeLong = timeLong / 1000 / 60;
				d_start_s = timeLong + "分钟前";
			} else if (timeLong >= 1000 * 60 * 60
					&& timeLong < 1000 * 60 * 60 * 24) {
				timeLong = timeLong / 60 / 60 / 1000;
				d_start_s = timeLong + "小时前";
			} else {
				// Reached when startDate is more than a day old or more than a minute ahead.
				// substring(5) drops "yyyy-", leaving "MM-dd HH:mm".
				sdf_s.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				d_start_s = sdf_s.format(startDate).substring(5);
			}
		}

		return d_start_s;

	}

	/**
	 * 显示时间
	 * 
	 * @return d_start_s
	 */
	public static String timeShow(String startDate) {

		String d_start_s = "";
		String dat_s = startDate;

		if (startDate == null) {
			return null;
		} else {
			// Turns "yyyy-MM-dd HH:mm:ss" into "yyyyMMddHHmmss". If parsing fails, c keeps the
			// current time and the result is the just-now label.
			dat_s = dat_s.replaceAll("-", "").replaceAll(" ", "")
					.replaceAll(":", "");
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(dat_s));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long startTime = c.getTimeInMillis();

			long timeLong = getCurrentDate().getTime() - startTime;

			if (timeLong >= -60000 && timeLong < 60000) {
				d_start_s = "刚刚";
			} else if (timeLong >= 60000 && timeLong < 1000 * 60 * 60) {
				timeLong = timeLong / 1000 / 60;
				d_start_s = timeLong + "分钟前";
			} else if (timeLong >= 1000 * 60 * 60
					&& timeLong < 1000 * 60 * 60 * 24) {
				timeLong = timeLong / 60 / 60 / 1000;
				d_start_s = timeLong + "小时前";
			} else {
				sdf_s.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				d_start_s = sdf_s.format(startTime).substring(5);
			}
		}

		return d_start_s;

	}

	/**
	 * Parses in the default zone and reformats in GMT+08:00 without the year.
	 */
	public static String deadLineShow(String startDate) throws ParseException {
		String d_start_s = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt2 = sdf.parse(startDate);
		sdf_s.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		d_start_s = sdf_s.format(dt2.getTime()).substring(5);

		return d_start_s;
	}

	/**
	 * 显示录音记录的时长
	 * 
	 * @param time
	 *            单位为秒
	 */
	public static String recordLengthShow(Long time) {
		String length = "";
		// time is in seconds: 45 gives 45'' and 75 gives 1' 15'' (75/60 = 1, 75%60 = 15).
		if (time < 60) {

			length = time + "''";

		} else {

			length = time / 60 + "' " + time % 60 + "''";
		}
		return length;
	}

	/**
	 * 所选日期晚于当前时间一分钟前 返回TRUE 否则返回FALSE
	 */
	public static boolean beyondCurrTime(String startDate) throws ParseException {
		// Stays 0 if parsing fails, so the result is then false. The declared ParseException is
		// caught here.
		long l = 0;
		try {
			Date d = sdf_s.parse(startDate);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l > System.currentTimeMillis() - 60 * 1000;
	}

	public static String showSendTime(String date) {
		Date d;
		String shoSendTime = "今天";
		try {
			d = sdf_s.parse(date);
			// sdf_C output begins with the five-character year "yyyy年", so substring(5) keeps
			// month, day and time. A parse failure returns the default label.
			shoSendTime = sdf_C.format(d).substring(5);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return shoSendTime;
	}

	/**
	 * 获取当前时间 年-月-日 时:分格式
	 */
	public static String getCurrTime() {
		return sdf_s.format(System.currentTimeMillis());
	}

	/**
	 * 发布时间显示
	 */
	public static String getDateTime(String strDate) {
		String resultDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(strDate);

			Date now = new Date();
			// Today's midnight is obtained the same way as strDate's date part, because parse
			// ignores the text after the date. This makes the difference below a count of whole
			// days.
			now = sdf.parse(sdf.format(now));

			Long sl = date.getTime();
			Long el = now.getTime();

			// 0, 1 and 2 days ahead get a prefix placed before the time that follows the space.
			// Any other value, past days included, drops the year and its dash, so "yyyy-MM-dd
			// HH:mm" becomes "MM-dd HH:mm".
			int value = (int) ((sl - el) / (1000 * 3600 * 24));
			resultDate = strDate.split(" ")[1];
			if (value == 0) {
				resultDate = "今天" + resultDate;
			} else if (value == 1) {
				resultDate = "明天" + resultDate;
			} else if (value == 2) {
				resultDate = "后天" + resultDate;
			} else {
				resultDate = strDate.substring(strDate.split("-")[0].length()
						+ "-".length());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}

	public static String getEightTime() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(now);
		timeStr += " 20:00";
		try {
			// Once today's 20:00 is no later than one minute ago, switches to 20:00 tomorrow.
			// Seconds are appended as ":00" in either case.
			if (!beyondCurrTime(timeStr)) {
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date yd = new Date(now.getTime() + 24 * 60 * 60 * 1000);
				Calendar c = Calendar.getInstance();
				c.setTime(yd);
				c.set(Calendar.HOUR_OF_DAY, 20);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				timeStr = sdf1.format(c.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStr + ":00";
	}
	
	/**
	 * 月日
	 * @param ts
	 */
	public static String getDate(Timestamp ts){
		  // Timestamp.toString adds fractional seconds after the part the pattern reads. The
		  // output is month and day without leading zeros.
		  String time = ts.toString();
		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date date = null;
		try {
			date = df.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat df1 = new SimpleDateFormat("M月d日");
		return df1.format(date);
		 }
	
	public static int getHour(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getMinute(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		return calendar.get(Calendar.MINUTE);
	}
}
