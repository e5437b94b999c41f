/*
 * Wraps RSA and CMS operations on the Bouncy Castle provider. Covers 2048-bit key pairs, signed
 * certification requests, PEM encoding and decoding, key parsing, a key-pair round-trip check, CMS
 * enveloped encryption to certificates and its reverse, and PKIX chain validation. Keys can come
 * from generateRsaKeyPair, or from fromPem plus the key parsers, and go into createCsr or
 * decryptCms. encryptCms writes PEM that decryptCms reads back. Most failures are caught and
 * printed, then reported as an empty string, null or false instead of an exception.
 */
package com.dradelix.util.crypto;

import com.dradelix.util.InputValidator;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class RsaCmsCipher {
    /**
     * Shared provider instance passed explicitly to the calls below; creating it does not register
     * it globally.
     */
    public static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public static KeyPair generateRsaKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", PROVIDER);

        keyGen.initialize(2048);

        return keyGen.generateKeyPair();
    }

    /**
     * Builds a PKCS#10 request whose subject is only CN=commonName and signs it with
     * SHA256withRSA. privateKey must belong to publicKey for the request to verify. commonName is
     * parsed as part of an X.500 string, so a ',' or '=' inside it is read as name syntax.
     */
    public static String createCsr(String commonName, PublicKey publicKey,
            PrivateKey privateKey) throws OperatorCreationException, IOException {
        PKCS10CertificationRequestBuilder p10Builder =
                new JcaPKCS10CertificationRequestBuilder(
                        new X500Name("CN=" + commonName), publicKey);

        JcaContentSignerBuilder csBuilder = new JcaContentSignerBuilder("SHA256withRSA");
        ContentSigner signer = csBuilder.setProvider(RsaCmsCipher.PROVIDER).build(privateKey);
        // Signing with the private key here proves possession of the key that matches the public
        // key in the request.
        PKCS10CertificationRequest p10 = p10Builder.build(signer);

        byte[] csrEncoded = p10.getEncoded();

        return toPem("CERTIFICATE REQUEST", csrEncoded);
    }

    /**
     * Wraps DER bytes in a PEM block with the given type label. On a write error the stack trace
     * is printed and whatever text was already written is returned.
     */
    public static String toPem(String type, byte[] data) {
        CharArrayWriter writer = new CharArrayWriter();
        PemWriter pemWriter = new PemWriter(writer);
        try {
            pemWriter.writeObject(new PemObject(type, data));
            pemWriter.flush();
            pemWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * Returns the body of the first PEM block, or null when no block is found or reading fails; a
     * null pem throws.
     */
    public static byte[] fromPem(String pem) {
        PemReader reader = null;
        byte[] ret = null;
        try {
            reader = new PemReader(new CharArrayReader(pem.toCharArray()));
            PemObject pemObject = reader.readPemObject();
            if (pemObject != null) {
                ret = pemObject.getContent();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Expects PKCS#8 DER, such as fromPem output of a PRIVATE KEY block; any other encoding raises
     * InvalidKeySpecException.
     */
    public static PrivateKey privateKeyFromBytes(byte[] privateKeyBytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", RsaCmsCipher.PROVIDER);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo DER; any other encoding raises InvalidKeySpecException.
     */
    public static PublicKey publicKeyFromBytes(byte[] publicKeyBytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", RsaCmsCipher.PROVIDER);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Encrypts a fixed text with the public key and decrypts it with the private key. A mismatched
     * pair either throws, which is caught here, or yields different bytes, and both cases return
     * false. Uses the default providers, not PROVIDER.
     */
    public static boolean checkKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        if (publicKey != null && privateKey != null) {
            try {
                Cipher enc = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                enc.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] cipher = enc.doFinal("check".getBytes());

                Cipher dec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                dec.init(Cipher.DECRYPT_MODE, privateKey);
                byte[] check = dec.doFinal(cipher);
                return "check".equals(new String(check));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    public static String encryptCms(String data, List<X509Certificate> certificates) {
        return encryptCmsBytes(data.getBytes(StandardCharsets.UTF_8), certificates);
    }

    public static String encryptCmsBytes(byte[] data, List<X509Certificate> certificates) {
        // Null or empty data, or no certificates, returns "", the same value as a caught failure.
        if (data == null || data.length <= 0) {
            return "";
        }

        if (certificates == null || certificates.size() <= 0) {
            return "";
        }

        try {
            CMSTypedData message = new CMSProcessableByteArray(data);

            JcaAlgorithmParametersConverter paramsConverter = new JcaAlgorithmParametersConverter();

            // RSA-OAEP, with SHA-256 for both the digest and MGF1, wraps the content key for each
            // recipient.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                    "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
            AlgorithmIdentifier algId = paramsConverter.getAlgorithmIdentifier(
                    PKCSObjectIdentifiers.id_RSAES_OAEP, oaepParams);

            CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();

            // Adds one recipient entry per certificate, so the private key of any listed
            // certificate can decrypt the result.
            for (X509Certificate certificate : certificates) {
                edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate, algId).setProvider(PROVIDER));
            }

            // The payload itself is encrypted once, with a freshly generated AES-128-CBC key.
            JceCMSContentEncryptorBuilder contentEncryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC);
            CMSEnvelopedData envelopedData = edGen.generate(message, contentEncryptor.build());
            byte[] encoded = envelopedData.getEncoded();

            // The output is a PEM block labelled CMS, which is the form decryptCms parses.
            return toPem("CMS", encoded);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String decryptCms(String message, PrivateKey privateKey) {
        // Rejected input or a null key returns "" before any parsing.
        if (!InputValidator.isValid(message)) {
            return "";
        }

        if (privateKey == null) {
            return "";
        }

        // addProvider returns -1 and adds nothing when a provider with that name is already
        // installed, so repeated calls do not add duplicates.
        Security.addProvider(new BouncyCastleProvider());

        CMSEnvelopedData envelopedData = null;

        try {
            // Text with no PEM block makes readPemObject return null, so getContent throws. That
            // case and any parse error leave envelopedData null, which leads to "".
            byte[] encoded = new PemReader(new CharArrayReader(message.toCharArray())).readPemObject().getContent();
            ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

            envelopedData = new CMSEnvelopedData(bis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (envelopedData != null) {
            RecipientInformationStore recipients = envelopedData.getRecipientInfos();
            Collection c = recipients.getRecipients();
            Iterator it = c.iterator();

            // One recipient object is reused. Each recipient entry is tried in turn with this key,
            // and the first one it unwraps is returned; entries for other keys throw and are
            // printed.
            JceKeyTransRecipient recipient = new JceKeyTransEnvelopedRecipient(privateKey).setProvider(PROVIDER);

            while (it.hasNext()) {
                RecipientInformation recipientInfo = (RecipientInformation) it.next();
                try {
                    byte[] recoveredBytes = recipientInfo.getContent(recipient);
                    // Recovered bytes are decoded as UTF-8, matching the encoding encryptCms uses.
                    return new String(recoveredBytes, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Same flow as decryptCms, but returns the raw bytes, and returns null wherever decryptCms
     * returns "".
     */
    public static byte[] decryptCmsBytes(String message, PrivateKey privateKey) {
        if (!InputValidator.isValid(message)) {
            return null;
        }

        if (privateKey == null) {
            return null;
        }

        Security.addProvider(new BouncyCastleProvider());

        CMSEnvelopedData envelopedData = null;
        try {
            byte[] encoded = new PemReader(new CharArrayReader(message.toCharArray())).readPemObject().getContent();
            ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

            envelopedData = new CMSEnvelopedData(bis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (envelopedData != null) {
            RecipientInformationStore recipients = envelopedData.getRecipientInfos();
            Collection c = recipients.getRecipients();
            Iterator it = c.iterator();

            JceKeyTransRecipient recipient = new JceKeyTransEnvelopedRecipient(privateKey).setProvider(RsaCmsCipher.PROVIDER);

            while (it.hasNext()) {
                RecipientInformation recipientInfo = (RecipientInformation) it.next();
                try {
                    byte[] recoveredBytes = recipientInfo.getContent(recipient);
                    return recoveredBytes;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when chain validates up to rootCert as the single trust anchor, with chain
     * ordered from the end-entity certificate toward the root. Any exception, such as from a bad
     * signature or an expired certificate, gives false.
     */
    public static boolean validateCertChain(X509Certificate rootCert, List<X509Certificate> chain) {
        boolean ret = false;

        try {
            Set<TrustAnchor> anchors = new HashSet<>();
            anchors.add(new TrustAnchor(rootCert, null));

            PKIXParameters params = new PKIXParameters(anchors);
            // Revocation checking is disabled
            params.setRevocationEnabled(false);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Uses the platform default X.509 factory, not PROVIDER.
            CertPath path = factory.generateCertPath(chain);

            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            validator.validate(path, params);

            // No return value, and no exception thrown, so the chain must be valid
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }
}
