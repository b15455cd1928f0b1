/*
 * Checks the statistics dialog's counts and talk times for a chosen period, and the rating prompt
 * shown when the user backs out of the app. Each test starts the app with no data; the statistics
 * test adds its calls afterwards, and they are read when the period is chosen. The rating test
 * presses back, follows "Rate now", then presses back again.
 */
package com.dranevex.callmanage;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dranevex.callmanage.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import device.DeviceData;

import static com.dranevex.callmanage.App.MINUTE;
import static com.dranevex.callmanage.App.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 13: call statistics for a period, and the rate dialog on leaving. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndRateTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Device.install();
        activity = App.start();
    }

    @Test
    public void statisticsCountTheCallsOfThePeriodPicked() {
        long now = System.currentTimeMillis();
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 65, now - 10 * MINUTE);
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 3600, now - 20 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 40, now - 30 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "missed", 0, now - 40 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "rejected", 0, now - 50 * MINUTE);
        // This call is three days old, so it falls outside the period counted below.
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 99, now - 3 * 1440 * MINUTE);

        Shadows.shadowOf(activity).clickMenuItem(R.id.menuStatistics);
        // Item 6 is the period the dialog below is titled with: the last 24 hours.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Last 24 hours", Shadows.shadowOf(result).getTitle().toString());
        // The incoming times 65 s and 3600 s add up to 3665 s, which is 1h 1m 5s. The 99 s
        // outgoing call is too old to count, so the outgoing time is only 40s.
        assertEquals("Incoming: 2\nOutgoing: 1\nMissed: 1\nRejected: 1\nIncoming time: 1h 1m 5s\nOutgoing time: 40s",
                Shadows.shadowOf(result).getMessage().toString());
    }

    @Test
    public void backAsksForARatingUntilTheAppIsRated() {
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Love Call Manage?", ((TextView) rate.findViewById(R.id.title1)).getText().toString());
        // The first back press only shows the prompt and leaves the activity open.
        assertFalse(activity.isFinishing());

        rate.findViewById(R.id.btnRateNow).performClick();
        // Rate now starts a view intent for the app's Play Store page.
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.dranevex.callmanage", store.getDataString());

        // Once the app has been rated, back no longer prompts and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
