package com.dradelix.util.mnemonic;

final class ChineseTraditionalWordList {
    static final String[] WORDS = WordList.load("chinese_traditional.txt");
}
