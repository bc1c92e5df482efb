/*
 * Counts down a rest phase: each tick broadcasts the whole seconds left and updates the
 * notification, and on finish it moves to the next set's work phase while the workout runs and
 * sets remain.
 */
package app.main.events

import com.qualedex.workouttimer.workout.timer.WorkOutService

class RestCountDownTimer(private val service: WorkOutService, duration: Long) : PausableCountDownTimer(duration) {

    override fun onTick(millisUntilFinished: Long) {
        WorkOutService.getDurationIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.DURATION_BC", (millisUntilFinished / 1000).toInt())
        service.sendBroadcast(WorkOutService.getDurationIntent(service))
        service.updateNotification("Rest", millisUntilFinished, false)
    }

    override fun onFinish() {
        // With setDuration 3, the rests after sets 1 and 2 start work for sets 2 and 3, while a
        // rest ending with currentSet already 3 does nothing.
        if (service.running && service.currentSet < service.setDuration) {
            service.currentSet = service.currentSet + 1
            WorkOutService.getWorkTimer(service).start()
            service.soundPool!!.play(service.workSoundId, service.volume, service.volume, 1, 0, 1f)
            // If the workout is paused, pause() is called on the new work timer right after start().
            if (service.isPaused) WorkOutService.getWorkTimer(service).pause()
            service.state = "Work"
            WorkOutService.getStateIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.STATE_BC", "Work")
            service.sendBroadcast(WorkOutService.getStateIntent(service))
            // The notification starts from workDuration minus one second, so a workDuration of 30
            // gives 29000 ms.
            service.updateNotification("Work", (service.workDuration - 1) * 1000L, true)
        }
    }
}
