package com.dradelix.app.global.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradelix.app.global.AppPreferencesKtKt;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The request signature: for the CA and IM hosts a Date header and
 * "Authorization: EAM appId:Base64(hex(HMAC-SHA1("METHOD path\nappId\ndate")))", the path
 * URL-decoded and without its query; for other hosts nothing. The appId is the one the app gave
 * itself at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthInterceptorTest {

    private Context context;
    private String appId;
    private Request sent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        appId = AppPreferencesKtKt.getAppId(context);
    }

    /** Sends the request through AuthInterceptor and keeps what would go on the wire. */
    private void send(Request request) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(context))
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        client.newCall(request).execute().close();
    }

    @Test
    public void signsRequestsForAllowedHost() throws Exception {
        send(new Request.Builder()
                .url("https://im-api.securevault.example/api/v2/im/public%20Key?x=1")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .build());

        String date = sent.header("Date");
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(date, format.format(format.parse(date)));

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("<HMAC_SECRET>".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] hmac = mac.doFinal(("POST /api/v2/im/public Key\n" + appId + "\n" + date).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac) {
            hex.append(String.format("%02x", b));
        }
        String signature = Base64.toBase64String(hex.toString().getBytes(StandardCharsets.US_ASCII));
        assertEquals("EAM " + appId + ":" + signature, sent.header("Authorization"));
    }

    @Test
    public void leavesOtherHostsUnsigned() throws Exception {
        send(new Request.Builder().url("https://search.backend.example/api/v1/im/message").build());

        assertNull(sent.header("Authorization"));
        assertNull(sent.header("Date"));
    }
}
