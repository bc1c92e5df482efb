/*
 * Saves the seek bar position as the VOLUME preference on each change, scaled by 1/100: progress
 * 50 stores 0.5.
 */
package app.main.events

import android.widget.SeekBar
import androidx.preference.PreferenceManager
import com.qualedex.workouttimer.workout.timer.MainActivity

class VolumeSeekBarListener(private val activity : MainActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar : SeekBar, progress : Int,
                                   fromUser : Boolean) {
        // fromUser is not checked, so changes set from code are saved too.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("VOLUME",
            (progress.toDouble() / 100).toFloat()).apply()
    }

    override fun onStartTrackingTouch(seekBar : SeekBar) {}

    override fun onStopTrackingTouch(seekBar : SeekBar) {}
}
