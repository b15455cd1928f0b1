/*
 * Reads the device call log through the CallLog content provider and turns each row into a
 * CallLogsData. Each entry gets a normalised number and a country code and, when the number
 * matches a saved contact, that contact's name and photo. The saved contacts are parsed once, at
 * construction, from the JSON list kept by PreferenceManager, and checkContactExisted matches
 * every queried row against that list. getLogs filters by call type, by number suffix or by the
 * last month, then merges runs of calls from one number. getLogStatstics filters by a time window
 * from sortingCallTime and also refills the public per-type counters and duration totals.
 */
package com.dranevex.calllogs.utils;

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

    private static final String TAG = "LogsManager";

    /**
     * callType codes accepted by getLogs and getLogStatstics. They are compared only with each
     * other and with PERTICULAR_NUMBER_CALLS and are never sent to the provider, which filters on
     * its own CallLog.Calls type values.
     */
    public static final int INCOMING_CALLS = 672;
    public static final int UNKNOWN_CALLS = 671;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int ALL_CALLS = 814;
    /**
     * Written only by getLogStatstics and reset to zero at the start of each call, so they
     * describe the latest query alone. UnusedCallsCount counts rows of REJECTED_TYPE.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    /**
     * Sums of the DURATION column, in seconds, over the incoming and outgoing rows of the latest
     * getLogStatstics query. Missed and rejected rows add nothing.
     */
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Gson loses generic types at runtime, so this anonymous TypeToken subclass carries
     * List<Contact> into fromJson in getData.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;
    /**
     * Assigned only in the constructor, so contacts saved after construction are matched only by a
     * new LogsManager.
     */
    private final ArrayList<Contact> ContactDatas;


    public interface logsObserver {
        void logs(CallLogsData data, int count);

        void onFinish(ArrayList<CallLogsData> totalLogs);
    }

    public LogsManager(Context context) {
        this.context = context;
        // Loaded before any query so that checkContactExisted can match numbers against saved
        // contacts.
        ContactDatas = getData();
    }

    /**
     * Picks one of four labels by comparing the call time with now. For example, with now on 5
     * March and a call at 15:30 on 4 March, the day-of-year difference is 1, so the result is
     * "Yesterday 03:30 PM".
     */
    public static String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "MMMM dd hh:mm a";
        final String dateTimeFormatStringWithYear = "MMMM dd yyyy hh:mm a";
        final String YESTERDAY = "Yesterday ";
        final String TODAY = "Today ";
        // Day-of-year is compared only inside one year, because the same day number in different
        // years is a different day.
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return TODAY + DateFormat.format(timeFormatString, smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return YESTERDAY + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            // Same year but older than yesterday: month name, day and time, with no year.
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        } else {
            return DateFormat.format(dateTimeFormatStringWithYear, smsTime).toString();
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1 h,
     * leaving 125,000 ms, which gives 2 m, leaving 5,000 ms, so the result is "1h 2m 5s". Callers
     * must pass at least 1, which is why getLogs and getLogStatstics test the duration before
     * calling.
     */
    public static String getDurationBreakdown(long millis) {
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Each unit is subtracted before the next is taken, so minutes and seconds hold only the
        // remainder.
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        // Zero parts are left out even between non-zero ones: 3,605,000 ms gives "1h 5s".
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }
        // Seconds are always written, so 1 to 999 ms gives "0s".
        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /***************contact data fetching started ********************/
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contacts;

        // Any failure while reading or parsing the stored JSON yields an empty list, so
        // construction does not throw and contact matching simply finds nothing.
        try {
            // An empty stored string means no contacts were saved. It is handled before Gson so
            // the parse runs only on real content.
            if (!PreferenceManager.getContactList().equals("")) {
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contacts = new ArrayList<>();
            }

        } catch (Exception ex) {
            contacts = new ArrayList<>();
        }
        return contacts;
    }
    /***************contact data fetching Ended ********************/

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int callType, String number, boolean isLastMonthData) {
        // getLogs queries the call log newest first and turns each row into a CallLogsData through
        // checkContactExisted. Results are merged by removeDuplicates except for number queries.
        // On any exception it returns an empty list, because distinctArray is replaced only after
        // the whole loop succeeds.
        ArrayList<CallLogsData> dataArrayList = new ArrayList<>();
        ArrayList<CallLogsData> distinctArray = new ArrayList<CallLogsData>();
        // Stays null for UNKNOWN_CALLS, ALL_CALLS and any unknown code, which gives the provider
        // no WHERE clause.
        String sortCallType = null;
        Cursor managedCursor = null;
        switch (callType) {
            case INCOMING_CALLS:
                sortCallType = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case OUTGOING_CALLS:
                sortCallType = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case MISSED_CALLS:
                sortCallType = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                // The placeholder is bound below to "%" + number, so this is a suffix match. For
                // example, "98765" matches a stored "+9112398765" whatever its prefix.
                sortCallType = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            default:
                break;
        }
        try {
            if (callType == PERTICULAR_NUMBER_CALLS) {
                // The number is passed as a bound argument rather than joined into the SQL text.
                String[] queryParams = new String[]{"%" + number};
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, sortCallType, queryParams, CallLog.Calls.DATE + " DESC");

            } else {
                // In the last-month branch the type filter from above is joined to the date
                // window. UNKNOWN_CALLS and ALL_CALLS never set a type filter, so they read every
                // row of the window.
                if (!isLastMonthData) {
                    managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, sortCallType, null, CallLog.Calls.DATE + " DESC");
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar lastMonth = Calendar.getInstance();
                    lastMonth.setTimeInMillis(System.currentTimeMillis());
                    Calendar monthAgo = Calendar.getInstance();
                    monthAgo.add(Calendar.MONTH, -1);
                    // The window runs from this instant one month ago up to now. Both ends are
                    // plain millisecond numbers joined into the text.
                    String selection  = CallLog.Calls.DATE + " between " + monthAgo.getTimeInMillis() + " and " + System.currentTimeMillis();
                    if (sortCallType != null) {
                        // The type filter is joined with AND, so for example MISSED_CALLS returns
                        // only missed rows within the month.
                        selection = sortCallType + " AND " + selection;
                    }
                    managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
                    // If the provider returns null, this first use of the cursor throws, and the
                    // outer catch makes the method return an empty list.
                    System.out.println(">>>> total records are::::" + managedCursor.getCount());
                }

            }

            // Column indexes are looked up once per query rather than once per row.
            int number1 = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int profilePic = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber = managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            managedCursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + managedCursor.getCount());

            if (managedCursor.moveToFirst()) {
                do {

                    CallLogsData data = new CallLogsData();
                    System.out.println(">>>> logs cursor call type:::::" + callType);
                    // UNKNOWN_CALLS keeps only rows with no cached name, so every caller name
                    // stored in this branch is null.
                    if (callType == UNKNOWN_CALLS) {
                        if (managedCursor.getString(name) == null) {
                            data.setCallerName(managedCursor.getString(name));
                        } else {
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // the skipped row is still passed over.
                            continue;
                        }
                    } else {
                        data.setCallerName(managedCursor.getString(name));
                    }
                    data.setCallerNumber(managedCursor.getString(number1));
                    data.setFormattedNumber(managedCursor.getString(formattedNumber));
                    data.setDate(managedCursor.getLong(date));

                    // The provider stores duration in seconds. It is kept as a string for
                    // setCallDuration and parsed again below.
                    String callDuration = managedCursor.getLong(duration) + "";
                    int dircode = managedCursor.getInt(type);
                    String callTypeName = "";

                    // Rejected calls are shown as "Missed". Any other type, such as voicemail,
                    // leaves the name empty.
                    switch (dircode) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callTypeName = "Incoming";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callTypeName = "Outgoing";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callTypeName = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callTypeName = "Missed";

                    }
                    data.setCallType(callTypeName);
                    data.setCallDuration(callDuration);
                    // The placeholder stays in place only if reading the photo column throws.
                    // Otherwise it is replaced by the cached URI, which may be null.
                    String photoUri = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photoUri = managedCursor.getString(profilePic);
                        } else {
                            photoUri = "";
                        }
                    } catch (Exception e) {

                    }
                    data.setProfilePic(photoUri);

                    // The guard keeps zero-length calls away from getDurationBreakdown, which
                    // throws below 1 ms. Seconds are scaled to ms, so 125 s gives "2m 5s".
                    if (Long.valueOf(callDuration) > 0) {
                        data.setDurationStr(getDurationBreakdown(Long.valueOf(callDuration) * 1000));
                    } else {
                        // Zero durations use this fixed label rather than getDurationBreakdown's
                        // "0s" style.
                        data.setDurationStr("0 Sec");
                    }
                    // This can rewrite the caller number into national form and replace the name,
                    // photo and country code with those of a saved contact. So the values set just
                    // above are only defaults.
                    checkContactExisted(data, data.getCallerNumber());
                    dataArrayList.add(data);
                } while (managedCursor.moveToNext());
            }
            // Suffix queries keep every call separately, while the other modes collapse
            // consecutive calls from one number.
            if (callType != PERTICULAR_NUMBER_CALLS) {
                distinctArray = removeDuplicates(dataArrayList);
            } else {
                distinctArray = dataArrayList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is closed even when a row throws
            // halfway.
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
        return distinctArray;
    }

    /**
     * Normalises the number first, then looks for a saved contact with that number and country
     * code. If none is found, it retries with the user's default country code. On a match, the
     * contact's country code, photo and display name replace the ones on data.
     */
    private void checkContactExisted(CallLogsData data, String number) {
        // This must run first, because the probe contact below is built from the normalised number
        // and country code that it writes into data.
        GetNumberCountryCode(data, number);
        Contact contact = new Contact();
        contact.setPhoneNumber(data.getCallerNumber());
        contact.setCountryCode(data.getCountryCode());

        // contains and indexOf both match through Contact.equals, so that method decides what
        // counts as the same contact.
        if (ContactDatas.contains(contact)) {
            if (ContactDatas.indexOf(contact) != -1) {
                int pos = ContactDatas.indexOf(contact);
                data.setCountryCode(ContactDatas.get(pos).getCountryCode());
                data.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                data.setCallerName(ContactDatas.get(pos).getDisplayName());
            }

        } else {
            // The fallback helps when a number has no code of its own and was given one that
            // differs from how the contact was stored.
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contact)) {
                if (ContactDatas.indexOf(contact) != -1) {
                    int pos = ContactDatas.indexOf(contact);
                    data.setCountryCode(ContactDatas.get(pos).getCountryCode());
                    data.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                    data.setCallerName(ContactDatas.get(pos).getDisplayName());

                }

            }
        }
    }

    /**
     * Splits a raw number into a country code and a national number, writing both into data. A
     * null number throws at the first startsWith, and the caller's catch then ends the whole
     * query.
     */
    private void GetNumberCountryCode(CallLogsData data, String number) {

        String new_number = number;
        // Only one leading "0" is removed. For example, "00919876543210" becomes "0919876543210"
        // and then goes to the default-code or plain branch below.
        if (new_number.startsWith("0")) {
            new_number = new_number.substring(1, new_number.length());
        }
        // "+0" is removed only after the single "0" check, so a number starting "+0" loses both
        // characters and then has no "+".
        if (new_number.startsWith("+0")) {
            new_number = new_number.substring(2, new_number.length());
        }
        if (new_number.startsWith("+")) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // An empty region makes libphonenumber accept only international input, which is
                // assured here because the number starts with "+".
                Phonenumber.PhoneNumber phone = phoneUtil.parse(new_number.trim(), "");
                String country_code = String.valueOf(phone.getCountryCode());
                // For example, "+91 98765 43210" parses to country code 91 and national number
                // 9876543210. Only the digits are kept.
                data.setCallerNumber(String.valueOf(phone.getNationalNumber()).replaceAll("[^0-9]", ""));
                data.setCountryCode(country_code);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // On a parse failure the number is kept as stripped above, with its "+" and
                // punctuation, and is paired with the default code.
                data.setCallerNumber(new_number);
                data.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }

        } else if (new_number.startsWith(PreferenceManager.getDefaultCountryCode())) {

            // This branch runs when the number, without a "+", begins with the digits of the
            // default code. Only digits are kept before the length test.
            String mainNumber = new_number.replaceAll("[^0-9]", "");

            // For default code "91", only numbers longer than 10 digits lose their prefix.
            // "919876543210" gives "91" and "9876543210", while the 10-digit "9123456789" is kept
            // whole with the default code.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mainNumber.length() > 10) {
                    String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(national_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // For default code "95", the prefix is split off only when more than 8 digits
                // remain in total.
                if (mainNumber.length() > 8) {
                    String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(national_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // For default code "298", the prefix is split off only beyond 5 digits.
                if (mainNumber.length() > 5) {

                    String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(national_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mainNumber);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // For default code "233", the prefix is split off only beyond 9 digits.
                if (mainNumber.length() > 9) {

                    String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(national_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // For default code "39", the prefix is split off only beyond 10 digits, the same
                // threshold as "91".
                if (mainNumber.length() > 10) {
                    String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    data.setCountryCode(country_code);
                    data.setCallerNumber(national_number);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mainNumber);
                }
            } else {
                // Any other default code is always treated as a prefix. A number that is exactly
                // the code leaves an empty national number.
                String country_code = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String national_number = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                data.setCountryCode(country_code);
                data.setCallerNumber(national_number);
            }
        } else {
            // A local number with no recognised prefix keeps only its digits, for example "(555)
            // 123-4" gives "5551234", and takes the default code.
            data.setCallerNumber(new_number.replaceAll("[^0-9]", ""));
            data.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }

    }

    /** Merges consecutive entries with the same number, collecting their call types on the first one. **/
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> list) {

        // The input is newest first, so each run means back-to-back calls with one number. For
        // example, A, A, B, A yields A with two types, then B, then A again.
        ArrayList<CallLogsData> logs = new ArrayList<>();
        String number = "";
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            // The comparison ignores case. A null caller number never equals the current one, so
            // it starts a new entry.
            if (!number.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                number = list.get(i).getCallerNumber();
                CallLogsData data = list.get(i);
                ArrayList<String> types = new ArrayList<>();
                types.add(data.getCallType());
                data.setCallTypes(types);
                logs.add(data);
                // index records where in the input the current run began, so later members of the
                // run can be found again.
                index = i;
            } else {
                // This is the same object that was added to logs, so appending to its types
                // updates the output. The input entries are changed in place.
                CallLogsData callLogsData = list.get(index);
                if (callLogsData != null)
                    callLogsData.getCallTypes().add(list.get(i).getCallType());
            }

        }

        return logs;
    }


    /** Looks up the id of the contact matching a phone number **/

    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // The number is URI-encoded so that characters such as "+" or "#" survive as one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        Cursor cursor =
                context.getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID},
                        null, null, null);
        String contactId = "";
        // Every match overwrites contactId, so the last row wins. The result stays empty when the
        // number matches no contact.
        if (cursor.moveToFirst()) {
            do {
                 contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }


    /**
     * Returns {start, end} as millisecond strings for use as bound arguments of a DATE BETWEEN
     * query. Returns null if anything throws. Calendar is lenient, so day or hour offsets below 1
     * roll back into the previous month or day.
     */
    public String[] sortingCallTime(int sortType) {

        try {
            Calendar rightNow = Calendar.getInstance();
            Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();
            String startTime = "", endTime = "";

            switch (sortType) {
                // From 00:00:00 to 23:59:59 of the current day.
                case TODAY: {
                    startCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 0, 0, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                // The day minus one rolls over month ends: on 1 May this gives 30 April.
                case YESTERDAY: {
                    startCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE) - 1, 0, 0, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE) - 1, 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                // The end is day 1 plus 30. In a 30-day month such as April, day 31 rolls to 1
                // May, so the window runs from 1 April to 1 May 23:59:59.
                case THIS_MONTH: {

                    startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startCalendar.set(Calendar.MINUTE, 0);
                    startCalendar.set(Calendar.SECOND, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE) + 30, 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                case THIS_WEEK: {

                    // Sunday is set as the week's first day before moving to Sunday, so the start
                    // is the Sunday that opens the current week.
                    startCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startCalendar.set(Calendar.MINUTE, 0);
                    startCalendar.set(Calendar.SECOND, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    // The end is the start's date plus 7 days, so a week starting on Sunday the
                    // 7th ends on Sunday the 14th at 23:59:59.
                    endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE) + 7, 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                case LAST_MONTH: {
                    // The month is stepped back before the day is set, so on 31 March this first
                    // gives late February and then 1 February.
                    startCalendar.add(Calendar.MONTH, -1);
                    startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startCalendar.set(Calendar.MINUTE, 0);
                    startCalendar.set(Calendar.SECOND, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    // getActualMaximum takes the length of the previous month, so in a leap year
                    // February ends on the 29th at 23:59:59.
                    endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.getActualMaximum(Calendar.DATE), 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                case LAST_24_HOURS: {
                    endTime = rightNow.getTimeInMillis() + "";
                    // The hour minus 24 rolls back one day, so the start is this wall-clock time
                    // yesterday.
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), rightNow.get(Calendar.HOUR_OF_DAY) - 24, rightNow.get(Calendar.MINUTE), rightNow.get(Calendar.SECOND));
                    startTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                case LAST_7_DAYS: {
                    endTime = rightNow.getTimeInMillis() + "";
                    // The start is midnight seven days back, so the window is a little longer than
                    // 7 × 24 hours.
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE) - 7, 0, 0, 0);
                    startTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                case LAST_30_DAYS: {
                    endTime = rightNow.getTimeInMillis() + "";
                    // The same as the 7-day case, but from midnight thirty days back.
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE) - 30, 0, 0, 0);
                    startTime = endCalendar.getTimeInMillis() + "";
                    break;
                }
                // Unknown codes, ALL_TIME among them, fall back to today's range. getLogStatstics
                // handles ALL_TIME before it would reach here.
                default:
                    startCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 0, 0, 0);
                    startTime = startCalendar.getTimeInMillis() + "";
                    endCalendar.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 23, 59, 59);
                    endTime = endCalendar.getTimeInMillis() + "";
                    break;

            }

            final String[] dates = new String[]{startTime, endTime};
            // Parsing the strings back for logging can throw. The catch then discards an already
            // computed range and the method returns null.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(startTime)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(endTime)));

            return dates;

        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Time-window codes for sortingCallTime and getLogStatstics. Being compile-time constants,
     * they can serve as case labels earlier in the class.
     */
    public static final int ALL_TIME = 109;
    public static final int TODAY = 101;
    public static final int YESTERDAY = 102;
    public static final int THIS_WEEK = 103;
    public static final int THIS_MONTH = 104;
    public static final int LAST_MONTH = 105;
    public static final int LAST_24_HOURS = 106;
    public static final int LAST_7_DAYS = 107;
    public static final int LAST_30_DAYS = 108;
    /**
     * A callType code for getLogs that switches to the number-suffix query and turns off merging
     * of duplicates.
     */
    public static final int PERTICULAR_NUMBER_CALLS = 815;

    /*****Logs satastics started*/
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int callType, int sortType) {
        // getLogStatstics returns every row of the chosen window, newest first, with no merging,
        // and refills the public counters while it reads. Apart from UNKNOWN_CALLS, which keeps
        // only unnamed rows, callType does not filter rows here. If an exception occurs, the rows
        // gathered so far are returned.
        ArrayList<CallLogsData> dataArrayList = new ArrayList<>();
        Cursor managedCursor = null;
        if (callType != OUTGOING_CALLS && callType != ALL_CALLS && callType != MISSED_CALLS) {
            switch (callType) {
                case UNKNOWN_CALLS:
                case INCOMING_CALLS:

                    break;

                default:
                    break;
            }
        }
        try {

            // ALL_TIME skips sortingCallTime and queries with no WHERE clause.
            if (sortType == ALL_TIME) {
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String[] timeArray = sortingCallTime(sortType);
                String sortCallType = CallLog.Calls.DATE + " BETWEEN ? AND ?";
                // The two millisecond strings fill the two placeholders of the BETWEEN clause.
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, sortCallType, timeArray, CallLog.Calls.DATE + " DESC");
            }

            int contactName = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int contactNumber = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int contactType = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int contactDate = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            int profilePic = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber = managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // Counters are reset only after the query succeeds, so a failed query leaves the
            // previous values in place.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;

            IncomingTime = 0;
            OutgoingTime = 0;

            // A new cursor sits before the first row, so moveToNext alone visits every row, the
            // first included.
            while (managedCursor.moveToNext()) {
                CallLogsData data = new CallLogsData();
                // The unnamed-only filter runs before the counting switch, so with UNKNOWN_CALLS
                // the counters and totals cover only unnamed callers.
                if (callType == UNKNOWN_CALLS) {
                    if (managedCursor.getString(contactName) == null) {
                        data.setCallerName(managedCursor.getString(contactName));
                    } else {
                        continue;
                    }
                } else {
                    data.setCallerName(managedCursor.getString(contactName));
                }

                data.setCallerNumber(managedCursor.getString(contactNumber));
                data.setFormattedNumber(managedCursor.getString(formattedNumber));
                data.setDate(managedCursor.getLong(contactDate));
                long callDurationSec = managedCursor.getLong(duration);
                int dircode = managedCursor.getInt(contactType);
                String callTypeName = "";
                switch (dircode) {
                    case CallLog.Calls.INCOMING_TYPE: {
                        callTypeName = "Incoming";
                        IncomingCallsCount = IncomingCallsCount + 1;
                        IncomingTime = IncomingTime + callDurationSec;
                        break;
                    }
                    case CallLog.Calls.OUTGOING_TYPE: {
                        callTypeName = "Outgoing";
                        OutgoingCallsCount = OutgoingCallsCount + 1;
                        OutgoingTime = OutgoingTime + callDurationSec;
                        break;
                    }
                    case CallLog.Calls.MISSED_TYPE: {
                        MissedCallsCount = MissedCallsCount + 1;
                        callTypeName = "Missed";
                        break;
                    }
                    // Rejected rows are counted but keep an empty type name, unlike getLogs, which
                    // labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE: {
                        UnusedCallsCount = UnusedCallsCount + 1;
                        break;
                    }
                    default:
                        break;

                }
                data.setCallType(callTypeName);

                data.setCallDuration(callDurationSec + "");

                String photoUri = "exceptions";

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = managedCursor.getString(profilePic);
                    } else {
                        photoUri = "";
                    }
                } catch (Exception e) {

                }
                data.setProfilePic(photoUri);

                // The duration is in seconds and is scaled to ms. The guard keeps zero away from
                // getDurationBreakdown, which would throw.
                if (callDurationSec > 0) {
                    data.setDurationStr(getDurationBreakdown(callDurationSec * 1000));
                } else {
                    data.setDurationStr("0 Sec");
                }
                // As in getLogs, this can replace the number, name, photo and country code set
                // above with the saved contact's values.
                checkContactExisted(data, data.getCallerNumber());
                dataArrayList.add(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }

        return dataArrayList;
    }


    /**
     * Returns null when the query finds no photo row or throws. Otherwise the contact id found
     * for the number is used in the photo path.
     */
    public Uri getPhotoUri(String phoneNumber) {

        // This is empty when no contact matches. The query below then finds no photo row, and the
        // method returns before parsing the id.
        String id = fetchContactIdFromPhoneNumber(phoneNumber);

        ContentResolver contentResolver = context.getContentResolver();

        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{id}, null);

            // Photo data rows are only checked for existence; the cursor is closed without reading
            // any column.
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

        // This is reached only after a photo row matched the id, so id is a non-empty contact id
        // and parseLong receives digits.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,Long.parseLong(id));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }



}
