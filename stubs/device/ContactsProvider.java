// Stand-in for the device's contacts (authority "com.android.contacts"): one data table holding a
// row for each phone number, read through data/phones, data and phone_lookup/<number>.
package device;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends TableProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    @Override
    protected String schema() {
        return "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, display_name TEXT, data1 TEXT, starred INTEGER DEFAULT 0,"
                + " photo_uri TEXT)";
    }

    @Override
    protected String table() {
        return "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            // Projection, selection and sortOrder are ignored for phone_lookup, which always
            // returns just _id, display_name and photo_uri; the platform's phone_lookup honours
            // the projection.
            return lookup(uri.getLastPathSegment());
        }
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones")) {
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = PHONE;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The contacts with that number, as the device matches it: with or without its country code.
     */
    private Cursor lookup(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "display_name", "photo_uri"});
        Cursor rows = db.rawQuery("SELECT contact_id, display_name, photo_uri, data1 FROM data WHERE mimetype = ?",
                new String[]{PHONE});
        while (rows.moveToNext()) {
            String stored = rows.getString(3).replaceAll("[^0-9]", "");
            if (!digits.isEmpty() && !stored.isEmpty() && (stored.endsWith(digits) || digits.endsWith(stored))) {
                result.addRow(new Object[]{rows.getLong(0), rows.getString(1), rows.getString(2)});
            }
        }
        rows.close();
        return result;
    }
}
