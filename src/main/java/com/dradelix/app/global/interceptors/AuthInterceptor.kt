/*
 * Signs requests aimed at a fixed set of origins: one timestamp from currentHttpDate goes both
 * into the signature and into the Date header, and the result of buildAuthorization becomes the
 * Authorization header, while any other request passes through untouched.
 */
package com.dradelix.app.global.interceptors

import android.content.Context
import com.dradelix.app.global.getAppId
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds custom authentication headers to network requests.
 *
 * Ex:
 *   Date: Tue, 15 Nov 1994 08:12:31 GMT
 *   Authorization: auth_scheme mobile-id:signature
 */
class AuthInterceptor(private val context: Context) : Interceptor {

    private val allowedHosts = listOf(
            "https://ca.securevault.example",
            "https://im-api.securevault.example",
            "https://im-channel.securevault.example"
    )

    /**
     * This is a plain prefix check against the full URL string, so the scheme is part of the
     * match.
     */
    private fun isAllowedHost(url: String): Boolean {
        allowedHosts.forEach {
            if (url.startsWith(it)) return true
        }
        return false
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url().toString()
        if (isAllowedHost(url)) {
            // the part signed is the one after the host: path and query
            val httpDate = currentHttpDate()
            val authorization = buildAuthorization(
                    mobileId = getAppId(context),
                    method = chain.request().method(),
                    url = url.substringAfter(chain.request().url().host()),
                    date = httpDate
            )
            return chain.proceed(
                    chain.request()
                            .newBuilder()
                            .addHeader(HeaderNames.dateHeader, httpDate)
                            .addHeader(HeaderNames.authorizationHeader, authorization)
                            .build()
            )
        } else {
            return chain.proceed(chain.request())
        }
    }
}
