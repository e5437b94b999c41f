/*
 * Converts 16 bytes of entropy to and from 12 words by packing the entropy and a 4-bit SHA-256
 * checksum into 11-bit word indexes. The word list is chosen from the default locale on every
 * call, so toMnemonic and fromMnemonic must run under the same locale to round-trip.
 * wordsFromIndices takes its list from a locale code inside its input instead.
 */
package com.dradelix.util.mnemonic;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

public class MnemonicCodec {
    /**
     * Language zh with country cn, in any case, picks the simplified list, and any other zh
     * country picks the traditional list. Every other locale uses the English list.
     */
    private static List<String> getWordList() {
        List<String> wordList = Arrays.asList(EnglishWordList.WORDS);

        Locale locale = Locale.getDefault();

        if (locale.getLanguage().equals("zh")) {
            if (locale.getCountry().toLowerCase().equals("cn")) {
                wordList = Arrays.asList(ChineseSimplifiedWordList.WORDS);
            } else {
                wordList = Arrays.asList(ChineseTraditionalWordList.WORDS);
            }
        }

        return wordList;
    }

    public static boolean isValidWord(String word) {
        return getWordList().contains(word);
    }

    public static String toMnemonic(byte[] entropy) {
        StringBuilder ret = new StringBuilder();

        // Entropy that is null or not exactly 16 bytes long yields an empty string.
        if (entropy != null && entropy.length == 16) {
            byte[] entropyWithChecksum = new byte[17];
            System.arraycopy(entropy, 0, entropyWithChecksum, 0, entropy.length);

            try {
                entropyWithChecksum[16] = computeChecksum(entropy);
            } catch (Exception ex) {
                return "";
            }

            List<String> wordList = getWordList();
            // BitSet.valueOf reads bits little-endian, so bit n is bit n%8 of byte n/8. Word i
            // therefore takes bits 11i to 11i+10, lowest bit first, over 128 entropy bits plus the
            // checksum's 4 bits.
            BitSet bits = BitSet.valueOf(entropyWithChecksum);

            int wordCount = 12;

            for (int i = 0; i < wordCount; i++) {
                BitSet index = bits.get(i * 11, i * 11 + 11);
                // An all-zero slice has an empty long array, which gives index 0; other slices
                // range up to 2047.
                int decimalIndex = index.toLongArray().length == 0 ? 0 : (int) index.toLongArray()[0];

                ret.append(wordList.get(decimalIndex));
                ret.append(" ");
            }
        }

        return ret.toString().trim();
    }

    private static byte computeChecksum(byte[] entropy) throws NoSuchAlgorithmException {
        if (entropy == null || entropy.length != 16) {
            throw new InvalidParameterException();
        }

        MessageDigest md = MessageDigest.getInstance("SHA-256");

        byte[] hash = md.digest(entropy);

        // Keeps only the low 4 bits of the first hash byte; these fill bits 128 to 131 of the
        // packed data.
        hash[0] &= 0xf;

        return hash[0];
    }

    private static boolean verifyChecksum(byte[] entropy, byte checksum) {
        boolean ret = false;

        try {
            byte computedChecksum = computeChecksum(entropy);
            ret = computedChecksum == checksum;
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static byte[] fromMnemonic(String words) {
        // Words must be separated by single spaces; any count other than 12 leaves every bit
        // clear.
        String[] mnemonicWords = words.split(" ");

        BitSet ret = new BitSet(136);

        if (mnemonicWords.length == 12) {
            List<String> wordList = getWordList();

            for (int i = 0; i < 12; i++) {
                // A word that is not in the list gives -1, whose low 11 bits are all set, so it
                // decodes as index 2047 and the checksum check decides the result.
                int wordIndex = wordList.indexOf(mnemonicWords[i]);

                byte wordIndexLowPart = (byte) (wordIndex & 0xff);
                byte wordIndexHighPart = (byte) ((wordIndex >> 8) & 0xff);

                BitSet wordBitSet = BitSet.valueOf(new byte[] {wordIndexLowPart, wordIndexHighPart});

                for (int j = 0; j < 11; j++) {
                    int loc = i * 11 + j;

                    if (wordBitSet.get(j)) {
                        ret.set(loc);
                    }
                }
            }
        }

        // toByteArray omits trailing zero bytes, so the result is padded back to 17 bytes: 16
        // entropy bytes plus the checksum byte.
        byte[] entropyWithChecksum = ret.toByteArray();
        byte[] adjustedRet = new byte[17];
        byte[] adjustedEntropyWithChecksum = new byte[16];

        for (int i = 0; i < adjustedEntropyWithChecksum.length + 1; i++) {
            adjustedRet[i] = 0;
        }

        System.arraycopy(entropyWithChecksum, 0, adjustedRet, 0, Math.min(entropyWithChecksum.length, adjustedRet.length));
        System.arraycopy(adjustedRet, 0, adjustedEntropyWithChecksum, 0, adjustedEntropyWithChecksum.length);

        // Returns the 16 entropy bytes only when the recomputed checksum matches byte 16;
        // otherwise returns null.
        if (verifyChecksum(adjustedEntropyWithChecksum, adjustedRet[16])) {
            return adjustedEntropyWithChecksum;
        } else {
            return null;
        }
    }

    /**
     * Input has the form "locale:i-j-k". For example, "en_US:3-7" gives the words at indexes 3 and
     * 7 joined with no separator, each capitalised. Out-of-range indexes are skipped, and any
     * non-numeric index makes the whole result "".
     */
    public static String wordsFromIndices(String indices) {
        StringBuilder ret = new StringBuilder();

        try {
            if (indices != null && indices.trim().length() > 0 && indices.contains(":")) {
                String[] indicesSegments = indices.split(":");

                if (indicesSegments.length > 1) {
                    String localeCode = indicesSegments[0];
                    String indexString = indicesSegments[1];

                    List<String> wordList = Arrays.asList(EnglishWordList.WORDS);

                    if ("zh_CN".equals(localeCode)) {
                        wordList = Arrays.asList(ChineseSimplifiedWordList.WORDS);
                    } else if ("zh_TW".equals(localeCode)) {
                        wordList = Arrays.asList(ChineseTraditionalWordList.WORDS);
                    } else if ("en_US".equals(localeCode)) {
                        wordList = Arrays.asList(EnglishWordList.WORDS);
                    } else {
                        wordList = Arrays.asList(EnglishWordList.WORDS);
                    }

                    String[] indexSegments = indexString.split("-");

                    for (String indexSegment : indexSegments) {
                        Integer index = Integer.parseInt(indexSegment);
                        if (index >= 0 && index < wordList.size()) {
                            String word = wordList.get(index);
                            // Only en_US and en_USA are capitalised; en_USA reaches the English
                            // list through the final fallback branch.
                            if ("en_US".equals(localeCode) || "en_USA".equals(localeCode)) {
                                word = word.substring(0, 1).toUpperCase() + word.substring(1);
                            }

                            ret.append(word);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        return ret.toString();
    }
}
