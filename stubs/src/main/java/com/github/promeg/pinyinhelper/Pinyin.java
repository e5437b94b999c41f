// Stand-in for TinyPinyin (com.github.promeg:tinypinyin), which no registry serves: converts Chinese text
// to upper-case pinyin without tones (ü as V), the words of the configured dictionaries first (longest
// match from the left), every other Chinese character by its first reading in pinyin4j; other characters
// stay as they are. The separator goes between the readings of neighbouring characters.
package com.github.promeg.pinyinhelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Pinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    private static volatile Map<String, String[]> words = new HashMap<>();
    private static volatile int longestWord = 0;

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Makes the config's dictionaries the ones toPinyin uses; the first dictionary holding a word wins. */
    public static void init(Config config) {
        Map<String, String[]> all = new HashMap<>();
        int longest = 0;
        for (PinyinMapDict dict : config.dicts) {
            for (Map.Entry<String, String[]> e : dict.mapping().entrySet()) {
                if (!all.containsKey(e.getKey())) all.put(e.getKey(), e.getValue());
                longest = Math.max(longest, e.getKey().length());
            }
        }
        words = all;
        longestWord = longest;
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.isEmpty()) return str;
        Map<String, String[]> dict = words;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            String[] readings = null;
            int len = Math.min(longestWord, str.length() - i);
            for (; len > 0; len--) {
                readings = dict.get(str.substring(i, i + len));
                if (readings != null) break;
            }
            if (readings != null) {
                for (String r : readings) append(out, r, separator);
                i += len;
            } else {
                append(out, toPinyin(str.charAt(i)), separator);
                i++;
            }
        }
        return out.toString();
    }

    private static void append(StringBuilder out, String s, String separator) {
        if (out.length() > 0) out.append(separator);
        out.append(s);
    }

    private static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 ? readings[0] : String.valueOf(c);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return String.valueOf(c);
        }
    }

    public static final class Config {
        private final List<PinyinMapDict> dicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinMapDict dict) {
            if (dict != null) dicts.add(dict);
            return this;
        }
    }
}
