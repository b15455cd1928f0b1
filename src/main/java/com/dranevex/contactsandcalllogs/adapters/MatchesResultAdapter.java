/*
 * Binds a list of matched contacts to rows inside an AlertDialog. Each row shows a name, a number,
 * an avatar and a call button. onBindViewHolder picks the number to show and then either loads the
 * contact's photo through Glide or goes to setProfileTile, which draws a fallback tile. A failed
 * photo load also ends in setProfileTile, posted back to the row's image view. The tile provider
 * and the tile size in pixels are set up once in the constructor and shared by all rows. Tapping
 * the call icon places the call and then closes the dialog passed in at construction.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.customViews.CustomTextView;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchesResultAdapter extends RecyclerView.Adapter<MatchesResultAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Contact> matchesResult;
    private AlertDialog matchesAlertDialog;
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    /**
     * The dialog is kept only so a call click can close it. tileSize is read once as a pixel size
     * from the dimension resource, so every tile built for this list has the same width and
     * height.
     */
    public MatchesResultAdapter(Context mContext, ArrayList<Contact> matchesResult, AlertDialog matchesAlertDialog) {
        this.mContext = mContext;
        this.matchesResult = matchesResult;
        this.matchesAlertDialog = matchesAlertDialog;
        tileProvider = new LetterTileProvider(mContext);
        Resources r = mContext.getResources();
        tileSize = r.getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public MatchesResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false keeps the row's XML layout params,
        // while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.matches_result_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Contact contact = matchesResult.get(position);
        holder.txtUserName.setText(contact.getDisplayName());

        // The formatted number is shown when it is non-null and non-empty; otherwise the raw phone
        // number is shown as is. A contact with a null formatted number and phone number 5551234
        // shows 5551234.
        String number = "";
        if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase(""))
            number = contact.getFormattedNumber();
        else
            number = contact.getPhoneNumber();

        holder.txtUserPhoneNumber.setText(number);

        // A non-empty photo string is loaded as given. If the load fails, a tile is built from the
        // display name in place of the photo.
        if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals(""))
        {
            String photoUrl = "";

            if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0)
                photoUrl = contact.getStrPhoto();

            // into() binds the load to the row's image view, so a rebind cancels it and the
            // callbacks run on the main thread. Returning false leaves Glide's own handling in
            // place.
            Glide.with(mContext).load(photoUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Posting defers the tile until Glide has finished its own failure handling on
                    // the target, which could otherwise overwrite a tile set straight from this
                    // callback.
                    holder.imgUserProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are recycled, so by the time the posted task runs this holder
                            // may show another contact or none at all. getAdapterPosition() then
                            // differs from the captured position, and the tile is skipped rather
                            // than painted onto the wrong row.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            try {
                                if (contact.getDisplayName() != null) {
                                    String[] nameArray = contact.getDisplayName().split(" ");
                                    setProfileTile(nameArray, position, holder);
                                } else
                                    holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                            } catch (Exception i) {
                                // Any exception while splitting the name or building the tile
                                // leaves the row with the default user icon.
                                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.imgUserProfile.setImageDrawable(resource);
                    return false;
                }
            }).into(holder.imgUserProfile);
        } else {
            // This branch runs for a photo that is null or empty. A non-null photo is still handed
            // to Glide with the same fallback listener, while a null photo goes straight to the
            // tile built from the display name.
            try {
                if (contact.getStrPhoto() != null) {
                    Glide.with(mContext).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.imgUserProfile.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    try {
                                        if (contact.getDisplayName() != null) {
                                            String[] nameArray = contact.getDisplayName().split(" ");
                                            setProfileTile(nameArray, position, holder);
                                        } else
                                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                                    } catch (Exception i) {
                                        holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.imgUserProfile.setImageDrawable(resource);
                            return false;
                        }
                    }).into(holder.imgUserProfile);
                } else {
                    if (contact.getDisplayName() != null) {
                        String[] nameArray = contact.getDisplayName().split(" ");
                        setProfileTile(nameArray, position, holder);
                    } else
                        holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        // The call uses the raw phone number, not the formatted one shown in the row. dismiss()
        // comes after makeCall, so if makeCall throws, the exception is printed and the dialog
        // stays open.
        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CommonUtils.makeCall(mContext, contact.getPhoneNumber());
                    MatchesResultAdapter.this.matchesAlertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Fallback avatar: an image tile for numbers, otherwise a tile with the initials.
    private void setProfileTile(String[] nameArray, int position, ViewHolder holder) {
        // The name is split on single spaces. "Jane Doe" gives ["Jane", "Doe"] and the tile "JD".
        // "+44 20" starts with '+' and gets the image tile. A name made only of spaces splits to
        // an empty array and gets the default icon at the end.
        if (nameArray.length > 0) {
            try {
                // When the first token is empty, as for a name that starts with a space, none of
                // the branches below run and the view keeps whatever image it already had.
                if (nameArray[0].length() > 0) {
                    char firstChar = nameArray[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            // The row position as a string, such as "3", is the key passed to the
                            // provider. This bitmap is set on the view directly, without Glide.
                            Bitmap tile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.imgUserProfile.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile = null;

                        // Only the first two tokens count, so "Mary Ann Lee" gives "MA". The first
                        // token is already known to be non-empty here, so a single-token name such
                        // as "Cher" takes the next branch and gets "C".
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
                        // Loading the bitmap through Glide ties it to the view's request, so an
                        // earlier Glide load on this view is cleared instead of finishing on top
                        // of the tile.
                        Glide.with(mContext).load(letterTile).into(holder.imgUserProfile);
                    }
                }
            } catch (Exception e) {
                // Indexing or tile-building errors fall back to the default user icon.
                e.printStackTrace();
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else
            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list given at construction, which the adapter keeps by
        // reference. Rows update after changes to that list only once a notify method is called.
        return matchesResult.size();
    }

    /**
     * Holds the four row views, looked up once when the row is inflated, so binding does no view
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgCall;
        private CircleImageView imgUserProfile;
        private CustomTextView txtUserName, txtUserPhoneNumber;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCall = itemView.findViewById(R.id.imgCall);
            imgUserProfile = itemView.findViewById(R.id.imgUserProfile);
            txtUserName = itemView.findViewById(R.id.txtName);
            txtUserPhoneNumber = itemView.findViewById(R.id.txtPhoneNumber);
        }
    }
}
