/*
 * Renders square avatar bitmaps for contacts: either a text label centered on a background color
 * chosen from the key's hash, or an image centered on a colored background. Every render method
 * creates a fresh ARGB_8888 bitmap, points the one shared Canvas at it, paints, and returns it.
 * The Canvas, TextPaint, bounds Rect and one-slot string array are reused across calls, so renders
 * on one instance must not overlap. The paint, tile colors, font size and default image are loaded
 * once in the constructor from app resources.
 */
package com.dranevex.callloganalytics.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.dranevex.callloganalytics.R;

public class LetterTileProvider {
    private static final int NUM_OF_TILE_COLORS = 8;
    private final TextPaint mPaint;
    private final TypedArray mColors;
    private final int mTileLetterFontSize;
    private final Bitmap mDefaultBitmap;
    private final Canvas mCanvas;
    private final Rect mBounds;
    /**
     * One-slot holder reused for the uppercased label; it holds the whole display name, not only
     * its first character.
     */
    private final String[] mFirstChar;
    private final Context mContext;
    public LetterTileProvider(Context context){
        mPaint = new TextPaint();
        mBounds = new Rect();
        Resources resources = context.getResources();
        mContext = context;
        mCanvas = new Canvas();
        mFirstChar = new String[1];

        // Set up the paint
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        // Set up the reference to the tile colors array
        mColors =  resources.obtainTypedArray(R.array.letter_tile_colors);

        // Set the letter tile font size
        mTileLetterFontSize = resources.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        // Get the default contact image
        mDefaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
    }
    /**
     * Draws the whole uppercased displayName in white at the resource font size over the key's
     * color; both branches run the same steps, so label length does not change the result. The
     * baseline y is height/2 plus half the measured text height: for height 100 and bounds top
     * -30, bottom 0, y is 50 + 15 = 65, which centers capitals vertically.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        c.drawColor(pickColor(key));
        if (displayName.length() == 1) {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            c.drawText(mFirstChar[0], 0, displayName.length(), width / 2, 0 + (height / 2) + (mBounds.bottom - mBounds.top)/2, mPaint);

        } else {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            c.drawText(mFirstChar[0], 0, displayName.length(), width / 2, 0 + (height / 2) + (mBounds.bottom - mBounds.top)/2, mPaint);
        }
        return letterBitmap;
    }

    /**
     * This method draws with the asset typeface and a black color on the shared paint, then gives
     * the paint the tiles' white sans-serif back for later getLetterTile calls.
     */
    public Bitmap getLetterOnly(String displayName, int textSize, int width, int height) {
        // No background is painted, so pixels outside the text stay fully transparent.
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        mFirstChar[0] = displayName.toUpperCase();
        mPaint.setTextSize(textSize);
        // The typeface is loaded from assets on every call; its file name comes from a string
        // resource and is looked up under fonts/.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(typeface);
        mPaint.setColor(mContext.getResources().getColor(R.color.black));
        mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
        c.drawText(mFirstChar[0], 0, displayName.length(), width / 2, 0 + (height / 2) + (mBounds.bottom - mBounds.top)/2, mPaint);
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        return letterBitmap;
    }

    public Bitmap getImageTile(String key, int width, int height) {
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        c.drawColor(pickColor(key));
        // Centers the default image: a 100-pixel-wide tile with a 60-pixel image gives left (100 -
        // 60) / 2 = 20, while an image larger than the tile gets a negative offset and is clipped
        // on both sides.
        c.drawBitmap(mDefaultBitmap,
                /* left    = */ (c.getWidth() - mDefaultBitmap.getWidth()) / 2,
                /* top     = */ (c.getHeight() - mDefaultBitmap.getHeight()) / 2,
                /* paint   = */ null
        );
        return letterBitmap;
    }

    /**
     * Same centering as the key-based overload, but the caller supplies the background color and
     * the image instead of the hashed color and default picture.
     */
    public Bitmap getImageTile(int width, int height, int color, Bitmap image) {
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        c.drawColor(color);
        c.drawBitmap(image,
                /* left    = */ (c.getWidth() - image.getWidth()) / 2,
                /* top     = */ (c.getHeight() - image.getHeight()) / 2,
                /* paint   = */ null
        );
        return letterBitmap;
    }

    /**
     * Maps key to an index from 0 to 7: for key abc, hashCode 96354 % 8 is 2, so entry 2 of
     * letter_tile_colors is used, with black returned when that entry holds no color.
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so this should
        // guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, Color.BLACK);
    }

    /**
     * Returns true only for ASCII letters A-Z and a-z, compared by character code, so accented
     * letters and digits give false.
     */
    public static boolean isEnglishLetterOrDigit(char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }
}
