package com.dradelix.app.global.config

/**
 * The app's web pages (help, guides, the tutorial), all on the app's own web host.
 */
object UrlConfig {

    const val WEB_HOST = "https://www.securevault.example"

    @JvmStatic
    fun tutorialUrl(): String = "$WEB_HOST/tutorial"
}
