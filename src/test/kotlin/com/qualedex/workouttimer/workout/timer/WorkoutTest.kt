/*
 * Runs whole workouts under Robolectric. Start is tapped in MainActivity, the WorkOutService it
 * starts is built from the sent intent, and the main looper is idled second by second. At each
 * phase the screen and the service's notification are checked. Short durations are stored first,
 * so a full workout fits in ten idled seconds. Further tests pause from the screen and from the
 * notification, skip a phase, destroy the service, stop from the notification and long-press stop.
 * The notification is read through the notification manager's shadow under id 27.
 */
package com.qualedex.workouttimer.workout.timer

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {

    /**
     * Built fresh for each test in setUp.
     */
    private lateinit var activity: MainActivity
    /**
     * Set only once start() has run.
     */
    private lateinit var service: WorkOutService

    @Before
    fun setUp() {
        // Durations in seconds: prepare 2, then Work 3 / Rest 2 for 2 sets.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putInt("PREPARE_DURATION", 2).putInt("SET_DURATION", 2)
            .putInt("WORK_DURATION", 3).putInt("REST_DURATION", 2).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs a second of main-looper work so anything the activity posted while starting is done
        // before a test begins.
        idle(1)
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due in that span, so one
     * call stands for that many seconds of the countdown.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun notification(): Notification {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).getNotification(27)
    }

    /** Taps start as the user does; Android then creates the service the tap started. */
    private fun start() {
        activity.findViewById<View>(R.id.fab_start).performClick()
        val started = shadowOf(activity).nextStartedService
        assertEquals(WorkOutService::class.java.name, started.component!!.className)
        // create() calls only onCreate; onStartCommand is not invoked.
        service = Robolectric.buildService(WorkOutService::class.java, started).create().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The screen and the notification must agree: the status is the title and the time left is the
     * text.
     */
    private fun assertPhase(status: String, set: String, shown: String) {
        assertEquals(status, text(R.id.tv_current_status))
        assertEquals(set, text(R.id.tv_current_set))
        assertEquals(shown, text(R.id.tv_current_duration))
        assertEquals(status, notification().extras.getString(Notification.EXTRA_TITLE))
        assertEquals(shown, notification().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun workoutRunsEachPhaseOnTheScreenAndInTheNotification() {
        start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_active).visibility)
        // Prepare lasts 2 s and counts as set 1.
        assertPhase("Prepare", "1 / 2", "00  :  02")
        // After the 2 s of prepare, work starts at its full 3 s.
        idle(2)
        assertPhase("Work", "1 / 2", "00  :  03")
        idle(1)
        assertPhase("Work", "1 / 2", "00  :  02")
        // Two more seconds end the 3 s of work, and rest starts at 2 s.
        idle(2)
        assertPhase("Rest", "1 / 2", "00  :  02")
        idle(2)
        assertPhase("Work", "2 / 2", "00  :  03")
        // The last work phase ends the workout with no rest after it: 2 + 3 + 2 + 3 = 10 seconds
        // idled in all.
        idle(3)
        assertEquals("Finish", text(R.id.tv_current_status))
        assertEquals("Workout finished", notification().extras.getString(Notification.EXTRA_TITLE))
        // The service has stopped running, yet stop stays offered on the finish screen.
        assertFalse(service.running)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
    }

    @Test
    fun startButtonPausesAndResumesKeepingTheTimeLeft() {
        start()
        // Three seconds in means 2 s of prepare plus 1 s of work, so 2 s of work are left.
        idle(3)
        assertPhase("Work", "1 / 2", "00  :  02")
        // A second tap on start pauses, and the five idle seconds below take nothing off.
        activity.findViewById<View>(R.id.fab_start).performClick()
        idle(5)
        assertTrue(service.isPaused)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
        assertEquals(R.drawable.ic_play, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.fab_start).drawable).createdFromResId)
        assertEquals("00  :  02", text(R.id.tv_current_duration))
        activity.findViewById<View>(R.id.fab_start).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The resumed notification names the app and offers Stop and Pause; a tap opens the screen.
        val resumed = notification()
        assertEquals(activity.getString(R.string.app_name), resumed.extras.getString(Notification.EXTRA_TITLE))
        // The order of the actions matters: index 0 is Stop and index 1 is Pause, which the
        // notification tests below rely on.
        assertEquals(listOf("Stop", "Pause"), resumed.actions.map { it.title.toString() })
        assertEquals(MainActivity::class.java.name, shadowOf(resumed.contentIntent).savedIntent.component!!.className)
        idle(1)
        assertFalse(service.isPaused)
        // One second after resuming, 2 s becomes 1 s, so the time left was kept across the pause.
        assertEquals("00  :  01", text(R.id.tv_current_duration))
    }

    @Test
    fun notificationPauseAndResumeSwitchTheScreen() {
        start()
        idle(1)
        // actions[1] is Pause, tapped 1 s into prepare. send fires its PendingIntent as a tap on
        // the notification would.
        notification().actions[1].actionIntent.send()
        idle(3)
        assertTrue(service.isPaused)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
        // Prepare had 1 s left at the pause and still has it after three paused seconds.
        assertEquals("00  :  01", text(R.id.tv_current_duration))
        // While paused, the same slot reads Resume, so index 1 toggles between the two.
        assertEquals("Resume", notification().actions[1].title.toString())
        notification().actions[1].actionIntent.send()
        idle(1)
        assertFalse(service.isPaused)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bt_stop).visibility)
        // The second after resuming uses up the last second of prepare, so work begins.
        assertEquals("Work", text(R.id.tv_current_status))
    }

    @Test
    fun skipEndsThePhaseAtOnce() {
        start()
        // Skip during prepare moves straight to work at its full 3 s without waiting out the 2 s.
        activity.findViewById<View>(R.id.fab_skip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertPhase("Work", "1 / 2", "00  :  03")
    }

    @Test
    fun destroyedServiceStopsCounting() {
        start()
        // onDestroy is called directly, so the service object is still there to check.
        service.onDestroy()
        idle(10)
        assertEquals("Prepare", service.state)
        // Ten idle seconds later the service is still in Prepare and the screen still shows 2 s:
        // nothing counts after destroy.
        assertEquals("00  :  02", text(R.id.tv_current_duration))
    }

    @Test
    fun notificationStopEndsTheServiceAndResetsTheScreen() {
        start()
        idle(3)
        // actions[0] is Stop, sent 3 s in, during work.
        notification().actions[0].actionIntent.send()
        idle(10)
        // isStoppedBySelf means the service called stopSelf itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(service.running)
        assertEquals("Work", service.state)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_inactive).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.rl_active).visibility)
    }

    @Test
    fun longPressOnStopResetsToIdleAndStopsTheService() {
        start()
        // Pause first, since the stop button is shown while paused.
        activity.findViewById<View>(R.id.fab_start).performClick()
        idle(1)
        activity.findViewById<View>(R.id.bt_stop).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_inactive).visibility)
        assertFalse(service.running)
        // nextStoppedService is the intent the activity passed to stopService.
        assertEquals(WorkOutService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }
}
