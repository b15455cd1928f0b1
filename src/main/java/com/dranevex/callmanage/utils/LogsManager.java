/*
 * Reads the device call log through the CallLog content provider and turns each row into a
 * CallLogsData record. It splits each number into a country code and a national part, and where
 * the number matches a saved contact it takes the name, photo and code from that contact. getLogs
 * filters rows by call type, by a number suffix or by the past month, then merges adjacent rows of
 * the same number. getLogStatstics filters rows by a date window from sortingCallTime and fills
 * the public counter fields as it goes. The saved contacts are parsed once, in the constructor,
 * from a JSON string held by PreferenceManager, and every later lookup uses that list.
 */
package com.dranevex.callmanage.utils;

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

public class LogsManager {

    /**
     * Status selectors for getLogs and getLogStatstics. The values are only compared in switch
     * statements and equality checks, so each one just has to differ from the others in its group.
     */
    public static final int INCOMING_CALLS = 672;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int UNKNOWN_CALLS = 671;
    public static final int ALL_CALLS = 814;

    //sorting parameter
    public static final int TODAY = 101;
    public static final int YESTERDAY = 102;
    public static final int THIS_WEEK = 103;
    public static final int THIS_MONTH = 104;
    public static final int LAST_MONTH = 105;

    /**
     * Rolling windows that end at the current moment, read by sortingCallTime. ALL_TIME makes
     * getLogStatstics query the whole log with no date bounds.
     */
    public static final int LAST_24_HOURS = 106;
    public static final int LAST_7_DAYS = 107;
    public static final int LAST_30_DAYS = 108;
    public static final int ALL_TIME = 109;
    /**
     * Status that switches getLogs to a suffix match on the caller number and turns off the
     * merging of repeated numbers.
     */
    public static final int PERTICULAR_NUMBER_CALLS = 815;

    private static final String TAG = "LogsManager";

