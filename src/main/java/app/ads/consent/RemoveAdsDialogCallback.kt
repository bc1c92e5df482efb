/*
 * Consumes the consent result string from the timeouts and consent listeners. PERSONALIZED and
 * NON_PERSONALIZED start ads with matching consent. Any other value, such as ADS_FREE from the
 * form, shows a remove-ads dialog whose yes button starts a purchase, and non-personalized ads are
 * started anyway.
 */
package app.ads.consent

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.qualedex.workouttimer.workout.timer.R

internal class RemoveAdsDialogCallback(private val activity: Activity,
                                       private val bannerAdManager: BannerAdManager
) : (String) -> Unit {
    override fun invoke(result: String) {
        if (result == "PERSONALIZED") {
            bannerAdManager.initializeAds(activity, true)
        } else if (result == "NON_PERSONALIZED") {
            bannerAdManager.initializeAds(activity, false)
        } else {
            val builder = AlertDialog.Builder(activity)
            val dialog = builder.create()
            dialog.setTitle(activity.getString(R.string.remove_ads_title))
            val message = activity.getString(R.string.remove_ads_description)
            dialog.setMessage(message)
            // The back button cannot cancel the dialog, but a touch outside it can.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.yes),
                PurchaseClickListener(
                    activity
                )
            )
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.no),
                DismissClickListener(dialog)
            )
            dialog.show()
            // Runs right after show without waiting for the user's answer, so non-personalized ads
            // load while the dialog is open.
            bannerAdManager.initializeAds(activity, false)
        }
    }
}
