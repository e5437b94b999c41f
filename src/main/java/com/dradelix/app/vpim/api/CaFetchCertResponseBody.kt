/*
 * Same code, message and success envelope as CaCertResponseBody, carrying FetchCertResponseData
 * instead.
 */
package com.dradelix.app.vpim.api

data class CaFetchCertResponseBody(val code: Int,
                                   val message: String,
                                   val success: Boolean,
                                   val data: FetchCertResponseData)
