/*
 * Application subclass that sets up Crashlytics and OneSignal when the process starts. It opens a
 * private SharedPreferences file named after the app_name string and publishes the preferences,
 * one shared editor, the application context and one IncomingCallDialog through static fields. The
 * static getters and setters read or write single keys in that file and work only after onCreate
 * has run, because until then sharedPreferences and editor are null. Each setter commits
 * synchronously, so the value is stored by the time it returns.
 */
package com.dranevex.callmanage.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dranevex.callmanage.CallerDialog.IncomingCallDialog;
import com.dranevex.callmanage.R;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {

	private static SharedPreferences sharedPreferences;
	/**
	 * Every setter shares this one editor. Because each commits right after its put, no setter
	 * leaves pending changes for another.
	 */
	private static SharedPreferences.Editor editor;

	public static Context mContext;
	public static IncomingCallDialog incomingCallDialog;

	/**
	 * Screen size for the scaling helpers. Nothing in this class assigns these fields, and until
	 * they are set they are 0, which makes every scaled value 0.
	 */
	public static int width;
	public static int height;

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		mContext = this;
		incomingCallDialog = new IncomingCallDialog(mContext);

		// OneSignal Initialization
		OneSignal.startInit(this)
				.init();

		OneSignal.setSubscription(true);
	}

	/**
	 * Scales size in proportion to height over 1280 in int arithmetic. Height 1920 and size 40
	 * give 1920 * 40 / 1280 = 60. Any fraction is dropped before the result widens to float.
	 */
	public static float getTextSize(int size){
		return (height * size / 1280);
	}

	public static int getHeight(int size){
		return (height * size / 1280) ;
	}

	/**
	 * Scales against width over 720 in the same way. Width 1080 and size 20 give 30.
	 */
	public static int getWidth(int size){
		return (width * size / 720);
	}

	public static void setUserID(String id){
		editor.putString("userid", id).commit();
	}

	public static String getUserID(){
		return sharedPreferences.getString("userid", "");
	}

	public static void setUserToken(String value){
		editor.putString("userToken", value).commit();
	}

	public static String getUserToken(){
		return sharedPreferences.getString("userToken","");
	}

    public static void setRated(boolean isRated){
        editor.putBoolean("isRated",isRated);
        editor.commit();
    }

    public static boolean isRated(){
        return sharedPreferences.getBoolean("isRated",false);
    }

	public static void setDefaultCountryCode(String id){
		editor.putString("countryCode", id).commit();
	}

	public static String getDefaultCountryCode(){
		// Falls back to "91" when no code has been saved.
		return sharedPreferences.getString("countryCode", "91");
	}

	public static void setLoggedIn(boolean flag){
		editor.putBoolean("isLoggedIn", flag).commit();
	}

	public static boolean isLoggedIn(){
		return sharedPreferences.getBoolean("isLoggedIn", false);
	}

	public static String getBlockContacts(){
		return sharedPreferences.getString("blockedContacts", "");
	}

	public static void setBlockContacts(String value){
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

	public static String getOtherContactsData(){
		return sharedPreferences.getString("otherContacts","");
	}

	public static void setDropBoxToken(String token){
		editor.putString("dropboxUserToken", token).commit();
	}

	public static String getDropBoxToken(){
		return sharedPreferences.getString("dropboxUserToken","");
	}

	public static void setOtherContactsData(String value){
		editor.putString("otherContacts", value).commit();
	}

	public static boolean isContactSynced(){
		return sharedPreferences.getBoolean("isContactSynced", false);
	}

	public static void setIsContactSynced(Boolean isContactSynced){
		editor.putBoolean("isContactSynced", isContactSynced).commit();
	}

	/**
	 * These search and display options default to true until a setter stores false.
	 */
	public static boolean isSearchCopiedNumbers(){
		return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
	}

	public static void setPrefSearchCopiedHistoryNumbers(boolean enable_Disable){
		editor.putBoolean("isSearchCopiedNumbers", enable_Disable).commit();
	}

	public static boolean isSendNotificatoinsOfBlockedCalls(){
		return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
	}

	public static void setPrefSendNotificationsOfBlockedCalls(boolean enable_Disable){
		editor.putBoolean("isSendNotificationsOfBlocked", enable_Disable).commit();
	}

	public static boolean isShowUnknownCallers(){
		return sharedPreferences.getBoolean("isShowUnknownCallers", true);
	}

	public static void setPrefShowUnknownCaller(boolean enable_Disable){
		editor.putBoolean("isShowUnknownCallers", enable_Disable).commit();
	}

	public static boolean isShowPhoneBookContacts(){
		return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
	}

	public static void setPrefShowPhonebookContacts(boolean enable_disable){
		editor.putBoolean("isShowPhoneBookContacts", enable_disable).commit();
	}


	/**
	 * Reads the whole stored map, adds or replaces the entry under mobile, and writes the map
	 * back, so a repeated number keeps only its latest JSON. If put throws JSONException, nothing
	 * is saved.
	 */
	public static void setSearchedContactsByCall(JSONObject jsonObject, String mobile) {
		JSONObject object = getSearchedContactsByCall();
		try {
			object.put(mobile, jsonObject);
			editor.putString("searchedContacts", object.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getSearchedContactsByCall() {
		// When nothing is stored, or the text is not a JSON object, parsing fails and an empty
		// object is returned, so callers never get null.
		String object = sharedPreferences.getString("searchedContacts", "");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(object);
		} catch (JSONException e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
}
