/*
 * A process-wide slot for the one interstitial that screens and listeners share, null until a
 * screen stores one.
 */
package app.ads.consent

import com.google.android.gms.ads.InterstitialAd

/**
 * Keeps the interstitial of the screen that loaded it; MainActivity clears it when destroyed.
 */
object InterstitialHolder {
    var interstitialAd: InterstitialAd? = null
}
