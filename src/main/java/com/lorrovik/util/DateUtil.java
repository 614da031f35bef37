/*
 * Static helpers for formatting, parsing and arithmetic on java.util.Date. Formatters are cached
 * by pattern string, per thread, and reused on every call. The single-field getters format a
 * date with a one-letter pattern and turn the text into an int through StringUtil.strToInt.
 * Calendar does the month-boundary, addition and weekday work. Parse failures print a stack trace
 * and return null instead of throwing. GMT strings use a separate lazily built per-thread formatter
 * with a US locale and a zero offset.
 */
package com.lorrovik.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * 日期操作工具类
 *
 */
public class DateUtil {
	
	/**
	 * 格式：年-月-日
	 */
	public static final String FORMAT_STR_yyyyMMdd 		= "yyyy-MM-dd";								
	/**
	 * 格式：年-月-日 时:分
	 */
	public static final String FORMAT_STR_yyyyMMddHHmm 	= "yyyy-MM-dd HH:mm";						
	/**
	 * 格式：年-月-日 时:分:秒
	 */
	public static final String FORMAT_STR_yyyyMMddHHmmss 	= "yyyy-MM-dd HH:mm:ss";					
	/**
	 * 格式：月-日
	 */
	public static final String FORMAT_STR_MMdd 			= "MM-dd";									
	/**
	 * 格式：时:分
	 */
	public static final String FORMAT_STR_HHmm 			= "HH:mm";									
	
	/**
	 * 格式化索引 (每个线程一份, SimpleDateFormat 非线程安全)
	 */
	private static ThreadLocal<Map<String,DateFormat>> 	FMT_INDEX 	= new ThreadLocal<Map<String,DateFormat>>() {
		protected Map<String,DateFormat> initialValue() {return new HashMap<String,DateFormat>();}
	};
	
	/**
	 * 周名称中文索引
	 */
	private static Map<Integer,String> 		WEEK_NAME_CN_INDEX  = null;
	/**
	 * Names are keyed by Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday; the
	 * null check always passes at class load.
	 */
	static
	{
		if(null==WEEK_NAME_CN_INDEX)
		{
			WEEK_NAME_CN_INDEX 	= new HashMap<Integer, String>();
			WEEK_NAME_CN_INDEX.put(1, "星期日");  
			WEEK_NAME_CN_INDEX.put(2, "星期一");
			WEEK_NAME_CN_INDEX.put(3, "星期二");
			WEEK_NAME_CN_INDEX.put(4, "星期三");
			WEEK_NAME_CN_INDEX.put(5, "星期四");
			WEEK_NAME_CN_INDEX.put(6, "星期五");
			WEEK_NAME_CN_INDEX.put(7, "星期六");
		}
	}
	
	/**
	 * 取日期格式化对象
	 * 
	 * @param fmt 格式
	 * @return 格式化对象
	 */
	private static DateFormat _get_date_fmt(String fmt)
	{
		// The first call for a pattern on a thread builds a SimpleDateFormat and stores it; later
		// calls on that thread with the same string get that same instance.
		DateFormat sdf 	= FMT_INDEX.get().get(fmt);
		
		if(null==sdf)
		{
			sdf 	= new SimpleDateFormat(fmt);
			FMT_INDEX.get().put(fmt, sdf);
		}
		
		return sdf ;
	}
	
	/**
	 * 取当前日期对象
	 * @return 当前日期对象
	 */
	private static Calendar _new_cald()
	{
		// Calendar for the current moment in the default time zone and locale.
		Calendar c = Calendar.getInstance();
		return c;
	}
	
