/*
 * Fills the rows of a RecyclerView list of contact matches shown inside an AlertDialog, and lets a
 * row's call icon place a call and close that dialog. onBindViewHolder writes the name and number,
 * then picks the avatar. It either starts a Glide load of the contact's photo string or, when that
 * string is null, goes straight to setProfileTile. When a Glide load fails, a Runnable posted to
 * the image view calls setProfileTile, which draws a generated tile from the display name, with a
 * default user icon as the last resort. The list, context and dialog are given at construction and
 * shared by all rows; the tile size and the shared tile provider are read once there.
 */
package com.dranevex.callmanage.adapters;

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
import com.dranevex.callmanage.R;
import com.dranevex.callmanage.customViews.CustomTextView;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchesResultAdapter extends RecyclerView.Adapter<MatchesResultAdapter.ViewHolder> {


    /**
     * Backing list, held by reference; the row count and each bound contact are read from it, so
     * changes made to it elsewhere show only when RecyclerView rebinds.
     */
    private ArrayList<Contact> matchesResult;
    private Context mContext;
    /**
     * Pixel size read from the letter_tile_size dimension, used as both width and height of every
     * generated tile.
     */
    private final int tileSize;
    private final LetterTileProvider tileProvider;
    /**
     * Dialog that hosts this list; the call button dismisses it after starting a call.
     */
    private AlertDialog matchesAlertDialog;

    public MatchesResultAdapter(Context context, ArrayList<Contact> list, AlertDialog matchesAlertDialog) {
        this.mContext = context;
        this.matchesResult = list;
        this.matchesAlertDialog = matchesAlertDialog;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false lets the item root's layout_ attributes
        // apply, while RecyclerView itself attaches the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.matches_result_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final Contact contact = matchesResult.get(i);
        viewHolder.txtUserName.setText(contact.getDisplayName());
        // The formatted number is shown when present; a null or empty one falls back to the raw
        // phone number.
        String number = contact.getFormattedNumber();
        if (contact.getFormattedNumber() == null || contact.getFormattedNumber().equalsIgnoreCase("")) {
            number = contact.getPhoneNumber();
        }
        viewHolder.txtUserPhoneNumber.setText(number);
        // Null or empty photo string. An empty string still goes through Glide, so the tile comes
        // from the failure callback if that load fails. Null skips Glide and draws the tile at
        // once.
        if ((contact.getStrPhoto() == null || contact.getStrPhoto().equals(""))) {
            try {
                if (contact.getStrPhoto() != null) {
                    // into() binds the load to imgUserProfile, so a rebind cancels it and the
                    // listener runs on the main thread.
                    Glide.with(mContext)
                            .load(contact.getStrPhoto())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Posting defers the tile until Glide has finished handling
                                    // the failure on the target, so that handling cannot overwrite
                                    // the tile.
                                    viewHolder.imgUserProfile.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // By the time this runs the holder may show another
                                            // row or be detached (position -1,
                                            // RecyclerView.NO_POSITION); drawing then would put
                                            // this contact's tile on the wrong row.
                                            if (viewHolder.getAdapterPosition() != i) {
                                                return;
                                            }
                                            try {
                                                if (contact.getDisplayName() != null) {
                                                    // Splitting on single spaces: "Anna Lee" gives
                                                    // ["Anna", "Lee"] and an initials tile "AL".
                                                    String[] splitString = contact.getDisplayName().split(" ");
                                                    setProfileTile(splitString, i, viewHolder);
                                                } else {
                                                    viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e2) {
                                                // Any exception while building the tile leaves the
                                                // default user icon rather than whatever the
                                                // recycled view showed before.
                                                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        }
                                    });
                                    // Returning false leaves Glide's own failure handling in
                                    // place. The row's image is then set by the posted tile.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // With false returned, Glide's target also sets this same
                                    // drawable, so the view ends with the loaded photo either way.
                                    viewHolder.imgUserProfile.setImageDrawable(resource);
                                    return false;
                                }
                            })
                            .into(viewHolder.imgUserProfile);
                } else {
                    // Null photo: no request is started, so the tile or default icon is set
                    // synchronously during binding.
                    if (contact.getDisplayName() != null) {
                        String[] splitString = contact.getDisplayName().split(" ");
                        setProfileTile(splitString, i, viewHolder);
                    } else {
                        viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            } catch (Exception e) {
                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            String imgUrl = "";

            // In this branch the photo string is already non-null and non-empty, so imgUrl always
            // takes its value.
            if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                imgUrl = contact.getStrPhoto();
            }
            // Same load and failure fallback as the empty-string case, so a broken or unreachable
            // photo still ends with a tile.
            Glide.with(mContext)
                    .load(imgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.imgUserProfile.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolder.getAdapterPosition() != i) {
                                        return;
                                    }
                                    try {
                                        if (contact.getDisplayName() != null) {
                                            String[] splitString = contact.getDisplayName().split(" ");
                                            setProfileTile(splitString, i, viewHolder);
                                        } else {
                                            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e2) {
                                        viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                }
                            });

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.imgUserProfile.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .into(viewHolder.imgUserProfile);
        }

        // The listener is replaced on every bind, so it always acts on the contact last bound to
        // this row.
        viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Dials the raw phone number, not the formatted one shown. The dialog is
                    // dismissed only if makeCall returns without throwing.
                    CommonUtils.makeCall(mContext, contact.getPhoneNumber());
                    matchesAlertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Number-like names get a plain image tile, other names a tile with their initials.
    private void setProfileTile(String[] splitString, int i, ViewHolder viewHolder) {
        // An all-space name such as "   " splits to an empty array, since String.split drops
        // trailing empty strings, and gets the default icon.
        if (splitString.length > 0) {
            try {
                if (splitString[0].length() > 0) {
                    char firstChar = splitString[0].charAt(0);
                    // A digit or '+' first means a number-like name. For example, "+1 555" on row
                    // 3 gets a plain image tile keyed by the string "3", from the shared provider,
                    // set straight on the view.
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile("" + i, tileSize, tileSize);
                            viewHolder.imgUserProfile.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                        }
                    } else {
                        LetterTileProvider provider = new LetterTileProvider(mContext);
                        Bitmap bitmap;
                        // Two non-empty tokens give two initials. A double space as in "Anna  Lee"
                        // yields ["Anna", "", "Lee"], so the second token is empty and only "A" is
                        // used.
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

                        // The letter tile goes through Glide, which also replaces any request
                        // still pending on this view, whereas the number tile above is set
                        // directly.
                        Glide.with(mContext).load(bitmap).into(viewHolder.imgUserProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        } else {
            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

        }
    }

    @Override
    public int getItemCount() {
        return matchesResult.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so binds do not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txtUserName, txtUserPhoneNumber;
        private ImageView imgCall;
        private CircleImageView imgUserProfile;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCall = itemView.findViewById(R.id.imgCall);
            imgUserProfile = itemView.findViewById(R.id.imgUserProfile);
            txtUserName = itemView.findViewById(R.id.txtName);
            txtUserPhoneNumber = itemView.findViewById(R.id.txtPhoneNumber);
        }
    }
}
