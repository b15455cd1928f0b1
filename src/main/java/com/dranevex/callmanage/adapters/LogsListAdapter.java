/*
 * Feeds a RecyclerView with one mixed list of CallLogsData, where entries flagged as headers
 * become day rows and the rest become call rows. getItemViewType picks the layout from isHeader,
 * onCreateViewHolder inflates it and, when margins are fixed, sets its side margins from
 * PreferenceManager.getWidth, and onBindViewHolder fills the row and wires its taps. Call rows
 * open UserProfileActivity with the caller's number or dial it through CommonUtils.makeCall.
 * setData swaps the whole list and redraws every row.
 */
package com.dranevex.callmanage.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

/**
 * The call log under day headers: a header row shows its day, a call row the caller, how long ago
 * and its type. Tapping a call row opens the caller's profile; its call icon calls the number.
 */
public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CALL = 1;

    private final Context context;
    /**
     * Headers and calls share this one list in display order, so an adapter position indexes it
     * directly.
     */
    private ArrayList<CallLogsData> logsList;
    /**
     * Read only when a holder is created, so it must be set before the list first lays out; rows
     * made earlier keep their margins.
     */
    private boolean marginsFixed;

    public LogsListAdapter(Context context, ArrayList<CallLogsData> logsList) {
        this.context = context;
        this.logsList = logsList;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws all rows.
     */
    public void setData(ArrayList<CallLogsData> logsList) {
        this.logsList = logsList;
        notifyDataSetChanged();
    }

    /**
     * With fixed margins every row keeps the same side margins, scaled to the screen.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
    }

    @Override
    public int getItemViewType(int position) {
        return logsList.get(position).isHeader() ? TYPE_HEADER : TYPE_CALL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(viewType == TYPE_HEADER ? R.layout.logs_header_item : R.layout.logs_list_item, parent, false);
        if (marginsFixed) {
            // Inflating with the parent gives the view RecyclerView.LayoutParams, whose side
            // margins are overwritten here.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            params.leftMargin = PreferenceManager.getWidth(16);
            params.rightMargin = PreferenceManager.getWidth(16);
        }
        return viewType == TYPE_HEADER ? new HeaderViewHolder(view) : new CallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CallLogsData data = logsList.get(position);
        // A header row shows the callerName field, which holds its day text.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).txtHeader.setText(data.getCallerName());
            return;
        }
        CallViewHolder callHolder = (CallViewHolder) holder;
        // A null or empty name falls back to the number.
        String name = data.getCallerName() == null || data.getCallerName().equals("")
                ? data.getCallerNumber() : data.getCallerName();
        // A row that stands for several grouped calls shows their count, so three call types give
        // "Anna (3)"; a single call shows no count.
        if (data.getCallTypes() != null && data.getCallTypes().size() > 1) {
            name += " (" + data.getCallTypes().size() + ")";
        }
        callHolder.txtName.setText(name);
        callHolder.txtCallTime.setText(data.getCallDate());
        // Any other type string, or a null one, gets the missed-call icon.
        if ("Outgoing".equals(data.getCallType())) {
            callHolder.icnCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if ("Incoming".equals(data.getCallType())) {
            callHolder.icnCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            callHolder.icnCallType.setImageResource(R.drawable.iv_misscalled);
        }
        // The position is copied into a final local so the click listener can capture it and pass
        // it as the "position" extra.
        final int pos = position;
        callHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                // "CallHistory" makes the profile look the contact up by number.
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", data.getCallerNumber());
                intent.putExtra("position", pos);
                context.startActivity(intent);
            }
        });
        callHolder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CommonUtils.makeCall(context, data.getCallerNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHeader;

        HeaderViewHolder(View view) {
            super(view);
            txtHeader = view.findViewById(R.id.txtHeader);
        }
    }

    class CallViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtName, txtCallTime;
        private final ImageView icnCallType, imgCall;

        CallViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtCallTime = view.findViewById(R.id.txtCallTime);
            icnCallType = view.findViewById(R.id.icnCallType);
            imgCall = view.findViewById(R.id.imgCall);
        }
    }
}
