/*
 * Reply envelope with status code, message, success flag and a plain string payload.
 */
package com.dradelix.app.settings.api

data class BackupUploadResponse(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: String
)
