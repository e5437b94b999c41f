package com.dradelix.util;

/**
 * The emoji form of a message short code: each character of the code stands as one emoji, so a
 * code can be shared as a row of pictures and read back from a message that holds it.
 */
public final class EmojiUtils {

    // The characters a short code is made of; the emoji for ALPHABET.charAt(i) is FIRST_EMOJI + i.
    private static final String ALPHABET =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_";
    // U+1F400 (rat) to U+1F43F (chipmunk): 64 animal emoji of one code point each.
    private static final int FIRST_EMOJI = 0x1F400;

    /**
     * The code as emoji; a character outside the code alphabet is kept as it is.
     */
    public static String codeToEmoji(String code) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            int index = ALPHABET.indexOf(c);
            if (index < 0) {
                sb.append(c);
            } else {
                sb.appendCodePoint(FIRST_EMOJI + index);
            }
        }
        return sb.toString();
    }

    /**
     * The code spelled by the code emoji in the text, in their order; other text is skipped.
     * Empty when the text holds none.
     */
    public static String emojiToCode(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int index = codePoint - FIRST_EMOJI;
            if (index >= 0 && index < ALPHABET.length()) {
                sb.append(ALPHABET.charAt(index));
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /**
     * The text without emoji, their modifiers and joiners.
     */
    public static String removeEmoji(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!isEmoji(codePoint)) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)     // pictographs, emoticons, transport, flags
                || (cp >= 0x2600 && cp <= 0x27BF)   // miscellaneous symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)   // arrows and stars
                || (cp >= 0xFE00 && cp <= 0xFE0F)   // variation selectors
                || (cp >= 0xE0020 && cp <= 0xE007F) // tag characters
                || cp == 0x200D || cp == 0x20E3;    // zero-width joiner, keycap
    }
}
