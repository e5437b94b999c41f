/*
 * Single-field payload holding one content string, compared by value as a data class.
 */
package com.dradelix.app.vpim.api

data class CaGetShortUrlContentData(val content: String)
