/*
 * Shows frequently contacted call-log entries as colored tiles, reusing the favorites item layout,
 * with a large initial and the caller name, or the caller number when no name is stored.
 * Background colors come from pickColor seeded with the row position, so they follow the slot in
 * the list. Tapping the menu text opens UserProfileActivity with "CallHistory" as the source,
 * passing only the number and position. Tapping the click area dials the number through
 * CommonUtils.makeCall.
 */
package com.dranevex.callloganalytics.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callloganalytics.utils.PreferenceManager;

import java.util.ArrayList;

public class FrequentlyContactedAdapter extends RecyclerView.Adapter<FrequentlyContactedAdapter.ViewHolder> {
    private ArrayList<CallLogsData> freqContactList;
    private Activity activity;

    private final TypedArray mColors;

    private static final int NUM_OF_TILE_COLORS = 8;

    public FrequentlyContactedAdapter(Activity activity, ArrayList<CallLogsData> freqContactList) {
        this.freqContactList = freqContactList;
        this.activity = activity;

        mColors = this.activity.getResources().obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final CallLogsData contact = freqContactList.get(position);
        // A name that is only spaces counts as missing. The initial comes from the trimmed name
        // and the label from the untrimmed one.
        if (contact.getCallerName() != null && !contact.getCallerName().trim().equalsIgnoreCase("")) {
            holder.txtBigChar.setText(contact.getCallerName().trim().substring(0, 1).toUpperCase());
            holder.txtUserName.setText(contact.getCallerName());
        } else {
            // Without a usable number, substring or the call on null throws. The error is printed,
            // and neither text is set by this bind.
            try {
                holder.txtBigChar.setText(contact.getCallerNumber().substring(0, 1));
                holder.txtUserName.setText(contact.getCallerNumber());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        holder.mainLayout.setBackgroundColor(pickColor("" + position));

        holder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>> number is 00::::" + contact.getCallerNumber());
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", contact.getCallerNumber());
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });

        holder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from placing the call is printed rather than propagated out of
                    // the click handler.
                    CommonUtils.makeCall(activity, contact.getCallerNumber());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return freqContactList.size();
    }

    /**
     * abs(hashCode) mod NUM_OF_TILE_COLORS picks the entry. For position 1 the seed "1" hashes to
     * 49, giving index 1, and for position 12 the seed hashes to 1569, also giving index 1.
     * Color.BLACK is the default when the entry has no color.
     */
    private int pickColor(String seed) {

        final int color = mColors.getColor(Math.abs((seed.hashCode())) % NUM_OF_TILE_COLORS,
                Color.BLACK);

        return color;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private FrameLayout fakeClickLayout;
        private TextView txtBigChar, txtUserName, txtMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            fakeClickLayout = (FrameLayout) itemView.findViewById(R.id.fakeClickView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

            txtBigChar = (TextView) itemView.findViewById(R.id.txtBigChar);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtMenu = (TextView) itemView.findViewById(R.id.txtOptionMenu);

            // Only a direct child of the RecyclerView carries RecyclerView.LayoutParams, so this
            // cast depends on mainLayout being the inflated item root.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            // Item height, width and bottom margin are fixed here from PreferenceManager's
            // getHeight and getWidth of 300, 350 and 3, once per holder rather than on every bind.
            layoutParams.height = PreferenceManager.getHeight(300);
            layoutParams.width = PreferenceManager.getWidth(350);
            layoutParams.bottomMargin = PreferenceManager.getWidth(3);
        }
    }
}
