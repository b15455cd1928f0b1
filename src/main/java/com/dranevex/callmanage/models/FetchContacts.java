/*
 * Queries the contacts provider's phone table and turns each row into a Contact. Both public
 * methods go through read, which differs only in its selection, and each number is split into
 * country code and national digits. A number's code comes from libphonenumber, using the default
 * country code from PreferenceManager for numbers given without one. Only getContacts also saves
 * the list to preferences as JSON.
 */
package com.dranevex.callmanage.models;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dranevex.callmanage.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

/**
 * Reads the device's contacts, one Contact for each phone number, sorted by name.
 */
public class FetchContacts {

    /**
     * Used only for its content resolver, so any query needs the contacts read permission.
     */
    private final Activity activity;

    public FetchContacts(Activity activity) {
        this.activity = activity;
    }

    /**
     * All contacts. They are also stored with PreferenceManager.setContactList, where LogsManager
     * looks up the names of callers.
     */
    public ArrayList<Contact> getContacts() {
        // A null selection takes every phone row.
        ArrayList<Contact> contacts = read(null);
        // Each call replaces the saved JSON with the full list just read.
        PreferenceManager.setContactList(new Gson().toJson(contacts));
        return contacts;
    }

    /**
     * The starred contacts.
     */
    public ArrayList<Contact> getFavoritesContact() {
        // Not saved to preferences, so the stored list stays the full one.
        return read(ContactsContract.CommonDataKinds.Phone.STARRED + " = 1");
    }

    private ArrayList<Contact> read(String selection) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // A null projection returns all columns; rows come sorted by display name, case ignored.
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return contacts;
        }
        try {
            // One Contact per phone row, so a person with two numbers gives two entries with the
            // same ID and name.
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.setContactID(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                contact.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                contact.setStrPhoto(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                contact.setStarred(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1);
                // The number text exactly as stored is kept here for display, while splitNumber
                // fills the parsed parts.
                contact.setFormattedNumber(number);
                // The split runs last so the contact already holds its other fields.
                splitNumber(contact, number);
                contacts.add(contact);
            }
        } finally {
            // Closed in finally so a failing column read does not leave the cursor open.
            cursor.close();
        }
        return contacts;
    }

    /**
     * "+91 98765 43210" gives code "91" and number "9876543210"; a number without a code takes the
     * default country's.
     */
    private void splitNumber(Contact contact, String number) {
        // A default code of "91" maps to region "IN", so "099887 76655" parses to code "91" and
        // number "9988776655".
        String defaultCode = PreferenceManager.getDefaultCountryCode();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number,
                    util.getRegionCodeForCountryCode(Integer.parseInt(defaultCode)));
            contact.setCountryCode(String.valueOf(parsed.getCountryCode()));
            // getNationalNumber is a long, so String.valueOf drops any leading zero.
            contact.setPhoneNumber(String.valueOf(parsed.getNationalNumber()));
        } catch (NumberParseException | NumberFormatException e) {
            // The fallback keeps the default code and strips every non-digit, so "(415) 555"
            // becomes "415555".
            contact.setCountryCode(defaultCode);
            contact.setPhoneNumber(number.replaceAll("[^0-9]", ""));
        }
    }
}
