package com.dranevex.callmanage.CallerDialog;

import android.content.Context;

/**
 * The app-wide caller dialog that PreferenceManager keeps; it holds the application context.
 */
public class IncomingCallDialog {

    private final Context context;

    public IncomingCallDialog(Context context) {
        this.context = context;
    }
}
