/*
 * Reads the device call log through the Android content resolver and turns each row into a
 * CallLogsData entry, filtered by call type, by number suffix or by time window. On construction
 * it loads a contact list stored as JSON in PreferenceManager. Every entry then passes through
 * GetNumberCountryCode and checkContactExisted, which split the number into country code and
 * national part and copy name, photo and code from a matching cached contact. getLogs merges runs
 * of calls from the same number with removeDuplicates, while getLogStatstics keeps every row,
 * fills the public counters and takes its date bounds from sortingCallTime. The static helpers
 * format timestamps and durations for display.
 */
package com.dranevex.contactsandcalllogs.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;

import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.models.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

/**
 * Each instance holds a Context for content queries and the contact snapshot taken at
 * construction, and the statistics counters belong to the instance.
 */
public class LogsManager {
    private static final String TAG = "LogsManager";

    private final Context context;

    /**
     * Filter codes passed as call_filter to getLogs and getLogStatstics; only their distinctness
     * matters, since they are compared with == and in switch cases. UNKNOWN_CALLS and ALL_CALLS
     * add no type clause to the query, and UNKNOWN_CALLS instead drops rows whose cached name is
     * set.
     */
    public static final int MISSED_CALLS = 874;
    public static final int OUTGOING_CALLS = 609;
    public static final int INCOMING_CALLS = 672;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    public static final int UNKNOWN_CALLS = 671;
    public static final int ALL_CALLS = 814;

    /**
     * Time window codes for sortingCallTime; ALL_TIME is handled by getLogStatstics, which queries
     * without a date clause, and if passed to sortingCallTime it falls to the default case and
     * gets today's range.
     */
    public static final int TODAY = 101;
    public static final int YESTERDAY = 102;
    public static final int THIS_WEEK = 103;
    public static final int THIS_MONTH = 104;
    public static final int LAST_MONTH = 105;
    public static final int LAST_24_HOURS = 106;
    public static final int LAST_7_DAYS = 107;
    public static final int LAST_30_DAYS = 108;
    public static final int ALL_TIME = 109;


    /**
     * Written by getLogStatstics, which resets all six and fills them while reading rows, so they
     * reflect only its most recent run. The two times are sums of the DURATION column, which is in
     * seconds, and rejected calls are counted in UnusedCallsCount.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;

    /**
     * Gson needs the full generic Type to build a List<Contact>, since a class literal loses the
     * element type to erasure; the anonymous TypeToken subclass captures it. Field initializers
     * run before the constructor body, so it is set when getData uses it.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Loaded once by the constructor and searched by checkContactExisted through Contact's equals;
     * changes to the stored JSON after construction are not seen by this instance.
     */
    private final ArrayList<Contact> ContactDatas;

