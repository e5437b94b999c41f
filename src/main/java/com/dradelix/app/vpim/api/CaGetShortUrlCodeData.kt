/*
 * Holds one string code, separate from the enclosing response's integer status code.
 */
package com.dradelix.app.vpim.api

data class CaGetShortUrlCodeData(val code: String)
