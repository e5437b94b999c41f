package com.dradelix.app.bind.channel

/**
 * All six fields are non-null strings, including createAt and version.
 */
data class ResponseData(
        val from: String,
        val to: String,
        val id: String,
        val msg: String,
        val createAt: String,
        val version: String
)
