package com.dradelix.app.global.web

import com.dradelix.app.global.config.UrlConfig

object GuideUrlProvider {

    @JvmStatic
    fun getUrl(): String = "${UrlConfig.WEB_HOST}/guide"
}
