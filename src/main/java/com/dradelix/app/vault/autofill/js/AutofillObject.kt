package com.dradelix.app.vault.autofill.js

import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dradelix.db.VpimEntry
import org.json.JSONObject
import java.lang.ref.WeakReference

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
     * {username, password} of the entry when host is the entry's site (or a subdomain of it),
     * else "".
     */
    @JavascriptInterface
    fun getCredentials(host: String?): String {
        val current = entry ?: return ""
        if (activityRef.get() == null || host.isNullOrEmpty()) return ""
        val url = current.url ?: return ""
        val entryHost = Uri.parse(if (url.contains("://")) url else "http://$url").host ?: return ""
        val site = entryHost.removePrefix("www.")
        val page = host.removePrefix("www.")
        if (page != site && !page.endsWith(".$site")) return ""
        return JSONObject()
                .put("username", current.username ?: "")
                .put("password", current.password ?: "")
                .toString()
    }
}
