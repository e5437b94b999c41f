/*
 * Computes the same signature as AuthInterceptor for a longer list of origins that includes a wss
 * entry, but attaches the app id, date and Authorization value as query parameters rather than
 * headers; requests that do not match pass through unchanged.
 */
package com.dradelix.app.global.interceptors

import android.content.Context
import com.dradelix.app.global.getAppId
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class WebSocketAuthInterceptor(private val context: Context) : Interceptor {

    private val allowedHosts = listOf(
            "https://ca.securevault.example",
            "https://im-api.securevault.example",
            "https://im-channel.securevault.example",
            "wss://im-channel.securevault.example"
    )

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
            // The signature is taken before the query parameters are added, and because
            // buildAuthorization keeps only the path, appending them does not change what was
            // signed.
            val authorization = buildAuthorization(
                    mobileId = getAppId(context),
                    method = chain.request().method(),
                    url = url.substringAfter(chain.request().url().host()),
                    date = httpDate
            )
            // the auth values travel as query parameters here instead of headers
            val urlWithHeaders = chain
                    .request()
                    .url()
                    .newBuilder()
                    .addQueryParameter("mobileAppId", getAppId(context))
                    .addQueryParameter(HeaderNames.dateHeader, httpDate)
                    .addQueryParameter(HeaderNames.authorizationHeader, authorization)
                    .build()
            // Logs the full rebuilt URL at debug level, including the added parameters.
            Timber.d("websocket request $urlWithHeaders")
            // Only the URL of the original request is replaced, because newBuilder keeps the
            // method and headers.
            return chain.proceed(
                    chain.request()
                            .newBuilder()
                            .url(
                                    urlWithHeaders
                            )
                            .build()
            )
        } else {
            return chain.proceed(chain.request())
        }
    }
}
