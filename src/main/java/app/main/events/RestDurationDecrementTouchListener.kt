/*
 * A press-and-hold control for the rest duration, read and written through AppUtilsKt's
 * getRestDuration and setRestDuration. Touch down takes one second off at once and starts a
 * repeating Rx interval that keeps taking a second off until release or cancel. The interval's
 * Disposable lives in the activity's repeatDisposable field. Both branches share that field, so
 * the up branch can stop what the down branch started.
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
import io.reactivex.schedulers.Schedulers
import app.main.events.AppUtilsKt.*

/**
 * Touch handler for lowering the rest duration by one second per step, never below zero.
 */
class RestDurationDecrementTouchListener(private val activity : MainActivity) : View.OnTouchListener {

    override fun onTouch(view : View, event : MotionEvent) : Boolean {

        // actionMasked drops the pointer index, so a second finger's ACTION_POINTER_DOWN matches
        // no branch and starts nothing.
        when(event.actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                // The pressed look is set by hand because returning true below keeps the view's
                // own touch handling from setting it.
                view.isPressed = true
                // Example: at 1 the duration becomes 0 and the label is refreshed; at 0 nothing
                // changes, though the repeat below still starts.
                if (getRestDuration(activity) >= 1) {
                    setRestDuration(activity, getRestDuration(activity) - 1)
                    val tvRestDuration =
                        activity.findViewById<TextView>(R.id.tv_rest_duration)
                    tvRestDuration.text =
                        formatTime(getRestDuration(activity))
                }

                activity.repeatDisposable?.dispose() // cancel a pending repeat, if any
                // A new handle is stored on each press; its callback repeats the same decrement
                // with the same zero floor.
                activity.repeatDisposable = Observable.interval(800L, 16L,
                    TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        if (getRestDuration(activity) >= 1) {
                            // Ticks come from the computation scheduler but are observed on the
                            // main thread, so the view update runs there. The first tick comes at
                            // 800 ms and the rest every 16 ms, so a one-second hold takes off 1 at
                            // the press plus 13 ticks (800, 816 … 992 ms).
                            setRestDuration(activity, getRestDuration(activity) - 1)
                            val tvRestDuration =
                                activity.findViewById<TextView>(R.id.tv_rest_duration)
                            tvRestDuration.text =
                                formatTime(getRestDuration(activity))
                        }
                    }
            }

            // Release or cancel clears the pressed look and drops the stored handle, so no
            // decrement outlives the touch.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                activity.repeatDisposable?.dispose()
                // Nulling the field means the next press's ?.dispose() has nothing already
                // disposed to call.
                activity.repeatDisposable = null
            }
        }

        // Always consumes the event, so no click or long-click listener fires on this view.
        return true
    }
}
