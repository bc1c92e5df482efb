/*
 * Shares one billing client and the remove-ads callback among the billing classes of this package.
 * executeWhenConnected runs work only on a ready connection. querySkuDetails asks for the single
 * remove-ads product and hands the result back through runOnUiThread. billClient must be assigned
 * before either method runs.
 */
package app.ads.consent

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Holds the billing client that MainActivity builds, and the remove-ads product.
 */
object AdController {
    const val REMOVE_ADS_SKU = "remove_ads"

    /**
     * Every billing class in the package reads this field, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billClient: BillingClient

    /**
     * Called with true when the remove-ads product becomes owned.
     */
    var purchaseCallback: (Boolean) -> Unit = {}

    /**
     * Runs the task now if billing is ready, else once a new connection answers OK.
     */
    fun executeWhenConnected(task: Runnable) {
        if (billClient.isReady) {
            task.run()
        } else {
            // The task is dropped on any setup code other than OK, and a disconnect does nothing.
            // Because of that, the next call finds the client not ready and starts a new
            // connection.
            billClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        task.run()
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Hands the remove-ads details to the callback on the main thread. The list is empty when
     * billing does not answer OK.
     */
    fun querySkuDetails(activity: Activity, callback: (List<SkuDetails>) -> Unit) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(REMOVE_ADS_SKU))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billClient.querySkuDetailsAsync(params) { billingResult, list ->
            val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
            // A null list that arrives with OK also becomes an empty list, so the callback never
            // receives null.
            val details = if (ok) list.orEmpty() else emptyList()
            activity.runOnUiThread { callback(details) }
        }
    }
}
