package com.dranevex.callmanage.hbb20;

import android.content.Context;

import com.dranevex.callmanage.utils.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The country picker's country logic: a selected country, chosen by its phone code, and told by its
 * ISO name code ("IN" for 91). Its default country is the app's default country code.
 */
public class CountryCodePicker {

    private String selectedCountryNameCode;

    public CountryCodePicker(Context context) {
        selectedCountryNameCode = getDefaultCountryNameCode();
    }

    public String getDefaultCountryNameCode() {
        return nameCodeFor(Integer.parseInt(PreferenceManager.getDefaultCountryCode()));
    }

    /**
     * A code that no country has keeps the selected country.
     */
    public void setCountryForPhoneCode(int phoneCode) {
        String nameCode = nameCodeFor(phoneCode);
        if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(nameCode) && !"ZZ".equals(nameCode)) {
            selectedCountryNameCode = nameCode;
        }
    }

    public String getSelectedCountryNameCode() {
        return selectedCountryNameCode;
    }

    private static String nameCodeFor(int phoneCode) {
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
    }
}
