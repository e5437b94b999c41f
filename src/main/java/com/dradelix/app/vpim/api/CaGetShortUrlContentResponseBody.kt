/*
 * Response envelope holding status code, message, success flag and short-URL content data.
 */
package com.dradelix.app.vpim.api

data class CaGetShortUrlContentResponseBody(
    val code: Int,
    val message: String,
    val success: Boolean,
    val data: CaGetShortUrlContentData
)
