/*
 * Starts MainActivity through a launcher intent under Robolectric, as the home screen would, and
 * checks the idle screen built with nothing stored: the idle layout shown and the active one
 * hidden, one set of 30 s work and 15 s rest, an action bar, and the play icon on the start
 * button.
 */
package com.qualedex.workouttimer.workout.timer

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensTheIdleScreenWithTheDefaults() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.qualedex.workouttimer.workout.timer", MainActivity::class.java.name)
        // setup() takes the activity through create, start, resume and visible, so the checks see
        // the screen the user first sees.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_inactive).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.rl_active).visibility)
        assertEquals("01", activity.findViewById<TextView>(R.id.tv_set_duration).text.toString())
        // Durations read as minutes and seconds with two spaces either side of the colon, so 30
        // seconds shows as 00  :  30.
        assertEquals("00  :  30", activity.findViewById<TextView>(R.id.tv_work_duration).text.toString())
        assertEquals("00  :  15", activity.findViewById<TextView>(R.id.tv_rest_duration).text.toString())
        assertNotNull(activity.supportActionBar)
        // createdFromResId names the drawable resource the image was made from, so the icon is
        // checked without comparing bitmaps.
        assertEquals(R.drawable.ic_play, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.fab_start).drawable).createdFromResId)
    }
}
