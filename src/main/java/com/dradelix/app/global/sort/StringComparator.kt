package com.dradelix.app.global.sort

import com.dradelix.app.global.PinyinHelper

/**
 * Orders names by their pinyin (Chinese characters by reading, Latin letters as they are, case
 * ignored), as the contact lists show them: names that start with a letter first, A to Z, then the
 * rest (digits, symbols, blank), which the lists put under "#". Names with the same pinyin keep a
 * fixed order by their own text. A null name counts as blank.
 */
class StringComparator : Comparator<String?> {

    override fun compare(o1: String?, o2: String?): Int {
        val p1 = PinyinHelper.toPinyinUpper(o1 ?: "")
        val p2 = PinyinHelper.toPinyinUpper(o2 ?: "")
        val letter1 = p1.isNotEmpty() && p1[0].isLetter()
        val letter2 = p2.isNotEmpty() && p2[0].isLetter()
        if (letter1 != letter2) {
            return if (letter1) -1 else 1
        }
        val byPinyin = p1.compareTo(p2)
        return if (byPinyin != 0) byPinyin else (o1 ?: "").compareTo(o2 ?: "")
    }
}
