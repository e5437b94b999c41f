package com.dradelix.app.settings;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dradelix.app.R;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.settings.job.BackupJobService;
import com.dradelix.app.settings.job.BackupTask;
import com.dradelix.app.vault.crypto.KeyStoreCrypto;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.stubs.backup.BackupServer;
import com.dradelix.util.FileUtils2;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.crypto.RsaCmsCipher;
import com.dradelix.util.mnemonic.MnemonicCodec;

import io.reactivex.schedulers.Schedulers;

import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Backup through BackupTask to the backup stand-in, and restore from the 12 words through
 * RestoreDataActivity or from a version of the history list through BackupDataHistoryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private static final byte[] MASTER_KEY = "0123456789abcdef".getBytes();
    private static final String KEY = new String(Base64.encode(MASTER_KEY));

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
    private final String path = DatabaseLocations.getDatabasePath(context);
    private final SettingsPrefs settings = new SharedPrefsSettings(context);
    private final BackupServer server = new BackupServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + server.start(0));
        KeyStoreCrypto.saveKpsmp(context, MASTER_KEY);
        KeyPair pair = RsaCmsCipher.generateRsaKeyPair();
        run(r -> manager.createDatabaseAsync(path, KEY, r));
        run(r -> manager.open(context, path, KEY, r));
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Mail", "https://mail.example", "ann",
                "pw1", "inbox", "work,", ""), r));
        run(r -> manager.addEntryAsync(manager.buildDskFields(
                RsaCmsCipher.toPem("PUBLIC KEY", pair.getPublic().getEncoded()),
                RsaCmsCipher.toPem("PRIVATE KEY", pair.getPrivate().getEncoded())), r));
    }

    @After
    public void tearDown() throws Exception {
        manager.reset();
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
    }

    /** One run of the backup job's task, waited for. */
    private void backUp() {
        Robolectric.buildService(BackupJobService.class).create().get().getBackupTask().runBackup(1).subscribeOn(Schedulers.from(BackupTask.Companion.getExecutor())).blockingAwait();
    }

    /** Reopens the vault file and checks it holds the first backup: Mail alone, data version 1. */
    private void assertTheFirstVersionIsBack() {
        manager.reset();
        run(r -> manager.open(context, path, KEY, r));
        assertEquals(1, manager.getPasswordEntries().size());
        assertEquals("pw1", manager.getPasswordEntries().get(0).getPassword());
        assertEquals(1, settings.getDataVersion());
    }

    private RestoreDataActivity.RestoreDataViewModel restore(String phrase) {
        RestoreDataActivity activity = Robolectric.buildActivity(RestoreDataActivity.class).setup().get();
        int[] ids = {R.id.textView00, R.id.textView01, R.id.textView02, R.id.textView10, R.id.textView11,
                R.id.textView12, R.id.textView20, R.id.textView21, R.id.textView22, R.id.textView30,
                R.id.textView31, R.id.textView32};
        String[] words = phrase.split(" ");
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(words[i]);
        }
        activity.findViewById(R.id.done).performClick();
        confirmRestoreWarning();
        RestoreDataActivity.RestoreDataViewModel viewModel =
                ViewModelProviders.of(activity).get(RestoreDataActivity.RestoreDataViewModel.class);
        waitFor(() -> activity.isFinishing() || viewModel.getStateLiveData().getValue().getInvalidInput()
                || viewModel.getStateLiveData().getValue().getRestoreFailed());
        return viewModel;
    }

    /** Accepts the warning that restoring replaces the vault on this device, when it shows. */
    private static void confirmRestoreWarning() {
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        if (warning != null && warning.isShowing()) {
            warning.findViewById(R.id.confirm).performClick();
        }
    }

    @Test
    public void aBackupIsRestoredFromTheWordsAfterAWipe() {
        backUp();
        assertEquals(1, settings.getDataVersion());

        manager.reset();
        FileUtils2.delete(path);
        RestoreDataActivity.RestoreDataViewModel viewModel = restore(MnemonicCodec.toMnemonic(MASTER_KEY));
        assertFalse(viewModel.getStateLiveData().getValue().getRestoreFailed());
        assertFalse(viewModel.getStateLiveData().getValue().getInvalidInput());

        assertTheFirstVersionIsBack();
    }

    @Test
    public void anOlderVersionPickedInTheHistoryListIsRestored() {
        backUp();
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Bank", "https://bank.example", "bob",
                "pw2", "", "", ""), r));
        backUp();
        assertEquals(2, settings.getDataVersion());

        BackupDataHistoryActivity activity = Robolectric.buildActivity(BackupDataHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The server lists the newest version first, so the second row is version 1.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.actionButton).performClick();
        confirmRestoreWarning();
        waitFor(activity::isFinishing);

        assertTheFirstVersionIsBack();
    }

    @Test
    public void aHistoryRestoreGoesOnWhenTheScreenIsRecreated() {
        backUp();

        ActivityController<BackupDataHistoryActivity> controller =
                Robolectric.buildActivity(BackupDataHistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.actionButton).performClick();
        confirmRestoreWarning();
        BackupDataHistoryActivity activity = controller.recreate().get();
        waitFor(activity::isFinishing);

        assertTheFirstVersionIsBack();
    }

    @Test
    public void anUploadThatIsNotNewerTakesTheServersVersionAndRetries() {
        backUp();
        settings.setDataVersion(0);

        backUp();
        assertEquals(1, settings.getDataVersion());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> settings.getDataVersion() == 2);
    }

    @Test
    public void thePhraseOfAnotherKeyIsRefused() {
        RestoreDataActivity.RestoreDataViewModel viewModel = restore(MnemonicCodec.toMnemonic("fedcba9876543210".getBytes()));
        assertTrue(viewModel.getStateLiveData().getValue().getInvalidInput());
        assertTrue(FileUtils2.exists(path));
    }
}
