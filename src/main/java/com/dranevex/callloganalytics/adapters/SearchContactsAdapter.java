/*
 * Binds contact search results into rows showing a name, a number and a profile image, and opens
 * UserProfileActivity when the image or the detail area is tapped. ContactViewHolder.bind does the
 * per-row work: it fills the text and loads the photo string through Glide. When there is no photo
 * or the load fails, bind calls the adapter's setProfileTile to draw an initials tile, a
 * position-keyed image tile or a default icon. The LetterTileProvider and the square tile size are
 * created once in the constructor and shared by every row.
 */
package com.dranevex.callloganalytics.adapters;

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
import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callloganalytics.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    private ArrayList<Contact> mContacts = new ArrayList<Contact>();
    private Context mContext;
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both the width and the height of each
     * tile.
     */
    private final int tileSize;

    public SearchContactsAdapter(Context context,ArrayList<Contact> mContacts) {
        this.mContacts=mContacts;
        this.mContext=context;
        this.tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = getItem(position);
        // The section letter and a header flag of false are computed for every row and passed to
        // bind.
        String section = getSection(contact);
        boolean showHeader = false;
        holder.bind(contact, section, position, showHeader);
    }

    private String getSection(Contact contact) {
        // Takes the first character in upper case, e.g. "alice" gives "A". A null or empty display
        // name gives "".
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * A viewholder for one search result row
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row views are looked up once in the constructor, and bind reuses them each time the
         * holder is recycled.
         */
        private final TextView mName,txtNumber;
        private final LinearLayout detailedLayout;
        private final ImageView ivProfile;

        public ContactViewHolder(final View itemView) {
            super(itemView);
            this.mName = itemView.findViewById(R.id.txtName);
            this.txtNumber = itemView.findViewById(R.id.txtNumber);
            this.ivProfile = itemView.findViewById(R.id.ivProfile);
            this.detailedLayout = itemView.findViewById(R.id.detailLayout);

        }

        /**
         * Bind the contact's name, number and photo to the row
         */

        public void bind(final Contact pItem, final String pSection, final int position, final boolean pHeaderVisible) {
            mName.setText(pItem.getDisplayName());
            // Shows the formatted number, falling back to the raw phone number when the formatted
            // one is null or empty.
            String s = (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) ? pItem.getFormattedNumber() : pItem.getPhoneNumber();
            txtNumber.setText(s);

            // A non-empty photo string is loaded by Glide, with a listener that falls back to a
            // name tile on failure.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {

                String userImage = "";
                if( pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0 ){
                    userImage = pItem.getStrPhoto();
                }
                Glide.with(mContext).load(userImage).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Posted to the image view so the fallback runs on the UI thread after
                        // Glide's callback has returned.
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // The position captured at bind time is compared with the holder's
                                // current adapter position. If the holder now shows another row,
                                // the fallback is dropped so it cannot paint over that row's
                                // image.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        String[] separated = pItem.getDisplayName().split(" ");
                                        setProfileTile(separated, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception exception) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });
                        // Returning false lets Glide still apply its own failure handling to the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the drawable directly, and returning false lets Glide deliver it to
                        // the view as well.
                        ivProfile.setImageDrawable(resource);
                        return false;
                    }
                }).into(ivProfile);
            } else {
                try {
                    // In this branch the photo string is null or empty. An empty one still goes
                    // through Glide with the same fallback; a null one draws the name tile
                    // straight away.
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ivProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ContactViewHolder.this.getAdapterPosition() != position) {
                                            return;
                                        }
                                        try {
                                            if (pItem.getDisplayName() != null) {
                                                String[] separated = pItem.getDisplayName().split(" ");
                                                setProfileTile(separated, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception exception) {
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
                        if (pItem.getDisplayName() != null) {
                            String[] name = pItem.getDisplayName().split(" ");
                            setProfileTile(name, position, this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while choosing the image leaves the default user icon.
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The photo and the detail area both open the same profile screen with the contact ID,
            // the raw phone number and the position bound at this time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",pItem.getContactID());
                    intent.putExtra("contactNumber",pItem.getPhoneNumber());
                    // This is the position from bind, which can differ from the current adapter
                    // position if the list has changed since.
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::"+ pItem.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",pItem.getContactID());
                    intent.putExtra("contactNumber",pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }


    }

    /**
     * Chooses the fallback image from a display name split on single spaces. A first word starting
     * with a digit or '+' gets an image tile keyed by the row position. Any other first word gets
     * a letter tile of up to two initials: "Mary Jones" gives "MJ" and "Cher" gives "C". An empty
     * array gets the default icon, and an empty first word, as from a leading space, leaves the
     * image unchanged.
     */
    private void setProfileTile(String[] separated, final int position, ContactViewHolder holder) {
        if (separated.length > 0) {
            try {
                if (separated[0].length() > 0) {
                    char firstChar = separated[0].charAt(0);
                    boolean valid = false;
                    if ('0' <= firstChar && firstChar <= '9') {
                        valid = true;
                    } else if (firstChar == '+') {
                        valid = true;
                    }
                    if (valid) {
                        try {
                            // The position string is the tile key, so the tile follows the row
                            // index rather than the contact.
                            final Bitmap letterTile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }


                    } else {

                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        final Bitmap bitmap;

                        // Needs the first two words to be non-empty. "Ann  Lee" with a double
                        // space splits to "Ann", "" and "Lee", so this test fails and the next
                        // branch yields "A".
                        if (separated.length >= 2 && separated[0].length() > 0 && separated[1].length() > 0) {
                            String letter = String.valueOf(separated[0].charAt(0)) + String.valueOf(separated[1].charAt(0));
                            bitmap = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        } else if (separated[0] != null && separated[0].length() > 0) {
                            String letter = String.valueOf(separated[0].charAt(0));
                            bitmap = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        } else if (separated[1] != null && separated[1].length() > 0) {
                            String letter = separated[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(letter.charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The letter tile bitmap is passed through Glide into the view, while the
                        // image tile above is set on the view directly.
                        Glide.with(mContext).load(bitmap).into(holder.ivProfile);
                    }
                }
            } catch (Exception e) {
                // Any failure in tile creation is printed and leaves the default user icon in
                // place.
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

}
