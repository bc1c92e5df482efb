/*
 * Destroys and hides the banner's AdView when invoked with true; BannerAdManager installs it as
 * AdController.purchaseCallback.
 */
package app.ads.consent

import app.main.events.gone

internal class AdDestroyCallback(private val bannerAdManager: BannerAdManager) : (Boolean) -> Unit {
    override fun invoke(destroy: Boolean) {
        if (destroy) {
            bannerAdManager.adView.destroy()
            bannerAdManager.adView.gone()
        }
    }
}
