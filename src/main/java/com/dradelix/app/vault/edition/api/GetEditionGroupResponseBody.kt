/*
 * Response envelope whose data lists grant groups with their expiry.
 */
package com.dradelix.app.vault.edition.api

data class GetEditionGroupResponseBody(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: List<ResponseEditionData>
)
