/*
 * Response envelope with code, message and success flag, and a plain string payload.
 */
package com.dradelix.app.vpim.api

data class CaResponseBody(
    val code: Int,
    val message: String,
    val success: Boolean,
    val data: String
)
