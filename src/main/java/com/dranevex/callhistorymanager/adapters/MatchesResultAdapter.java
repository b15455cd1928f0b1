/*
 * Shows a list of matched contacts inside an alert dialog, one row per Contact with a name, a
 * number, a profile image and a call button. Each bind first hands the contact's photo string to
 * Glide. If there is no photo string, or the load fails, setProfileTile draws a generated avatar
 * from the words of the display name. Tapping a row's call icon dials that contact's raw number
 * and then dismisses the dialog passed in at construction.
 */
package com.dranevex.callhistorymanager.adapters;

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
import com.dranevex.callhistorymanager.R;
import com.dranevex.callmanage.customViews.CustomTextView;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.callmanage.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchesResultAdapter extends RecyclerView.Adapter<MatchesResultAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied: the count and every bind read the caller's list as it stands
     * at that moment.
     */
    private ArrayList<Contact> matchesResult;
    /**
     * Pixel size of the letter_tile_size dimension, used as both width and height, so every
     * generated tile is square.
     */
    private final int tileSize;
    /**
     * Shared provider for the numeric image tiles; letter tiles are drawn by a fresh provider made
     * inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Dialog that hosts this list; a tap on a row's call icon dismisses it once the call has been
     * started.
     */
    private AlertDialog matchesAlertDialog;

    public MatchesResultAdapter(Context mContext, ArrayList<Contact> matchesResult, AlertDialog matchesAlertDialog) {
        this.mContext = mContext;
        this.matchesResult = matchesResult;
        this.matchesAlertDialog = matchesAlertDialog;

        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().
                getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false resolves the row's layout params
        // from the parent and leaves the attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.matches_result_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Contact contact = matchesResult.get(position);
        holder.txtUserName.setText(contact.getDisplayName());
        // The formatted number is shown when it is non-null and non-empty; otherwise the raw
        // number is shown, which may itself be null.
        String number = "";

        if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("")) {
            number = contact.getFormattedNumber();
        } else {
            number = contact.getPhoneNumber();
        }
        holder.txtUserPhoneNumber.setText(number);


        // A non-empty photo string goes to Glide; a generated tile is drawn only when Glide
        // reports a failure.
        if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

            String strURL = "";
            if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                strURL = contact.getStrPhoto();
            }

            // into() ties the load to the image view and runs the callbacks on the main thread;
            // the tile on failure is posted, since no load may start inside a callback. Both
            // callbacks return false, so Glide still completes its own request.
            Glide.with(mContext).load(strURL).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.imgUserProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted task runs later, and by then the holder may have been
                            // recycled for another row; comparing positions keeps a stale tile off
                            // that row.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            try {
                                if (contact.getDisplayName() != null) {
                                    String strName = contact.getDisplayName();
                                    // Splitting on single spaces gives the words the initials come
                                    // from, e.g. "Ann Lee" becomes ["Ann", "Lee"].
                                    String[] nameArray = strName.split(" ");
                                    setProfileTile(nameArray, position, holder);
                                } else {
                                    holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e1) {
                                // Any exception while building the tile leaves the default user
                                // icon instead.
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
            try {
                // Only an empty photo string reaches this point; it still goes through Glide, with
                // the same posted fallback if the load fails.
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
                                            String strName = contact.getDisplayName();
                                            String[] nameArray = strName.split(" ");
                                            setProfileTile(nameArray, position, holder);
                                        } else {
                                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e1) {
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
                    // With no photo string the tile is drawn at once, since no Glide callback is
                    // involved.
                    if (contact.getDisplayName() != null) {
                        String[] nameArray = contact.getDisplayName().split(" ");
                        setProfileTile(nameArray, position, holder);
                    } else {
                        holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            } catch (Exception e) {
                // Fallback for any exception thrown while starting the load or drawing the tile.
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dials the raw phone number, not the formatted one shown; the dialog is
                    // dismissed only when makeCall returns without throwing.
                    CommonUtils.makeCall(mContext, contact.getPhoneNumber());
                    matchesAlertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the avatar from the first word: a digit or '+' gives an image tile, any other
     * character gives a letter tile of up to two initials. The row position is passed as the tile
     * id as a string, e.g. "3" for row 3. When the first word is empty, as for a name that starts
     * with a space, no branch runs and the image view is left as it was.
     */
    private void setProfileTile(String[] nameArray, int position, ViewHolder holder) {
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char letter = nameArray[0].charAt(0);
                    if (('0' <= letter && letter <= '9') || letter == '+') {
                        try {
                            String id = "" + position;
                            // A name that looks like a number, e.g. "+1 555", has no initials to
                            // show, so a letter-free image tile comes from the shared provider.
                            Bitmap bitmap = tileProvider.getImageTile(id, tileSize, tileSize);
                            holder.imgUserProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two non-empty words give two initials, e.g. "Ann Lee" gives "AL". With a
                        // double space, "Ann  Lee" splits to ["Ann", "", "Lee"], so only "A" is
                        // used.
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            String fname = String.valueOf(nameArray[0].charAt(0));
                            String lname = String.valueOf(nameArray[1].charAt(0));
                            String name = fname + lname;
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            String name = String.valueOf(nameArray[0].charAt(0));
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            String name = String.valueOf(nameArray[1].charAt(0));
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        } else {
                            String name = "##";
                            String id = "" + position;
                            letterTile = tileProvider.getLetterTile(name, id, tileSize, tileSize);
                        }
                        // Loading the bitmap through Glide makes this request replace any earlier
                        // Glide request still pending on the same view, so a late photo result
                        // cannot cover the tile.
                        Glide.with(mContext).load(letterTile).into(holder.imgUserProfile);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // A name made only of spaces, such as " ", splits to an empty array and gets the
            // default icon.
            holder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemCount() {
        return matchesResult.size();
    }

    /**
     * Looks up the row's four views once per inflated row; the casts require matches_result_item
     * to declare these ids with these view types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgUserProfile;
        private CustomTextView txtUserName, txtUserPhoneNumber;
        private ImageView imgCall;

        public ViewHolder(View itemView) {
            super(itemView);

            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgUserProfile = (CircleImageView) itemView.findViewById(R.id.imgUserProfile);
            txtUserName = (CustomTextView) itemView.findViewById(R.id.txtName);
            txtUserPhoneNumber = (CustomTextView) itemView.findViewById(R.id.txtPhoneNumber);
        }
    }
}
