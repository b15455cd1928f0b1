/*
 * Builds and shows a custom rating dialog from a layout, with its title made from the app-name
 * string. The rate control opens this package's store page and closes the dialog. The cancel
 * control closes the dialog, and when the context is the main activity it also finishes that
 * activity and ends the process. Two helpers format today's date, or today plus a day offset, as
 * dd-MM-yyyy.
 */
package com.dranevex.calllogs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {
    Context context;
    /**
     * Assigned only after both listeners are attached. Clicks can only come once the dialog is
     * shown, so by then it is set.
     */
    public AlertDialog alertDialog;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void displayRatingDialogue() {
        try {
            // Any exception from here to the end of the method is printed and swallowed, so the
            // dialog may not appear.
            View view = LayoutInflater.from(context).inflate(R.layout.lout_rate, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);

            TextView txtTitle = (TextView) view.findViewById(R.id.title1);
            txtTitle.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            final TextView cancelText = (TextView) view.findViewById(R.id.btnCancel);

            Button btnRate = (Button) view.findViewById(R.id.btnRateNow);
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = context.getPackageName();
                    String url = "https://play.google.com/store/apps/details?id=" + packageName;
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast throws when context is not an Activity. The inner catch prints
                        // that, and the dialog is still dismissed below.
                        if (((Activity) context) instanceof MainActivity) {
                            ((Activity) context).finish();
                            // Ends the whole process right after finishing the activity.
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public String getCurrentDateWithAddDays(int days) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        c.setTime(new Date());
        // Calendar.add rolls over month and year boundaries: adding 3 to the 30th of a 31-day
        // month gives the 2nd of the next month. Negative values move back.
        c.add(Calendar.DATE, days);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
}
