/*
 * Pairs a grant group id with its expiry value.
 */
package com.dradelix.app.vault.edition.api

data class ResponseEditionData(
        val grantGroupId: String,
        val expire: Long
)
