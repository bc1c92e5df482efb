/*
 * Raises the activity's restDuration while the button is held: one step on press, then, after 800
 * ms, a step every 16 ms on the main thread, ending on release or cancel. The subscription handle
 * is kept in activity.repeatDisposable, which the other duration listeners also write.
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
 * Steps restDuration up on ACTION_DOWN and hands a callback with the same step to Observable.interval.
 */
class RestDurationIncrementTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                // The check caps restDuration at 5999: 5998 still steps to 5999, and 5999 stays.
                if (activity.restDuration <= 5998) {
                    activity.restDuration++
                    activity.findViewById<TextView>(R.id.tv_rest_duration).text =
                            formatTime(activity.restDuration)
                }
                //start timer
                if (activity.repeatDisposable != null) {
                    // The field is shared with the other duration listeners, so the earlier handle
                    // goes through dispose() before it is overwritten.
                    activity.repeatDisposable?.dispose()
                }
                // interval emits on the computation scheduler, and observeOn moves each tick to
                // the main thread so the TextView can be updated there. Holding for 1.8 s gives
                // ticks at 800, 816, … 1792 ms, 63 in all, so with the press step restDuration
                // rises by 64.
                activity.repeatDisposable = Observable.interval(800L, 16L, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        if (activity.restDuration <= 5998) {
                            activity.restDuration++
                            activity.findViewById<TextView>(R.id.tv_rest_duration).text =
                                    formatTime(activity.restDuration)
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
                activity.repeatDisposable = null
            }
        }
        // Returning true claims the gesture, which is what makes the later ACTION_UP or
        // ACTION_CANCEL arrive here.
        return true
    }
}
