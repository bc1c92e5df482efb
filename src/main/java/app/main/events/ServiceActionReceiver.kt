/*
 * Handles service action broadcasts by matching the SERVICE_BC extra, ignoring case, against two
 * codes. The stop code resets the activity to idle. The pause code picks the button layout from
 * the stored paused flag.
 */
package app.main.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qualedex.workouttimer.workout.timer.MainActivity
import app.main.events.AppUtilsKt.*

class ServiceActionReceiver(private val activity : MainActivity) : BroadcastReceiver() {

    override fun onReceive(context : Context, intent : Intent) {

        // A missing extra gives null, and the nullable equals then matches neither code.
        val actionCode = intent.getStringExtra("com.qualedex.workouttimer.workout.timer.SERVICE_BC")

        // check to see its the stop action
        if (actionCode.equals("com.qualedex.workouttimer.workout.timer.STOP_BC", true)) {
            activity.resetToIdle()
        }

        // check to see if it's the pause action
        if (actionCode.equals("com.qualedex.workouttimer.workout.timer.PAUSE_BC", true)) {
            if (isPaused(activity)) { // updates the buttons
                activity.showActiveLayout()
            } else {
                activity.showRunningLayout()
            }
        }
    }
}
