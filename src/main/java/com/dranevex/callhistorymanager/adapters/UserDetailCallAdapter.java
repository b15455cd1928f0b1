/*
 * Lists one contact's call log entries for a profile screen. Each row shows when the call
 * happened, the number, the call's duration and an icon for the call type. setData swaps in a new
 * list and redraws every row, and getFormattedDate turns each entry's epoch milliseconds into the
 * time text.
 */
package com.dranevex.callhistorymanager.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private ArrayList<CallLogsData> logsList;
    private Context mContext;

    public UserDetailCallAdapter(Context mContext, ArrayList<CallLogsData> logsList) {
        this.mContext = mContext;
        this.logsList = logsList;
    }

    /**
     * Replaces the list reference and rebinds all rows; no per-item change events are sent, so no
     * change animations run.
     */
    public void setData(ArrayList<CallLogsData> list) {
        this.logsList = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        CallLogsData callLogsData = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(callLogsData.getDate()));
        holder.txtNumber.setText(callLogsData.getCallerNumber());
        holder.txtCallDuration.setText(callLogsData.getDurationStr());

        // Only the exact strings "Outgoing" and "Incoming" pick those two icons, and any other
        // value gets the missed-call icon. getCallType must not be null, since equals is called on
        // it.
        if (callLogsData.getCallType().equals("Outgoing")) {
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (callLogsData.getCallType().equals("Incoming")) {
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            holder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCallTime, txtNumber, txtCallDuration;
        ImageView imgCallType;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtCallTime = (TextView) itemView.findViewById(R.id.txtCallTime);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            txtCallDuration = (TextView) itemView.findViewById(R.id.txtCallDuration);
            imgCallType = (ImageView) itemView.findViewById(R.id.icnCallType);
        }
    }

    /**
     * Works in the device's default time zone and locale. A call made today reads like "Today
     * 09:05 PM", where hh is a zero-padded 12-hour hour and a is the AM/PM marker. Any other day,
     * including yesterday, gets the full weekday, the month name, a two-digit day, the year and
     * the time.
     */
    public String getFormattedDate(long time) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        final Calendar now = Calendar.getInstance();
        // Both fields must match, because the same day of the year in a different year is not
        // today.
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
            // today
            return "Today " + DateFormat.format("hh:mm a", cal);
        else
            return DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", cal).toString();
    }
}
