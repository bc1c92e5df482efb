/*
 * Listens to the consent form built in ConsentUpdateListener and reports a result string through
 * the shared callback. Load and error events are gated on requestFlag, which ConsentFormTimeout
 * shares, so only the first of load, error or timeout acts. result starts as NON_PERSONALIZED and
 * is overwritten when the form closes.
 */
package app.ads.consent

import android.content.Context
import app.main.events.setPersonalizedAdsStatus
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import kotlin.jvm.internal.Ref

internal class ConsentFormCallback(private val context: Context,
                                   private val requestFlag: Ref.BooleanRef,
                                   private val consentForm: Ref.ObjectRef<ConsentForm?>,
                                   private val callback: (String) -> Unit,
                                   private val result: Ref.ObjectRef<String>
) : ConsentFormListener() {
    override fun onConsentFormLoaded() {
        if (requestFlag.element.not()) {
            requestFlag.element = true
            try {
                // If show throws, the current result is reported instead; it is still
                // NON_PERSONALIZED unless the form has closed.
                consentForm.element?.show()
            } catch (e: java.lang.Exception) {
                callback(result.element)
            }
        }
    }

    override fun onConsentFormOpened() {

    }

    /**
     * This is not gated by the flag, so the user's choice is reported even after the timeout has
     * answered. The ad-free choice wins over the status.
     */
    override fun onConsentFormClosed(status: ConsentStatus, userPrefersAdFree: Boolean) {
        val consentInfo = ConsentInformation.getInstance(context)
        consentInfo.setConsentStatus(status, "programmatic")
        result.element = if (userPrefersAdFree) {
            "ADS_FREE"
        } else if(status.name.equals("PERSONALIZED", true)) {
            "PERSONALIZED"
        } else {
            "NON_PERSONALIZED"
        }
        // Stores the raw ConsentStatus name rather than the result string, so an ad-free choice is
        // stored as the status that came with it.
        context.setPersonalizedAdsStatus(status.name)
        callback(result.element)
    }

    override fun onConsentFormError(errorDescription: String?) {
        if (requestFlag.element.not()) {
            requestFlag.element = true
            callback(result.element)
        }
    }
}
