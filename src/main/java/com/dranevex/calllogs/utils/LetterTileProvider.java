package com.dranevex.calllogs.utils;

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

import com.dranevex.calllogs.R;

/**
 * A class for creating a tile bitmap drawables include both, drawables with
 * generated letter and drawables with generic background image, to be used as
 * placeholder thumbnails for contact images.
 */
public class LetterTileProvider {

    /**
     * The paint, bounds rect, canvas and one-slot string holder are shared by every call, so calls
     * on one instance must not overlap across threads. Each call first binds the canvas to its own
     * new bitmap.
     */
    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private final Context mContext;
    private final String[] mFirstChar = new String[1];
    private final TypedArray mColors;
    private final int mTileLetterFontSize;
    private static final int NUM_OF_TILE_COLORS = 8;
    private final Bitmap mDefaultBitmap;


    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();

        mContext = context;

        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        // pickColor reads indices 0 to NUM_OF_TILE_COLORS - 1 of this array, so it needs at least
        // eight entries.
        mColors = res.obtainTypedArray(R.array.letter_tile_colors);
        mTileLetterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        mDefaultBitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * Draws the whole upper-cased displayName, not just its first character, on a background
     * chosen from key. Both branches below do the same work. A null displayName or key throws
     * NullPointerException.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));

        if (displayName.length() == 1) {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            // Text is centred horizontally by the CENTER alignment. The baseline is set half the
            // text height below the middle, so the glyphs sit centred vertically. For example, a
            // 100 px tile with 40 px tall bounds puts the baseline at 50 + 20 = 70.
            c.drawText(mFirstChar[0], 0, displayName.length(), 0 + width / 2,
                    0 + height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        } else {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            c.drawText(mFirstChar[0], 0, displayName.length(), 0 + width / 2,
                    0 + height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        }


        return bitmap;
    }

    /**
     * The parameter shadows the field of the same name. This call draws with the asset font in
     * black on the shared paint, then gives the paint the tiles' white sans-serif back for later
     * getLetterTile calls on this instance.
     */
    public Bitmap getLetterOnly(String displayName, int mTileLetterFontSize, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);

        mFirstChar[0] = displayName.toUpperCase();
        mPaint.setTextSize(mTileLetterFontSize);

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(tf);
        mPaint.setColor(mContext.getResources().getColor(R.color.black));
        mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
        c.drawText(mFirstChar[0], 0, displayName.length(), 0 + width / 2,
                0 + height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);

        return bitmap;
    }

    public Bitmap getImageTile(String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);

        // Draw background color.
        c.drawColor(pickColor(key));

        // Draw default image in the center.
        c.drawBitmap(mDefaultBitmap, (c.getWidth() - mDefaultBitmap.getWidth()) / 2,
                (c.getHeight() - mDefaultBitmap.getHeight()) / 2, null);

        return bitmap;
    }


    public Bitmap getImageTile(int bgColor, int width, int height, Bitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);

        // Draw background color.
        c.drawColor(bgColor);

        // Draw default image in the center.
        c.drawBitmap(image, (c.getWidth() - image.getWidth()) / 2,
                (c.getHeight() - image.getHeight()) / 2, null);

        return bitmap;
    }


    /**
     * The same key always gives the same tile colour. For example, a key hash of 13 picks entry 13
     * % 8 = 5.
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, 0xFF000000);
    }


    /**
     * @param c, the character to be checked
     * @return true, if c is an English letter
     */
    public static boolean isEnglishLetterOrDigit(char c) {
        // Accepts only ASCII A-Z and a-z.
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }
}
