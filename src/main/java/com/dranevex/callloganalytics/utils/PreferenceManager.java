/*
 * Serves as the app's Application class: on start it sets up crash reporting and push messaging,
 * opens a private preferences file named after the app, and keeps the context and an incoming-call
 * dialog in static fields. All other members are static and read or write that file, so none may
 * be used before onCreate has run. Setters commit synchronously through one shared editor, and
 * getters fall back to fixed defaults when a key is absent. Size helpers scale from a 720 by 1280
 * reference screen using the static width and height.
 */
package com.dranevex.callloganalytics.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dranevex.callmanage.CallerDialog.IncomingCallDialog;
import com.dranevex.callloganalytics.R;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application{
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static Context mContext;
    public static IncomingCallDialog incomingCallDialog;
    /**
     * Screen size in pixels used by the scaling helpers; both are 0 until assigned, which makes
     * every scaled result 0.
     */
    public static int width, height;
    @Override
    public void onCreate(){
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Must come before the editor and before any static accessor is used, since they all
        // dereference sharedPreferences.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;
        incomingCallDialog = new IncomingCallDialog(mContext);

        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }
    /**
     * Scales by height against 1280 in integer math before the float cast, so fractions are
     * dropped: height 1920 and size 40 give 60, height 800 and size 30 give 18 rather than 18.75.
     */
    public static float getTextSize(int size) {
        return (float) (height * size / 1280);
    }

    public static int getHeight(int size) {
        return height * size / 1280;
    }

    /**
     * Width counterpart against 720: width 1080 and size 100 give 150.
     */
    public static int getWidth(int size) {
        return width * size / 720;
    }



    public static void setUserID(String value) {
        // commit writes to disk on the calling thread and blocks until the write finishes.
        editor.putString("userid",value).commit();
    }
    public static String getUserID(){
        return sharedPreferences.getString("userid", "");
    }
    public static void setUserToken(String value) {
        editor.putString("userToken",value).commit();
    }
    public static String getUserToken(){
        return sharedPreferences.getString("userToken", "");
    }
    public static void setRated(boolean value){
        editor.putBoolean("isRated",value);
        editor.commit();
    }
    public static boolean isRated(){
        return sharedPreferences.getBoolean("isRated",false);
    }

    public static void setDefaultCountryCode(String value){
        editor.putString("countryCode",value).commit();
    }
    public static String getDefaultCountryCode(){
        // An absent country code reads back as 91 rather than an empty string.
        return sharedPreferences.getString("countryCode","91");
    }
    public static void setLoggedIn(boolean value){
        editor.putBoolean("isLoggedIn",value).commit();
    }
    public static boolean isLoggedIn(){
        return sharedPreferences.getBoolean("isLoggedIn",false);
    }
    public static String getBlockContacts(){
        return sharedPreferences.getString("blockedContacts","");
    }
    public static void setBlockContacts(String value){
        editor.putString("blockedContacts",value).commit();
    }
    public static String getContactList(){
        return sharedPreferences.getString("contactList","");
    }
    public static void setContactList(String contactList){
        editor.putString("contactList",contactList).commit();
    }
    public static String getNotFoundContactList(){
        return sharedPreferences.getString("notFoundContacts","");
    }
    public static void setNotFoundContactList(String contactList){
        editor.putString("notFoundContacts",contactList).commit();
    }
    public static String getOtherContactsData(){
        return sharedPreferences.getString("otherContacts","");
    }
    public static void setDropBoxToken(String dropboxuserToken){
        editor.putString("dropboxUserToken",dropboxuserToken).commit();
    }
    public static String getDropBoxToken(){
        return sharedPreferences.getString("dropboxUserToken","");
    }
    public static void setOtherContactsData(String otherContactsData){
        editor.putString("otherContacts",otherContactsData).commit();
    }
    public static boolean isContactSynced(){
        return sharedPreferences.getBoolean("isContactSynced",false);
    }
    public static void setIsContactSynced(Boolean value){
        editor.putBoolean("isContactSynced",value).commit();
    }
    /**
     * This toggle and the two after it default to true when never set, unlike the other flags.
     */
    public static boolean isSearchCopiedNumbers(){
        return sharedPreferences.getBoolean("isSearchCopiedNumbers",true);
    }
    public static void setPrefSearchCopiedHistoryNumbers(boolean searchCopiedNumbers){
        editor.putBoolean("isSearchCopiedNumbers", searchCopiedNumbers).commit();
    }
    public static boolean isSendNotificatoinsOfBlockedCalls(){
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked",true);
    }
    public static void setPrefSendNotificationsOfBlockedCalls(boolean sendNotificationsOfBlockedCalls){
        editor.putBoolean("isSendNotificationsOfBlocked",sendNotificationsOfBlockedCalls).commit();
    }
    public static boolean isShowUnknownCallers(){
        return sharedPreferences.getBoolean("isShowUnknownCallers",true);
    }
    public static void setPrefShowUnknownCaller(boolean showUnknownCaller){
        editor.putBoolean("isShowUnknownCallers", showUnknownCaller).commit();
    }
    public static boolean isShowPhoneBookContacts(){
        return sharedPreferences.getBoolean("isShowPhoneBookContacts",true);
    }
    public static void setPrefShowPhonebookContacts(boolean showPhonebookContacts){
        editor.putBoolean("isShowPhoneBookContacts", showPhonebookContacts).commit();
    }

    /**
     * Reads the whole stored object, adds or replaces the entry for number, and writes it all
     * back, so a repeated number overwrites its earlier entry.
     */
    public static void setSearchedContactsByCall(JSONObject jsonObject, String number) {
        JSONObject contacts = getSearchedContactsByCall();
        try {
            contacts.put(number,jsonObject);
            editor.putString("searchedContacts",contacts.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An empty or malformed stored string throws JSONException, which yields an empty object, so
     * callers always get a non-null result.
     */
    public static JSONObject getSearchedContactsByCall() {
        String contacts = sharedPreferences.getString("searchedContacts","");
        try {
            return new JSONObject(contacts);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}
