/*
 * Shows frequently contacted call log entries as colored tiles in the favorites layout: a large
 * first letter, the caller's name or, without one, the caller's number, and a background color
 * picked by row position. Tapping the option text opens UserProfileActivity in call-history mode
 * with the caller's number, and tapping the overlay frame calls that number through
 * CommonUtils.makeCall.
 */
package com.dranevex.callhistorymanager.adapters;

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

import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

public class FrequentlyContactedAdapter extends RecyclerView.Adapter<FrequentlyContactedAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<CallLogsData> freqContactList;
    private static final int NUM_OF_TILE_COLORS = 8;
    /**
     * Tile colors read once in the constructor; pickColor indexes into the first
     * NUM_OF_TILE_COLORS entries.
     */
    private final TypedArray mColors;

    public FrequentlyContactedAdapter(Activity activity, ArrayList<CallLogsData> freqContactList){
        this.freqContactList = freqContactList;
        this.activity = activity;
        mColors = activity.getResources().obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final CallLogsData contact = freqContactList.get(i);
        // A caller name that is blank after trimming counts as missing; the letter is taken from
        // the trimmed name, so " bob" shows "B".
        if (contact.getCallerName() != null && !contact.getCallerName().trim().equalsIgnoreCase("")) {
            viewHolder.txtBigChar.setText(contact.getCallerName().trim().substring(0, 1).toUpperCase());
            viewHolder.txtUserName.setText(contact.getCallerName());
        } else {
            try {
                // substring throws on a null or empty number; the catch lets the rest of the bind
                // run.
                viewHolder.txtBigChar.setText(contact.getCallerNumber().substring(0, 1));
                viewHolder.txtUserName.setText(contact.getCallerNumber());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Keyed by position, so colors match the favorites list row for row.
        viewHolder.mainLayout.setBackgroundColor(pickColor(""+i));
        final int position = i;
        viewHolder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getCallerNumber());
                Intent intent = new Intent(activity, UserProfileActivity.class);
                // Only the number and position are sent; call log entries carry no contact ID
                // here, and "CallHistory" marks the source.
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", contact.getCallerNumber());
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });

        viewHolder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An exception from placing the call is printed and the tap is ignored.
                    CommonUtils.makeCall(activity, contact.getCallerNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return freqContactList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        TextView txtBigChar, txtUserName, txtMenu;
        FrameLayout fakeClickLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fakeClickLayout = itemView.findViewById(R.id.fakeClickView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            txtBigChar = itemView.findViewById(R.id.txtBigChar);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtMenu = itemView.findViewById(R.id.txtOptionMenu);

            // Sizes each tile once at holder creation by changing the params object in place
            // before layout. The cast holds only while mainLayout's params come from a
            // RecyclerView.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height = PreferenceManager.getHeight(300);
            params.width = PreferenceManager.getWidth(350);
            params.bottomMargin = PreferenceManager.getWidth(3);
        }
    }

    /**
     * For row keys, "5".hashCode() is 53 and 53 % 8 = 5, while "12".hashCode() is 1569 and 1569 %
     * 8 = 1. Rows 0 to 7 get eight different colors. Color.BLACK is returned when the array holds
     * no color at that index.
     */
    private int pickColor(final String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this
        // should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;

        // Retrieve the specific letter tile color using the index of the
        // attribute.
        return mColors.getColor(color, Color.BLACK);
    }

}
