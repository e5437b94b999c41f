/*
 * Record of one file: key, version, URL, SHA-256 hash and a Long creation time.
 */
package com.dradelix.app.settings.api

data class BackupUploadResponseData(
        val fileKey: String,
        val version: Int,
        val url: String,
        val sha256: String,
        val createAt: Long
)
