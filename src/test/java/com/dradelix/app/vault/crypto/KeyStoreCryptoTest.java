package com.dradelix.app.vault.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradelix.stubs.keystore.AndroidKeyStoreStandIn;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored secrets under the keystore-held key, with the software AndroidKeyStore installed as
 * the app's start does.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreCryptoTest {

    private Context context;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void masterKeyIsStoredEncryptedAndSurvivesAnotherInit() {
        byte[] masterKey = new byte[16];
        for (int i = 0; i < masterKey.length; i++) {
            masterKey[i] = (byte) (i * 17 + 3);
        }
        KeyStoreCrypto.initKeyStore(context);
        KeyStoreCrypto.saveKpsmp(context, masterKey);

        String stored = PreferenceStore.getKpsmp(context);
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains(new String(Base64.encode(masterKey))));

        // A second start finds in_key and IAK and keeps them, so the value still decrypts.
        KeyStoreCrypto.initKeyStore(context);
        assertArrayEquals(masterKey, KeyStoreCrypto.getAesKey(context));
        assertNotNull(KeyStoreCrypto.getAppInstancePublicKey());
    }

    @Test
    public void noSavedPasscodeReadsAsNone() {
        KeyStoreCrypto.initKeyStore(context);

        assertNull(KeyStoreCrypto.getPassword(context));
    }
}
