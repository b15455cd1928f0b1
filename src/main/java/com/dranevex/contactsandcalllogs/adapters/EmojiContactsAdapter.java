/*
 * A RecyclerView adapter that shows contacts in a sectioned list. Each row has a letter header
 * above the first contact of each upper-cased initial, a number line, a photo or a generated tile,
 * and a star when the first row is starred. fillSections builds the map from each letter to its
 * first index, and the constructor and setData both run it before binding, because
 * onBindViewHolder reads that map to decide which headers show. Photos load through Glide; when
 * the load fails or there is no photo, setProfileTile draws a tile from the name. A tap on the
 * photo opens UserProfileActivity, and a tap on the details row goes to an optional
 * ItemClickListener.
 */
package com.dranevex.contactsandcalllogs.adapters;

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
import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Makes the number tiles in setProfileTile; letter tiles come from a separate provider that is
     * built on each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Width and height in pixels of every generated tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;

    private ItemClickListener itemClickListener;
    private ArrayList<String> mSectionList;
    private String[] mSections;

    /**
     * The key is an upper-cased first letter and the value is the list index of the first contact
     * starting with it. Insertion order follows the list, while the sorted letters live in
     * mSectionList. Example: "bob", "Amy", "Ben" gives B→0 and A→1.
     */
    private LinkedHashMap<String, Integer> mMapIndex;

    public EmojiContactsAdapter(Context mContext, ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Maps each upper-cased first letter to the index of the first contact that has it. Contacts
     * with a null or empty display name get no entry. The sorted letters go into mSectionList and
     * mSections.
     */
    private void fillSections() {
        // A new map is built on every call, so letters from a replaced list do not linger.
        mMapIndex = new LinkedHashMap<>();
        for (int i = 0; i < mContacts.size(); i++) {
            Contact contact = mContacts.get(i);
            String name = contact.getDisplayName();
            if (name != null && name.length() > 0) {
                String ch = name.substring(0, 1).toUpperCase();
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, i);
                }
            }
        }
        Set<String> sectionLetters = mMapIndex.keySet();
        // create a list from the set to sort
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }


    /**
     * Rebuilds the sections before notifying, because binding the new list against the old map
     * would place headers at the old indices.
     */
    public void setData(ArrayList<Contact> contacts) {
        this.mContacts = contacts;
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
        String section = getSection(contact);
        // True only for the first contact of its letter, so the header shows above the first row
        // of each section.
        boolean isFirstInSection = mMapIndex.containsKey(section) && mMapIndex.get(section) == position;
        holder.bind(contact, section, position, isFirstInSection);
    }

    /**
     * Must derive the key exactly as fillSections does, by upper-casing the first character, or
     * lookups in mMapIndex miss. A null or empty name yields "", which fillSections never stores,
     * so such rows show no header.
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
         * Fills one row and sets its click handlers. The position passed in is the bind-time
         * adapter position, and the photo callbacks and click listeners capture it.
         */
        public void bind(Contact contact, String section, int position, boolean isFirstInSection) {
            mName.setText(contact.getDisplayName());
            mSectionName.setText(section);

            mSectionName.setVisibility(isFirstInSection ? View.VISIBLE : View.GONE);
            // The header view's tag carries the starred flag as the text "true" or "false".
            mSectionName.setTag("" + contact.isStarred());

            // The star shows only on the very first row, and only when that contact is starred.
            if (position == 0 && contact.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }
            // Uses the formatted number unless it is null or empty, and falls back to the raw
            // phone number otherwise.
            String contactNumber = contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("") ? contact.getFormattedNumber() : contact.getPhoneNumber();
            txtNumber.setText(contactNumber);

            // This branch handles a missing photo. An empty string still goes through Glide, whose
            // failure callback draws the tile. A null photo with a name draws the tile directly,
            // and a null photo with a null name gets the default icon. Any exception on the way
            // also ends at the default icon.
            if (contact.getStrPhoto() == null || contact.getStrPhoto().equals("")) {
                try {
                    if (contact.getStrPhoto() != null) {
                        Glide.with(mContext).load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Posting queues the tile drawing on the view's message
                                        // queue, so it runs on the UI thread.
                                        ContactViewHolder.this.ivProfile.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // By the time the runnable runs, the holder may have
                                                // been recycled for another row. Its adapter
                                                // position then no longer matches, and this
                                                // contact's tile is not drawn over the new row.
                                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                                    return;
                                                }
                                                try {
                                                    if (contact.getDisplayName() != null) {
                                                        // The name is split on single spaces for
                                                        // setProfileTile; "Ann Lee" becomes ["Ann", "Lee"].
                                                        String[] nameWords = contact.getDisplayName().split(" ");
                                                        setProfileTile(nameWords, position, ContactViewHolder.this);
                                                    } else {
                                                        ContactViewHolder.this.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } catch (Exception ex) {
                                                    ContactViewHolder.this.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            }
                                        });
                                        // Returning false lets Glide carry on with its own failure
                                        // handling before the posted tile is set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Sets the drawable directly, and returning false also
                                        // lets Glide deliver it to the target.
                                        ContactViewHolder.this.ivProfile.setImageDrawable(resource);
                                        return false;
                                    }
                                }).into(ContactViewHolder.this.ivProfile);
                    } else if (contact.getDisplayName() != null) {
                        String[] nameWords = contact.getDisplayName().split(" ");
                        setProfileTile(nameWords, position, this);
                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                // Inside this branch the photo is already non-null and non-empty, so the
                // expression yields it unchanged.
                String photo = contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0 ? contact.getStrPhoto() : "";
                Glide.with(mContext).load(photo)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ContactViewHolder.this.ivProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the same guard against recycled holders as the
                                        // empty-photo path.
                                        if (ContactViewHolder.this.getAdapterPosition() != position) {
                                            return;
                                        }
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                String[] nameWords = contact.getDisplayName().split(" ");
                                                setProfileTile(nameWords, position, ContactViewHolder.this);
                                            } else {
                                                ContactViewHolder.this.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {
                                            ContactViewHolder.this.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ContactViewHolder.this.ivProfile.setImageDrawable(resource);
                                return false;
                            }
                        }).into(ContactViewHolder.this.ivProfile);
            }

            // Listeners are replaced on every bind, so a recycled holder opens the profile of the
            // contact it now shows. The intent carries that contact's ID, raw phone number and
            // bind-time position.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userProfile = new Intent(mContext, UserProfileActivity.class);
                    userProfile.putExtra("From", "Contact");
                    userProfile.putExtra("contactID", contact.getContactID());
                    userProfile.putExtra("contactNumber", contact.getPhoneNumber());
                    userProfile.putExtra("position", position);
                    mContext.startActivity(userProfile);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is optional; with no listener set, the tap does nothing. The
                    // photo string passed on may be null or empty.
                    if (itemClickListener != null)
                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);
                }
            });
        }
    }

    /**
     * Chooses the avatar for a contact without a usable photo. If the first word starts with a
     * digit or '+', the name is treated as a number and gets a number tile keyed by the position
     * string. Otherwise up to two initials make a letter tile. An empty first word, as from a name
     * starting with a space, sets nothing. An empty word array, as from a name of only spaces,
     * gets the default icon, and so does any exception.
     */
    private void setProfileTile(String[] nameWords, int position, ContactViewHolder contactViewHolder) {
        try {
            if (nameWords != null && nameWords.length > 0) {
                String display = nameWords != null ? nameWords[0] : "";
                if (display != null && display.length() > 0) {
                    char c = display.charAt(0);
                    // This test catches display names that are really phone numbers, such as "+12
                    // 34" or "0800".
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap tile = tileProvider.getImageTile(String.valueOf(position), tileSize, tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap tile = null;
                        // Two initials need two non-empty words: "John Smith" gives "JS", while
                        // "John" alone falls to the single-initial branch and gives "J". "John
                        // Smith" with two spaces splits into "John", "", "Smith", so its empty
                        // second word also leads to one initial.
                        if (nameWords != null && nameWords.length >= 2 && nameWords[0].length() > 0 && nameWords[1].length() > 0) {
                            char c1 = nameWords[0].charAt(0);
                            char c2 = nameWords[1].charAt(0);
                            tile = tileProvider.getLetterTile(String.valueOf(c1) + String.valueOf(c2), String.valueOf(position), tileSize, tileSize);
                        } else if (nameWords[0] != null && nameWords[0].length() > 0) {
                            char c1 = nameWords[0].charAt(0);
                            tile = tileProvider.getLetterTile(String.valueOf(c1), String.valueOf(position), tileSize, tileSize);
                        } else if (nameWords[1] != null && nameWords[1].length() > 0) {
                            nameWords[1] = nameWords[1].replaceAll(" ", "");
                            char c2 = nameWords[1].charAt(0);
                            tile = tileProvider.getLetterTile(String.valueOf(c2), String.valueOf(position), tileSize, tileSize);
                        } else {
                            tile = tileProvider.getLetterTile("##", String.valueOf(position), tileSize, tileSize);
                        }

                        // The finished bitmap is handed to Glide, which places it into the image
                        // view.
                        Glide.with(mContext).load(tile).into(contactViewHolder.ivProfile);
                    }
                }
            } else {
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped row's photo string, raw phone number, display name and bind-time
     * position.
     */
    public interface ItemClickListener {
        void onItemClickListener(String url, String cNumber, String cName, int pos);
    }
}
