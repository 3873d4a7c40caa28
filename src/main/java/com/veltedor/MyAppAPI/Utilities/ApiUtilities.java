/*
 * Static helpers for string checks, enum lookup, calendar-day arithmetic and a connectivity check.
 * None keeps state of its own. The date methods work in the device's default time zone because
 * they use Calendar.getInstance. isNetworkAvailable reads the application context that
 * AppContext.onCreate stores, so it must run after that.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class ApiUtilities
{
    //region Public Methods

    public static boolean	isValidEmail(String email)
    {
        // Empty input returns false before the platform email pattern is applied, and matches()
        // requires the pattern to cover the whole string rather than a part of it.
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the constant whose name equals the trimmed string exactly, case included. It returns
     * null when the class or the string is null or no constant has that name. For example " ACTIVE
     * " finds ACTIVE, while "active" gives null.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string)
    {
        if( c != null && string != null )
        {
            try
            {
                return Enum.valueOf(c, string.trim());
            }
            catch(IllegalArgumentException ignored) {}
        }
        return null;
    }

    public static boolean isStringNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isCollectionNullOrEmpty(Collection collection)
    {
        return (collection == null) || (collection.size() == 0);
    }

    /**
     * Splits on single spaces and upper-cases each word's first character, leaving the rest as it
     * was, so "hello wORLD" gives "Hello WORLD".
     */
    public static String capitalizeEachWord(String input)
    {
        String[] words = input.split(" ");
        StringBuilder capitalizeWord = new StringBuilder();
        for(String w:words)
        {
            char first = w.charAt(0);
            String afterFirst = w.substring(1);
            capitalizeWord.append(Character.toUpperCase(first)).append(afterFirst).append(" ");
        }
        // Each word was followed by a space, and trim drops the one after the last word.
        return capitalizeWord.toString().trim();
    }

    /**
     * Compares only year, month and day in the default time zone, so two instants hours apart on
     * the same local day count as equal.
     */
    public static boolean datesHaveEqualDate(Date left, Date right)
    {
        // The same reference, including both being null, is equal.
        if (left == right)
            return true;

        // Exactly one null side is unequal.
        if ((left == null || right == null) && left != right)
            return false;

        Calendar calendarLeft = Calendar.getInstance();
        calendarLeft.setTime(left);
        Calendar calendarRight = Calendar.getInstance();
        calendarRight.setTime(right);

        return (calendarLeft.get(Calendar.YEAR) == calendarRight.get(Calendar.YEAR)) &&
                (calendarLeft.get(Calendar.MONTH) == calendarRight.get(Calendar.MONTH)) &&
                (calendarLeft.get(Calendar.DAY_OF_MONTH) == calendarRight.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A cleared Calendar has hour, minute, second and millisecond at zero, so setting only year,
     * month and day from the input gives local midnight at the start of that day.
     */
    public static Date startOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.clear();
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        return calendar2.getTime();
    }

    /**
     * Works like startOfDay with the day fixed to 1, giving local midnight on the first of the
     * input's month.
     */
    public static Date startOfMonth(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.clear();
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

        return calendar2.getTime();
    }

    public static Date endOfMonth(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.clear();
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        // Moves to the first of the next month, then steps back one day. The result is midnight at
        // the start of the last day, such as day 30 at 00:00 in a 30-day month, not the last
        // instant of the month.
        calendar2.add(Calendar.MONTH, 1);
        calendar2.add(Calendar.DATE, -1);
        return calendar2.getTime();
    }

    public static String removeHttpFromUrl(String url)
    {
        // Removes every occurrence of either prefix anywhere in the string, not only at its start.
        return url.replace("https://", "").replace("http://", "");
    }

    /**
     * Returns whether the active network reports itself connected. Each false result also sends a
     * local "NO_NETWORK" broadcast as a side effect, so in-app receivers registered for that
     * action are told.
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        boolean networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!networkAvailable)
        {
            Intent intent = new Intent("NO_NETWORK");
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        }

        return networkAvailable;
    }

    //endregion
}
