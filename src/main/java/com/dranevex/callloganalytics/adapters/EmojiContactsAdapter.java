/*
 * Shows contacts in a RecyclerView with alphabetical section headers, a number line, a profile
 * image and two click actions. fillSections builds mMapIndex, which maps each first letter to the
 * first list index whose display name starts with it, and onBindViewHolder shows a row's section
 * label only at that index. Profile images load through Glide. When loading fails or there is no
 * photo, setProfileTile draws a tile from the name's initials, or a position-keyed image tile for
 * names starting with a digit or '+'. The list must be swapped through setData so the index is
 * rebuilt before rows rebind.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Shared provider for number-like names. setProfileTile builds a separate provider for letter
     * tiles.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension.
     */
    private final int tileSize;
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Maps each first letter to the first adapter position that carries it, in list order. This is
     * the only index consulted while binding.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private EmojiContactsAdapter.ItemClickListener itemClickListener;

    public EmojiContactsAdapter(Context context, ArrayList<Contact> contactList) {
        this.mContacts = contactList;
        this.mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Walks the list once and uppercases each first character. Example: "anna", "Adam", "Bob" give
     * A->0 and B->2, so labels appear at rows 0 and 2 only. Null names and names shorter than two
     * characters add no entry.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();

        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            if (name != null && name.length() > 1) {
                String mapString = name.substring(0, 1).toUpperCase();
                if (!mMapIndex.containsKey(mapString)) {
                    mMapIndex.put(mapString, i);
                }
            }
        }

        // The letters are also copied into mSectionList and mSections and sorted alphabetically,
        // while mMapIndex keeps list order.
        Set<String> sectionLetters = mMapIndex.keySet();

        mSectionList = new ArrayList<>(sectionLetters);

        Collections.sort(mSectionList);

        mSections = new String[mSectionList.size()];

        mSectionList.toArray(mSections);


    }

    public void setData(ArrayList<Contact> data) {
        this.mContacts = data;
        // Rebuilding the index before notifying keeps the section starts in step with the new
        // list. Otherwise labels would land on the old list's positions.
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = getItem(position);

        // getSection uppercases the first character the same way fillSections does, so the key
        // matches mMapIndex.
        String section = getSection(contact);

        Integer sectionStart = mMapIndex.get(section);
        // An empty key, or a letter whose names were all skipped by fillSections, finds no start
        // and gets no label.
        boolean showSectionLabel = sectionStart != null && sectionStart == position;

        holder.bind(contact, section, position, showSectionLabel);
    }

    /**
     * A null or empty display name gives "".
     */
    private String getSection(Contact contact) {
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

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mSectionName;
        private final TextView mName;
        private final ImageView ivProfile;
        private final TextView txtNumber;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * Every view is set on each call, in both its visible and gone cases, because holders are
         * recycled between rows.
         */
        public void bind(final Contact contact, String section, final int position, boolean isSectionHeader) {
            mName.setText(contact.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(isSectionHeader ? View.VISIBLE : View.GONE);

            // The tag carries the starred flag as the text "true" or "false".
            mSectionName.setTag("" + contact.isStarred());
            // The favorite icon appears only on the first row, and only when that contact is
            // starred.
            if (position == 0 && contact.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            // The formatted number is used when it is non-null and non-empty. Otherwise the raw
            // phone number is shown.
            String number = contact.getFormattedNumber() != null
                    && !contact.getFormattedNumber().equalsIgnoreCase("") ? contact.getFormattedNumber()
                    : contact.getPhoneNumber();
            txtNumber.setText(number);

            // A non-empty photo string is loaded. If loading fails, a tile is built from the
            // display name's space-separated parts, and any exception shows the default icon.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

                String strProfileUrl = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    strProfileUrl = contact.getStrPhoto();
                }
                // into() binds the load to ivProfile; the tile on failure is posted, since no load
                // may start inside a callback. Returning false leaves Glide's own handling in
                // place.
                Glide.with(mContext).load(strProfileUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the posted task runs, the holder may have been
                                // rebound to another row. A changed adapter position means this
                                // tile belongs elsewhere, so it is dropped.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {

                                    if (contact.getDisplayName() != null) {
                                        String[] splited = contact.getDisplayName().split(" ");

                                        setProfileTile(splited, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    // Any exception while splitting the name or drawing the tile
                                    // falls back to the default icon.
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false afterwards still lets into() set the same drawable on
                        // ivProfile.
                        ivProfile.setImageDrawable(resource);
                        return false;
                    }
                }).into(ivProfile);


            } else {
                try {
                    // Here the photo string is null or empty. An empty string is still handed to
                    // Glide with the same failure listener as above, while null draws the tile
                    // directly.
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
                                                String[] splited = contact.getDisplayName().split(" ");

                                                setProfileTile(splited, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {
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
                            String[] splited = contact.getDisplayName().split(" ");

                            setProfileTile(splited, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }


            }

            // Opens UserProfileActivity for this contact. The extras carry the contact ID, the
            // phone number and the bound position, with "From" set to "Contact".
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

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the details area are forwarded only when a listener was registered
                    // through setItemClickListener. Otherwise they do nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);
                    }
                }
            });

        }
    }

    /**
     * splited is the display name split on single spaces, and i is the row position, used as the
     * tile's key string. Example: "John Smith" gives the letter tile "JS" and "Madonna" gives "M".
     * "+1 555" bound at position 3 takes the image tile keyed "3". If the first part is empty, as
     * for a name starting with a space, no image is set. Any exception shows the default icon.
     */
    private void setProfileTile(String[] splited, int i, ContactViewHolder holder) {
        if (splited.length > 0) {
            try {
                if (splited[0].length() > 0) {
                    char c = splited[0].charAt(0);
                    // A digit or '+' as the first character marks the name as a number, which has
                    // no initials to draw.
                    if (('0' <= c && c <= '9') || c == '+') {

                        try {

                            Bitmap bm = tileProvider.getImageTile(i + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bm);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                        }
                    } else {
                        LetterTileProvider ltp = new LetterTileProvider(mContext);
                        Bitmap bm;
                        if (splited.length >= 2 && splited[0].length() > 0 && splited[1].length() > 0) {

                            bm = ltp.getLetterTile(String.valueOf(splited[0].charAt(0)) + String.valueOf(splited[1].charAt(0)), "" + i, tileSize, tileSize);
                        } else if (splited[0] != null && splited[0].length() > 0) {

                            bm = ltp.getLetterTile(String.valueOf(splited[0].charAt(0)), "" + i, tileSize, tileSize);
                        } else if (splited[1] != null && splited[1].length() > 0) {
                            String s = splited[1];
                            s = s.replaceAll(" ", "");
                            bm = ltp.getLetterTile(String.valueOf(splited[1].charAt(0)), "" + i, tileSize, tileSize);
                        } else {
                            bm = ltp.getLetterTile("##", "" + i, tileSize, tileSize);
                        }
                        // The tile bitmap goes through Glide rather than setImageBitmap, so it
                        // replaces any earlier Glide request on ivProfile.
                        Glide.with(mContext).load(bm).into(holder.ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Registers the receiver for detail-area clicks. Passing null stops forwarding.
     */
    public void setItemClickListener(EmojiContactsAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped contact's photo string, phone number, display name and row position.
     */
    public interface ItemClickListener {
        void onItemClickListener(String strPhoto, String strNumber, String name, int position);
    }
}
