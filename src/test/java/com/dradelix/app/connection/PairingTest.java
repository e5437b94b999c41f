package com.dradelix.app.connection;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.bind.api.BindService;
import com.dradelix.app.bind.model.db.BindDatabase;
import com.dradelix.app.bind.model.entity.BindEntity;
import com.dradelix.app.connection.message.MessageFactory;
import com.dradelix.app.global.AppPreferencesKtKt;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.autologin.cookie.Cookie;
import com.dradelix.app.network.ServerHostInterceptor;
import com.dradelix.stubs.im.ImPeer;
import com.dradelix.stubs.im.ImServer;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.crypto.AesCipher;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The browser extension through the IM stand-in: the app's socket pairs with a stand-in extension
 * (the binding is stored with the extension's hmacKey), and answers its copy-password request. The
 * app's id is the one the app gave itself, as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private static final String EXTENSION_ID = "ext-1";
    private static final String AES_KEY = "aes-secret-of-the-qr";
    private static final String HMAC_KEY = "hmac-of-the-extension";
    private static final String VAULT_KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";

    private final ImServer server = new ImServer();
    private ImPeer extension;
    private WebSocket socket;
    private ServiceController<WebSocketService> service;
    private String mobileId;

    @Before
    public void setUp() throws Exception {
        int port = server.start(0);
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + port);
        mobileId = AppPreferencesKtKt.getAppId(RuntimeEnvironment.getApplication());
        extension = new ImPeer("127.0.0.1:" + port, EXTENSION_ID);
        extension.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (socket != null) {
            socket.cancel();
        }
        if (service != null) {
            service.destroy();
        }
        // the bind database outlives the test: its bindings are cleared, off the main thread as Room wants
        Thread clear = new Thread(() -> BindDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication())
                .getBindDao().clear());
        clear.start();
        clear.join();
        extension.close();
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
    }

    private BindManager bindManager;
    private MessageManager manager;

    private BindManager newBindManager(Context context) {
        BindService bindService = new Retrofit.Builder().baseUrl("https://im-api.service.example/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build().create(BindService.class);
        return new BindManager(new BindApi(bindService), context);
    }

    /** Runs the handshake on a socket of the test's own, with the extension playing its part. */
    private void pair() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        bindManager = newBindManager(context);
        long now = System.currentTimeMillis();
        bindManager.saveEntity(new BindEntity(mobileId, EXTENSION_ID, "init", "UA", AES_KEY, "",
                mobileId + EXTENSION_ID, now, now));

        WebSocketService.ServiceHandler handler = new WebSocketService.ServiceHandler(new WebSocketService());
        manager = new MessageManager(context, new Gson(), bindManager, handler);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerHostInterceptor()).build();
        socket = client.newWebSocket(new Request.Builder()
                .url("wss://im-channel.example/api/v2/im/websocket").build(), manager);
        answerAsExtension();
    }

    /** The extension's part of the handshake: it gets the bind request and answers it. */
    private void answerAsExtension() throws Exception {
        // the app asks the server for a challenge, then asks the extension to pair
        JsonObject bind = extension.receive(10_000);
        assertNotNull("no bind request reached the extension", bind);
        assertEquals(mobileId, bind.get("from").getAsString());
        JsonObject msg = new JsonParser().parse(bind.get("msg").getAsString()).getAsJsonObject();
        assertEquals("bind", msg.get("action").getAsString());
        JsonObject data = msg.getAsJsonObject("data");
        JsonObject proof = new JsonParser().parse(
                AesCipher.decryptAes(AES_KEY, data.get("content").getAsString())).getAsJsonObject();
        assertEquals(data.get("challenge").getAsString(), proof.get("challenge").getAsString());

        // the extension answers with its hmacKey, sealed under the QR's aesKey
        JsonObject answer = new JsonObject();
        answer.addProperty("content", AesCipher.encryptAes(AES_KEY, "{\"hmacKey\":\"" + HMAC_KEY + "\"}"));
        extension.send(mobileId, bind.get("id").getAsString(), "bind", answer);

        JsonObject confirm = extension.receive(10_000);
        assertNotNull("no confirmation reached the extension", confirm);
        assertEquals("bindConfirm", new JsonParser().parse(confirm.get("msg").getAsString())
                .getAsJsonObject().get("action").getAsString());
    }

    private BindEntity awaitBinding() throws InterruptedException {
        BindEntity bound = null;
        for (int i = 0; i < 100 && bound == null; i++) {
            bound = bindManager.defaultBind();
            if (bound == null) {
                Thread.sleep(50);
            }
        }
        return bound;
    }

    @Test
    public void pairingFromAFreshInstallRegistersTheKeyAndStoresTheBinding() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        bindManager = newBindManager(context);
        // the bind screen's "connect" starts WebSocketService with the QR's bind info
        bindManager.bind(context, "{\"aesKey\":\"" + AES_KEY + "\",\"extensionId\":\"" + EXTENSION_ID
                + "\",\"userAgent\":\"UA\"}");
        service = Robolectric.buildService(WebSocketService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        answerAsExtension();

        assertTrue(server.isPaired(mobileId, EXTENSION_ID));
        waitFor(() -> server.publicKey(mobileId) != null);
        BindEntity bound = awaitBinding();
        assertNotNull("the binding was not stored", bound);
        assertEquals("bind", bound.getBindState());
        assertEquals(HMAC_KEY, bound.getHmacKey());
        assertTrue(bindManager.isBound());
    }

    /** A new vault, open, holding the entry Mail (ann / pw1). */
    private VaultDatabaseManager openVaultWithOneEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VaultDatabaseManager vault = VaultDatabaseManager.getInstance();
        String path = DatabaseLocations.getDatabasePath(context);
        run(r -> vault.createDatabaseAsync(path, VAULT_KEY, r));
        run(r -> vault.open(context, path, VAULT_KEY, r));
        run(r -> vault.addEntryAsync(
                vault.buildEntryFields("Mail", "https://mail.example", "ann", "pw1", "", "", ""), r));
        return vault;
    }

    @Test
    public void copyPasswordRequestAnsweredWithConsentReachesTheExtension() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VaultDatabaseManager vault = openVaultWithOneEntry();
        String uuid = vault.getPasswordEntries().get(0).getUUID().toString();
        try {
            pair();
            assertNotNull(awaitBinding());

            // the extension asks for the password of the entry
            JsonObject request = new JsonObject();
            request.addProperty("uuid", uuid);
            String requestId = extension.send(mobileId, null, "copyPassword",
                    MessageFactory.INSTANCE.seal(request, AES_KEY, HMAC_KEY));
            NotificationManager notifications =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = null;
            for (int i = 0; i < 100 && shown == null; i++) {
                shown = shadowOf(notifications).getNotification(201);
                if (shown == null) {
                    Thread.sleep(50);
                }
            }
            assertNotNull("no copy-password notification", shown);

            // the user consents: the service answers the request with the password
            manager.sendSession(requestId, uuid);
            JsonObject reply = extension.receive(10_000);
            assertNotNull("no password reached the extension", reply);
            assertEquals(requestId, reply.get("id").getAsString());
            JsonObject msg = new JsonParser().parse(reply.get("msg").getAsString()).getAsJsonObject();
            assertEquals("copyPassword", msg.get("action").getAsString());
            JsonObject opened = MessageFactory.INSTANCE.open(msg.get("data"), AES_KEY, HMAC_KEY).getAsJsonObject();
            assertEquals("pw1", opened.get("password").getAsString());
            assertEquals("ann", opened.get("username").getAsString());
        } finally {
            vault.reset();
        }
    }

    @Test
    public void aNewPairingGetsNoEntriesBeforeItIsConfirmed() throws Exception {
        VaultDatabaseManager vault = openVaultWithOneEntry();
        try {
            pair();
            assertNotNull(awaitBinding());
            // the binding is removed while the socket is down, so the server still pairs the two;
            // the extension's QR is scanned again and a new pairing starts
            bindManager.unbind();
            assertNull(bindManager.defaultBind());
            long now = System.currentTimeMillis();
            bindManager.saveEntity(new BindEntity(mobileId, EXTENSION_ID, "init", "UA", AES_KEY, "",
                    mobileId + EXTENSION_ID, now, now));

            extension.send(mobileId, null, "passwordList", MessageFactory.INSTANCE.seal(new JsonObject(), AES_KEY, ""));
            assertNull("the entries reached an unconfirmed pairing", extension.receive(3_000));
        } finally {
            vault.reset();
        }
    }

    @Test
    public void cookiesOfTheLoggedInPageReachTheBrowser() throws Exception {
        pair();
        assertNotNull(awaitBinding());
        Cookie cookie = new Cookie("", "sid", "s3cr3t", ".mail.example", "/", true, true, null, "0", "no_restriction");
        boolean[] failed = new boolean[1];
        bindManager.bindCookies("https://mail.example/", Collections.singletonList(cookie),
                () -> { failed[0] = true; return Unit.INSTANCE; }, () -> Unit.INSTANCE, false);
        assertFalse(failed[0]);

        // WebSocketService gets the page and its cookies, and hands them to its socket
        Intent connect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(connect);
        manager.startRequest(connect.getStringExtra("extra_url"), connect.getStringExtra("extra_cookies"));

        JsonObject frame = extension.receive(10_000);
        assertNotNull("the cookies did not reach the extension", frame);
        JsonObject msg = new JsonParser().parse(frame.get("msg").getAsString()).getAsJsonObject();
        assertEquals("autoLogin", msg.get("action").getAsString());
        JsonObject data = MessageFactory.INSTANCE.open(msg.get("data"), AES_KEY, HMAC_KEY).getAsJsonObject();
        assertEquals("https://mail.example/", data.get("url").getAsString());
        JsonObject sent = data.getAsJsonArray("cookies").get(0).getAsJsonObject();
        assertEquals("sid", sent.get("name").getAsString());
        assertEquals("s3cr3t", sent.get("value").getAsString());
        assertEquals(".mail.example", sent.get("domain").getAsString());
    }
}
