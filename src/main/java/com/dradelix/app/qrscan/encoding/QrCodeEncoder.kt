/*
 * Turns text into a QR code image. buildQrUri wraps a value in an https URI with a type and a
 * Base64 payload. encodeBitmap renders any string through ZXing into a black-and-white Bitmap. The
 * two are used in that order, building the URI first and then encoding it.
 */
package com.dradelix.app.qrscan.encoding

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QrCodeEncoder {
    /**
     * Only type "contact" yields a URI with content; any other type gives a Uri built with no
     * parts.
     */
    fun buildQrUri(data: String, type: String): String {
        // Base64.DEFAULT inserts line breaks, so they are stripped first. For example, "Ann"
        // becomes "QW5u", and Uri.Builder percent-encodes characters such as '+' or '='.
        val uri = when (type) {
            "contact" -> Uri.Builder()
                .scheme("https")
                .authority("www.app.example")
                .path("/")
                .appendQueryParameter("type", "contact")
                .appendQueryParameter("cn", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT).replace("\n", ""))
                .build()
            else -> Uri.Builder().build()
        }
        return uri.toString()
    }

    fun encodeBitmap(data: String, width: Int, height: Int): Bitmap {
        // UTF-8 allows non-ASCII text, and level L is the lowest error correction, leaving the
        // most room for data.
        val hints = mutableMapOf<EncodeHintType, Any>().apply {
            put(EncodeHintType.CHARACTER_SET, Charsets.UTF_8.name())
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L)
        }

        val matrix: BitMatrix = MultiFormatWriter().encode(
            data,
            BarcodeFormat.QR_CODE, width, height, hints
        )

        // Pixels fill row by row at index y * w + x, so with w = 3 the cell (2, 1) lands at index
        // 5.
        val w = matrix.width;
        val h = matrix.height;
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (matrix.get(x, y)) {
                    pixels[y * w + x] = Color.BLACK
                } else {
                    pixels[y * w + x] = Color.WHITE
                }
            }
        }

        // setPixels copies the whole array with a stride of w into a bitmap of exactly w by h.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }
}
