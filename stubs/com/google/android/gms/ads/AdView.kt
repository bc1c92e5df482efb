// Stand-in for the Google Mobile Ads SDK's AdView, which is not served here.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * A blank banner. Events are posted and reach the listener set when the post runs.
 */
class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    /**
     * The standard 320x50 banner until set.
     */
    var adSize = AdSize(320, 50)
    var adListener: AdListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var destroyed = false

    init {
        // The banner is only this grey fill and nothing is fetched, whereas the real AdView loads
        // an ad over the network.
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * A null request fails to load.
     */
    fun loadAd(request: AdRequest?) {
        checkNotNull(adUnitId) { "The ad unit ID must be set before loadAd is called." }
        report {
            if (request == null) it.onAdFailedToLoad(LoadAdError(1, "Invalid request")) else it.onAdLoaded()
        }
    }

    /**
     * There is no refresh timer to stop or restart.
     */
    fun pause() {}

    fun resume() {}

    fun destroy() {
        destroyed = true
    }

    /**
     * A tap opens the advertiser, leaving the app.
     */
    override fun performClick(): Boolean {
        super.performClick()
        report { it.onAdLeftApplication() }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(adSize.getWidthInPixels(context), widthMeasureSpec),
            resolveSize(adSize.getHeightInPixels(context), heightMeasureSpec)
        )
    }

    /**
     * Nothing is reported after destroy.
     */
    private fun report(event: (AdListener) -> Unit) {
        mainHandler.post { adListener?.takeUnless { destroyed }?.let(event) }
    }
}
