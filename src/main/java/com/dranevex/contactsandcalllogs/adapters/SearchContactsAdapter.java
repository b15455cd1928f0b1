/*
 * Shows contacts as rows of name, number and avatar, and opens UserProfileActivity when the avatar
 * or the detail area is tapped. onBindViewHolder fetches the contact, works out a section letter
 * and hands both to ContactViewHolder.bind. bind picks the number, then loads the photo through
 * Glide or falls back to setProfileTile. A failed photo load posts the fallback back to the row's
 * view and drops it if the holder has since moved to another position. The tile provider and the
 * pixel tile size are created once in the constructor and shared by all rows.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    private ArrayList<Contact> mContacts;
    private Context mContext;
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    public SearchContactsAdapter(Context context, ArrayList<Contact> contacts) {
        mContacts = contacts;
        mContext = context;
        // tileSize is read once as a pixel dimension, so every tile in this list has the same
        // width and height.
        tileProvider = new LetterTileProvider(mContext);
        Resources r = mContext.getResources();
        tileSize = r.getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public SearchContactsAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params declared on the XML root;
        // RecyclerView gives the row default layout params when it adds it.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchContactsAdapter.ContactViewHolder holder, int position) {
        Contact contact = getItem(position);
        // A display name of "Bob" gives the section "B". The visibility flag passed on is false at
        // every bind.
        final String section = getSection(contact);
        boolean isSectionVisible = false;
        holder.bind(contact, section, position, isSectionVisible);
    }

    /**
     * A null or empty display name gives "". "alice" gives "A".
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Only the first char is taken, and toUpperCase applies the device's default locale.
        String first = name.substring(0, 1);
        return first.toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list given at construction, kept by reference. Changes to that
        // list show in rows only after a notify call.
        return mContacts.size();
    }

    /**
     * Caches the row views once per inflated row. Each bind call replaces the text, the image
     * request and both click listeners, so nothing from the previous contact stays wired.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName, txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.txtName);
            txtNumber = view.findViewById(R.id.txtNumber);
            ivProfile = view.findViewById(R.id.ivProfile);
            detailedLayout = view.findViewById(R.id.detailLayout);
        }

        public void bind(Contact contact, final String section, final int position, boolean isSectionVisible) {
            mName.setText(contact.getDisplayName());
            String number = "";
            // The formatted number wins when it is non-null and non-empty; otherwise the raw phone
            // number is shown.
            if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase(""))
                number = contact.getFormattedNumber();
            else
                number = contact.getPhoneNumber();
            txtNumber.setText(number);

            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals(""))
            {
                String photoUrl = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0)
                    photoUrl = contact.getStrPhoto();

                // into() binds the load to ivProfile, so a rebind cancels it and the listener
                // callbacks run on the main thread. Returning false keeps Glide's default handling.
                Glide.with(mContext).load(photoUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Posting defers the tile until Glide has finished its own failure
                        // handling on ivProfile, which could otherwise replace a tile set from
                        // inside the callback.
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the holder was recycled to another position, or to none, the
                                // tile is skipped so it is not drawn onto a different contact's
                                // row.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String[] nameArray = contact.getDisplayName().split(" ");
                                        setProfileTile(nameArray, position, ContactViewHolder.this);
                                    } else
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                } catch (Exception i) {
                                    // Any failure while splitting the name or building the tile
                                    // falls back to the default user icon.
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
                // Reached for a photo that is null or empty. A non-null photo still goes through
                // Glide with the same failure fallback, while a null one builds the tile from the
                // display name at once.
                try {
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
                                                String[] nameArray = contact.getDisplayName().split(" ");
                                                setProfileTile(nameArray, position, ContactViewHolder.this);
                                            } else
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                        } catch (Exception i) {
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
                        if (contact.getDisplayName() != null) {
                            String[] nameArray = contact.getDisplayName().split(" ");
                            setProfileTile(nameArray, position, ContactViewHolder.this);
                        } else
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);


                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The intent carries "From" set to "Contact", the contact ID, the raw phone number and
            // the position captured at bind time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
            // Starts the same profile screen with the same extras as the avatar click. A change to
            // the extras has to be made in both listeners to keep the two taps alike.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    // Fallback avatar: an image tile for numbers, otherwise a tile with the initials.
    private void setProfileTile(String[] nameArray, int position, ContactViewHolder holder) {
        // The name is split on single spaces. "Jane Doe" gives the tile "JD". "+1 202" starts with
        // '+' and gets the image tile. A name of only spaces splits to an empty array and gets the
        // default icon at the end.
        if (nameArray.length > 0) {
            try {
                // When the first token is empty, as for a name starting with a space, no branch
                // below runs and the view keeps its previous image.
                if (nameArray[0].length() > 0) {
                    char firstChar = nameArray[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            // The row position as a string, such as "0", is the key passed to the
                            // provider. The bitmap is set directly rather than through Glide.
                            Bitmap tile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile = null;

                        // Only the first two tokens count, so "Mary Ann Lee" gives "MA". A
                        // single-token name such as "Cher" goes to the next branch and gets "C",
                        // since the first token is known to be non-empty here.
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            String firstLetter = String.valueOf(nameArray[0].charAt(0));
                            String lastLetter = String.valueOf(nameArray[1].charAt(0));
                            String initials = firstLetter + lastLetter;
                            letterTile = letterTileProvider.getLetterTile(initials, position + "", tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            String firstCharName = String.valueOf(nameArray[0].charAt(0));
                            letterTile = letterTileProvider.getLetterTile(firstCharName, position + "", tileSize, tileSize);
                        } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1] = nameArray[1].replaceAll(" ", "");
                            String lastCharName = String.valueOf(nameArray[1].charAt(0));
                            letterTile = letterTileProvider.getLetterTile(lastCharName, position + "", tileSize, tileSize);
                        } else {
                            letterTile = letterTileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        // Going through Glide ties the tile to the view's request, so an earlier
                        // Glide load on ivProfile is cleared rather than landing over the tile.
                        Glide.with(mContext).load(letterTile).into(holder.ivProfile);
                    }
                }
            } catch (Exception e) {
                // Indexing or tile-building errors leave the row with the default user icon.
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
    }
}
