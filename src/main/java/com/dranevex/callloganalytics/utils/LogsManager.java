/*
 * Reads the device call log through the content resolver and turns each row into a CallLogsData
 * with a call-type label, a readable duration and caller details, matched against a contact list
 * cached from preferences at construction. getLogs filters by call type, by number suffix or by
 * the past month, and merges adjacent rows of the same number except for number lookups.
 * getLogStatstics filters by a time window from sortingCallTime and, as a side effect, fills the
 * public counter fields. Both pass every row through checkContactExisted, which first rewrites the
 * number into country code and national number via GetNumberCountryCode. The static helpers format
 * dates and durations for display, and getPhotoUri resolves a contact's photo URI from a phone
 * number.
 */
package com.dranevex.callloganalytics.utils;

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

public class LogsManager {

    /**
     * Period codes for sortingCallTime and getLogStatstics. ALL_TIME is handled only by
     * getLogStatstics, which then skips the date filter. sortingCallTime treats any unlisted code,
     * ALL_TIME included, as today.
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
     * Category codes for getLogs and getLogStatstics. In getLogs, OUTGOING, INCOMING and MISSED
     * each become a TYPE filter, and PERTICULAR_NUMBER_CALLS becomes a number-suffix filter.
     * ALL_CALLS and UNKNOWN_CALLS add no filter; UNKNOWN_CALLS instead drops rows that carry a
     * cached name.
     */
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    public static final int MISSED_CALLS = 874;
    public static final int OUTGOING_CALLS = 609;
    public static final int INCOMING_CALLS = 672;
    public static final int ALL_CALLS = 814;
    public static final int UNKNOWN_CALLS = 671;
    private static final String TAG = "LogsManager";

