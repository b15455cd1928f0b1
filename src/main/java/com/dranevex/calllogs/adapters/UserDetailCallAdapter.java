/*
 * Lists a contact's call-log entries, one row each with time, number, duration and an icon for the
 * call type. setData swaps in a new list and redraws every row. getFormattedDate turns each
 * entry's epoch milliseconds into a label relative to the device's current day.
 */
package com.dranevex.calllogs.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList;


    public UserDetailCallAdapter(Context mContext, ArrayList<CallLogsData> logsList) {
        this.mContext = mContext;
        this.logsList = logsList;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * from the new list.
     */
    public void setData(ArrayList<CallLogsData> cLogsList) {
        this.logsList = cLogsList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        CallLogsData logs = logsList.get(position);

        viewHolder.txtCallTime.setText(getFormattedDate(logs.getDate()));
        viewHolder.txtNumber.setText(logs.getCallerNumber());
        viewHolder.txtCallDuration.setText(logs.getDurationStr());

        // Only the exact strings "Outgoing" and "Incoming" pick their icons; any other call type,
        // including one cased differently, shows the missed-call icon.
        if (logs.getCallType().equals("Outgoing")) {
            viewHolder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (logs.getCallType().equals("Incoming")) {
            viewHolder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            viewHolder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    /**
     * Holds the row's time, number and duration texts and the call-type icon, looked up once from
     * user_profile_calllog_item.
     */
    class MyViewHolder extends RecyclerView.ViewHolder { //for call view
        TextView txtCallTime, txtCallDuration, txtNumber;
        ImageView imgCallType;


        public MyViewHolder(View itemView) {
            super(itemView);

            txtCallTime = (TextView) itemView.findViewById(R.id.txtCallTime);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            txtCallDuration = (TextView) itemView.findViewById(R.id.txtCallDuration);
            imgCallType = (ImageView) itemView.findViewById(R.id.icnCallType);

        }
    }


    public String getFormattedDate(long milliSeconds) {

        // Both calendars use the default time zone and locale, so "today" means the device's
        // current local day.
        Calendar mCurrentCal = Calendar.getInstance();

        Calendar mCallCal = Calendar.getInstance();
        mCallCal.setTimeInMillis(milliSeconds);

        int currentDay = mCurrentCal.get(Calendar.DAY_OF_YEAR);
        int callDay = mCallCal.get(Calendar.DAY_OF_YEAR);

        String dateFormat;
        // Checking the year as well keeps a call on the same day number of another year from being
        // labelled Today. A same-day call at 15:05 shows "Today 03:05 PM"; other calls show
        // weekday, month name, two-digit day, year and 12-hour time.
        if (currentDay == callDay && mCurrentCal.get(Calendar.YEAR) == mCallCal.get(Calendar.YEAR)) {
            String timeFormat = "hh:mm a";
            dateFormat = "Today " + DateFormat.format(timeFormat, mCallCal);
        } else {
            dateFormat = DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", mCallCal).toString();
        }
        return dateFormat;
    }
}
