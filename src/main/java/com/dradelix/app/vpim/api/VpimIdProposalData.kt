/*
 * Proposal payload with an app id, a result length, an expiry time and a list of result strings.
 */
package com.dradelix.app.vpim.api

data class VpimIdProposalData(
    val mobileAppId: String,
    val resultLength: Int,
    val resultExpireTime: Long,
    val resultList: List<String>
)
