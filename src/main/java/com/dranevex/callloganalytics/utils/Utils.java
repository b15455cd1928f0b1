package com.dranevex.callloganalytics.utils;

import android.app.Activity;
import android.content.Context;

import com.dranevex.callmanage.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class Utils {

    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;
    private final Context mContext;
    public static Activity activity;

    public Utils(Context mContext) {
        this.mContext = mContext;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    /**
     * countryPhoneCode is a numeric calling code such as "44". Null or "" uses the picker's default
     * country. Any failure, such as a non-numeric code or an unparsable number, returns
     * phone_number unchanged.
     */
    public String getFormattedPhoneNumber(String phone_number, String countryPhoneCode) {
        String countryIsoCode;
        String formattedPhoneNumber = phone_number;
        try {
            if (countryPhoneCode != null && !countryPhoneCode.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryPhoneCode));
                countryIsoCode = countryCodePicker.getSelectedCountryNameCode();
            } else {
                countryIsoCode = countryCodePicker.getDefaultCountryNameCode();
            }

            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                // countryIsoCode only guides numbers without a leading '+'. A '+' number is read by
                // its own prefix.
                phoneNumber = phoneUtil.parse(phone_number, countryIsoCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return formattedPhoneNumber;
            }
            // INTERNATIONAL form always starts with '+' and the calling code, with spaces between
            // groups.
            formattedPhoneNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return formattedPhoneNumber;
        }
        return formattedPhoneNumber;
    }

}