    /**
     * Picks a label by comparing calendar fields with now: same year and day of year gives "Today"
     * plus the time, one day earlier in the same year gives "Yesterday", otherwise month and day
     * with time, adding the year when it differs. At noon on January 1, a call from December 31 at
     * 9 PM is in another year, so it gets the full form with the year rather than "Yesterday".
     */
    public static String getFormattedDate(long milliseconds) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(milliseconds);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "MMMM dd hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString,
                    smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format(timeFormatString,
                    smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();

        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime)
                    .toString();

        }
    }

    /**
     * @param duration: duration in milliseconds
     */
    public static String getDurationBreakdown(long duration) {
        // Zero and negative durations throw; both row loops call this only when the stored
        // duration is above zero and write "0 Sec" themselves otherwise.
        if (duration < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        // Peels off whole hours, then whole minutes, from the remainder; milliseconds below a
        // second are dropped. For 3,725,000 ms: 1 hour leaves 125,000, 2 minutes leave 5,000,
        // giving "1h 2m 5s"; for 3,605,000 ms the zero minutes are skipped, giving "1h 5s".
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }
        // Seconds are always written, so 60,000 ms yields "1m 0s".
        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * Builds the contact cache at once, so creating an instance reads preferences a single time.
     */
    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();
    }

    /**
     * An empty stored string gives an empty list, and any exception from reading or parsing the
     * stored JSON also gives an empty list.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> list;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                list = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            list = new ArrayList<>();
        }
       return list;
    }

    /**
     * Builds one query from call_filter and LastMonth, maps each row to a CallLogsData entry
     * newest first, normalizes its number against the contact cache and, except for
     * PERTICULAR_NUMBER_CALLS, merges consecutive calls from one number. Any exception is printed
     * and newLogs is returned, which stays the empty list unless the loop and grouping finished.
     * The cursor is closed in finally on every path.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int call_filter, String phoneNumber, boolean LastMonth) {
        // Stays null for ALL_CALLS, UNKNOWN_CALLS and unlisted codes, which makes the query select
        // every row.
        String strCall_type = null;
        ArrayList<CallLogsData> logs = new ArrayList<>();
        ArrayList<CallLogsData> newLogs = new ArrayList<>();
        switch (call_filter) {
            case OUTGOING_CALLS:
                strCall_type = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case MISSED_CALLS:
                strCall_type = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case INCOMING_CALLS:
                strCall_type = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                // The placeholder is bound to "%" plus the given number, so LIKE matches any
                // stored number ending in those characters; "9876543210" also matches
                // "+919876543210".
                strCall_type = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
        }


        Cursor callCursor = null;
        try {
            if (call_filter == PERTICULAR_NUMBER_CALLS) {
                String newNumber = "%" + phoneNumber;
                callCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        null,
                        strCall_type,
                        new String[]{newNumber},
                        CallLog.Calls.DATE + " DESC"); // order by date time descending
            } else {
                // With LastMonth set, the selection joins the type filter to the date window. The
                // UNKNOWN_CALLS name check in the loop acts as well.
                if (!LastMonth) {
                    callCursor = context.getContentResolver().query(
                            CallLog.Calls.CONTENT_URI,
                            null,
                            strCall_type,
                            null, CallLog.Calls.DATE + " DESC"); // order by date time descending
                } else {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(System.currentTimeMillis());

                    Calendar cal = Calendar.getInstance();
                    // The window starts at the same time of day one calendar month back and ends
                    // now; both bounds are written into the selection as literal millisecond
                    // values.
                    cal.add(Calendar.MONTH, -1);
                    long startTime = cal.getTimeInMillis();

                    long endTime = System.currentTimeMillis();
                    String selection = android.provider.CallLog.Calls.DATE + " between " + startTime + " and " + endTime;
                    if (strCall_type != null) {
                        selection = strCall_type + " AND " + selection;
                    }

                    callCursor = context.getContentResolver().query(
                            CallLog.Calls.CONTENT_URI,
                            null,
                            selection,
                            null, CallLog.Calls.DATE + " DESC"); // order by date time descending

                    System.out.println(">>>> total records are::::" + callCursor.getCount());
                }


            }

            // column indexes
            int number = callCursor.getColumnIndex(CallLog.Calls.NUMBER);

            int type = callCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = callCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = callCursor.getColumnIndex(CallLog.Calls.DURATION);
            int nameCol = callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoCol = callCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = callCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            callCursor.moveToFirst();

            System.out.println(">>>> logs cursor size:::::" + callCursor.getCount());

            // The loop reads the current row, then advances, breaking when moveToNext reports no
            // further row; an empty cursor skips the loop and grouping, leaving newLogs empty.
            if (callCursor.moveToFirst()) {
                while (true) {
                    String strcallType = "";
                    CallLogsData callLogsData = new CallLogsData();
                    System.out.println(">>>> logs cursor call type:::::" + call_filter);
                    // For UNKNOWN_CALLS only rows without a cached name are kept; other rows
                    // advance before continue, since continuing without moving would read the same
                    // row forever.
                    if (call_filter == UNKNOWN_CALLS) {
                        if (callCursor.getString(nameCol) == null) {
                            callLogsData.setCallerName(callCursor.getString(nameCol));
                        } else {
                            if (!callCursor.moveToNext()) {
                                break;
                            }
                            continue;
                        }
                    } else {
                        callLogsData.setCallerName(callCursor.getString(nameCol));
                    }
                    callLogsData.setCallerNumber(callCursor.getString(number));
                    callLogsData.setFormattedNumber(callCursor.getString(formatted_number));
                    callLogsData.setDate(callCursor.getLong(date));

                    long callDuration = callCursor.getLong(duration);
                    // Rejected calls are labelled "Missed"; any other type code leaves the label
                    // empty.
                    switch (callCursor.getInt(type)) {
                        case CallLog.Calls.MISSED_TYPE:
                            strcallType = "Missed";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            strcallType = "Incoming";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            strcallType = "Outgoing";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            strcallType = "Missed";
                            break;
                    }
                    callLogsData.setCallType(strcallType);
                    // The DURATION column holds seconds; the entry stores them as text.
                    callLogsData.setCallDuration(callDuration + "");

                    // "exceptions" survives only if reading the photo column throws; otherwise
                    // this is the cached photo URI string, which may be null, or an empty string
                    // below HONEYCOMB.
                    String profilePic = "exceptions";
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            profilePic = callCursor.getString(photoCol);
                        } else {
                            profilePic = "";
                        }
                    } catch (Exception ex) {
                    }

                    callLogsData.setProfilePic(profilePic);
                    if (callDuration > 0) {
                        // Seconds are converted to milliseconds for getDurationBreakdown, so 125
                        // seconds becomes 125,000 ms and the text "2m 5s".
                        callLogsData.setDurationStr("" + getDurationBreakdown(callDuration * 1000));
                    } else {
                        callLogsData.setDurationStr("0 Sec");
                    }
                    // May replace the caller number with its national part, set the country code
                    // and overwrite name and photo from the cache; it runs after the cursor values
                    // are set, so a cache match wins over the call log's cached name and photo.
                    checkContactExisted(callLogsData, callLogsData.getCallerNumber());

                    logs.add(callLogsData);
                    if (!callCursor.moveToNext()) {
                        break;
                    }
                }
                // A particular-number query keeps every call as its own entry; all other filters
                // collapse runs.
                if (!(call_filter == PERTICULAR_NUMBER_CALLS)) {
                    newLogs = removeDuplicates(logs);
                } else {
                    newLogs = logs;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
        return newLogs;
    }

    /**
     * Normalizes the number first, then looks for a cached Contact equal to a probe built from the
     * national number and country code, retrying with the default country code on a miss. On a hit
     * the entry takes the contact's country code, photo and display name; after two misses it
     * keeps its call log values.
     */
    private void checkContactExisted(CallLogsData callLogsData, String number) {
        GetNumberCountryCode(callLogsData, number);
        Contact contact = new Contact();
        contact.setPhoneNumber(callLogsData.getCallerNumber());
        contact.setCountryCode(callLogsData.getCountryCode());
        if (ContactDatas.contains(contact)) {
            if (ContactDatas.indexOf(contact) != -1) {
                int pos = ContactDatas.indexOf(contact);
                callLogsData.setCountryCode(ContactDatas.get(pos).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(pos).getDisplayName());
            }
        } else {
            // This changes contact in place, so the second lookup differs from the first only in
            // its country code.
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contact)) {
                if (ContactDatas.indexOf(contact) != -1) {
                    int pos = ContactDatas.indexOf(contact);
                    callLogsData.setCountryCode(ContactDatas.get(pos).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(pos).getDisplayName());
                }
            }
        }
    }

    /**
     * Splits the raw number into country code and national digits and writes both onto the entry.
     * A leading "0" is removed, then a leading "+0". Numbers starting with "+" go to
     * libphonenumber with an empty default region, which can succeed only because the plus carries
     * the code; a parse failure keeps the stripped number and takes the default code.
     */
    private void GetNumberCountryCode(CallLogsData callLogsData, String number) {
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }
        if (number.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber;
            try {
                phoneNumber = phoneUtil.parse(number.trim(), "");
                String countryCode = String.valueOf(phoneNumber.getCountryCode());
                String nationalNumber = String.valueOf(phoneNumber.getNationalNumber());

                nationalNumber = nationalNumber.replaceAll("[^0-9]", "");


                callLogsData.setCallerNumber(nationalNumber);
                callLogsData.setCountryCode(countryCode);


            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                callLogsData.setCallerNumber(number);
                callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else {
            // Without a plus, a number beginning with the default code's digits is reduced to
            // digits and, for five listed default codes, split only when longer than a per-code
            // threshold, so a national number that merely starts with the same digits stays whole.
            // With default "91", "919876543210" has 12 digits, above 10, so the code is "91" and
            // the national part "9876543210"; "9123456789" has 10 digits and is kept whole with
            // code "91".
            if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
                number = number.replaceAll("[^0-9]", "");

                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    if (number.length() > 10) {
                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callLogsData.setCountryCode(countryCode);
                        callLogsData.setCallerNumber(nationalNumber);
                    } else {
                        callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callLogsData.setCallerNumber(number);
                    }
                } else {
                    if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                        if (number.length() > 8) {
                            String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                            String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                            callLogsData.setCountryCode(countryCode);
                            callLogsData.setCallerNumber(nationalNumber);
                        } else {
                            callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                            callLogsData.setCallerNumber(number);
                        }
                    } else {
                        if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                            if (number.length() > 5) {
                                String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                                String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                                callLogsData.setCountryCode(countryCode);
                                callLogsData.setCallerNumber(nationalNumber);
                            } else {
                                callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                                callLogsData.setCallerNumber(number);
                            }
                        } else {
                            if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                                if (number.length() > 9) {
                                    String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                                    String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                                    callLogsData.setCountryCode(countryCode);
                                    callLogsData.setCallerNumber(nationalNumber);
                                } else {
                                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                                    callLogsData.setCallerNumber(number);
                                }
                            } else {
                                if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                                    if (number.length() > 10) {
                                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                                        String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                                        callLogsData.setCountryCode(countryCode);
                                        callLogsData.setCallerNumber(nationalNumber);
                                    } else {
                                        callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                                        callLogsData.setCallerNumber(number);
                                    }
                                } else {
                                    // Any other default code is split off regardless of length, so
                                    // its prefix is always taken as the country code.
                                    String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                                    String nationalNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                                    callLogsData.setCountryCode(countryCode);
                                    callLogsData.setCallerNumber(nationalNumber);
                                }
                            }
                        }
                    }
                }
            } else {

                // Numbers not starting with the default code keep all their digits and get the
                // default code; "(040) 1234" becomes "0401234", because its first character is not
                // "0" and the leading-zero strip did not apply.
                number = number.replaceAll("[^0-9]", "");

                callLogsData.setCallerNumber(number);
                callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        }
    }

    /**
     * Merges runs of adjacent entries whose caller numbers match ignoring case: the first entry of
     * a run is kept and given a callTypes list, and each following entry in the run only adds its
     * call type to that list. Because input is newest first, calls from one number separated by
     * another number stay apart; numbers A, A, B, A give three entries, the first holding both A
     * types. Kept entries are the input objects, changed in place.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> temp_logs) {
        ArrayList<CallLogsData> newList = new ArrayList<>();
        String tempNumber = "";
        // Index in temp_logs of the entry heading the current run, where later call types are
        // appended.
        int callLogsPos = 0;
        for (int i = 0; i < temp_logs.size(); i++) {

            if (!tempNumber.equalsIgnoreCase(temp_logs.get(i).getCallerNumber())) {
                tempNumber = temp_logs.get(i).getCallerNumber();
                CallLogsData callLogsData = temp_logs.get(i);
                ArrayList<String> typeArrayList = new ArrayList<>();
                typeArrayList.add(callLogsData.getCallType());
                callLogsData.setCallTypes(typeArrayList);
                newList.add(callLogsData);
                callLogsPos = i;
            } else {
                CallLogsData callLogsData = temp_logs.get(callLogsPos);
                if (callLogsData != null) {
                    ArrayList<String> logs = callLogsData.getCallTypes();
                    logs.add(temp_logs.get(i).getCallType());
                }
            }
        }

        return newList;
    }

    /**
     * Callback pair: logs receives one entry with its position, and onFinish receives the whole
     * list.
     */
    public interface logsObserver {
        void logs(CallLogsData callLogsData, int index);

        void onFinish(ArrayList<CallLogsData> logs);
    }

    /**
     * Looks up contacts through the PhoneLookup filter URI with the encoded number; if several
     * rows match, the loop leaves the _ID of the last one, and with no match the result is an
     * empty string.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor contactCursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID}, null, null, null);
        String contactId = "";
        if (contactCursor.moveToFirst()) {
            do {
                contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (contactCursor.moveToNext());
        }
        contactCursor.close();
        return contactId;
    }

    /**
     * Returns the window for a time code as two strings of epoch milliseconds, start then end,
     * ready to bind to the two placeholders of a BETWEEN selection. Calendar's lenient fields let
     * values go out of range: DATE - 1 on the 1st resolves to the last day of the previous month.
     * Any exception gives null.
     */
    public String[] sortingCallTime(int type) {
        long minDate = 0;
        long maxDate = 0;
        try {
            Calendar cal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            switch (type) {
                case TODAY:
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    minDate = cal.getTimeInMillis();
                    endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DATE), 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();

                    break;
                case YESTERDAY:
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 1, 0, 0, 0);
                    minDate = cal.getTimeInMillis();
                    endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DATE) - 1, 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();


                    break;
                case THIS_MONTH:
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    minDate = cal.getTimeInMillis();
                    // The end is 30 days after the 1st at 23:59:59, so for April it is May 1 at
                    // 23:59:59 and for a 31-day month it is the 31st.
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 30, 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();

                    break;

                case LAST_MONTH:
                    // In January this sets the month to -1, which the lenient calendar reads as
                    // December of the previous year; getActualMaximum then gives that month's last
                    // day, such as 28 or 29 for February.
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    minDate = cal.getTimeInMillis();
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DATE), 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();
                    break;

                case THIS_WEEK:
                    // Moves back to the Sunday of the current week; the end is seven days later at
                    // 23:59:59, which is the next Sunday.
                    cal.setFirstDayOfWeek(Calendar.SUNDAY);
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    minDate = cal.getTimeInMillis();
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 7, 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();

                    break;

                case LAST_24_HOURS:
                    maxDate = cal.getTimeInMillis();
                    // Hour minus 24 puts the start exactly one day before now, to the second.
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY) - 24, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                    minDate = endCal.getTimeInMillis();

                    break;

                case LAST_7_DAYS:
                    maxDate = cal.getTimeInMillis();
                    // Starts at midnight seven days before today and ends now; LAST_30_DAYS does
                    // the same with 30 days.
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 7, 0, 0, 0);
                    minDate = endCal.getTimeInMillis();


                    break;

                case LAST_30_DAYS:
                    maxDate = cal.getTimeInMillis();
                    endCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 30, 0, 0, 0);
                    minDate = endCal.getTimeInMillis();

                    break;

                default:
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    minDate = cal.getTimeInMillis();

                    endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DATE), 23, 59, 59);
                    maxDate = endCal.getTimeInMillis();

                    break;

            }
            String[] dates = new String[]{String.valueOf(minDate), String.valueOf(maxDate)};
            // CommonUtils.TimeFormat only feeds these debug log lines.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(minDate) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(maxDate));

            return dates;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Queries the call log for the chosen window, resets and fills the public counters, and
     * returns one CallLogsData per row, newest first, without grouping. call_filter affects rows
     * only through the UNKNOWN_CALLS name check; other codes add no type restriction here.
     * Exceptions are printed and the list built so far is returned.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int call_filter, int time_duration) {
        ArrayList<CallLogsData> logs = new ArrayList<>();

        Cursor callCursor = null;
        try {

            if (time_duration == ALL_TIME) {
                callCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        null,
                        null,
                        null, CallLog.Calls.DATE + " DESC"); // order by date time descending
            } else {

                // A null from sortingCallTime is passed on as the selection args.
                String[] timeDuration = sortingCallTime(time_duration);
                callCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        null,
                        CallLog.Calls.DATE + " BETWEEN ? AND ?",
                        timeDuration, CallLog.Calls.DATE + " DESC"); // order by date time descending

            }

            // column indexes
            int number = callCursor.getColumnIndex(CallLog.Calls.NUMBER);

            int type = callCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = callCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = callCursor.getColumnIndex(CallLog.Calls.DURATION);
            int nameCol = callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoCol = callCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = callCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);


            // Counters are reset only after the query and column lookups succeed, so if those
            // throw, the values from the previous run remain.
            IncomingCallsCount=0;
            OutgoingCallsCount=0;
            MissedCallsCount=0;
            UnusedCallsCount=0;

            IncomingTime = 0;
            OutgoingTime = 0;


            // A fresh cursor sits before the first row, so moveToNext visits every row; rows
            // skipped by the unknown check are not counted.
            while (callCursor.moveToNext()) {
                String strcallType = "";
                CallLogsData callLogsData = new CallLogsData();
                if (call_filter == UNKNOWN_CALLS) {
                    if (callCursor.getString(nameCol) == null) {
                        callLogsData.setCallerName(callCursor.getString(nameCol));
                    } else {
                        continue;
                    }
                } else {
                    callLogsData.setCallerName(callCursor.getString(nameCol));
                }
                callLogsData.setCallerNumber(callCursor.getString(number));
                callLogsData.setFormattedNumber(callCursor.getString(formatted_number));
                callLogsData.setDate(callCursor.getLong(date));

                long callDuration = callCursor.getLong(duration);
                // Counting happens before checkContactExisted, so a later failure on the same row
                // still leaves it counted though not added to the list. Rejected calls raise
                // UnusedCallsCount but keep an empty call type label, unlike getLogs, which labels
                // them "Missed".
                switch (callCursor.getInt(type)) {
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount++;
                        strcallType = "Missed";

                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        strcallType = "Incoming";
                        IncomingCallsCount++;
                        IncomingTime+=callDuration;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        OutgoingCallsCount++;
                        strcallType = "Outgoing";
                        OutgoingTime+=callDuration;
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount++;
                        break;
                }
                callLogsData.setCallType(strcallType);

                callLogsData.setCallDuration(callDuration + "");

                String profilePic = "exceptions";
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        profilePic = callCursor.getString(photoCol);
                    } else {
                        profilePic = "";
                    }

                } catch (Exception ex) {
                }
                callLogsData.setProfilePic(profilePic);

                if (callDuration > 0) {
                    callLogsData.setDurationStr("" + getDurationBreakdown(callDuration * 1000));
                } else {
                    callLogsData.setDurationStr("0 Sec");
                }
                checkContactExisted(callLogsData, callLogsData.getCallerNumber());

                logs.add(callLogsData);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }

        return logs;
    }

    /**
     * Resolves a contact id for the number, confirms a photo data row exists for that id, and only
     * then builds the contact's photo directory URI; no such row, a null cursor or a query
     * exception gives null.
     */
    public Uri getPhotoUri(String phoneNumber) {
        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);

        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=? AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{contactId}, null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // parseLong runs outside the try, so a non-numeric id throws to the caller.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

}
