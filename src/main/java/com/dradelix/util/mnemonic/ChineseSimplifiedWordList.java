package com.dradelix.util.mnemonic;

final class ChineseSimplifiedWordList {
    static final String[] WORDS = WordList.load("chinese_simplified.txt");
}
