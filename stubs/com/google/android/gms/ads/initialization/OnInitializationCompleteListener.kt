// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener, which is not served
// here.
package com.google.android.gms.ads.initialization

interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
