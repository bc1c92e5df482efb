/*
 * Turns billing results into the app's pro state. onPurchasesUpdated passes each purchase of an OK
 * result to handlePurchase, which BillingSetupCallback also calls for purchases already owned.
 * handlePurchase keeps only a purchased remove-ads item, acknowledges it when needed, stores
 * IS_PRO and notifies AdController.purchaseCallback.
 */
package app.ads.consent

import android.app.Activity
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

internal class BillingListener(private val activity: Activity) : PurchasesUpdatedListener {
    /**
     * Only an OK answer is handled. A cancel or an error changes nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(activity, purchase)
            }
        }
    }
}

/**
 * A purchased remove-ads product is acknowledged if it is not yet, stored as IS_PRO and reported
 * through AdController.purchaseCallback on the main thread. Pending and other purchases are
 * ignored.
 */
internal fun handlePurchase(activity: Activity, purchase: Purchase) {
    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED ||
        !purchase.skus.contains(AdController.REMOVE_ADS_SKU)
    ) {
        return
    }
    if (!purchase.isAcknowledged) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The acknowledge answer is not examined, and IS_PRO is stored at once without waiting for
        // it.
        AdController.billClient.acknowledgePurchase(params) {}
    }
    // apply updates the in-memory preferences at once and writes to disk later, so a read right
    // after sees true.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("IS_PRO", true).apply()
    // runOnUiThread runs the callback immediately when already on the main thread, and posts it
    // otherwise.
    activity.runOnUiThread { AdController.purchaseCallback(true) }
}
