/*
 * Checks runtime permissions for the call log, contacts, accounts and location, and starts the
 * system request dialog when one is missing. Each check method on API 23 and above asks the
 * context whether the permission is held, returns true if so, and otherwise fires a request tagged
 * with its own request code and returns false at once; below API 23 it returns true. The user's
 * answer arrives later in the host's permission-result callback, where the request codes tell the
 * requests apart.
 */
package com.dranevex.callloganalytics.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Permission {
    /**
     * Used for every permission check and, in all but the fragment variant, as the activity that
     * hosts the request dialog.
     */
    public final Context mContext;
    public Permission(Context context){
        mContext = context;
    }
    /**
     * Request codes 101 to 107 are distinct so a permission-result callback can tell which request
     * it is answering; the handler must match these same values.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;
    /**
     * False means only that a request was just started, not that the user refused; the caller has
     * to retry its action once the callback reports a grant. mContext must be an AppCompatActivity
     * whenever the permission may be missing, since only that path casts it.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Context.checkSelfPermission exists from API 23 on, which is why it sits inside the
            // version check.
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion","Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow as the read check, for WRITE_CALL_LOG with request code 102.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion","Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CALL_LOG}, REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow for READ_CONTACTS with code 103; the fragment variant below uses code 103 as well,
     * and the result goes to whichever host issued the request.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read","Permission is granted");
                return true;
            } else {
                Log.v("Contact Read","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Same flow for WRITE_CONTACTS with code 104.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write","Permission is granted");
                return true;
            } else {
                Log.v("Contact write","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Same flow for ACCESS_FINE_LOCATION with code 106.
     */
    public  boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write","Permission is granted");
                return true;
            } else {
                Log.v("Contact write","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GET_FINE_LOCATION_PERMISSION);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Same flow for ACCESS_COARSE_LOCATION with code 107.
     */
    public  boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write","Permission is granted");
                return true;
            } else {
                Log.v("Contact write","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GET_COARSE_LOCATION_PERMISSION);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Same flow for GET_ACCOUNTS with code 105.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write","Permission is granted");
                return true;
            } else {
                Log.v("Contact write","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Checks READ_CONTACTS through mContext but asks through the given fragment, so the result
     * reaches that fragment's own permission callback instead of the activity's, and no cast of
     * mContext is needed. The fragment must be attached to an activity when this runs.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Contact Read","Permission is granted");
            return true;
        }
    }



}