	/**
	 * 日期型转字符串型
	 * 
	 * @param date 日期型
	 * @param fmt  格式化
	 * @return 格式化字符串
	 */
	public static String dateToString(Date date,String fmt)
	{
		return _get_date_fmt(fmt).format(date);
	}
	
	
	/**
	 * 字符串按指定格式转日期型
	 * @param format_str 格式化
	 * @param str        日期串
	 * @return  日期对象
	 */
	public static Date getDateByString(String format_str,String str)
	{
		Date ret = null ;
		try {
			// On a parse failure the trace is printed and null is returned, so callers must check
			// for null.
			ret = _get_date_fmt(format_str).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret ;
	}
	
	/**
	 * 取年份
	 * 
	 * @param date
	 * @return
	 */
	public static int getYear(Date date){
		// "yyyy" gives the four-digit year, which strToInt turns into the int result.
		return StringUtil.strToInt(_get_date_fmt("yyyy").format(date));
	}
	
	/**
	 * 取月份
	 * 
	 * @param date
	 * @return
	 */
	public static int getMonth(Date date)
	{
		// "M" is unpadded, 1 to 12: March formats as "3" and yields 3.
		return StringUtil.strToInt(_get_date_fmt("M").format(date));
	}
	
	/**
	 * 取日
	 * 
	 * @param date
	 * @return
	 */
	public static int getDay(Date date)
	{
		return StringUtil.strToInt(_get_date_fmt("d").format(date));
	}
	/**
	 * 取小时 24时制
	 * 
	 * @param date
	 * @return
	 */
	public static int getHour(Date date)
	{
		// "H" is the 0 to 23 hour, so 3 pm gives 15.
		return StringUtil.strToInt(_get_date_fmt("H").format(date));
	}
	
	/**
	 * 取分钟
	 * 
	 * @param date
	 * @return
	 */
	public static int getMinute(Date date)
	{
		return StringUtil.strToInt(_get_date_fmt("m").format(date));
	}
	
	/**
	 * 取秒
	 * 
	 * @param date
	 * @return
	 */
	public static int getSecond(Date date)
	{
		return StringUtil.strToInt(_get_date_fmt("s").format(date));
	}
	
	/**
	 * 取周信息(3表示星期二)
	 * 
	 * <ul>
	 * 	<li>1:星期日</li>
	 *  <li>2:星期一</li>
	 *  <li>3:星期二</li>
	 *  <li>4:星期三</li>
	 *  <li>5:星期四</li>
	 *  <li>6:星期五</li>
	 *  <li>7:星期六</li>
	 * </ul>
	 * 
	 * @param date
	 * @return
	 */
	public static int getWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Sunday is 1 and Saturday is 7, matching WEEK_NAME_CN_INDEX.
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * 取周名称
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekNameCN(Date date)
	{
		return WEEK_NAME_CN_INDEX.get(getWeek(date));
	}
	
	/**
	 * 取指定日期所在月的最后一天
	 * 
	 * @param date
	 * @return
	 */
	public static int getLastDayPosOfMonth(Date date)
	{
		Calendar calDate = Calendar.getInstance(); 		
		// Calendar months are zero-based, hence the -1. Trace for February in a leap year: first
		// set to the 1st of February, plus one month gives 1 March, minus one day gives 29
		// February, so 29 is returned.
		calDate.set(getYear(date), getMonth(date)-1, 1);				// 当月1日
		calDate.add(Calendar.MONTH, 1);									// 加一个月，变为下月1号
		calDate.add(Calendar.DATE, -1);									// 再减一天，变为当月的最后一天
		
		int last_day = calDate.get(Calendar.DAY_OF_MONTH);				// 获得当月最后一天日期
		calDate.clear();
		calDate = null ;
		
		return last_day ;
	}
	
	
	/**
	 * 取指定日期所在月的第一天日期对象
	 * 
	 * @param date
	 * @return
	 */
	public static Date getFirstDayDateOfMonth(Date date)
	{
		Calendar calDate = Calendar.getInstance(); 		
		// Only year, month and day are set, so the result keeps the current clock's time of day
		// rather than midnight.
		calDate.set(getYear(date), getMonth(date)-1, 1);
		
		Date ret = calDate.getTime();
		
		calDate.clear();
		calDate = null ;
		
		return ret ;
	}
	
	/**
	 * 取指定日期所在月的最后一天日期对象
	 * 
	 * @param date
	 * @return
	 */
	public static Date getLastDayDateOfMonth(Date date)
	{
		Calendar calDate = Calendar.getInstance(); 		
		// As with the first-day method, the hour, minute and second come from the current moment.
		calDate.set(getYear(date), getMonth(date)-1, getLastDayPosOfMonth(date));
		
		Date ret = calDate.getTime();
		
		calDate.clear();
		calDate = null ;
		
		return ret ;
	}
	
	/**
	 * 增减日期枚举
	 *
	 */
	public static enum AddedDateType {
		YEAR,			// 年
		MONTH,			// 月
		DAY,			// 日
		HOUR,			// 时
		MINUTE,			// 分
		SECOND			// 秒
	}
	
	/**
	 * 日期增减
	 * 
	 * @param date 日期
	 * @param date_type 要增减的类型
	 * @param add_num    增减数量
	 * @return 增减后日期
	 */
	public static Date AddDate(Date date,AddedDateType date_type,int add_num)
	{
		Date ret  = date ;
		
		Calendar calDate = Calendar.getInstance(); 
		calDate.setTime(date);
		
		// Calendar.add rolls larger fields and clamps the day: adding one MONTH to 31 January
		// gives the last day of February. A null date_type throws NullPointerException at the
		// switch.
		switch (date_type) {
			case YEAR:				
				calDate.add(Calendar.YEAR, add_num) ;
				break;
			case MONTH:
				calDate.add(Calendar.MONTH, add_num) ;
				break;	
			case DAY:
				calDate.add(Calendar.DATE, add_num) ;
				break;	
			case HOUR:
				// add on Calendar.HOUR moves the time by whole hours, the same as HOUR_OF_DAY.
				calDate.add(Calendar.HOUR, add_num) ;
				break;
			case MINUTE:
				calDate.add(Calendar.MINUTE, add_num) ;
				break;
			case SECOND:
				calDate.add(Calendar.SECOND, add_num) ;
				break;	
		default:
			calDate.add(Calendar.DATE, add_num) ;
			break;
		}
		
		ret = calDate.getTime();
		
		calDate.clear();
		calDate = null ;
		
		return ret ;
	}
	
	
	/**
	 * 取当前日期到所在星期的星期一需相加的天数
	 * 
	 * @return
	 */
	private static int getMondayPlus()
	{   
	    // After subtracting 1, Monday is 1 and Saturday is 6. Tuesday gives 2, so 1 - 2 = -1, one
	    // day back to Monday.
	    Calendar cd = Calendar.getInstance();   
	    // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......   
	    int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; 	// 因为按中国礼拜一作为第一天所以这里减1 
	    if (dayOfWeek == 1) { 
	        return 0; 
	    } else if (dayOfWeek == 0) {	// 星期日退回本周一
	        return 1 - dayOfWeek-7; 
	    } else { 
	        return 1 - dayOfWeek; 
	    } 
	}
	
	/**
	 *  取本周的星期一日期时间
	 *  @return
	 */
	public static Date getMondayOFWeek()
	{
		int mondayPlus   				= getMondayPlus();
		GregorianCalendar currentDate 	= new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE,mondayPlus);
		
		Date date 		= currentDate.getTime();
		Date mondayOfWeek  	= null ;
		
		currentDate.clear();
		currentDate = null ;
		
		// Digits and colons are literal in SimpleDateFormat, so the pattern prints the date
		// followed by " 01:00:00". Parsing that back sets the Monday to 01:00:00.
		mondayOfWeek = getDateByString(FORMAT_STR_yyyyMMddHHmmss,dateToString(date,FORMAT_STR_yyyyMMdd+" 01:00:00"));
		return mondayOfWeek ;
	}
	
