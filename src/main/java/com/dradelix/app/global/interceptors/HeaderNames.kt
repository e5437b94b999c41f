/*
 * Header names shared by the interceptors; WebSocketAuthInterceptor reuses two of them as query
 * keys.
 */
package com.dradelix.app.global.interceptors

object HeaderNames {
    val userAgentHeader = "User-Agent"
    val dateHeader = "Date"
    val authorizationHeader = "Authorization"
}
