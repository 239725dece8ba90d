/*
 * Plays looping background music through one MediaPlayer and short effects through a SoundPool,
 * with both volumes fed from SettingsRepository flows that are collected on the scope started in
 * init. The host calls onAppForegrounded with a track resource and onAppBackgrounded on lifecycle
 * changes. Audio focus is requested before music starts and abandoned on backgrounding, and the
 * focus listener pauses, ducks or resumes the music. Effects are loaded with loadAllEffects before
 * playEffect, and release tears down both players and the scope.
 */
package ru.elvaNex.src.modules

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.elvaNex.src.R

class AudioTManager(
    context: Context,
    private val settingsRepository: SettingsRepository
) {

    /**
     * Keys for effects, matched against SoundEffect.id in listEffects by playEffect and
     * loadAllEffects; the values run from 1 to 10 with no gaps.
     */
    companion object {
        const val SOUND_ID_LARCHICK_ROLLING = 1
        const val SOUND_ID_DIALOG_SHOW = 2
        const val SOUND_ID_DIALOG_CLOSE = 3
        const val SOUND_ID_REWARDED = 4
        const val SOUND_ID_CLICK = 5
        const val SOUND_ID_REFRESH_LETTERS = 6
        const val SOUND_ID_WORD_WRITED = 7
        const val SOUND_ID_DRINK_ORDERED = 8
        const val SOUND_ID_GAME_TIMER = 9
        const val SOUND_ID_GAME_TIMER_LAST = 10
    }

    private val appContext: Context = context.applicationContext
    /**
     * Main.immediate runs the collectors and the vibration work on the main thread, and
     * SupervisorJob keeps one failing child from cancelling the others; the scope is cancelled
     * only in release.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // ---------------------
    // MUSIC (MediaPlayer)
    // ---------------------

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Raw resource id of the track held by mediaPlayer; onAppForegrounded compares it to decide
     * whether the player can be reused.
     */
    private var idPlayed: Int? = null
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Checked on focus gain so that regaining focus while in the background does not restart
     * music.
     */
    private var isAppInForeground = true

    /**
     * A new looping player is created only when none exists or a different track is asked for, and
     * any old one is released first; MediaPlayer.create returns null on failure, hence the safe
     * calls. Playback then starts only if the setting is above zero, the player is not already
     * playing and focus is granted. The volume is set again after start because onAppBackgrounded
     * muted it to zero.
     */
    fun onAppForegrounded(context: Context, resId: Int) {
        isAppInForeground = true
        if (mediaPlayer == null || idPlayed == null || idPlayed != resId) {
            idPlayed = resId
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(context, resId).apply {
                this?.isLooping = true
                this?.setVolume(musicVolume(), musicVolume())
            }
        }
        if(musicVolume > 0.0f && mediaPlayer?.isPlaying != true){
            if (audioManager.requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer?.start()
                mediaPlayer?.setVolume(musicVolume(), musicVolume())
            }
        }
    }

    /**
     * Mutes before pausing, then abandons focus, so no focus changes arrive until the next
     * request.
     */
    fun onAppBackgrounded() {
        isAppInForeground = false
        mediaPlayer?.setVolume(0f, 0f) // приглушаем музыку на уровне MediaPlayer
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        audioManager.abandonAudioFocusRequest(audioFocusRequest)
    }

    /**
     * Must stay above init, because the collectors launched there can run at once on
     * Main.immediate and call setMusicVolume, which reads this field.
     */
    private val audioFocusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        .setAcceptsDelayedFocusGain(false)
        .setWillPauseWhenDucked(true)
        .setOnAudioFocusChangeListener { focusChange -> handleAudioFocusChange(focusChange) }
        .build()

    /**
     * Gain restores the full curved volume and resumes only in the foreground with a non-zero
     * setting, and loss pauses. Can-duck lowers the volume to a fifth of the curved value: a
     * setting of 0.5 gives 0.25, then 0.05. With setWillPauseWhenDucked(true), the system reports
     * ducking to this listener instead of ducking on its own.
     */
    private fun handleAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                mediaPlayer?.setVolume(musicVolume(), musicVolume())
                if(musicVolume > 0.0f && isAppInForeground)
                    mediaPlayer?.start()
            }
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                mediaPlayer?.takeIf { it.isPlaying }?.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Переводим в "duck" с пониженной громкостью
                mediaPlayer?.setVolume(musicVolume() * 0.2f, musicVolume() * 0.2f)
            }
        }
    }

    /** Громкость музыки, получаемая из настроек. */
    internal var musicVolume: Float = 0f

    /**
     * Applies the musicVolume field rather than the parameter, so the collector assigns the field
     * first; the parameter only decides between pause and start. A zero or negative value pauses,
     * and a positive one starts a paused player once focus is granted. With a null mediaPlayer the
     * isPlaying check yields null, not false, so nothing starts.
     */
    fun setMusicVolume(volume: Float) {
        mediaPlayer?.setVolume(musicVolume(), musicVolume())
        if(volume <= 0.0f){
            mediaPlayer?.takeIf { it.isPlaying }?.pause()
        }
        else if (mediaPlayer?.isPlaying == false) {
            if (audioManager.requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer?.start()
            }
        }
    }

    // ---------------------
    // EFFECTS (SoundPool)
    // ---------------------

    private var soundPool: SoundPool?
    private val listEffects: List<SoundEffect> =
        listOf(
            SoundEffect(SOUND_ID_LARCHICK_ROLLING, null),
            SoundEffect(SOUND_ID_DIALOG_SHOW, null),
            SoundEffect(SOUND_ID_DIALOG_CLOSE, null),
            SoundEffect(SOUND_ID_REWARDED, null),
            SoundEffect(SOUND_ID_CLICK, null),
            SoundEffect(SOUND_ID_REFRESH_LETTERS, null),
            SoundEffect(SOUND_ID_WORD_WRITED, null),
            SoundEffect(SOUND_ID_DRINK_ORDERED, null),
            SoundEffect(SOUND_ID_GAME_TIMER, null),
            SoundEffect(SOUND_ID_GAME_TIMER_LAST, null)
        )
    /**
     * Linear setting from the effects flow; effectsVolume() squares it at play time.
     */
    internal var effectsVolume: Float = 0f

    /**
     * Up to four effects can sound at once. Each collector runs until release cancels the scope
     * and updates its field before calling the matching setter.
     */
    init {
        soundPool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
        coroutineScope.launch {
            settingsRepository.musicVolume.collect { volume ->
                musicVolume = volume
                setMusicVolume(volume)
            }
        }
        coroutineScope.launch {
            settingsRepository.effectsVolume.collect { volume ->
                effectsVolume = volume
                setEffectsVolume(volume)
            }
        }
    }

    /**
     * Воспроизвести эффект по ключу.
     * Рекомендуется заранее загрузить эффекты через loadAllEffects(...).
     */
    fun playEffect(type: Int) {
        // Zero volume returns before the lookup, and an unknown type finds no effect and plays
        // nothing. The arguments after the volumes are priority 1, no loop and normal rate.
        if(effectsVolume <= 0.0f) return
        val effect: SoundEffect? = listEffects.firstOrNull{it.id == type}
        effect?.let {
            soundPool?.play(
                it.id,
                effectsVolume(),
                effectsVolume(),
                1,
                0,
                1.0f
            )
        }
    }

    /**
     * Only stores the value; the next playEffect reads it, so effects already sounding keep their
     * volume.
     */
    fun setEffectsVolume(volume: Float){
        effectsVolume = volume
    }

    // ---------------------
    // LIFECYCLE / RELEASE
    // ---------------------

    fun release() {
        // Nulling each player after release turns later safe calls into no-ops, and cancelling the
        // scope stops both settings collectors. soundPool is never recreated, so effects stay
        // silent afterward, while onAppForegrounded would still build a new MediaPlayer.
        mediaPlayer?.release()
        mediaPlayer = null

        soundPool?.release()
        soundPool = null

        coroutineScope.cancel()
    }

    /**
     * Squares the linear setting as a loudness curve: 0.5 becomes 0.25, and 1.0 stays 1.0.
     */
    private fun musicVolume(): Float {
        return musicVolume * musicVolume
    }

    private fun effectsVolume(): Float {
        return effectsVolume * effectsVolume
    }

    /**
     * Reads the vibration setting once instead of collecting it, then vibrates for 150 ms at
     * default amplitude. API 31 and up takes the default vibrator from VibratorManager, and older
     * versions use the deprecated service. It uses the context passed in, not appContext.
     */
    fun vibrateTick(context: Context) {
        coroutineScope.launch {
            val vibration = settingsRepository.vibration.first()
            if(vibration){
                val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    vm.defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                }
                vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
    }

    /**
     * SoundPool.load decodes asynchronously and returns a sample id at once, which is stored in
     * res with priority 1 for every sample. If soundPool is null after release, res stays null.
     * Calling this twice loads every sample again.
     */
    fun loadAllEffects(context: Context){
        for(effect in listEffects){
            when(effect.id){
                SOUND_ID_LARCHICK_ROLLING ->{
                    effect.res = soundPool?.load(context, R.raw.larchick_rolling, 1)
                }
                SOUND_ID_DIALOG_SHOW ->{
                    effect.res = soundPool?.load(context, R.raw.dialog, 1)
                }
                SOUND_ID_DIALOG_CLOSE ->{
                    effect.res = soundPool?.load(context, R.raw.close, 1)
                }
                SOUND_ID_REWARDED ->{
                    effect.res = soundPool?.load(context, R.raw.reward, 1)
                }
                SOUND_ID_CLICK ->{
                    effect.res = soundPool?.load(context, R.raw.click, 1)
                }
                SOUND_ID_REFRESH_LETTERS ->{
                    effect.res = soundPool?.load(context, R.raw.refresh_letters, 1)
                }
                SOUND_ID_WORD_WRITED ->{
                    effect.res = soundPool?.load(context, R.raw.write_word, 1)
                }
                SOUND_ID_DRINK_ORDERED ->{
                    effect.res = soundPool?.load(context, R.raw.drink, 1)
                }
                SOUND_ID_GAME_TIMER ->{
                    effect.res = soundPool?.load(context, R.raw.timer, 1)
                }
                SOUND_ID_GAME_TIMER_LAST ->{
                    effect.res = soundPool?.load(context, R.raw.timer_last, 1)
                }
            }
        }
    }

    /**
     * id is the key from the companion constants; res holds the value returned by load and stays
     * null until loaded.
     */
    data class SoundEffect(
        val id: Int,
        var res: Int?
    )
}
