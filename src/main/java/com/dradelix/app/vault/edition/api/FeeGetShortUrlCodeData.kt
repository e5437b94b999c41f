/*
 * Holds the code field carried in a FeeGetShortUrlCodeResponseBody.
 */
package com.dradelix.app.vault.edition.api

data class FeeGetShortUrlCodeData(
        val code: String
)
