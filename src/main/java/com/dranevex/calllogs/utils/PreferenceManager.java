/*
 * Runs as the Application object and on startup sets up crash reporting, opens a private
 * SharedPreferences file named after the app-name string, caches its editor, creates the shared
 * incoming-call dialog and starts push subscription. Every static getter and setter goes through
 * those two static fields, so none may run before onCreate. Each setter commits at once, and each
 * getter falls back to a fixed default when its key is missing. The scale helpers map sizes laid
 * out for a 720x1280 screen onto the width and height stored in the public statics.
 */
package com.dranevex.calllogs.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dranevex.callmanage.CallerDialog.IncomingCallDialog;
import com.dranevex.calllogs.R;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {

    /**
     * Null until onCreate assigns it. All setters share this single editor.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * The code here never assigns these. Until some other code sets them they stay 0, so every
     * scaled size comes out 0.
     */
    public static int width, height;
    public static IncomingCallDialog incomingCallDialog;
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sharedPreferences = getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;
        incomingCallDialog = new IncomingCallDialog(mContext);
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }


    /**
     * Integer division runs before the float conversion, so fractions are dropped. For example,
     * height 1000 and size 15 give 15000 / 1280 = 11, returned as 11.0f.
     */
    public static float getTextSize(int size) {
        float textSize = ((height * size) / 1280);
        return textSize;
    }

    /**
     * Scales against a 1280 reference height: height 1920 and size 40 give 1920 * 40 / 1280 = 60.
     */
    public static int getHeight(int size) {
        return (((height * size) / 1280));
    }

    /**
     * Scales against a 720 reference width: width 1080 and size 20 give 1080 * 20 / 720 = 30.
     */
    public static int getWidth(int size) {
        return (((width * size) / 720));
    }


    public static void setUserID(String value) {
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.putString("userid", value).commit();
    }

    public static String getUserID() {
        return sharedPreferences.getString("userid", "");
    }


    public static void setUserToken(String value) {
        editor.putString("userToken", value).commit();
    }

    public static String getUserToken() {
        return sharedPreferences.getString("userToken", "");
    }

    public static void setRated(boolean value) {
        editor.putBoolean("isRated", value);
        editor.commit();
    }

    public static boolean isRated() {
        return sharedPreferences.getBoolean("isRated", false);
    }

    public static void setDefaultCountryCode(String value) {
        editor.putString("countryCode", value).commit();
    }

    public static String getDefaultCountryCode() {
        // Returns "91" until a code has been stored.
        return sharedPreferences.getString("countryCode", "91");
    }


    public static void setLoggedIn(boolean value) {
        editor.putBoolean("isLoggedIn", value).commit();
    }

    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }


    public static String getBlockContacts() {
        return sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String value) {
        editor.putString("blockedContacts", value).commit();
    }

    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String value) {
        editor.putString("contactList", value).commit();
    }

    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String value) {
        editor.putString("notFoundContacts", value).commit();
    }


    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts", "");
    }

    public static void setDropBoxToken(String value) {
        editor.putString("dropboxUserToken", value).commit();
    }

    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken", "");
    }


    public static void setOtherContactsData(String contactList) {
        editor.putString("otherContacts", contactList).commit();
    }


    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    public static void setIsContactSynced(Boolean value) {
        editor.putBoolean("isContactSynced", value).commit();
    }

    public static boolean isSearchCopiedNumbers() {
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean value) {
        editor.putBoolean("isSearchCopiedNumbers", value).commit();
    }


    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean value) {
        editor.putBoolean("isSendNotificationsOfBlocked", value).commit();
    }


    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean value) {
        editor.putBoolean("isShowUnknownCallers", value).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean value) {
        editor.putBoolean("isShowPhoneBookContacts", value).commit();
    }

    /**
     * Reads the whole stored object, puts jsonObject under key, then writes it all back. A
     * repeated key replaces the earlier entry, and a JSONException leaves the stored text
     * unchanged.
     */
    public static void setSearchedContactsByCall(JSONObject jsonObject, String key) {
        JSONObject object = getSearchedContactsByCall();
        try {
            object.put(key, jsonObject);
            editor.putString("searchedContacts", object.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContactsByCall() {
        String searchedContacts = sharedPreferences.getString("searchedContacts", "");
        try {
            // Text that fails to parse, including the empty default, throws here and falls through
            // to a new empty object. Callers therefore always get a non-null object.
            JSONObject object = new JSONObject(searchedContacts);
            return object;
        } catch (JSONException e) {
        }
        return new JSONObject();
    }


}
