/*
 * Counts down the prepare phase for WorkOutService. Each tick broadcasts the whole seconds left
 * and refreshes the notification. On finish, while the workout is running, it starts the work
 * timer at set 1 and announces the Work state. The first tick also installs a SoundPool load
 * listener that plays the prepare sound, and the shared BooleanRef limits that to one install.
 */
package app.main.events

import android.media.SoundPool
import com.qualedex.workouttimer.workout.timer.WorkOutService

class PrepareCountDownTimer(private val service: WorkOutService, private val loadListenerSet: kotlin.jvm.internal.Ref.BooleanRef, duration: Long) : PausableCountDownTimer(duration) {

    override fun onTick(millisUntilFinished: Long) {
        // The flag lives in a Ref passed in, so it persists across ticks and is seen as set by any
        // other holder of the same Ref.
        if (!loadListenerSet.element) {
            service.soundPool!!.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
                override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
                    soundPool!!.play(service.prepareSoundId, service.volume, service.volume, 1, 0, 1f)
                }
            })
            loadListenerSet.element = true
        }

        // Integer division truncates, so 4999 ms left is broadcast as 4.
        WorkOutService.getDurationIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.DURATION_BC", (millisUntilFinished / 1000).toInt())
        service.sendBroadcast(WorkOutService.getDurationIntent(service))
        service.updateNotification("Prepare", millisUntilFinished, false)
    }

    override fun onFinish() {
        if (service.running) {
            service.currentSet = 1
            WorkOutService.getWorkTimer(service).start()
            service.soundPool!!.play(service.workSoundId, service.volume, service.volume, 1, 0, 1f)
            // If the workout is paused, pause() is called on the new work timer right after start().
            if (service.isPaused) WorkOutService.getWorkTimer(service).pause()
            service.state = "Work"
            WorkOutService.getStateIntent(service).putExtra("com.qualedex.workouttimer.workout.timer.STATE_BC", "Work")
            service.sendBroadcast(WorkOutService.getStateIntent(service))
            service.updateNotification("Work", (service.workDuration - 1) * 1000L, true)
        }
    }
}
