/*
 * Lists contacts for a search screen, one row per Contact with a name, a number and a profile
 * image. Each row is bound through ContactViewHolder.bind, which picks the number to show and
 * loads the photo with Glide. When there is no photo, or the load fails, it falls back to
 * setProfileTile, which draws a generated avatar from the display name. Tapping either the image
 * or the details area opens UserProfileActivity with the contact's id, its raw number and the row
 * position.
 */
package com.dranevex.callhistorymanager.adapters;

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
import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * Held by reference, so the count and every bind see the caller's list as it stands at that
     * moment.
     */
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Pixel size of letter_tile_size, used for both sides of every generated tile.
     */
    private final int tileSize;
    /**
     * Shared provider for the numeric image tiles; letter tiles are drawn by a fresh provider
     * inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;

    public SearchContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;

        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the item's own layout_ attributes have no parent to resolve against,
        // so RecyclerView gives the row default layout params from its layout manager.
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        ContactViewHolder contactVH = new ContactViewHolder(view);
        return contactVH;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = getItem(position);
        String section = getSection(contact);
        holder.bind(contact, section, position, false);
    }

    /**
     * Returns the display name's first character in upper case, e.g. "ann" gives "A", or an empty
     * string for a null or empty name; toUpperCase uses the default locale.
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Holds the row's views and also does the binding, so the Glide callbacks and click listeners
     * can use its fields directly.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        private final TextView txtNumber;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
        }

        /**
         * The callbacks and listeners capture position and contact, so they keep the values from
         * this bind even after the holder is reused.
         */
        public void bind(final Contact contact, String section, final int position, boolean needSectionTitle) {

            mName.setText(contact.getDisplayName());
            String number = "";
            // The formatted number is shown when it is non-null and non-empty; otherwise the raw
            // number is shown.
            if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("")) {
                number = contact.getFormattedNumber();
            } else {
                number = contact.getPhoneNumber();
            }
            txtNumber.setText(number);

            // With a photo string present, the load goes into ivProfile; the tile on failure is
            // posted, since no load may start inside a Glide callback.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

                String strURL = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    strURL = contact.getStrPhoto();
                }

                Glide.with(mContext).load(strURL).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // The posted task may run after the holder has been rebound to
                                // another row; the position check keeps a stale tile off that row.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String strName = contact.getDisplayName();
                                        // Splitting on single spaces gives the words the initials
                                        // come from, e.g. "Ann Lee" becomes ["Ann", "Lee"].
                                        String[] nameArray = strName.split(" ");
                                        setProfileTile(nameArray, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    // Any exception while building the tile leaves the default
                                    // user icon.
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

            } else {
                try {
                    // Only an empty photo string reaches this point; it still goes through Glide,
                    // with the same posted fallback if the load fails.
                    if (contact.getStrPhoto() != null) {
                        Glide.with(mContext).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ivProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ContactViewHolder.this.getAdapterPosition() != position) {
                                            return;
                                        }
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                String strName = contact.getDisplayName();
                                                String[] nameArray = strName.split(" ");
                                                setProfileTile(nameArray, position, ContactViewHolder.this);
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

                    } else {
                        // With no photo string the tile is drawn at once, since no Glide callback
                        // is involved.
                        if (contact.getDisplayName() != null) {
                            String[] nameArray = contact.getDisplayName().split(" ");
                            setProfileTile(nameArray, position, this);

                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    // Fallback for any exception thrown while starting the load or drawing the
                    // tile.
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // The image and the details area open the profile screen with the same extras; the
            // number passed is the raw one, not the formatted one shown in the row.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + contact.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks the avatar from the first word of the name: a digit or '+' gives an image tile, any
     * other character gives a letter tile of up to two initials. The row position is passed as the
     * tile id as a string, e.g. "7" for row 7. When the first word is empty, as for a name that
     * starts with a space, no branch runs and ivProfile keeps its current image.
     */
    private void setProfileTile(String[] nameArray, int position, SearchContactsAdapter.ContactViewHolder holder) {
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char letter = nameArray[0].charAt(0);
                    if (('0' <= letter && letter <= '9') || letter == '+') {
                        try {

                            String id = "" + position;
                            // A name that looks like a number, e.g. "+1 555", has no initials to
                            // show, so the shared provider draws a letter-free image tile.
                            Bitmap bitmap = tileProvider.getImageTile(id, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two non-empty words give two initials, e.g. "Ann Lee" gives "AL". With a
                        // double space, "Ann  Lee" splits to ["Ann", "", "Lee"], so only "A" is
                        // used.
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            String fname = String.valueOf(nameArray[0].charAt(0));
                            String lname = String.valueOf(nameArray[1].charAt(0));
                            String name = fname + lname;
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            String name = String.valueOf(nameArray[0].charAt(0));
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            String name = String.valueOf(nameArray[1].charAt(0));
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else {
                            String name = "##";
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);

                        }
                        // Loading the bitmap through Glide makes this request replace any earlier
                        // Glide request still pending on ivProfile, so a late photo result cannot
                        // cover the tile.
                        Glide.with(mContext).load(letterTile).into(holder.ivProfile);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // A name made only of spaces, such as " ", splits to an empty array and gets the
            // default icon.
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
