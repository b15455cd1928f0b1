/*
 * A RecyclerView adapter that shows favourite contacts as fixed-size coloured tiles, each with a
 * large initial and a name. Each bind picks the tile colour from the letter_tile_colors array by
 * hashing the row position, so a given position always gets the same colour. The menu text opens
 * UserProfileActivity in contact mode, and a tap on the tile's click layer places a call through
 * CommonUtils.makeCall.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter extends RecyclerView.Adapter<FavoriteContactsAdapter.ViewHolder> {

    private ArrayList<Contact> favContactsList;
    private Activity activity;
    /**
     * Used as the modulus in pickColor, so only the first eight entries of the colour array can be
     * chosen.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    private final TypedArray mColors;

    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> list) {
        this.favContactsList = list;
        this.activity = activity;
        Resources resources = activity.getResources();
        mColors = resources.obtainTypedArray(R.array.letter_tile_colors);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.fav_contacts_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Contact contact = favContactsList.get(position);

        // A name made only of spaces counts as missing and falls back to the phone number.
        if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
            // The emptiness test and the big letter both use the trimmed name.
            String bigCh = contact.getDisplayName().trim().substring(0, 1).toUpperCase();
            viewHolder.txtBigChar.setText(bigCh);
            viewHolder.txtUserName.setText(contact.getDisplayName());
        } else {
            try {
                // Without a name, the tile shows the number's first character, such as "+". A null
                // or empty number throws here, and the catch only logs it, so both texts keep
                // whatever the recycled holder last showed.
                String bigCh = contact.getPhoneNumber().substring(0, 1);
                viewHolder.txtBigChar.setText(bigCh);
                viewHolder.txtUserName.setText(contact.getPhoneNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewHolder.mainLayout.setBackgroundColor(pickColor("" + position));

        viewHolder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getPhoneNumber());

                // Opens the profile in contact mode, passing the contact ID, phone number and
                // bind-time position as extras.
                Intent userProfileActivity = new Intent(activity, UserProfileActivity.class);
                userProfileActivity.putExtra("From", "Contact");
                userProfileActivity.putExtra("contactID", contact.getContactID());
                userProfileActivity.putExtra("contactNumber", contact.getPhoneNumber());
                userProfileActivity.putExtra("position", position);
                activity.startActivity(userProfileActivity);
            }
        });


        viewHolder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Any exception from placing the call is caught and logged, so a bad number
                    // does not end the tap with a crash.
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
        FrameLayout fakeClickLayout;
        RelativeLayout mainLayout;
        TextView txtBigChar, txtUserName, txtMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            fakeClickLayout = itemView.findViewById(R.id.fakeClickView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            txtBigChar = itemView.findViewById(R.id.txtBigChar);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtMenu = itemView.findViewById(R.id.txtOptionMenu);

            // The cast needs mainLayout's params to be RecyclerView.LayoutParams, which holds when
            // mainLayout is the item root laid out by the RecyclerView. Size and margin are set
            // once per holder, so binds do not repeat them.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            layoutParams.height = PreferenceManager.getHeight(300);
            layoutParams.width = PreferenceManager.getWidth(350);
            layoutParams.bottomMargin = PreferenceManager.getWidth(3);

        }
    }

    /**
     * Hashes the position string and takes the result modulo 8. Example: "3" hashes to 51, giving
     * index 3, and "10" hashes to 1567, giving index 7. Math.abs is applied before the modulo, and
     * the result falls back to black if the array has no colour at that index.
     */
    private int pickColor(String key) {
        int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, Color.BLACK); // Default to black
    }

}
