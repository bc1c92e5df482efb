/*
 * Stores the workout timer's settings and run state in the default SharedPreferences through
 * paired getters and setters keyed by fixed strings, so code holding any Context can read what
 * other code wrote. Readers fall back to built-in defaults when a key is absent, and setters use
 * apply(), which updates memory at once and writes to disk later. A small ad-click counter with a
 * three-hour window and a ban timestamp lives in the same store. The two notification builders
 * post one notification with id 27 that carries Stop plus Pause or Resume actions, and they move a
 * Service caller to the foreground. Helpers for view visibility, toasts, logging, time formatting
 * and thread checks complete the set.
 */
package app.main.events;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.qualedex.workouttimer.workout.timer.MainActivity;
import com.qualedex.workouttimer.workout.timer.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class AppUtilsKt {
    public static final void gone(final View view) {
        Intrinsics.checkNotNullParameter(view, "$this$gone");
        view.setVisibility(View.GONE);
    }

    public static final void invisible(final View view) {
        Intrinsics.checkNotNullParameter(view, "$this$invisible");
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * True once at least the given number of minutes has passed since timestamp. For example, a
     * timestamp 10 minutes ago with minutes 5 compares 600000 >= 300000 and gives true. A
     * timestamp in the future gives a negative difference and false.
     */
    public static final boolean isMinutesElapsed(final long timestamp, final int minutes) {
        return System.currentTimeMillis() - timestamp >= TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * BAN_TIMESTAMP holds the end of a ban set by checkAdsClickCounter. When no ban is stored, the
     * default 0 lies in the past, so this returns true.
     */
    public static final boolean isNotBanned(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$isNotBanned");
        final long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis >= PreferenceManager.getDefaultSharedPreferences(context).getLong("BAN_TIMESTAMP", 0L);
    }

    public static final boolean isPaused(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$isPausedSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_PAUSED", false);
    }

    public static final void setPaused(final Context context, final boolean value) {
        Intrinsics.checkNotNullParameter(context, "$this$isPausedSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_PAUSED", value).apply();
    }

    /**
     * Returns the string "UNKNOWN" until setPersonalizedAdsStatus has stored a value.
     */
    public static final String getPersonalizedAdsStatus(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$isPersonalizedAdsSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IS_PERSONALIZED", "UNKNOWN");
    }

    /**
     * IS_PRO is only read in this class and defaults to false; no method here writes it.
     */
    public static final boolean isPro(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$isProSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_PRO", false);
    }

    public static final boolean isRunning(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$isRunningSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_RUNNING", false);
    }

    public static final void logMessage(final String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.i("tagss", message);
    }

    public static final String formatTime(final int seconds) {
        // Splits the seconds into whole minutes and the remainder modulo 60, each padded to two
        // digits. For example, 125 gives "02  :  05", and 3600 gives "60  :  00" because hours are
        // not split out. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d  :  %02d", TimeUnit.SECONDS.toMinutes(seconds), seconds % TimeUnit.MINUTES.toSeconds(1L));
    }

    /**
     * IS_EEA is written here, but no method in this class reads it.
     */
    public static final void setEea(final Context context, final boolean value) {
        Intrinsics.checkNotNullParameter(context, "$this$isEeaSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_EEA", value).apply();
    }

    public static final void setPersonalizedAdsStatus(final Context context, final String value) {
        Intrinsics.checkNotNullParameter(context, "$this$isPersonalizedAdsSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IS_PERSONALIZED", value).apply();
    }

    public static final void setRestDuration(final Context context, final int value) {
        Intrinsics.checkNotNullParameter(context, "$this$restDurationSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("REST_DURATION", value).apply();
    }

    public static final void setRunning(final Context context, final boolean value) {
        Intrinsics.checkNotNullParameter(context, "$this$isRunningSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_RUNNING", value).apply();
    }

    public static final void setState(final Context context, final String value) {
        Intrinsics.checkNotNullParameter(context, "$this$stateSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("STATE", value).apply();
    }

    public static final long getAdsClickCounter(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$adsClickCounter");
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("ADS_CLICK_COUNTER", 0L);
    }

    /**
     * CURRENT_SET defaults to 0, while SET_DURATION defaults to 1.
     */
    public static final int getCurrentSet(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$currentSetSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("CURRENT_SET", 0);
    }

    public static final long getLastAdsClick(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$lastAdsClick");
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("LAST_ADS_CLICK", 0L);
    }

    /**
     * Defaults to 0, and this class has no setter for LAST_DURATION.
     */
    public static final int getLastDuration(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$lastDurationSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("LAST_DURATION", 0);
    }

    /**
     * Defaults to 0, which reads as a click at the epoch; this class has no setter for it.
     */
    public static final long getLastInterstitialClick(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$lastInterstitialClick");
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("LAST_INTERSTITIAL_CLICK", 0L);
    }

    /**
     * Durations are stored as ints. Prepare defaults to 5, rest to 15 and work to 30.
     */
    public static final int getPrepareDuration(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$prepareDurationSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREPARE_DURATION", 5);
    }

    public static final int getRestDuration(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$restDurationSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("REST_DURATION", 15);
    }

    /**
     * Defaults to "Prepare" until setState has stored a value.
     */
    public static final String getState(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$stateSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getString("STATE", "Prepare");
    }

    public static final int getWorkDuration(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$workDurationSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("WORK_DURATION", 30);
    }

    public static final int getSetDuration(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$setDurationSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("SET_DURATION", 1);
    }

    /**
     * Defaults to 0.8f, and this class has no setter for VOLUME.
     */
    public static final float getVolume(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$volumeSP");
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("VOLUME", 0.8f);
    }

    public static final void setAdsClickCounter(final Context context, final long value) {
        Intrinsics.checkNotNullParameter(context, "$this$adsClickCounter");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ADS_CLICK_COUNTER", value).apply();
    }

    public static final void setCurrentSet(final Context context, final int value) {
        Intrinsics.checkNotNullParameter(context, "$this$currentSetSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("CURRENT_SET", value).apply();
    }

    public static final void setLastAdsClick(final Context context, final long value) {
        Intrinsics.checkNotNullParameter(context, "$this$lastAdsClick");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("LAST_ADS_CLICK", value).apply();
    }

    public static final void setSetDuration(final Context context, final int value) {
        Intrinsics.checkNotNullParameter(context, "$this$setDurationSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SET_DURATION", value).apply();
    }

    public static final void setWorkDuration(final Context context, final int value) {
        Intrinsics.checkNotNullParameter(context, "$this$workDurationSP");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("WORK_DURATION", value).apply();
    }

    /**
     * Posts the paused variant. Its second action is labelled resume but fires the same code-6
     * broadcast that setNotificationStarted labels pause, so one broadcast serves both labels.
     * Returns the builder so callers can change it and post it again.
     */
    public static final NotificationCompat.Builder setNotificationPaused(final Context context, final NotificationManager notificationManager) {
        Intrinsics.checkNotNullParameter(context, "$this$setNotificationPaused");
        Intrinsics.checkNotNullParameter(notificationManager, "notificationMgr");
        final Intent intent = new Intent("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT");
        // PendingIntent matching ignores extras, so the distinct request codes 6 and 5 keep these
        // two broadcasts apart even though they share one Intent. FLAG_UPDATE_CURRENT makes each
        // call refresh the stored extra.
        final PendingIntent pauseResumeIntent = PendingIntent.getBroadcast(context, 6, new Intent(intent).putExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 6), PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent stopIntent = PendingIntent.getBroadcast(context, 5, new Intent(intent).putExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 5), PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId;
        // Notification channels exist only from Android O. Older versions ignore the channel id,
        // so an empty string is passed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        else {
            channelId = "";
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        // Stops repeated posts under id 27 from sounding or vibrating again.
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        // Tapping the notification body opens MainActivity.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 3342, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setOngoing(false);
        builder.setContentIntent(contentIntent);
        builder.addAction(0, context.getString(R.string.stop), stopIntent);
        builder.addAction(0, context.getString(R.string.resume), pauseResumeIntent);
        final Notification notification = builder.build();
        // A Service caller is moved to the foreground with this notification; any other Context
        // only posts it.
        if (context instanceof Service) {
            ((Service)context).startForeground(27, notification);
        }
        // Id 27 is shared with setNotificationStarted, so each call replaces whatever the other
        // one last showed.
        notificationManager.notify(27, notification);
        Intrinsics.checkNotNullExpressionValue(builder, "builder");
        return builder;
    }

    /**
     * Works like setNotificationPaused, except that the second action reads pause. Both reuse
     * request codes 5 and 6 with FLAG_UPDATE_CURRENT, so building either one refreshes the same
     * two PendingIntents.
     */
    public static final NotificationCompat.Builder setNotificationStarted(final Context context, final NotificationManager notificationManager) {
        Intrinsics.checkNotNullParameter(context, "$this$setNotificationStarted");
        Intrinsics.checkNotNullParameter(notificationManager, "notificationMgr");
        final Intent intent = new Intent("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT");
        final PendingIntent pauseResumeIntent = PendingIntent.getBroadcast(context, 6, new Intent(intent).putExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 6), PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent stopIntent = PendingIntent.getBroadcast(context, 5, new Intent(intent).putExtra("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT", 5), PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        else {
            channelId = "";
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 3342, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setOngoing(false);
        builder.setContentIntent(contentIntent);
        builder.addAction(0, context.getString(R.string.stop), stopIntent);
        builder.addAction(0, context.getString(R.string.pause), pauseResumeIntent);
        final Notification notification = builder.build();
        if (context instanceof Service) {
            ((Service)context).startForeground(27, notification);
        }
        notificationManager.notify(27, notification);
        Intrinsics.checkNotNullExpressionValue(builder, "builder");
        return builder;
    }

    /**
     * Rethrows VirtualMachineError (such as OutOfMemoryError), ThreadDeath and LinkageError
     * unchanged. It returns normally for anything else, so a catch-all handler that calls it first
     * only goes on to handle recoverable throwables.
     */
    public static void rethrowIfFatal(final Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError)t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath)t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError)t;
        }
    }

    /**
     * Compares the current thread's Looper with the main one. A thread with no Looper gets null,
     * which never equals the main Looper, so it throws as well.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        throw new IllegalStateException("Must be invoked from the main thread.");
    }

    public static final void toast(final Context context, final String message) {
        Intrinsics.checkNotNullParameter(context, "$this$toast");
        Intrinsics.checkNotNullParameter(message, "message");
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static final void visible(final View view) {
        Intrinsics.checkNotNullParameter(view, "$this$visible");
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Records one ad click against a three-hour window and returns the time it compared with. For
     * example, a last click four hours ago with counter 5 resets the counter to 0 and then sets it
     * to 1. A last click one hour ago with counter 0 gives 1, and with counter 1 it sets the ban
     * and resets the counter to 0. LAST_ADS_CLICK is only read here, so the window starts from
     * whatever setLastAdsClick last stored.
     */
    public static final long checkAdsClickCounter(final Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$checkAdsCounter");
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - getLastAdsClick(context) >= TimeUnit.HOURS.toMillis(3L)) {
            // apply() updates the in-memory map at once, so the read on the next line already sees
            // 0 and the counter ends at 1.
            setAdsClickCounter(context, 0L);
            setAdsClickCounter(context, getAdsClickCounter(context) + 1L);
        }
        else if (getAdsClickCounter(context) < 1L) {
            setAdsClickCounter(context, getAdsClickCounter(context) + 1L);
        }
        else {
            // A further click within three hours of the last one bans ads for 36 days
            final long banTimeStamp = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(36L);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("BAN_TIMESTAMP", banTimeStamp).apply();
            setAdsClickCounter(context, 0L);
        }
        return currentTimeMillis;
    }

    /**
     * Needs API 26, and both callers guard the call with an SDK check. Registering the fixed id
     * "notification" again does not change an existing channel's importance or sound. The same id
     * is returned for the builder.
     */
    public static final String createNotificationChannel(final NotificationManager notificationManager) {
        // The sound, lights and vibration are switched off below, so the notification stays silent.
        final NotificationChannel notificationChannel = new NotificationChannel("notification", "Notification", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
        return "notification";
    }
}
