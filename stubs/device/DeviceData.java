// Fills the device stand-in (CallLogProvider, ContactsProvider) from a JSON data file:
// {"calls": [{"number", "name", "type": incoming|outgoing|missed|rejected, "duration" (seconds),
//   "minutesAgo"}], "contacts": [{"name", "number", "starred"}]}
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DeviceData {

    public static class Call {
        String number;
        String name;
        String type;
        long duration;
        long minutesAgo;
    }

    public static class Contact {
        String name;
        String number;
        boolean starred;
    }

    List<Call> calls = new ArrayList<>();
    List<Contact> contacts = new ArrayList<>();

    public static void load(ContentResolver resolver, String file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            DeviceData data = new Gson().fromJson(reader, DeviceData.class);
            for (Call call : data.calls) {
                addCall(resolver, call.number, call.name, call.type, call.duration,
                        System.currentTimeMillis() - call.minutesAgo * 60000);
            }
            for (Contact contact : data.contacts) {
                addContact(resolver, contact.name, contact.number, contact.starred);
            }
        }
    }

    public static void addCall(ContentResolver resolver, String number, String name, String type, long duration, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type.equals("incoming") ? CallLog.Calls.INCOMING_TYPE
                : type.equals("outgoing") ? CallLog.Calls.OUTGOING_TYPE
                : type.equals("missed") ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.REJECTED_TYPE);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.DATE, date);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    public static void addContact(ContentResolver resolver, String name, String number, boolean starred) {
        addContact(resolver, name, number, starred, null);
    }

    /** A contact whose photo_uri is photo, which need not name anything that loads. */
    public static void addContact(ContentResolver resolver, String name, String number, boolean starred, String photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.STARRED, starred ? 1 : 0);
        values.put(ContactsContract.Data.PHOTO_URI, photo);
        // The caller sets contact_id here from the name's hash, so two contacts with the same name
        // share one id; the platform's provider assigns contact_id itself and wants a raw contact
        // behind each data row.
        values.put(ContactsContract.Data.CONTACT_ID, name.hashCode() & 0x7fffffff);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
