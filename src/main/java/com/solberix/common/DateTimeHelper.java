/*
 * Converts between the app's date and time string patterns and produces the current date, time and
 * closeness checks, all in US locale and the device's default time zone. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads. The string converters fall back to
 * the current moment when parsing fails instead of throwing, and the two closeness checks return
 * false. Checks on time of day alone parse "HH:mm:ss", which puts both sides on the same epoch
 * day.
 */
package com.solberix.common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeHelper {


    /**
     * Returns endTime minus startTime in milliseconds, with both in "dd-MM-yyyy HH:mm:ss". If
     * either string fails to parse, 0 is returned, the same as for equal times.
     */
    public static long getTimeDifference(String startTime, String endTime) {
        long difference=0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
            Date start = simpleDateFormat.parse(startTime);
            Date end = simpleDateFormat.parse(endTime);
            // Negative when endTime is earlier than startTime. 10:00:00 to 10:01:30 on the same
            // day gives 90000.
            difference= end.getTime() - start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference;//milliseconds
    }

    /**
     * Current moment in "dd-MM-yyyy HH:mm:ss", the pattern getTimeDifference parses.
     */
    public static String getCurrentDateTime(){

        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
        return format.format(today);
    }

    /**
     * 7 gives "07" and 123 stays "123"; a negative value such as -5 gives "0-5".
     */
    public static String padTwoDigits(int inValue){
        if (inValue >= 10){
            return String.valueOf(inValue);
        } else
            return "0" + String.valueOf(inValue);
    }

    /**
     * Converts "HH:mm:ss" to "hh:mm a" and drops the seconds. For example, "14:05:30" becomes
     * "02:05 PM". Unparseable input falls back to the current time.
     */
    public static String to12HourTime(String time) {
        SimpleDateFormat f1 = new SimpleDateFormat("hh:mm a",Locale.US); //12 hour format
        SimpleDateFormat f2 = new SimpleDateFormat("HH:mm:ss",Locale.US);
        Date d = new Date();
        try {
            d = f2.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return f1.format(d);
    }

    /**
     * Calendar arithmetic rolls over month and year ends, and negative days move backwards. The
     * Date passed in is not changed.
     */
    public static Date addDays(Date date, int days){

        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
        gcal.add(Calendar.DAY_OF_MONTH, days);
        return gcal.getTime();

    }

    /**
     * Compares time of day only: both sides are parsed from "HH:mm:ss" onto the same epoch day,
     * and the absolute gap must be strictly under the limit. With 5 minutes the limit is 300000
     * ms, so 10:00:00 against 10:04:59 (299000) passes and 10:05:00 fails. Times on either side of
     * midnight, such as 23:59:00 and 00:01:00, come out about 23 h 58 min apart and fail. An
     * unparseable server time returns false.
     */
    public static boolean isServerTimeClose(String serverTime, int maxDiffInMinutes) {
        boolean ret = false;
        Date deviceCurrTime = DateTimeHelper.getCurrentTimeOfDay();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",Locale.US);
        Date serverCurrDate=null;
        try {
            serverCurrDate = formatter.parse(serverTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return ret;
        }
        long difference = Math.abs(serverCurrDate.getTime() - deviceCurrTime.getTime());

        long maxDiffInMill = 60000 * maxDiffInMinutes;
        if (difference < maxDiffInMill){
            ret = true;
        } else {
            Log.d("Date time class02 ", "time difference--" + difference +"server date" + serverCurrDate + "device-" + deviceCurrTime );
        }
        return ret;
    }


    /* Represent time in hour of day format
     *  convert 12hr format to 24hr ( hh:mm AM/PM to HH:mm:ss); unparseable input falls back to the current time
     *  */
    public static String to24HourTime(String time) {
        SimpleDateFormat f1 = new SimpleDateFormat("hh:mm a",Locale.US); //12 hour format
        SimpleDateFormat f2 = new SimpleDateFormat("HH:mm:ss",Locale.US);
        Date d = new Date();
        try {
            d = f1.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return f2.format(d);
    }

    /**
     * Formatting and then parsing back drops the milliseconds, so 10:15:30.789 becomes
     * 10:15:30.000 on the same day.
     */
    public static Date getCurrentDate(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date date=today;
        try {
            date = format.parse(format.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getCurrentDateOnly(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        return format.format(today);
    }

    /**
     * Reorders "dd-MM-yyyy" into "yyyy-MM-dd". SimpleDateFormat is lenient by default, so an
     * out-of-range day or month rolls into the next month or year instead of failing.
     */
    public static String toIsoDate(String inputDate) {
        Date d = new Date();
        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        SimpleDateFormat f2 = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

        try {
            d = f2.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return f1.format(d);
    }

    public static String getCurrentTime() {
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",Locale.US);
        return format.format(today);
    }

    /**
     * Reorders "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm:ss", the pattern this class uses
     * elsewhere for full timestamps.
     */
    public static String toDisplayDateTime(String dateTime) {
        Date d = new Date();
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        SimpleDateFormat toFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);

        try {
            d = fromFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return toFormat.format(d);
    }

    public static String getCurrentDateCompact() {
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy",Locale.US);
        return format.format(today);
    }

    /**
     * Works like toIsoDate but reads "dd/MM/yyyy".
     */
    public static String slashDateToIso(String inputDate) {
        Date d = new Date();
        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        SimpleDateFormat f2 = new SimpleDateFormat("dd/MM/yyyy",Locale.US);

        try {
            d = f2.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return f1.format(d);
    }

    /**
     * Swaps slashes for dashes by parsing "dd/MM/yyyy" and formatting "dd-MM-yyyy". A parse
     * failure gives today's date.
     */
    public static String slashDateToDash(String inputDate) {
        Date d = new Date();
        SimpleDateFormat f1 = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        SimpleDateFormat f2 = new SimpleDateFormat("dd/MM/yyyy",Locale.US);

        try {
            d = f2.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return f1.format(d);
    }


    /**
     * Returns the current time on the epoch day, since the parsed "HH:mm:ss" string carries no
     * date. isServerTimeClose relies on this to line up with a parsed server time.
     */
    public static Date getCurrentTimeOfDay(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",Locale.US);
        Date date=today;
        try {
            date = format.parse(format.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Accepts a "yyyy-MM-dd HH:mm:ss" time within 120000 ms either side of now, inclusive at both
     * ends. Now has its milliseconds dropped by getCurrentDate. A parse failure returns false.
     */
    public static boolean isWithinTwoMinutes(String dateLeft){
        boolean ret = false;

        Date dateA = getCurrentDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date dateB;
        try {
            dateB = format.parse(dateLeft);
        } catch (ParseException e) {
            e.printStackTrace();
            return ret;
        }

        long difference = dateB.getTime() - dateA.getTime();

        if (difference <= 1000*60*2 && difference >= -1000*60*2){
            ret = true;
        }
        return ret;
    }
}
