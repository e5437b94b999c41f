/*
 * Response envelope with status code, message, success flag and code data.
 */
package com.dradelix.app.vault.edition.api

data class FeeGetShortUrlCodeResponseBody(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: FeeGetShortUrlCodeData
)
