/*
 * Shows searched contacts as rows with name, number and profile picture, and opens
 * UserProfileActivity when the picture or the details area is tapped. onBindViewHolder hands each
 * contact to ContactViewHolder.bind, which loads the photo string through Glide or falls back to
 * setProfileTile. Tile drawing reads the tileProvider and tileSize set once in the constructor. A
 * posted failure callback checks the holder's position before drawing, so a recycled row keeps its
 * new image.
 */
package com.dranevex.calllogs.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dranevex.calllogs.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.calllogs.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Pixel size from the letter_tile_size dimension, passed as both width and height of every
     * tile.
     */
    private final int tileSize;
    private final LetterTileProvider tileProvider;

    public SearchContactsAdapter(Context mContext, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = mContext;

        this.tileProvider = new LetterTileProvider(mContext);
        this.tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with a null parent, so the row root's layout_ attributes are not turned into
        // LayoutParams here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int i) {

        // The section letter is computed and passed on with isSelected set to false for every row.
        Contact contact = getItem(i);
        holder.bind(contact, getSection(contact), i, false);
    }

    /**
     * Takes the upper-cased first character of the display name, so "ann" gives "A". A null or
     * empty display name gives "".
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        String section = name.substring(0, 1).toUpperCase();
        return section;
    }

    /**
     * Plain list lookup; a position outside the list throws IndexOutOfBoundsException.
     */
    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }


    /**
     * Caches the name, number, picture and detail views of search_contact_item and binds a Contact
     * to them.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;

        private final TextView txtNumber;
        private final ImageView ivProfile;

        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {

            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);

            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);

        }

        /**
         * Sets the texts, starts the picture load or tile, and installs both click listeners. The
         * listeners capture item and position, so a tap opens the contact this holder was last
         * bound to.
         */
        public void bind(final Contact item, String section, final int position, final boolean isSelected) {
            mName.setText(item.getDisplayName());

            // Shows the formatted number unless it is null or empty, otherwise the raw number, so
            // formatted "" with raw "5551234" shows "5551234".
            String number = (item.getFormattedNumber()!=null && !item.getFormattedNumber().equalsIgnoreCase("")) ? item.getFormattedNumber() : item.getPhoneNumber();
            txtNumber.setText(number);

            // A non-empty photo string becomes the Glide model; a null or empty one goes to the
            // else branch.
            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {

                String profUrl = "";
                if (item.getStrPhoto()!=null && item.getStrPhoto().length()>0){
                    profUrl = item.getStrPhoto();
                }


                // into() binds the load to ivProfile, so a rebind cancels it and these listener
                // callbacks run on the main thread.
                Glide.with(mContext).load(profUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable  GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {     // in case of load image is failed then display tile
                        // Posting the tile work moves it out of Glide's failure callback onto a
                        // later pass of the view's message queue.
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // A recycled holder now showing another row, or one with no
                                // position (-1), returns here, so the new row's image is not
                                // replaced by this contact's tile.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {
                                    if (item.getDisplayName()!=null) {
                                        // Splits on single spaces, so "Ann Lee" gives {"Ann",
                                        // "Lee"} and the tile shows "AL".
                                        final String[] name = item.getDisplayName().split(" ");
                                        setProfileTile(name, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                    }
                                } catch (Exception e1) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                }
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the drawable itself and returns false, so Glide still hands it to
                        // the target.
                        ivProfile.setImageDrawable(resource);
                        return false;
                    }
                }).into(ivProfile);
            } else {

                // Reached when the photo string is null or empty. An empty, non-null string still
                // goes through Glide with the tile fallback; a null one draws the tile at once
                // when a display name exists.
                try {
                    if (item.getStrPhoto()!=null) {

                        Glide.with(mContext).load(item.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {    // if load image is failed then display tile with name
                                ivProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ContactViewHolder.this.getAdapterPosition() != position) {
                                            return;
                                        }
                                        try {
                                            if (item.getDisplayName() != null) {
                                                final String[] name = item.getDisplayName().split(" ");
                                                setProfileTile(name, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                            }
                                        } catch (Exception e1) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ivProfile.setImageDrawable(resource);
                                return false;
                            }
                        }).into(ivProfile);

                    } else if (item.getDisplayName()!=null) {
                        // No photo string at all, so the tile is drawn straight away without a
                        // Glide request.
                        final String[] name = item.getDisplayName().split(" ");
                        setProfileTile(name, position,ContactViewHolder.this);
                    }else{
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);

                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }


            }


            // The picture and the details area start UserProfileActivity with the same extras:
            // From set to "Contact", the contact ID, the raw phone number and the bound position.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", item.getContactID());
                    i.putExtra("contactNumber", item.getPhoneNumber());
                    i.putExtra("position", position);
                    mContext.startActivity(i);

                }
            });

            // Same target and extras as the picture tap, so either area opens the profile.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + item.getPhoneNumber());
                    Intent i = new Intent(mContext, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", item.getContactID());
                    i.putExtra("contactNumber", item.getPhoneNumber());
                    i.putExtra("position", position);
                    mContext.startActivity(i);

                }
            });
        }
    }

    /**
     * Draws the fallback picture from the words of the display name. A first character that is a
     * digit or '+' gives an image tile, passed the row position as a string. Other names give a
     * one- or two-letter tile loaded through Glide. An empty word array shows the default icon.
     */
    private void setProfileTile(String[] name, int position,  ContactViewHolder viewHolder) {

        if (name.length > 0) {
            try {

                if (name[0].length() > 0) {
                    char ch = name[0].charAt(0);
                    // A name that looks like a number, such as "+1 555", cannot give letters, so a
                    // picture tile is used instead.
                    if ('0' <= ch && ch <= '9' || ch == '+'){//to get tile  using phone number
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position+"", tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }else{
                        LetterTileProvider mLetterTileProvider = new LetterTileProvider(mContext);

                        Bitmap icon;
                        // Two non-empty words give two letters, e.g. "Mary Jane Ross" gives "MJ";
                        // one word such as "Mary" gives "M" in the next branch.
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            String letter = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                            icon = mLetterTileProvider.getLetterTile(letter,position+"", tileSize, tileSize);
                        } else if (name[0] != null && name[0].length() > 0) {
                            String letter = String.valueOf(name[0].charAt(0));
                            icon = mLetterTileProvider.getLetterTile(letter, position+"",tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            String letter = String.valueOf(name[1].charAt(0));
                            icon = mLetterTileProvider.getLetterTile(letter, position+"",tileSize, tileSize);
                        } else {
                            String letter = "##";
                            icon = mLetterTileProvider.getLetterTile(letter, position+"",tileSize, tileSize);
                        }

                        // Loading through Glide also clears any earlier Glide request still
                        // attached to ivProfile.
                        Glide.with(mContext).load(icon).into(viewHolder.ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors while choosing or drawing the tile are printed and replaced by the
                // default icon.
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        }else{
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

        }

    }
}
