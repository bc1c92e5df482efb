/*
 * Handles ad events of the shared interstitial. Closing it reloads whatever ad InterstitialHolder
 * holds, with the request given at construction. A click that leaves the app records the click
 * time in two places.
 */
package app.ads.consent

import android.app.Activity
import androidx.preference.PreferenceManager
import app.main.events.checkAdsClickCounter
import app.main.events.setLastAdsClick
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

internal class InterstitialListener(
    private val request: AdRequest,
    private val activity: Activity
) : AdListener() {
    /**
     * Loads the next interstitial with the same request.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        // This reloads the ad the holder holds now, which need not be the one that was closed.
        InterstitialHolder.interstitialAd?.loadAd(request)
    }

    /**
     * Stores the click time through setLastAdsClick and also under LAST_INTERSTITIAL_CLICK
     * in the default preferences.
     */
    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
        // The same value goes to setLastAdsClick and to LAST_INTERSTITIAL_CLICK, so both records
        // agree for an interstitial click.
        val clickTime = activity.checkAdsClickCounter()
        activity.setLastAdsClick(clickTime)
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putLong("LAST_INTERSTITIAL_CLICK", clickTime).apply()
    }
}
