/*
 * Turns millisecond timestamps and date strings into short Chinese display labels relative to now,
 * and checks whether two times lie more than a set gap apart. showTime(long) picks a format from
 * the year and from the whole-day distance to today. newchajitian gets that distance by rebuilding
 * both dates at midnight and passing them to getDayDiff. The small get* helpers each format the
 * value with a new SimpleDateFormat in the default time zone. currentTimeDiff instead parses two
 * "yyyy-MM-dd HH:mm:ss" strings with the shared static formatter and calendar, and labels their
 * gap.
 */
package com.miroro.findingmetv.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * 86,400,000 ms; the int product fits below 2^31 before it is widened to long.
     */
    public final static long DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
    /**
     * Only currentTimeDiff uses this; it sets the calendar to each parsed date in turn and reads
     * the fields straight after, so the value left between calls has no meaning.
     */
    static Calendar aCalendar = Calendar.getInstance();                           //处理时间
    /**
     * Both currentTimeDiff inputs must match this pattern; a mismatch throws ParseException, which
     * is caught there and leaves the result "".
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 根据时间字符串生成对应显示时间格式
     * @param time 时间字符串
     * @param type 时间格式类型
     */
    public static String showTime(String time, String type) {
        String showTimeString;
        // The caller supplies the pattern, so any format works as long as it matches the string.
        DateFormat df = new SimpleDateFormat(type);
        Date sTime;
        try {
            sTime = df.parse(time);
            showTimeString = showTime(sTime.getTime());
        } catch (ParseException e) {
            // On a parse failure the epoch is formatted instead; its year is earlier than the
            // current one, so it shows as a full yyyy-MM-dd HH:mm date.
            showTimeString = showTime(0);
            e.printStackTrace();
        }
        return showTimeString;
    }

    /**
     * Picks a label from the year and from newchajitian's day count. Earlier years give
     * "yyyy-MM-dd HH:mm". For this year, count 0 gives 上午 (morning) or 下午 (afternoon) plus HH:mm,
     * 1 gives 昨天 (yesterday), 2 gives 前天 (day before yesterday), 3 to 7 give a weekday name, and
     * above 7 gives "MM-dd HH:mm". A negative count, meaning a later day this year, matches no
     * branch and returns "". For example, if today is Wednesday and the time is last Friday 09:05,
     * count is 5 and the result is "星期五09:05".
     */
    public static String showTime(long startime) {
        String showtimeString = "";
        int current_year = Integer.parseInt(getYear(System.currentTimeMillis()));
        int year = Integer.parseInt(getYear(startime));
        if (current_year > year) // 早于今年显示 年-月-日 时:分
        {
            showtimeString = getDateEN(startime);
        } else {// 当年显示
            long count = newchajitian(startime);
            if (count == 0) {
                // Hours 0–11 count as morning; 12 and later count as afternoon.
                if (getShi(startime) < 12) {
                    showtimeString = "上午" + getShiFen(startime);
                } else {
                    showtimeString = "下午" + getShiFen(startime);
                }
            } else if (count == 1) {
                showtimeString = "昨天" + getShiFen(startime);
            } else if (count == 2) {
                showtimeString = "前天" + getShiFen(startime);
            } else
            {
                // Equivalent to 3 <= count <= 7.
                if ((2 < count && count < 7) || count == 7) {
                    try {
                        // The weekday is found by formatting the date to yyyy-MM-dd and parsing it
                        // again; the weekday and the time are joined with no space between them.
                        showtimeString = "星期" + xingqiji(dayForWeek(getNianyueri(startime))) + getShiFen(startime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (count > 7) {
                    showtimeString = getDate(startime);
                }
            }
        }
        return showtimeString;
    }

    /**
     * Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. For example, Sunday (1) becomes 7
     * and Monday (2) becomes 1. Throws ParseException unless pTime is yyyy-MM-dd.
     */
    public static int dayForWeek(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
        String date1 = format1.format(new Date(time));
        return date1;
    }

    /**
     * Returns the Chinese numeral for 1–6 and 天 for 7, which forms 星期天 (Sunday); 0 or any other
     * value keeps the default 一.
     */
    public static String xingqiji(int ji) {
        String strJiString = "一";
        switch (ji) {
            case 0:
                break;
            case 1:
                strJiString = "一";
                break;
            case 2:
                strJiString = "二";
                break;
            case 3:
                strJiString = "三";
                break;
            case 4:
                strJiString = "四";
                break;
            case 5:
                strJiString = "五";
                break;
            case 6:
                strJiString = "六";
                break;
            case 7:
                strJiString = "天";
                break;
        }
        return strJiString;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getYear(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String date = format.format(new Date(time));
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateEN(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date1 = format1.format(new Date(time));
        return date1;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getyue(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("MM");
        String date1 = format1.format(new Date(time));
        return Integer.parseInt(date1);
    }

    /**
     * The result is signed: end minus start, negative when calEnd is earlier.
     * Both arguments are cloned so the callers' calendars are left unchanged.
     */
    public static int getDayDiff(Calendar calStart, Calendar calEnd) {
        calStart = (Calendar) calStart.clone();
        calEnd = (Calendar) calEnd.clone();
        // 设置时间为0时
        calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DATE), 0, 0, 0);
        // The integer division truncates toward zero. For example, midnight on Mar 3 to midnight
        // on Mar 5 gives 172,800,000 / 86,400,000 = 2.
        calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DATE), 0, 0, 0);

        // 得到两个日期相差的天数
        int days = (int) ((calEnd.getTimeInMillis() - calStart.getTimeInMillis()) / DAY_MILLISECONDS);

        return days;
    }

    /**
     * Counts the calendar days from lstartTime's date to today, positive for past dates. For
     * example, yesterday at 23:59 gives 1, and today at 00:01 gives 0.
     */
    public static long newchajitian(Long lstartTime) { // 返回的是时间差数
        long quot = 0;
        Calendar c1 = Calendar.getInstance();
        int year = c1.get(Calendar.YEAR);
        int yue = c1.get(Calendar.MONTH);
        int ri = c1.get(Calendar.DATE);
        // This set(y, m, d, h, min) overload leaves seconds and milliseconds untouched;
        // getDayDiff later zeroes the seconds, but the milliseconds stay.
        c1.set(year, yue, ri, 0, 0);
        Calendar c2 = Calendar.getInstance();
        int lyear = Integer.parseInt(getYear(lstartTime));
        int lyue = getyue(lstartTime);
        int lri = getDay(lstartTime);
        // Subtracts one because getyue returns 1–12 while Calendar months start at 0.
        c2.set(lyear, lyue - 1, lri, 0, 0);
        quot = getDayDiff(c2, c1);
        return quot;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getDay(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("dd");
        String date1 = format1.format(new Date(time));
        return Integer.parseInt(date1);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getShiFen(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        String date1 = format1.format(new Date(time));
        return date1;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getShi(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("HH");
        String date1 = format1.format(new Date(time));
        return Integer.parseInt(date1);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getNianyueri(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = format1.format(new Date(time));
        return date1;
    }

    /**
     * 获取到现在多长时间
     */
    public static String currentTimeDiff(String curTime, String hisTime) {
        String showTost = "";
        // When Utils.isEmpty reports either string empty, "" is returned without parsing.
        if (Utils.isEmpty(curTime) || Utils.isEmpty(hisTime)) {
            return showTost;
        }
        try {
            Date d1 = dateFormat.parse(curTime);
            Date d2 = dateFormat.parse(hisTime);
            // The gap is absolute, so the minute labels ignore argument order; the day labels
            // always format hisTime (d2).
            long initTime = Math.abs(d1.getTime() - d2.getTime());

            aCalendar.setTime(d1);
            int day1 = aCalendar.get(Calendar.DAY_OF_MONTH);
            int month1 = aCalendar.get(Calendar.MONTH);
            int year1 = aCalendar.get(Calendar.YEAR);
            aCalendar.setTime(d2);
            int day2 = aCalendar.get(Calendar.DAY_OF_MONTH);
            int year2 = aCalendar.get(Calendar.YEAR);
            int month2 = aCalendar.get(Calendar.MONTH);

            // Under one minute gives 刚刚 (just now). Each further whole minute up to five gives
            // "N分钟以内" (within N minutes); for example, 150,000 ms gives "3分钟以内".
            if (initTime < 1000 * 60) {
                showTost = "刚刚";
            } else if (initTime >= 1000 * 60 && initTime < 1000 * 60 * 2) {
                showTost = "2分钟以内";
            } else if (initTime >= 1000 * 60 * 2 && initTime < 1000 * 60 * 3) {
                showTost = "3分钟以内";
            } else if (initTime >= 1000 * 60 * 3 && initTime < 1000 * 60 * 4) {
                showTost = "4分钟以内";
            } else if (initTime >= 1000 * 60 * 4 && initTime < 1000 * 60 * 5) {
                showTost = "5分钟以内";
            } else if (initTime >= 1000 * 60 * 5 && (day2 - day1 == 0) && (month2 == month1) && (year1 == year2)) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                showTost = "今天 " + df.format(d2);
            } else if (day1 - day2 == 1 && (month2 == month1) && (year1 == year2)) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                showTost = "昨天 " + df.format(d2);
            } else if (year1 == year2) {
                DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                showTost = df.format(d2);
            } else if (year1 != year2) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                showTost = df.format(d2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTost;
    }

    /**
     * 判断当前时间与上一条信息之间的间隔是否大于5分钟
     */
    public static boolean is5Diff(long curTime, long lastTime) {
        try {
            Date curDate = new Date(curTime);
            Date endDate = new Date(lastTime);
            // The result is true only when lastTime is more than 300,000 ms after curTime. If
            // lastTime is earlier, the difference is negative and the result is false; for
            // example, curTime 0 with lastTime 300,001 gives true.
            if (endDate.getTime() - curDate.getTime() > 1000 * 60 * 5) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断当前时间与上一条信息之间的间隔是否大于2分钟
     */
    public static boolean is2Diff(long curTime, long lastTime) {
        try {
            Date curDate = new Date(curTime);
            Date endDate = new Date(lastTime);
            // Same test with a 120,000 ms threshold.
            if (endDate.getTime() - curDate.getTime() > 1000 * 60 * 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断当前时间与上一条信息之间的间隔是否大于15秒
     */
    public static boolean isshowMsg(long curTime, long lastTime) {
        try {
            Date curDate = new Date(curTime);
            Date endDate = new Date(lastTime);
            // Same test with a 15,000 ms threshold.
            if (endDate.getTime() - curDate.getTime() > 1000 * 15) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
