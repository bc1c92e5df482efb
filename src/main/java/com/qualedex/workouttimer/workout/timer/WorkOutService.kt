/*
 * Runs the workout as an unbound, sticky started service. On creation it picks a started or paused
 * notification from the stored paused flag and loads the cue sounds. It then builds the service,
 * state and duration broadcast intents, starts the prepare countdown and announces the Prepare
 * state. The work and rest timers are only built here; other classes reach them and the intents
 * through the companion getters. onDestroy cancels all three timers and drops the notification
 * action receiver.
 */
package com.qualedex.workouttimer.workout.timer

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import app.main.events.NotificationActionReceiver
import app.main.events.PausableCountDownTimer
import app.main.events.PrepareCountDownTimer
import app.main.events.RestCountDownTimer
import app.main.events.WorkCountDownTimer
import androidx.core.app.NotificationCompat
import app.main.events.AppUtilsKt.formatTime
import app.main.events.AppUtilsKt.getCurrentSet
import app.main.events.AppUtilsKt.getSetDuration
import app.main.events.AppUtilsKt.getState
import app.main.events.AppUtilsKt.getVolume
import app.main.events.AppUtilsKt.isRunning
import app.main.events.AppUtilsKt.setCurrentSet
import app.main.events.AppUtilsKt.setPaused
import app.main.events.AppUtilsKt.setRunning
import app.main.events.AppUtilsKt.getPrepareDuration
import app.main.events.AppUtilsKt.getRestDuration
import app.main.events.AppUtilsKt.getWorkDuration
import app.main.events.AppUtilsKt.isPaused
import app.main.events.AppUtilsKt.setState
import app.main.events.AppUtilsKt.setNotificationPaused
import app.main.events.AppUtilsKt.setNotificationStarted
import kotlin.jvm.internal.Ref

class WorkOutService : Service() {

    var soundPool : SoundPool? = null

    /**
     * These stay 0 until onCreate stores the ids returned by load.
     */
    var prepareSoundId = 0
    var workSoundId = 0
    var restSoundId = 0
    var finishSoundId = 0

    lateinit var notificationMgr : NotificationManager
    lateinit var notificationBuilder : NotificationCompat.Builder

    lateinit var prepareTimer : PausableCountDownTimer
    lateinit var workTimer : PausableCountDownTimer
    lateinit var restTimer : PausableCountDownTimer

    lateinit var actReceiver : BroadcastReceiver
    lateinit var bcIntent : Intent
    lateinit var durationIntent : Intent
    lateinit var stateIntent : Intent

    // The workout's state lives in the stored values, which the screen reads back.
    var running : Boolean
        get() = isRunning(this)
        set(value) = setRunning(this, value)
    var isPaused : Boolean
        get() = isPaused(this)
        set(value) = setPaused(this, value)
    var state : String
        get() = getState(this)
        set(value) = setState(this, value)
    var currentSet : Int
        get() = getCurrentSet(this)
        set(value) = setCurrentSet(this, value)
    /**
     * Custom getters with no backing field, so each read calls the stored-value helper again.
     */
    val setDuration : Int
        get() = getSetDuration(this)
    val workDuration : Int
        get() = getWorkDuration(this)
    val volume : Float
        get() = getVolume(this)

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it. The intent is
     * ignored, and the setup work lives in onCreate, which runs once per instance.
     */
    override fun onStartCommand(intent : Intent?, flags : Int, startId : Int): Int {
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        notificationMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The builder has to exist before updateNotification below, because reading the lateinit
        // field first would throw.
        notificationBuilder = if (isPaused(this))
            setNotificationPaused(this, notificationMgr)
        else
            setNotificationStarted(this, notificationMgr)

        // AudioAttributes and SoundPool.Builder need API 21; older devices use the constructor
        // with up to 5 streams on the music stream.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()

            SoundPool.Builder().setAudioAttributes(attrs).build()
        } else
            SoundPool(5, AudioManager.STREAM_MUSIC, 0)

