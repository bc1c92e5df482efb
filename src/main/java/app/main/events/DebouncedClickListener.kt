/*
 * Passes a click on to onDebouncedClick only when it comes more than 750 ms after the previous
 * click.
 */
package app.main.events

import android.os.SystemClock
import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {
    private companion object {
        private const val DELAY_IN_MS: Long = 750
    }

    private var lastClickTime: Long = 0L

    override fun onClick(v: View) {
        val clickTime = SystemClock.uptimeMillis()
        val elapsedTime = clickTime - lastClickTime
        // lastClickTime is updated even for a dropped click, so tapping every 500 ms keeps all the
        // later taps suppressed.
        lastClickTime = clickTime
        if (elapsedTime <= DELAY_IN_MS) return
        onDebouncedClick(v)
    }

    abstract fun onDebouncedClick(v: View)
}
