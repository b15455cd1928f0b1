/*
 * Carries one phone row of a contact. Equality rests only on the split number, so the same number
 * stored under two names or IDs counts as one contact in any set or map. hashCode follows the same
 * two fields to keep hashed collections consistent.
 */
package com.dranevex.callmanage.models;

/**
 * A phone contact as FetchContacts reads it. The number is kept split into its country code and
 * national digits, the form LogsManager gives call-log numbers, and two contacts are equal when both
 * parts are.
 */
public class Contact {

    private String contactID;
    private String displayName;
    private String phoneNumber;
    private String formattedNumber;
    private String countryCode;
    private String strPhoto;
    private boolean starred;

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Name, ID, photo and starred flag are ignored. "+91 98765 43210" and "98765-43210" are equal
     * once both are split to code "91" and number "9876543210".
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return same(phoneNumber, other.phoneNumber) && same(countryCode, other.countryCode);
    }

    /**
     * Built from the same two fields as equals, each null counted as 0, so equal contacts always
     * share a hash: 31 × hash(number) + hash(code).
     */
    @Override
    public int hashCode() {
        return (phoneNumber == null ? 0 : phoneNumber.hashCode()) * 31
                + (countryCode == null ? 0 : countryCode.hashCode());
    }

    /**
     * Null-safe comparison: two nulls match, and a null never matches a value.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
