/*
 * Holds one row for the call list as plain get/set pairs with no checks, so every reference field
 * stays null and date stays 0 until a setter runs. clone gives a field-by-field copy, which is how
 * one row's values can be reused for another row.
 */
package com.dranevex.callmanage.models;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One row of the call log as LogsManager reads it, or a day header row when isHeader is set.
 */
public class CallLogsData implements Cloneable {

    private String callerName;
    private String callerNumber;
    private String formattedNumber;
    private String countryCode;
    /**
     * A raw long kept apart from the callDate text; nothing here keeps the two in step, so whoever
     * fills the row must set both.
     */
    private long date;
    private String callDate;
    private String callType;
    /**
     * The setter keeps the caller's list itself and the getter hands that same list out, so
     * changes made through either side show in this row.
     */
    private ArrayList<String> callTypes;
    private String callDuration;
    private String durationStr;
    private String profilePic;
    private Uri photoUri;
    /**
     * False by default, so a new instance is a call row until setHeader(true) marks it as a day
     * header.
     */
    private boolean header;

    /**
     * Object.clone copies field values only: the copy shares its callTypes list and photoUri with
     * the original, so adding to a copy's list also changes the original's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
