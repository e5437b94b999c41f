/*
 * Gates the vault's add-group and add-contact entry points behind a VPIM check. Each entry method
 * first records an analytics event and then calls ensureVpimEnabled. When no own certificate CN is
 * stored, that call shows a dialog whose positive button opens the VPIM startup screen, and it
 * returns false. Only on true does the entry method start its editing activity, with
 * FLAG_ACTIVITY_NEW_TASK so the start also works from a non-Activity Context.
 */
package com.dradelix.app.vault

import android.content.Context
import android.content.Intent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.EventTracker
import com.dradelix.app.vault.contacts.AddContactActivity
import com.dradelix.app.vault.contacts.GroupEditActivity
import com.dradelix.app.vpim.StartupVpimActivity
import com.dradelix.app.vpim.VpimUtils
import kotlinx.coroutines.Job

class VaultEntryActions(private val context: Context) {
    private var pendingSubscription: Job? = null

    /**
     * Positive-button handler that launches the VPIM startup activity with the same Context the
     * actions were built with.
     */
    private class StartupVpimCallback(private val context: Context) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            context.startActivity(StartupVpimActivity.createIntent(context))
        }
    }


    // Shows a prompt to enable VPIM when it is not set up yet
    fun ensureVpimEnabled(): Boolean{
        // An empty certificate CN counts as VPIM not being set up. The dialog does not block, so
        // callers simply stop when this returns false.
        if (VpimUtils.getMyCertCN().isEmpty()) {
            MaterialDialog.Builder(context)
                    .iconRes(R.drawable.ic_miji_logo)
                    .title("启用悄悄话")
                    .contentColorRes(R.color.AppMainBlackTitleColor)
                    .content("你还未启用悄悄话，无法添加联系人或新建组别")
                    .negativeText("以后再说")
                    .positiveText("启用悄悄话")
                    .negativeColor(AppUtils.getColor(context, R.color.disableGray))
                    .positiveColor(AppUtils.getColor(context, R.color.enableBlue))
                    .onPositive(StartupVpimCallback(context))
                    .show()
            return false
        }
        return true
    }

    fun addGroup() {
        EventTracker.trackEvent("vault", "add_group")
        if (!ensureVpimEnabled()) return

        context.startActivity(GroupEditActivity.createIntent(context).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    fun addContact() {
        EventTracker.trackEvent("vault", "add_contact")

        // Any still-active job is cancelled before the VPIM check, so it is cancelled even when
        // the dialog stops the flow.
        pendingSubscription?.apply {
            if (this.isActive) {
                cancel()
            }
        }

        if (!ensureVpimEnabled()) return

        context.startActivity(AddContactActivity.createIntent(context).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
