/*
 * Keeps one shared SoundPool that maps calculator key labels, button view ids and three integer
 * constants to loaded sample ids, then plays the matching sample and, if enabled, vibrates on each
 * key press. init must run before playSound or startSoundAndVibrator, because both dereference the
 * pool and the map with !! and throw while they are null. destory releases the pool and nulls the
 * map, so playing again needs another init. All state lives in the object's fields and is shared
 * by every caller.
 */
package com.gm.scan.wholes.ui.calculator.qm_calculator

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Vibrator
import com.gm.scan.wholes.R
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.config.QSMScanAC

/**
 * 按钮声音工具
 */
object SoundVibrationTool {
    /**
     * 播放声音
     */
    private var mAudioManager: AudioManager? = null

    /**
     * Built only once. Later init calls reuse this pool rather than building a new one.
     */
    private var mSoundPool: SoundPool? = null

    /**
     * 按键对应资源ID
     */
    private var mSoundResource: MutableMap<Any, Int>? = null

    /**
     * 通过ID区分
     */
    private var mSoundStreamId: Int = 0

    /**
     * 震动
     */
    private var mVibrator: Vibrator? = null

    /**
     * Keys for sounds that have no button id. They share the map with the R.id keys, so they must
     * differ from those values.
     */
    const val tapSoundPool = 100000
    const val centSoundPool = 200000
    const val bracketSoundPool = 300000
  
    /**
     * 初始化SoundPool对象
     */
    fun init(context: Context) {
        // The map is replaced on every call while the pool is kept, so each call loads every
        // sample into the pool again.
        mSoundResource = HashMap()
        if (mSoundPool == null) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            mSoundPool = SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(audioAttributes)
                    .build()
        }
        // load queues decoding and returns a sample id at once, so a sample may not be ready the
        // moment init returns.
        mSoundResource!!["0"] = mSoundPool!!.load(context, R.raw.zero, 1)
        mSoundResource!!["1"] = mSoundPool!!.load(context, R.raw.one, 1)
        mSoundResource!!["2"] = mSoundPool!!.load(context, R.raw.two, 1)
        mSoundResource!!["3"] = mSoundPool!!.load(context, R.raw.three, 1)
        mSoundResource!!["4"] = mSoundPool!!.load(context, R.raw.four, 1)
        mSoundResource!!["5"] = mSoundPool!!.load(context, R.raw.five, 1)
        mSoundResource!!["6"] = mSoundPool!!.load(context, R.raw.six, 1)
        mSoundResource!!["7"] = mSoundPool!!.load(context, R.raw.seven, 1)
        mSoundResource!!["8"] = mSoundPool!!.load(context, R.raw.eight, 1)
        mSoundResource!!["9"] = mSoundPool!!.load(context, R.raw.nine, 1)
  
        // The capital numerals load the same raw files as the digits, each as a separate sample.
        mSoundResource!!["零"] = mSoundPool!!.load(context, R.raw.zero, 1)
        mSoundResource!!["壹"] = mSoundPool!!.load(context, R.raw.one, 1)
        mSoundResource!!["贰"] = mSoundPool!!.load(context, R.raw.two, 1)
        mSoundResource!!["叁"] = mSoundPool!!.load(context, R.raw.three, 1)
        mSoundResource!!["肆"] = mSoundPool!!.load(context, R.raw.four, 1)
        mSoundResource!!["伍"] = mSoundPool!!.load(context, R.raw.five, 1)
        mSoundResource!!["陆"] = mSoundPool!!.load(context, R.raw.six, 1)
        mSoundResource!!["柒"] = mSoundPool!!.load(context, R.raw.seven, 1)
        mSoundResource!!["捌"] = mSoundPool!!.load(context, R.raw.eight, 1)
        mSoundResource!!["玖"] = mSoundPool!!.load(context, R.raw.nine, 1)
  
        // These entries load through the application context instead of the context passed in.
        mSoundResource!!["拾"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.ten, 1)
        mSoundResource!!["佰"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.hundred, 1)
        mSoundResource!!["仟"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.thousand, 1)
        mSoundResource!!["万"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.tenthousand, 1)
        mSoundResource!!["亿"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.hundredmillion, 1)
  
        mSoundResource!!["-"] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.fuhao, 1)
        mSoundResource!!["."] = mSoundPool!!.load(QSMMyApplication.CONTEXT, R.raw.point, 1)
  
        // Operator buttons are keyed by their view id, so a caller can pass the clicked view's id
        // directly.
        mSoundResource!![R.id.calc_btn_equal] = mSoundPool!!.load(context, R.raw.equal, 1)
        mSoundResource!![R.id.calc_btn_clear] = mSoundPool!!.load(context, R.raw.ac, 1)
        mSoundResource!![R.id.calc_btn_erase] = mSoundPool!!.load(context, R.raw.del, 1)
        mSoundResource!![R.id.calc_btn_div] = mSoundPool!!.load(context, R.raw.divide, 1)
        mSoundResource!![R.id.calc_btn_mul] = mSoundPool!!.load(context, R.raw.multiply, 1)
        mSoundResource!![R.id.calc_btn_sub] = mSoundPool!!.load(context, R.raw.minus, 1)
        mSoundResource!![R.id.calc_btn_add] = mSoundPool!!.load(context, R.raw.plus, 1)

        mSoundResource!![tapSoundPool] = mSoundPool!!.load(context, R.raw.tap, 1)
        mSoundResource!![centSoundPool] = mSoundPool!!.load(context, R.raw.percent, 1)
        mSoundResource!![bracketSoundPool] = mSoundPool!!.load(context, R.raw.bracket, 1)
    }
  
    /**
     * 播放资源文件中的音频数据
     *
     * @param id 声音key
     */
    fun playSound(id: Any) {
        if (mAudioManager == null) {
            mAudioManager = QSMMyApplication.CONTEXT.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        // An unknown key plays nothing and leaves the current stream running.
        if (mSoundResource!![id] != null) {
            mSoundPool!!.stop(mSoundStreamId)
            // Plays at full volume on both channels, priority 0, no loop and normal rate. The
            // returned stream id is stored so the next call can stop it.
            mSoundStreamId = mSoundPool!!.play(mSoundResource!![id]!!, 1f, 1f, 0, 0, 1f)
        }
    }
  
  
    /**
     * 播放震动
     */
    private fun playVibrate() {
        // The vibration setting is read on every call, so toggling it takes effect on the next key
        // press.
        if (!QSMScanAC.getInstance().vibration) {
            return
        }
        if (mVibrator == null) {
            mVibrator = QSMMyApplication.CONTEXT.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
        if (mVibrator!!.hasVibrator()) {
            // The pattern waits 0 ms, vibrates 0 ms, waits 0 ms, then vibrates 100 ms, giving one
            // 100 ms pulse. The -1 means it does not repeat.
            mVibrator?.vibrate(longArrayOf(0, 0, 0, 100), -1)
        }
    }
  
    /**
     * 播放声音/音效和震动
     * @param key 声音key R.id或者数字或者其它
     */
    fun startSoundAndVibrator(key: Any){
        //声音
        playSound(key)
        //震动
        playVibrate()
    }

    /**
     * 销毁对象
     */
    fun destory() {
        // After this, init must run again before any sound is played.
        if (mAudioManager != null) {
            mAudioManager = null
        }
        if (mSoundPool != null) {
            mSoundPool!!.release()
            mSoundPool = null
        }
        if (mSoundResource != null) {
            mSoundResource!!.clear()
            mSoundResource = null
        }
        if (mVibrator != null) {
            mVibrator!!.cancel()
            mVibrator = null
        }
    }
}
