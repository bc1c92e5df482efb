/*
 * On a debounced click, puts code 8 into the activity's shared notification intent and broadcasts
 * it.
 */
package app.main.events

import android.view.View
import com.qualedex.workouttimer.workout.timer.MainActivity

class SkipClickListener(private val activity : MainActivity) : DebouncedClickListener() {

    override fun onDebouncedClick(view : View) {
        activity.notifIntent.putExtra(
            "com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT",
            8
        )
        activity.sendBroadcast(activity.notifIntent)
    }
}
