package com.dradelix.app.global.web

import com.dradelix.app.global.config.UrlConfig

/** The help on encrypted messages (vpim): the main page and its second page. */
object VpimUrlProvider {

    @JvmStatic
    fun getUrl(): String = "${UrlConfig.WEB_HOST}/vpim"

    @JvmStatic
    fun getAlternateUrl(): String = "${UrlConfig.WEB_HOST}/vpim/more"
}
