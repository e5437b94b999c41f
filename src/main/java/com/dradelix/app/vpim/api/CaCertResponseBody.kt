/*
 * Holds a response's code, message and success flag around one CaCertResponseData payload.
 */
package com.dradelix.app.vpim.api

data class CaCertResponseBody(val code: Int,
                              val message: String,
                              val success: Boolean,
                              val data: CaCertResponseData)
