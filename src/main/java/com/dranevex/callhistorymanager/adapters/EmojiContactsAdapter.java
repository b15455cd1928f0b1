/*
 * Shows a list of contacts in a RecyclerView, each row with a name, a phone number, an avatar and,
 * on the first row of each starting letter, a letter header. fillSections scans the list once to
 * record where each upper-cased first letter first appears, and every bind compares the row
 * position with that record, so the record must be rebuilt whenever the list changes, as setData
 * does before notifying. The avatar comes from the contact's photo through Glide, falling back to
 * a LetterTileProvider tile, then to a default icon. Avatar taps open UserProfileActivity; detail
 * taps go to an optional ItemClickListener.
 */
package com.dranevex.callhistorymanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Upper-cased first letter of a display name mapped to the first list position that has that
     * letter; rebuilt by fillSections and read on every bind.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * Shared provider, used only for names that start with a digit or '+'; other names get a fresh
     * provider in setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from R.dimen.letter_tile_size and used for both
     * sides of every generated tile.
     */
    private final int tileSize;
    /**
     * The section letters as a sorted array, filled alongside mSectionList by fillSections.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;

    private ItemClickListener itemClickListener;

    /**
     * The list is kept by reference. fillSections runs last because it reads mContacts, so the
     * index matches the list before the first bind.
     */
    public EmojiContactsAdapter(Context pContext, ArrayList<Contact> pItems) {
        this.mContacts = pItems;
        this.mContext = pContext;
        tileProvider = new LetterTileProvider(mContext);
        Resources resources = mContext.getResources();
        tileSize = resources.getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Rebuilds the map from each upper-cased first letter to the first index that uses it. Null and
     * empty names are skipped. The map keeps list order, while mSectionList is sorted separately.
     * For example, "anna", "Bob", "alex" gives A→0 and B→1, so row 2 gets no header.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();
        for (int pos = 0; pos < mContacts.size(); pos++) {
            String pItem = mContacts.get(pos).getDisplayName();
            // each starting letter maps to the first position that uses it
            if (pItem != null && pItem.length() > 0) {
                String key = pItem.substring(0, 1).toUpperCase();
                if (!mMapIndex.containsKey(key)) {
                    mMapIndex.put(key, pos);
                }
            }
        }
        // The key set is in first-appearance order, so it is copied to a new list and sorted
        // there, leaving mMapIndex in list order; keys B, A give A, B in mSectionList and
        // mSections.
        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * The index is rebuilt before notifyDataSetChanged, since rebinding against the old map would
     * put headers on the wrong rows.
     */
    public void setData(ArrayList<Contact> pItems) {
        this.mContacts = pItems;
        fillSections();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder contactViewHolder, int i) {
        Contact pItem = getItem(i);
        // A null or empty name gets "" here, which containsKey rejects, so such a row never shows
        // a header.
        String section = getSection(pItem);
        // The header is shown only when this row's index equals the index stored for its letter.
        // mMapIndex.get returns an Integer, which is unboxed for the comparison once the letter is
        // known to be in the map.
        contactViewHolder.bind(pItem, section, i, mMapIndex.containsKey(section) && mMapIndex.get(section) == i);
    }

    /**
     * Computes a row's section key with the same rule fillSections uses, so the two agree; null or
     * empty names give "", which fillSections never stores.
     */
    private String getSection(Contact pItem) {
        String name = pItem.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    private Contact getItem(int i) {
        return this.mContacts.get(i);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Builds the fallback avatar from the name split on spaces. A first word starting with a digit
     * or '+' gets getImageTile; otherwise the initials of the first two words, or the first word's
     * initial alone, go to getLetterTile. Both use the row position as text for the key, e.g. "4"
     * for row 4. So "John Smith" gives "JS", "Madonna" gives "M" and "+1 555" gives an image tile.
     * Any exception, and an empty array, fall back to ic_user_default_white.
     */
    private void setProfileTile(String[] nameWords, int position, ContactViewHolder pHolder){
        if (nameWords.length > 0) {
            try {
                if (nameWords[0].length() > 0) {
                    char c = nameWords[0].charAt(0);
                    if ((('0' <= c && c <= '9') || c == '+')) {
                        try {
                            Bitmap letterTile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            pHolder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider provider = new LetterTileProvider(mContext);
                        Bitmap bitmap = null;
                        if (nameWords.length >= 2 && nameWords[0].length() > 0 && nameWords[1].length() > 0) {
                            bitmap = provider.getLetterTile(String.valueOf(nameWords[0].charAt(0)) + String.valueOf(nameWords[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (nameWords[0] != null && nameWords[0].length() > 0) {
                            bitmap = provider.getLetterTile(String.valueOf(nameWords[0].charAt(0)), ""+position, tileSize, tileSize);
                        } else if (nameWords[1] != null && nameWords[1].length() > 0) {
                            nameWords[1] = nameWords[1].replaceAll(" ", "");
                            bitmap = provider.getLetterTile(String.valueOf(nameWords[1].charAt(0)), ""+position, tileSize, tileSize);
                        } else {
                            bitmap = provider.getLetterTile("##","" + position, tileSize, tileSize);
                        }
                        // The bitmap goes through Glide rather than setImageBitmap, so it replaces
                        // any request Glide still holds for ivProfile.
                        Glide.with(mContext).load(bitmap).into(pHolder.ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds one row's views, looked up once in the constructor, and refills them for each contact
     * in bind.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivFavorite = itemView.findViewById(R.id.icnFavorite);
            detailedLayout = itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * Fills the row for pItem: name, header text and its visibility from showSection, the
         * phone number and the avatar, then the click listeners. Every view is set on each call,
         * visibilities included, since a recycled holder still carries the last row's state.
         */
        public void bind(Contact pItem, String pSection, final int position, boolean showSection) {
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(pSection);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The starred flag is stored on the header view as the text "true" or "false".
            mSectionName.setTag(""+pItem.isStarred());
            // The favorite icon shows only on row 0, and only when that contact is starred; every
            // other row hides it.
            if (position == 0 && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            }else{
                ivFavorite.setVisibility(View.GONE);
            }
            // Prefers the formatted number; a null or empty one falls back to getPhoneNumber.
            String strPhone = pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")? pItem.getFormattedNumber() : pItem.getPhoneNumber();
            txtNumber.setText(strPhone);
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                final String photoUrl;

                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    photoUrl = pItem.getStrPhoto();
                } else {
                    photoUrl = "";
                }

                // into() binds the request to ivProfile, so a rebind cancels it and the callbacks
                // run on the main thread. The tile on failure is posted, since no load may start
                // inside a callback. Returning false leaves Glide's own handling in place.
                Glide.with(mContext)
                        .load(photoUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ivProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder may have been rebound to another row by the
                                        // time this runs; the check stops a late failure from
                                        // drawing this contact's tile over the new row. While a
                                        // layout is pending, getAdapterPosition returns
                                        // NO_POSITION, which also skips the tile.
                                        if (ContactViewHolder.this.getAdapterPosition() != position) {
                                            return;
                                        }
                                        try {
                                            if (pItem.getDisplayName() != null) {
                                                // When the photo fails to load, the display name is
                                                // split on spaces to build the initials tile.
                                                String[] nameWords = pItem.getDisplayName().split(" ");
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
                                // Sets the drawable directly, and returning false lets Glide also
                                // hand it to the target.
                                ivProfile.setImageDrawable(resource);
                                return false;
                            }
                        }).into(ivProfile);
            } else {
                try {
                    // Reached when the photo string is null or empty. An empty string still goes
                    // to Glide with the same listener, so if that load fails the posted callback
                    // builds the tile; a null one builds the tile right away below.
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        ivProfile.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same stale-row check as in the branch above.
                                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                                    return;
                                                }
                                                try {
                                                    if (pItem.getDisplayName() != null) {
                                                        String[] nameWords = pItem.getDisplayName().split(" ");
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
                    } else if (pItem.getDisplayName() != null) {
                        String[] nameWords = pItem.getDisplayName().split(" ");
                        setProfileTile(nameWords, position, ContactViewHolder.this);
                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e1) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // A new listener is set on each bind, replacing the recycled holder's old one. It
            // captures pItem and the bound position, which is sent as the "position" extra with
            // the contact ID and raw phone number.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after binding still
                    // applies, and with none set the tap does nothing.
                    if (itemClickListener != null){
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });
        }
    }

    /**
     * Passing null stops detail taps from being forwarded.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the contact's photo string, raw phone number, display name and the row position
     * captured at bind time.
     */
    public interface ItemClickListener{
        void onItemClickListener(String strPhoto, String phoneNumber, String displayName, int position);
    }
}
