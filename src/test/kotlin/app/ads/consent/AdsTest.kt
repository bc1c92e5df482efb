/*
 * Robolectric tests of the consent, banner, interstitial and remove-ads flows as MainActivity
 * shows them. Most tests seed the default preferences, build the activity through launch and drain
 * the main looper so posted work runs. They then check preferences, views, dialogs, toasts and the
 * shared InterstitialHolder slot. Billing is exercised either by calling BillingListener directly
 * or by installing ReadyBilling as AdController.billClient.
 */
package app.ads.consent

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.qualedex.workouttimer.workout.timer.MainActivity
import com.qualedex.workouttimer.workout.timer.R
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun reset() {
        // InterstitialHolder is a process-wide object that outlives each activity, so clearing it
        // keeps a leftover ad from satisfying a later test's checks.
        InterstitialHolder.interstitialAd = null
    }

    private fun launch(edit: SharedPreferences.Editor.() -> Unit = {}): MainActivity {
        // commit writes synchronously, so the seeded values are in place before the activity is
        // built.
        prefs.edit().apply(edit).commit()
        // setup drives the lifecycle up to visible, and idle then runs what that posted, such as
        // dialogs and ad loads.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { looper.idle() }
    }

    /**
     * The banner is the first child of the ad_view container, and null means no banner was
     * attached.
     */
    private fun banner(a: MainActivity) = a.findViewById<ViewGroup>(R.id.ad_view).getChildAt(0) as AdView?

    private fun chooseConsent(button: Int): MainActivity {
        val a = launch()
        // Clicks a button on the most recent alert dialog, which on a fresh launch is the consent
        // form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        looper.idle()
        return a
    }

    private fun assertAdsLoaded(a: MainActivity) {
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.buffer_view).visibility)
        // The !! fails the test with an exception when no interstitial was stored at all.
        assertTrue(InterstitialHolder.interstitialAd!!.isLoaded)
    }

    private fun openRemoveAds(a: MainActivity): AlertDialog {
        shadowOf(a).clickMenuItem(R.id.action_remove_ads)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.remove_ads_title), shadowOf(dialog).title)
        return dialog
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun purchase(sku: String) = Purchase(
        """{"productId":"$sku","purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "sig")

    /**
     * Reads the live toolbar menu, so a purchase must rebuild the menu before the item disappears.
     */
    private fun menuHasRemoveAds(a: MainActivity) =
        a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_remove_ads) != null

    @Test
    fun personalizedConsentIsStoredAndLoadsAds() {
        val a = chooseConsent(BUTTON_POSITIVE)
        assertEquals("PERSONALIZED", prefs.getString("IS_PERSONALIZED", null))
        assertAdsLoaded(a)
    }

    @Test
    fun nonPersonalizedConsentIsStoredAndLoadsAds() {
        val a = chooseConsent(BUTTON_NEGATIVE)
        assertEquals("NON_PERSONALIZED", prefs.getString("IS_PERSONALIZED", null))
        assertAdsLoaded(a)
    }

    @Test
    fun adFreeConsentOffersRemoveAds() {
        // The neutral button is the ad-free choice, and it should leave the remove-ads offer
        // showing on top.
        val a = chooseConsent(BUTTON_NEUTRAL)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AlertDialog && dialog.isShowing)
        assertEquals(a.getString(R.string.remove_ads_title), shadowOf(dialog).title)
    }

    @Test
    fun timeoutsAnswerNonPersonalizedOnlyWhileUnanswered() {
        val answers = mutableListOf<String>()
        val initFlag = Ref.BooleanRef()
        // Each timeout class runs twice against one shared flag, and only the first run of each
        // may answer, which gives exactly two answers from four runs.
        repeat(2) { ConsentInitTimeout(initFlag) { answers += it }.run() }
        val formFlag = Ref.BooleanRef()
        val result = Ref.ObjectRef<String>().apply { element = "NON_PERSONALIZED" }
        repeat(2) { ConsentFormTimeout(formFlag, { answers += it }, result).run() }
        assertEquals(listOf("NON_PERSONALIZED", "NON_PERSONALIZED"), answers)
    }

    @Test
    fun shownConsentFormIsNotAnsweredByTheTimeouts() {
        launch()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // 3.6 seconds of fake time runs every main-looper task due in that span, yet nothing is
        // stored while the form is still showing.
        looper.idleFor(Duration.ofMillis(3600))
        assertFalse(prefs.contains("IS_PERSONALIZED"))
        assertNull(InterstitialHolder.interstitialAd)
    }

    @Test
    fun bannerSitsBelowContentAndBufferHidesOnAdLoaded() {
        val a = launch()
        val margin = (a.findViewById<View>(R.id.layout_content).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        assertTrue(margin > 0)
        // The content's bottom margin must equal the banner height in pixels, so the content stops
        // where the banner begins.
        assertEquals(banner(a)!!.adSize.getHeightInPixels(a), margin)
        val buffer = a.findViewById<View>(R.id.buffer_view)
        assertEquals(View.VISIBLE, buffer.visibility)
        // No looper idle follows the post, so the activity's subscriber must run during post on
        // the posting thread.
        EventBus.getDefault().post(AdLoadedEvent())
        assertEquals(View.INVISIBLE, buffer.visibility)
    }

    @Test
    fun secondBannerClickWithinThreeHoursBansAdsForTheNextLaunch() {
        // The consent is seeded as stored, so launch attaches a banner without showing the form.
        val banner = banner(launch { putString("IS_PERSONALIZED", "PERSONALIZED") })!!
        banner.performClick()
        looper.idle()
        assertFalse(prefs.contains("BAN_TIMESTAMP"))
        banner.performClick()
        looper.idle()
        // 36 days is 3,110,400,000 ms, and the check allows 60,000 ms either way for the time the
        // test itself takes.
        val ahead = prefs.getLong("BAN_TIMESTAMP", 0) - System.currentTimeMillis()
        assertEquals(TimeUnit.DAYS.toMillis(36).toDouble(), ahead.toDouble(), 60_000.0)

        // Cleared so the null check below sees only what the second launch stores.
        InterstitialHolder.interstitialAd = null
        // Only the ban should keep ads off now, not the 15 minutes after a click.
        val next = launch { remove("LAST_ADS_CLICK"); remove("LAST_BANNER_CLICK") }
        assertNull(banner(next))
        assertNull(InterstitialHolder.interstitialAd)
    }

    @Test
    fun recreatedScreenLeavesTheEventBusAndLoadsItsOwnInterstitial() {
        prefs.edit().putString("IS_PERSONALIZED", "PERSONALIZED").commit()
        // The controller is kept so that recreate can rebuild the same screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = controller.get()
        // The first screen's ad is kept to prove that the recreated screen stores a different
        // object.
        val ad = InterstitialHolder.interstitialAd!!
        controller.recreate()
        looper.idle()
        // The destroyed first instance must have unregistered, or bus events would still reach it.
        assertFalse(EventBus.getDefault().isRegistered(first))
        assertNotSame(ad, InterstitialHolder.interstitialAd)
        assertAdsLoaded(controller.get())
    }

    @Test
    fun launchWithin15MinutesOfAnAdClickAttachesNoBanner() {
        val a = launch {
            putString("IS_PERSONALIZED", "PERSONALIZED")
            // 14 minutes ago falls inside the 15-minute window, so no banner may be attached.
            putLong("LAST_ADS_CLICK", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(14))
        }
        assertNull(banner(a))
    }

    @Test
    fun finishShowsLoadedInterstitialOnlyForNonPro() {
        // Runs once as a free user and once as pro, each time with a fresh activity, and launch
        // overwrites IS_PRO on the second pass.
        for (pro in listOf(false, true)) {
            val a = launch { putBoolean("IS_PRO", pro) }
            if (pro) assertNull(banner(a))
            var opened = false
            // A loaded interstitial is installed by hand, and its onAdOpened flips opened, so
            // showing it can be observed.
            InterstitialHolder.interstitialAd = InterstitialAd(a).apply {
                adUnitId = "test"
                adListener = object : AdListener() {
                    override fun onAdOpened() { opened = true }
                }
                loadAd(AdRequest.Builder().build())
            }
            looper.idle()
            a.showFinishState()
            looper.idle()
            assertEquals(!pro, opened)
        }
    }

    @Test
    fun removeAdsYesEndsInTryAgainWithoutBilling() {
        val a = launch()
        // The billing client here is the one MainActivity built, and Yes ends in the try-again
        // toast with it.
        openRemoveAds(a).getButton(BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals(a.getString(R.string.try_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsNoClosesTheDialog() {
        val dialog = openRemoveAds(launch())
        dialog.getButton(BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun boughtRemoveAdsMakesUserProAndShowsProMenu() {
        val a = launch()
        assertTrue(menuHasRemoveAds(a))
        // Calls the listener directly, as billing would after a purchase completes.
        BillingListener(a).onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase(AdController.REMOVE_ADS_SKU)))
        looper.idle()
        assertTrue(prefs.getBoolean("IS_PRO", false))
        assertFalse(menuHasRemoveAds(a))
    }

    @Test
    fun cancelledOrOtherPurchaseChangesNothing() {
        val a = launch()
        // Two answers that change nothing: a user-cancel code, and an OK for a product that
        // handlePurchase filters out.
        BillingListener(a).onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), listOf(purchase(AdController.REMOVE_ADS_SKU)))
        BillingListener(a).onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase("other_product")))
        looper.idle()
        assertFalse(prefs.contains("IS_PRO"))
        assertTrue(menuHasRemoveAds(a))
    }

    /** A connected Play billing, which this machine lacks: it owns the given purchases. */
    private inner class ReadyBilling(private val owned: List<Purchase>) : BillingClient() {
        /**
         * Counts launchBillingFlow calls, so a test can check that the purchase screen was
         * requested.
         */
        var launched = 0
        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned)
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK),
                mutableListOf(SkuDetails("""{"productId":"${params.skusList[0]}","type":"${params.skuType}"}""")))
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            launched++
            return result(BillingResponseCode.OK)
        }
        override fun endConnection() {}
        override fun isFeatureSupported(feature: String) = TODO()
        override fun queryPurchases(type: String) = TODO()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = TODO()
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = TODO()
        /**
         * Never reached in these tests: isReady is true, so executeWhenConnected runs its task at
         * once.
         */
        override fun startConnection(l: BillingClientStateListener) = TODO()
    }

    @Test
    fun removeAdsYesLaunchesThePurchaseWhenBillingHasTheProduct() {
        val a = launch()
        val billing = ReadyBilling(emptyList())
        // Swapped in after launch, so the dialog's Yes goes through ReadyBilling's
        // querySkuDetailsAsync and then launchBillingFlow.
        AdController.billClient = billing
        openRemoveAds(a).getButton(BUTTON_POSITIVE).performClick()
        looper.idle()
        // Exactly one launch, because the details held one product and Yes was clicked once.
        assertEquals(1, billing.launched)
    }

    @Test
    fun ownedRemoveAdsIsRestoredOnConnection() {
        val a = launch()
        AdController.billClient = ReadyBilling(listOf(purchase(AdController.REMOVE_ADS_SKU)))
        // Runs synchronously through ReadyBilling: the owned purchase reaches handlePurchase,
        // which stores IS_PRO, and the idle that follows runs the posted purchaseCallback that
        // updates the menu.
        AdController.executeWhenConnected(BillingSetupCallback(a))
        looper.idle()
        assertTrue(prefs.getBoolean("IS_PRO", false))
        assertFalse(menuHasRemoveAds(a))
    }
}
