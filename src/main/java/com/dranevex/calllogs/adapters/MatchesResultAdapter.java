/*
 * Fills the rows of a match-results list shown inside an AlertDialog. Each row has a contact's
 * name, a number, a profile picture and a call button. onBindViewHolder picks the number to show,
 * then either loads the photo string through Glide or draws a tile with setProfileTile, which
 * Glide's failure callback also reaches through a posted Runnable. Tile drawing reads the
 * tileProvider and tileSize set once in the constructor. Tapping the call icon dials the contact's
 * raw phone number and then dismisses the dialog the adapter was given.
 */
package com.dranevex.calllogs.adapters;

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
import com.dranevex.calllogs.R;
import com.dranevex.callmanage.customViews.CustomTextView;
import com.dranevex.callmanage.models.Contact;
import com.dranevex.callmanage.utils.CommonUtils;
import com.dranevex.calllogs.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchesResultAdapter extends RecyclerView.Adapter<MatchesResultAdapter.ViewHolder> {

    private Context mContext;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private ArrayList<Contact> matchesResult;
    /**
     * Dialog hosting this list; the call button dismisses it once the call has been started.
     */
    private AlertDialog matchesAlertDialog;

    public MatchesResultAdapter(Context context, ArrayList<Contact> matchesResult,AlertDialog matchesAlertDialog) {
        this.mContext = context;
        this.matchesResult = matchesResult;
        this.matchesAlertDialog = matchesAlertDialog;
        // One tile provider and one pixel size are built per adapter and reused for every number
        // tile; tileSize comes from the letter_tile_size dimension and is passed as both width and
        // height.
        this.tileProvider = new LetterTileProvider(context);
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public MatchesResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView itself adds the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.matches_result_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MatchesResultAdapter.ViewHolder viewHolder, final int position) {
        final Contact contact = matchesResult.get(position);

        viewHolder.txtUserName.setText(contact.getDisplayName());

        // Prefers the formatted number and falls back to the raw one when the formatted value is
        // null or empty, so formatted "" with raw "5551234" shows "5551234".
        String number = (contact.getFormattedNumber()!=null && !contact.getFormattedNumber().equalsIgnoreCase("")) ? contact.getFormattedNumber() : contact.getPhoneNumber();
        viewHolder.txtUserPhoneNumber.setText(number);


        // A non-empty photo string becomes the Glide model; a null or empty one goes to the else
        // branch below.
        if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

            String profUrl = "";
            if (contact.getStrPhoto()!=null && contact.getStrPhoto().length()>0){
                profUrl = contact.getStrPhoto();
            }


            // into() binds the load to imgUserProfile, so a rebind cancels it and the callbacks
            // run on the main thread.
            Glide.with(mContext).load(profUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable  GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {     // in case of load image is failed then display tile
                    // The tile is drawn in a posted Runnable, so it runs on a later pass of the
                    // view's message queue instead of inside Glide's failure callback.
                    viewHolder.imgUserProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may have been recycled for another row before the
                            // Runnable runs. Comparing its current adapter position with the bound
                            // one stops a stale tile from overwriting the new row's image, and a
                            // holder with no position (-1) is skipped as well.
                            if (viewHolder.getAdapterPosition() != position) {
                                return;
                            }
                            try {
                                    if (contact.getDisplayName()!=null) {
                                        // Splits on single spaces, so "Ann Lee" gives {"Ann",
                                        // "Lee"} and setProfileTile draws "AL".
                                        final String[] name = contact.getDisplayName().split(" ");
                                        setProfileTile(name, position,viewHolder);
                                    } else {
                                        viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                                    }
                            } catch (Exception e1) {
                                // Any exception while building the tile falls back to the default
                                // white user icon.
                                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                            }
                        }
                    });
                    // Returning false leaves Glide's own failure handling in place before the
                    // posted tile is set.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Sets the loaded drawable itself and returns false, so Glide also delivers it
                    // to the target as usual.
                    viewHolder.imgUserProfile.setImageDrawable(resource);
                    return false;
                }
            }).into(viewHolder.imgUserProfile);
        } else {

            // Reached when the photo string is null or empty. An empty, non-null string still goes
            // to Glide with the same tile fallback on failure; a null one skips Glide and draws
            // the tile at once when there is a display name.
            try {
                if (contact.getStrPhoto()!=null) {

                    Glide.with(mContext).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {    // if load image is failed then display tile with name
                            viewHolder.imgUserProfile.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    try {
                                        if (contact.getDisplayName() != null) {
                                            final String[] name = contact.getDisplayName().split(" ");
                                            setProfileTile(name, position,viewHolder);
                                        } else {
                                            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                                        }
                                    } catch (Exception e1) {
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
                    }).into(viewHolder.imgUserProfile);

                } else if (contact.getDisplayName()!=null) {
                    final String[] name = contact.getDisplayName().split(" ");
                    setProfileTile(name, position,viewHolder);
                }else{
                    viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

                }
            } catch (Exception e) {
                // An exception from splitting the name or drawing the tile shows the default icon
                // instead.
                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
            }


        }


        viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try{
                    // Dials the raw phone number, not the formatted one shown in the row. The
                    // dialog is dismissed only when makeCall returns without throwing; a thrown
                    // exception is printed and the dialog stays open.
                    CommonUtils.makeCall(mContext,contact.getPhoneNumber());
                    matchesAlertDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Chooses the fallback image from the words of the display name. A first word starting with a
     * digit or '+', such as "+44", gets an image tile from the shared provider, passed the row
     * position as a string ("3" for row 3). Other names get a letter tile from a new provider,
     * made of the first letters of the first two words or of the first word alone, which Glide
     * then loads into the view. An empty word array shows the default icon.
     */
    private void setProfileTile(String[] name, int position,  ViewHolder viewHolder) {

        if (name.length > 0) {  //to get first two alphabets of first two words
            try {

                if (name[0].length() > 0) {

                    char ch = name[0].charAt(0);
                    if ('0' <= ch && ch <= '9' || ch == '+'){//to get tile  using phone number
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position+"", tileSize, tileSize);
                            viewHolder.imgUserProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }else {

                    LetterTileProvider mLetterTileProvider = new LetterTileProvider(mContext);

                    Bitmap icon;
                    // Two non-empty words give two letters, e.g. "Mary Jane Ross" gives "MJ"; a
                    // single word such as "Mary" falls to the next branch and gives "M".
                    if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                        String letter = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                        icon = mLetterTileProvider.getLetterTile(letter,position+"", tileSize, tileSize);
                    } else if (name[0] != null && name[0].length() > 0) {
                        String letter = String.valueOf(name[0].charAt(0));
                        icon = mLetterTileProvider.getLetterTile(letter, position+"", tileSize, tileSize);
                    } else if (name[1] != null && name[1].length() > 0) {
                        name[1].replaceAll(" ", "");
                        String letter = String.valueOf(name[1].charAt(0));
                        icon = mLetterTileProvider.getLetterTile(letter,position+"", tileSize, tileSize);
                    } else {
                        String letter = "##";
                        icon = mLetterTileProvider.getLetterTile(letter, position+"",tileSize, tileSize);
                    }

                    // Loading the bitmap through Glide also clears any earlier Glide request still
                    // attached to this view.
                    Glide.with(mContext).load(icon).into(viewHolder.imgUserProfile);
                  }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors while choosing or drawing the tile are printed and replaced by the
                // default icon.
                viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        }else{
            viewHolder.imgUserProfile.setImageResource(R.drawable.ic_user_default_white);

        }

    }


    @Override
    public int getItemCount() {
        // Counts the same list object given to the constructor, which onBindViewHolder also reads.
        return matchesResult.size();
    }

    /**
     * Holds the four row views looked up once from matches_result_item; the casts require those
     * ids to have these view types in the layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgCall;
        private CircleImageView imgUserProfile;
        private CustomTextView txtUserName, txtUserPhoneNumber;


        public ViewHolder(View itemView) {
            super(itemView);

            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgUserProfile = (CircleImageView) itemView.findViewById(R.id.imgUserProfile);
            txtUserName = (CustomTextView) itemView.findViewById(R.id.txtName);
            txtUserPhoneNumber = (CustomTextView) itemView.findViewById(R.id.txtPhoneNumber);


        }
    }
}
