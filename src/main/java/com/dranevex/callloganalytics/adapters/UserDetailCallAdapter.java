/*
 * Lists one contact's call log entries, showing for each its date and time, its number, a duration
 * string and an icon for the call type. setData swaps in a new list and refreshes every row.
 * getFormattedDate turns epoch milliseconds into a "Today" time or a full weekday-and-date string.
 */
package com.dranevex.callloganalytics.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList = new ArrayList<>();

    /**
     * Replaces the list reference and redraws all rows, since no finer change notification is
     * sent.
     */
    public void setData(ArrayList<CallLogsData> individualCallLogs) {
        this.logsList=individualCallLogs;
        notifyDataSetChanged();
    }

    public UserDetailCallAdapter(Context mContext,ArrayList<CallLogsData> logList) {
        this.mContext=mContext;
        this.logsList=logList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        CallLogsData data=logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(data.getDate()));
        holder.txtNumber.setText(data.getCallerNumber());
        holder.txtCallDuration.setText(data.getDurationStr());

        String callType=data.getCallType();
        // Only the exact strings "Outgoing" and "Incoming" get their own icons; any other type
        // value shows the missed-call icon.
        if (callType.equals("Outgoing")) {
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (callType.equals("Incoming")) {
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            holder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }

    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    /**
     * Both calendars use the default time zone and locale. A call made today at 15:45 gives "Today
     * 03:45 PM". A call on any other day, including the same calendar day in a different year,
     * gives the weekday, the month name, a two-digit day, the year and a 12-hour time.
     */
    public String getFormattedDate(long date) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(date);
        Calendar now = Calendar.getInstance();
        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "EEEE, MMMM dd yyyy hh:mm a";
        // Matching day-of-year alone would also hit the same date in other years, so the year is
        // compared too.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txtCallTime;
        TextView txtNumber;
        TextView txtCallDuration;

        public ImageView imgCallType;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Looked up once per inflated row; onBindViewHolder only sets their content.
            txtCallTime = (TextView) itemView.findViewById(R.id.txtCallTime);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            txtCallDuration = (TextView) itemView.findViewById(R.id.txtCallDuration);
            imgCallType = (ImageView) itemView.findViewById(R.id.icnCallType);
        }
    }
}
