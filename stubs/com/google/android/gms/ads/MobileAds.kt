// Stand-in for the Google Mobile Ads SDK's MobileAds, which is not served here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private var requestConfiguration = RequestConfiguration.Builder().build()
    private var initializationStatus: InitializationStatus? = null

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        // The configuration is only stored and nothing here reads it, so the test device ids
        // change nothing, unlike in the real SDK.
        this.requestConfiguration = requestConfiguration
    }

    /**
     * The status is known from this call on; the listener hears it in a post.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val status = InitializationStatus()
        initializationStatus = status
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(status) }
    }

    fun getInitializationStatus() = initializationStatus
        ?: throw IllegalStateException("MobileAds.initialize() must be called first.")
}
