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

/**
 * Steps setDuration up on ACTION_DOWN and hands a callback with the same step to Observable.interval;
 * ACTION_UP or ACTION_CANCEL drops that handle.
 */
class SetDurationIncrementTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Pressed state is set by hand because returning true keeps the view's own touch
                // handling from running.
                view.isPressed = true
                // Caps setDuration at 99: ++ runs only from 98 or below.
                if (activity.setDuration <= 98) {
                    activity.setDuration++
                    activity.findViewById<TextView>(R.id.tv_set_duration).text = activity.formatTwoDigits(activity.setDuration)
                }
                //start timer
                if (activity.repeatDisposable != null) {
                    // The repeatDisposable field is shared by all duration listeners, so any earlier
                    // handle goes through dispose() before it is overwritten.
                    activity.repeatDisposable?.dispose()
                }
                activity.repeatDisposable = Observable.interval(800L, 16L, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        // The bound is checked again here because the value may already be 99 by
                        // the time this runs.
                        if (activity.setDuration <= 98) {
                            activity.setDuration++
                            activity.findViewById<TextView>(R.id.tv_set_duration).text = activity.formatTwoDigits(activity.setDuration)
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

        // Returning true claims the gesture, so the later ACTION_UP or ACTION_CANCEL reaches this
        // listener.
        return true
    }
}
