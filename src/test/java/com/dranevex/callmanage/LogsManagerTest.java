/*
 * Checks the call-log rules that the tabs rely on: which calls each LogsManager filter keeps, when
 * consecutive calls merge into one row, how a number is split into country code and national
 * number, and how callers are named from the contacts. Calls are written through DeviceData with
 * times counted back from a fixed now, and getLogs returns them newest first. Each row is reduced
 * to a string so the expected lists can be compared whole.
 */
package com.dranevex.callmanage;

import android.content.ContentValues;
import android.provider.ContactsContract;

import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.models.FetchContacts;
import com.dranevex.callmanage.utils.LogsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import device.DeviceData;

import static com.dranevex.callmanage.App.MINUTE;
import static com.dranevex.callmanage.App.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules the call tabs rest on: LogsManager's filters, merging and naming of callers. */
@RunWith(RobolectricTestRunner.class)
public class LogsManagerTest {

    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        Device.install();
    }

    private LogsManager logsManager() {
        return new LogsManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Each row becomes "code number name types". When a row has no list of types, its single call
     * type is used instead.
     */
    private static List<String> summary(List<CallLogsData> logs) {
        List<String> rows = new ArrayList<>();
        for (CallLogsData data : logs) {
            rows.add(data.getCountryCode() + " " + data.getCallerNumber() + " " + data.getCallerName()
                    + " " + (data.getCallTypes() == null ? data.getCallType() : data.getCallTypes()));
        }
        return rows;
    }

    @Test
    public void onlyBackToBackCallsFromOneNumberMerge() {
        // The "+91" and leading "0" forms are one number (91, 9876543210), so the incoming and
        // rejected calls merge into one row, and a rejected call is listed as Missed. The last
        // call is the same number but comes after a different one, so it starts a new row.
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 5, now - MINUTE);
        DeviceData.addCall(resolver(), "09876543210", null, "rejected", 0, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 5, now - 3 * MINUTE);
        DeviceData.addCall(resolver(), "+919876543210", null, "missed", 0, now - 4 * MINUTE);

        assertEquals(Arrays.asList("91 9876543210 null [Incoming, Missed]", "1 4155550100 null [Outgoing]",
                "91 9876543210 null [Missed]"), summary(logsManager().getLogs(LogsManager.ALL_CALLS, "", false)));
    }

    @Test
    public void statusFiltersTheCalls() {
        DeviceData.addCall(resolver(), "+919876543210", "Asha", "missed", 0, now - MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "missed", 0, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+917700112233", null, "incoming", 5, now - 3 * MINUTE);

        // Missed calls are kept whether or not the caller has a name.
        assertEquals(Arrays.asList("91 9876543210 Asha [Missed]", "1 4155550100 null [Missed]"),
                summary(logsManager().getLogs(LogsManager.MISSED_CALLS, "", false)));
        // Unknown calls are those without a cached name, whatever their type, so Asha's missed
        // call is left out.
        assertEquals(Arrays.asList("1 4155550100 null [Missed]", "91 7700112233 null [Incoming]"),
                summary(logsManager().getLogs(LogsManager.UNKNOWN_CALLS, "", false)));
    }

    @Test
    public void oneNumbersCallsMatchItsEndingAndStayOneRowEach() {
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 5, now - MINUTE);
        DeviceData.addCall(resolver(), "09876543210", null, "outgoing", 5, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 5, now - 3 * MINUTE);

        // Both forms of the number match its ending, each call stays its own row with a single
        // type, and the other number is left out.
        assertEquals(Arrays.asList("91 9876543210 null Incoming", "91 9876543210 null Outgoing"),
                summary(logsManager().getLogs(LogsManager.PERTICULAR_NUMBER_CALLS, "9876543210", false)));
    }

    @Test
    public void lastMonthLeavesOlderCallsOutAndKeepsTheStatus() {
        DeviceData.addCall(resolver(), "+919876543210", null, "incoming", 5, now - MINUTE);
        DeviceData.addCall(resolver(), "+917700112233", null, "missed", 0, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 5, now - 35 * 1440 * MINUTE);

        // With the third argument true, a call 35 days old is dropped.
        assertEquals(Arrays.asList("91 9876543210 null [Incoming]", "91 7700112233 null [Missed]"),
                summary(logsManager().getLogs(LogsManager.ALL_CALLS, "", true)));
        // The missed-calls filter still applies together with the date limit.
        assertEquals(Arrays.asList("91 7700112233 null [Missed]"),
                summary(logsManager().getLogs(LogsManager.MISSED_CALLS, "", true)));
    }

    @Test
    public void periodsCoverTheirOwnDays() {
        Calendar month = Calendar.getInstance();
        // set leaves the milliseconds of getInstance in place, so the start below is compared in
        // whole seconds.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        // The result is [start, end] in milliseconds as strings. Last month runs from the first of
        // the previous month at midnight to just before the first of this month.
        String[] lastMonth = logsManager().sortingCallTime(LogsManager.LAST_MONTH);
        assertTrue(Long.parseLong(lastMonth[1]) < month.getTimeInMillis());
        month.add(Calendar.MONTH, -1);
        assertEquals(month.getTimeInMillis() / 1000, Long.parseLong(lastMonth[0]) / 1000);

        Locale locale = Locale.getDefault();
        // The UK locale fixes the first day of the week. It is restored in the finally block so
        // that later tests keep the default.
        Locale.setDefault(Locale.UK);
        try {
            String[] thisWeek = logsManager().sortingCallTime(LogsManager.THIS_WEEK);
            assertTrue(Long.parseLong(thisWeek[0]) <= now && now <= Long.parseLong(thisWeek[1]));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aSavedContactsPhotoIsFoundByItsNumber() {
        DeviceData.addContact(resolver(), "Asha Rao", "+91 98765 43210", false);
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        // The photo row uses the same id expression as the expected URI below.
        photo.put(ContactsContract.Data.CONTACT_ID, "Asha Rao".hashCode() & 0x7fffffff);
        resolver().insert(ContactsContract.Data.CONTENT_URI, photo);

        // The number "+919876543210" finds the contact stored as "+91 98765 43210", and the photo
        // URI is built from that contact's id.
        assertEquals("content://com.android.contacts/contacts/" + ("Asha Rao".hashCode() & 0x7fffffff) + "/photo",
                String.valueOf(logsManager().getPhotoUri("+919876543210")));
        // A number that no contact has gives null.
        assertEquals(null, logsManager().getPhotoUri("+14155550100"));
    }

    @Test
    public void callersAreNamedFromTheContactsByCountryCodeAndNumber() {
        DeviceData.addContact(resolver(), "Asha Rao", "+91 98765 43210", false);
        DeviceData.addContact(resolver(), "Ivan", "+7 912 345-67-80", false);
        // getContacts runs before the calls are added and before getLogs reads them.
        new FetchContacts(Robolectric.buildActivity(android.app.Activity.class).get()).getContacts();
        DeviceData.addCall(resolver(), "919876543210", null, "incoming", 5, now - MINUTE);
        DeviceData.addCall(resolver(), "9123456789", null, "incoming", 5, now - 2 * MINUTE);
        DeviceData.addCall(resolver(), "+79123456780", null, "incoming", 5, now - 3 * MINUTE);

        // "919876543210" without a plus is split into 91 and 9876543210 and named Asha Rao. A bare
        // ten-digit number gets 91 but no name. "+79123456780" matches Ivan's number written with
        // spaces and dashes.
        assertEquals(Arrays.asList("91 9876543210 Asha Rao [Incoming]", "91 9123456789 null [Incoming]",
                "7 9123456780 Ivan [Incoming]"), summary(logsManager().getLogs(LogsManager.ALL_CALLS, "", false)));
    }

    @Test
    public void durationsBreakDownIntoHoursMinutesAndSeconds() {
        // 3725000 ms is 3725 s, which is 1 h, 2 m and 5 s.
        assertEquals("1h 2m 5s", LogsManager.getDurationBreakdown(3725000));
        // 3605000 ms leaves 0 minutes, and a zero part is left out.
        assertEquals("1h 5s", LogsManager.getDurationBreakdown(3605000));
        // A zero duration is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> LogsManager.getDurationBreakdown(0));
    }
}
