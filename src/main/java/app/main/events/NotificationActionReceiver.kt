package app.main.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qualedex.workouttimer.workout.timer.WorkOutService
import app.main.events.AppUtilsKt.*

class NotificationActionReceiver(private val service: WorkOutService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Codes other than 5 to 8 fall through, including a missing extra, which reads as 0.
        when (intent.getIntExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 0)) {
            5 -> {
                // running is cleared before h(), so any timer b() that still runs does not advance
                // the workout.
                service.running = false
                service.isPaused = false
                // States are compared ignoring case. If no state matches, no timer is called, but
                // the broadcast and stopSelf still happen.
                when {
                    service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).h()
                    service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).h()
                    service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).h()
                }
                WorkOutService.getBcIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.SERVICE_BC", "com.qualedex.workouttimer.workout.timer.STOP_BC")
                service.sendBroadcast(WorkOutService.getBcIntent(service))
                service.stopSelf()
            }

            6 -> {
                if (service.isPaused) {
                    service.isPaused = false
                    // The notification is rebuilt before the timer is resumed with f().
                    service.notificationBuilder = setNotificationStarted(service, service.notificationMgr)
                    when {
                        service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).f()
                        service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).f()
                        service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).f()
                    }
                } else {
                    service.isPaused = true
                    // The notification is rebuilt before the timer is paused with e().
                    service.notificationBuilder = setNotificationPaused(service, service.notificationMgr)
                    when {
                        service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).e()
                        service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).e()
                        service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).e()
                    }
                }
                // The same PAUSE_BC value is sent both when pausing and when resuming.
                WorkOutService.getBcIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.SERVICE_BC", "com.qualedex.workouttimer.workout.timer.PAUSE_BC") //include the operation in this case pause
                service.sendBroadcast(WorkOutService.getBcIntent(service))
            }

            7 -> {
                // The timer is toggled from its own d() result, and isPaused and the notification
                // are left unchanged.
                when {
                    service.state.equals("Work", true) -> {

                        if (WorkOutService.getWorkTimer(service).d()) {
                            WorkOutService.getWorkTimer(service).f()
                        } else {
                            WorkOutService.getWorkTimer(service).e()
                        }
                    }
                    service.state.equals("Rest", true) -> {

                        if (WorkOutService.getRestTimer(service).d()) {
                            WorkOutService.getRestTimer(service).f()
                        } else {
                            WorkOutService.getRestTimer(service).e()
                        }
                    }
                    service.state.equals("Prepare", true) -> {
                        if (WorkOutService.getPrepareTimer(service).d()) {
                            WorkOutService.getPrepareTimer(service).f()
                        } else {
                            WorkOutService.getPrepareTimer(service).e()
                        }
                    }
                }
            }
            8 -> {
                // Calls h() only on the current state's timer. running, isPaused and the
                // notification are untouched, and nothing is broadcast.
                when {
                    service.state.equals("Work", true) -> WorkOutService.getWorkTimer(service).h()
                    service.state.equals("Rest", true) -> WorkOutService.getRestTimer(service).h()
                    service.state.equals("Prepare", true) -> WorkOutService.getPrepareTimer(service).h()
                }
            }
        }
    }
}
