/*
 * Formats phone numbers for display in international style. A country code picker turns a dialling
 * code into the region that libphonenumber needs to parse numbers without a leading plus sign.
 */
package com.dranevex.callmanage.utils;

import android.app.Activity;
import android.content.Context;

import com.dranevex.callmanage.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class Utils {

    private final Context mContext;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;
    public static Activity activity;


    public Utils(Context context) {
        mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    /**
     * On any failure the input comes back unchanged, so the caller still has a string to show. An
     * empty or null code uses the picker's default country. Any other code must be digits: "1a"
     * throws NumberFormatException and falls back to the input. Setting the code changes the
     * shared picker's selection. If the region resolves to US, "6502530000" becomes "+1
     * 650-253-0000".
     */
    public String getFormattedPhoneNumber(String phoneNumber, String countryPhoneCode) {
        try {
            String countryIsoCode;
            if (countryPhoneCode == null || countryPhoneCode.equalsIgnoreCase("")) {
                countryIsoCode = countryCodePicker.getDefaultCountryNameCode();
            } else {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryPhoneCode));
                countryIsoCode = countryCodePicker.getSelectedCountryNameCode();
            }

            Phonenumber.PhoneNumber phoneNumberObject;
            try {
                phoneNumberObject = phoneUtil.parse(phoneNumber, countryIsoCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return phoneNumber;
            }
            String formattedPhoneNumber = phoneUtil.format(phoneNumberObject,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return formattedPhoneNumber;
        } catch (Exception e) {
            return phoneNumber;
        }
    }

}
