/*
 * Response payload holding two non-null strings, crt and csrid, with no defaults.
 */
package com.dradelix.app.vpim.api

data class FetchCertResponseData(
    val crt: String,
    val csrid: String
)
