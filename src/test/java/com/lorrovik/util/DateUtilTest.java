package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.lorrovik.util.DateUtil.AddedDateType;

public class DateUtilTest {

	private static final String FMT = DateUtil.FORMAT_STR_yyyyMMddHHmmss;

	private static Date date(String text) {
		return DateUtil.getDateByString(FMT, text);
	}

	@Test
	public void formatsAndParses() {
		Date d = date("2024-02-29 13:45:07");
		assertEquals("2024-02-29 13:45", DateUtil.dateToString(d, DateUtil.FORMAT_STR_yyyyMMddHHmm));
		assertNull(DateUtil.getDateByString(FMT, "not a date"));
	}

	@Test
	public void formatsAndParsesFromManyThreads() throws Exception {
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final String text = "2024-02-2" + t + " 1" + t + ":45:07";
			threads[t] = new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < 5000 && wrong.isEmpty(); i++) {
						try {
							Date d = date(text);
							String back = DateUtil.dateToString(d, FMT);
							Date gmt = DateUtil.fromGMTString(DateUtil.toGMTString(d));
							if (!text.equals(back) || !d.equals(gmt)) {
								wrong.add(back + " / " + gmt);
							}
						} catch (RuntimeException e) {
							wrong.add(e.toString());
						}
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void fieldGetters() {
		Date d = date("2024-02-29 13:45:07");
		assertEquals(2024, DateUtil.getYear(d));
		assertEquals(2, DateUtil.getMonth(d));
		assertEquals(29, DateUtil.getDay(d));
		assertEquals(13, DateUtil.getHour(d));
		assertEquals(45, DateUtil.getMinute(d));
		assertEquals(7, DateUtil.getSecond(d));
		assertEquals(5, DateUtil.getWeek(d));
		assertEquals("星期四", DateUtil.getWeekNameCN(d));
		assertEquals(4, DateUtil.getWeekOfDate(d));
		assertEquals(7, DateUtil.getWeekOfDate(date("2024-03-03 10:00:00")));
	}

	@Test
	public void monthBounds() {
		Date d = date("2024-02-14 13:45:07");
		assertEquals(29, DateUtil.getLastDayPosOfMonth(d));
		assertEquals("2024-02-01", DateUtil.dateToString(DateUtil.getFirstDayDateOfMonth(d), DateUtil.FORMAT_STR_yyyyMMdd));
		assertEquals("2024-02-29", DateUtil.dateToString(DateUtil.getLastDayDateOfMonth(d), DateUtil.FORMAT_STR_yyyyMMdd));
	}

	@Test
	public void addsEachType() {
		Date d = date("2024-02-29 13:45:07");
		assertEquals("2025-02-28 13:45:07", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.YEAR, 1), FMT));
		assertEquals("2024-01-29 13:45:07", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.MONTH, -1), FMT));
		assertEquals("2024-03-01 13:45:07", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.DAY, 1), FMT));
		assertEquals("2024-03-01 00:45:07", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.HOUR, 11), FMT));
		assertEquals("2024-02-29 12:59:07", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.MINUTE, -46), FMT));
		assertEquals("2024-02-29 13:46:00", DateUtil.dateToString(DateUtil.AddDate(d, AddedDateType.SECOND, 53), FMT));
	}

	@Test
	public void mondayOfThisWeek() {
		Date monday = DateUtil.getMondayOFWeek();
		assertEquals(1, DateUtil.getWeekOfDate(monday));
		assertEquals("01:00:00", DateUtil.dateToString(monday, "HH:mm:ss"));
		long days = DateUtil.getDayDiffer(monday, new Date());
		assertTrue("days since Monday: " + days, days >= 0 && days <= 6);
	}

	@Test
	public void dayDifferAndSameDay() {
		Date late = date("2024-02-28 23:00:00");
		Date early = date("2024-02-29 01:00:00");
		assertEquals(Long.valueOf(1), DateUtil.getDayDiffer(late, early));
		assertEquals(Long.valueOf(-1), DateUtil.getDayDiffer(early, late));
		assertTrue(DateUtil.isSameDay(early, date("2024-02-29 23:59:59")));
		assertFalse(DateUtil.isSameDay(late, early));
		assertTrue(DateUtil.isSameDay(null, null));
		assertFalse(DateUtil.isSameDay(early, null));
	}

	@Test
	public void setsTimeOfDay() {
		Date d = DateUtil.setDateTimeValue(date("2024-02-09 13:45:07"), 9, 5, 0);
		assertEquals("2024-02-09 09:05:00", DateUtil.dateToString(d, FMT));
		assertTrue(DateUtil.isSameDay(new Date(), DateUtil.setDateTimeValue(null, 12, 0, 0)));
	}

	@Test
	public void friendlyText() {
		long now = System.currentTimeMillis();
		assertEquals("45秒前", DateUtil.dateToFirendlyString(new Date(now - 45000)));
		assertEquals("1分钟前", DateUtil.dateToFirendlyString(new Date(now - 90000)));
		Date twoHours = new Date(now - 2 * 3600 * 1000);
		String day = DateUtil.isSameDay(twoHours, new Date(now)) ? "今天 " : "昨天 ";
		assertEquals(day + DateUtil.dateToString(twoHours, "HH:mm"), DateUtil.dateToFirendlyString(twoHours));
		assertEquals("2020-01-02 03:04", DateUtil.dateToFirendlyString(date("2020-01-02 03:04:05")));
	}

	@Test
	public void gmtAndNow() {
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", DateUtil.toGMTString(new Date(0)));
		assertEquals(0L, DateUtil.fromGMTString("Thu, 01 Jan 1970 00:00:00 GMT").getTime());
		assertNull(DateUtil.fromGMTString("1970-01-01"));
		assertNull(DateUtil.toGMTString(null));
		assertTrue(Math.abs(DateUtil.now().getTime() - System.currentTimeMillis()) < 1000);
		assertTrue(Math.abs(DateUtil.nowToTimestamp().getTime() - System.currentTimeMillis()) < 1000);
	}

	@Test
	public void demoPrintsFourLines() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DateUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString("UTF-8").trim().split("\n");
		assertEquals(4, lines.length);
		assertTrue(lines[0].endsWith("秒前"));
	}
}
