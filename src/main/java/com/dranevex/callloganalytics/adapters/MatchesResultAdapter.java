/*
 * Binds a list of Contact matches into rows of a dialog, each showing a name, a number, a profile
 * image and a call button. onBindViewHolder fills the text, then loads the photo string through
 * Glide. When there is no usable photo or the load fails, setProfileTile draws an initials tile or
 * a position-keyed image tile, or falls back to a default icon. The LetterTileProvider and the
 * square tile size are made once in the constructor and shared by every bind. Tapping the call
 * button places a call and dismisses the AlertDialog passed in by the caller.
 */
package com.dranevex.callloganalytics.adapters;

import android.content.Context;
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
import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.customViews.CustomTextView;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callloganalytics.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchesResultAdapter extends RecyclerView.Adapter<MatchesResultAdapter.ViewHolder> {

    private Context mContext;
    private AlertDialog matchesAlertDialog;
    /**
     * Replaced by the constructor argument, so the adapter shows the caller's own list object and
     * getItemCount reads its size on each call.
     */
    private ArrayList<Contact> matchesResult = new ArrayList<>();
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from R.dimen.letter_tile_size and used as both the width and the height of
     * every generated tile.
     */
    private final int tileSize;

    public MatchesResultAdapter(Context mContext, ArrayList<Contact> matchesResult,
                                AlertDialog matchesAlertDialog) {
        this.mContext = mContext;
        this.matchesResult = matchesResult;
        this.matchesAlertDialog=matchesAlertDialog;

        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the layout params come from the
        // parent while the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.matches_result_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Contact pItem = matchesResult.get(position);
        holder.txtUserName.setText(pItem.getDisplayName());
        // Prefers the formatted number and falls back to the raw phone number when the formatted
        // one is null or empty.
        String s = (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) ? pItem.getFormattedNumber() : pItem.getPhoneNumber();
        holder.txtUserPhoneNumber.setText(s);

        // A non-empty photo string is loaded by Glide; if the load fails, the listener below
        // rebuilds the image from the display name.
        if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
            String userImage = "";
            if( pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0 ){
                userImage = pItem.getStrPhoto();
            }
            Glide.with(mContext).load(userImage).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Posted to the image view so the tile is drawn on the UI thread after Glide's
                    // callback has returned.
                    holder.imgUserProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may have been recycled for another row while the load
                            // ran; if its adapter position no longer matches the bound position,
                            // the tile is skipped so it cannot overwrite the newer row's image.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            try {
                                if (pItem.getDisplayName() != null) {
                                    String[] separated = pItem.getDisplayName().split(" ");
                                    setProfileTile(separated, position, holder);
                                } else {
                                    holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception exception) {
                                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
                    // Returning false lets Glide still apply its own failure handling to the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Sets the drawable directly, and returning false then lets Glide also deliver
                    // it to the target as usual.
                    holder.imgUserProfile.setImageDrawable(resource);
                    return false;
                }
            }).into(holder.imgUserProfile);
        } else {
            // Reached when the photo string is null or empty.
            try {
                // Only an empty photo string gets here, and it is still passed to Glide with the
                // same failure fallback as above.
                if (pItem.getStrPhoto() != null) {
                    Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.imgUserProfile.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    try {
                                        if (pItem.getDisplayName() != null) {
                                            String[] separated = pItem.getDisplayName().split(" ");
                                            setProfileTile(separated, position, holder);
                                        } else {
                                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception exception) {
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
                    // A null photo skips Glide and draws the name tile at once.
                    if (pItem.getDisplayName() != null) {
                        String[] name = pItem.getDisplayName().split(" ");
                        setProfileTile(name, position, holder);

                    } else {
                        holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            } catch (Exception e) {
                // Any exception while choosing or drawing the image leaves the default user icon.
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        }

        // The call uses the raw phone number, not the formatted one shown in the row.
        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CommonUtils.makeCall(mContext, pItem.getPhoneNumber());
                    // Only reached when makeCall returns normally; if it throws, the exception is
                    // printed and the dialog stays open.
                    matchesAlertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the image for a display name split on single spaces. A first word starting with a
     * digit or '+' gets an image tile keyed by the row position. Any other first word gets a
     * letter tile of up to two initials: "John Smith" gives "JS" and "Madonna" gives "M". An empty
     * array gets the default icon. An empty first word, as from a name with a leading space, sets
     * no image here.
     */
    private void setProfileTile(String[] separated, final int position, ViewHolder holder) {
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
                            // The key is the position as a string, so the tile depends on the row
                            // index, not on the contact.
                            final Bitmap letterTile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.imgUserProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                        }


                    } else {

                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        final Bitmap bitmap;

                        // Both initials need the first two words to be non-empty. "Ann  Lee" with
                        // two spaces splits to "Ann", "" and "Lee", so this test fails and the
                        // next branch gives "A".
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
                        // The letter tile bitmap is loaded into the view through Glide, whereas
                        // the image tile above is set on the view directly.
                        Glide.with(mContext).load(bitmap).into(holder.imgUserProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemCount() {
        return matchesResult.size();
    }

    /**
     * Caches the four views of one matches_result_item row, looked up once per inflated row and
     * reused on every rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgUserProfile;
        private CustomTextView txtUserName, txtUserPhoneNumber;
        private ImageView imgCall;

        public ViewHolder(View itemView) {
            super(itemView);
            imgCall = itemView.findViewById(R.id.imgCall);
            imgUserProfile = itemView.findViewById(R.id.imgUserProfile);
            txtUserName = itemView.findViewById(R.id.txtName);
            txtUserPhoneNumber = itemView.findViewById(R.id.txtPhoneNumber);
        }
    }
}
