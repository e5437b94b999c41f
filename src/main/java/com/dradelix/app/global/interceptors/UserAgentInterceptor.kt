package com.dradelix.app.global.interceptors

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds a custom User-Agent to network requests.
 * Currently includes versionName, packageName, and Android API level.
 */
class UserAgentInterceptor(context: Context) : Interceptor {

    private val userAgent by lazy {
        "securevault_android/securevault-v1.3.0 (${context.applicationInfo.packageName}; Android API ${Build.VERSION.SDK_INT})"
    }

    override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                    chain.request().newBuilder()
                            .addHeader(HeaderNames.userAgentHeader, userAgent)
                            .build()
            )
}
