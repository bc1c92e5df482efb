/*
 * Owns one banner AdView for an activity and starts ad loading once consent is settled. For
 * non-pro, non-banned users, the init block sizes the view and then takes one of two paths: when
 * the stored status is UNKNOWN, it races a consent lookup against a one-second ConsentInitTimeout,
 * both reporting to RemoveAdsDialogCallback; otherwise it calls initializeAds at once.
 * initializeAds gets a request from buildAdRequest, hands it to loadBanner and may load the shared
 * interstitial. If MobileAds.getInitializationStatus throws, that work waits until
 * MobileAds.initialize finishes.
 */
package app.ads.consent

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import app.main.events.getLastInterstitialClick
import app.main.events.getPersonalizedAdsStatus
import app.main.events.gone
import app.main.events.isMinutesElapsed
import app.main.events.isNotBanned
import app.main.events.isPro
import app.main.events.logMessage
import app.main.events.visible
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.mopub.common.MoPub
import com.unity3d.ads.metadata.MetaData
import kotlin.jvm.internal.Ref

/**
 * If width and height are both 0, the banner uses an adaptive anchored size; any other pair
 * becomes a fixed AdSize.
 */
class BannerAdManager(val activity: Activity,
                      bannerId: String,
                      val bannerEnabled: Boolean,
                      width: Int = 0,
                      height: Int = 0
) {

    val adView: AdView = AdView(activity)
    /**
     * Reset by loadBanner and read by BannerAdListener, so both log the milliseconds since the
     * last reset or since construction.
     */
    var lastLoadTime = System.currentTimeMillis()

    companion object {
        fun loadBanner(bannerAdManager: BannerAdManager, context: Context, request: AdRequest?) {
            logMessage("initialized = ${System.currentTimeMillis() - bannerAdManager.lastLoadTime}")
            bannerAdManager.lastLoadTime = System.currentTimeMillis()
            // Loads only for a non-pro user with a non-null request and banners enabled; otherwise
            // a banner that is still shown is destroyed and hidden.
            if ((context.isPro() || request == null || !bannerAdManager.bannerEnabled).not()) {
                val bannerAd = bannerAdManager.adView
                bannerAd.visible()
                bannerAd.loadAd(request)
                bannerAd.adListener = BannerAdListener(bannerAdManager, request, context)
            } else {
                if (bannerAdManager.adView.visibility != View.GONE) {
                    bannerAdManager.adView.destroy()
                    bannerAdManager.adView.gone()
                }
            }
        }
    }

    init {
        logMessage("init")
        adView.adUnitId = bannerId
        // Example: widthPixels 1080 at density 2.75 gives adWidth 392 dp.
        if (width == 0 && height == 0) {
            val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // adView was created in this constructor and is not laid out yet, so its width is 0
            // and the screen width is used.
            val viewWidth = if (adView.width == 0) outMetrics.widthPixels.toFloat() else adView.width.toFloat()
            val adWidth = (viewWidth / density).toInt()
            adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        } else {
            adView.adSize = AdSize(width, height)
        }
        if (activity.isPro().not() && activity.isNotBanned()) {
            if (activity.getPersonalizedAdsStatus().equals("UNKNOWN", true)) {
                // ConsentInitTimeout and ConsentUpdateListener share this flag; whichever runs
                // first sets it, and the other then does nothing.
                val requestFlag = Ref.BooleanRef()
                requestFlag.element = false
                val callback = RemoveAdsDialogCallback(activity, this)
                val timeoutHandler = Handler()
                val timeout = ConsentInitTimeout(requestFlag, callback)
                timeoutHandler.postDelayed(timeout, 1000)

                val publisherIds = arrayOf("pub-0000000000000000")
                val consentInfo = ConsentInformation.getInstance(activity)
                for (deviceId in TestDeviceIds.testDeviceIds) {
                    consentInfo.addTestDevice(deviceId)
                }
                val consentInfoListener = ConsentUpdateListener(activity, requestFlag, callback)
                consentInfo.requestConsentInfoUpdate(publisherIds, consentInfoListener)
            } else if (activity.getPersonalizedAdsStatus()
                    .equals("PERSONALIZED", true)) {
                initializeAds(activity, true)
            } else {
                initializeAds(activity, false)
            }
        }
        // Installed even for pro or banned users, replacing any callback set by an earlier
        // manager.
        AdController.purchaseCallback = AdDestroyCallback(this)
    }

    fun buildAdRequest(consent: Boolean, callback: (AdRequest?) -> Unit) {
        val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(TestDeviceIds.testDeviceIds).build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        // Pro or banned users get a null request, which makes loadBanner hide the banner and skips
        // interstitials.
        val request =  if ((activity.isPro() || activity.isNotBanned().not()).not()) {
            val metadata = MetaData(activity)
            // Consent is also passed to Unity Ads metadata and, when its manager is not null, to
            // MoPub.
            metadata.set("gdpr.consent", consent)
            metadata.commit()
            val mgr = MoPub.getPersonalInformationManager()
            if (consent) {
                mgr?.grantConsent()
            } else {
                mgr?.revokeConsent()
            }
            val builder = AdRequest.Builder()
            // Without consent the request carries npa=1, the AdMob extra that asks for
            // non-personalized ads.
            if (consent.not()) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            builder.build()
        } else {
            null
        }
        callback(request)
    }

    fun initializeAds(activity: Activity, consent: Boolean) {
        try {
            MobileAds.getInitializationStatus()
            buildAdRequest(consent) {
                loadBanner(this, activity, it)
                // Interstitials are handled only when isMinutesElapsed(15) holds for the last
                // interstitial click and a request exists.
                val interval = activity.getLastInterstitialClick().isMinutesElapsed(15)
                if (interval && it != null) {
                    val ad = InterstitialHolder.interstitialAd
                    // One interstitial is kept in InterstitialHolder; an existing one reloads only
                    // when it is neither loaded nor loading.
                    if (ad == null) {
                        val interstitialAd = InterstitialAd(activity)
                        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                        interstitialAd.loadAd(it)
                        interstitialAd.adListener = InterstitialListener(it, activity)
                        InterstitialHolder.interstitialAd = interstitialAd
                    } else if (ad.isLoaded.not() && ad.isLoading.not()) {
                        ad.loadAd(it)
                    }
                }
            }
        } catch (e: Exception) {
            // Builds the request again and lets InterstitialInitListener load the banner and
            // interstitial once initialization completes.
            buildAdRequest(consent) {
                MobileAds.initialize(activity, InterstitialInitListener(this, activity, it))
            }
        }

    }

}
