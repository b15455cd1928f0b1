package com.dranevex.callmanage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Date and time of an epoch-millisecond value, e.g. "17 Dec 2026 02:05:09 PM".
     */
    public static String TimeFormat(long millis) {
        return getFormattedDate(millis, "dd MMM yyyy hh:mm:ss a");
    }

    public static String getFormattedDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * How long ago a time was: "just now", "5 minutes ago", "an hour ago", "yesterday", "3 days ago".
     */
    public static String getTimeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < 2 * MINUTE) {
            return "a minute ago";
        } else if (diff < HOUR) {
            return diff / MINUTE + " minutes ago";
        } else if (diff < 2 * HOUR) {
            return "an hour ago";
        } else if (diff < DAY) {
            return diff / HOUR + " hours ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        }
        return diff / DAY + " days ago";
    }

    /**
     * Places a call to the number. Without the CALL_PHONE permission the system throws a
     * SecurityException, which the callers catch.
     */
    public static void makeCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
