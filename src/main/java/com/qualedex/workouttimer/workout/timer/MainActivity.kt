/*
 * The timer's single screen: an idle editor for set count, work and rest durations, and a running
 * view that shows the current phase, its remaining time and progress. It also runs the banner,
 * interstitial and remove-ads purchase flow. Receivers built in onCreate are registered in
 * onResume and unregistered in onPause, so service broadcasts only reach the screen while it is in
 * the foreground. onResume rebuilds the view from the stored running, paused and phase values. It
 * shows the matching phase first, then lays out the controls as paused or running.
 */
package com.qualedex.workouttimer.workout.timer

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.billingclient.api.BillingClient

import app.main.events.*
import app.main.events.AppUtilsKt.*
import app.ads.consent.*

import com.codemybrainsout.ratingdialog.RatingDialog

import io.reactivex.disposables.Disposable

import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {
  /**
   * These three receivers are created in onCreate, registered in onResume for their broadcast
   * actions and unregistered in onPause.
   */
  private lateinit var serviceActionReceiver: BroadcastReceiver
  private lateinit var stateReceiver: BroadcastReceiver
  private lateinit var durationReceiver: BroadcastReceiver
  /**
   * This is built in onCreate, and as a lateinit it throws if it is read before then.
   */
  lateinit var notifIntent: Intent
  private lateinit var bannerManager: BannerAdManager

  /**
   * This holds the full length of the phase on screen and is set by the show*State methods.
   * showFinishState leaves it as it was.
   */
  var currentDuration: Int = 0
  // The handle of the repeating step of the +/- buttons, shared by their touch listeners.
  var repeatDisposable: Disposable? = null
  /**
   * These properties pass every read and write to the helper functions for this context, so the
   * activity caches nothing.
   */
  var setDuration: Int
    get() = getSetDuration(this)
    set(value) = setSetDuration(this, value)
  var workDuration: Int
    get() = getWorkDuration(this)
    set(value) = setWorkDuration(this, value)
  var restDuration: Int
    get() = getRestDuration(this)
    set(value) = setRestDuration(this, value)

  /**
   * This runs on the main thread when an ad loads and hides the loading overlay before the delayed
   * hide in onCreate fires.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun adsLoaded(event: AdLoadedEvent) {
    if (buffer_view != null) {
      if (buffer_view.visibility == View.VISIBLE) {
        buffer_view.invisible()
      }
    }
  }

  /**
   * This is the paused layout: it stores the paused flag, shows the stop button and switches the
   * main button to the play icon. onResume pairs it with slideFabsIn.
   */
  fun showActiveLayout() {
    setPaused(this, true)
    rl_active.visible()
    rl_inactive.invisible()
    bt_stop.visible()
    fab_start.setImageResource(R.drawable.ic_play)
  }

  /**
   * It clears the paused flag, hides stop and shows the pause icon. It also restores the buttons
   * that showFinishState hides.
   */
  fun showRunningLayout() {
    setPaused(this, false)
    rl_active.visible()
    rl_inactive.invisible()
    bt_stop.invisible()
    fab_start.visible()
    fab_skip.visible()
    fab_remove_ads.visible()
    fab_start.setImageResource(R.drawable.ic_pause)
  }

  /**
   * It clears both the running and paused flags, returns to the duration editor and stops the
   * workout service.
   */
  fun resetToIdle() {
    setRunning(this, false)
    setPaused(this, false)
    rl_active.invisible()
    rl_inactive.visible()
    fab_start.visible()
    fab_skip.visible()
    fab_remove_ads.visible()
    progress_view.invisible()
    slideFabsIn()
    fab_start.setImageResource(R.drawable.ic_play)
    stopService(Intent(this, WorkOutService::class.java))
  }

  /**
   * Translation 0 puts the buttons back in place. The remove-ads button is only moved for non-pro
   * users, matching slideFabsOut.
   */
  fun slideFabsIn() {
    fab_skip.animate().translationX(0f)
    if (!isPro(this)) {
      fab_remove_ads.animate().translationX(0f)
    }
  }

  /**
   * This moves the buttons left by the two dimension resources while the timer runs.
   */
  fun slideFabsOut() {
    fab_skip.animate().translationX(-resources.getDimension(R.dimen.fab2_slide))
    if (!isPro(this)) {
      fab_remove_ads.animate().translationX(-resources.getDimension(R.dimen.fab3_slide))
    }
  }

  fun showWorkState() {
    progress_view.visible()
    progress_view.fgColorStart = resources.getColor(R.color.workStart)
    progress_view.fgColorEnd = resources.getColor(R.color.workEnd)
    tv_current_status.text = "Work"
    // The set label shows the current set over the total, e.g. set 2 of 8 gives "2 / 8".
    tv_current_set.text = "${getCurrentSet(this)} / ${getSetDuration(this)}"
    tv_current_duration.text = formatTime(getLastDuration(this))
    currentDuration = getWorkDuration(this)
  }

  /**
   * The set label is left unchanged here, so it keeps the value from the last work phase.
   */
  fun showRestState() {
    progress_view.visible()
    progress_view.fgColorStart = resources.getColor(R.color.restStart)
    progress_view.fgColorEnd = resources.getColor(R.color.restEnd)
    tv_current_status.text = "Rest"
    tv_current_duration.text = formatTime(getLastDuration(this))
    currentDuration = getRestDuration(this)
  }

  fun showPrepareState() {
    progress_view.visible()
    progress_view.fgColorStart = resources.getColor(R.color.prepareStart)
    progress_view.fgColorEnd = resources.getColor(R.color.prepareEnd)
    // These labels are shown again because showFinishState hides them.
    tv_current_duration.visible()
    tv_current_set.visible()
    tv_current_status.text = "Prepare"
    tv_current_set.text = "1 / ${getSetDuration(this)}"
    tv_current_duration.text = formatTime(getLastDuration(this))
    currentDuration = getPrepareDuration(this)
  }

  /**
   * It ends the run: it clears the running flag, stops the service and hides every control except
   * the stop button.
   */
  fun showFinishState() {
    tv_current_status.text = "Finish"
    tv_current_duration.invisible()
    tv_current_set.invisible()
    bt_stop.visible()
    fab_start.invisible()
    fab_skip.invisible()
    fab_remove_ads.invisible()
    progress_view.invisible()
    setRunning(this, false)
    stopService(Intent(this, WorkOutService::class.java))

    // The interstitial is shown only when one is held and loaded and the user is not pro.
    InterstitialHolder.interstitialAd?.let {
      if (!isPro(this) && it.isLoaded) it.show()
    }
  }

  fun formatTwoDigits(value: Int): String {
    // Two digits, zero-padded: 5 becomes "05", 12 stays "12" and 120 keeps all three digits.
    // Locale.US keeps the digits ASCII.
    return String.format(Locale.US, "%02d", value)
  }

  fun showRemoveAdsDialog() {
    val builder = AlertDialog.Builder(this)
    val dialog = builder.create()
    dialog.setTitle(getString(R.string.remove_ads_title))
    val message = getString(R.string.remove_ads_description)
    dialog.setMessage(message)
    dialog.setCanceledOnTouchOutside(true)
    dialog.setCancelable(false)

    // It queries the product details and launches the purchase for the first entry once billing is
    // connected. An empty result shows a retry toast instead.
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), DialogInterface.OnClickListener { _, _ ->
      AdController.querySkuDetails(this) {
        if (it.isNotEmpty()) {
          val skuDetails = it[0]
          AdController.executeWhenConnected(PurchaseFlowLauncher(this, skuDetails))
        } else {
          toast(this, getString(R.string.try_again))
        }
      }
    })

    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), DismissDialogListener(dialog))
    dialog.show()
  }

  //----------- Lifecycle------------- //

  override fun onCreate(savedInstanceState: Bundle?) {
    // This is built before super.onCreate. Its flag is the 15-minute elapsed check on the last ad
    // click, the same check that onResume applies to LAST_BANNER_CLICK.
    bannerManager = BannerAdManager(this, "ca-app-pub-0000000000000000/0000000000", getLastAdsClick(this).isMinutesElapsed(15))
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    delegate.setSupportActionBar(toolbar)
    title = ""

    //Attach the banner and leave room for it below the content
    val adContainer: ViewGroup = ad_view
    val scrollView: View? = layout_content
    val height = bannerManager.adView.adSize.getHeightInPixels(this)

    // The banner is added only for users who are not pro, not banned and have it enabled. The
    // content then gets a bottom margin equal to the banner height in pixels so the banner does
    // not cover it.
    if (!isPro(bannerManager.activity) && isNotBanned(bannerManager.activity) && bannerManager.bannerEnabled) {
      adContainer.addView(bannerManager.adView)
      if (scrollView != null) {
        val scrollViewParams = scrollView.layoutParams as ViewGroup.MarginLayoutParams
        scrollViewParams.setMargins(0, 0, 0, height)
      }
    }
    EventBus.getDefault().register(this)

    //Show loading screen
    val bufferTime = if (getPersonalizedAdsStatus(this).equals("UNKNOWN", true)) 2500L else 1500L

    // The timed hide only runs on a fresh start (no saved state) for users who are not pro and not
    // banned. A recreated activity hides the overlay at once.
    if (!isPro(this) && isNotBanned(this) &&  savedInstanceState == null)  {
      Handler().postDelayed(BufferViewHider(this), bufferTime)
    } else {
      buffer_view.invisible()
    }

    val billingClient = BillingClient.newBuilder(this)
        .enablePendingPurchases()
        .setListener(BillingListener(this))
        .build()
    // The client is kept in the shared AdController, where the purchase dialog and onDestroy use
    // it.
    AdController.billClient = billingClient

    // The setup callback waits for the connection. Once a purchase completes, the options menu is
    // rebuilt so the pro menu can replace the remove-ads entry.
    AdController.executeWhenConnected(BillingSetupCallback(this))
    AdController.purchaseCallback = OptionsMenuInvalidator(this)
    //Set window parameters
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // The hardware volume keys adjust the music stream while this screen is open.
    volumeControlStream = AudioManager.STREAM_MUSIC

    //Setup the state before running it
    tv_work_duration.text = formatTime(getWorkDuration(this))
    tv_rest_duration.text = formatTime(getRestDuration(this))
    tv_set_duration.text = formatTwoDigits(getSetDuration(this))
    notifIntent = Intent("com.qualedex.workouttimer.workout.timer.NOTIFICATION_ACT")
    serviceActionReceiver = ServiceActionReceiver(this)
    stateReceiver = StateReceiver(this)
    durationReceiver = DurationReceiver(this)

    //Bind actions
    bt_set_up.setOnTouchListener(SetDurationIncrementTouchListener(this))
    bt_set_down.setOnTouchListener(SetDurationDecrementTouchListener(this))
    bt_work_up.setOnTouchListener(WorkDurationIncrementTouchListener(this))
    bt_work_down.setOnTouchListener(WorkDurationDecrementTouchListener(this))
    bt_rest_up.setOnTouchListener(RestDurationIncrementTouchListener(this))
    bt_rest_down.setOnTouchListener(RestDurationDecrementTouchListener(this))
    // Stopping needs a long press, so a tap cannot end a workout by accident.
    bt_stop.setOnLongClickListener(StopLongClickListener(this))

    //Binds buttons action to view
    val mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    fab_start.setOnClickListener(StartStopClickListener(this, mNotifyManager))
    fab_skip.setOnClickListener(SkipClickListener(this))
    fab_remove_ads.setOnClickListener(RemoveAdsClickListener(this))

    //Set up volume
    sb_volume.progress = (getVolume(this)*100).toInt()
    sb_volume.setOnSeekBarChangeListener(VolumeSeekBarListener(this))

    //Request Review
    val ratingBuilder = RatingDialog.Builder(this)
    ratingBuilder.threshold(4.0f)
    ratingBuilder.session(3)
    ratingBuilder.onRatingBarFormSumbit(NoOpFormListener)
    RatingDialog(this, ratingBuilder).show()

  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The pro menu is inflated for paid users, the ads menu for everyone else.
    if (!isPro(this)) {
      menuInflater.inflate(R.menu.menu_main, menu)
    } else {
      menuInflater.inflate(R.menu.menu_main_pro, menu)
    }
    return true
  }

  /**
   * This undoes onCreate: it ends billing if connected, destroys the banner, unregisters from
   * EventBus and drops the shared interstitial.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (AdController.billClient.isReady) {
      AdController.billClient.endConnection()
    }
    bannerManager.adView.destroy()
    EventBus.getDefault().unregister(this)
    InterstitialHolder.interstitialAd = null
  }

  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
    R.id.action_remove_ads -> {
      showRemoveAdsDialog()
      true
    }
    R.id.action_about -> {
      startActivity(Intent(this, AboutActivity::class.java))
      true
    }
    else -> super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()
    if (!isPro(bannerManager.activity)) {
      bannerManager.adView.pause()
    }
    // Exceptions from unregistering are swallowed, such as a receiver that was never registered.
    try {
      unregisterReceiver(serviceActionReceiver)
      unregisterReceiver(stateReceiver)
      unregisterReceiver(durationReceiver)
    } catch (ignored: Exception) {
    }
  }

  override fun onResume() {
    super.onResume()
    val SP = PreferenceManager.getDefaultSharedPreferences(this)
    // The stored click time defaults to 0 when none is saved. It must be 15 minutes old before the
    // banner is resumed.
    val delay = SP.getLong("LAST_BANNER_CLICK", 0L).isMinutesElapsed(15)
    if (!isPro(bannerManager.activity) && delay && isNotBanned(bannerManager.activity)) {
      bannerManager.adView.resume()
    } else {
      // Otherwise the banner is destroyed and removed from the layout.
      bannerManager.adView.destroy()
      bannerManager.adView.gone()
    }
    registerReceiver(serviceActionReceiver, IntentFilter("com.qualedex.workouttimer.workout.timer.SERVICE_BC"))
    registerReceiver(stateReceiver, IntentFilter("com.qualedex.workouttimer.workout.timer.STATE_BC"))
    registerReceiver(durationReceiver, IntentFilter("com.qualedex.workouttimer.workout.timer.DURATION_BC"))

    // The phase name is matched ignoring case. An unknown name shows no phase but still sets the
    // layout below.
    if (isRunning(this)) {
      when {
        getState(this).equals("Prepare", ignoreCase = true) -> showPrepareState()
        getState(this).equals("Work", ignoreCase = true) -> showWorkState()
        getState(this).equals("Rest", ignoreCase = true) -> showRestState()
        getState(this).equals("Finish", ignoreCase = true) -> showFinishState()
      }

      // The layout comes after the phase so the paused or running buttons override what the phase
      // view set.
      if (isPaused(this)) {
        showActiveLayout()
        slideFabsIn()
      } else {
        showRunningLayout()
        slideFabsOut()
      }
    } else {
      // When nothing is running, the idle editor is shown and the service is stopped.
      resetToIdle()
    }
  }

  companion object {
    const val DEFAULT_STATE = 0
  }
}
