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
 * Steps setDuration down on ACTION_DOWN and hands a callback with the same step to Observable.interval.
 */
class SetDurationDecrementTouchListener(val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                // Floor is 1: -- runs only from 2 or above, so setDuration never reaches 0 here.
                if (activity.setDuration >= 2) {
                    activity.setDuration--
                    activity.findViewById<TextView>(R.id.tv_set_duration).text = activity.formatTwoDigits(activity.setDuration)
                }
                //start timer
                if (activity.repeatDisposable != null) {
                    // Another listener may have left a handle in the shared field, so dispose() is
                    // called on it before it is replaced.
                    activity.repeatDisposable?.dispose()
                }
                activity.repeatDisposable = Observable.interval(800L, 16L, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        if (activity.setDuration >= 2) {
                            activity.setDuration--
                            activity.findViewById<TextView>(R.id.tv_set_duration).text = activity.formatTwoDigits(activity.setDuration)
                        }
                    }
                })
            }
            // CANCEL is handled like UP, so an interrupted gesture also clears pressed state and
            // the handle.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                //stop timer
                if (activity.repeatDisposable != null) {
                    activity.repeatDisposable?.dispose()
                }
                // Null means nothing is pending, and the next ACTION_DOWN then skips dispose().
                activity.repeatDisposable = null
            }
        }
        return true
    }
}
