package com.dradelix.util.mnemonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class MnemonicCodecTest {

    private static final byte[] KEY = {
            0x0c, 0x1e, 0x24, (byte) 0xe5, (byte) 0x91, 0x77, 0x79, (byte) 0xd2,
            (byte) 0x97, (byte) 0xe1, 0x4d, 0x45, (byte) 0xf1, 0x4e, 0x1a, 0x1a};

    @Test
    public void keyTurnsIntoTwelveWordsAndBack() {
        Locale.setDefault(Locale.US);
        String words = MnemonicCodec.toMnemonic(KEY);
        String[] split = words.split(" ");
        assertEquals(12, split.length);
        for (String word : split) {
            assertTrue(word, MnemonicCodec.isValidWord(word));
        }
        assertArrayEquals(KEY, MnemonicCodec.fromMnemonic(words));
    }

    @Test
    public void chineseLocaleUsesItsOwnList() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            String words = MnemonicCodec.toMnemonic(KEY);
            assertFalse(words.matches(".*[a-z].*"));
            assertArrayEquals(KEY, MnemonicCodec.fromMnemonic(words));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aWrongWordIsRefused() {
        Locale.setDefault(Locale.US);
        String[] words = MnemonicCodec.toMnemonic(KEY).split(" ");
        words[3] = words[3].equals("abandon") ? "zoo" : "abandon";
        assertNull(MnemonicCodec.fromMnemonic(String.join(" ", words)));
        assertFalse(MnemonicCodec.isValidWord("notaword"));
    }
}
