/*
 * A countdown driven by one Runnable that keeps re-posting itself to a main-looper Handler. start
 * posts the first tick with no delay, and each tick reports the time left, takes off a second and
 * posts itself again. pause and resume save and restore only the delay to the next tick, because
 * millisLeft has already moved on at each tick. The fields are plain vars shared with ticks that
 * run on the main thread.
 */
package app.main.events

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * The countdown that the workout's phase timers extend. It counts down on the main looper, like
 * Android's CountDownTimer, and can be paused and resumed.
 */
abstract class PausableCountDownTimer(private val millisInFuture: Long) {

    /**
     * Ticks always run on the main thread, whatever thread built the timer.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { tick() }
    /**
     * Holds the value the next tick will report, counted down in steps of 1000 from
     * millisInFuture.
     */
    private var millisLeft = 0L
    /**
     * The uptime when the pending tick is due, which pause uses to find how much of the current
     * second remains.
     */
    private var nextTickAt = 0L
    private var delayLeft = 0L
    private var paused = false

    /** Called once a second while running, first at the start, with the time left. */
    abstract fun onTick(millisUntilFinished: Long)

    /** Called when the time is up, or at once by finish(). */
    abstract fun onFinish()

    /** Starts from the full time. */
    fun start() {
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture
        paused = false
        schedule(0L)
    }

    /** Pauses, keeping the time left. */
    fun pause() {
        if (paused) return
        paused = true
        handler.removeCallbacks(tick)
        // Example: a tick posted at uptime 10000 is due at 11000, so pausing at 10400 saves 600
        // and resume posts the next tick 600 ms later. When the tick is already overdue, maxOf
        // keeps the delay at 0.
        delayLeft = maxOf(0L, nextTickAt - SystemClock.uptimeMillis())
    }

    /** Resumes from the time left at the pause. */
    fun resume() {
        if (!paused) return
        paused = false
        schedule(delayLeft)
    }

    fun isPaused() = paused

    /** Cancels: stops the ticks without calling onFinish(). */
    fun cancel() {
        // paused is not changed here, so after pause then cancel, a later resume still schedules
        // ticks again.
        handler.removeCallbacks(tick)
    }

    /** Ends now: stops the ticks and calls onFinish() at once. */
    fun finish() {
        handler.removeCallbacks(tick)
        paused = false
        onFinish()
    }

    private fun schedule(delay: Long) {
        nextTickAt = SystemClock.uptimeMillis() + delay
        handler.postDelayed(tick, delay)
    }

    /**
     * Example with 3000: ticks report 3000, 2000, 1000 and 0 one second apart, and the fifth tick
     * finds -1000 and calls onFinish, four seconds after start. With 2500 the ticks report 2500,
     * 1500 and 500, and then the next tick finishes.
     */
    private fun tick() {
        if (millisLeft < 0L) {
            onFinish()
            return
        }
        onTick(millisLeft)
        millisLeft -= 1000L
        // The next delay counts from after onTick returns, so time spent in onTick pushes every
        // later tick back.
        schedule(1000L)
    }
}
