/*
 * Click listener that dismisses the AlertDialog it was built with whenever the clicked view fires.
 */
package com.dradelix.app.vpim

import android.app.AlertDialog
import android.view.View

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
