/*
 * A Runnable that starts the purchase screen for one product, so it can be passed to
 * AdController.executeWhenConnected. The BillingResult from launchBillingFlow is not examined, and
 * the outcome arrives only through BillingListener.
 */
package app.ads.consent

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

/**
 * Opens the billing flow for the product. The result reaches BillingListener.
 */
internal class PurchaseFlowLauncher(
    private val activity: Activity,
    private val skuDetails: SkuDetails
) : Runnable {
    override fun run() {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        AdController.billClient.launchBillingFlow(activity, params)
    }
}
