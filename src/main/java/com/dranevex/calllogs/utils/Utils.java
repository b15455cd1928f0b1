/*
 * Formats a phone number in international style with libphonenumber, using a calling code to
 * choose the region the number is parsed against. The country picker turns the calling code into a
 * two-letter region code, or supplies its default region when no code is given. Any failure
 * returns the input unchanged.
 */
package com.dranevex.calllogs.utils;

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
        countryCodePicker = new CountryCodePicker(mContext);
    }

    public String getFormattedPhoneNumber(String phoneNumber, String countryCode) {
        Phonenumber.PhoneNumber phNo;
        String formattedNumber;
        try {
            String isoCode;
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                // A non-numeric code such as "+44" makes parseInt throw, which the outer catch
                // turns into returning the number as given.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                isoCode = countryCodePicker.getSelectedCountryNameCode();
            } else {
                isoCode = countryCodePicker.getDefaultCountryNameCode();
            }
            try {
                phNo = phoneUtil.parse(phoneNumber, isoCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                // Unparseable numbers, for example text with no digits, come back exactly as
                // passed in.
                return phoneNumber;
            }
            formattedNumber = phoneUtil.format(phNo, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // Reached only after a successful parse and format, so the caller gets either the full
            // international form or the original string.
            phoneNumber = formattedNumber;
        } catch (Exception e) {
            // fall back to the unformatted number
        }
        return phoneNumber;
    }
}
