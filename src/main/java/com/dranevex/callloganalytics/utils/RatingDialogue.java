/*
 * Shows a dialog asking the user to rate the app, with one button that opens the app's store page
 * and one that leaves, and offers helpers that format today's date, or a date offset by a number
 * of days, as day-month-year. The dialog comes from a custom layout and is kept in the public
 * alertDialog field, which both click handlers use to close it.
 */
package com.dranevex.callloganalytics.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {
    Context context;
    public AlertDialog alertDialog;
    public RatingDialogue(Context context) {
        this.context = context;
    }

    /**
     * Any exception raised while inflating or showing is caught and printed, so a failure leaves
     * no dialog and reports nothing to the caller.
     */
    public void displayRatingDialogue() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rateView;
            rateView = inflater.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);

            builder.setView(rateView);
            TextView title = (TextView) rateView.findViewById(R.id.title1);
            title.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            final TextView go_back = (TextView) rateView.findViewById(R.id.btnCancel);
            Button rate_now = (Button) rateView.findViewById(R.id.btnRateNow);
            rate_now.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The store page address is built from this app's package name.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // context must be able to start an activity without a new-task flag, as an
                    // Activity can.
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });
            go_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When shown from MainActivity, this button finishes it and ends the
                        // process, so the dismiss below is not reached; from any other screen it
                        // only closes the dialog.
                        if (context instanceof MainActivity){
                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();

                }
            });
            // Assigned after the listeners exist but before any click can happen, so the handlers
            // always find it set.
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // The pattern dd-MM-yyyy gives a two-digit day and month followed by the four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c.getTime());
    }

    /**
     * noOfDays may be negative; Calendar.add rolls over month and year ends, so adding 3 to the
     * 30th of a 31-day month gives the 2nd of the next month.
     */
    public String getCurrentDateWithAddDays(int noOfDays) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Date d = new Date();
        c.setTime(d);
        c.add(Calendar.DATE, noOfDays);
        return df.format(c.getTime());
    }
}
