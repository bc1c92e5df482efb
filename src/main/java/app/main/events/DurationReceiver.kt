/*
 * Receives the service's remaining-time broadcast and mirrors it on the main screen. It shows the
 * time, stores it under LAST_DURATION, and then sets the progress ring from the last duration
 * against the activity's current duration.
 */
package app.main.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.qualedex.workouttimer.workout.timer.MainActivity
import com.qualedex.workouttimer.workout.timer.R
import com.qualedex.workouttimer.workout.timer.helper.ColorfulRingProgressView
import app.main.events.AppUtilsKt.*

class DurationReceiver(private val activity : MainActivity) : BroadcastReceiver() {

    override fun onReceive(context : Context, intent : Intent) {
        val secondsLeft = intent.getIntExtra("com.qualedex.workouttimer.workout.timer.DURATION_BC", 0)
        val tvCurrentDuration = activity.findViewById<TextView>(R.id.tv_current_duration)
        // A missing extra reads as 0, so the screen shows formatTime(1). The same +1 value is the
        // one stored next.
        tvCurrentDuration.text = formatTime(secondsLeft + 1)

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putInt("LAST_DURATION", secondsLeft + 1).apply()

        val progressView: ColorfulRingProgressView = activity.findViewById(R.id.progress_view)
        // Dividing by a Float keeps the fraction: a last duration of 30 against a current duration
        // of 60 gives 0.5 * 100 = 50 percent.
        progressView.setPercent(getLastDuration(activity) / activity
            .currentDuration.toFloat() * 100)
    }
}