	/**
	 * 取两个日期相差的天数
	 * @param start_date 日期1
	 * @param end_date    日期2
	 * @return
	 */
	public static Long getDayDiffer(Date start_date,Date end_date)
	{
		Calendar calDate1 		= Calendar.getInstance(); 
		calDate1.setTime(start_date);		
		// Both dates are cut to midnight, so only calendar days count: 23:00 on one day to 01:00
		// the next gives 1. If end_date is earlier the result is negative.
		calDate1.set(Calendar.HOUR_OF_DAY, 0);
		calDate1.set(Calendar.MINUTE, 0);
		calDate1.set(Calendar.SECOND, 0);
		calDate1.set(Calendar.MILLISECOND, 0);
				
		Calendar calDate2 = Calendar.getInstance(); 
		calDate2.setTime(end_date);		
		calDate2.set(Calendar.HOUR_OF_DAY, 0);
		calDate2.set(Calendar.MINUTE, 0);
		calDate2.set(Calendar.SECOND, 0);
		calDate2.set(Calendar.MILLISECOND, 0);
		
		// Rounded, so a 23- or 25-hour day across a daylight-saving change still counts as one.
		return 	Math.round((calDate2.getTime().getTime() - calDate1.getTime().getTime())/(1000.0*60*60*24));		
	}
	
	/**
	 * 判断是否同一天
	 * @param date1 时间1
	 * @param date2 时间2
	 * @return true:同一天
	 */
	public static boolean isSameDay(Date date1,Date date2)
	{
		// Two nulls count as the same day and one null as different; otherwise the yyyy-MM-dd
		// strings in the default time zone are compared.
		if(date1!=null&&date2!=null)
			return dateToString(date1,FORMAT_STR_yyyyMMdd).equals(dateToString(date2,FORMAT_STR_yyyyMMdd));
		else
			return date1==date2;
	}
	
