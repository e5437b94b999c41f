package com.dradelix.autologin.cookie

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.webkit.CookieManager
import com.dradelix.autologin.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CookieDatabase(context: Context) {
    companion object Factory {
        const val DOMAIN = "host_key"
        const val NAME = "name"
        const val VALUE = "value"
        const val PATH = "path"
        const val EXPIRES = "expires_utc"
        const val HAS_EXPIRE = "has_expires"
        const val EXPIRES_SP = "expires"
        const val SECURE = "is_secure"
        const val SECURE_M = "secure"
        const val HTTP_ONLY = "is_httponly"
        const val HTTP_ONLY_M = "httponly"
        const val PERSISTENT = "is_persistent"
        const val LAST_ACCESS_UTC = "last_access_utc"
        const val COLUMN_LAST_ACCESS = "cookies" + '.' + LAST_ACCESS_UTC + ";"
        @SuppressLint("SdCardPath")
        private lateinit var cookiePath: String
    }

    init {
        cookiePath = "/data/data/${context.packageName}/app_webview/Cookies"
    }
    /**
     * Returns the cookies whose last access is at or after startTime, given in milliseconds, taken
     * from the list ordered oldest first.
     */
    fun getCookieAfter(startTime: Long): List<Cookie> {
        // Writes in-memory WebView cookies to disk so the file read below sees them.
        CookieManager.getInstance().flush()
        Logger.log("getCookieAfter : $startTime")
        val cookies = getAllCookies()
        var targetNum = 0
        for ((i, cookie) in cookies.withIndex()) {
            val lastAccessTime = cookie.lastAccess
            Logger.log("lastAccessTime = $lastAccessTime")
            // Stored access times are in seconds, so the milliseconds are divided:
            // 1_700_000_000_123 becomes 1_700_000_000.
            val AfterCuretTime = startTime / 1000
            Logger.log("AfterCuretTime = $AfterCuretTime")
            if (lastAccessTime >= AfterCuretTime) {
                // The list is sorted by access time, so every cookie from the first match onward
                // qualifies.
                targetNum = i
                break
            }
        }
        val subCookies = cookies.subList(targetNum, cookies.size)
        val result = arrayListOf<Cookie>()
        for (cookieWithLastTime in subCookies) {
            result.add(cookieWithLastTime.cookie)
        }
        return result
    }

    private fun getAllCookies(): List<CookieWithLastTime> {
        CookieManager.getInstance().flush()
        val cookieList = ArrayList<CookieWithLastTime>()
        val db = getCookieDb()
        if (db != null) {
            // Empty-valued cookies are skipped; ascending last_access_utc order is what
            // getCookieAfter relies on.
            val query = "select * from cookies where cookies" +'.'+ "value !='' order by last_access_utc"
            val resultSet = db.rawQuery(query, null)
            Logger.log("result  =  ${resultSet.count}")
            while (resultSet.moveToNext()) {
                val cookie = makeCookie(resultSet)
                cookieList.add(cookie)
            }
            resultSet.close()
            // Each call opens its own handle, so it is closed here rather than kept.
            db.close()
            db.releaseReference()
        }
        return cookieList
    }

    /**
     * map to cookie
     */
    private fun makeCookie(resultSet: Cursor): CookieWithLastTime {
        val name = resultSet.getString(resultSet.getColumnIndex(NAME))
        val value = resultSet.getString(resultSet.getColumnIndex(VALUE))
        val domain = resultSet.getString(resultSet.getColumnIndex(DOMAIN))
        val path = resultSet.getString(resultSet.getColumnIndex(PATH))
        val expires = resultSet.getLong(resultSet.getColumnIndex(EXPIRES))
        val hasExpires = resultSet.getInt(resultSet.getColumnIndex(HAS_EXPIRE))
        // Column names vary between store schemas; fall back to the short name when the is_ column
        // is absent.
        val secure = resultSet.getColumnIndex(SECURE).let { index ->
            resultSet.getInt(if (index == -1) resultSet.getColumnIndex(SECURE_M) else index) != 0
        }
        val httpOnly = resultSet.getColumnIndex(HTTP_ONLY).let { index ->
            resultSet.getInt(if (index == -1) resultSet.getColumnIndex(HTTP_ONLY_M) else index) != 0
        }
        // An expires_utc of zero means a session cookie with no expiry.
        val expiryDate: Long? = if (expires == 0L) {
            null
        } else {
            winToUnix(expires)
        }
        val lastAccessTime = resultSet.getLong(resultSet.getColumnIndex(LAST_ACCESS_UTC))
        val userCookie = Cookie(
            name = name,
            value = value,
            domain = domain,
            path = path,
            secure = secure,
            httpOnly = httpOnly,
            expirationDate = expiryDate
        )

        val lastTime = winToUnix(lastAccessTime)
        return CookieWithLastTime(userCookie, lastTime)
    }

    fun convertCookieListToString(cookies: List<Cookie>): List<String> {
        val stringBuilder = StringBuilder()
        val cookieStrList = ArrayList<String>()
        for (cookie in cookies) {
            val name = cookie.name
            val value = cookie.value
            val domain = cookie.domain
            val path = cookie.path
            val secure = cookie.secure
            val httpOnly = cookie.httpOnly
            val expirationDate = cookie.expirationDate ?: 0L
            val expires = if (expirationDate != 0L) {
                winToUnix(expirationDate)
            } else {
                0L
            }

            stringBuilder.run {
                // Double quotes are removed from the value before it goes into the header string.
                append("$name=" + value.replace("\"", ""))
                if (expires != 0L) {
                    val date = Date(1000 * expires)
                    append("; expires=" + formatDate(date))
                }
                append("; domain=$domain")
                if (secure) {
                    append("; secure")
                }
                if (httpOnly) {
                    append("; httponly")
                    append("; Path=$path")
                }
                cookieStrList.add(toString())
                // The builder is reused, so it is emptied before the next cookie.
                setLength(0)
            }
        }
        return cookieStrList
    }

    private fun formatDate(data: Date): String {
        // Locale.US keeps day and month names in English whatever the device locale is.
        val timeFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        timeFormat.isLenient = false
        timeFormat.timeZone = TimeZone.getTimeZone("GMT")
        return timeFormat.format(data)
    }

    /**
     * Converts microseconds since 1601 to seconds since 1970: 13_000_000_000_000_000 becomes
     * 13_000_000_000 - 11_644_473_600 = 1_355_526_400.
     */
    private fun winToUnix(winTimeStamp: Long): Long {
        return winTimeStamp / 1000_000 - 11644473600
    }

    private fun unixToWin(unixTimeStamp: Long): Long {
        return (unixTimeStamp + 11644473600) * 1000_000
    }

    private fun getCookieDb(): SQLiteDatabase? {
        val databaseFile = File(cookiePath)
        // An unreadable or missing database yields null, which leads to an empty cookie list.
        return try {
            SQLiteDatabase.openDatabase(
                databaseFile.path, null, SQLiteDatabase.OPEN_READONLY
            )
        } catch (ex: Exception) {
            null
        }
    }
}
