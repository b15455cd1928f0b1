/*
 * Preloads ten keypad tones, one per digit, into a SoundPool limited to one stream and plays them
 * by digit; the pool is held until cleanUpIfEnd releases it, after which the instance cannot be
 * used.
 */
package com.dranevex.callloganalytics.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dranevex.callloganalytics.R;

public class PlaySound {
    private int[] soundIds;
    private Context mContext;

    private SoundPool soundPool;

    public PlaySound(Context context) {
        // SoundPool.Builder exists from Lollipop on; older devices use the deprecated constructor
        // with one stream on the music channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Index i holds the sample ID for the tone of digit i; load is asynchronous, so a play
        // right after construction may be silent.
        soundIds = new int[10];
        soundIds[0] = soundPool.load(context, R.raw.key0, 1);
        soundIds[1] = soundPool.load(context, R.raw.key1, 1);
        soundIds[2] = soundPool.load(context, R.raw.key2, 1);
        soundIds[3] = soundPool.load(context, R.raw.key3, 1);
        soundIds[4] = soundPool.load(context, R.raw.key4, 1);
        soundIds[5] = soundPool.load(context, R.raw.key5, 1);
        soundIds[6] = soundPool.load(context, R.raw.key6, 1);
        soundIds[7] = soundPool.load(context, R.raw.key7, 1);
        soundIds[8] = soundPool.load(context, R.raw.key8, 1);
        soundIds[9] = soundPool.load(context, R.raw.key9, 1);
    }

    /**
     * key must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void playSound(int key){

        soundPool.play(soundIds[key], 1f, 1f, 1, 0, 1f);
    }

    /**
     * Releases the pool's native resources; calling playSound afterwards throws
     * NullPointerException.
     */
    public final void cleanUpIfEnd(){
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }

}
