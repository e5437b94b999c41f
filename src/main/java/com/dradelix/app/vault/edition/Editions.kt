/*
 * Keeps a list of editions, each a name with an expiry value, and converts it to and from a JSON
 * array of objects keyed "EditionName" and "expire". serializeEditions writes the same keys that
 * parseEditions reads, so output from one can be read back by the other. computeHmac is separate:
 * it makes a hex HMAC-SHA256 of a fixed constant, keyed by bytes the caller gives.
 */
package com.dradelix.app.vault.edition

import com.dradelix.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Editions {

    /**
     * The fields are mutable so parseEditions can fill a default instance in place; an unfilled
     * record reads as "free" with expire 0.
     */
    data class Edition(
            var editionName: String = "free",
            var expire: Long = 0L
    )

    companion object EditionCodec {
        /**
         * The message is always the same constant, so the result depends only on the key bytes:
         * equal keys give equal hex strings.
         */
        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun computeHmac(bytes: ByteArray): String {
            val key = SecretKeySpec(bytes, "HmacSHA256")
            val hmac = Mac.getInstance("HmacSHA256")
            hmac.init(key)

            val data = "EditionType".toByteArray()
            return StringUtils.bytesToHex(hmac.doFinal(data))
        }

        fun parseEditions(json: String): MutableList<Edition> {
            val ret = mutableListOf<Edition>()

            val parser = JsonParser()
            // The top level must be a JSON array and each element an object, or Gson's
            // as-conversions throw.
            val ja = parser.parse(json).asJsonArray
            ja.forEach {
                val jo = it.asJsonObject
                val ed = Edition().also {
                    it.editionName = jo.get("EditionName").asString ?: "free"
                    it.expire = jo.get("expire").asLong
                }

                ret.add(ed)
            }

            return ret
        }

        /**
         * Example: [Edition("pro", 5)] becomes [{"EditionName":"pro","expire":5}].
         */
        fun serializeEditions(editions: List<Edition>): String {
            val ja = JsonArray()

            editions.forEach {
                val jo = JsonObject()
                jo.addProperty("EditionName", it.editionName)
                jo.addProperty("expire", it.expire)
                ja.add(jo)
            }

            return Gson().toJson(ja)
        }
    }
}
