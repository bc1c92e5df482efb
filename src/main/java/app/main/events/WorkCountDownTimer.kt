/*
 * Counts down a work phase: each tick broadcasts the whole seconds left and updates the
 * notification. On finish while running, it either starts rest and keeps a paused workout paused,
 * or, after the last set, clears running, broadcasts Finish, plays the finish sound and leaves the
 * foreground while keeping the notification shown.
 */
package app.main.events

import com.qualedex.workouttimer.workout.timer.WorkOutService

class WorkCountDownTimer(private val service: WorkOutService, duration: Long) : PausableCountDownTimer(duration) {

    override fun onTick(millisUntilFinished: Long) {
        WorkOutService.getDurationIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.DURATION_BC", (millisUntilFinished / 1000).toInt())
        service.sendBroadcast(WorkOutService.getDurationIntent(service))
        service.updateNotification("Work", millisUntilFinished, false)
    }

    override fun onFinish() {
        if (service.running) {
            // currentSet is not raised here but by RestCountDownTimer when rest ends, so with
            // setDuration 2, set 1 leads to rest and set 2 leads to the finish branch.
            if (service.currentSet < service.setDuration) {
                WorkOutService.getRestTimer(service).start()
                service.soundPool!!.play(service.restSoundId, service.volume, service.volume, 1, 0, 1f)
                if (service.isPaused) WorkOutService.getRestTimer(service).pause()
                service.state = "Rest"
                WorkOutService.getStateIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.STATE_BC", "Rest")
                service.sendBroadcast(WorkOutService.getStateIntent(service))
                service.updateNotification("Rest", (AppUtilsKt.getRestDuration(service) - 1) * 1000L, true) //rest started notification
            } else {
                service.running = false
                WorkOutService.getStateIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.STATE_BC", "Finish")
                service.sendBroadcast(WorkOutService.getStateIntent(service))
                service.updateNotification("Workout finished", -1000L, true)
                service.soundPool!!.play(service.finishSoundId, service.volume, service.volume, 2, 0, 1f)
                service.stopForeground(false)
            }
        }
    }
}
