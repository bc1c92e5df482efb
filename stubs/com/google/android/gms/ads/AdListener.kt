// Stand-in for the Google Mobile Ads SDK's AdListener, which is not served here.
package com.google.android.gms.ads

/**
 * Ad events; each does nothing unless overridden.
 */
open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(error: LoadAdError) {}

    open fun onAdLeftApplication() {}

    open fun onAdOpened() {}

    open fun onAdClosed() {}
}
