/*
 * Shows favorite contacts as colored tiles with a large first character and a name, where the tile
 * color depends only on the row position. Tapping the option text opens the profile screen for
 * that contact, and tapping the overlay view places a call through CommonUtils.makeCall. Each
 * holder resizes its tile from scaled dimensions when it is created.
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
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter extends RecyclerView.Adapter<FavoriteContactsAdapter.ViewHolder> {

    private ArrayList<Contact> favContactsList;
    private Activity activity;
    /**
     * Palette size the hash is reduced to; pickColor reads only indices 0 to 7 of
     * letter_tile_colors.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    private final TypedArray mColors;

    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> favContactsList) {
        this.favContactsList = favContactsList;
        this.activity = activity;
        // The typed array stays open for the adapter's life because pickColor reads from it on
        // every bind.
        mColors = this.activity.getResources().obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public FavoriteContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, viewGroup, false);
        return new FavoriteContactsAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Contact contact = favContactsList.get(i);

        // Names are trimmed before taking the initial, so "  anna" shows "A"; a blank name falls
        // back to the phone number.
        if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
            viewHolder.txtBigChar.setText(contact.getDisplayName().trim().substring(0, 1).toUpperCase());
            viewHolder.txtUserName.setText(contact.getDisplayName());
        } else {
            // A null or empty number makes this block throw; the exception is caught and printed,
            // and the row gets no new text.
            try {
                viewHolder.txtBigChar.setText(contact.getPhoneNumber().substring(0, 1));
                viewHolder.txtUserName.setText(contact.getPhoneNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keyed by position, not contact: "0" hashes to 48 and 48 % 8 = 0, "1" gives 1, "10"
        // hashes to 1567 and gives 7.
        viewHolder.mainLayout.setBackgroundColor(pickColor("" + i));

        viewHolder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getPhoneNumber());
                // Opens the profile marked as coming from "Contact", with the contact id, number
                // and row position.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", contact.getContactID());
                intent.putExtra("contactNumber", contact.getPhoneNumber());
                intent.putExtra("position", i);
                activity.startActivity(intent);
            }
        });

        viewHolder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from placing the call are caught and printed.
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

            // The cast assumes mainLayout is the item root whose parent is the RecyclerView; the
            // sizes are written into the existing params object, which the RecyclerView uses when
            // it lays the item out.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height = PreferenceManager.getHeight(300);
            params.width = PreferenceManager.getWidth(350);
            params.bottomMargin = PreferenceManager.getWidth(3);

        }
    }

    /**
     * The same key always yields the same color; Color.BLACK is returned if the palette entry has
     * no value.
     */
    private int pickColor(String key) {
        // String-to-integer
        int hashCode = key.hashCode();
        // String-to-positive integer
        hashCode = Math.abs(hashCode);
        // Reduce integer to fit the size of the palette
        int selectedKey = hashCode % NUM_OF_TILE_COLORS;

        return mColors.getColor(selectedKey, Color.BLACK);
    }
}
