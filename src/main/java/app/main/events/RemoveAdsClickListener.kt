/*
 * A click listener that sends any click on its view to MainActivity.showRemoveAdsDialog. It keeps
 * nothing but the activity it was built with.
 */
package app.main.events

import android.view.View
import com.qualedex.workouttimer.workout.timer.MainActivity

class RemoveAdsClickListener(private val activity : MainActivity) : View.OnClickListener {

    /**
     * Any click on this view only opens the remove-ads dialog.
     */
    override fun onClick(view : View) {
        activity.showRemoveAdsDialog()
    }
}
