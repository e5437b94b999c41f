/*
 * File location record whose creation time is a String, not a Long.
 */
package com.dradelix.app.settings.api

data class GetBackupFileUrlData(
        val url: String,
        val key: String,
        val sha256: String,
        val createAt: String
)
