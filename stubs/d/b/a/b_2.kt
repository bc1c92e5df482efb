// Stand-in for the pausable countdown timer that the workout's phase timers extend: no served
// package has it under this name. It counts down on the main looper, like Android's
// CountDownTimer, and can be paused and resumed.
package d.b.a

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

abstract class b_2(private val millisInFuture: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { tick() }
    private var millisLeft = 0L
    private var nextTickAt = 0L
    private var delayLeft = 0L
    private var paused = false

    /** Called once a second while running, first at the start, with the time left. */
    abstract fun a(millisUntilFinished: Long)

    /** Called when the time is up, or at once by h(). */
    abstract fun b()

    /** Starts from the full time. */
    fun g() {
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture
        paused = false
        schedule(0L)
    }

    /** Pauses, keeping the time left. */
    fun e() {
        if (paused) return
        paused = true
        handler.removeCallbacks(tick)
        delayLeft = maxOf(0L, nextTickAt - SystemClock.uptimeMillis())
    }

    /** Resumes from the time left at the pause. */
    fun f() {
        if (!paused) return
        paused = false
        schedule(delayLeft)
    }

    fun d() = paused

    /** Cancels: stops the ticks without calling b(). */
    fun c() {
        handler.removeCallbacks(tick)
    }

    /** Ends now: stops the ticks and calls b() at once. */
    fun h() {
        handler.removeCallbacks(tick)
        paused = false
        b()
    }

    private fun schedule(delay: Long) {
        nextTickAt = SystemClock.uptimeMillis() + delay
        handler.postDelayed(tick, delay)
    }

    private fun tick() {
        if (millisLeft < 0L) {
            b()
            return
        }
        a(millisLeft)
        millisLeft -= 1000L
        schedule(1000L)
    }
}
