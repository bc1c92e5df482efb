/*
 * A Boolean callback that ignores its argument and rebuilds the activity's options menu.
 */
package app.main.events

import com.qualedex.workouttimer.workout.timer.MainActivity

class OptionsMenuInvalidator(private val activity : MainActivity) : (Boolean) -> Unit {

    override fun invoke(adsRemoved : Boolean) {
        activity.invalidateOptionsMenu()
    }
}
