/*
 * Fills a RecyclerView of contact search results. Each row shows the name, a number and an avatar,
 * and tapping the avatar or the details area opens UserProfileActivity for that contact.
 * onBindViewHolder hands the contact and its first-letter section to ContactViewHolder.bind, which
 * writes the text, picks the avatar and sets both click listeners. The avatar comes from a Glide
 * load of the contact's photo string. When that string is null or the load fails, setProfileTile
 * draws a name-based tile instead, with a default user icon as the last resort. The list and
 * context are given at construction, and the tile size and provider are read once there and shared
 * by all rows.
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

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {
    /**
     * Backing list, kept by reference; getItem and getItemCount read it directly.
     */
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Pixel width and height of every generated tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;
    /**
     * Shared provider for number-style image tiles; letter tiles use a fresh provider on each
     * call.
     */
    private final LetterTileProvider tileProvider;

    public SearchContactsAdapter(Context context, ArrayList<Contact> contacts) {
        mContacts = contacts;
        mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout root's layout_ attributes are dropped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int i) {
        final Contact contact = getItem(i);
        // The section comes from getSection, and sticky is always passed as false from here.
        viewHolder.bind(contact, getSection(contact), i, false);

    }

    /**
     * This takes the first character in upper case, so "anna" gives "A". A null or empty display
     * name gives "".
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, as ArrayList.get does.
     */
    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * An inner (non-static) class, because bind uses the adapter's mContext and setProfileTile.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txtName);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            detailedLayout = itemView.findViewById(R.id.detailLayout);
        }

        /**
         * Sets the name and number, then the avatar, then the two click listeners. position is the
         * adapter position at bind time, reused both as the tile key and as an intent extra.
         */
        public void bind(final Contact contact, final String section, final int position, boolean sticky) {
            mName.setText(contact.getDisplayName());
            // The formatted number is shown when present; a null or empty one falls back to the
            // raw phone number.
            String number = contact.getFormattedNumber();
            if (contact.getFormattedNumber() == null || contact.getFormattedNumber().equalsIgnoreCase("")) {
                number = contact.getPhoneNumber();
            }
            txtNumber.setText(number);

            // Null or empty photo string. An empty string still goes through Glide, so a failed
            // load draws the tile from the callback. Null draws the tile right away.
            if ((contact.getStrPhoto() == null || contact.getStrPhoto().equals(""))) {
                try {
                    if (contact.getStrPhoto() != null) {
                        // into() binds the load to ivProfile, so a rebind cancels it and these
                        // listeners run on the main thread. Returning false keeps Glide's default
                        // handling.
                        Glide.with(mContext)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Posted so the tile is set after Glide has finished
                                        // applying the failure to ivProfile, which could otherwise
                                        // overwrite it.
                                        ivProfile.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skips drawing if the holder now shows another row
                                                // or is detached (-1); otherwise this contact's tile
                                                // would land on the wrong row.
                                                if (ContactViewHolder.this.getAdapterPosition() != position) {
                                                    return;
                                                }
                                                try {
                                                    if (contact.getDisplayName() != null) {
                                                        String[] splitString = contact.getDisplayName().split(" ");
                                                        // ContactViewHolder.this is required
                                                        // because a bare this here would refer to
                                                        // the Runnable.
                                                        setProfileTile(splitString, position, ContactViewHolder.this);
                                                    } else {
                                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } catch (Exception e2) {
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
                                })
                                .into(ivProfile);
                    } else {
                        if (contact.getDisplayName() != null) {
                            String[] splitString = contact.getDisplayName().split(" ");
                            // Null photo: no load is started, and the tile or default icon is set
                            // while binding.
                            setProfileTile(splitString, position, this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            } else {
                String imgUrl = "";

                // In this branch the photo string is already non-empty, so imgUrl always takes its
                // value.
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    imgUrl = contact.getStrPhoto();
                }
                // Same load and failure fallback as above, so an unreachable or bad photo still
                // ends with a tile.
                Glide.with(mContext)
                        .load(imgUrl)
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
                                            if (contact.getDisplayName() != null) {
                                                String[] splitString = contact.getDisplayName().split(" ");
                                                setProfileTile(splitString, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e2) {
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
                        })
                        .into(ivProfile);
            }
            // Opens the profile screen with From set to "Contact", plus the contact id, the raw
            // phone number and the bind-time position. The listener is replaced on every bind.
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
            // Same intent as the avatar tap, so both the avatar and the details area open the same
            // profile. It first writes the raw number to standard output.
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

    // Number-like names get a plain image tile, other names a tile with their initials.
    private void setProfileTile(String[] splitString, int i, ContactViewHolder viewHolder) {
        // Splits on single spaces: "Anna Lee" gives two tokens and the initials "AL". An all-space
        // name gives an empty array, because split drops trailing empty strings, and gets the
        // default icon.
        if (splitString.length > 0) {
            try {
                if (splitString[0].length() > 0) {
                    char firstChar = splitString[0].charAt(0);
                    // A digit or '+' first means a number-like name. For example, "+44 20" on row
                    // 5 gets an image tile keyed by the string "5", set straight on the view.
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile("" + i, tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                        }
                    } else {
                        LetterTileProvider provider = new LetterTileProvider(mContext);
                        Bitmap bitmap;
                        // Two non-empty tokens give two initials. "Anna  Lee" with a double space
                        // splits to ["Anna", "", "Lee"], so the second token is empty and only "A"
                        // is used.
                        if (splitString.length >= 2 && splitString[0].length() > 0 && splitString[1].length() > 0) {
                            String s = String.valueOf(splitString[0].charAt(0)) + String.valueOf(splitString[1].charAt(0));
                            bitmap = provider.getLetterTile(s, "" + i
                                    , tileSize, tileSize);
                        } else if (splitString[0] != null && splitString[0].length() > 0) {
                            // A single token such as "Anna" gives the initial "A".
                            bitmap = provider.getLetterTile(String.valueOf(splitString[0].charAt(0)), "" + i
                                    , tileSize, tileSize);
                        } else if (splitString[1] != null && splitString[1].length() > 0) {
                            splitString[1].replaceAll(" ", "");
                            bitmap = provider.getLetterTile(String.valueOf(splitString[1].charAt(0)), "" + i
                                    , tileSize, tileSize);
                        } else {
                            bitmap = provider.getLetterTile("##", "" + i
                                    , tileSize, tileSize);
                        }

                        // Loaded through Glide, which also replaces any request still pending on
                        // ivProfile.
                        Glide.with(mContext).load(bitmap).into(viewHolder.ivProfile);
                    }
                }
            } catch (Exception e) {
                // Any failure leaves the default icon rather than whatever the recycled view last
                // showed.
                e.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

        }
    }
}
