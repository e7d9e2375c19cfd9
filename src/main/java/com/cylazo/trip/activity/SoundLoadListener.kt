/*
 * When a SoundPool load completes, plays sample ID 1 once at full volume and normal rate.
 */
package com.cylazo.trip.activity

import android.media.SoundPool

//自动播放语音
internal class SoundLoadListener(private val pool: SoundPool) :
    SoundPool.OnLoadCompleteListener {

    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        pool.play(1, 1F, 1F, 0, 0, 1F)
    }

}
