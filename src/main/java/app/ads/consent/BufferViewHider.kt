/*
 * Runnable that makes the activity's buffer_view frame invisible if it is currently visible; a
 * view that is GONE or already INVISIBLE is left as it is.
 */
package app.ads.consent

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.main.events.invisible
import com.qualedex.workouttimer.workout.timer.R

internal class BufferViewHider(
    private val activity: Activity
) : Runnable {
    override fun run() {
        if (activity.findViewById<FrameLayout>(R.id.buffer_view).visibility == View.VISIBLE) {
            activity.findViewById<FrameLayout>(R.id.buffer_view).invisible()
        }
    }
}
