package com.dradelix.app.vault.contacts;

import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradelix.app.R;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.global.di.DatabaseModule;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.ContactEntity;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.GroupEntity;
import com.dradelix.stubs.ca.CaServer;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.mnemonic.MnemonicCodec;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Contacts and groups: a contact is added by its id with the certificate the CA stand-in issued
 * (and refused when the chain ends at another root), and a group is created, renamed and loses a
 * deleted member.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndGroupsTest {

    private static final String CN = "en_US:1-2-3-4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CaServer ca;
    private int port;
    private ViewModelFactory factory;
    private ContactDao contactDao;
    private GroupDao groupDao;

    @Before
    public void setUp() {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        factory = activity.viewModelFactory;
        contactDao = activity.contactsDao;
        groupDao = factory.create(ContactsViewModel.class).getGroupsDao();
    }

    @After
    public void tearDown() {
        if (ca != null) {
            ca.stop();
        }
    }

    /** Room refuses queries on the main thread, which the test runs on. */
    private static <T> T io(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            executor.shutdown();
        }
    }

    private static String pem(Object o) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(o);
        }
        return out.toString();
    }

    /** Starts the CA stand-in on dataDir and has it issue a certificate for CN; returns the id words. */
    private String issueOn(File dataDir) throws Exception {
        ca = new CaServer(dataDir);
        port = ca.start(0);
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + port);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String csr = pem(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=" + CN), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        String words = MnemonicCodec.wordsFromIndices(CN);
        JsonObject body = new JsonObject();
        body.addProperty("cn", CN);
        body.addProperty("cnName", words);
        body.addProperty("csr", csr);
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/api/v1/ca/cert")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string(), response.isSuccessful());
        }
        return words;
    }

    private AddContactViewModel.AddContactEvent add(String id, String alias) {
        AddContactViewModel viewModel = factory.create(AddContactViewModel.class);
        viewModel.startEditing(id, alias);
        viewModel.save();
        waitFor(() -> viewModel.getEvents().getValue() != null);
        return viewModel.getEvents().getValue();
    }

    @Test
    public void aContactWithTheCertificateTheCaIssuedIsAddedAndListed() throws Exception {
        String words = issueOn(folder.newFolder("ca"));

        assertEquals(AddContactViewModel.AddContactEvent.SuccessEvent.INSTANCE, add(words, "Ann"));

        ContactsViewModel contacts = factory.create(ContactsViewModel.class);
        waitFor(() -> contacts.getViewState().getValue().getContacts().size() == 1);
        ContactEntity listed = contacts.getViewState().getValue().getContacts().get(0);
        assertEquals(words, listed.getEmail());
        assertEquals("Ann", listed.getAlias());
    }

    @Test
    public void aCertificateFromAnotherRootIsRefused() throws Exception {
        // the CA's intermediate is a self-signed CA of its own, not one under the bundled root
        File dataDir = folder.newFolder("other");
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=Other Root");
        String cert = pem(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(0),
                new Date(System.currentTimeMillis() + 86_400_000L * 365), name, keys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        Files.write(new File(dataDir, "intermediate-ca.pem").toPath(), cert.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dataDir, "intermediate-ca.key.pem").toPath(), pem(keys).getBytes(StandardCharsets.UTF_8));
        String words = issueOn(dataDir);

        assertEquals(AddContactViewModel.AddContactEvent.ErrorEvent.INSTANCE, add(words, "Eve"));
        assertNull(io(() -> contactDao.findByEmail(words)));
    }

    @Test
    public void aContactThatCannotBeStoredIsReportedAsAnError() throws Exception {
        String words = issueOn(folder.newFolder("ca"));
        io(() -> contactDao.getAll());
        String path = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseModule.DATABASE_NAME).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            // the storage refuses every new contact
            db.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON contacts BEGIN SELECT RAISE(ABORT, 'full'); END");
        }

        assertEquals(AddContactViewModel.AddContactEvent.ErrorEvent.INSTANCE, add(words, "Ann"));
    }

    @Test
    public void anUnknownIdIsRefusedAsABadRequest() throws Exception {
        issueOn(folder.newFolder("ca"));

        assertEquals(AddContactViewModel.AddContactEvent.BadRequestEvent.INSTANCE, add("NoSuchId", ""));
        assertTrue(io(() -> contactDao.getAll()).isEmpty());
    }

    @Test
    public void aGroupIsCreatedRenamedAndLosesADeletedMember() throws Exception {
        io(() -> {
            contactDao.insert(new ContactEntity("ann", "Ann", "cert-a"));
            contactDao.insert(new ContactEntity("bob", "Bob", "cert-b"));
            return null;
        });

        // create: pick both contacts, as GroupEditActivity does for a new group
        GroupEditViewModel edit = factory.create(GroupEditViewModel.class);
        edit.loadGroupContacts("", "");
        for (GroupEditViewModel.ContactSelectData data : edit.getViewState().getValue().getContacts()) {
            data.setSelected(true);
            edit.onContactToggled(data);
        }
        assertEquals(2, edit.getSelectedCount());
        edit.saveGroupContacts("team", "ann,bob");
        waitFor(() -> edit.getEvents().getValue() == GroupEditViewModel.ViewEvent.Saved.INSTANCE);

        // rename
        GroupEditViewModel rename = factory.create(GroupEditViewModel.class);
        rename.loadGroupContacts("team", "");
        assertEquals(2, rename.getSelectedCount());
        rename.saveGroupContacts("crew", "ann,bob");
        waitFor(() -> rename.getEvents().getValue() == GroupEditViewModel.ViewEvent.Saved.INSTANCE);
        assertNull(io(() -> groupDao.findByName("team")));
        assertEquals("ann,bob", io(() -> groupDao.findByName("crew")).getContacts());

        // delete a member contact
        ContactEditActivity.ContactEditViewModel contactEdit =
                factory.create(ContactEditActivity.ContactEditViewModel.class);
        contactEdit.loadContact("ann");
        waitFor(() -> contactEdit.getState().getValue().getContactEntity() != null);
        contactEdit.deleteContact();
        waitFor(() -> contactEdit.getState().getValue().getFinishDelete());

        assertNull(io(() -> contactDao.findByEmail("ann")));
        List<GroupEntity> groups = io(() -> groupDao.getAll());
        assertEquals(1, groups.size());
        assertEquals("bob", groups.get(0).getContacts());
    }

    @Test
    public void aGroupWithNoMemberLeftShowsNoCount() {
        GroupListAdapter adapter = new GroupListAdapter();
        adapter.setItems(new ArrayList<>(Arrays.asList(new GroupEntity("crew", "bob"), new GroupEntity("empty", ""))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] labels = new String[2];
        for (int i = 0; i < 2; i++) {
            GroupListAdapter.GroupViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            labels[i] = ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString();
        }
        assertEquals("crew (1)", labels[0]);
        assertEquals("empty ", labels[1]);
    }
}
