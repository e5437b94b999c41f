package com.dradelix.app.settings.api

/**
 * Server envelope (code, message, success) around a single file-URL result.
 */
data class GetBackupFileUrlResponse(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: GetBackupFileUrlData)
