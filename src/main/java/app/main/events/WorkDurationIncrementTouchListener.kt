/*
 * Raises the activity's workDuration while the button is held, capped at 5999: one step on
 * ACTION_DOWN, then repeated steps from an RxJava interval until ACTION_UP or ACTION_CANCEL
 * disposes it. The tv_work_duration label is rewritten through formatTime after each step.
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
 * Steps workDuration up on ACTION_DOWN and hands a callback with the same step to Observable.interval.
 */
class WorkDurationIncrementTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                // 5998 passes the check and becomes 5999, while at 5999 the press leaves both the
                // value and the label unchanged.
                if (activity.workDuration <= 5998) {
                    activity.workDuration++
                    activity.findViewById<TextView>(R.id.tv_work_duration).text =
                            formatTime(activity.workDuration)
                }
                //start timer
                if (activity.repeatDisposable != null) {
                    // The field is shared with every other duration listener, so the earlier
                    // handle is passed to dispose() before it is overwritten.
                    activity.repeatDisposable?.dispose()
                }
                // The first repeat waits 800 ms, so a quick tap changes the value only once. After
                // that, each 16 ms tick is observed on the main thread, where findViewById and
                // setText run.
                activity.repeatDisposable = Observable.interval(800L, 16L, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        if (activity.workDuration <= 5998) {
                            activity.workDuration++
                            activity.findViewById<TextView>(R.id.tv_work_duration).text =
                                    formatTime(activity.workDuration)
                        }
                    }
                })
            }
            // ACTION_CANCEL is handled like ACTION_UP, so a gesture taken over by a parent view
            // still stops the repeats.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                //stop timer
                if (activity.repeatDisposable != null) {
                    activity.repeatDisposable?.dispose()
                }
                activity.repeatDisposable = null
            }
        }
        return true
    }
}
