// Stand-in for TinyPinyin (com.github.promeg:tinypinyin), which no registry serves: a user dictionary of
// words and the reading of each of their characters, which takes precedence over single characters.
package com.github.promeg.pinyinhelper;

import java.util.Map;

public abstract class PinyinMapDict {
    /** Each word with one upper-case reading per character. */
    public abstract Map<String, String[]> mapping();
}
