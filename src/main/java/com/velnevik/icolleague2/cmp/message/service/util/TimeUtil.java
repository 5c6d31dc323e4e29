/*
 * Formats times for display and checks recency, counting calendar days in the default time zone
 * rather than 24-hour spans. dayDiff zeroes the time of day of both moments and counts whole days
 * between them; getChatTime and compareTime choose their result from that count.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示：聊天列表/聊天界面的时间，文件列表的时间
 */
public class TimeUtil {

	/**
	 * 聊天时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Example: a message at 23:50 yesterday seen at 00:10 today is 1 day apart, so it shows as
		// "昨天 23:50" though only 20 minutes passed. A future time gives a negative count and falls
		// through to the year checks.
		int days = dayDiff(then, now);
		if (days == 0) {
			return format(time, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(time, "HH:mm");
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format(time, "MM-dd HH:mm");
		}
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 文件时间 "yyyy-MM-dd HH:mm"
	 */
	public static String getTime(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时间是否在最近 day 天之内（今天算第1天）
	 */
	public static boolean compareTime(long time, int day) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		int days = dayDiff(then, Calendar.getInstance());
		// Example: day = 3 accepts today (0), yesterday (1) and the day before (2); a future time
		// gives a negative count and is rejected.
		return days >= 0 && days < day;
	}

	/** 两个时刻相隔的自然日数 */
	private static int dayDiff(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		Calendar b = (Calendar) to.clone();
		for (Calendar c : new Calendar[] { a, b }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounding absorbs the hour lost or gained across a daylight-saving change, when a day
		// spans 23 or 25 hours.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24d * 60 * 60 * 1000));
	}

	private static String format(long time, String pattern) {
		// Each call builds its own formatter, so callers on different threads never share one
		// SimpleDateFormat.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
