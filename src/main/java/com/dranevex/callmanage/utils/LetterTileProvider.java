/*
 * Renders avatar bitmaps: an upper-cased letter or short text on a color chosen from a key's hash,
 * a bare text on a transparent background, or a centered image on a palette or caller-given color.
 * Every drawing method creates a new ARGB_8888 bitmap, binds the one shared Canvas to it and draws
 * with the one shared TextPaint, so calls must not overlap. getLetterOnly changes the paint's
 * typeface and color and then restores them, so later tiles keep white sans-serif text.
 */
package com.dranevex.callmanage.utils;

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

import com.dranevex.callmanage.R;

public class LetterTileProvider {

    private final Context mContext;

    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    /**
     * Holds the upper-cased text of the tile being drawn; each call overwrites it.
     */
    private final String[] mFirstChar = new String[1];
    /**
     * Palette read from letter_tile_colors. pickColor indexes it from 0 to NUM_OF_TILE_COLORS - 1,
     * so it needs that many entries for every index to give a color instead of the black fallback.
     */
    private final TypedArray mColors;
    private final int mTileLetterFontSize;
    private final Bitmap mDefaultBitmap;

    private static final int NUM_OF_TILE_COLORS = 8;


    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        mContext = context;

        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL)); // default to Roboto Light
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        mColors = res.obtainTypedArray(R.array.letter_tile_colors);

        mTileLetterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        // Image that getImageTile(String, int, int) draws centered on the tile.
        mDefaultBitmap = BitmapFactory.decodeResource(res,R.drawable.user_thumb);
    }


    public static boolean isEnglishLetterOrDigit(char ch)
    {

        return (('A' <= ch && ch <= 'Z') || ('a' <= ch &&
                ch <= 'z') );
    }

    /**
     * @param letter  The text to draw on the tile.
     * @param key     The key used to generate the tile color.
     * @param width   The width of the tile.
     * @param height  The height of the tile.
     * @return The tile.
     */
    public Bitmap getLetterTile(final String letter, final String key, final int width, final int height) {

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Rebinding the shared canvas to the freshly created bitmap keeps each returned bitmap
        // independent of later calls.
        final Canvas c = mCanvas;

        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));


        // Both branches draw the upper-cased text centered on the tile
        if(letter.length() == 1){
            mFirstChar[0] = letter.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);

            mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
            // The baseline sits half the measured text height below the center, which centers the
            // glyphs vertically. With height 100 and bounds top -30, bottom 0, y is 50 + 15 = 65;
            // x is the center because the paint aligns text CENTER.
            c.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top)/2, mPaint);
        }else{

            mFirstChar[0] = letter.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
            c.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top)/2, mPaint);
        }
        return bitmap;
    }

    public Bitmap getLetterOnly(final String letter,int mLetterFontSize, final int width, final int height) {

        // No background is drawn here, so everything but the text stays transparent, and the font
        // size comes from the caller rather than the dimension resource.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;

        c.setBitmap(bitmap);

        mFirstChar[0] = letter.toUpperCase();
        mPaint.setTextSize(mLetterFontSize);

        // The typeface is loaded from assets on every call. After drawing, the shared paint gets
        // the tiles' white sans-serif back for later getLetterTile calls.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(typeface);
        mPaint.setColor(mContext.getResources().getColor(R.color.black));

        mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
        c.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top)/2, mPaint);
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        return bitmap;
    }


    public Bitmap getImageTile(final String letter, final int width, final int height) {

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;

        c.setBitmap(bitmap);
        c.drawColor(pickColor(letter));
        // The offsets center the image. A tile 100 wide with an image 60 wide gives left 20; an
        // image larger than the tile gets a negative offset and is cropped equally on both sides.
        c.drawBitmap(mDefaultBitmap,(c.getWidth() - mDefaultBitmap.getWidth()) / 2, (c.getHeight() - mDefaultBitmap.getHeight()) / 2, null);
        return bitmap;
    }


    /**
     * Uses the same centering as the other overload, but with a caller-given background color and
     * image.
     */
    public Bitmap getImageTile(final int width, final int height,int mBgColor ,final Bitmap mBitmap) {

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;

        c.setBitmap(bitmap);
        c.drawColor(mBgColor);
        c.drawBitmap(mBitmap,(c.getWidth() - mBitmap.getWidth()) / 2, (c.getHeight() - mBitmap.getHeight()) / 2, null);
        return bitmap;
    }

    private int pickColor(final String key) {
        // The same key always maps to the same palette index. For a hashCode of -13, abs gives 13
        // and 13 % 8 = 5, so entry 5 is used.
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, Color.BLACK);
    }
}
