package com.dradelix.app.global.interceptors

import com.dradelix.util.StringUtils
import com.dradelix.util.crypto.AesCipher
import org.bouncycastle.util.encoders.Base64
import timber.log.Timber
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val applicationKey = "<HMAC_SECRET>"
private val authPrefix = "EAM"

fun currentHttpDate(): String {
    val sdf = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("GMT")
    return sdf.format(Date())
}

/**
 * Builds the value for the Authorization header.
 *
 * @param mobileId   unique id of the authenticated app instance
 * @param method     HTTP method, e.g. "POST"
 * @param url        the encoded part after the host, e.g. /path/endpoint/v1?foo=bar&baz=quux
 * @param date       the HTTP date header value (must be identical to the one sent)
 */
fun buildAuthorization(mobileId: String, method: String, url: String, date: String): String {
    Timber.d("getAuth() called with: method = [$method], url = [$url], date = [$date]")
    val decodedUrl = URLDecoder.decode(url, "UTF-8")
    Timber.d("getAuth() called with: method = [$method], url = [${decodedUrl.substringBefore('?')}}], date = [$date]")
    val hmac = AesCipher.hmacSha1(
            "$method ${URLDecoder.decode(url, "UTF-8").substringBefore('?')}\n$mobileId\n$date",
            applicationKey
    )
    Timber.d("HMAC = ${StringUtils.bytesToHex(hmac)}")
    val signatureBase64Str = Base64.toBase64String(StringUtils.bytesToHex(hmac).toByteArray())
    Timber.d("signatureBase64Str = $signatureBase64Str")
    return "$authPrefix $mobileId:$signatureBase64Str"
}
