/*
 * Builds the "update later" prompt for the update held by UpdateLaterDialogBase. Confirm calls
 * onConfirm and the later button calls onCancel, and each one then closes the dialog. There is no
 * forced or skip handling here, so both buttons are always shown. Back and outside taps do not
 * close it.
 */
package com.dradelix.app.update.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.update.dialog.UpdateLaterDialogBase
import com.dradelix.update.util.DialogHelper

class UpdateLaterDialog : UpdateLaterDialogBase() {

    override fun buildDialog(activity: Activity): Dialog {
        // Same content format as the install dialog: the prefix string, then
        // versionName.versionCode, a blank line and the notes.
        val content = activity.getString(
            R.string.updata_version
        ) + update.versionName + "." + update.versionCode + "\n\n" + update.content
        val dialog = MaterialDialog.Builder(activity)
            .title(R.string.update_dialog_title)
            .dividerColor(Color.BLUE)
            .positiveText(R.string.update_dialog_confirm)
            .iconRes(R.drawable.ic_miji_logo)
            .content(content)
            .dividerColorRes(R.color.transparent)
            .positiveColor(AppUtils.getColor(activity, R.color.enableBlue))
            .onPositive { dialog, _ ->
                onConfirm()
                // The base callback runs before the dialog is dismissed.
                DialogHelper.dismissSafely(dialog)
            }
            .negativeText(R.string.update_dialog_negative_later)
            .maxIconSizeRes(R.dimen.dp_30)
            .negativeColor(AppUtils.getColor(activity, R.color.disableGray))
            .onNegative { dialog, _ ->
                onCancel()
                // Because the dialog is not cancelable, this button and confirm are the only ways
                // to close it.
                DialogHelper.dismissSafely(dialog)
            }
            .cancelable(false)
            .build()
        // The title is drawn at size 15 with fake bold, the same as the install dialog.
        dialog.titleView.textSize = 15f
        dialog.titleView.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG//加粗
        return dialog
    }

}
