/*
 * Turns a phone number into libphonenumber's international format, taking the region from a dial
 * code through CountryCodePicker. getFormattedPhoneNumber uses the picker's default country when
 * the code is null or empty, and otherwise selects the country for that numeric code. Any failure
 * returns the input unchanged.
 */
package com.dranevex.contactsandcalllogs.utils;

import android.app.Activity;
import android.content.Context;

import com.dranevex.callmanage.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class Utils {
    public static Activity activity;
    private final Context mContext;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;


    public Utils(Context context) {
        this.mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        // The picker is never placed on screen; only its country lookups are used.
        countryCodePicker = new CountryCodePicker(context);
    }


    public String getFormattedPhoneNumber(String phoneNum, String code) {
        String formatted = phoneNum;
        try {
            String isoCode;
            if (code == null || code.equalsIgnoreCase("")) {
                isoCode = countryCodePicker.getDefaultCountryNameCode();
            } else {
                // A non-numeric code such as "x1" throws NumberFormatException here; the outer
                // catch absorbs it, so the number comes back as given.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(code));
                isoCode = countryCodePicker.getSelectedCountryNameCode();
            }
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                phoneNumber = phoneUtil.parse(phoneNum, isoCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return formatted;
            }
            // INTERNATIONAL output starts with + and the country code, with groups separated by
            // spaces.
            formatted = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {

        }
        return formatted;
    }


}
