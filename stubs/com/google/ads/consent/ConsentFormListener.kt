// Stand-in for the Google consent SDK's ConsentFormListener, which is not served here.
package com.google.ads.consent

/**
 * Form events; each does nothing unless overridden.
 */
abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {}

    open fun onConsentFormError(reason: String?) {}
}
