/*
 * Drives the workout from one button. If nothing is stored as running, it starts WorkOutService
 * and marks the workout running. Otherwise it switches the layout and notification according to
 * the stored paused flag, and broadcasts code 7.
 */
package app.main.events

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import com.qualedex.workouttimer.workout.timer.MainActivity
import com.qualedex.workouttimer.workout.timer.WorkOutService
import app.main.events.AppUtilsKt.*

class StartStopClickListener(private val activity : MainActivity, private val notificationManager :
NotificationManager) : DebouncedClickListener() {

    override fun onDebouncedClick(view : View) {
        if (!isRunning(activity)) {  // workout not running yet
            val intent = Intent(activity, WorkOutService::class.java)
            activity.startService(intent)
            // The flag is stored before the service's onCreate runs, because startService only
            // queues the creation on the main thread.
            setRunning(activity, true)
            activity.showRunningLayout()
            activity.slideFabsOut()
        } else {
            if (isPaused(activity)) {
                activity.showRunningLayout()
                // notifIntent is shared with SkipClickListener, so each put overwrites the earlier
                // code under the same key before sending.
                activity.notifIntent.putExtra(
                    "com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT",
                    7
                )
                activity.sendBroadcast(activity.notifIntent)
                setNotificationStarted(activity, notificationManager)
            } else {
                activity.showActiveLayout()
                activity.notifIntent.putExtra(
                    "com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT",
                    7
                )
                activity.sendBroadcast(activity.notifIntent)
                setNotificationPaused(activity, notificationManager)
            }
        }
    }
}
