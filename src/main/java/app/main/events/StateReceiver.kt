package app.main.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qualedex.workouttimer.workout.timer.MainActivity

class StateReceiver(private val activity : MainActivity) : BroadcastReceiver() {

    override fun onReceive(context : Context, intent : Intent) {

        // Matching ignores case; null or unknown states change nothing. The names must match what
        // the service sends, such as "Prepare".
        val stateCode = intent.getStringExtra("com.qualedex.workouttimer.workout.timer.STATE_BC")

        // check to see if it's the Prepare state
        if (stateCode.equals("Prepare", true)) {
            activity.showPrepareState()
        }

        // check to see if it's the Work state
        if (stateCode.equals("Work", true)) {
            activity.showWorkState()
        }

        // check to see if it's the Rest state
        if (stateCode.equals("Rest", true)) {
            activity.showRestState()
        }

        // check to see if it's the Finish state
        if (stateCode.equals("Finish", true)) {
            activity.showFinishState()
        }
    }
}
