// Stand-in for the Google consent SDK's ConsentForm, which is not served here.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import java.net.URL

/**
 * A plain dialog with one button per option asked for. Events are posted.
 */
class ConsentForm private constructor(private val builder: Builder) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loaded = false

    class Builder(internal val context: Context, internal val privacyUrl: URL) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false
        internal var adFree = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { personalized = true }

        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }

        fun withAdFreeOption() = apply { adFree = true }

        fun build() = ConsentForm(this)
    }

    /**
     * Loading always succeeds here and reports onConsentFormLoaded in a post, whereas the real
     * SDK's form can fail to load and report an error.
     */
    fun load() {
        mainHandler.post {
            loaded = true
            builder.listener?.onConsentFormLoaded()
        }
    }

    /**
     * Only a loaded form is shown. The chosen button reports the status and whether ad-free was
     * chosen.
     */
    fun show() {
        if (!loaded) {
            report { it.onConsentFormError("Consent form is not loaded.") }
            return
        }
        val dialog = AlertDialog.Builder(builder.context)
            .setTitle("Ads")
            .setMessage("Privacy policy: ${builder.privacyUrl}")
            .setCancelable(false)
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads", close(ConsentStatus.PERSONALIZED, false))
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", close(ConsentStatus.NON_PERSONALIZED, false))
        }
        if (builder.adFree) {
            dialog.setNeutralButton("Ad-free", close(ConsentStatus.UNKNOWN, true))
        }
        dialog.show()
        report { it.onConsentFormOpened() }
    }

    private fun close(status: ConsentStatus, adFree: Boolean) =
        DialogInterface.OnClickListener { _, _ -> report { it.onConsentFormClosed(status, adFree) } }

    private fun report(event: (ConsentFormListener) -> Unit) {
        mainHandler.post { builder.listener?.let(event) }
    }
}
