/*
 * Drives MainActivity under Robolectric with chosen stored preferences and checks the screen's
 * controls. These cover the values shown at launch, the plus and minus buttons stepping on a tap
 * and repeating while held, and their bounds. They also cover the volume slider, rebuilding a
 * running or paused workout from stored state, the duration broadcast moving the ring, the about
 * screen and the rating prompt. Each test seeds the default shared preferences through launch
 * before the activity is built, so its start-up reads them. Hold tests route RxJava's computation
 * scheduler to a TestScheduler and reset the hook after each test, so time is advanced by hand and
 * nothing really waits.
 */
package com.qualedex.workouttimer.workout.timer

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.qualedex.workouttimer.workout.timer.helper.ColorfulRingProgressView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    /**
     * One virtual clock for the hold tests; it moves only when advanceTimeBy is called.
     */
    private val scheduler = TestScheduler()

    /**
     * Clears the scheduler hook so the next test gets RxJava's own schedulers again.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Writes each pair into the default preferences, then builds and shows the activity. Ints and
     * Booleans keep their type; anything else, such as a state name, is stored as its text.
     */
    private fun launch(vararg stored: Pair<String, Any>): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        for ((key, value) in stored) {
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        // commit writes synchronously, so every value is in place before the activity is built.
        editor.commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Sends one touch event with the given action at the view's top-left corner.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0))

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun launchShowsTheStoredValues() {
        val activity = launch("SET_DURATION" to 12, "WORK_DURATION" to 125, "REST_DURATION" to 7)
        assertEquals("12", text(activity, R.id.tv_set_duration))
        // 125 seconds is 2 minutes and 5 seconds, hence 02  :  05.
        assertEquals("02  :  05", text(activity, R.id.tv_work_duration))
        assertEquals("00  :  07", text(activity, R.id.tv_rest_duration))
        // No VOLUME was stored, and the slider still starts at 80.
        assertEquals(80, activity.findViewById<SeekBar>(R.id.sb_volume).progress)
    }

    @Test
    fun holdingPlusRepeatsUntilReleased() {
        // The hook is set before launch so the activity's hold timer runs on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        val activity = launch()
        val plus = activity.findViewById<View>(R.id.bt_work_up)
        touch(plus, MotionEvent.ACTION_DOWN)
        // The press steps once at once: 30 becomes 31.
        assertEquals(31, activity.workDuration)
        // Nothing repeats in the first 799 ms of a hold.
        scheduler.advanceTimeBy(799, TimeUnit.MILLISECONDS)
        // Idling the main looper runs whatever the scheduler posted to the main thread, so the
        // screen and value catch up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(31, activity.workDuration)
        // The test expects repeats from 800 ms on, one every 16 ms. Advancing to 960 ms gives
        // ticks at 800, 816 … 960, which is 11 ticks, so 31 + 11 = 42.
        scheduler.advanceTimeBy(1 + 16 * 10, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, activity.workDuration)
        assertEquals("00  :  42", text(activity, R.id.tv_work_duration))
        // Release ends the hold. After one more virtual second the last held value, 42, must be in
        // preferences.
        touch(plus, MotionEvent.ACTION_UP)
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, PreferenceManager.getDefaultSharedPreferences(activity).getInt("WORK_DURATION", 0))
    }

    @Test
    fun eachButtonStepsOnceAndStopsAtItsBound() {
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        // Each value starts one step from a bound: 98 sets below 99, 1 s of work above 0, and 5998
        // s of rest below 5999, which shows as 99  :  59.
        val activity = launch("SET_DURATION" to 98, "WORK_DURATION" to 1, "REST_DURATION" to 5998)
        // Each triple is a button, the text it changes and what that text reads after each of two
        // taps. The first three hit their bound and stay there; the last three step back away from
        // it.
        val steps = listOf(
            Triple(R.id.bt_set_up, R.id.tv_set_duration, listOf("99", "99")),
            Triple(R.id.bt_work_down, R.id.tv_work_duration, listOf("00  :  00", "00  :  00")),
            Triple(R.id.bt_rest_up, R.id.tv_rest_duration, listOf("99  :  59", "99  :  59")),
            Triple(R.id.bt_set_down, R.id.tv_set_duration, listOf("98", "97")),
            Triple(R.id.bt_work_up, R.id.tv_work_duration, listOf("00  :  01", "00  :  02")),
            Triple(R.id.bt_rest_down, R.id.tv_rest_duration, listOf("99  :  58", "99  :  57")))
        for ((button, shown, expected) in steps) {
            for (value in expected) {
                // DOWN steps once and CANCEL ends the hold before any virtual time passes, so each
                // pair is exactly one step.
                touch(activity.findViewById(button), MotionEvent.ACTION_DOWN)
                touch(activity.findViewById(button), MotionEvent.ACTION_CANCEL)
                assertEquals(value, text(activity, shown))
            }
        }
        // No virtual time has passed, so tapped values must already be stored: 98 − 1 = 97 sets
        // and 5998 − 1 = 5997 s of rest.
        val stored = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(97, stored.getInt("SET_DURATION", 0))
        assertEquals(5997, stored.getInt("REST_DURATION", 0))
        // Bounds hold while held, too.
        activity.setDuration = 2
        touch(activity.findViewById(R.id.bt_set_down), MotionEvent.ACTION_DOWN)
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // 2 minus the first step is 1, and two virtual seconds of repeats leave it there. Sets
        // never go below 1, while work can reach 00  :  00.
        assertEquals("01", text(activity, R.id.tv_set_duration))
    }

    @Test
    fun volumeSliderStoresTheVolume() {
        val activity = launch()
        activity.findViewById<SeekBar>(R.id.sb_volume).progress = 35
        // Setting progress from code still reaches the slider's listener, which stores it as a
        // fraction: 35 becomes 0.35.
        assertEquals(0.35f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("VOLUME", 0f))
    }

    @Test
    fun resumeRebuildsAPausedWorkout() {
        // The stored state is that of a paused workout in Rest, set 2 of 3, with 9 seconds left.
        val activity = launch("IS_RUNNING" to true, "IS_PAUSED" to true, "STATE" to "Rest",
            "CURRENT_SET" to 2, "SET_DURATION" to 3, "LAST_DURATION" to 9)
        assertEquals("Rest", text(activity, R.id.tv_current_status))
        // The paused screen shows the stored time left, LAST_DURATION.
        assertEquals("00  :  09", text(activity, R.id.tv_current_duration))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_active).visibility)
        // Stop is offered while paused; the running case below expects it hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
        // The phase length comes from the rest duration, 15 by default, while the time shown comes
        // from LAST_DURATION.
        assertEquals(15, activity.currentDuration)
    }

    @Test
    fun resumeRebuildsARunningWorkout() {
        // The state is stored as work in lower case, yet the status reads Work.
        val activity = launch("IS_RUNNING" to true, "STATE" to "work", "CURRENT_SET" to 2, "SET_DURATION" to 3)
        assertEquals("Work", text(activity, R.id.tv_current_status))
        assertEquals("2 / 3", text(activity, R.id.tv_current_set))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
        // A running workout shows the pause icon on the start button.
        assertEquals(R.drawable.ic_pause, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.fab_start).drawable).createdFromResId)
    }

    @Test
    fun ringFollowsTheDurationBroadcast() {
        val activity = launch("IS_RUNNING" to true, "STATE" to "Work", "WORK_DURATION" to 40)
        // The action and the extra key are the same string.
        activity.sendBroadcast(Intent("com.qualedex.workouttimer.workout.timer.DURATION_BC")
            .putExtra("com.qualedex.workouttimer.workout.timer.DURATION_BC", 9))
        shadowOf(Looper.getMainLooper()).idle()
        // The broadcast carries 9, yet the screen shows 00  :  10, one second more.
        assertEquals("00  :  10", text(activity, R.id.tv_current_duration))
        val percent = ColorfulRingProgressView::class.java.getDeclaredField("percent").apply { isAccessible = true }
        // The ring shows 10 of the 40 work seconds, which is 25 percent. The field is private, so
        // it is read by reflection.
        assertEquals(25f, percent.get(activity.findViewById(R.id.progress_view)))
    }

    @Test
    fun aboutOpensFromTheMenuAndItsHomeArrowClosesIt() {
        val activity = launch()
        // Calls the menu handler directly with an item that carries only the about id.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_about))
        // nextStartedActivity takes the intent the activity asked to start; the about screen is
        // only built from it below.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, started.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, started).setup().get()
        // android.R.id.home is the action bar's up arrow, and handling it finishes the about
        // screen.
        about.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(about.isFinishing)
    }

    @Test
    fun ratingPromptShowsOnTheThirdLaunch() {
        // ShadowDialog keeps every dialog shown in this test, so the check after the third launch
        // sees any RatingDialog it added.
        repeat(2) {
            launch()
            assertTrue(ShadowDialog.getShownDialogs().none { it is RatingDialog })
        }
        launch()
        assertTrue(ShadowDialog.getShownDialogs().any { it is RatingDialog })
    }
}
