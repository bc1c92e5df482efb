/*
 * Lowers the activity's workDuration while the button is held: one step on press, then, after an
 * 800 ms wait, a step every 16 ms delivered on the main thread, until release or cancel disposes
 * the subscription. The subscription is kept in activity.repeatDisposable, a field the other
 * duration listeners also use.
 */
package app.main.events

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.qualedex.workouttimer.workout.timer.MainActivity
import com.qualedex.workouttimer.workout.timer.R
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.main.events.AppUtilsKt.*

/**
 * Steps workDuration down on ACTION_DOWN and hands a callback with the same step to Observable.interval.
 */
class WorkDurationDecrementTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                // The floor is 0: a value of 1 steps down to 0, and 0 stays, so the label then
                // shows formatTime(0).
                if (activity.workDuration >= 1) {
                    activity.workDuration--
                    activity.findViewById<TextView>(R.id.tv_work_duration).text =
                            formatTime(activity.workDuration)
                }
                //start timer
                if (activity.repeatDisposable != null) {
                    // The shared handle may come from any duration listener, so dispose() is called on
                    // it before it is replaced.
                    activity.repeatDisposable?.dispose()
                }
                // Holding for 1 s gives ticks at 800, 816, … 992 ms, 13 in all, so with the press
                // step workDuration drops by 14.
                activity.repeatDisposable = Observable.interval(800L, 16L, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        if (activity.workDuration >= 1) {
                            activity.workDuration--
                            activity.findViewById<TextView>(R.id.tv_work_duration).text =
                                    formatTime(activity.workDuration)
                        }
                    }
                })
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                //stop timer
                if (activity.repeatDisposable != null) {
                    activity.repeatDisposable?.dispose()
                }
                // Clearing the field after dispose lets the next ACTION_DOWN skip its dispose
                // call.
                activity.repeatDisposable = null
            }
        }
        return true
    }
}