    /**
     * Generic type token so Gson can rebuild a List<Contact> from the JSON string kept in
     * preferences.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();


    /**
     * Totals written by getLogStatstics and filled while its rows are read, so they describe only
     * the most recent such call. UnusedCallsCount counts rejected calls; the two time fields sum
     * call durations in seconds.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Picks a label by comparing calendar year and day of year with now. The same day gives "Today
     * hh:mm a", and one day earlier in the same year gives "Yesterday hh:mm a". Other days of the
     * same year omit the year, and other years include it. A time on 31 December seen on 1 January
     * falls to the with-year format because the years differ.
     */
    public static String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "MMMM dd hh:mm a";
        final String dateTimeFormatStringWithYear = "MMMM dd yyyy hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        } else {
            return DateFormat.format(dateTimeFormatStringWithYear, smsTime).toString();
        }

    }

    /**
     * Splits milliseconds into whole hours, then minutes of the remainder, then seconds, dropping
     * leftover milliseconds. Hours and minutes appear only when non-zero, but seconds always do:
     * 3,725,000 ms gives "1h 2m 5s" and 3,600,000 ms gives "1h 0s". Callers check for a positive
     * duration first because zero or negative input throws.
     */
    public static String getDurationBreakdown(long millis) {
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);

        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }

        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    public interface logsObserver {
        void logs(CallLogsData logs, int size);

        void onFinish(ArrayList<CallLogsData> logsArrayList);
    }

    private final Context context;
    /**
     * Contacts decoded once in the constructor; later changes to the stored list are not seen by
     * this instance.
     */
    private final ArrayList<Contact> ContactDatas;

    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();
    }

    /**
     * Decodes the stored contact JSON. An empty string or any decoding exception yields an empty
     * list, so contact lookups still run when no list is stored.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> lstContact = null;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                lstContact = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else
                lstContact = new ArrayList<>();
        } catch (Exception e) {
            lstContact = new ArrayList<>();
        }

        return lstContact;
    }

    /**
     * Queries the call log newest first. PERTICULAR_NUMBER_CALLS matches numbers ending in
     * phoneNumber and ignores last. Otherwise, last=false reads every row passing the category
     * filter and last=true also limits rows to the past month. Each row is converted, normalised
     * and enriched from contacts, then every category but PERTICULAR_NUMBER_CALLS is grouped by
     * removeDuplicates. Any exception is printed, and the result stays the initial empty list
     * unless the final assignment was reached.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int category, String phoneNumber, boolean last) {
        ArrayList<CallLogsData> logs = new ArrayList<CallLogsData>();
        ArrayList<CallLogsData> group_logs = new ArrayList<CallLogsData>();

        Cursor cursor = null;
        String selection = null;
        switch (category) {
            case OUTGOING_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                selection = CallLog.Calls.NUMBER + " " + "LIKE ? ";
                break;
        }
        try {
            if (category == PERTICULAR_NUMBER_CALLS) {
                // The leading % wildcard makes LIKE match any stored number ending in the given
                // digits, so "9876543210" also finds "+919876543210".
                String[] args = new String[]{"%" + phoneNumber};
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, args, CallLog.Calls.DATE + " DESC");
            } else if (!last) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
            } else {
                // The category's filter is joined to a window from one calendar month ago up to
                // now.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal;

                String selection1 = "";
                cal = Calendar.getInstance();
                long now = System.currentTimeMillis();
                cal.setTimeInMillis(now);
                cal = Calendar.getInstance();
                // One calendar month back from now, e.g. 15 March 10:00 gives 15 February 10:00.
                // SQL BETWEEN includes both ends.
                cal.add(Calendar.MONTH, -1);
                long past = cal.getTimeInMillis();
                String startTime = "" + past;
                String endTime = "" + now;
                selection1 = "date between " + startTime + " and " + endTime;
                // When the category added a TYPE filter, it is ANDed with the window. ALL_CALLS
                // and UNKNOWN_CALLS leave selection null and use the window alone.
                if (selection != null) {
                    selection1 = selection + " AND " + selection1;
                }
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection1, null, CallLog.Calls.DATE
                        + " DESC");
                System.out.println(">>>> total records are::::"
                        + cursor.getCount());
            }

            // Column indexes are looked up once per cursor and reused for every row.
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int calledName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoUri = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);


            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    CallLogsData data = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + category);

                    // Inside this do-while, continue jumps to the moveToNext test, so a named row
                    // is skipped and the loop still advances. Only UNKNOWN_CALLS drops rows; every
                    // other category keeps the cached name, which may be null.
                    if (category == UNKNOWN_CALLS && cursor.getString(calledName) != null) {
                        continue;
                    } else
                        data.setCallerName(cursor.getString(calledName));
                    data.setCallerNumber(cursor.getString(number));   //mobile number
                    data.setFormattedNumber(cursor.getString(formattedNumber));   //formatted mobile number
                    data.setDate(cursor.getLong(date));// call date in milisec
                    long dur = cursor.getLong(duration);// call duration in seconds

                    // Rejected calls are labelled Missed here, so grouping and display treat them
                    // like missed calls. Any other type leaves the label empty.
                    int callType = cursor.getInt(type);// call type incoming 1 or outgoing 2
                    String callTypeName = "";
                    switch (callType) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callTypeName = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callTypeName = "Incoming";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callTypeName = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callTypeName = "Missed";
                            break;
                    }
                    data.setCallType(callTypeName);
                    data.setCallDuration("" + dur);
                    String uri = "";


                    // On versions before HONEYCOMB the photo is left empty. If reading the column
                    // throws, the marker "exceptions" is stored instead.
                    try {
                        uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cursor.getString(photoUri) : "";
                    } catch (Exception e) {
                        uri = "exceptions";
                    }
                    data.setProfilePic(uri);

                    // The provider stores seconds, so the value is scaled to milliseconds, e.g.
                    // 125 s becomes 125,000 ms and "2m 5s". Zero skips the breakdown, which would
                    // throw, and shows "0 Sec".
                    if (dur > 0)
                        data.setDurationStr(getDurationBreakdown(dur * 1000));
                    else
                        data.setDurationStr("0 Sec");

                    // Rewrites the caller number into a national number, sets the country code
                    // and, on a contact match, replaces name and photo. The grouping below
                    // therefore compares normalised numbers.
                    checkContactExisted(data, data.getCallerNumber());
                    logs.add(data);
                } while (cursor.moveToNext());
            }
            // Number lookups keep each call separate; other categories merge adjacent rows of the
            // same number.
            if (category != PERTICULAR_NUMBER_CALLS)
                group_logs = removeDuplicates(logs);
            else
                group_logs = logs;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) cursor.close();
        }

        return group_logs;
    }

    /**
     * Normalises the number, then probes the cached contacts with a Contact built from national
     * number and country code, relying on Contact's equality. A miss is retried once with the
     * default country code. On a hit, the contact's country code, photo and display name overwrite
     * the values on data. With no hit, data keeps its normalised number and call-log details.
     */
    private void checkContactExisted(CallLogsData data, String number) {
        GetNumberCountryCode(data, number);
        Contact contact = new Contact();
        contact.setPhoneNumber(data.getCallerNumber());
        contact.setCountryCode(data.getCountryCode());
        if (ContactDatas.contains(contact)) {
            int index = -1;
            index = ContactDatas.indexOf(contact);
            if (index != -1) {
                data.setCountryCode(ContactDatas.get(index).getCountryCode());
                data.setProfilePic(ContactDatas.get(index).getStrPhoto());
                data.setCallerName(ContactDatas.get(index).getDisplayName());
            }
        } else {
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contact)) {
                int index = -1;
                index = ContactDatas.indexOf(contact);
                if (index != -1) {
                    data.setCountryCode(ContactDatas.get(index).getCountryCode());
                    data.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    data.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    // splits the raw number into country code and national number on the model
    private void GetNumberCountryCode(CallLogsData model, String number) {
        // One leading 0 is dropped, then a leading +0 loses both characters, before the number is
        // classified.
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }
        // International form: libphonenumber parses it with no default region, so the + prefix
        // carries the country. For example, "+919876543210" yields country code 91 and national
        // number 9876543210. A parse failure keeps the number as it stands, with the default
        // country code.
        if (number.startsWith("+")) {
            Phonenumber.PhoneNumber phoneNumber = null;
            String national_number = "";
            try {

                phoneNumber = PhoneNumberUtil.getInstance().parse(number.trim(), "");
                String countryCode = String.valueOf(phoneNumber.getCountryCode());
                national_number = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                model.setCallerNumber(national_number);
                model.setCountryCode(countryCode);


            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                model.setCallerNumber(number);
                model.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }

        } else {
            // Without a +, the number is split only when it begins with the default country code,
            // and the split is done on the digits-only form. For codes 91, 95, 298, 233 and 39,
            // the prefix is removed only when the digit count exceeds 10, 8, 5, 9 and 10
            // respectively. A local number that merely starts with those digits therefore stays
            // whole.
            if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
                String mobile_number = number.replaceAll("[^0-9]", "");
                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    // With default 91, "919876543210" has 12 digits, over 10, so it becomes 91 and
                    // 9876543210. "9198765432" has 10 digits and is kept whole under 91.
                    if (mobile_number.length() > 10) {
                        String countryCode = mobile_number.substring(0,
                                PreferenceManager.getDefaultCountryCode().length());
                        String national_number = mobile_number.substring(
                                PreferenceManager.getDefaultCountryCode().length(),
                                mobile_number.length());
                        model.setCountryCode(countryCode);
                        model.setCallerNumber(national_number);
                    } else {
                        model.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        model.setCallerNumber(mobile_number);
                    }

                } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                    if (mobile_number.length() > 8) {
                        String countryCode = mobile_number.substring(0,
                                PreferenceManager.getDefaultCountryCode().length());
                        String national_number = mobile_number.substring(
                                PreferenceManager.getDefaultCountryCode().length(),
                                mobile_number.length());
                        model.setCountryCode(countryCode);
                        model.setCallerNumber(national_number);
                    } else {
                        model.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        model.setCallerNumber(mobile_number);
                    }

                } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                    if (mobile_number.length() > 5) {
                        String countryCode = mobile_number.substring(0,
                                PreferenceManager.getDefaultCountryCode().length());
                        String national_number = mobile_number.substring(
                                PreferenceManager.getDefaultCountryCode().length(),
                                mobile_number.length());
                        model.setCountryCode(countryCode);
                        model.setCallerNumber(national_number);
                    } else {
                        model.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        model.setCallerNumber(mobile_number);
                    }

                } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                    if (mobile_number.length() > 9) {
                        String countryCode = mobile_number.substring(0,
                                PreferenceManager.getDefaultCountryCode().length());
                        String national_number = mobile_number.substring(
                                PreferenceManager.getDefaultCountryCode().length(),
                                mobile_number.length());
                        model.setCountryCode(countryCode);
                        model.setCallerNumber(national_number);
                    } else {
                        model.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        model.setCallerNumber(mobile_number);
                    }

                } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                    if (mobile_number.length() > 10) {
                        String countryCode = mobile_number.substring(0,
                                PreferenceManager.getDefaultCountryCode().length());
                        String national_number = mobile_number.substring(
                                PreferenceManager.getDefaultCountryCode().length(),
                                mobile_number.length());
                        model.setCountryCode(countryCode);
                        model.setCallerNumber(national_number);
                    } else {
                        model.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        model.setCallerNumber(mobile_number);
                    }

                } else {
                    // Any other default code always loses its prefix, whatever the number's
                    // length.
                    String countryCode = mobile_number.substring(0,
                            PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mobile_number.substring(
                            PreferenceManager.getDefaultCountryCode().length(),
                            mobile_number.length());
                    model.setCountryCode(countryCode);
                    model.setCallerNumber(national_number);
                }

            } else {
                // Numbers not starting with the default code keep all their digits and take the
                // default country code.
                String national_number = number.replaceAll("[^0-9]", "");
                model.setCallerNumber(national_number);
                model.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }

        }


    }

    // groups consecutive entries of the same number, collecting their call types
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> logs) {
        // pos holds the index in logs of the first entry of the current run. That entry's
        // callTypes list collects the type of every entry in the run, starting with its own. Only
        // neighbours merge, compared ignoring case: numbers A, A, B, A give three entries, the
        // first A with two types. The kept items are the same objects as in logs, now carrying
        // callTypes.
        ArrayList<CallLogsData> group_logs = new ArrayList<CallLogsData>();
        int pos = 0;
        String previous_num = "";
        for (int i = 0; i < logs.size(); i++) {

            if (!previous_num.equalsIgnoreCase(logs.get(i).getCallerNumber())) {
                previous_num = logs.get(i).getCallerNumber();
                CallLogsData data = logs.get(i);
                ArrayList<String> typecall = new ArrayList<String>();
                typecall.add(data.getCallType());
                data.setCallTypes(typecall);
                group_logs.add(data);
                pos = i;
            } else {
                CallLogsData data = logs.get(pos);
                if (data != null) {
                    data.getCallTypes().add(logs.get(i).getCallType());
                }
            }
        }

        return group_logs;
    }


    /**
     * Returns the contact id of the last matching row, or "" when nothing matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // PhoneLookup's filter URI matches the encoded number against stored contact phone
        // numbers, returning zero or more contact rows.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        // looking up the photo uri and id of the contact for this number
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{
                        ContactsContract.PhoneLookup.PHOTO_URI,
                        ContactsContract.PhoneLookup._ID
                },
                null,
                null,
                null
        );

        // moving the cursor to the first position
        String s = "";
        if (cursor.moveToFirst()) {
            do {
                s = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return s;
    }

    /**
     * Resolves a contact id through fetchContactIdFromPhoneNumber, then checks the Data table for
     * a photo row of that contact. It returns null when the query yields no cursor, finds no such
     * row or throws. Only when a photo row exists is the id turned into the contact URI with the
     * photo directory appended, e.g. id 42 gives .../contacts/42/photo.
     */
    public Uri getPhotoUri(String phoneNumber) {

        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{contactId}, null);

            if (cursor == null) {
                return null;
            } else {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Returns a two-element array of start and end epoch milliseconds as strings, shaped to bind
     * to the two placeholders of a BETWEEN clause, or null if anything throws. Fields are set with
     * Calendar's lenient rollover, so a day or hour pushed below its range moves into the previous
     * month or day.
     */
    public String[] sortingCallTime(int duration_const) {
        try {
            String[] dates = new String[2];
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            switch (duration_const) {
                case TODAY:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());

                    break;
                case YESTERDAY:
                    // Day of month minus one rolls over: on 1 March this becomes the last day of
                    // February.
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    break;
                case THIS_WEEK:
                    // Start is the Sunday of the current week at 00:00:00. End is seven days after
                    // that Sunday at 23:59:59, so the window spans eight calendar days.
                    start.setFirstDayOfWeek(Calendar.SUNDAY);
                    start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 7, 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    break;
                case THIS_MONTH:
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    // End is the 1st plus 30 days at 23:59:59. That is the 31st in a 31-day month
                    // and the 1st of the next month in a 30-day month.
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 30, 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_MONTH:
                    // Stepping back a month and then setting day 1 gives the first of the previous
                    // month, even from the 31st. End uses that month's actual length, so in March
                    // the window runs from 1 February to 28 or 29 February at 23:59:59.
                    start.add(Calendar.MONTH, -1);
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_24_HOURS:
                    end = Calendar.getInstance();
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    // Hour minus 24 rolls back one day while keeping the current minute and
                    // second, so the window is the last 24 hours up to now.
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY) - 24, start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    break;
                case LAST_7_DAYS:
                    end = Calendar.getInstance();
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    // Starts at midnight seven days back, so the window holds today so far plus
                    // seven full earlier days.
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    break;
                case LAST_30_DAYS:
                    end = Calendar.getInstance();
                    dates[1] = String.valueOf(end.getTimeInMillis());
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 30, 0, 0, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    break;
                // Any other code, ALL_TIME included, gives today from 00:00:00 to 23:59:59.
                default:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dates[0] = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    dates[1] = String.valueOf(end.getTimeInMillis());

                    break;

            }


            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(dates[0])) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(dates[1])));
            return dates;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Uses the same row conversion as getLogs, but rows are limited by the period from
     * sortingCallTime, or unfiltered for ALL_TIME. Rows are never grouped and are tallied into the
     * public counter fields. The category only matters for UNKNOWN_CALLS, which drops named rows;
     * every other value returns calls of all types. On an exception, the rows collected so far are
     * returned.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int category, int duration) {
        ArrayList<CallLogsData> logs = new ArrayList<CallLogsData>();
        String selection = null;
        switch (category) {
            case ALL_CALLS:
                break;
            case OUTGOING_CALLS:
                break;
            case INCOMING_CALLS:
                break;
            case MISSED_CALLS:
                break;
        }
        Cursor cursor = null;
        try {
            if (duration == ALL_TIME) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String[] durationTime = sortingCallTime(duration);
                // The start and end strings from sortingCallTime bind to the two placeholders in
                // order.
                selection = CallLog.Calls.DATE + " " + "BETWEEN ? AND ?";
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, durationTime, CallLog.Calls.DATE + " DESC");
            }

            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_type = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int calledName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoUri = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // Counters are reset only after the query succeeds; if the query throws, they keep the
            // previous call's values.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;
            // The cursor starts before the first row, so moveToNext reads row one. continue skips
            // a named row and goes on to the next.
            while (cursor.moveToNext()) {
                CallLogsData data = new CallLogsData();

                if (category == UNKNOWN_CALLS && cursor.getString(calledName) != null) {
                    continue;
                } else
                    data.setCallerName(cursor.getString(calledName));
                data.setCallerNumber(cursor.getString(number));   //mobile number
                data.setFormattedNumber(cursor.getString(formattedNumber));   //formatted mobile number
                data.setDate(cursor.getLong(date));// call date in milisec
                long dur = cursor.getLong(duration_type);// call duration in seconds

                int callType = cursor.getInt(type);// call type incoming 1 or outgoing 2
                String callTypeName = "";
                // Missed calls add to the count but not to a time total. Rejected calls are
                // counted in UnusedCallsCount and keep an empty type label, unlike getLogs, which
                // labels them Missed.
                switch (callType) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        OutgoingCallsCount++;
                        OutgoingTime += dur;
                        callTypeName = "Outgoing";
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        IncomingCallsCount++;
                        IncomingTime += dur;
                        callTypeName = "Incoming";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount++;
                        callTypeName = "Missed";
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount++;
                        break;
                }
                data.setCallType(callTypeName);
                data.setCallDuration("" + dur);
                // The preset "exceptions" remains only if reading the column throws, since the
                // catch leaves uri unchanged.
                String uri = "exceptions";
                try {
                    uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cursor.getString(photoUri) : "";
                } catch (Exception e) {
                }
                data.setProfilePic(uri);

                if (dur > 0) data.setDurationStr(getDurationBreakdown(dur * 1000));
                else data.setDurationStr("0 Sec");

                checkContactExisted(data, data.getCallerNumber());
                logs.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return logs;
    }


}
