package com.dradelix.app.vault.edition;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.app.R;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.vault.crypto.KeyStoreCrypto;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.stubs.ca.CaServer;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.crypto.RsaCmsCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Base64;

/**
 * An activation code sent to the grant service is refused: the licence server's grant path is not
 * served (the CA stand-in answers it with "not found"), so the screen shows the refusal and stays.
 * The production flavour sends "000000" there too, like any other code.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionActivateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
    private CaServer server;

    @Before
    public void setUp() throws Exception {
        server = new CaServer(folder.newFolder());
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + server.start(0));
        byte[] key = new byte[16];
        new java.security.SecureRandom().nextBytes(key);
        KeyStoreCrypto.saveKpsmp(context, key);
        String path = DatabaseLocations.getDatabasePath(context);
        String password = Base64.getEncoder().encodeToString(key);
        run(r -> manager.createDatabaseAsync(path, password, r));
        run(r -> manager.open(context, path, password, r));
        KeyPair ask = RsaCmsCipher.generateRsaKeyPair();
        run(r -> manager.addEntryAsync(manager.buildAskFields(
                RsaCmsCipher.toPem("RSA PUBLIC KEY", ask.getPublic().getEncoded()),
                RsaCmsCipher.toPem("RSA PRIVATE KEY", ask.getPrivate().getEncoded())), r));
    }

    @After
    public void tearDown() {
        manager.reset();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void anActivationCodeIsRefused() {
        EditionActivateActivity screen = Robolectric.buildActivity(EditionActivateActivity.class).setup().get();
        int[] edits = {R.id.verifyCodeEdit0, R.id.verifyCodeEdit1, R.id.verifyCodeEdit2, R.id.verifyCodeEdit3,
                R.id.verifyCodeEdit4, R.id.verifyCodeEdit5};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) screen.findViewById(edits[i])).setText("0");
        }

        TextView error = screen.findViewById(R.id.tvError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("激活失败", error.getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_app_activation", false));
    }
}
