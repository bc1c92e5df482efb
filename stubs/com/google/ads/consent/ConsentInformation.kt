// Stand-in for the Google consent SDK's ConsentInformation, which is not served here.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Keeps the status in its own preferences. With no server to place the device, it always counts
 * as in the EEA or unknown.
 */
class ConsentInformation private constructor(private val context: Context) {
    private val testDevices = ArrayList<String>()
    val isRequestLocationInEeaOrUnknown = true

    companion object {
        private var instance: ConsentInformation? = null

        /**
         * One instance per application context.
         */
        @Synchronized
        fun getInstance(context: Context): ConsentInformation {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: ConsentInformation(app).also { instance = it }
        }
    }

    fun addTestDevice(deviceId: String) {
        testDevices.add(deviceId)
    }

    /**
     * Answers with the status last set, UNKNOWN at first.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        // The publisher ids are only checked for being empty and no server is asked, whereas the
        // real SDK sends them to Google's server to learn the status and location.
        Handler(Looper.getMainLooper()).post {
            if (publisherIds.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("No publisher ids.")
            } else {
                val name = preferences().getString("consent_status", null) ?: ConsentStatus.UNKNOWN.name
                listener.onConsentInfoUpdated(ConsentStatus.valueOf(name))
            }
        }
    }

    fun setConsentStatus(status: ConsentStatus, source: String) {
        preferences().edit().putString("consent_status", status.name).putString("consent_source", source).apply()
    }

    private fun preferences() = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE)
}
