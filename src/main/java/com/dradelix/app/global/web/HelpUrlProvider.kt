package com.dradelix.app.global.web

import com.dradelix.app.global.config.UrlConfig

object HelpUrlProvider {

    @JvmStatic
    fun getUrl(): String = "${UrlConfig.WEB_HOST}/help"
}
