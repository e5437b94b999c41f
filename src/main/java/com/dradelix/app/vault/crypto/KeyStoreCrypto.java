/*
 * Protects small secrets in shared preferences with two levels of keys. An RSA key pair under
 * alias in_key lives in the Android keystore, and a separate AES key, encrypted with that pair's
 * public key, is kept Base64-encoded under IAK. Each save method encrypts bytes with the unwrapped
 * AES key and stores the result under its own preference entry, and each get method reads that
 * entry back and decrypts it. initKeyStore has to run first, because without in_key and IAK the
 * inner AES key cannot be recovered. A second pair, app_instance_key, is created alongside and
 * exposed only through its key getters.
 */
package com.dradelix.app.vault.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dradelix.util.InputValidator;
import com.dradelix.util.crypto.AesCipher;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import io.sentry.Sentry;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import org.bouncycastle.util.encoders.Base64;

public class KeyStoreCrypto {

    public static void initKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The inner pair is rebuilt when either the alias or a usable IAK is missing, because
            // neither works without the other. Rebuilding writes a new IAK, and entries saved
            // earlier were encrypted under the AES key that the old IAK held.
            if (!keyStore.containsAlias("in_key") || !InputValidator.isValid(PreferenceStore.getIak(context))) {
                createInnerKey(context);
            }
            // Both creations share one try, so an exception while building the inner key also
            // skips this step until the next call.
            if (!keyStore.containsAlias("app_instance_key")) {
                createAppInstanceKey(context);
            }

        } catch (Exception e) {
            // Failures are printed and reported to Sentry with the message KeyStoreInit, and the
            // method then returns normally.
            e.printStackTrace();
            EventBuilder builder = new EventBuilder();
            builder.withSentryInterface(new ExceptionInterface(e));
            builder.withMessage("KeyStoreInit");
            Sentry.capture(builder);
        }
    }

    public static void saveKpsmp(Context context, byte[] value) {
        String encryptedValue = encryptWithAesKey(context, value);
        // encryptWithAesKey returns an empty string when encryption throws, so this check keeps
        // the earlier KPSMP value on failure. A null context also skips the write. The other save
        // methods use the same guard.
        if (encryptedValue != null && encryptedValue.length() > 0 && context != null) {
            PreferenceStore.setKpsmp(context, encryptedValue);
        }
    }

    public static String getEncodedAesKey(Context context) {
        // Returns null when decryption failed. Otherwise the bytes are returned as Base64 text,
        // which is ASCII, so decoding it with the default charset loses nothing.
        byte[] s = getAesKey(context);
        if (s == null) {
            return null;
        }
        return new String(Base64.encode(s));
    }

    public static byte[] getAesKey(Context context) {
        // A missing entry reads as the empty string and is passed to the decryptor as is.
        String value = PreferenceStore.getKpsmp(context);
        return decryptAesData(context, value);
    }

    /**
     * The value goes to the KGPWD entry and is read back by getPassword.
     */
    public static void savePassword(Context context, byte[] value) {
        String encryptedValue = encryptWithAesKey(context, value);
        if (encryptedValue != null && encryptedValue.length() > 0 && context != null) {
            PreferenceStore.setKgpwd(context, encryptedValue);
        }
    }

    public static String getPassword(Context context) {
        String value = PreferenceStore.getKgpwd(context);
        byte[] data = decryptAesData(context, value);
        // decryptAesData returns null on failure, and that null is returned to the caller.
        // Bytes are decoded with the platform default charset.
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    public static void saveTvk(Context context, byte[] value) {
        String encryptedValue = encryptWithAesKey(context, value);
        if (encryptedValue != null && encryptedValue.length() > 0 && context != null) {
            PreferenceStore.setTvk(context, encryptedValue);
        }
    }

    /**
     * Returns the raw decrypted bytes, or null when decryption fails.
     */
    public static byte[] getTvk(Context context) {
        String value = PreferenceStore.getTvk(context);
        return decryptAesData(context, value);
    }
    
    public static void saveTuk(Context context, byte[] value) {
        String encryptedValue = encryptWithAesKey(context, value);
        if (encryptedValue != null && encryptedValue.length() > 0 && context != null) {
            PreferenceStore.setTuk(context, encryptedValue);
        }
    }

    public static byte[] getTuk(Context context) {
        String value = PreferenceStore.getTuk(context);
        return decryptAesData(context, value);
    }

    /**
     * Clearing needs no key, so it works even when the inner key cannot be recovered.
     */
    public static void clearTuk(Context context) {
        PreferenceStore.clearTuk(context);
    }

    public static void clearTvk(Context context) {
        PreferenceStore.clearTvk(context);
    }


    private static String encryptWithAesKey(Context context, byte[] data) {
        // Starts from the empty string, so a failure yields "" rather than null. The inner AES key
        // is unwrapped again from IAK on every call.
        String encryptedValue = "";
        try {
            encryptedValue = AesCipher.encryptAesWithKey(getInnerAesKey(context), data);
        } catch (Exception e) {
            e.printStackTrace();

            EventBuilder builder = new EventBuilder();
            builder.withSentryInterface(new ExceptionInterface(e));
            builder.withMessage("innerEncrypt");
            Sentry.capture(builder);

        }

        return encryptedValue;
    }

    private static byte[] decryptAesData(Context context, String value) {
        byte[] decryptedValue = null;
        // key is declared outside the try so the catch can report whether it was recovered and how
        // long it is. On any failure the method returns null.
        byte[] key = null;
        try {
            key = getInnerAesKey(context);
            decryptedValue = AesCipher.decryptAesWithKey(key, value);
        } catch (Exception e) {
            e.printStackTrace();

            EventBuilder builder = new EventBuilder();
            builder.withSentryInterface(new ExceptionInterface(e));
            StringBuilder sb = new StringBuilder();
            sb.append("innerDecrypt :").append(value).append("\n");
            if (key != null && key.length > 0) {
                // Only the key length is reported, never the key itself
                sb.append("key length : ").append(key.length);
            } else {
                sb.append("key is null or empty ");
            }

            builder.withMessage(sb.toString());
            Sentry.capture(builder);
        }
        return decryptedValue;
    }

    private static byte[] getInnerAesKey(Context context) {
        // Unwraps the AES key by reading IAK, Base64-decoding it and RSA-decrypting it with the
        // in_key private key. Returns null when InputValidator.isValid rejects IAK, when the
        // private key is absent, or when decryption throws.
        PrivateKey innerKey = getInnerPrivateKey();
        String value = PreferenceStore.getIak(context);
        if (InputValidator.isValid(value) && innerKey != null) {
            // Decoding sits outside the try, so a malformed IAK throws out of this method to the
            // catch in encryptWithAesKey or decryptAesData.
            byte[] decodeKey = Base64.decode(value);
            try {
                return rsaCipher(Cipher.DECRYPT_MODE, innerKey, decodeKey);
            } catch (Exception e) {
                e.printStackTrace();

                EventBuilder builder = new EventBuilder();
                builder.withSentryInterface(new ExceptionInterface(e));
                builder.withMessage("getInnerAESKey");
                Sentry.capture(builder);
            }
        }

        return null;
    }


    private static PrivateKey getInnerPrivateKey() {
        // Loads the keystore on each call. Returns the in_key handle, or null when the alias is
        // missing or loading fails. AndroidKeyStore entries take no password, hence the null.
        PrivateKey privateKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias("in_key")) {
                privateKey = (PrivateKey) keyStore
                        .getKey("in_key", null);
            }

        } catch (Exception e) {
            e.printStackTrace();

            EventBuilder builder = new EventBuilder();
            builder.withSentryInterface(new ExceptionInterface(e));
            builder.withMessage("getInnerPrivateKey");
            Sentry.capture(builder);
        }
        return privateKey;
    }


    private static void createInnerKey(Context context) throws NoSuchProviderException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, InvalidKeyException, BadPaddingException,
            NoSuchPaddingException {

        KeyPairGenerator generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

        AlgorithmParameterSpec spec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the key is limited to encryption and decryption with ECB and
            // PKCS#1 padding. These must match the RSA/ECB/PKCS1Padding transformation in
            // rsaCipher, or the keystore refuses the operation.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    "in_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            spec = builder
                    .build();
        }else {
            // Before API 23 the older KeyPairGeneratorSpec is used, which needs a subject, serial
            // number and validity window for the self-signed certificate stored with the pair.
            spec = new KeyPairGeneratorSpec.Builder(context).setAlias("in_key")
                    .setSubject(new X500Principal("CN=in_key")).setSerialNumber(BigInteger.valueOf(2018))
                    .setStartDate(new Date(System.currentTimeMillis())).setEndDate(new Date(System.currentTimeMillis() * 2))
                    .build();
        }

        generator.initialize(spec);
        KeyPair keyPair = generator.generateKeyPair();
        // A new AES key is wrapped with the new public key and saved only in that wrapped form
        // under IAK; getInnerAesKey is the way back to the raw bytes.
        SecretKey aesKey = AesCipher.generateAesKey();
        byte[] encrypted = rsaCipher(Cipher.ENCRYPT_MODE, keyPair.getPublic(),
                aesKey.getEncoded());
        PreferenceStore.setIak(context, new String(Base64.encode(encrypted)));

    }

    /**
     * Performs one PKCS#1 v1.5 RSA operation. With ENCRYPT_MODE and a public key it wraps data,
     * and with DECRYPT_MODE and the private key it unwraps it. Input is limited to the modulus
     * size minus 11 bytes.
     */
    private static byte[] rsaCipher(int opMode, Key key, byte[] data) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        inCipher.init(opMode, key);
        return inCipher.doFinal(data);
    }


    /**
     * Generates a second RSA pair under app_instance_key for encryption, decryption, signing and
     * verification. Unlike the inner pair, nothing is written to preferences, so the pair is
     * reached only through the keystore getters below.
     */
    private static void createAppInstanceKey(Context context) throws
            NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyPairGenerator generator = KeyPairGenerator
                .getInstance("RSA", "AndroidKeyStore");
        AlgorithmParameterSpec spec = null;
        // Digests and signature padding are declared here because the keystore accepts only the
        // digests and paddings listed when the key is generated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    "app_instance_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_MD5, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            spec = builder
                    .build();
        }else {
            spec = new KeyPairGeneratorSpec.Builder(context).setAlias("app_instance_key")
                    .setSubject(new X500Principal("CN=app_instance_key")).setSerialNumber(BigInteger.valueOf(2018))
                    .setStartDate(new Date(System.currentTimeMillis())).setEndDate(new Date(System.currentTimeMillis() * 2))
                    .build();
        }

        generator.initialize(spec);
        generator.generateKeyPair();
    }

    /**
     * Reads the public key from the certificate stored with the pair. Returns null when the alias
     * is missing or loading fails, and failures here are only printed, not reported to Sentry.
     */
    public static PublicKey getAppInstancePublicKey() {

        PublicKey publicKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias("app_instance_key")) {
                Certificate certificate = keyStore
                        .getCertificate("app_instance_key");
                publicKey = certificate.getPublicKey();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Returns a keystore key handle rather than key bytes, or null when the alias is absent or
     * loading fails.
     */
    public static PrivateKey getAppInstancePrivateKey() {
        PrivateKey privateKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias("app_instance_key")) {
                privateKey = (PrivateKey) keyStore
                        .getKey("app_instance_key", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateKey;
    }

}
