/*
 * Lists call log entries on a user's profile screen, one row each with time, number, duration and
 * a call-type icon. setData swaps in a new list and redraws every row. getFormattedDate turns each
 * entry's millisecond timestamp into the time text.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> logsList) {
        this.mContext = context;
        this.logsList = logsList;
    }

    public void setData(ArrayList<CallLogsData> logsList) {
        this.logsList = logsList;
        // Every row is rebound, since no per-item changes are worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserDetailCallAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserDetailCallAdapter.MyViewHolder holder, int position) {
        CallLogsData data = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(data.getDate()));
        holder.txtNumber.setText(data.getCallerNumber());
        holder.txtCallDuration.setText(data.getDurationStr());
        // The call type is compared exactly and case-sensitively. Any value other than "Outgoing"
        // or "Incoming" gets the missed-call icon. getCallType() must not return null.
        if (data.getCallType().equals("Outgoing")) {
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (data.getCallType().equals("Incoming")) {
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
        TextView txtCallTime,txtNumber,txtCallDuration;
        ImageView imgCallType;
        public MyViewHolder(View view) {
            super(view);
            txtCallTime = (TextView) view.findViewById(R.id.txtCallTime);
            txtNumber = (TextView) view.findViewById(R.id.txtNumber);
            txtCallDuration = (TextView) view.findViewById(R.id.txtCallDuration);
            imgCallType = view.findViewById(R.id.icnCallType);
        }
    }
    /**
     * Both calendars use the device's default time zone. An entry with the same year and
     * day-of-year as now shows as "Today 09:05 PM". Anything else, including yesterday, gets the
     * full pattern: weekday name, month name, two-digit day, year, then the 12-hour time with its
     * AM/PM marker.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        } else {
         return    DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }
}
