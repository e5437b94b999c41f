package com.dradelix.app.settings.api

/**
 * One stored backup version, with its creation time and SHA-256 digest.
 */
data class GetBackupHistoryData(
        val fileKey: String,
        val version: Int,
        val url: String,
        val createAt: Long,
        val sha256: String)
