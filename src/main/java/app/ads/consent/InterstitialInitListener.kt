/*
 * Completion listener for MobileAds.initialize, used by BannerAdManager.initializeAds when its
 * direct path throws. Once the SDK finishes, it loads the banner. Then, under the same
 * isMinutesElapsed(15) and request checks as initializeAds, it creates or reloads the shared
 * interstitial in InterstitialHolder.
 */
package app.ads.consent

import android.app.Activity
import app.main.events.getLastInterstitialClick
import app.main.events.isMinutesElapsed
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal class InterstitialInitListener(
    private val bannerAdManager: BannerAdManager,
    private val activity: Activity,
    private val request: AdRequest?
) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        BannerAdManager.loadBanner(bannerAdManager, activity, request)
        val interval = activity.getLastInterstitialClick().isMinutesElapsed(15)
        if (interval && request != null) {
            val ad = InterstitialHolder.interstitialAd
            if (ad == null) {
                val interstitialAd = InterstitialAd(activity)
                interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                interstitialAd.loadAd(request)
                interstitialAd.adListener = InterstitialListener(request, activity)
                InterstitialHolder.interstitialAd = interstitialAd
            } else if (ad.isLoaded.not() && ad.isLoading.not()) {
                ad.loadAd(request)
            }
        }
    }
}
