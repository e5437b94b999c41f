package com.dradelix.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.bind.api.BindService;
import com.dradelix.app.bind.model.entity.BindEntity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Pairing with the browser extension through the IM stand-in: the app's socket runs the handshake
 * with a stand-in extension, and the binding is stored with the extension's hmacKey.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private static final String MOBILE_ID = "mobile-1";
    private static final String EXTENSION_ID = "ext-1";
    private static final String AES_KEY = "aes-secret-of-the-qr";

    private final ImServer server = new ImServer();
    private ImPeer extension;
    private WebSocket socket;

    @Before
    public void setUp() throws Exception {
        int port = server.start(0);
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + port);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("appid", MOBILE_ID).commit();
        extension = new ImPeer("127.0.0.1:" + port, EXTENSION_ID);
        extension.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (socket != null) {
            socket.cancel();
        }
        extension.close();
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
    }

    @Test
    public void pairingWithTheExtensionStoresTheBinding() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BindService bindService = new Retrofit.Builder().baseUrl("https://im-api.service.example/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build().create(BindService.class);
        BindManager bindManager = new BindManager(new BindApi(bindService), context);
        long now = System.currentTimeMillis();
        bindManager.saveEntity(new BindEntity(MOBILE_ID, EXTENSION_ID, "init", "UA", AES_KEY, "",
                MOBILE_ID + EXTENSION_ID, now, now));

        WebSocketService.ServiceHandler handler = new WebSocketService.ServiceHandler(new WebSocketService());
        MessageManager manager = new MessageManager(context, new Gson(), bindManager, handler);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerHostInterceptor()).build();
        socket = client.newWebSocket(new Request.Builder()
                .url("wss://im-channel.example/api/v2/im/websocket").build(), manager);

        // the app asks the server for a challenge, then asks the extension to pair
        JsonObject bind = extension.receive(10_000);
        assertNotNull("no bind request reached the extension", bind);
        assertEquals(MOBILE_ID, bind.get("from").getAsString());
        JsonObject msg = new JsonParser().parse(bind.get("msg").getAsString()).getAsJsonObject();
        assertEquals("bind", msg.get("action").getAsString());
        JsonObject data = msg.getAsJsonObject("data");
        JsonObject proof = new JsonParser().parse(
                AesCipher.decryptAes(AES_KEY, data.get("content").getAsString())).getAsJsonObject();
        assertEquals(data.get("challenge").getAsString(), proof.get("challenge").getAsString());

        // the extension answers with its hmacKey, sealed under the QR's aesKey
        JsonObject answer = new JsonObject();
        answer.addProperty("content", AesCipher.encryptAes(AES_KEY, "{\"hmacKey\":\"hmac-of-the-extension\"}"));
        extension.send(MOBILE_ID, bind.get("id").getAsString(), "bind", answer);

        JsonObject confirm = extension.receive(10_000);
        assertNotNull("no confirmation reached the extension", confirm);
        assertEquals("bindConfirm", new JsonParser().parse(confirm.get("msg").getAsString())
                .getAsJsonObject().get("action").getAsString());
        assertTrue(server.isPaired(MOBILE_ID, EXTENSION_ID));

        BindEntity bound = null;
        for (int i = 0; i < 100 && bound == null; i++) {
            bound = bindManager.defaultBind();
            if (bound == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the binding was not stored", bound);
        assertEquals("bind", bound.getBindState());
        assertEquals("hmac-of-the-extension", bound.getHmacKey());
        assertTrue(bindManager.isBound());
        assertTrue(manager.isConnected());
    }
}
