package com.dradelix.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Device stand-in: the "AndroidKeyStore" JCA provider that a phone has and Robolectric lacks.
 * Keys are generated in software by the JDK's providers and kept in memory for the life of the
 * process, under the alias their KeyGenParameterSpec names; an RSA or EC pair gets a self-signed
 * certificate like the real keystore gives. Call install() once before the app touches the keystore.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final String NEEDS_SPEC = "The Android keystore needs a KeyGenParameterSpec";

    private static final Map<String, Stored> ENTRIES = new ConcurrentHashMap<>();

    private static final class Stored {
        final KeyStore.Entry entry;
        final Date created = new Date();

        Stored(KeyStore.Entry entry) {
            this.entry = entry;
        }
    }

    public AndroidKeyStoreStandIn() {
        super(NAME, 1.0, "Software stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaPairs.class.getName());
        put("KeyPairGenerator.EC", EcPairs.class.getName());
        put("KeyGenerator.AES", AesKeys.class.getName());
    }

    /**
     * Registers the provider, replacing one registered by another class loader (each Robolectric
     * sandbox loads its own copy of this class).
     */
    public static synchronized void install() {
        Provider current = Security.getProvider(NAME);
        if (current != null && current.getClass() == AndroidKeyStoreStandIn.class) {
            return;
        }
        if (current != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /**
     * The first provider other than this one that offers the service, e.g. "KeyPairGenerator.RSA".
     */
    private static Provider software(String service) {
        for (Provider provider : Security.getProviders(service)) {
            if (!NAME.equals(provider.getName())) {
                return provider;
            }
        }
        throw new IllegalStateException("No software provider for " + service);
    }

    private static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidParameterException(NEEDS_SPEC);
        }
        return (KeyGenParameterSpec) params;
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android keystore cannot be exported");
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Stored stored = ENTRIES.get(alias);
            return stored == null ? null : stored.entry;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = engineGetEntry(alias, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = engineGetEntry(alias, null);
            return entry instanceof KeyStore.PrivateKeyEntry
                    ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry entry = engineGetEntry(alias, null);
            if (entry instanceof KeyStore.TrustedCertificateEntry) {
                return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
            }
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Stored stored = ENTRIES.get(alias);
            return stored == null ? null : stored.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                ENTRIES.put(alias, new Stored(new KeyStore.PrivateKeyEntry((PrivateKey) key, chain)));
            } else if (key instanceof SecretKey) {
                ENTRIES.put(alias, new Stored(new KeyStore.SecretKeyEntry((SecretKey) key)));
            } else {
                throw new KeyStoreException("A private key needs its certificate chain");
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Stored(new KeyStore.TrustedCertificateEntry(cert)));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Stored stored = ENTRIES.get(alias);
            return stored != null && !(stored.entry instanceof KeyStore.TrustedCertificateEntry);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Stored stored = ENTRIES.get(alias);
            return stored != null && stored.entry instanceof KeyStore.TrustedCertificateEntry;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Stored> stored : ENTRIES.entrySet()) {
                if (cert.equals(engineGetCertificate(stored.getKey()))) {
                    return stored.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Generates a pair as the spec asks, stores it with its self-signed certificate and returns it.
     */
    abstract static class Pairs extends KeyPairGeneratorSpi {
        private final String algorithm;
        private final String signature;
        private final int defaultSize;
        private KeyGenParameterSpec spec;

        Pairs(String algorithm, String signature, int defaultSize) {
            this.algorithm = algorithm;
            this.signature = signature;
            this.defaultSize = defaultSize;
        }

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new InvalidParameterException(NEEDS_SPEC);
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = keyGenSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            keyGenSpec(spec);
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm,
                        software("KeyPairGenerator." + algorithm));
                if (spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec());
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : defaultSize);
                }
                KeyPair pair = generator.generateKeyPair();
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(spec.getCertificateSubject(),
                                spec.getCertificateSerialNumber(), spec.getCertificateNotBefore(),
                                spec.getCertificateNotAfter(), spec.getCertificateSubject(), pair.getPublic())
                                .build(new JcaContentSignerBuilder(signature).build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Stored(
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate})));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Key generation failed", e);
            }
        }
    }

    public static final class RsaPairs extends Pairs {
        public RsaPairs() {
            super("RSA", "SHA256withRSA", 2048);
        }
    }

    public static final class EcPairs extends Pairs {
        public EcPairs() {
            super("EC", "SHA256withECDSA", 256);
        }
    }

    public static final class AesKeys extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException(NEEDS_SPEC);
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException(NEEDS_SPEC);
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = keyGenSpec(params);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            keyGenSpec(spec);
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", software("KeyGenerator.AES"));
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = generator.generateKey();
                ENTRIES.put(spec.getKeystoreAlias(), new Stored(new KeyStore.SecretKeyEntry(key)));
                return key;
            } catch (Exception e) {
                throw new IllegalStateException("Key generation failed", e);
            }
        }
    }
}
