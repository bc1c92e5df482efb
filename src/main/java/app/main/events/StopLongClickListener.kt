/*
 * A long press resets the activity to idle; returning true consumes the event, so no click
 * follows.
 */
package app.main.events

import android.view.View
import com.qualedex.workouttimer.workout.timer.MainActivity

class StopLongClickListener(private val activity : MainActivity) : View.OnLongClickListener {

    override fun onLongClick(view : View) : Boolean {
        activity.resetToIdle()
        return true
    }
}
