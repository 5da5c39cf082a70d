/*
 * Returns current epoch milliseconds. The GMT zone does not change the value, since
 * getTimeInMillis is zone-independent.
 */
package com.zaldania.aeryonconnect.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    public static long gmtUtcMs() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }
}
