/*
 * Restores the pro state when billing connects. It queries owned in-app purchases and sends each
 * one through handlePurchase, so an owned remove-ads item sets IS_PRO just as a new purchase does.
 * A non-OK answer leaves the preferences untouched.
 */
package app.ads.consent

import android.app.Activity
import com.android.billingclient.api.BillingClient

/**
 * Run once billing is connected. It restores IS_PRO from the in-app purchases already owned.
 */
internal class BillingSetupCallback(private val activity: Activity) : Runnable {
    override fun run() {
        AdController.billClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    handlePurchase(activity, purchase)
                }
            }
        }
    }
}
