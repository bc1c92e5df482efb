/*
 * Turns action extras from the workout notification into changes on the WorkOutService passed in,
 * choosing among its work, rest and prepare timers by a case-insensitive match on service.state.
 * One action value ends the workout by finishing the current timer, broadcasting STOP_BC and
 * stopping the service. One flips service.isPaused, rebuilds the notification, pauses or resumes
 * the timer and broadcasts PAUSE_BC. One flips only the timer from its own isPaused(), and one
 * only finishes the current timer.
 */
package app.main.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qualedex.workouttimer.workout.timer.WorkOutService
import app.main.events.AppUtilsKt.*

class NotificationActionReceiver(private val service: WorkOutService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // getIntExtra falls back to 0 when the extra is absent, and 0 or any value outside 5 to 8
        // matches no branch, so such an intent is ignored.
        when (intent.getIntExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 0)) {
            5 -> {
                // running is cleared before finish(), so any timer onFinish() that still runs does not
                // advance the workout.
                service.running = false
                service.isPaused = false
                // If state is none of Work, Rest or Prepare, no timer is finished, yet the stop
                // broadcast and stopSelf still run.
                when {
                    service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).finish()
                    service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).finish()
                    service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).finish()
                }
                // The extra is set on the intent from one getBcIntent call and a second call
                // supplies what is sent, so the broadcast carries STOP_BC only when both calls
                // yield the same Intent.
                WorkOutService.getBcIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.SERVICE_BC", "com.qualedex.workouttimer.workout.timer.STOP_BC")
                service.sendBroadcast(WorkOutService.getBcIntent(service))
                service.stopSelf()
            }

            6 -> {
                // The service flag picks the direction, so after a timer is paused through the
                // timer-only action this flag is still false, and the next press here calls
                // pause() on that timer again.
                if (service.isPaused) {
                    service.isPaused = false
                    // The notification is rebuilt before the timer is resumed with resume().
                    service.notificationBuilder = setNotificationStarted(service, service.notificationMgr)
                    when {
                        service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).resume()
                        service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).resume()
                        service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).resume()
                    }
                } else {
                    service.isPaused = true
                    // The notification is rebuilt before the timer is paused with pause().
                    service.notificationBuilder = setNotificationPaused(service, service.notificationMgr)
                    when {
                        service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).pause()
                        service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).pause()
                        service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).pause()
                    }
                }
                // The same PAUSE_BC value is broadcast after both pause and resume.
                WorkOutService.getBcIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.SERVICE_BC", "com.qualedex.workouttimer.workout.timer.PAUSE_BC") //include the operation in this case pause
                service.sendBroadcast(WorkOutService.getBcIntent(service))
            }

            7 -> {
                // The timer is toggled from its own isPaused() result, and the service's isPaused and
                // the notification are left unchanged.
                when {
                    service.state.equals("Work", true) -> {

                        if (WorkOutService.getWorkTimer(service).isPaused()) {
                            WorkOutService.getWorkTimer(service).resume()
                        } else {
                            WorkOutService.getWorkTimer(service).pause()
                        }
                    }
                    service.state.equals("Rest", true) -> {

                        if (WorkOutService.getRestTimer(service).isPaused()) {
                            WorkOutService.getRestTimer(service).resume()
                        } else {
                            WorkOutService.getRestTimer(service).pause()
                        }
                    }
                    service.state.equals("Prepare", true) -> {
                        if (WorkOutService.getPrepareTimer(service).isPaused()) {
                            WorkOutService.getPrepareTimer(service).resume()
                        } else {
                            WorkOutService.getPrepareTimer(service).pause()
                        }
                    }
                }
            }
            8 -> {
                // Calls finish() only on the current state's timer. running, isPaused and the
                // notification are untouched, and nothing is broadcast.
                when {
                    // Because running stays true on this path, the matching timer's onFinish, if
                    // it runs, passes its running check.
                    service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).finish()
                    service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).finish()
                    service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).finish()
                }
            }
        }
    }
}
