/*
 * Shows a custom rate-this-app dialog and offers two date-string helpers. The rate button opens
 * the app's Play Store page and records setRated(true). The cancel text closes the dialog and,
 * when its context is MainActivity, also finishes that activity and exits the process.
 */
package com.dranevex.callmanage.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {

    Context context;
    public AlertDialog alertDialog;

    public RatingDialogue(Context context){
        this.context = context;
    }

    /**
     * Any exception while building or showing the dialog is printed and swallowed, so a failure
     * leaves no dialog and raises nothing to the caller.
     */
    public void displayRatingDialogue() {
        try {
            @SuppressLint("InflateParams")
            View layout = LayoutInflater.from(context).inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            TextView title1 = (TextView) layout.findViewById(R.id.title1);
            title1.setText("Love " + context.getResources().getString(R.string.app_name)+ "?");
            TextView btnCancel = (TextView) layout.findViewById(R.id.btnCancel);

            Button btnRateNow = (Button) layout.findViewById(R.id.btnRateNow);
            btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store listing is located by this app's package name at runtime.
                    String rateAppUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent RateIntent = new Intent(Intent.ACTION_VIEW);
                    RateIntent.setData(Uri.parse(rateAppUrl));
                    context.startActivity(RateIntent);
                    PreferenceManager.setRated(true);
                    alertDialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // A context that is not an Activity makes the cast throw. The catch prints
                        // it, and the dialog still closes.
                        if (((Activity) context) instanceof MainActivity) {
                            ((Activity) context).finish();
                            // System.exit(0) ends the whole process right after finish, not just
                            // this screen.
                            System.exit(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            });
            // alertDialog is assigned here, before show, so the click listeners above find it set
            // when they run.
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats today as dd-MM-yyyy, with dashes and two-digit day and month, using the default
     * locale and time zone.
     */
    public String getCurrentDate(){
        Calendar newCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(newCalendar.getTime());
    }

    /**
     * Calendar.add carries over into the next month or year, so day 30 of a 31-day month plus 3
     * gives day 2 of the next month. A negative noDays moves back.
     */
    public String getCurrentDateWithAddDays(int noDays) {
        Calendar myCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        myCal.setTime(new Date());
        myCal.add(Calendar.DAY_OF_MONTH, noDays);
        return dateFormat.format(myCal.getTime());
    }
}
