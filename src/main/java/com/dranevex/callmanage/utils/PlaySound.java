/*
 * Plays a short tone for dialer digits 0 to 9 through a one-stream SoundPool whose samples are all
 * loaded in the constructor. cleanUpIfEnd releases the pool and nulls it, after which playSound
 * throws a NullPointerException.
 */
package com.dranevex.callmanage.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dranevex.callmanage.R;

public class PlaySound {

    private SoundPool soundPool;
    private int[] soundIds;
    private Context mContext;

    public PlaySound(Context context){
        // SoundPool.Builder exists only from Lollipop. Older versions use the constructor with the
        // same one-stream limit on the music stream.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        else
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // soundIds[i] holds the sample ID for digit key i. Loading is asynchronous, so playing
        // before a load finishes produces no sound.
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

    public void playSound(int key){
        // key must be 0 to 9 or the array index throws. The call plays at full volume on both
        // channels, priority 1, with no loop and at normal rate.
        soundPool.play(soundIds[key], 1, 1, 1, 0, 1f);
    }

    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }

}
