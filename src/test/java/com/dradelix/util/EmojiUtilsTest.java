package com.dradelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmojiUtilsTest {

    @Test
    public void emojiCodeInAMessageReadsBackAsTheCode() {
        String message = "see " + EmojiUtils.codeToEmoji("aZ09-_x") + " \u2764\uFE0F";
        assertEquals("aZ09-_x", EmojiUtils.emojiToCode(message));
        assertEquals("", EmojiUtils.emojiToCode("no code here"));
    }

    @Test
    public void removeEmojiLeavesOnlyTheText() {
        assertEquals("see  ", EmojiUtils.removeEmoji("see " + EmojiUtils.codeToEmoji("ab") + " \u2764\uFE0F"));
        assertTrue(EmojiUtils.removeEmoji(EmojiUtils.codeToEmoji("k2")).isEmpty());
    }
}
