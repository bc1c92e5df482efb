// Stand-in for the Google consent SDK's ConsentInfoUpdateListener, which is not served here.
package com.google.ads.consent

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String?)
}
