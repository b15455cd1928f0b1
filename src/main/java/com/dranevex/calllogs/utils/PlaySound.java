/*
 * Loads ten keypad tones, indexed 0 to 9, into one SoundPool when constructed, so the index passed
 * to playSound picks the tone with that digit. cleanUpIfEnd releases the pool, and the instance
 * cannot play again afterwards.
 */
package com.dranevex.calllogs.utils;

import android.content.Context;
import android.media.SoundPool;
import android.os.Build;

import com.dranevex.calllogs.R;

public class PlaySound {
    private SoundPool soundPool;
    private int[] soundIds;
    private Context mContext;

    public PlaySound(Context mContext) {
        // API 21 and up uses the builder, and older releases use the legacy constructor. Both
        // create a pool limited to one stream at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, 3, 0);
        }
        soundIds = new int[10];

        // SoundPool loads asynchronously, so a play call made before a load finishes may stay
        // silent.
        soundIds[0] = soundPool.load(mContext, R.raw.key0, 1);
        soundIds[1] = soundPool.load(mContext, R.raw.key1, 1);
        soundIds[2] = soundPool.load(mContext, R.raw.key2, 1);
        soundIds[3] = soundPool.load(mContext, R.raw.key3, 1);
        soundIds[4] = soundPool.load(mContext, R.raw.key4, 1);
        soundIds[5] = soundPool.load(mContext, R.raw.key5, 1);
        soundIds[6] = soundPool.load(mContext, R.raw.key6, 1);
        soundIds[7] = soundPool.load(mContext, R.raw.key7, 1);
        soundIds[8] = soundPool.load(mContext, R.raw.key8, 1);
        soundIds[9] = soundPool.load(mContext, R.raw.key9, 1);

    }

    /**
     * i must be 0 to 9, or the array lookup throws; after cleanUpIfEnd the null array throws
     * instead.
     */
    public void playSound(int i) {
        soundPool.play(soundIds[i], 1, 1, 1, 0, 1);
    }


    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
