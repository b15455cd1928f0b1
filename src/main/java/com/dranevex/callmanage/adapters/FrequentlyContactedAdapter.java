/*
 * Shows frequently contacted call-log entries as colored tiles with a large first character and
 * the caller's name, coloring each tile by row position only. Tapping the option text opens the
 * profile screen in call-history mode with just the number, and tapping the overlay view dials
 * that number through CommonUtils.makeCall. Holders size their tiles from scaled dimensions when
 * created.
 */
package com.dranevex.callmanage.adapters;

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

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.CallLogsData;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

public class FrequentlyContactedAdapter extends RecyclerView.Adapter<FrequentlyContactedAdapter.ViewHolder> {

    private ArrayList<CallLogsData> freqContactList;
    private Activity activity;
    /**
     * Palette size; indices 0 to 7 of letter_tile_colors are the only ones pickColor reads.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    private final TypedArray mColors;

    public FrequentlyContactedAdapter(Activity activity, ArrayList<CallLogsData> freqContactList) {
        this.freqContactList = freqContactList;
        this.activity = activity;
        // Kept open for the adapter's whole life since every bind reads a color from it.
        mColors = this.activity.getResources().obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public FrequentlyContactedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, viewGroup, false);
        return new FrequentlyContactedAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CallLogsData contact = freqContactList.get(i);

        // A trimmed, non-blank caller name supplies the initial, e.g. " bob" shows "B"; otherwise
        // the caller number is used for both texts.
        if (contact.getCallerName() != null && !contact.getCallerName().trim().equalsIgnoreCase("")) {
            viewHolder.txtBigChar.setText(contact.getCallerName().trim().substring(0, 1).toUpperCase());
            viewHolder.txtUserName.setText(contact.getCallerName());
        } else {
            // Catches the exception a null or empty number raises, leaving the row's text unset.
            try {
                viewHolder.txtBigChar.setText(contact.getCallerNumber().substring(0, 1));
                viewHolder.txtUserName.setText(contact.getCallerNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Color follows the position string: "2" hashes to 50, giving 50 % 8 = 2, while "12"
        // hashes to 1569 and gives 1.
        viewHolder.mainLayout.setBackgroundColor(pickColor("" + i));

        viewHolder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getCallerNumber());
                Intent intent = new Intent(activity, UserProfileActivity.class);
                // Unlike the favorites list, no contact id is sent; the profile is identified by
                // number and marked "CallHistory".
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", contact.getCallerNumber());
                intent.putExtra("position", i);
                activity.startActivity(intent);
            }
        });

        viewHolder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from dialing are caught and printed.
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
        private TextView txtBigChar, txtUserName, txtMenu;
        private RelativeLayout mainLayout;
        private FrameLayout fakeClickLayout;


        public ViewHolder(View view) {
            super(view);

            fakeClickLayout = view.findViewById(R.id.fakeClickView);
            mainLayout = view.findViewById(R.id.mainLayout);
            txtBigChar = view.findViewById(R.id.txtBigChar);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtMenu = view.findViewById(R.id.txtOptionMenu);

            // Works only when mainLayout is the item root laid out by the RecyclerView; width,
            // height and bottom margin are set on its existing params before the item is first
            // laid out.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height = PreferenceManager.getHeight(300);
            params.width = PreferenceManager.getWidth(350);
            params.bottomMargin = PreferenceManager.getWidth(3);

        }
    }

    private int pickColor(String key) {
        // String-to-integer
        int hashCode = key.hashCode();
        // String-to-positive integer
        hashCode = Math.abs(hashCode);
        // Reduce integer to fit the size of the palette
        int selectedKey = hashCode % NUM_OF_TILE_COLORS;

        // Returns Color.BLACK if the chosen palette entry holds no color.
        return mColors.getColor(selectedKey, Color.BLACK);
    }
}