	/**
	 * 设置当前日期的时分秒
	 * 
	 * @param date
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static Date setDateTimeValue(Date date,int hour,int minute,int second)
	{
		if(null==date)
			date = new Date();
		
		Date ret = null ;
		// The numbers become literal text in the pattern: hour 9, minute 5, second 0 gives
		// "yyyy-M-d 09:05:00". Parsing with yyyy-MM-dd HH:mm:ss also accepts the single-digit
		// month and day this prints.
		String fmt_str = String.format("yyyy-M-d %02d:%02d:%02d",hour,minute,second) ;
		String _date_str = dateToString(date,fmt_str) ;
		ret = getDateByString(FORMAT_STR_yyyyMMddHHmmss, _date_str);
		return ret ;
	}
	
	/**
	 * 日期型转较友好字符串类型
	 * @param date 日期对象
	 * @return
	 */
	public static String dateToFirendlyString(Date date)
	{
		String ret_str = null ;
		
		Date now = new Date();
		// Whole seconds elapsed: 45 gives "45秒前", 90 gives 90/60 = 1 and "1分钟前", and 3600 or more
		// falls through to the calendar comparison.
		long diff = (now.getTime()-date.getTime())/1000 ;
		if(diff<60)  // 秒   
		{ 
			ret_str = diff+"秒前" ; 	
		}
		else if(diff/60<60) // 分   
		{ 
			ret_str = diff/60+"分钟前" ; 	
		}
		else
		{
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(now);
			cal2.setTimeInMillis(date.getTime());
			
			// 同年
			if(cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR))
			{
				// 同天
				if(cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
				{
					ret_str = String.format("今天 %s",dateToString(cal2.getTime(),DateUtil.FORMAT_STR_HHmm));					
				}
				// 昨天
				else if(1 == (cal1.get(Calendar.DAY_OF_YEAR)-cal2.get(Calendar.DAY_OF_YEAR)))
				{
					ret_str = String.format("昨天 %s",dateToString(cal2.getTime(),DateUtil.FORMAT_STR_HHmm));
				}
				else
				{
					ret_str = dateToString(cal2.getTime(),DateUtil.FORMAT_STR_yyyyMMddHHmm);
				}
			}
			else
			{
				ret_str = dateToString(cal2.getTime(),DateUtil.FORMAT_STR_yyyyMMddHHmm) ;
			}			
		}		
		return ret_str ;
	}
	
	/**
	 * 取日期所在星期，星期一为1，星期日为7
	 * 
	 * @param date
	 * @return
	 */
	public static int getWeekOfDate(Date date) {
		
		// Index is DAY_OF_WEEK - 1, from 0 for Sunday to 6 for Saturday, so Sunday maps to 7 and
		// Monday to 1.
		int[] weekDays = {7,1, 2, 3, 4, 5, 6};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		int w = cal.get(Calendar.DAY_OF_WEEK)-1 ;
		if (w < 0)
			w = 0;
		
		return weekDays[w];
	}	

	/**
	 * 当前时间
	 * @return
	 */
	public static Date now()
	{
		return new Date() ;
	}
	
	/**
	 * 取当前时间戳
	 * @return
	 */
	public static Timestamp nowToTimestamp()
	{
		// Timestamp of the current epoch milliseconds.
		return new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * 测试方法
	 * @param args
	 */
	public static void main(String args[])
	{
		System.out.println(dateToFirendlyString(new Date()));
		System.out.println(getLastDayPosOfMonth(new Date()));
		System.out.println(dateToFirendlyString(new Date()));
		
		// Prints the current time with unpadded month and day.
		System.out.println(dateToString(new Date(),"yyyy-M-d HH:mm:ss"));
	}
	
	
	/**
	 * 取ＧＭＴ格式化格式		E, dd MMM yyyy HH:mm:ss z 
	 * @return
	 */
	private static  ThreadLocal<DateFormat>	FMT_GMT = new ThreadLocal<DateFormat>();
	/**
	 * Built on a thread's first use and then reused by that thread. The zero-offset zone named GMT
	 * makes the output end in "GMT" whatever the default zone is, and Locale.US gives English day
	 * and month names.
	 */
	private static final DateFormat get_gmt_format()
	{
		DateFormat fmt = FMT_GMT.get();
		if(null==fmt)
		{
			fmt = 
					new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z",Locale.US); 
			fmt.setTimeZone(new SimpleTimeZone(0, "GMT"));
			FMT_GMT.set(fmt);
		}
		
		return fmt;
	}
	
	/**
	 * 					形如：Wed, 03 Jan 2018 11:42:38 GMT
	 * 
	 * @param date
	 * @return
	 */
	public static String toGMTString(Date date){	
		// Null in gives null out.
		if(null==date) return null ;		
		return get_gmt_format().format(date);
	}
	
	/**
	 * GMT格式字符串转日期
	 * @param date_str
	 * @return
	 */
	public static Date fromGMTString(String date_str){
		if(null==date_str) return null ;		
		Date date = null ;
		try {
			// Text must match "E, dd MMM yyyy HH:mm:ss z" in English; otherwise a trace is printed
			// and null returned.
			date = get_gmt_format().parse(date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date ;
	}
}