        // load is asynchronous, so these ids may not be playable until loading completes.
        prepareSoundId = soundPool!!.load(this, R.raw.prepare, 1)
        workSoundId = soundPool!!.load(this, R.raw.work, 1)
        restSoundId = soundPool!!.load(this, R.raw.rest, 1)
        finishSoundId = soundPool!!.load(this, R.raw.finish, 1)

        // loaded without keeping the sample ids
        soundPool!!.load(this, R.raw.sevenfiftyhz, 1)
        soundPool!!.load(this, R.raw.thousandhz, 1)


        // Each action string is also the extra key that the screen's duration, state and service
        // receivers read.
        bcIntent = Intent("com.qualedex.workouttimer.workout.timer.SERVICE_BC")
        stateIntent = Intent("com.qualedex.workouttimer.workout.timer.STATE_BC")
        durationIntent = Intent("com.qualedex.workouttimer.workout.timer.DURATION_BC")

        // A mutable flag passed by reference to the prepare timer, starting as false.
        val loadListenerSet = Ref.BooleanRef()
        loadListenerSet.element = false
        // Seconds become milliseconds less one second: a 10-second prepare gives (10 - 1) * 1000L
        // = 9000 ms, and the 1000L keeps the product a Long.
        prepareTimer = PrepareCountDownTimer(this, loadListenerSet,
            (getPrepareDuration(this) - 1) * 1000L)
        prepareTimer.start()
        // The timer is started and then paused at once whenever the stored paused flag is set.
        if (isPaused(this))
            prepareTimer.pause()

        setState(this, "Prepare")
        stateIntent.putExtra("com.qualedex.workouttimer.workout.timer.STATE_BC", "Prepare")
        sendBroadcast(stateIntent)
        // 9000 ms shows as 9000 / 1000 + 1 = 10 seconds, and passing true also sets the ticker.
        updateNotification("Prepare", (getPrepareDuration(this) - 1) * 1000L, true)

        // Built with their full durations, but not started here.
        workTimer = WorkCountDownTimer(this,
            (getWorkDuration(this) - 1) * 1000L)

        restTimer = RestCountDownTimer(this,
            (getRestDuration(this) - 1) * 1000L)

        actReceiver = NotificationActionReceiver(this)
        try {
            unregisterReceiver(actReceiver)
        } catch (e : Exception) {
            // not registered yet
        }
        registerReceiver(actReceiver, IntentFilter("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT"))
    }

    /**
     * Cancelling the timers and unregistering stop them outliving the service; a failure when the
     * receiver is already gone is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        prepareTimer.cancel()
        workTimer.cancel()
        restTimer.cancel()

        try {
            unregisterReceiver(actReceiver)
        } catch (e : Exception) {
            // receiver missing or not registered
        }
    }

    /**
     * Reusing id 27 makes notify replace the notification already shown. The text is truncated
     * seconds plus one: 4500 ms gives 4500 / 1000 + 1 = 5.
     */
    fun updateNotification(state : String, millisLeftToFinish : Long, completeDisplay : Boolean = false) {

        if (completeDisplay)
            notificationBuilder.setTicker(state)
        notificationBuilder.setContentTitle(state)
        notificationBuilder.setContentText(formatTime(millisLeftToFinish.toInt() / 1000 + 1))
        notificationMgr.notify(27, notificationBuilder.build())
    }

    /**
     * Static-style accessors for the lateinit fields; calling them before onCreate has set the
     * fields throws.
     */
    companion object {
        fun getWorkTimer(service : WorkOutService) = service.workTimer
        fun getRestTimer(service : WorkOutService) = service.restTimer
        fun getPrepareTimer(service : WorkOutService) = service.prepareTimer
        fun getBcIntent(service : WorkOutService) = service.bcIntent
        fun getDurationIntent(service : WorkOutService) = service.durationIntent
        fun getStateIntent(service : WorkOutService) = service.stateIntent
    }

}
