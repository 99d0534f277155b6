package com.miroro.findingmetv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtilsTest {

	/** Today (days 0) or days ago, at the given time. */
	private static long at(int daysAgo, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void chatTimesAreLabelledByCalendarDay() {
		assertEquals("上午09:05", TimeUtils.showTime(at(0, 9, 5)));
		assertEquals("下午15:30", TimeUtils.showTime(at(0, 15, 30)));
		assertEquals("昨天23:59", TimeUtils.showTime(at(1, 23, 59)));
		assertEquals("前天08:00", TimeUtils.showTime(at(2, 8, 0)));
		String[] week = {"天", "一", "二", "三", "四", "五", "六"};
		for (int days = 3; days <= 7; days++) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(at(days, 10, 0));
			if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				assertEquals("星期" + week[c.get(Calendar.DAY_OF_WEEK) - 1] + "10:00", TimeUtils.showTime(at(days, 10, 0)));
			}
		}
		if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 8) {
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			assertEquals("01-01 12:00", TimeUtils.showTime(year + "0101 1200", "yyyyMMdd HHmm"));
		}
		assertEquals("2015-06-01 20:15", TimeUtils.showTime("2015-06-01 20:15", "yyyy-MM-dd HH:mm"));
		assertEquals("1970-01-01 " + new SimpleDateFormat("HH:mm").format(0L), TimeUtils.showTime("not a date", "yyyy-MM-dd"));
	}

	@Test
	public void timeDifferencesFallIntoBuckets() {
		assertEquals("刚刚", TimeUtils.currentTimeDiff("2026-03-10 12:00:59", "2026-03-10 12:00:00"));
		assertEquals("2分钟以内", TimeUtils.currentTimeDiff("2026-03-10 12:01:00", "2026-03-10 12:00:00"));
		assertEquals("5分钟以内", TimeUtils.currentTimeDiff("2026-03-10 12:00:00", "2026-03-10 12:04:59"));
		assertEquals("今天 11:00", TimeUtils.currentTimeDiff("2026-03-10 12:00:00", "2026-03-10 11:00:00"));
		assertEquals("昨天 22:30", TimeUtils.currentTimeDiff("2026-03-10 12:00:00", "2026-03-09 22:30:00"));
		assertEquals("02-01 08:00", TimeUtils.currentTimeDiff("2026-03-10 12:00:00", "2026-02-01 08:00:00"));
		assertEquals("2025-12-31", TimeUtils.currentTimeDiff("2026-01-01 00:10:00", "2025-12-31 23:00:00"));
		assertEquals("", TimeUtils.currentTimeDiff("", "2026-03-10 12:00:00"));

		long t = 1_000_000L;
		assertTrue(TimeUtils.is5Diff(t, t + 300_001));
		assertFalse(TimeUtils.is5Diff(t, t + 300_000));
		assertFalse(TimeUtils.is5Diff(t + 400_000, t));
		assertTrue(TimeUtils.is2Diff(t, t + 120_001));
		assertFalse(TimeUtils.is2Diff(t, t + 120_000));
		assertTrue(TimeUtils.isshowMsg(t, t + 15_001));
		assertFalse(TimeUtils.isshowMsg(t, t + 15_000));
	}
}
