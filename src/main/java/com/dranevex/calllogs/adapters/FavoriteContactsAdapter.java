/*
 * Shows favourite Contact objects as colored tiles with a large initial and a name, with two tap
 * targets per tile. The initial comes from the trimmed display name, or from the phone number when
 * the name is blank. pickColor chooses the background from the row position and the
 * letter_tile_colors array read once in the constructor. Tapping the menu text opens
 * UserProfileActivity, and tapping the overlay layout places a call through CommonUtils.makeCall.
 */
package com.dranevex.calllogs.adapters;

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

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.calllogs.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter extends RecyclerView.Adapter<FavoriteContactsAdapter.ViewHolder> {
    /**
     * pickColor reads only indexes 0 to 7 of mColors.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    /**
     * Obtained once per adapter and reused for every bind.
     */
    private final TypedArray mColors;
    private ArrayList<Contact> favContactsList;
    private Activity activity;

    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> favContactsList) {
        this.favContactsList = favContactsList;
        this.activity = activity;
        mColors = activity.getResources().obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final Contact contact = favContactsList.get(position);

        if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
            // Example: "  bob lee" gives the initial "B", while the name view keeps the untrimmed
            // text.
            holder.txtBigChar.setText(contact.getDisplayName().trim().substring(0, 1).toUpperCase());
            holder.txtUserName.setText(contact.getDisplayName());
        } else {
            try {
                // A null or empty number throws here. The catch only logs it, so both text views
                // keep whatever they showed before.
                holder.txtBigChar.setText(contact.getPhoneNumber().substring(0, 1));
                holder.txtUserName.setText(contact.getPhoneNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The color follows the row position, not the contact, so reordering the list recolors the
        // tiles.
        holder.mainLayout.setBackgroundColor(pickColor("" + position));

        holder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getPhoneNumber());
                // Extras are From="Contact", the contact ID, the phone number and the bound
                // position.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", contact.getContactID());
                intent.putExtra("contactNumber", contact.getPhoneNumber());
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });

        holder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from placing the call is logged, and the tap otherwise has no
                    // effect.
                    CommonUtils.makeCall(activity, contact.getPhoneNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return favContactsList.size();
    }

    /**
     * Example: position 10 gives the key "10", whose hashCode is 1567, and 1567 % 8 = 7. The keys
     * "0" to "7" hash to 48 to 55, so positions 0 to 7 take colors 0 to 7 in order.
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, Color.BLACK);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        FrameLayout fakeClickLayout;
        TextView txtUserName, txtBigChar, txtMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            fakeClickLayout = (FrameLayout) itemView.findViewById(R.id.fakeClickView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            txtBigChar = (TextView) itemView.findViewById(R.id.txtBigChar);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtMenu = (TextView) itemView.findViewById(R.id.txtOptionMenu);

            // The cast needs mainLayout to be the row root placed directly in the RecyclerView.
            // Its fields are changed in place before the row is first laid out, so the new size
            // and margin apply without calling setLayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();

            // Height, width and bottom margin come from PreferenceManager for the values 300, 350
            // and 3.
            layoutParams.height = PreferenceManager.getHeight(300);
            layoutParams.width = PreferenceManager.getWidth(350);
            layoutParams.bottomMargin = PreferenceManager.getWidth(3);

        }
    }
}
