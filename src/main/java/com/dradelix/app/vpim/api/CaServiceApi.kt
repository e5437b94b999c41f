/*
 * Wraps the injected CaApi calls for certificates, ids and short codes. Some methods build a small
 * JSON object with Gson, send it as a UTF-8 JSON body and pass the result on; others hand their
 * string arguments straight to the CaApi call. Async methods enqueue and give the raw Retrofit
 * response to the caller's Callback. Blocking methods call execute() on the current thread, unwrap
 * one string from the response data and throw HttpException otherwise. The class keeps no state
 * beyond the CaApi reference, so its methods need no call order.
 */
package com.dradelix.app.vpim.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Callback
import retrofit2.HttpException

class CaServiceApi @Inject constructor(private val caService: CaApi) {
    /**
     * Both strings go into the JSON unchecked, so an empty csr is still posted. Whether the call
     * succeeded, including the body's success flag, is left to the callback.
     */
    fun signCsr(
        cn: String,
        csr: String,
        callback: Callback<CaResponseBody>
    ) {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("cn", cn)
            addProperty("csr", csr)
        }
        val json = gson.toJson(payload)
        // The media type marks the Gson string as JSON in UTF-8.
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        caService.signNewCert(body).enqueue(callback)
    }
    /**
     * No JSON body is built here: code and email are passed as separate arguments to activateCert.
     */
    fun verifyCode(
        code: String,
        email: String,
        callback: Callback<CaResponseBody>
    ) {
        caService.activateCert(code, email).enqueue(callback)
    }
    /**
     * The email is sent under the "cn" key, so in this request it acts as the common name.
     */
    fun fetchCertByEmail(
        email: String,
        callback: Callback<CaFetchCertResponseBody>
    ) {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("cn", email)
        }
        val json = gson.toJson(payload)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        caService.fetchCert(body).enqueue(callback)
    }
    /**
     * The app id is sent under the key "mobileAppId", next to "language".
     */
    fun proposeVpimId(language: String, appId: String, callback: Callback<CaVpimIdProposalResponseBody>) {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("language", language)
            addProperty("mobileAppId", appId)
        }
        val json = gson.toJson(payload)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        caService.proposeVpimId(body).enqueue(callback)

    }
    /**
     * appId goes out as "mobileAppId"; cn, cnName and csr keep their own names as keys.
     */
    fun requestAppCert(appId: String, cn: String, cnName: String, csr: String, callback: Callback<CaCertResponseBody>) {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("mobileAppId", appId)
            addProperty("cn", cn)
            addProperty("cnName", cnName)
            addProperty("csr", csr)
        }
        val json = gson.toJson(payload)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        caService.issueCert(body).enqueue(callback)

    }
    /**
     * Blocks until the response arrives. It throws HttpException for a non-2xx status, and also
     * for a 2xx response whose body is missing or has success false. For example, a 200 reply with
     * success false throws rather than returning an empty string.
     */
    fun fetchCrt(key: String): String {
        val resp = caService.getCertByKey(key).execute()
        if (!resp.isSuccessful) {
            throw HttpException(resp)
        }
        val b = resp.body()
        if (b != null && b.success) {
            return b.data.crt
        }
        throw HttpException(resp)
    }
    /**
     * Same request as fetchCrt, but the callback gets the response unchecked.
     */
    fun fetchCrtAsync(key: String, callback: Callback<CaCertResponseBody>) {
        caService.getCertByKey(key).enqueue(callback)
    }
    /**
     * Only "content" is always sent; each optional field is dropped when it holds its "unset"
     * value. Example: sender "  ", receivers empty, validFromTimestamp -1, expireTimestamp 3600
     * gives {"content":…,"validExpireTimeOffset":3600}. It then blocks and returns data.code,
     * throwing HttpException like fetchCrt does.
     */
    fun createShortUrl(
        fromModule: String,
        content: String,
        sender: String,
        receivers: List<String>,
        validFromTimestamp: Int,
        expireTimestamp: Int
    ): String {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("content", content)

            // A blank sender such as "" or "   " is left out rather than sent empty.
            if (!sender.isNullOrBlank()) {
                addProperty("sender", sender)
            }
            // An empty list leaves out the "receivers" key entirely instead of sending [].
            if (!receivers.isNullOrEmpty()) {
                val array = JsonArray()
                receivers.forEach { element ->
                    array.add(element)
                }
                add("receivers", array)
            }
            // A negative value means unset. Zero is still sent, so 0 counts as a real offset.
            if (validFromTimestamp >= 0) {
                addProperty("validStartTimeOffset", validFromTimestamp)
            }
            if (expireTimestamp >= 0) {
                addProperty("validExpireTimeOffset", expireTimestamp)
            }
        }
        val json = gson.toJson(payload)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        // fromModule travels as its own argument to createShortUrlCode, not inside the JSON
        // payload.
        val resp =
            caService.createShortUrlCode(body, fromModule).execute()
        if (!resp.isSuccessful) {
            throw HttpException(resp)
        }
        val b = resp.body()
        if (b != null && b.success) {
            return b.data.code
        }
        throw HttpException(resp)
    }
    /**
     * Builds the same payload under the same omission rules as createShortUrl. The callback gets
     * the raw response, with success and code left for it to check.
     */
    fun createShortUrlAsync(
        fromModule: String,
        content: String,
        sender: String,
        receivers: List<String>,
        validFromTimestamp: Int,
        expireTimestamp: Int,
        callback: Callback<CaGetShortUrlCodeResponseBody>
    ) {
        val gson = Gson()
        val payload = JsonObject().apply {
            addProperty("content", content)

            if (!sender.isNullOrBlank()) {
                addProperty("sender", sender)
            }
            if (!receivers.isNullOrEmpty()) {
                val array = JsonArray()
                receivers.forEach { element ->
                    array.add(element)
                }
                add("receivers", array)
            }
            if (validFromTimestamp >= 0) {
                addProperty("validStartTimeOffset", validFromTimestamp)
            }
            if (expireTimestamp >= 0) {
                addProperty("validExpireTimeOffset", expireTimestamp)
            }
        }
        val json = gson.toJson(payload)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        caService.createShortUrlCode(body, fromModule).enqueue(callback)
    }
    /**
     * code and cn are passed straight through, and the callback must check the body's success flag
     * itself.
     */
    fun fetchShortContentAsync(
        code: String,
        cn: String,
        callback: Callback<CaGetShortUrlContentResponseBody>
    ) {
        caService.getShortUrlContent(code, cn).enqueue(callback)
    }
    /**
     * Blocking counterpart of fetchShortContentAsync: it returns data.content and throws
     * HttpException on a non-2xx status, a missing body or success false.
     */
    fun fetchShortContent(code: String, cn: String): String {
        val resp =
            caService.getShortUrlContent(code, cn).execute()
        if (!resp.isSuccessful) {
            throw HttpException(resp)
        }
        val b = resp.body()
        if (b != null && b.success) {
            return b.data.content
        }
        throw HttpException(resp)
    }
    fun fetchRootCrtAsync(callback: Callback<CaCertResponseBody>) {
        caService.fetchRootCert().enqueue(callback)
    }
    /**
     * Blocking root certificate fetch with the same throw rules as fetchCrt, returning data.crt.
     */
    fun fetchRootCrt(): String {
        val resp = caService.fetchRootCert().execute()
        if (!resp.isSuccessful) {
            throw HttpException(resp)
        }
        val b = resp.body()
        if (b != null && b.success) {
            return b.data.crt
        }
        throw HttpException(resp)
    }
}
