/*
 * Shows favorite contacts as fixed-size tiles, each with a large first letter, the name and a
 * background color from R.array.letter_tile_colors chosen by row position. A contact without a
 * usable name shows its phone number instead. Tapping the option text opens UserProfileActivity
 * for that contact, while tapping the overlay frame places a call through CommonUtils.makeCall.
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
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter extends RecyclerView.Adapter<FavoriteContactsAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Contact> favContactsList;
    private static final int NUM_OF_TILE_COLORS = 8;
    /**
     * Tile colors read once in the constructor; pickColor indexes into the first
     * NUM_OF_TILE_COLORS entries.
     */
    private final TypedArray mColors;

    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> favContactsList){
        this.favContactsList = favContactsList;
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
        final Contact contact = favContactsList.get(i);
        // A name that is blank after trimming counts as missing; the big letter comes from the
        // trimmed name, so " ann" shows "A".
        if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
            viewHolder.txtBigChar.setText(contact.getDisplayName().trim().substring(0, 1).toUpperCase());
            viewHolder.txtUserName.setText(contact.getDisplayName());
        } else {
            try {
                // substring throws on a null or empty number; the catch lets the rest of the bind
                // run.
                viewHolder.txtBigChar.setText(contact.getPhoneNumber().substring(0, 1));
                viewHolder.txtUserName.setText(contact.getPhoneNumber());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The color key is the position, not the contact, so a row's color follows its place in
        // the list.
        viewHolder.mainLayout.setBackgroundColor(pickColor(""+i));
        final int position = i;
        viewHolder.txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> number is 00::::" + contact.getPhoneNumber());
                // Opens the profile with the contact ID, phone number and bound position as
                // extras.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", contact.getContactID());
                intent.putExtra("contactNumber", contact.getPhoneNumber());
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });

        viewHolder.fakeClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An exception from placing the call is printed and the tap is ignored.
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

            // Sizes each tile once, when the holder is created; the params object is changed in
            // place before the view is laid out, so no setLayoutParams call follows. The cast
            // holds only while mainLayout's params come from a RecyclerView.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height = PreferenceManager.getHeight(300);
            params.width = PreferenceManager.getWidth(350);
            params.bottomMargin = PreferenceManager.getWidth(3);
        }
    }

    /**
     * For row keys, "3".hashCode() is 51 and 51 % 8 = 3, while "10".hashCode() is 1567 and 1567 %
     * 8 = 7. Keys "0" to "7" hash to 48 to 55, so the first eight rows get eight different colors.
     * Color.BLACK is returned when the array holds no color at that index.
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
