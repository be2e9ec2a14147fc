/*
 * Wraps a SoundPool of up to eight streams: initSounds must run first to build the pool, index map
 * and audio manager, addSound loads resources under caller-chosen indices, and the play methods
 * play them by index. After Destroy the null checks turn add and play calls into no-ops.
 */
package com.Evrorex.BDU;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundManager {
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    private Context mContext;

    SoundManager()
    {
    }

    void initSounds(Context theContext) {
        mContext = theContext;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                // API 21 and newer build the pool with game-usage attributes, while older devices
                // use the legacy constructor on the music stream.
                mSoundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
            }
            else
            {
                mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            }
            mSoundPoolMap = new HashMap<Integer, Integer>();
            mAudioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        catch(Exception e)
        {
        }
    }

    void Destroy()
    {
        if(mSoundPool != null)
        {
            mSoundPool.release();
            mSoundPool = null;
        }
        if(mSoundPoolMap != null)
        {
            mSoundPoolMap.clear();
            mSoundPoolMap = null;
        }
        mAudioManager = null;
    }

    void addSound(int Index, int SoundID) {
        if ((mSoundPoolMap != null) && (mSoundPool != null)) {
            // Stores the pool's returned sound ID under the caller's index.
            mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
        }
    }

    void playSound(int index) {
        if ((mAudioManager != null) && (mSoundPool != null) && (mSoundPoolMap != null)) {
            // Full volume on both sides, loop 0 plays once; index must already be registered
            // through addSound.
            mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f);
        }
    }

    void playLoopedSound(int index) {
        if ((mAudioManager != null) && (mSoundPool != null) && (mSoundPoolMap != null)) {
            // Loop -1 repeats indefinitely.
            mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, -1, 1f);
        }
    }
}
