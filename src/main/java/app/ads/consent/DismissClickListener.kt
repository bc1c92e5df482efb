/*
 * Dialog button listener that dismisses the dialog it was built with, ignoring the interface and
 * button passed in.
 */
package app.ads.consent

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

internal class DismissClickListener(
    private val dialog: AlertDialog
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialog.dismiss()
    }
}
