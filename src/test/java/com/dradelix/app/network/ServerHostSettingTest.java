package com.dradelix.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradelix.util.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The server-host setting sends the app's requests, as NetworkModule's client makes them, to a
 * server on this machine, signed for the host they name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerHostSettingTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
        server.shutdown();
    }

    @Test
    public void appRequestsReachThisMachine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkModule module = new NetworkModule();
        OkHttpClient client = module.provideOkHttpClient(
                context, module.provideApiRequestInterceptor(context), module.provideApiSignInterceptor(context));
        server.enqueue(new MockResponse().setBody("ok"));

        try (Response response = client.newCall(new Request.Builder()
                .url("https://ca.securevault.example/api/v1/ca/cert/vendor_ca_g1a?code=7").build()).execute()) {
            assertEquals("ok", response.body().string());
        }

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/ca/cert/vendor_ca_g1a?code=7", request.getPath());
        assertEquals("ca.securevault.example", request.getHeader("X-Forwarded-Host"));
        assertTrue(request.getHeader("Authorization").startsWith("EAM "));
        assertEquals("ws://127.0.0.1:" + server.getPort() + "/api/v2/im/websocket",
                NetworkUtils.mapServerUrl("wss://im-channel.example/api/v2/im/websocket"));
    }
}
