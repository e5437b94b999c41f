package com.dradelix.app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.dradelix.app.R;
import com.dradelix.app.bind.BindIntroduceActivity;
import com.dradelix.app.bind.model.db.BindDatabase;
import com.dradelix.app.bind.model.entity.BindEntity;
import com.dradelix.app.connection.message.MessageFactory;
import com.dradelix.app.qrscan.camera.OpenedCamera;
import com.dradelix.app.settings.ImportPasswordActivity;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.contacts.AddContactActivity;
import com.dradelix.app.vault.password.otp.OtpSelectPasswordActivity;
import com.dradelix.stubs.im.ImPeer;
import com.dradelix.stubs.im.ImServer;
import com.dradelix.util.NetworkUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;


/**
 * A QR image picked from the gallery is decoded with zxing and each kind goes to its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks an image holding a QR code of the text; gives the screen the scan started. */
    private Intent scan(CaptureActivity activity, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return awaitStart(activity);
    }

    /** Waits until the screen starts another or finishes; gives what it started. */
    private Intent awaitStart(CaptureActivity activity) throws Exception {
        Intent started = null;
        long end = System.currentTimeMillis() + 60_000;
        while (started == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        return started;
    }

    private CaptureActivity capture() {
        return Robolectric.buildActivity(CaptureActivity.class, CaptureActivity.createNormalIntent(app))
                .setup().get();
    }

    @Test
    public void bindQrOpensPairing() throws Exception {
        Intent started = scan(capture(),
                "https://www.app.example/?type=bind&version=2&p_version=1.2.0&id=ext-1&aesKey=k1");
        assertNotNull("the bind QR opened nothing", started);
        assertEquals(BindIntroduceActivity.class.getName(), started.getComponent().getClassName());
        String info = started.getStringExtra("extra_bind_info");
        assertTrue(info, info.contains("\"id\":\"ext-1\"") && info.contains("\"aesKey\":\"k1\""));
    }

    @Test
    public void bindQrOfAnOldExtensionOpensNoPairing() throws Exception {
        CaptureActivity activity = capture();
        assertNull(scan(activity, "https://www.app.example/?type=bind&version=1&p_version=0.9&id=ext-1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraFrameWithAQrCodeIsDecodedAndRouted() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity activity = capture();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        OpenedCamera opened = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
        Camera.Size size = opened.getCamera().getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode("https://www.app.example/?type=contact&cn=QW5uIExlZQ==",
                BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(opened.getCamera()).invokePreviewCallback(frame);

        Intent started = awaitStart(activity);
        assertNotNull("the camera frame opened nothing", started);
        assertEquals(AddContactActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void contactQrOpensAddContactWithTheName() throws Exception {
        Intent started = scan(capture(), "https://www.app.example/?type=contact&cn=QW5uIExlZQ==");
        assertNotNull("the contact QR opened nothing", started);
        assertEquals(AddContactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ann Lee", started.getStringExtra("extra_cn"));
    }

    @Test
    public void contactQrWithAParameterWithoutValueOpensAddContact() throws Exception {
        Intent started = scan(capture(), "https://www.app.example/?type=contact&cn=QW5uIExlZQ==&share");
        assertNotNull("the contact QR opened nothing", started);
        assertEquals(AddContactActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void oneTimeCodeQrOpensThePasswordChoice() throws Exception {
        new SharedPrefsSettings(app).setBackupIdVerified(true);
        Intent started = scan(capture(), "otpauth://totp/Mail:ann?secret=JBSWY3DPEHPK3PXP&issuer=Mail");
        assertNotNull("the one-time code QR opened nothing", started);
        assertEquals(OtpSelectPasswordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("extra_otp").contains("JBSWY3DPEHPK3PXP"));
    }

    @Test
    public void importPasswordQrOpensTheImportOfTheBoundExtension() throws Exception {
        ImServer server = new ImServer();
        int port = server.start(0);
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + port);
        ImPeer extension = new ImPeer("127.0.0.1:" + port, "ext-1");
        BindDatabase database = BindDatabase.Companion.getDatabase(app);
        try {
            Thread bind = new Thread(() -> database.getBindDao().insert(
                    new BindEntity("mobile-1", "ext-1", "bind", "UA", "aes-1", "hmac-1", "mobile-1ext-1", 1L, 1L)));
            bind.start();
            bind.join();
            JsonObject entries = new JsonObject();
            entries.addProperty("title", "Mail");
            String id = extension.postMessage("mobile-1", "importPassword",
                    MessageFactory.INSTANCE.seal(entries, "aes-1", "hmac-1"));

            Intent started = scan(capture(), "https://www.app.example/?type=importPassword&id=" + id);
            assertNotNull("the import QR opened nothing", started);
            assertEquals(ImportPasswordActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(id, started.getStringExtra("extra_session_id"));
            assertTrue(started.getStringExtra("extra_data").contains("Mail"));
        } finally {
            Thread clear = new Thread(() -> database.getBindDao().clear());
            clear.start();
            clear.join();
            extension.close();
            server.stop();
            System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
        }
    }
}
