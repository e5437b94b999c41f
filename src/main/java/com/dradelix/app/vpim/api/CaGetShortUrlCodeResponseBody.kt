/*
 * Response envelope whose data carries a string code, while its own code is the integer status.
 */
package com.dradelix.app.vpim.api

data class CaGetShortUrlCodeResponseBody(val code: Int,
                                          val message: String,
                                          val success: Boolean,
                                          val data: CaGetShortUrlCodeData)
