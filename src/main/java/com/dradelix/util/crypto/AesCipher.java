/*
 * Computes HMAC-SHA1 and HMAC-SHA256 digests and handles two Base64 AES-CBC formats. The
 * passphrase format runs the passphrase and a random 8-byte salt through MD5 in deriveKeyAndIv to
 * get a 32-byte key and a 16-byte IV. It stores header, salt and ciphertext, and decryptAes reads
 * the salt back from the same offsets. The raw-key format lets the provider choose a random IV and
 * puts it in front of the ciphertext, where decryptWithSpec splits it off again. Each format can
 * only be decrypted by its own counterpart method.
 */
package com.dradelix.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

public final class AesCipher {
    /**
     * Key and value are converted to bytes with the platform default charset, so results for
     * non-ASCII text depend on that charset. Returns the raw 20-byte MAC.
     */
    public static byte[] hmacSha1(String value, String key)
            throws java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        byte[] bytes = key.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(bytes, mac.getAlgorithm());
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(value.getBytes());

        return rawHmac;
    }

    /**
     * Works like hmacSha1 but with SHA-256, so it returns a 32-byte MAC.
     */
    public static byte[] hmacSha256(String value, String key)
            throws java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] bytes = key.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(bytes, mac.getAlgorithm());
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(value.getBytes());

        return rawHmac;
    }

    /*
    * Passphrase-based AES in the OpenSSL "Salted__" format:
    * header, 8-byte salt, then the ciphertext, all Base64-encoded.
    * */

    private final static int SALT_LENGTH = 8;
    /**
     * Fixed 8 bytes written in front of the salt; decryptAes skips them by offset instead of
     * reading them.
     */
    private final static byte[] SALT_HEADER = {83, 97, 108, 116, 101, 100, 95, 95};

    public static String encryptAes(String passphrase, String plaintext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException, InvalidKeyException,
                   BadPaddingException, IllegalBlockSizeException {
        // A fresh random salt on every call means the same passphrase and plaintext encrypt to
        // different output each time.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // A 32-byte key selects AES-256, and an iteration count of 1 means one MD5 pass per
        // 16-byte block.
        byte[][] keyAndIV = deriveKeyAndIv(32, 16, 1, salt, passphrase.getBytes(StandardCharsets.UTF_8), md5);
        SecretKeySpec key = new SecretKeySpec(keyAndIV[0], "AES");
        IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);

        Cipher aesCBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aesCBC.init(Cipher.ENCRYPT_MODE, key, iv);
        // Padding rounds up to a whole 16-byte block: a 5-byte plaintext gives 16 cipher bytes, 32
        // bytes in total, and 44 Base64 characters.
        byte[] cipher = aesCBC.doFinal(plaintext.getBytes());
        byte[] encrypted = new byte[SALT_HEADER.length + salt.length + cipher.length];
        System.arraycopy(SALT_HEADER, 0, encrypted, 0, SALT_HEADER.length);
        System.arraycopy(salt, 0, encrypted, SALT_HEADER.length, salt.length);
        System.arraycopy(cipher, 0, encrypted, SALT_HEADER.length + salt.length, cipher.length);

        return new String(Base64.encode(encrypted));
    }


    public static String decryptAes(String passphrase, String ciphertext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException, InvalidKeyException,
                   BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted = Base64.decode(ciphertext);
        // Bytes 8 to 15 are the salt. Decoded input shorter than 16 bytes makes one of the two
        // copies throw.
        byte[] salt = Arrays.copyOfRange(encrypted, SALT_LENGTH, 16);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[][] keyAndIV = deriveKeyAndIv(32, 16, 1, salt, passphrase.getBytes(StandardCharsets.UTF_8), md5);
        SecretKeySpec key = new SecretKeySpec(keyAndIV[0], "AES");
        IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);

        // The ciphertext starts after header and salt; SALT_LENGTH * 2 equals that combined length
        // of 16.
        byte[] doubleEncrypted = Arrays.copyOfRange(encrypted, SALT_LENGTH * 2, encrypted.length);

        Cipher aesCBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aesCBC.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong passphrase produces a different key and IV, which usually fails the padding
        // check with BadPaddingException.
        byte[] plaintext = aesCBC.doFinal(doubleEncrypted);

        return new String(plaintext, StandardCharsets.UTF_8);
    }

    /**
     * key must be 16, 24 or 32 bytes long, for example generateAesKey().getEncoded(). The result
     * is the Base64 of the IV followed by the ciphertext.
     */
    public static String encryptAesWithKey(byte[] key, byte[] plaintext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, InvalidParameterSpecException {
        return encryptWithSpec(new SecretKeySpec(key, "AES"), plaintext);
    }

    /**
     * Expects the string that encryptAesWithKey produced with the same key and returns the raw
     * plaintext bytes.
     */
    public static byte[] decryptAesWithKey(byte[] key, String ciphertext)
            throws NoSuchPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException {
        return decryptWithSpec(new SecretKeySpec(key, "AES"), ciphertext);
    }

    private static String encryptWithSpec(SecretKeySpec secretKeySpec, byte[] plaintext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException {

        // initialize AES
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // No IV is passed, so the provider generates a random one, which is read back below and
        // stored with the data.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        // retrieve parameters, and the IV we just generated
        AlgorithmParameters params = cipher.getParameters();
        byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();

        // encrypt the data
        byte[] ciphertext = cipher.doFinal(plaintext);
        byte[] ivWithText = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, ivWithText, 0, iv.length);
        System.arraycopy(ciphertext, 0, ivWithText, iv.length, ciphertext.length);

        return new String(Base64.encode(ivWithText));
    }

    private static byte[] decryptWithSpec(SecretKeySpec secretKeySpec, String ciphertext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] rawTextWithIv = Base64.decode(ciphertext);

        // The first 16 bytes are the IV that encryptWithSpec wrote, one AES block long.
        byte[] iv = Arrays.copyOfRange(rawTextWithIv, 0, 16);

        byte[] rawText = Arrays.copyOfRange(rawTextWithIv, iv.length, rawTextWithIv.length);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

        return cipher.doFinal(rawText);
    }

    public static SecretKey generateAesKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // 256 bits, so getEncoded on the result gives 32 bytes.
        keyGen.init(256);

        return keyGen.generateKey();
    }

    /**
     * Chains digests until the key and IV are covered, with each block hashing the previous block,
     * the password and the first 8 salt bytes. With MD5 and 32+16 bytes needed: D1=MD5(pw,salt),
     * D2=MD5(D1,pw,salt), D3=MD5(D2,pw,salt). The key is D1 followed by D2, and the IV is D3.
     */
    private static byte[][] deriveKeyAndIv(int keySizeBytes, int ivSizeBytes, int iterations,
                                           byte[] salt, byte[] password, MessageDigest md) {
        int digestLength = md.getDigestLength();
        // Rounds up to a whole number of digests: (32+16+15)/16*16 = 48.
        int requiredLength = (keySizeBytes + ivSizeBytes + digestLength - 1) / digestLength * digestLength;
        byte[] generatedData = new byte[requiredLength];
        int generatedLength = 0;

        try {
            md.reset();
            while (generatedLength < keySizeBytes + ivSizeBytes) {
                if (generatedLength > 0) {
                    md.update(generatedData, generatedLength - digestLength, digestLength);
                }

                md.update(password);

                // A non-null salt must hold at least 8 bytes, because exactly SALT_LENGTH bytes
                // are read from it.
                if (salt != null) {
                    md.update(salt, 0, SALT_LENGTH);
                }

                md.digest(generatedData, generatedLength, digestLength);

                // Extra iterations rehash the block in place; with an iteration count of 1 this
                // loop never runs.
                for (int i = 1; i < iterations; i++) {
                    md.update(generatedData, generatedLength, digestLength);
                    md.digest(generatedData, generatedLength, digestLength);
                }

                generatedLength += digestLength;
            }

            byte[][] result = new byte[2][];
            result[0] = Arrays.copyOfRange(generatedData, 0, keySizeBytes);
            // When ivSizeBytes is 0, the second slot stays null.
            if (ivSizeBytes > 0) {
                result[1] = Arrays.copyOfRange(generatedData, keySizeBytes, keySizeBytes + ivSizeBytes);
            }

            return result;
        } catch (DigestException e) {
            throw new RuntimeException(e);

        } finally {
            // Clears the working buffer after the copies above are made, and also when digesting
            // fails.
            Arrays.fill(generatedData, (byte) 0);
        }
    }

}
