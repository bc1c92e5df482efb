// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A full-screen ad with nothing to show. Events are posted and reach the listener set when the
 * post runs.
 */
class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set
    var isLoaded = false
        private set
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        checkNotNull(adUnitId) { "The ad unit ID must be set before loadAd is called." }
        isLoading = true
        // Every load succeeds whatever the request, whereas the real ad can fail and call
        // onAdFailedToLoad.
        mainHandler.post {
            isLoading = false
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    /**
     * A loaded ad is shown once: it opens and closes at once.
     */
    fun show() {
        if (isLoaded) {
            isLoaded = false
            mainHandler.post { adListener?.onAdOpened() }
            mainHandler.post { adListener?.onAdClosed() }
        }
    }
}
