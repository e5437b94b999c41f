/*
 * Builds and shows the app's modal dialogs on top of MaterialDialog, mostly from a custom layout
 * whose views are looked up by id and wired by hand. Most show methods follow the same order:
 * build the dialog, resize its window in dp, clear the window background, fill texts and set click
 * listeners inside customView, then call show(). showConfirmDialog, showContentConfirmDialog, the
 * showConfirmCancel pair and showPluginConnectErrorDialog all end in showDeleteDialog, which
 * shares createDeleteDialog with showCopyPasswordDialog, so changing that layout or its ids
 * affects all of them. Button callbacks run before the dialog is dismissed, except in
 * showAddContactSuccessDialog, which dismisses first and then loads the contact on an IO thread.
 */
package com.dradelix.app.global.ui

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.airlogin.AirloginActivity
import com.dradelix.app.vpim.VpimShareHelper
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.dip
import org.jetbrains.anko.share

/**
 * Holds no state of its own: every call builds a new dialog, and only the Context and callbacks
 * passed in are captured by its listeners.
 */
object CommonDialogs {

    /**
     * Reduces TextWatcher to one callback that gets the field's emptiness after each edit; the
     * dialogs below use it as a hook that runs after every change and ignore the flag.
     */
    abstract class EmptyStateTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Fires on every edit, not only when emptiness flips: typing "a" then "b" calls
            // onEmptyStateChanged(false) twice. A null Editable counts as empty.
            onEmptyStateChanged(editable == null || editable.isEmpty())
        }

        /**
         * TextWatcher requires these two; they are left empty so subclasses only see the
         * after-change state.
         */
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        abstract fun onEmptyStateChanged(empty: Boolean)
    }

    /**
     * Applies the shared look and Yes/No labels, then runs block on the builder before building.
     * Because block runs after the defaults, any setter it repeats takes precedence. The dialog is
     * returned unshown, so the caller must call show().
     */
    fun buildDialog(
        ctx: Context,
        negativeText: Int = R.string.no,
        positiveText: Int = R.string.yes,
        block: MaterialDialog.Builder.() -> MaterialDialog.Builder
    ): MaterialDialog {
        // The empty negative handler means that, unless block supplies its own, the No button runs
        // no app code.
        return MaterialDialog.Builder(ctx)
            .contentColorRes(R.color.common_dialog_content_color)
            .negativeText(negativeText)
            .negativeColorRes(R.color.common_dialog_negative_color)
            .onNegative { _, _ -> }
            .positiveText(positiveText)
            .positiveColorRes(R.color.primaryBlue)
            .canceledOnTouchOutside(false)
            .block()
            .build()
    }

    /**
     * Same defaults as buildDialog but returns the builder itself, so callers can chain more
     * settings and must call build() and show() themselves.
     */
    fun newDialogBuilder(ctx: Context): MaterialDialog.Builder = MaterialDialog.Builder(ctx)
            .contentColorRes(R.color.common_dialog_content_color)
            .negativeText(R.string.no)
            .negativeColorRes(R.color.common_dialog_negative_color)
            .onNegative { _, _ -> }
            .positiveText(R.string.yes)
            .positiveColorRes(R.color.primaryBlue)
            .canceledOnTouchOutside(false)

    /**
     * Shorthand for a resource-text confirm dialog with a no-op cancel and the layout's default
     * confirm color, via showDeleteResDialog.
     */
    fun showConfirmDialog(
        context: Context,
        contentRes: Int,
        confirmRes: Int = R.string.delete,
        callback: () -> Unit
    ) =
            showDeleteResDialog(context, contentRes, confirmRes, {}, callback)

    /**
     * Same as showConfirmDialog but takes already-resolved text and goes straight to
     * showDeleteDialog.
     */
    fun showContentConfirmDialog(
        context: Context,
        content: String,
        confirmRes: Int = R.string.delete,
        callback: () -> Unit
    ) =
            showDeleteDialog(context, content, confirmRes, {}, callback)

    /**
     * Shows the screenshot prompt. cancelCallback runs only from the cancel view; the back key
     * closes the dialog without calling either callback.
     */
    fun showScreenshotDialog(
        context: Context,
        cancelCallback: () -> Unit,
        confirmCallback: () -> Unit
    ) {
        // cancelable(false) blocks the framework's own cancel; the key listener below then makes
        // back a plain dismiss.
        val deleteDialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_screenshot_layout, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key, so the dialog is dismissed rather
                        // than cancelled and no cancel listener runs.
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        // dip converts dp to pixels with the screen density, for example 271 dp is 542 px at
        // density 2.0 and 813 px at 3.0.
        deleteDialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(175)
            // Assigning the edited attributes back to the window is what applies the new size;
            // changing the object alone does not.
            deleteDialog.window?.attributes = this
        }
        // A transparent window background leaves only the custom layout's own drawing visible
        // around its edges.
        deleteDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        deleteDialog?.customView?.apply {
            // The layout must contain views with these ids; the !! makes a missing one throw while
            // the dialog is being built.
            findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
                confirmCallback.invoke()
                deleteDialog.dismiss()
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                cancelCallback.invoke()
                deleteDialog.dismiss()
            }
        }
        // Sizing and wiring must happen before show(), since the listeners are only attached here.
        deleteDialog.show()
    }

    /**
     * Reuses the delete layout as a copy prompt: the confirm view is recolored and relabelled to
     * Copy, and cancel becomes Ignore and only dismisses.
     */
    fun showCopyPasswordDialog(context: Context, title: String, confirmCallback: () -> Unit) {
        val deleteDialog = createDeleteDialog(context)
        deleteDialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(151)
            deleteDialog.window?.attributes = this
        }
        deleteDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        deleteDialog?.customView?.apply {
            // title is placed into the formatted resource string, so the resource must take one
            // argument.
            findViewById<TextView>(R.id.title)!!.text = context.getString(R.string.dialog_copy_password, title)
            findViewById<TextView>(R.id.confirm)!!.apply {
                setTextColor(AppUtils.getColor(context, R.color.primaryBlue))
                setText(R.string.copy)
                setOnClickListener {
                    confirmCallback.invoke()
                    deleteDialog.dismiss()
                }
            }
            findViewById<TextView>(R.id.cancel)!!.apply {
                setText(R.string.ignore)
                setOnClickListener {
                    deleteDialog.dismiss()
                }
            }
        }
        deleteDialog?.show()
    }

    /**
     * Builds but does not show the two-button delete layout; callers size, fill and wire it, then
     * call show().
     */
    private fun createDeleteDialog(context: Context): MaterialDialog {
        return MaterialDialog.Builder(context)
            .customView(R.layout.dialog_delete_layout, false)
            .cancelable(false)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else
                    return@OnKeyListener false
            })
            .build()
    }

    /**
     * Confirm/cancel variant of showDeleteDialog with a confirm label and a primaryBlue confirm
     * text; onCancel runs from the cancel view only, not from the back key.
     */
    fun showConfirmCancelDialog(
        context: Context,
        content: String,
        onCancel: () -> Unit,
        onConfirm: () -> Unit
    ) =
            showDeleteDialog(context, content, R.string.confirm, onCancel, onConfirm, R.color.primaryBlue)

    /**
     * Resolves contentRes against context and delegates, so the string is read once at call time.
     */
    fun showConfirmCancelResDialog(
        context: Context,
        contentRes: Int,
        onCancel: () -> Unit,
        onConfirm: () -> Unit
    ) =
            showConfirmCancelDialog(context, context.getString(contentRes), onCancel, onConfirm)

    /**
     * Resource-text front end of showDeleteDialog; confirmRed is passed on as confirmColor, so it
     * is a color resource id and -1 keeps the default.
     */
    fun showDeleteResDialog(
        context: Context,
        contentRes: Int,
        confirmRes: Int = R.string.delete,
        cancelCallback: () -> Unit = {},
        confirmCallback: () -> Unit,
        confirmRed: Int = -1
    ) =
            showDeleteDialog(context, context.getString(contentRes), confirmRes, cancelCallback, confirmCallback, confirmRed)

    /**
     * Shared body of the confirm dialogs: content goes into the title view, confirmRes labels the
     * confirm view and confirmColor optionally recolors it. Each button runs its callback and then
     * dismisses.
     */
    fun showDeleteDialog(
        context: Context,
        content: String,
        confirmRes: Int = R.string.delete,
        cancelCallback: () -> Unit = {},
        confirmCallback: () -> Unit,
        confirmColor: Int = -1
    ) {
        val deleteDialog = createDeleteDialog(context)
        // The window is resized before show() to 271 by 151 dp.
        deleteDialog.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(151)
            deleteDialog.window?.attributes = this
        }
        deleteDialog.window?.setBackgroundDrawableResource(R.color.transparent)
        deleteDialog.customView?.apply {
            findViewById<TextView>(R.id.title)!!.text = content
            val confirmView = findViewById<TextView>(R.id.confirm)!!
            // -1 keeps the layout's default color
            if (confirmColor != -1) {
                confirmView.setTextColor(AppUtils.getColor(context, confirmColor))
            }
            confirmView.apply {
                setText(confirmRes)
                setOnClickListener {
                    // The callback runs first, so if it throws, dismiss() is not reached and the
                    // dialog stays open.
                    confirmCallback.invoke()
                    deleteDialog.dismiss()
                }
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                cancelCallback.invoke()
                deleteDialog.dismiss()
            }
        }
        deleteDialog.show()
    }

    /**
     * Edits a contact's remark, prefilled with remarkName and showing nickName. callback gets the
     * field's text when the done view is tapped; closing or pressing back calls nothing.
     */
    fun showEditRemarkDialog(
        context: Context,
        nickName: String,
        remarkName: String,
        callback: (String) -> Unit
    ) {
        val remarkDialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_vpim_edit_contact, false)
            .cancelable(false)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else
                    return@OnKeyListener false
            })
            .build()
        remarkDialog?.window?.attributes?.apply {
            width = context.dip(325)
            height = context.dip(292)
            remarkDialog.window?.attributes = this
        }
        remarkDialog?.customView?.apply {
            val doneButton = findViewById<TextView>(R.id.dialogAction)!!
            val input = findViewById<EditText>(R.id.dialogInput)!!
            input.setText(remarkName)
            // Placing the cursor at remarkName.length puts it after the existing text.
            input.setSelection(remarkName.length)
            val nick = findViewById<TextView>(R.id.tvNickName)!!
            nick.text = nickName
            // The close view only dismisses; callback is never invoked from here.
            findViewById<View>(R.id.dialogClose)!!.setOnClickListener { remarkDialog.dismiss() }
            // Limits the remark to 16 characters, counted as String.length.
            input.addTextChangedListener(object : EmptyStateTextWatcher() {
                override fun onEmptyStateChanged(empty: Boolean) {
                    // Cut the remark down to 16 characters
                    val content = input.text.toString()
                    // Pasting 20 characters gives length 20, so a toast is shown and the field is
                    // reset to the first 16 with the cursor at 16. setText fires this watcher
                    // again, but the length is now 16 and the branch is skipped, so there is no
                    // loop.
                    if (content.length > 16) {
                        ToastUtils.showToast(input.context, "请输入16字以内备注", 1)
                        input.setText(content.substring(0, 16))
                        input.setSelection(16)
                    }
                }
            })
            // The text is passed as is, so callback can receive an empty string.
            doneButton.setOnClickListener {
                callback(input.text.toString())
                remarkDialog.dismiss()
            }
            // The show listener is set before show() below so it fires on this showing.
            remarkDialog.setOnShowListener {
                input.requestFocus()
                // post defers the keyboard request to a later message on the view's queue, after
                // the focus request, rather than calling it while the dialog is still appearing.
                post {
                    ViewUtils.showSoftInput(input)
                }
            }
        }
        remarkDialog.show()
    }

    /**
     * Shows an incoming invite with the inviter's CN and comments, plus a remark field with the
     * same 16-character limit; callback gets the typed remark when the action view is tapped.
     */
    fun showReceiveInviteDialog(
        context: Context,
        inviterCN: String,
        comments: String,
        callback: (String) -> Unit
    ) {
        val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_vpim_recevie_invite, false)
            .cancelable(false)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else
                    return@OnKeyListener false
            })
            .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(325)
            height = context.dip(292)
            dialog.window?.attributes = this
        }
        dialog?.customView?.apply {
            val doneButton = findViewById<TextView>(R.id.dialogAction)!!
            // An empty mnemonic is taken to mean the user has no identity yet, which picks the
            // other button label; the button behaves the same either way.
            val hasIdentity = VpimUtils.getMyCertCNMnemonic().isNotEmpty()
            doneButton.setText(if (hasIdentity) R.string.dialog_vpim_receive_invite else R.string.dialog_vpim_receive_invite_no_id)
            findViewById<TextView>(R.id.tvInviter)!!.text = inviterCN
            findViewById<TextView>(R.id.tvComments)!!.text = comments
            val input = findViewById<EditText>(R.id.dialogInput)!!
            findViewById<View>(R.id.dialogClose)!!.setOnClickListener { dialog.dismiss() }
            // Same truncation as in showEditRemarkDialog: more than 16 characters shows the toast
            // and keeps the first 16.
            input.addTextChangedListener(object : CommonDialogs.EmptyStateTextWatcher() {
                override fun onEmptyStateChanged(empty: Boolean) {
                    // Cut the remark down to 16 characters
                    val content = input.text.toString()
                    if (content.length > 16) {
                        ToastUtils.showToast(input.context, "请输入16字以内备注", 1)
                        input.setText(content.substring(0, 16))
                        input.setSelection(16)
                    }
                }
            })
            // Unlike the edit dialog, the field starts empty, so an untouched field passes an
            // empty string.
            doneButton.setOnClickListener {
                callback(input.text.toString())
                dialog.dismiss()
            }
            dialog.setOnShowListener {
                input.requestFocus()
                post {
                    ViewUtils.showSoftInput(input)
                }
            }
        }
        dialog.show()
    }

    /**
     * Asks for an invite message; there is no length limit on this field.
     */
    fun showInviteContactDialog(
        context: Context,
        callback: (String) -> Unit
    ) {
        val dialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_vpim_invite_contact, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(325)
            height = context.dip(292)
            dialog.window?.attributes = this
        }
        dialog?.customView?.apply {
            val doneButton = findViewById<TextView>(R.id.dialogAction)!!
            val input = findViewById<EditText>(R.id.dialogInput)!!
            // The hint joins the i_am string with the user's mnemonic; if the mnemonic is empty
            // the hint is just the i_am text.
            input.hint = context.getString(R.string.i_am) + VpimUtils.getMyCertCNMnemonic()
            findViewById<View>(R.id.dialogClose)!!.setOnClickListener { dialog.dismiss() }
            // The field text is passed even if empty, in which case the hint was never sent.
            doneButton.setOnClickListener {
                callback(input.text.toString())
                dialog.dismiss()
            }
            dialog.setOnShowListener {
                input.requestFocus()
                post {
                    ViewUtils.showSoftInput(input)
                }
            }
        }
        dialog.show()
    }


    /**
     * Confirms a new contact and offers to share the user's mnemonic with it. The action dismisses
     * first, then finds the contact by contactCN on an IO thread, encrypts the mnemonic through
     * VpimUtils and opens a share for the result on the main thread.
     */
    fun showAddContactSuccessDialog(
        context: Context,
        contactCN: String,
        caServiceApi: CaServiceApi,
        contactsDao: ContactDao
    ) {
        val dialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_one_blue_btn, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(325)
            height = context.dip(205)
            dialog.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.customView?.apply {
            findViewById<TextView>(R.id.dialogTitle)!!.setText(R.string.add_contact_success)
            findViewById<TextView>(R.id.dialogContent)!!.setText(R.string.add_success_content)
            findViewById<ImageView>(R.id.dialogClose)!!.setOnClickListener {
                dialog?.dismiss()
            }
            val shareEmailButton = findViewById<TextView>(R.id.dialogAction)!!
            shareEmailButton.setText(R.string.send_nickname)
            shareEmailButton.setOnClickListener {
                // Dismissing before the async work starts means the dialog is gone whatever the
                // lookup or send result is.
                dialog.dismiss()
                // The mnemonic is read once on the main thread and captured for the send.
                val me = VpimUtils.getMyCertCNMnemonic()
                // Look the contact up off the main thread; completes without a value if it is missing
                Observable.create(object : ObservableOnSubscribe<ContactEntity> {
                    override fun subscribe(it: ObservableEmitter<ContactEntity>) {
                        // contactCN is used as the email lookup key; a null result ends the stream
                        // without a value, so the Consumer never runs and the user sees nothing.
                        val contact = contactsDao.findByEmail(contactCN)
                        if (contact != null) {
                            it.onNext(contact)
                        } else {
                            it.onComplete()
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { contact ->
                            VpimUtils.sendEncryptedText(me, contact, caServiceApi, object : VpimUtils.ResultCallback {
                                override fun onResult(result: String) {
                                    // An empty result is treated as a failed send: a short toast
                                    // is shown and nothing is shared.
                                    if (result.isEmpty()) {
                                        Toast.makeText(
                                            context,
                                            "网络异常，分享失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return
                                    }
                                    // Anko's share opens the system share chooser with the text
                                    // VpimShareHelper builds from the result.
                                    context.share(VpimShareHelper.addContactText(context, result))
                                }
                            })
                        })
            }
        }

        dialog.show()
    }

    /**
     * Reports a failed plugin connection; the go-bind button opens AirloginActivity in
     * primaryBlue, and cancel does nothing beyond closing.
     */
    fun showPluginConnectErrorDialog(context: Context) {
        showDeleteResDialog(
                context,
                R.string.plugin_connect_error,
                R.string.go_bind,
                {},
                { context.startActivity(AirloginActivity.getStartIntent(context)) },
                R.color.primaryBlue
        )
    }

    /**
     * Two-button warning from its own layout; only confirm runs onConfirm, and cancel or back just
     * dismiss. Sized 271 by 146 dp.
     */
    fun showClearKeyDialog(context: Context, onConfirm: () -> Unit) {
        val dialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_clear_key_layout, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(146)
            dialog.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.customView?.apply {
            findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
                onConfirm.invoke()
                dialog.dismiss()
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Same wiring as showClearKeyDialog with the second clear-key layout and a 152 dp height.
     */
    fun showClearKey2Dialog(context: Context, onConfirm: () -> Unit) {
        val dialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_clear_key2_layout, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(152)
            dialog.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.customView?.apply {
            findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
                onConfirm.invoke()
                dialog.dismiss()
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Same confirm/cancel pattern for the restore warning: onConfirm runs only from the confirm
     * view, before dismiss.
     */
    fun showRestoreWarningDialog(context: Context, onConfirm: () -> Unit) {
        val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_restore_warning, false)
            .cancelable(false)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else
                    return@OnKeyListener false
            })
            .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(152)
            dialog.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.customView?.apply {
            findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
                onConfirm.invoke()
                dialog.dismiss()
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Same pattern for the accessibility service warning; onConfirm runs before dismiss, and
     * cancel and back only close.
     */
    fun showAccessibilityWarningDialog(context: Context, onConfirm: () -> Unit) {
        val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_start_accessibility_service_warning, false)
            .cancelable(false)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else
                    return@OnKeyListener false
            })
            .build()
        dialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(152)
            dialog.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.customView?.apply {
            findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
                onConfirm.invoke()
                dialog.dismiss()
            }
            findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Single-button notice: titleRes fills the title and the confirm view, labelled common_know by
     * default, runs confirmCallback and then dismisses. Back closes it without the callback.
     */
    fun showAlertDialog(
        context: Context,
        titleRes: Int,
        confirmRes: Int = R.string.common_know,
        confirmCallback: () -> Unit
    ) {
        val deleteDialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_alert_one_btn, false)
                .cancelable(false)
                .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        return@OnKeyListener true
                    } else
                        return@OnKeyListener false
                })
                .build()
        deleteDialog?.window?.attributes?.apply {
            width = context.dip(271)
            height = context.dip(151)
            deleteDialog.window?.attributes = this
        }
        deleteDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        deleteDialog?.customView?.apply {
            findViewById<TextView>(R.id.title)!!.setText(titleRes)
            findViewById<TextView>(R.id.confirm)!!.apply {
                setText(confirmRes)
                setOnClickListener {
                    confirmCallback.invoke()
                    deleteDialog.dismiss()
                }
            }
        }
        deleteDialog.show()
    }

    /**
     * Asks whether to confirm an autofill target, showing content as given (a CharSequence, so
     * styled text is kept). onNegative covers both the cancel view and any cancel of the dialog.
     */
    fun showAutofillConfirmDialog(
        context: Context,
        content: CharSequence,
        onNegative: () -> Unit,
        onPositive: () -> Unit
    ) {
        // cancelable is true here, so cancelListener runs onNegative when the dialog is cancelled.
        // The back key is consumed by the key listener and dismisses instead, so it does not reach
        // onNegative.
        newLayoutBuilder(context, R.layout.dialog_autofill_confirm_package, true)
            .cancelListener { onNegative.invoke() }
            .build()?.apply {
                window?.attributes?.apply {
                    width = context.dip(318)
                    height = context.dip(158)
                    window?.attributes = this
                }
                window?.setBackgroundDrawableResource(R.color.transparent)
                customView?.apply {
                    findViewById<TextView>(R.id.dialogContent)!!.text = content
                    // The cancel view calls onNegative itself and then dismiss(), not cancel(), so
                    // cancelListener is not also triggered and onNegative runs once.
                    findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
                        onNegative.invoke()
                        dismiss()
                    }
                    findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener {
                        onPositive.invoke()
                        dismiss()
                    }
                }
            }?.show()
    }

    /**
     * Returns an unbuilt builder with a custom layout and the back-to-dismiss key listener, so
     * callers can add listeners such as cancelListener before building.
     */
    private fun newLayoutBuilder(context: Context, layoutRes: Int, cancelable: Boolean) =
        MaterialDialog.Builder(context)
            .customView(layoutRes, false)
            .cancelable(cancelable)
            .keyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@OnKeyListener true
                } else {
                    return@OnKeyListener false
                }
            })

}
