package com.dradelix.app.settings.api

/**
 * Server envelope holding the list of backup versions for one key.
 */
data class GetBackupHistoryResponse(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: List<GetBackupHistoryData>)
