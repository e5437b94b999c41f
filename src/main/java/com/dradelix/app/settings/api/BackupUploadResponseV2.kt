/*
 * Same envelope fields as BackupUploadResponse, but data is a structured BackupUploadResponseData
 * record.
 */
package com.dradelix.app.settings.api

data class BackupUploadResponseV2(
        val code: Int,
        val message: String,
        val success: Boolean,
        val data: BackupUploadResponseData
)
