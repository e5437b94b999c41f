package com.dradelix.app.vpim;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradelix.app.R;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.api.CaCertResponseBody;
import com.dradelix.app.vpim.dao.ContactEntity;
import com.dradelix.app.vpim.dao.MessageEntity;
import com.dradelix.stubs.ca.CaServer;
import com.dradelix.util.EmojiUtils;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.crypto.RsaCmsCipher;
import com.dradelix.util.mnemonic.MnemonicCodec;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Encrypted messages against the CA stand-in: enrolment through StartupVpimActivity's view model,
 * a message encrypted in LocalCipherToolActivity and fetched by its code as the contact, a
 * receiver not addressed, an expired message, and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class VpimTest {

    private static final String KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";
    private static final String BOB = "en_US:11-22-33-44";
    private static final String CAROL = "en_US:55-66-77-88";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
    private CaServer server;

    @Before
    public void setUp() throws Exception {
        server = new CaServer(folder.newFolder("ca"));
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + server.start(0));
        String path = DatabaseLocations.getDatabasePath(context);
        run(r -> manager.createDatabaseAsync(path, KEY, r));
        run(r -> manager.open(context, path, KEY, r));
    }

    @After
    public void tearDown() {
        manager.reset();
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
    }

    /** Enrols the way StartupVpimActivity does: a proposed id, then the certificate. */
    private String enrol() {
        StartupVpimActivity activity = Robolectric.buildActivity(StartupVpimActivity.class).setup().get();
        VpimCertViewModel viewModel = ViewModelProviders.of(activity, activity.viewModelFactory)
                .get(VpimCertViewModel.class);
        viewModel.fetchNextPendingId();
        waitFor(() -> !viewModel.getViewState().getValue().getSelectedId().isEmpty()
                && !viewModel.getViewState().getValue().isNetworkBlocking());
        String id = viewModel.getViewState().getValue().getSelectedId();
        viewModel.signCertificate();
        waitFor(() -> !manager.getVpimEntries().isEmpty());
        return id;
    }

    private LocalCipherToolActivity cipherTool() {
        return Robolectric.buildActivity(LocalCipherToolActivity.class).setup().get();
    }

    private VpimViewModel viewModelOf(LocalCipherToolActivity activity) {
        return ViewModelProviders.of(activity, activity.viewModelFactory).get(VpimViewModel.class);
    }

    /** A contact's key and certificate from the stand-in, and that contact added. */
    private KeyPair addContact(LocalCipherToolActivity activity, String id, String name) throws Exception {
        KeyPair keys = RsaCmsCipher.generateRsaKeyPair();
        AtomicReference<String> crt = new AtomicReference<>();
        viewModelOf(activity).getCaServiceApi().requestAppCert("app-" + name, id, MnemonicCodec.wordsFromIndices(id),
                RsaCmsCipher.createCsr(id, keys.getPublic(), keys.getPrivate()), new Callback<CaCertResponseBody>() {
                    @Override
                    public void onResponse(Call<CaCertResponseBody> call, Response<CaCertResponseBody> response) {
                        crt.set(response.body().getData().getCrt());
                    }

                    @Override
                    public void onFailure(Call<CaCertResponseBody> call, Throwable t) {
                        crt.set("");
                    }
                });
        waitFor(() -> crt.get() != null);
        Thread insert = new Thread(() -> activity.contactsDao.insert(
                new ContactEntity(MnemonicCodec.wordsFromIndices(id), name, crt.get())));
        insert.start();
        insert.join();
        return keys;
    }

    /** Encrypts "hello" in the tool for the receivers given by name, comma-separated; gives the code shown (as emoji, the default skin). */
    private String encryptFor(LocalCipherToolActivity activity, String receivers) {
        EventBus.getDefault().post(new VpimSelectContactsActivity.SelectedContactsEvent(receivers));
        EditText text = activity.findViewById(R.id.textEditText);
        text.setText("hello");
        activity.findViewById(R.id.encryptButton).performClick();
        waitFor(() -> !EmojiUtils.emojiToCode(text.getText().toString()).isEmpty());
        return EmojiUtils.emojiToCode(text.getText().toString());
    }

    @Test
    public void enrolmentStoresTheCertificateAndTheOwnContact() throws Exception {
        String id = enrol();
        X509Certificate cert = VpimUtils.Companion.getMyCertificate();
        assertNotNull(cert);
        assertEquals(id, VpimUtils.Companion.getCnInCert(cert));
        assertTrue(RsaCmsCipher.checkKeyPair(cert.getPublicKey(), VpimUtils.Companion.getMyPrivateKey()));
        LocalCipherToolActivity activity = cipherTool();
        AtomicReference<ContactEntity> me = new AtomicReference<>();
        waitFor(() -> {
            Thread find = new Thread(() -> me.set(activity.contactsDao.findByEmail(MnemonicCodec.wordsFromIndices(id))));
            find.start();
            try {
                find.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return me.get() != null;
        });
    }

    @Test
    public void aMessageForAContactDecryptsAsThatContact() throws Exception {
        enrol();
        LocalCipherToolActivity activity = cipherTool();
        KeyPair bob = addContact(activity, BOB, "Bob");
        String code = encryptFor(activity, MnemonicCodec.wordsFromIndices(BOB));

        String cms = viewModelOf(activity).getCaServiceApi().fetchShortContent(code, BOB);
        VpimUtils.VpimPlaint plain = VpimUtils.Companion.parseVpimPlaint(RsaCmsCipher.decryptCms(cms, bob.getPrivate()));
        assertEquals("hello", plain.getContent());
        assertEquals(VpimUtils.Companion.getMyCNMnemonic(), plain.getOriginator());
    }

    @Test
    public void aReceiverNotAddressedGetsNoContent() throws Exception {
        enrol();
        LocalCipherToolActivity activity = cipherTool();
        addContact(activity, BOB, "Bob");
        String code = encryptFor(activity, MnemonicCodec.wordsFromIndices(BOB));
        try {
            viewModelOf(activity).getCaServiceApi().fetchShortContent(code, "en_US:5-6-7-8");
            fail("content handed to a receiver not addressed");
        } catch (HttpException e) {
            assertEquals(400, e.code());
        }
    }

    @Test
    public void anExpiredMessageIsReportedAsExpired() throws Exception {
        enrol();
        String me = VpimUtils.Companion.getMyCNMnemonic();
        String json = VpimUtils.Companion.buildVpimJson(me, "old", System.currentTimeMillis() - 120_000, 1, "secret");
        String cms = RsaCmsCipher.encryptCms(json, Collections.singletonList(VpimUtils.Companion.getMyCertificate()));
        LocalCipherToolActivity activity = cipherTool();
        EditText text = activity.findViewById(R.id.textEditText);
        text.setText(cms);
        activity.findViewById(R.id.decryptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.vpim_message_expired), text.getText().toString());
    }

    @Test
    public void historyListsTheSentRecordUnderTheContact() throws Exception {
        enrol();
        LocalCipherToolActivity activity = cipherTool();
        addContact(activity, BOB, "Bob");
        encryptFor(activity, MnemonicCodec.wordsFromIndices(BOB));

        VpimHistoryActivity history = Robolectric.buildActivity(VpimHistoryActivity.class).setup().get();
        RecordListViewModel viewModel = ViewModelProviders.of(history, history.viewModelFactory)
                .get(RecordListViewModel.class);
        String bob = MnemonicCodec.wordsFromIndices(BOB);
        waitFor(() -> {
            for (RecordListViewModel.RecordWrapper wrapper : viewModel.getState().getValue().getRecords()) {
                if (wrapper.getName().equals(bob) && wrapper.getRecords().size() == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    private List<MessageEntity> sessionRecords(VpimSessionActivity session) {
        return ViewModelProviders.of(session, session.viewModelFactory).get(VpimSessionViewModel.class)
                .viewState().getValue().getRecords();
    }

    @Test
    public void aContactWhoseNameIsPartOfAnothersSeesNoneOfItsMessages() throws Exception {
        enrol();
        LocalCipherToolActivity activity = cipherTool();
        addContact(activity, BOB, "Bob");
        addContact(activity, "en_US:22-33-44", "Dan");
        encryptFor(activity, MnemonicCodec.wordsFromIndices(BOB));

        VpimSessionActivity danSession = Robolectric.buildActivity(VpimSessionActivity.class,
                VpimSessionActivity.Companion.createIntent(context, MnemonicCodec.wordsFromIndices("en_US:22-33-44")))
                .setup().get();
        VpimSessionViewModel viewModel = ViewModelProviders.of(danSession, danSession.viewModelFactory)
                .get(VpimSessionViewModel.class);
        waitFor(() -> !viewModel.viewState().getValue().isLoading());
        assertTrue(viewModel.viewState().getValue().getRecords().isEmpty());
    }

    @Test
    public void clearingASessionKeepsTheMessageInTheOtherReceiversSession() throws Exception {
        enrol();
        LocalCipherToolActivity activity = cipherTool();
        addContact(activity, BOB, "Bob");
        addContact(activity, CAROL, "Carol");
        String bob = MnemonicCodec.wordsFromIndices(BOB);
        String carol = MnemonicCodec.wordsFromIndices(CAROL);
        encryptFor(activity, bob + "," + carol);

        VpimSessionActivity bobSession = Robolectric.buildActivity(VpimSessionActivity.class,
                VpimSessionActivity.Companion.createIntent(context, bob)).setup().get();
        waitFor(() -> sessionRecords(bobSession).size() == 1);
        bobSession.findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.confirm).performClick();
        waitFor(() -> sessionRecords(bobSession).isEmpty());

        VpimSessionActivity carolSession = Robolectric.buildActivity(VpimSessionActivity.class,
                VpimSessionActivity.Companion.createIntent(context, carol)).setup().get();
        waitFor(() -> sessionRecords(carolSession).size() == 1);
        assertEquals(carol, sessionRecords(carolSession).get(0).getReceiver());
    }
}
