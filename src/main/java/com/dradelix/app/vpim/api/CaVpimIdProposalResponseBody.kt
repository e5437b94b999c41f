/*
 * Response envelope whose data field carries a VpimIdProposalData.
 */
package com.dradelix.app.vpim.api

data class CaVpimIdProposalResponseBody(
    val code: Int,
    val message: String,
    val success: Boolean,
    val data: VpimIdProposalData
)
