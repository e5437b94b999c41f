package com.dradelix.app.vault.autofill.accessibility

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.dradelix.app.settings.FillSettingsActivity
import com.dradelix.app.vault.autofill.helper.KnownBrowsers
import com.dradelix.app.vault.autofill.helper.SkipPackageChecker
import com.dradelix.util.UrlUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The accessibility fill (config in xml/assist_fill_service): when a password field of another app
 * or of a known browser's page gets focus, it opens RemoteVerifyActivity in accessibility mode and
 * types the returned user name and password into the fields of that screen.
 * FillSettingsActivity switches it off through AccessibilityDisabledEvent.
 */
class AssistFillService : AccessibilityService() {

    /**
     * The package whose fill was last asked for. Focus coming back to its field after the unlock
     * screen closes does not open that screen again; a window of another app clears it.
     */
    private var pendingPackage: String? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        event ?: return
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            val windowPackage = event.packageName?.toString()
            if (windowPackage != null && windowPackage != packageName && windowPackage != pendingPackage) {
                pendingPackage = null
            }
            return
        }
        if (event.eventType != AccessibilityEvent.TYPE_VIEW_FOCUSED &&
            event.eventType != AccessibilityEvent.TYPE_VIEW_CLICKED) {
            return
        }
        val packageName = event.packageName?.toString() ?: return
        if (SkipPackageChecker.shouldSkipPackage(packageName, packageManager)) {
            return
        }
        val source = event.source ?: return
        if (!source.isPassword || !source.isEditable || packageName == pendingPackage) {
            return
        }
        requestFill(packageName)
    }

    private fun requestFill(packageName: String) {
        val browser = KnownBrowsers.findByPackageName(packageName)
        val url = if (browser != null) findUrl(browser.urlBarId) else ""
        // A page read from a known browser's URL bar is a web request: no package, the page's host.
        val info = if (url.isNotEmpty()) {
            AutofillInfo("", UrlUtils.getHost(url), true)
        } else {
            AutofillInfo(packageName, url, browser != null)
        }
        Timber.d("requestFill() called with: info = [$info]")
        pendingPackage = packageName
        val host = if (url.isNotEmpty()) UrlUtils.getHost(url) else ""
        startActivity(RemoteVerifyActivity.verifyAccessibility(this, info, FillResultReceiver(packageName, host)))
    }

    /**
     * The text of the browser's URL bar, or "" when it cannot be read.
     */
    private fun findUrl(urlBarId: String): String {
        val root = rootInActiveWindow ?: return ""
        val nodes = root.findAccessibilityNodeInfosByViewId(urlBarId)
        return nodes.firstOrNull()?.text?.toString() ?: ""
    }

    /**
     * Whether the active window still belongs to the package, and for a known browser to the host,
     * that the fill was asked for.
     */
    private fun isTarget(requestPackage: String, requestHost: String?): Boolean {
        rootInActiveWindow?.packageName?.let { if (it.toString() != requestPackage) return false }
        val browser = KnownBrowsers.findByPackageName(requestPackage) ?: return true
        val url = findUrl(browser.urlBarId)
        return (if (url.isNotEmpty()) UrlUtils.getHost(url) else "") == requestHost
    }

    /**
     * Types the password into every editable password field of the active window and the user
     * name into the editable text field that comes before the first of them.
     */
    private fun fill(username: String, password: String) {
        val root = rootInActiveWindow ?: return
        val editables = mutableListOf<AccessibilityNodeInfo>()
        collectEditables(root, editables)
        val firstPassword = editables.indexOfFirst { it.isPassword }
        if (firstPassword < 0) {
            return
        }
        editables.subList(0, firstPassword).lastOrNull()?.let { setText(it, username) }
        editables.filter { it.isPassword }.forEach { setText(it, password) }
    }

    private fun collectEditables(node: AccessibilityNodeInfo, out: MutableList<AccessibilityNodeInfo>) {
        if (node.isEditable && node.isVisibleToUser) {
            out.add(node)
        }
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { collectEditables(it, out) }
        }
    }

    private fun setText(node: AccessibilityNodeInfo, text: String) {
        val args = Bundle().apply {
            putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
        }
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
    }

    /**
     * RemoteVerifyActivity answers once: RESULT_OK with "username" and "password", or
     * RESULT_CANCELED.
     */
    private inner class FillResultReceiver(
        private val requestPackage: String,
        private val requestHost: String?
    ) : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (resultCode == Activity.RESULT_OK && resultData != null && isTarget(requestPackage, requestHost)) {
                fill(resultData.getString("username") ?: "", resultData.getString("password") ?: "")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccessibilityDisabled(event: FillSettingsActivity.AccessibilityDisabledEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disableSelf()
        }
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
