/*
 * Binds Contact objects to rows that show the name, a phone number, a letter header once per
 * initial, and a profile image. fillSections builds the letter-to-first-index map from the current
 * list. It runs in the constructor, and setData runs it again before the rebind. onBindViewHolder
 * uses that map to decide which row carries a header. The image comes from the contact's photo
 * string through Glide. When that load fails, or there is no photo string, setProfileTile draws a
 * tile from the words of the name instead. Taps on the image open UserProfileActivity, and taps on
 * the detail area go to an optional ItemClickListener.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    /**
     * Shared tile source for number-like names. The letter path in setProfileTile builds its own
     * provider on each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from the letter_tile_size dimension and used as both the width and the
     * height of every tile.
     */
    private final int tileSize;
    /**
     * Sorted array of the section letters, filled by fillSections together with mSectionList.
     */
    private String[] mSections;
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Maps each letter to the index of the first contact that has it. It is rebuilt whenever the
     * list changes and must match mContacts, or headers land on the wrong rows.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private ArrayList<String> mSectionList;
    /**
     * Stays null until setItemClickListener is called. While it is null, taps on a row's detail
     * area do nothing.
     */
    private ItemClickListener itemClickListener;

    public EmojiContactsAdapter(Context ctx, ArrayList<Contact> contacts) {
        mContacts = contacts;
        mContext = ctx;

        tileProvider = new LetterTileProvider(mContext);
        tileSize = ctx.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Must run after mContacts is assigned, because it reads the list to build the section
        // map.
        fillSections();

    }

    /**
     * Maps each upper-cased first letter to the index of the first contact that has it. Example:
     * names "anna", "Bob", "amy" give {A=0, B=1}; "amy" adds nothing because A is already present.
     * Null and empty names are skipped. Headers only group correctly when the contacts arrive
     * already sorted by name; sorting mSectionList does not reorder mMapIndex.
     */
    private void fillSections() {

        // A new map on each call, so letters from a previous list do not carry over into the new
        // one.
        mMapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < mContacts.size(); i++) {
            String contact = mContacts.get(i).getDisplayName();
            if (contact != null && contact.length() > 0) {
                String ch = contact.substring(0, 1);
                ch = ch.toUpperCase();
                // put only if the key does not exist
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, i);

                }

            }
        }
        // Get indexed keys
        Set<String> sectionLetters = mMapIndex.keySet();
        // Create list from set
        mSectionList = new ArrayList<String>(sectionLetters);
        // Sort it
        Collections.sort(mSectionList);
        // Convert to array
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);

    }

    /**
     * Replaces the list, rebuilds the section map and only then notifies. This order makes the
     * rebinds read headers that match the new contacts.
     */
    public void setData(ArrayList<Contact> contacts) {
        mContacts = contacts;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* values on the layout root are not turned into
        // LayoutParams. RecyclerView supplies default params when it attaches the row.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final Contact contact = getItem(position);
        // A null or empty display name gives the section "", which fillSections never records.
        final String section = getSection(contact);
        // showSection is true only on the row whose index was recorded for its letter, so each
        // letter's header appears once. The Integer from the map is unboxed only for a letter
        // that the map holds.
        holder.bind(contact, section, position, mMapIndex.containsKey(section) && mMapIndex.get(section) == position);
    }

    /**
     * Uses the same rule as fillSections, first character upper-cased, so the keys match. Example:
     * "bob" gives "B", which finds B=1 in the map.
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

    /**
     * nameWords holds the words of a name split on spaces. A first word starting with a digit or
     * '+' gets a generic image tile. Otherwise the tile shows initials: "John Smith" gives "JS"
     * and "John" gives "J". Tiles are keyed by position, so a row's tile follows its position, not
     * the contact. Any failure falls back to the default user icon.
     */
    private void setProfileTile(String nameWords[], int position, ContactViewHolder holder) {
        // split(" ") drops trailing empty strings, so a name made only of spaces, such as "  ",
        // gives an empty array and goes straight to the default icon.
        if (nameWords.length > 0) {
            try {
                if (nameWords[0].length() > 0) {
                    boolean isNumeric = false;

                    char c = nameWords[0].charAt(0);
                    // Example: "+44 20" starts with '+' and "911" starts with '9', so both get the
                    // generic image tile rather than initials.
                    if ((c >= '0' && c <= '9') || c == '+') isNumeric = true;

                    if (isNumeric) {
                        try {

                            // The key is the position as text; position 3 gives "3".
                            Bitmap profile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(profile);

                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two initials need both of the first two words to be non-empty. "John
                        // Smith" with two spaces splits into ["John", "", "Smith"], so it gets
                        // only "J".
                        if (nameWords.length >= 2
                                && nameWords[0].length() > 0
                                && nameWords[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(
                                    String.valueOf(nameWords[0].charAt(0))
                                            + String.valueOf(nameWords[1].charAt(0)), "" + position, tileSize,
                                    tileSize);
                        } else if (nameWords[0] != null && nameWords[0].length() > 0) {
                            letterTile = tileProvider.getLetterTile(
                                    String.valueOf(nameWords[0].charAt(0)), "" + position,
                                    tileSize, tileSize);
                        } else if (nameWords[1] != null && nameWords[1].length() > 0) {
                            nameWords[1] = nameWords[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(
                                    String.valueOf(nameWords[1].charAt(0)), "" + position,
                                    tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // Loading through Glide into ivProfile clears any earlier Glide request on
                        // that view before the tile is shown.
                        Glide.with(mContext).load(letterTile).into(holder.ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * A non-static inner class, so bind can call the adapter's setProfileTile and read its
     * itemClickListener.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivFavorite = itemView.findViewById(R.id.icnFavorite);
            detailedLayout = itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * position is the adapter position at bind time. The listeners and posted runnables below
         * keep this value.
         */
        public void bind(final Contact contact, String sectionTitle, final int position, boolean showSection) {

            mName.setText(contact.getDisplayName());
            mSectionName.setText(sectionTitle);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // Stores the starred flag on the header view as the text "true" or "false".
            mSectionName.setTag(contact.isStarred() + "");

            // The star shows only on row 0 and only for a starred contact. Every branch sets
            // visibility, so a recycled row never keeps an old star.
            if (position == 0) {
                if (contact.isStarred()) {
                    ivFavorite.setVisibility(View.VISIBLE);
                } else {
                    ivFavorite.setVisibility(View.GONE);
                }
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String number = "";
            // The formatted number is used when it is non-null and non-empty. Otherwise the raw
            // phone number is shown; a formatted value of "" falls back to getPhoneNumber().
            if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("")) {
                number = contact.getFormattedNumber();
            } else {
                number = contact.getPhoneNumber();
            }
            txtNumber.setText(number);

            // A non-empty photo string is loaded, and a failed load falls back to a tile.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String url = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    url = contact.getStrPhoto();
                } else {
                    url = "";
                }

                // into() binds the load to ivProfile, and the image is also set by hand in the
                // callbacks. Returning false leaves the result to Glide's normal handling as well.
                // On failure, the tile is built from the space-separated words of the display name
                // and posted, since no load may start inside a callback.
                Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the runnable runs, the holder may have been rebound
                                // to another row. If its adapter position no longer matches, the
                                // tile for the old contact is dropped.
                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                    return;
                                }
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String nameWords[] = contact.getDisplayName().split(" ");
                                        setProfileTile(nameWords, position, ContactViewHolder.this);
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
                try {

                    // Here the string can only be "", and Glide gets it with the same failure
                    // handling as above. A null string skips Glide and draws the tile at once.
                    if (contact.getStrPhoto() != null) {
                        String url = contact.getStrPhoto();
                        Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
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
                                                String nameWords[] = contact.getDisplayName().split(" ");
                                                setProfileTile(nameWords, position, ContactViewHolder.this);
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
                        if (contact.getDisplayName() != null) {
                            String nameWords[] = contact.getDisplayName().split(" ");
                            setProfileTile(nameWords, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }


                } catch (Exception e) {
                    // Any exception while starting the load or drawing the tile leaves the default
                    // user icon.
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }


            // Opens UserProfileActivity with From="Contact", the contact ID, the raw phone number
            // and the bound position as extras.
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

            // Forwards the photo string, raw number, display name and bound position. The
            // formatted number shown in txtNumber is not the one passed.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);
                    }
                }
            });

        }
    }

    /**
     * Callback for taps on a row's detail area, registered through setItemClickListener.
     */
    public interface ItemClickListener {
        void onItemClickListener(String photo, String number, String name, int itemPosition);
    }
}
