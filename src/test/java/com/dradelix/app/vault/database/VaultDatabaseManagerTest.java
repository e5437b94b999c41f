package com.dradelix.app.vault.database;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.db.Database;
import com.dradelix.db.InvalidPasswordException;
import com.dradelix.db.VpimEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The vault as the screens use it: created and opened under the key, filled through the entry
 * builders, opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultDatabaseManagerTest {

    private static final String KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
    private final String path = DatabaseLocations.getDatabasePath(context);

    private void createAndOpen() {
        run(r -> manager.createDatabaseAsync(path, KEY, r));
        run(r -> manager.open(context, path, KEY, r));
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    @Test
    public void everyKindOfEntryComesBackUnderTheKeyAndAWrongKeyIsRefused() throws Exception {
        createAndOpen();
        manager.addEntryAsync(manager.buildEntryFields("Mail", "https://mail.example", "ann", "pw1", "note", "work,", "com.mail"), null);
        run(r -> manager.addEntryAsync(manager.buildContactFields("bob@example", "Bob", "CERT"), r));
        run(r -> manager.addEntryAsync(manager.buildVpimFields("ann@example", "PRIVATE", "CERT"), r));
        run(r -> manager.addEntryAsync(manager.buildDskFields("DSK-PUB", "DSK-PRIV"), r));
        run(r -> manager.addEntryAsync(manager.buildAskFields("ASK-PUB", "ASK-PRIV"), r));
        run(r -> manager.addEntryAsync(manager.buildEditionFields("[{\"name\":\"free\"}]"), r));

        manager.reset();
        run(r -> manager.open(context, path, KEY, r));
        List<VpimEntry> passwords = manager.getPasswordEntries();
        assertEquals(1, passwords.size());
        VpimEntry mail = passwords.get(0);
        assertEquals("Mail|https://mail.example|ann|pw1|note|work,",
                String.join("|", mail.getTitle(), mail.getUrl(), mail.getUsername(), mail.getPassword(),
                        mail.getNotes(), manager.getEntryTags(mail)));
        assertEquals("PRIVATE", manager.getVpimEntries().get(0).getPassword());
        assertEquals("DSK-PUB", manager.getDskEntries().get(0).getNotes());
        assertEquals("ASK-PRIV", manager.getAskEntries().get(0).getPassword());
        assertEquals("[{\"name\":\"free\"}]", manager.getEditionGroupEntries().get(0).getNotes());
        assertEquals("Bob", manager.findContactEntries(manager.readDatabase(context, path, KEY)).get(0).getUsername());

        manager.reset();
        VaultCalls.Result wrongKey = new VaultCalls.Result();
        manager.open(context, path, "AAAAAAAAAAAAAAAAAAAAAA==", wrongKey);
        VaultCalls.waitFor(() -> wrongKey.complete || wrongKey.error != null);
        assertEquals(Integer.valueOf(0), wrongKey.error);
        try {
            manager.readDatabase(context, path, "AAAAAAAAAAAAAAAAAAAAAA==");
            throw new AssertionError("a wrong key opened the vault");
        } catch (InvalidPasswordException expected) {
        }
    }

    @Test
    public void renamingATagKeepsTheOtherTagsInTheirOrder() throws Exception {
        createAndOpen();
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Mail", "https://mail.example", "ann", "pw1", "note", "bank,home,work,", "com.mail"), r));
        run(r -> manager.editTag(null, null, "bank", "money", r));

        manager.reset();
        run(r -> manager.open(context, path, KEY, r));
        assertEquals("home,work,money,", manager.getEntryTags(manager.getPasswordEntries().get(0)));
    }

    @Test
    public void anEntryAddedBeforeTheVaultIsOpenReportsAFailure() {
        VaultCalls.Result result = new VaultCalls.Result();
        manager.addEntryAsync(manager.buildEntryFields("Mail", "", "ann", "pw1", "", "", ""), result);
        VaultCalls.waitFor(() -> result.complete || result.error != null);
        assertEquals(Integer.valueOf(0), result.error);
    }

    @Test
    public void anOutsideKeePassFileIsImported() throws Exception {
        createAndOpen();
        File outside = new File(context.getCacheDir(), "outside.kdbx");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("test123.kdbx");
             OutputStream out = new FileOutputStream(outside)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        Database outsideDb = manager.readDatabase(context, outside.getPath(), "123");
        Set<String> outsideTitles = new TreeSet<>();
        for (VpimEntry entry : outsideDb.getEntries()) {
            outsideTitles.add(entry.getTitle());
        }
        assertTrue(outsideTitles.size() > 1);

        run(r -> manager.importDatabaseAsync(outsideDb, r));
        manager.reset();
        run(r -> manager.open(context, path, KEY, r));
        Set<String> imported = new TreeSet<>();
        for (VpimEntry entry : manager.getPasswordEntries()) {
            imported.add(entry.getTitle());
        }
        assertEquals(outsideTitles, imported);
    }
}
