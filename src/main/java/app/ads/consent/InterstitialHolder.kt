package app.ads.consent

import com.google.android.gms.ads.InterstitialAd

/**
 * Keeps one interstitial for the app, so it outlives the activity that loaded it.
 */
object InterstitialHolder {
    var interstitialAd: InterstitialAd? = null
}
