/*
 * Converts bytes to and from base32 text without emitting padding. encode walks the input five
 * bits at a time and maps each group through ENCODE_TABLE. decode maps each char back to five bits
 * through decodeChar and ORs them into a byte array. Both track a bit position inside the current
 * byte (inputBitLocation, 0 to 7) and split a group across two bytes when it starts past bit 3.
 * decode accepts trailing '=' but rejects any other char after the first '='.
 */
package com.dradelix.codec;

import java.util.Arrays;

public class Base32 {
    /**
     * Indexed by a 5-bit value from 0 to 31, so every trimmed result in encode has an entry.
     */
    private static final char ENCODE_TABLE[] = new char[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', '2', '3', '4', '5', '6', '7'
    };
    /**
     * Indexed by a char's offset from '0', as decodeChar computes it; an entry of 255 marks a char
     * with no value.
     */
    private static final int DECODE_TABLE[] = new int[] {
            255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255,
            255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 255, 255, 255, 255, 255,
    };

    /**
     * Encode data with base32
     * The padding is not implemented.
     *
     * @param data data to encode
     * @return the base32 encoded string
     */
    public static char[] encode(byte[] data) {
        // Deliberately larger than needed and cut to outputCharIndex at the end; n bytes yield
        // ceil(8n/5) chars, so 1 byte gives 2.
        char[] output = new char[(data.length + 7) * 8 / 5];
        int inputByteIndex = 0;
        int outputCharIndex = 0;
        int inputBitLocation = 0;
        int offset;

        while (inputByteIndex < data.length) {
            // Turns Java's signed byte into 0 to 255 so the right shifts below do not drag in sign
            // bits.
            int value = data[inputByteIndex] >= 0 ? data[inputByteIndex] : data[inputByteIndex] + 256;
            int trimmed;
            // the 5 bits span the current and the next byte
            if (inputBitLocation > 3) {
                // Past the last byte the next byte counts as 0, which zero-fills the final char.
                // Example: a single byte 0xFF gives index 31 from bits 0-4, then left = 7,
                // location becomes 2, and trimmed = 7 << 2 = 28.
                inputByteIndex++;
                int right = inputByteIndex < data.length ?
                        (data[inputByteIndex] >= 0 ? data[inputByteIndex] : data[inputByteIndex] + 256) : 0;
                int left = value & (0xff >> inputBitLocation);
                inputBitLocation += 5;
                inputBitLocation = inputBitLocation % 8;
                trimmed = (left << inputBitLocation) | (right >> (8 - inputBitLocation));
            } else {
                // The group fits in this byte, so it is shifted down to the low 5 bits; a group
                // starting at bit 3 ends exactly on the byte boundary, so the index advances.
                trimmed = (value >> (8 - (inputBitLocation + 5))) & 0x001f;
                inputBitLocation += 5;
                inputBitLocation = inputBitLocation % 8;
                if (inputBitLocation == 0) {
                    inputByteIndex++;
                }
            }
            output[outputCharIndex++] = ENCODE_TABLE[trimmed];
        }
        offset = outputCharIndex;
        char[] result = Arrays.copyOf(output, offset);
        return result;
    }

    /**
     * Decode the data with base32
     *
     * @param data data processed with base32
     * @return binary data
     * @throws Base32DecodingException on bad padding or an invalid character
     */
    public static byte[] decode(char[] data) throws Base32DecodingException {
        // floor(chars * 5 / 8), so bits left over from the final char are dropped. Trailing '='
        // chars are not counted.
        int dataLength = data.length;
        while (dataLength > 0 && data[dataLength - 1] == '=') dataLength--;
        byte[] output = new byte[(dataLength * 5) / 8];
        int inputByteIndex = 0;
        int inputBitLocation = 0;
        int outputByteIndex = 0;

        final char padding = '=';
        for (inputByteIndex = 0; inputByteIndex < data.length; inputByteIndex++) {
            if (data[inputByteIndex] == padding) break;
            // Subtracting '0' makes chars below '0' negative, which decodeChar rejects.
            int value = decodeChar(data[inputByteIndex] - '0');
            // The group crosses a byte boundary: its high bits finish the current byte and its low
            // bits start the next; the compound |= on a byte drops anything shifted above bit 7.
            if (inputBitLocation > 3) {
                // remember to cut the right bits after all
                inputBitLocation += 5;
                inputBitLocation = inputBitLocation % 8;
                output[outputByteIndex] |= (value >>> inputBitLocation);
                outputByteIndex++;
                // Once the output is full the method returns here, so remaining chars, padding
                // included, are not examined.
                if (outputByteIndex >= output.length) return output;
                output[outputByteIndex] |= value << (8 - inputBitLocation);
            } else {
                // the shift may move some bits outside the byte
                inputBitLocation += 5;
                inputBitLocation = inputBitLocation % 8;
                // A group starting at bit 3 fills exactly the low 5 bits of the byte.
                if (inputBitLocation == 0) {
                    output[outputByteIndex] |= value;
                    outputByteIndex++;
                    if (outputByteIndex >= output.length) return output;
                } else {
                    output[outputByteIndex] |= value << (8 - inputBitLocation);
                }
            }
        }

        // True only when the loop stopped at an '='; every char after it must also be '='.
        if (inputByteIndex < data.length) {
            inputByteIndex++;
            while (inputByteIndex < data.length) {
                if (data[inputByteIndex] != padding) {
                    throw new Base32DecodingException("bad padding");
                }
                inputByteIndex++;
            }
        }

        return output;
    }

    private static int decodeChar(int ch) throws Base32DecodingException {
        // Range checks come before the lookup, so an out-of-table char throws instead of indexing
        // past the array.
        if (ch < 0 || ch >= DECODE_TABLE.length || DECODE_TABLE[ch] == 0xff)
            throw new Base32DecodingException("char not found in base32 lookup table");
        return DECODE_TABLE[ch];
    }
}
