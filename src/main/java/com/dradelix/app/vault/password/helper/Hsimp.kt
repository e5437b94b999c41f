/*
 * Runs the hsimp.js password strength checker in an offscreen WebView built from the application
 * context, and turns its answers into display values. The constructor starts loading the bundled
 * asset page, and its WebViewClient sets pageLoaded once that page finishes, so evaluateDetails
 * does nothing until then. Callers get the raw JavaScript result through their callback, then use
 * colorForLevel and describeTime to turn a level and a time with its unit into a color and a
 * localized message.
 */
package com.dradelix.app.vault.password.helper

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dradelix.app.R
import com.dradelix.app.global.escapeJs
import timber.log.Timber
import java.math.BigDecimal
import java.util.Locale

/**
 * Wrapper around the hsimp.js password checker, loaded in a [WebView].
 */
class Hsimp(context: Context) {

    /**
     * Written only by onPageFinished, and true only while the last finished URL is the hsimp asset
     * page.
     */
    private var pageLoaded = false
    private val appContext: Context = context.applicationContext
    private var webView: WebView

    companion object {
        @Retention(AnnotationRetention.SOURCE)
        annotation class TimeUnit

        @Retention(AnnotationRetention.SOURCE)
        annotation class Level
    }

    init {
        Timber.d("HSIMP INIT () called")
        val currentTimeMillis = System.currentTimeMillis()
        webView = WebView(appContext)
        val webSettings = webView.settings
        @Suppress("SetJavaScriptEnabled")
        webSettings.javaScriptEnabled = true
        webView.loadUrl("file:///android_asset/hsimp/hsimp.html")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("javaClass", ":$url ")
                pageLoaded = url == "file:///android_asset/hsimp/hsimp.html"
                super.onPageFinished(view, url)
            }
        }
        Timber.d("HSIMP INIT () END ${System.currentTimeMillis() - currentTimeMillis}")
    }

    fun evaluateDetails(password: String, cb: ValueCallback<String>) {
        Timber.d("getTime() called")
        // Before the page has finished loading, the call returns without invoking cb, so the
        // caller gets no result at all.
        if (!pageLoaded) {
            return
        }
        // The password is escaped before it goes inside the double-quoted JS string literal, and
        // cb receives the getDetails() result as a JSON-encoded string.
        val js = "hsimp(\"${password.escapeJs()}\").getDetails()"
        Timber.d("getTime js built")
        webView.evaluateJavascript(js, cb)
    }

    /**
     * Good and great share green, and bad and insecure share red; any other level yields 0, a
     * fully transparent color.
     */
    fun colorForLevel(@Level level: String): Int {
        val color = when (level) {
            "ok" -> Color.parseColor("#FFFF9500")
            "bad" -> Color.parseColor("#FFFF3B30")
            "good" -> Color.parseColor("#FF4CD964")
            "great" -> Color.parseColor("#FF4CD964")
            "insecure" -> Color.parseColor("#FFFF3B30")
            else -> 0
        }
        return color
    }

    /**
     * Any unit other than DAY, MONTH or YEAR falls back to the instantly message.
     */
    fun describeTime(time: String, @TimeUnit timeUnit: String): String {
        return when (timeUnit) {
            "DAY" -> appContext.getString(R.string.pwd_checker_msg_day, time)
            "MONTH" -> appContext.getString(R.string.pwd_checker_msg_month, time)
            "YEAR" -> {
                val readableYear = toReadableYear(time)
                if (readableYear.isNullOrEmpty())
                    appContext.getString(R.string.pwd_checker_msg_forever)
                else
                    appContext.getString(R.string.pwd_checker_msg_year, readableYear)
            }
            "Instantly" -> appContext.getString(R.string.pwd_checker_msg_instantly)
            else -> appContext.getString(R.string.pwd_checker_msg_instantly)
        }
    }

    /**
     * Formats a number of years for display. English locales get the plain number, others get
     * it shortened with 万 or 亿; returns null when it exceeds the age of the universe or is
     * too long to shorten.
     */
    private fun toReadableYear(str: String): String? {
        // Any fraction is truncated, so "12345.9" becomes 12345; a non-numeric string makes the
        // BigDecimal constructor throw NumberFormatException.
        val numberFormat = BigDecimal(str).toBigInteger()
        val string = numberFormat.toString()
        val length = string.length
        // The universe is roughly 13.8 billion years old.
        val bigUniverseAge = BigDecimal("1.38E10").toBigInteger()
        val compare = numberFormat.compareTo(bigUniverseAge)
        Timber.d("getReadableYear() called with: compare  = [$compare]")
        // BigInteger.compareTo returns 1 only when the value is strictly greater, so exactly
        // 13,800,000,000 years is still formatted.
        if (compare == 1) {
            return null
        }
        val locale = Locale.getDefault()
        if (locale.language == "en") {
            return string
        }
        var nativePart: String? = string
        if (length < 0 || length > 4) {
            // Lengths 5 to 8 drop the last four digits, so "123456" becomes "12万"; values of up to
            // four digits are returned unchanged.
            if (4 <= length && length <= 8) {
                nativePart = string.take(string.length - 4) + "万"
            } else if (8 <= length && length <= 12) {
                // Lengths 9 to 12 drop the last eight digits, so "1234567890" becomes "12亿".
                nativePart = string.substring(0, string.length - 8) + "亿"
            } else {
                nativePart = null
            }
        }
        return nativePart
    }

    data class Detail(
            @Level val level: String,
            val time: String?,
            @TimeUnit val timeUnit: String
    )

}
