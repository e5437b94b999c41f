/*
 * Immutable response record pairing a numeric code, a message and a success flag with a
 * ResponseData payload.
 */
package com.dradelix.app.bind.channel

data class ChannelResponse(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: ResponseData)
