package com.dradelix.app.vault.autofill.helper

import android.os.Build

object KnownBrowsers {

    private val brave =
        KnownBrowser(
            packageName = "com.brave.browser",
            urlFieldId = "url_bar"
        )

    private val chrome =
        KnownBrowser(
            packageName = "com.android.chrome",
            urlFieldId = "url_bar"
        )

    private val chromeBeta =
        KnownBrowser(
            packageName = "com.chrome.beta",
            urlFieldId = "url_bar"
        )

    private val chromeCanary =
        KnownBrowser(
            packageName = "com.chrome.canary",
            urlFieldId = "url_bar"
        )

    private val chromeDev =
        KnownBrowser(
            packageName = "com.chrome.dev",
            urlFieldId = "url_bar"
        )

    private val duckDuckGo =
        KnownBrowser(
            packageName = "com.duckduckgo.mobile.android",
            urlFieldId = "omnibarTextInput",
            supportAutofill = true
        )

    private val firefox =
        KnownBrowser(
            packageName = "org.mozilla.firefox",
            urlFieldId = "url_bar_title",
            supportAutofill = true
        )

    private val firefoxBeta =
        KnownBrowser(
            packageName = "org.mozilla.firefox_beta",
            urlFieldId = "url_bar_title",
            supportAutofill = true
        )

    private val focus =
        KnownBrowser(
            packageName = "org.mozilla.focus",
            urlFieldId = "display_url",
            supportAutofill = true
        )

    private val fennecAurora =
        KnownBrowser(
            packageName = "org.mozilla.fennec_aurora",
            urlFieldId = "url_bar_title"
        )

    private val edge =
        KnownBrowser(
            packageName = "com.microsoft.emmx",
            urlFieldId = "url_bar"
        )

    private val opera =
        KnownBrowser(
            packageName = "com.opera.browser",
            urlFieldId = "url_field"
        )

    private val operaBeta =
        KnownBrowser(
            packageName = "com.opera.browser.beta",
            urlFieldId = "url_field"
        )

    private val operaMini =
        KnownBrowser(
            packageName = "com.opera.mini.native",
            urlFieldId = "url_field"
        )

    private val operaMiniBeta =
        KnownBrowser(
            packageName = "com.opera.mini.native.beta",
            urlFieldId = "url_field"
        )

    private val samsungBrowser =
        KnownBrowser(
            packageName = "com.sec.android.app.sbrowser",
            urlFieldId = "location_bar_edit_text"
        )

    private val samsungBrowserBeta =
        KnownBrowser(
            packageName = "com.sec.android.app.sbrowser.beta",
            urlFieldId = "location_bar_edit_text"
        )

    private val companionBrowser =
        KnownBrowser(
            packageName = "com.dradelix.mijisou",
            urlFieldId = "omnibarTextEntry",
            supportAutofill = true,
            supportAccessibility = true
        )

    private val companionBrowserGp =
        KnownBrowser(
            packageName = "com.dradelix.mijisou.gp",
            urlFieldId = "omnibarTextEntry",
            supportAutofill = true,
            supportAccessibility = true
        )

    private val androidBrowser =
        KnownBrowser(
            packageName = "com.android.browser",
            urlFieldId = ""
        )

    private val via =
        KnownBrowser(
            packageName = "mark.via",
            urlFieldId = "",
            supportAutofill = true
        )

    private val mttIntl =
        KnownBrowser(
            packageName = "com.tencent.mtt.intl",
            urlFieldId = "",
            supportAutofill = true
        )

    private val qqBrowser =
        KnownBrowser(
            packageName = "com.tencent.mtt",
            urlFieldId = ""
        )

    private val qihooBrowser =
        KnownBrowser(
            packageName = "com.qihoo.browser",
            urlFieldId = ""
        )

    // all items must be defined on top
    private val allBrowsers = arrayOf(
        chrome,
        chromeBeta,
        chromeCanary,
        chromeDev,
        firefox,
        firefoxBeta,
        fennecAurora,
        focus,
        opera,
        operaBeta,
        operaMini,
        operaMiniBeta,
        edge,
        samsungBrowser,
        samsungBrowserBeta,
        brave,
        duckDuckGo,
        androidBrowser,
        companionBrowser,
        companionBrowserGp,
        qihooBrowser,
        via,
        mttIntl,
        qqBrowser
    )

    /**
     * Returns the entry corresponding to the given [pkgName] or null if a browser with the
     * [pkgName] is not supported.
     */
    fun findByPackageName(pkgName: String): KnownBrowser? =
        allBrowsers.find { it.packageName == pkgName }

    data class KnownBrowser(
        val packageName: String,
        private val urlFieldId: String,
        val supportAutofill: Boolean = false,
        val supportAccessibility: Boolean = true
    ) {

        val urlBarId: String get() = "${packageName}:id/${resolveUrlFieldId()}"

        private fun resolveUrlFieldId(): String {
            return if (isAndroidBrowser()) {
                resolveManufacturerFieldId()
            } else {
                urlFieldId
            }
        }

        private fun resolveManufacturerFieldId(): String {
            return when (Build.MANUFACTURER.lowercase()) {
                "huawei" -> "aok"
                "xiaomi" -> "url"
                else -> "url"
            }
        }

        private fun isAndroidBrowser(): Boolean {
            return packageName == "com.android.browser"
        }
    }
}
