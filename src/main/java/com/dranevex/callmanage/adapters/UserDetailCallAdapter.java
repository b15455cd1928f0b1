/*
 * Lists one contact's call log entries in a RecyclerView, one row per entry, showing its time,
 * number, duration and a call-type icon. The list is given at construction and can be swapped
 * whole through setData, which redraws every row. onBindViewHolder formats each entry's
 * millisecond timestamp through getFormattedDate, which shows only the time for calls on the
 * current calendar day.
 */
package com.dranevex.callmanage.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private ArrayList<CallLogsData> logsList;
    private Context context;

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> callLogsData) {
        this.context = context;
        this.logsList = callLogsData;
    }

    /**
     * Replaces the list by reference and redraws every row, since notifyDataSetChanged carries no
     * finer change information.
     */
    public void setData(ArrayList<CallLogsData> callLogsData) {
        this.logsList = callLogsData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_profile_calllog_item, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        CallLogsData logsData = logsList.get(i);
        myViewHolder.txtCallTime.setText(getFormattedDate(logsData.getDate()));
        myViewHolder.txtNumber.setText(logsData.getCallerNumber());
        myViewHolder.txtCallDuration.setText(logsData.getDurationStr());

        // Exact, case-sensitive match: "Outgoing" and "Incoming" get their own icons, and any
        // other value, including "outgoing", gets the missed-call icon.
        if (logsData.getCallType().equals("Outgoing")) {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (logsData.getCallType().equals("Incoming")) {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCallType;
        TextView txtCallTime, txtNumber, txtCallDuration;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCallTime = itemView.findViewById(R.id.txtCallTime);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtCallDuration = itemView.findViewById(R.id.txtCallDuration);
            imgCallType = itemView.findViewById(R.id.icnCallType);
        }
    }

    /**
     * Compares calendar year and day-of-year in the device's default time zone. A match gives
     * "Today 03:45 PM". Anything else, even a call one minute before last midnight, gives the
     * weekday, month name, two-digit day, four-digit year and 12-hour time.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        String dateTime;
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            dateTime = "Today " + DateFormat.format("hh:mm a", smsTime);
        } else {
            // toString is needed here because DateFormat.format returns a CharSequence.
            dateTime = DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
        }
        return dateTime;
    }
}
