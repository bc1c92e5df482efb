/*
 * Handles the result of the consent info lookup started in BannerAdManager and turns it into one
 * callback string. The requestFlag shared with ConsentInitTimeout lets only the first of the two
 * act. Outside the EEA, the status is stored as PERSONALIZED. Inside it, a known status is stored
 * and reported and a stored status is reused; only when both are UNKNOWN is a consent form loaded,
 * raced against a 3.5-second ConsentFormTimeout.
 */
package app.ads.consent

import android.content.Context
import android.os.Handler
import app.main.events.getPersonalizedAdsStatus
import app.main.events.setEea
import app.main.events.setPersonalizedAdsStatus
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import java.net.URL
import kotlin.jvm.internal.Ref

internal class ConsentUpdateListener(
    private val context: Context,
    private val requestFlag: Ref.BooleanRef,
    private val callback: (String) -> Unit
) : ConsentInfoUpdateListener {
    override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
        if (requestFlag.element.not()) {
            requestFlag.element = true
            // A failed lookup is handled like the timeout: it reports non-personalized and stores
            // nothing.
            callback("NON_PERSONALIZED")
        }
    }

    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        if (requestFlag.element.not()) {
            requestFlag.element = true
            val consentInfo = ConsentInformation.getInstance(context)
            // This is also true when the location cannot be determined, so those users take the
            // EEA path.
            if (consentInfo.isRequestLocationInEeaOrUnknown) {
                context.setEea(true)
                if (consentStatus.name.equals("UNKNOWN", true)) {
                    if (context.getPersonalizedAdsStatus().equals("UNKNOWN", true)) {

                        val consentForm = Ref.ObjectRef<ConsentForm?>()
                        consentForm.element = null
                        val privacyUrl = URL("https://policy.example/privacy")
                        val result = Ref.ObjectRef<String>()
                        result.element = "NON_PERSONALIZED"
                        // A new flag, separate from the outer one, coordinates the form callbacks
                        // with the form timeout.
                        val requestFlag = Ref.BooleanRef()
                        requestFlag.element = false
                        // After 3500 ms, ConsentFormTimeout reports result unless the form has
                        // already loaded or failed.
                        Handler().postDelayed(
                            ConsentFormTimeout(requestFlag, callback, result),
                            3500
                        )

                        val form =
                            ConsentForm.Builder(context, privacyUrl).withListener(
                                ConsentFormCallback(
                                    context,
                                    requestFlag,
                                    consentForm,
                                    callback,
                                    result
                                )
                            )
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .withAdFreeOption()
                                .build()
                        // Assigned before load so that onConsentFormLoaded can reach the form
                        // through this reference.
                        consentForm.element = form
                        form.load()
                    } else if (context.getPersonalizedAdsStatus()
                            .equals("PERSONALIZED", true)
                    ) {
                        callback("PERSONALIZED")
                    } else {
                        callback("NON_PERSONALIZED")
                    }
                } else {
                    context.setPersonalizedAdsStatus(consentStatus.name)
                    // Reports the status name just stored, which is not UNKNOWN on this branch.
                    callback(context.getPersonalizedAdsStatus()!!)
                }
            } else {
                context.setEea(false)
                context.setPersonalizedAdsStatus("PERSONALIZED")
                callback("PERSONALIZED")
            }
        }
    }

}