    /**
     * Totals filled by getLogStatstics and left at the values from its last run. Rejected calls go
     * to UnusedCallsCount. The two time fields add up the provider's duration column, which is in
     * seconds.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Gson needs this captured generic type to build a List of Contact rather than a list of raw
     * maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;
    /**
     * Saved contacts, parsed once when the manager is built. Every match in checkContactExisted
     * uses this snapshot, so a later change to the preference needs a new instance before it shows
     * up here.
     */
    private final ArrayList<Contact> ContactDatas;

    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();
    }

    /**
     * Picks a label by comparing the calendar year and day-of-year with now. The same day gives
     * "Today 09:05 PM", a day-of-year one less in the same year gives "Yesterday ...", any other
     * date this year drops the year, and older years add it. A call on December 31 seen on January
     * 1 fails the same-year test and gets the full form with the year.
     */
    public static String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today "+ DateFormat.format("hh:mm a", smsTime).toString();
        }else if( now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR)==1)
        {
            return "Yesterday "+ DateFormat.format("hh:mm a", smsTime).toString();
        }
        else if ( now.get(Calendar.YEAR)  == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, subtracting each unit once it is
     * taken. Example: 3,725,000 ms is 1 h, leaving 125,000 ms, which is 2 min and 5 s, giving "1h
     * 2m 5s". Zero hours or minutes are left out but seconds always print, so 3,605,000 gives "1h
     * 5s". Input below 1 ms throws, which is why callers check the duration first.
     */
    public static String getDurationBreakdown(long millis) {
        if(millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        if(hours > 0){
            sb.append(hours);
            sb.append("h ");
        }

        if(minutes > 0){
            sb.append(minutes);
            sb.append("m ");
        }

        sb.append(seconds);
        sb.append("s");

        return(sb.toString());
    }

    /**
     * Returns the saved contacts parsed from the JSON preference. An empty string or any exception
     * during parsing yields an empty list, so a broken value leaves matching with no contacts
     * instead of failing the constructor.
     */
    private ArrayList<Contact> getData() {

        ArrayList<Contact> data = new ArrayList<>();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                data = new Gson().fromJson(
                        PreferenceManager.getContactList(), contactType);
            }
        } catch (Exception e) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Builds the where clause from status, queries newest first and maps each row. A specific
     * number is matched as a suffix, and in that mode lastMonth is ignored; otherwise lastMonth
     * adds a date range. UNKNOWN_CALLS keeps only rows for which the provider has no cached name.
     * Any exception is printed and an empty list is returned, because the result is only assigned
     * after the loop and the merge step finish.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int status, String number, boolean lastMonth) {

        ArrayList<CallLogsData> CallLogsData = new ArrayList<>();
        ArrayList<CallLogsData> UniqueCallLogsData = new ArrayList<>();
        Cursor cursor = null;


        String where = null;
        switch (status) {
            case ALL_CALLS:
                where = null;
                break;
            case OUTGOING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case UNKNOWN_CALLS:
                where = null;
                break;
            case PERTICULAR_NUMBER_CALLS:
                where = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            default:
                where = null;
                break;
        }

        try {
            if (status == PERTICULAR_NUMBER_CALLS) {
                // A leading % makes LIKE match any stored number ending in these digits, so
                // "9876543210" also finds "+919876543210". The pattern goes in as a bound
                // argument, not as part of the clause text.
                String path = "%" + number;
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        where, new String[]{path}, CallLog.Calls.DATE + " DESC");
            } else {
                if (!lastMonth) {
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                            where, null, CallLog.Calls.DATE + " DESC");
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());

                    java.util.Calendar lastyear = java.util.Calendar.getInstance();
                    lastyear.add(java.util.Calendar.MONTH, -1);

                    long start = lastyear.getTimeInMillis();
                    // When lastMonth is set, this date range is joined to the status filter. The
                    // range runs from one calendar month ago to now. Calendar clamps the day, so
                    // on March 31 the start is the last day of February.
                    String date = "date between " + start + " and " + System.currentTimeMillis();
                    // The status filter and the date range are joined with AND. For ALL_CALLS and
                    // UNKNOWN_CALLS, where is null, so only the range applies.
                    if (where != null) {
                        date = where + " AND " + date;
                    }

                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                            date, null, CallLog.Calls.DATE + " DESC");

                    System.out.println(">>>> total records are::::" + cursor.getCount());
                }
            }

            // Column indexes are looked up once here and reused for every row in the loop.
            int number_column = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_column = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_column = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_column = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_column = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_uri_column = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());

            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row. A continue jumps to the moveToNext test, so a skipped row just moves the cursor
            // on.
            if (cursor.moveToFirst()) {
                do {
                    CallLogsData data = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + status);

                    // For the unknown filter, a row is dropped when the provider has a cached name
                    // for it, which leaves only numbers the call log could not name.
                    if (status == UNKNOWN_CALLS) {
                        if (cursor.getString(name_column) != null) {
                            continue;
                        }
                    }

                    data.setCallerName(cursor.getString(name_column));
                    data.setCallerNumber(cursor.getString(number_column));
                    data.setFormattedNumber(cursor.getString(formatted_number));
                    data.setDate(cursor.getLong(date_column));

                    // The provider gives the duration in seconds. It is multiplied by 1000 below
                    // before getDurationBreakdown is called.
                    long dur = cursor.getLong(duration_column);

                    // Rejected calls are shown as Missed. Any provider type not listed keeps the
                    // empty string.
                    String type = "";
                    int d_type = cursor.getInt(type_column);
                    switch (d_type) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            type = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            type = "Incoming";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            type = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            type = "Missed";
                            break;
                    }

                    String photoUri = "exceptions";

                    // keeps the placeholder when the cached photo uri can't be read
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photoUri = cursor.getString(photo_uri_column);
                        } else {
                            photoUri = "";
                        }
                    } catch (Exception ex) {
                    }

                    data.setProfilePic(photoUri);

                    data.setCallType(type);
                    data.setCallDuration(dur + "");

                    // getDurationBreakdown throws for zero, so unanswered calls get the fixed text
                    // instead. For example, 95 s becomes 95,000 ms and prints "1m 35s".
                    if (dur > 0) {
                        data.setDurationStr(getDurationBreakdown(dur * 1000));
                    } else {
                        data.setDurationStr("0 Sec");
                    }

                    // Runs after the raw number is stored because it reads and rewrites that
                    // field. It may also replace the name and photo set above with the saved
                    // contact's values.
                    checkContactExisted(data, data.getCallerNumber());

                    CallLogsData.add(data);

                } while (cursor.moveToNext());
            }

            // Merging relies on the newest-first order, so that back-to-back calls from one number
            // sit next to each other.
            if (status != PERTICULAR_NUMBER_CALLS) {
                UniqueCallLogsData = removeDuplicates(CallLogsData);
            } else {
                UniqueCallLogsData = CallLogsData;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return UniqueCallLogsData;
    }

    /**
     * Normalizes the record's number, then looks it up in the saved contacts using a probe Contact
     * that carries the number and its code; contains and indexOf rely on Contact.equals. If that
     * misses, the same number is tried again with the default country code. On a hit, the record
     * takes the saved contact's country code, photo and display name; after two misses it keeps
     * the normalized values and the provider's name.
     */
    private void checkContactExisted(CallLogsData data, String callerNumber) {

        GetNumberCountryCode(data, callerNumber);

        Contact contact = new Contact();
        contact.setPhoneNumber(data.getCallerNumber());
        contact.setCountryCode(data.getCountryCode());

        if (ContactDatas.contains(contact)) {

            if (ContactDatas.indexOf(contact) != -1) {
                int index = ContactDatas.indexOf(contact);
                data.setCountryCode(ContactDatas.get(index).getCountryCode());
                data.setProfilePic(ContactDatas.get(index).getStrPhoto());
                data.setCallerName(ContactDatas.get(index).getDisplayName());
            }

        } else {

            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());

            if (ContactDatas.contains(contact)) {
                if (ContactDatas.indexOf(contact) != -1) {
                    int index = ContactDatas.indexOf(contact);
                    data.setCountryCode(ContactDatas.get(index).getCountryCode());
                    data.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    data.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Rewrites the record's number and country code. Numbers starting with + are parsed by
     * libphonenumber, which needs that + when no region is given; a parse failure keeps the text
     * as it is and uses the default code. Numbers starting with the default code lose their
     * non-digits and may have the code split off, and any other number keeps only its digits under
     * the default code.
     */
    private void GetNumberCountryCode(CallLogsData data, String callerNumber) {

        String code;
        String number;

        // A single leading 0 is removed, so "09876543210" continues through the checks below as
        // "9876543210".
        if (callerNumber.startsWith("0")) {
            callerNumber = callerNumber.substring(1, callerNumber.length());
        }

        if (callerNumber.startsWith("+0")) {
            callerNumber = callerNumber.substring(2, callerNumber.length());
        }

        if (callerNumber.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(callerNumber.trim(), "");
                code = String.valueOf(phoneNumber.getCountryCode());
                number = String.valueOf(phoneNumber.getNationalNumber());

                data.setCallerNumber(number.replaceAll("[^0-9]", ""));
                data.setCountryCode(code);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                data.setCallerNumber(callerNumber);
                data.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (callerNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // For the default codes listed below, the length decides whether the leading digits
            // really are a country prefix. With default 91, "919876543210" has 12 digits, more
            // than 10, so it splits into 91 and 9876543210. The 10 digits "9123456789" stay whole
            // as a national number.
            String mobile_number = callerNumber.replaceAll("[^0-9]", "");

            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mobile_number.length() > 10) {
                    String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(main_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mobile_number);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (mobile_number.length() > 8) {
                    String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(main_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mobile_number);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (mobile_number.length() > 5) {
                    String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(main_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mobile_number);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (mobile_number.length() > 9) {
                    String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(main_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mobile_number);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (mobile_number.length() > 10) {
                    String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(main_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mobile_number);
                }
            } else {
                // For any other default code, the prefix is always split off, whatever the length
                // of the number.
                String country_code = mobile_number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String main_number = mobile_number.substring(PreferenceManager.getDefaultCountryCode().length(), mobile_number.length());
                data.setCountryCode(country_code);
                data.setCallerNumber(main_number);
            }
        } else {
            // Numbers with neither a + nor the default prefix, such as local numbers after the
            // leading 0 was dropped, are treated as national numbers in the default country.
            data.setCallerNumber(callerNumber.replaceAll("[^0-9]", ""));
            data.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Collapses each run of adjacent records with the same caller number, compared ignoring case,
     * into the run's first record. That record's callTypes list collects one type per call, in
     * order. Only neighbours merge: numbers A, A, B, A give three records, and the first has two
     * types. pos holds the index of the current run's first record so later rows can append to it.
     * The returned records are the input objects themselves, not copies.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> CallLogsData) {
        ArrayList<CallLogsData> logs = new ArrayList<>();
        String number = "";
        int pos = 0;
        for (int i = 0; i < CallLogsData.size(); i++) {
            if (!number.equalsIgnoreCase(CallLogsData.get(i).getCallerNumber())) {
                number = CallLogsData.get(i).getCallerNumber();
                CallLogsData data = CallLogsData.get(i);
                ArrayList<String> types = new ArrayList<>();
                types.add(data.getCallType());
                data.setCallTypes(types);
                logs.add(data);
                pos = i;
            } else {
                CallLogsData data = CallLogsData.get(pos);
                if (data != null) {
                    ArrayList<String> types = data.getCallTypes();
                    String type = CallLogsData.get(i).getCallType();
                    types.add(type);
                }
            }
        }
        return logs;
    }

    /**
     * Returns the contact id of the last row the phone lookup yields, or "" when nothing
     * matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // The number is URI-encoded and appended to the phone lookup filter URI. The provider's
        // phone lookup, not a text comparison here, then decides which contacts match.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts._ID}, null, null, null);
        String contactId = "";

        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }

    /**
     * Returns {start, end} as epoch-millisecond strings in local time, ready as bound arguments
     * for a DATE BETWEEN query, or null if anything throws. Day arithmetic relies on the lenient
     * Calendar: a day of 0 or less rolls back into the previous month, so YESTERDAY on March 1
     * gives the last day of February. Likewise, an hour of minus 24 gives the same clock time one
     * day earlier. Unknown selectors, ALL_TIME included, fall to the default range of today from
     * midnight to 23:59:59.
     */
    public String[] sortingCallTime(int sortingType) {
        try {
            Calendar calendar_start = Calendar.getInstance();
            Calendar calendar_end = Calendar.getInstance();

            String start = "", end = "";

            switch (sortingType) {
                case TODAY:
                    calendar_start.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_end.get(Calendar.YEAR), calendar_end.get(Calendar.MONTH), calendar_end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case YESTERDAY:
                    calendar_start.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_end.get(Calendar.YEAR), calendar_end.get(Calendar.MONTH), calendar_end.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case THIS_WEEK:
                    // Sunday is set as the first day of the week before moving to Sunday, so the
                    // start is the Sunday on or before today, at midnight. The end adds seven days
                    // to that date, so a week starting on Sunday the 5th ends at 23:59:59 on
                    // Sunday the 12th.
                    calendar_start.setFirstDayOfWeek(Calendar.SUNDAY);
                    calendar_start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar_start.set(Calendar.HOUR_OF_DAY, 0);
                    calendar_start.set(Calendar.MINUTE, 0);
                    calendar_start.set(Calendar.SECOND, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH) + 7, 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case THIS_MONTH:
                    // The start is the first day of the month. The end is 30 days after that.
                    // Because the calendar is lenient, a February start in a 28-day year ends on
                    // March 3.
                    calendar_start.set(Calendar.DAY_OF_MONTH, 1);
                    calendar_start.set(Calendar.HOUR_OF_DAY, 0);
                    calendar_start.set(Calendar.MINUTE, 0);
                    calendar_start.set(Calendar.SECOND, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH) + 30, 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case LAST_MONTH:
                    // Steps back one month first so that the day-1 reset lands in the previous
                    // month, and getActualMaximum then gives that month's length. Run in March,
                    // the range is February 1 to February 28, or 29 in a leap year, ending at
                    // 23:59:59; run in January, it covers December of the previous year.
                    calendar_start.add(Calendar.MONTH, -1);
                    calendar_start.set(Calendar.DAY_OF_MONTH, 1);
                    calendar_start.set(Calendar.HOUR_OF_DAY, 0);
                    calendar_start.set(Calendar.MINUTE, 0);
                    calendar_start.set(Calendar.SECOND, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case LAST_24_HOURS:
                    // In the rolling windows, calendar_start stays at the current time and serves
                    // as the end, while the start is built on calendar_end.
                    end = String.valueOf(calendar_start.getTimeInMillis());
                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH), calendar_start.get(Calendar.HOUR_OF_DAY) - 24, calendar_start.get(Calendar.MINUTE), calendar_start.get(Calendar.SECOND));
                    start = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case LAST_7_DAYS:
                    end = String.valueOf(calendar_start.getTimeInMillis());
                    // Starts at midnight seven days back, so the window is longer than seven full
                    // days. Run at 15:00 on the 10th, it covers the 3rd from 00:00 up to now;
                    // LAST_30_DAYS works the same way with 30.
                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
                    start = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                case LAST_30_DAYS:
                    end = String.valueOf(calendar_start.getTimeInMillis());
                    calendar_end.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH) - 30, 0, 0, 0);
                    start = String.valueOf(calendar_end.getTimeInMillis());
                    break;

                default:
                    calendar_start.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    start = String.valueOf(calendar_start.getTimeInMillis());

                    calendar_end.set(calendar_end.get(Calendar.YEAR), calendar_end.get(Calendar.MONTH), calendar_end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    end = String.valueOf(calendar_end.getTimeInMillis());
                    break;
            }

            String[] dates = {
                    start,
                    end};

            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(start)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(end)));

            return dates;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs one newest-first query over the date window from sortingCallTime, or over the whole log
     * for ALL_TIME. It maps rows as getLogs does but does not merge repeats. Counts and durations
     * are added per provider type into the public fields while the list is built. On an exception,
     * the stack trace is printed and the records built so far are returned.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int status, int sortingType) {
        ArrayList<CallLogsData> CallLogsData = new ArrayList<>();
        Cursor cursor = null;

        String where = null;
        switch (status) {
            case ALL_CALLS:
                where = null;
                break;
            case OUTGOING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case UNKNOWN_CALLS:
                where = null;
                break;
            case PERTICULAR_NUMBER_CALLS:
                where = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            default:
                where = null;
        }

        try {
            if (sortingType == ALL_TIME) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String[] dates = sortingCallTime(sortingType);
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        CallLog.Calls.DATE + " BETWEEN ? AND ?", dates, CallLog.Calls.DATE + " DESC");
            }

            int number_column = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_column = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_column = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_column = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_column = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_uri_column = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // Counters are reset only after the query and column lookups have run, so a query that
            // fails leaves the previous call's totals in place.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;

            // The cursor starts before the first row, so moveToNext alone visits each row. With
            // UNKNOWN_CALLS, named rows are skipped before any counter is touched.
            while (cursor.moveToNext()) {

                CallLogsData data = new CallLogsData();

                if (status == UNKNOWN_CALLS) {
                    if (cursor.getString(name_column) != null) {
                        continue;
                    }
                }

                data.setCallerName(cursor.getString(name_column));
                data.setCallerNumber(cursor.getString(number_column));
                data.setFormattedNumber(cursor.getString(formatted_number));
                data.setDate(cursor.getLong(date_column));

                long dur = cursor.getLong(duration_column);
                String type = "";
                int d_type = cursor.getInt(type_column);
                switch (d_type) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        type = "Outgoing";
                        OutgoingCallsCount += 1;
                        OutgoingTime += dur;
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        type = "Incoming";
                        IncomingCallsCount += 1;
                        IncomingTime += dur;
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount += 1;
                        type = "Missed";
                        break;

                    // Rejected calls are counted but keep the empty type string, unlike getLogs,
                    // where they show as Missed.
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount += 1;
                        break;
                }
                String photoUri = "exceptions";

                // keeps the placeholder when the cached photo uri can't be read
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = cursor.getString(photo_uri_column);
                    } else {
                        photoUri = "";
                    }
                } catch (Exception ex) {
                }

                data.setProfilePic(photoUri);

                data.setCallType(type);
                data.setCallDuration(dur + "");

                if (dur > 0) {
                    data.setDurationStr(getDurationBreakdown(dur * 1000));
                } else {
                    data.setDurationStr("0 Sec");
                }

                checkContactExisted(data, data.getCallerNumber());
                CallLogsData.add(data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return CallLogsData;
    }

    /**
     * Resolves the contact id by phone lookup, then checks the contacts Data table for a photo row
     * belonging to that contact. Only when such a row exists does it return the contact's photo
     * directory URI, built from the id. A null cursor, no photo row or a query error gives null.
     */
    public Uri getPhotoUri(String phoneNumber) {
        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Callback contract with one call per record and a final call that receives the whole list. No
     * method in this class invokes it.
     */
    public interface logsObserver {
        void logs(CallLogsData data, int type);

        void onFinish(ArrayList<CallLogsData> data);
    }
}
