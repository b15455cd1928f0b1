/*
 * Checks that getTimeAgo switches units at each boundary and that dates follow the pattern given,
 * with the default time zone pinned to UTC.
 */
package com.dranevex.callmanage;

import com.dranevex.callmanage.utils.CommonUtils;

import org.junit.Test;

import static com.dranevex.callmanage.App.MINUTE;
import static org.junit.Assert.assertEquals;

/** The dates the Calls tab shows. */
public class CommonUtilsTest {

    @Test
    public void timeAgoNamesTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // 59 s is below a minute; exactly one minute is not, so it falls into the "a minute ago"
        // band.
        assertEquals("just now", CommonUtils.getTimeAgo(now - 59 * 1000));
        assertEquals("a minute ago", CommonUtils.getTimeAgo(now - MINUTE));
        // 59 minutes and 1 second, divided by MINUTE, gives 59.
        assertEquals("59 minutes ago", CommonUtils.getTimeAgo(now - 59 * MINUTE - 1000));
        assertEquals("an hour ago", CommonUtils.getTimeAgo(now - 60 * MINUTE));
        assertEquals("23 hours ago", CommonUtils.getTimeAgo(now - 1439 * MINUTE));
        // 1440 minutes is exactly DAY, so it is no longer counted in hours.
        assertEquals("yesterday", CommonUtils.getTimeAgo(now - 1440 * MINUTE));
        assertEquals("2 days ago", CommonUtils.getTimeAgo(now - 2 * 1440 * MINUTE));
    }

    @Test
    public void datesFollowThePatternGiven() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // SimpleDateFormat uses the default zone, so it is pinned here and restored in
            // finally.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            assertEquals("Mar 01, 2026", CommonUtils.getFormattedDate(1772323200000L, "MMM dd, yyyy"));
            // A value 5000 ms later gives the same day with seconds "05".
            assertEquals("01 Mar 2026 12:00:05 AM", CommonUtils.TimeFormat(1772323205000L));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
