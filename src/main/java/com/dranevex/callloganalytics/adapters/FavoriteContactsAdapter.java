/*
 * Shows favorite contacts as colored tiles with a large initial and the name, or the phone number
 * when the name is blank. Each tile's background comes from pickColor seeded with the row
 * position, so a color follows the slot in the list, not the contact. Tapping the menu text opens
 * UserProfileActivity for the contact, and tapping the tile's click area places a call through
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
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callloganalytics.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter extends RecyclerView.Adapter<FavoriteContactsAdapter.ViewHolder> {
    private ArrayList<Contact> favContactsList;
    private Activity activity;

    /**
     * The letter_tile_colors resource array, held for the adapter's lifetime and indexed by
     * pickColor.
     */
    private final TypedArray mColors;

    private static final int NUM_OF_TILE_COLORS = 8;

    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> favContactsList) {
        this.favContactsList = favContactsList;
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
        final Contact contact = favContactsList.get(position);
        // A name that is only spaces counts as blank. The initial is taken after trimming, so "
        // anna" shows "A", while the full name is shown untrimmed.
        if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
            holder.txtBigChar.setText(contact.getDisplayName().trim().substring(0, 1).toUpperCase());
            holder.txtUserName.setText(contact.getDisplayName());
        } else {
            // A null or empty phone number throws here. The exception is printed, and neither text
            // is set by this bind.
            try {
                holder.txtBigChar.setText(contact.getPhoneNumber().substring(0, 1));
                holder.txtUserName.setText(contact.getPhoneNumber());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        holder.mainLayout.setBackgroundColor(pickColor("" + position));

        // "Contact" as the "From" extra, plus the contact ID, number and position, are passed to
        // UserProfileActivity.
        holder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>> number is 00::::" + contact.getPhoneNumber());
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
            public void onClick(View v) {
                try {
                    CommonUtils.makeCall(activity, contact.getPhoneNumber());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return favContactsList.size();
    }

    /**
     * Maps a seed onto one of the first NUM_OF_TILE_COLORS entries of mColors using abs(hashCode)
     * mod 8. Example: seed "0" hashes to 48, giving index 0, and "10" hashes to 1567, giving index
     * 7. Color.BLACK is returned when the entry holds no color.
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

            // The cast holds only because mainLayout is the item's root view, which receives
            // RecyclerView.LayoutParams when inflated against the RecyclerView parent.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            // Height, width and bottom margin come from PreferenceManager.getHeight and getWidth
            // applied to 300, 350 and 3. Setting them in the constructor sizes each holder once
            // rather than on every bind.
            layoutParams.height = PreferenceManager.getHeight(300);
            layoutParams.width = PreferenceManager.getWidth(350);
            layoutParams.bottomMargin = PreferenceManager.getWidth(3);
        }
    }
}
