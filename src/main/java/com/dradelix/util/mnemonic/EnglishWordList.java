package com.dradelix.util.mnemonic;

final class EnglishWordList {
    static final String[] WORDS = WordList.load("english.txt");
}
