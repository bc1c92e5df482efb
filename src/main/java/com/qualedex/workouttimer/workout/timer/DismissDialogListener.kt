/*
 * Click listener that closes the dialog given at construction, ignoring the dialog and button
 * passed to onClick.
 */
package com.qualedex.workouttimer.workout.timer

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

class DismissDialogListener(private val dialog: AlertDialog) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    this.dialog.dismiss()
  }
}
