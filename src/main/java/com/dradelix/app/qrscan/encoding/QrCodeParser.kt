/*
 * Classifies scanned QR text. Text whose root domain is allowed has its query parsed into a
 * JSONObject of string pairs. Other text is tagged with "type" set to "otpauth:" or "illegal", and
 * the raw text is stored under "data".
 */
package com.dradelix.app.qrscan.encoding

import com.dradelix.util.UrlUtils
import org.json.JSONObject
import java.net.URI

class QrCodeParser {
    private val allowedDomains = listOf(
        "https://www.app.example/"
    ).map { UrlUtils.getRootDomain(it) }

    fun isAllowedDomain(domain: String): Boolean {
        return domain in allowedDomains
    }

    private fun parseQuery(query: List<String>): JSONObject {
        val result = JSONObject()
        // Splitting at most once keeps later '=' characters in the value. A part without '=' maps
        // to an empty string, and a repeated key keeps its last value.
        val splits = query.map { it.split(Regex("="), 2) }
        splits.forEach { result.put(it[0], it.getOrElse(1) { "" }) }
        return result
    }

    fun parseRawData(rawData: String): JSONObject {
        val domain = UrlUtils.getRootDomain(rawData)
        if (!isAllowedDomain(domain)) {
            return when (domain) {
                "otpauth:" -> JSONObject().put("type", "otpauth:").put("data", rawData)
                else -> JSONObject().put("type", "illegal").put("data", rawData)
            }
        }
        // A missing or empty query is marked illegal, and URI.create throws on malformed text.
        val queries = URI.create(rawData).query ?: return JSONObject().put("type", "illegal").put("data", rawData)
        return when (queries) {
            "" -> JSONObject().put("type", "illegal").put("data", rawData)
            else -> parseQuery(queries.split('&'))
        }
    }
}
