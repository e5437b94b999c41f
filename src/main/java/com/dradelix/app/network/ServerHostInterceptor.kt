package com.dradelix.app.network

import com.dradelix.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Applies the server-host setting (NetworkUtils.mapServerUrl) to each request; a request that
 * goes elsewhere keeps the host it was meant for in X-Forwarded-Host.
 */
class ServerHostInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        val mapped = NetworkUtils.mapServerUrl(url)
        if (mapped == url) return chain.proceed(request)
        return chain.proceed(
                request.newBuilder()
                        .url(mapped)
                        .header("X-Forwarded-Host", request.url().host())
                        .build()
        )
    }
}
