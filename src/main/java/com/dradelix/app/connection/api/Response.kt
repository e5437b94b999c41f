/*
 * Server reply envelope holding a status code, a message, a success flag and a string payload.
 */
package com.dradelix.app.connection.api

import androidx.annotation.Keep

@Keep
data class Response(
    val code: Int,
    val message: String,
    val success: Boolean,
    val data: String
)
