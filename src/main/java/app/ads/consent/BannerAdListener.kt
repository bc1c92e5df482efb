/*
 * Listens to the banner AdView that BannerAdManager.loadBanner sets up, and posts an AdLoadedEvent
 * on EventBus whether the load succeeds or fails. When a click leaves the app, it records the time
 * that checkAdsClickCounter returns.
 */
package app.ads.consent

import android.content.Context
import androidx.preference.PreferenceManager
import app.main.events.checkAdsClickCounter
import app.main.events.logMessage
import app.main.events.setLastAdsClick
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import org.greenrobot.eventbus.EventBus

internal class BannerAdListener(
    private val bannerAdManager: BannerAdManager,
    adRequest: AdRequest?,
    private val context: Context
) : AdListener() {
    /**
     * Stores the click time through setLastAdsClick and also under LAST_BANNER_CLICK in the
     * default preferences.
     */
    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
        val clickTime = context.checkAdsClickCounter()
        context.setLastAdsClick(clickTime)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("LAST_BANNER_CLICK", clickTime).apply()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // Failure posts the same event as success, so subscribers cannot tell the two apart.
        EventBus.getDefault().post(AdLoadedEvent())
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Logs the milliseconds elapsed since loadBanner last reset lastLoadTime.
        logMessage("loaded = ${System.currentTimeMillis() - bannerAdManager.lastLoadTime}")
        EventBus.getDefault().post(AdLoadedEvent())
    }
}
