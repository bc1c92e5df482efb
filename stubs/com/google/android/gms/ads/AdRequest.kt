// Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here.
package com.google.android.gms.ads

import android.os.Bundle

/**
 * Keeps the extras bundle given for each mediation adapter class.
 */
class AdRequest private constructor(val extras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply {
            this.extras[adapterClass] = extras
        }

        fun build() = AdRequest(HashMap(extras))
    }
}
