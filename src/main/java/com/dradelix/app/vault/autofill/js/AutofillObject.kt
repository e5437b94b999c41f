package com.dradelix.app.vault.autofill.js

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dradelix.db.VpimEntry
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

/**
 * The page's bridge to the entry being logged in (named "AutofillObject" in the page): the script
 * of ScriptInjector asks it for the credentials of the page's host. The activity is held weakly.
 */
class AutofillObject(private val activityRef: WeakReference<Activity>, private val webView: WebView) {

    @Volatile
    private var entry: VpimEntry? = null

    fun setAutologinEntry(entry: VpimEntry) {
        this.entry = entry
    }

    /**
     * {username, password} of the entry when the page loaded in the WebView is on the entry's site
     * (or a subdomain of it), else "".
     */
    @JavascriptInterface
    fun getCredentials(host: String?): String {
        val current = entry ?: return ""
        if (activityRef.get() == null || host.isNullOrEmpty()) return ""
        val url = current.url ?: return ""
        val entryHost = Uri.parse(if (url.contains("://")) url else "http://$url").host ?: return ""
        val site = entryHost.removePrefix("www.")
        val pageHost = currentPageHost() ?: return ""
        val page = pageHost.removePrefix("www.")
        if (page != site && !page.endsWith(".$site")) return ""
        return JSONObject()
                .put("username", current.username ?: "")
                .put("password", current.password ?: "")
                .toString()
    }

    private fun currentPageHost(): String? {
        if (Looper.myLooper() == Looper.getMainLooper()) return webView.url?.let { Uri.parse(it).host }
        val task = FutureTask(Callable<String?> { webView.url })
        Handler(Looper.getMainLooper()).post(task)
        val pageUrl = task.get() ?: return null
        return Uri.parse(pageUrl).host
    }
}
