package com.dradelix.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

/**
 * Runs on the Android host, whose providers the ciphers name (AES/CBC/PKCS7Padding).
 */
@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void aesRoundTripsWithPassphraseAndWithKey() throws Exception {
        String secret = "p@ss wörd";
        String sealed = AesCipher.encryptAes("phrase", secret);
        assertNotEquals(secret, sealed);
        assertEquals(secret, AesCipher.decryptAes("phrase", sealed));

        byte[] key = new byte[32];
        key[0] = 7;
        String sealedWithKey = AesCipher.encryptAesWithKey(key, secret.getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(secret.getBytes(StandardCharsets.UTF_8), AesCipher.decryptAesWithKey(key, sealedWithKey));
    }

    @Test
    public void cmsOpensOnlyForItsRecipient() throws Exception {
        KeyPair me = RsaCmsCipher.generateRsaKeyPair();
        KeyPair other = RsaCmsCipher.generateRsaKeyPair();
        String message = RsaCmsCipher.encryptCms("hello", Collections.singletonList(certificate(me)));
        assertTrue(message.startsWith("-----BEGIN CMS-----"));

        assertEquals("hello", RsaCmsCipher.decryptCms(message, me.getPrivate()));
        assertEquals("", RsaCmsCipher.decryptCms(message, other.getPrivate()));
        assertTrue(RsaCmsCipher.checkKeyPair(me.getPublic(), me.getPrivate()));
        assertFalse(RsaCmsCipher.checkKeyPair(me.getPublic(), other.getPrivate()));
    }

    private static X509Certificate certificate(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=me");
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, now, new Date(now.getTime() + 86_400_000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }
}
