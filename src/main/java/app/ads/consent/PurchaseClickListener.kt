/*
 * Positive button of the remove-ads dialog: queries SKU details through AdController, and if any
 * come back it passes the first to PurchaseFlowLauncher through executeWhenConnected; an empty
 * list shows a try-again toast.
 */
package app.ads.consent

import android.app.Activity
import android.content.DialogInterface
import app.main.events.toast
import com.android.billingclient.api.SkuDetails
import com.qualedex.workouttimer.workout.timer.R

internal class PurchaseClickListener(
    private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        AdController.querySkuDetails(activity) { list: List<SkuDetails> ->
            if (list.isNotEmpty()) {
                AdController.executeWhenConnected(PurchaseFlowLauncher(activity, list[0]))
            } else {
                activity.toast(activity.getString(R.string.try_again))
            }
        }
    }
}
