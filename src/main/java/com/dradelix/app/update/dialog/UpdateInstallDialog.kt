/*
 * Builds the install prompt for the update held by UpdateDialogBase, wiring its buttons to the
 * base's onConfirm, onIgnore and onCancel callbacks. A forced update gets only the confirm button,
 * and tapping it leaves the dialog on screen. An optional update also gets cancel, plus "skip this
 * version" when update.isIgnore is set. Back and outside taps never close it.
 */
package com.dradelix.app.update.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.update.dialog.UpdateDialogBase
import com.dradelix.update.util.DialogHelper

class UpdateInstallDialog : UpdateDialogBase() {

    override fun buildDialog(activity: Activity): Dialog {
        // Example: versionName "2.1" and versionCode 35 give the prefix string, then "2.1.35", a
        // blank line and the update notes.
        val content = activity.getString(
            R.string.updata_version
        ) + update.versionName + "." + update.versionCode + "\n\n" + update.content
        var build = MaterialDialog.Builder(activity)
            .title(R.string.install_dialog_title)
            .dividerColor(Color.BLUE)
            .positiveText(R.string.install_dialog_confirm)
            .iconRes(R.drawable.ic_miji_logo)
            .content(content)
            .dividerColorRes(R.color.transparent)
            .positiveColor(AppUtils.getColor(activity, R.color.enableBlue))
            .onPositive { dialog, _ ->
                if (update.isForced) {
                    // A forced update must stay on screen, so the dialog is marked as not showing
                    // rather than dismissed.
                    resetShowingState(dialog)
                } else {
                    DialogHelper.dismissSafely(dialog)
                }
                // onConfirm runs after the close-or-keep step, in both cases.
                onConfirm()
            }
            .maxIconSizeRes(R.dimen.dp_30)
            .cancelable(false)
        // The skip button needs both a non-forced update and isIgnore; it is added before the
        // negative button is set up.
        if (!update.isForced) {
            if (update.isIgnore) {
                build = build
                    .neutralText(R.string.skip_this_version)
                    .onNeutral { dialog, _ ->
                        onIgnore()
                        DialogHelper.dismissSafely(dialog)
                    }
            }
        }
        // A forced update gets no cancel button, so confirm is its only action.
        if (!update.isForced) {
            build = build.negativeText(R.string.cancel)
                .negativeColor(AppUtils.getColor(activity, R.color.disableGray))
                .onNegative { dialog, _ ->
                    onCancel()
                    DialogHelper.dismissSafely(dialog)
                }
        }
        val dialog = build.build()
        // The title is drawn at size 15 with fake bold.
        dialog.titleView.textSize = 15f
        dialog.titleView.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG//加粗
        return dialog
    }

    /**
     * Uses reflection to find mShowing on the superclass of the dialog's runtime class and sets it
     * to false. Any exception, such as a missing field, is caught and ignored, so the click goes
     * ahead as if nothing were changed.
     */
    private fun resetShowingState(di: DialogInterface) {
        try {
            val superclass = di.javaClass.superclass
            val field = superclass.getDeclaredField("mShowing")
            field.isAccessible = true
            field.set(di, false)//置为未显示状态，按钮点击后弹窗不会被关闭
        } catch (e: Exception) {
        }

    }

}
