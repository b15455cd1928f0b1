/*
 * Binds a list of Contact objects into rows showing name, number, an alphabet header and a profile
 * image, and opens the profile screen or calls a caller-supplied listener on taps. fillSections
 * builds a map from each initial to its first index, and onBindViewHolder uses it to show a header
 * only on the first row of each initial. setData swaps the list and rebuilds that map before
 * refreshing. Images come from the contact's photo string through Glide; with no photo, or when
 * the load fails, setProfileTile draws a tile from the name instead.
 */
package com.dranevex.callmanage.adapters;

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
import com.dranevex.callmanage.R;
import com.dranevex.callmanage.activity.UserProfileActivity;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Uppercase initial mapped to the first list index holding it; rebuilt by fillSections
     * whenever the list changes.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private final int tileSize;
    /**
     * Builds placeholder bitmaps; setProfileTile makes a separate instance for its letter tiles.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Sorted copies of the initials in mMapIndex, as an array and a list; the map itself keeps
     * first-seen order.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Optional; taps on a row's detail area do nothing while it is null.
     */
    private ItemClickListener itemClickListener;

    public EmojiContactsAdapter(Context context, ArrayList<Contact> items) {
        mContacts = items;
        mContext = context;

        tileProvider = new LetterTileProvider(mContext);
        // Tiles are square, this many pixels per side.
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Must run after mContacts is set, since it reads the list to build the header map.
        fillSections();
    }

    /**
     * Maps each uppercase initial to the first index where it occurs, e.g. "anna", "Bob", "alex"
     * gives A->0, B->1. "alex" gets no header of its own, so headers fall into place only when the
     * list is already grouped by initial. Null and empty names are skipped.
     */
    private void fillSections() {
        // preserve insertion order
        mMapIndex = new LinkedHashMap<String, Integer>();
        int size = mContacts.size();

        for (int i = 0; i < size; i++) {
            String displayName = mContacts.get(i).getDisplayName();
            if (displayName != null && displayName.length() > 0) {
                // get the first letter of the name
                String ch = displayName.substring(0, 1).toUpperCase();
                // put to map
                if (!mMapIndex.containsKey(ch))
                    mMapIndex.put(ch, i);
            }
        }

        // convert the section letters into a sorted array
        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    public void setData(ArrayList<Contact> list) {
        mContacts = list;
        // The map has to be rebuilt before notifying, because binding reads it to decide which
        // rows get headers.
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
        final Contact item = getItem(position);

        String section = getSection(item);
        // A header appears only when this row is the index recorded for its initial; a nameless
        // contact gets section "", which is never a map key, so it gets no header. For "Ann",
        // "Amy", "Bob", rows 0 and 2 show A and B.
        holder.bind(item, section, position, mMapIndex.containsKey(section) && mMapIndex.get(section) == position);
    }

    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Same rule as fillSections, so the key computed here matches the map's keys.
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
     * Draws a placeholder avatar from the words of a display name, passing the row position as a
     * string to the tile provider.
     */
    private void setProfileTile(String[] name, int pos, EmojiContactsAdapter.ContactViewHolder holder) {
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char firstNameLetter = name[0].charAt(0);
                    // A name starting with a digit or '+', such as "+1 555", gets getImageTile's
                    // tile instead of a letter tile.
                    if (('0' <= firstNameLetter && firstNameLetter <= '9') || firstNameLetter == '+') {
                        try {
                            Bitmap letterTile = tileProvider.getImageTile(pos + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two non-empty words give two initials, e.g. "John Smith" gives "JS";
                        // "John  Smith" splits into "John", "", "Smith", so it falls back to "J".
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), pos + "", tileSize, tileSize);

                        } else {
                            if (name[0] != null && name[0].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), pos + "", tileSize, tileSize);
                            } else if (name[1] != null && name[1].length() > 0) {
                                name[1].replaceAll(" ", "");
                                letterTile = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), pos + "", tileSize, tileSize);
                            } else {
                                letterTile = tileProvider.getLetterTile("##", pos + "", tileSize, tileSize);
                            }
                        }

                        // Loading through Glide replaces any request Glide still has pending on
                        // this view.
                        Glide.with(mContext)
                                .load(letterTile)
                                .into(holder.ivProfile);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception while building a tile leaves the generic user icon instead.
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile, ivFavorite;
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
         * Fills one row; position is the adapter position at bind time and is reused by the image
         * fallback and both click handlers.
         */
        public void bind(final Contact pItem, final String section, final int position, boolean showSection) {
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);

            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The tag holds "true" or "false" as text, from the starred flag.
            mSectionName.setTag(pItem.isStarred() + "");

            // The favorite star shows only on row 0, and only when that contact is starred.
            if (position == 0 && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }
            String numberText = "";
            // Shows the formatted number when there is one, else the raw phone number.
            if (pItem.getFormattedNumber() == null || pItem.getFormattedNumber().equalsIgnoreCase("")) {
                numberText = pItem.getPhoneNumber();
            } else {
                numberText = pItem.getFormattedNumber();
            }
            txtNumber.setText(numberText);

            if (pItem.getStrPhoto() == null || pItem.getStrPhoto().equals("")) {
                try {
                    // Here the photo is null or empty; an empty string is still handed to Glide,
                    // with the name tile drawn in its failure callback, while null skips Glide and
                    // draws the tile at once.
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        ivProfile.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The holder may have been recycled for another row
                                                // by the time the posted task runs; drawing then
                                                // would put this contact's initials on the wrong
                                                // row.
                                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                                    return;
                                                }
                                                try {
                                                    if (pItem.getDisplayName() != null) {
                                                        // Splitting on single spaces gives the words
                                                        // setProfileTile takes initials from.
                                                        String nameWords[] = pItem.getDisplayName().split(" ");

                                                        setProfileTile(nameWords, position, ContactViewHolder.this);
                                                    } else {
                                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } catch (Exception ex) {
                                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            }
                                        });
                                        // Returning false lets Glide carry on with its normal
                                        // failure handling before the posted fallback is set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The drawable is set directly, and returning false also
                                        // lets Glide deliver it to the target as usual.
                                        ivProfile.setImageDrawable(resource);
                                        return false;
                                    }
                                }).into(ivProfile);

                    } else if (pItem.getDisplayName() != null) {
                        String nameWords[] = pItem.getDisplayName().split(" ");

                        setProfileTile(nameWords, position, ContactViewHolder.this);
                    } else {
                        // A contact with neither photo nor name gets the generic user icon.
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                String strPhoto = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPhoto = pItem.getStrPhoto();
                }
                // A non-empty photo string is loaded; on failure the same position-guarded
                // fallback as above draws the name tile.
                Glide.with(mContext)
                        .load(strPhoto)
                        .listener(new RequestListener<Drawable>() {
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
                                                String nameWords[] = pItem.getDisplayName().split(" ");
                                                setProfileTile(nameWords, position, ContactViewHolder.this);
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
            }

            // Tapping the picture opens the profile screen with the contact's id, number and this
            // row's position.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    // Tells the profile screen the launch came from the contact list.
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Hands photo, number, name and position to the listener set through
                        // setItemClickListener.
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener item) {
        this.itemClickListener = item;
    }

    /**
     * Callback for taps on a row's detail area.
     */
    public interface ItemClickListener {
        void onItemClickListener(String photo, String number, String name, int position);
    }
}
