/*
 * Converts Chinese text to uppercase pinyin with TinyPinyin. initPinyin must run before
 * toPinyinUpper, because it installs the global config with the city dictionary and the polyphone
 * overrides. isPlainName separately checks whether a name uses only ASCII letters, digits, spaces,
 * dots and apostrophes.
 */
package com.dradelix.app.global

import android.content.Context
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.pinyinhelper.PinyinMapDict
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict

object PinyinHelper {

    private lateinit var configNormal: Pinyin.Config
    private lateinit var customConfig: Pinyin.Config

    fun initPinyin(context: Context) {
        configNormal = Pinyin.newConfig().with(CnCityDict.getInstance(context))
        customConfig = Pinyin.newConfig()
            .with(CnCityDict.getInstance(context))
            .with(PinyinPolyphoneDict())
        Pinyin.init(customConfig)
    }

    fun toPinyinUpper(s: String?): String {
        // The empty separator joins syllables with no spaces, and a null result becomes an empty
        // string.
        val pinyin = Pinyin.toPinyin(s, "") ?: ""
        return pinyin.toUpperCase()
    }

    fun isPlainName(str: String): Boolean {
        // 字母/数字/空格/英文点/英文单引号
        return "^[A-Za-z0-9 '.]+\$".toRegex().matches(str)
    }

    class PinyinPolyphoneDict : PinyinMapDict() {
        /**
         * Fixes each of these two characters to the single reading given, in place of the
         * library's default.
         */
        override fun mapping(): Map<String, Array<String>> = mapOf("解" to arrayOf("XIE"), "仇" to arrayOf("QIU"))
    }
}
