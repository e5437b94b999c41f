/*
 * Runs a QR scanning screen that decodes codes either from the live camera preview or from a
 * picked gallery image, and then acts on them by the "type" field that QrCodeParser extracts.
 * onResume creates a new CameraManager and starts the camera at once if a surface already exists;
 * otherwise it registers for SurfaceHolder callbacks, and surfaceCreated starts it. Opening the
 * camera creates a CaptureActivityHandler, and onPause quits that handler and closes the camera.
 * Gallery images are decoded on an RxJava io thread with the same decode hints, and the result
 * comes back to handleResult on the main thread. handleResult routes bind, importPassword, contact
 * and OTP codes to other screens, and shows an error dialog with a retry option for anything else.
 */
package com.dradelix.app.qrscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dradelix.app.R;
import com.dradelix.app.bind.BindIntroduceActivity;
import com.dradelix.app.global.BaseActivity;
import com.dradelix.app.global.EventTracker;
import com.dradelix.app.global.ui.CommonDialogs;
import com.dradelix.app.push.PushManager;
import com.dradelix.app.qrscan.camera.CameraManager;
import com.dradelix.app.qrscan.capture.CaptureSession;
import com.dradelix.app.qrscan.capture.CaptureSessionFactory;
import com.dradelix.app.qrscan.encoding.ImageFiles;
import com.dradelix.app.qrscan.encoding.QrCodeParser;
import com.dradelix.app.settings.AboutActivity;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.contacts.AddContactActivity;
import com.dradelix.app.vault.password.otp.OtpSelectPasswordActivity;
import com.dradelix.otp.AuthInfo;
import com.dradelix.otp.OtpParseException;
import com.dradelix.util.AppSettingsOpener;
import com.dradelix.util.StatusBarUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;
import kotlin.Unit;
import permissions.dispatcher.PermissionRequest;
import timber.log.Timber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans QR codes from the camera or from a picked image and handles them by their type.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";

    /**
     * Set to true by the first surfaceCreated and reset by surfaceDestroyed. onResume uses it to
     * choose between starting the camera now and waiting for the surface callback.
     */
    private boolean hasSurfaceCallback;
    private CameraManager cameraManager;
    /**
     * Null whenever the camera is not open. initCamera creates it and onPause quits it, so callers
     * of getHandler must allow for null.
     */
    private CaptureActivityHandler handler;
    /**
     * Holds a decode result while no handler exists; decodeOrStoreSavedBitmap sends it once
     * initCamera has created the handler.
     */
    private Result lastDecodeResult;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    /**
     * Built once in onCreate and shared by gallery decoding and by getDecodeHints callers, who
     * receive this same map.
     */
    private Map<DecodeHintType, Object> decodeHints;
    /**
     * Non-null from handleResult until showViewfinder clears it; while set, the back key restarts
     * the preview instead of leaving the screen.
     */
    private Result resultToShow;

    private ViewfinderView viewfinderView;
    private QrCodeParser resultParser = new QrCodeParser();
    /**
     * Taken from the "extra_from" extra. It is null when started through createEditOtpIntent, and
     * the bind path replaces null with an empty string.
     */
    private String fromSource;
    /**
     * When true, a scanned OTP is returned to the caller through setResult instead of opening the
     * password selection screen.
     */
    private boolean isEditOtp = false;

    @Inject
    PushManager pushManager;

    private SettingsPrefs settingsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsManager = new SharedPrefsSettings(this);
        StatusBarUtils.setTranslucent(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);

        // Looks up the platform's status bar height resource. If the identifier is not found it is
        // 0, and getDimensionPixelSize then throws Resources.NotFoundException.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        ConstraintLayout.LayoutParams layoutParams =
            (ConstraintLayout.LayoutParams) findViewById(R.id.qrToolbar).getLayoutParams();
        // Pushes the toolbar below the translucent status bar set a few lines above, so the two do
        // not overlap.
        layoutParams.topMargin = statusBarHeight;
        findViewById(R.id.toolbarLeft).setOnClickListener(this::cancel);
        findViewById(R.id.toolbarRight).setOnClickListener(this::onRightClick);

        hasSurfaceCallback = false;

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        isEditOtp = getIntent().getBooleanExtra("extra_edit_otp", false);

        fromSource = getIntent().getStringExtra("extra_from");

        decodeHints = new HashMap<>();
        // Decoding is limited to QR codes, read as UTF-8, with ZXing's slower but more thorough
        // TRY_HARDER search.
        decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

        // Passing false applies the XML defaults only the first time, so values the user has
        // already saved are left alone.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    private void cancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onRightClick(View v) {
        // Goes through the generated PermissionsDispatcher helper instead of calling pickImage
        // directly, so the storage permission is checked first.
        CaptureActivityPermissionsDispatcher.pickImageWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh CameraManager is made on every resume because onPause closed the previous one
        // with closeDriver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // The handler is recreated in initCamera once the camera opens. Until then, decoded
        // results are parked in lastDecodeResult.
        handler = null;
        resultToShow = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // By default the orientation is locked to whatever the display shows now; turning the
        // preference off forces sensor landscape.
        if (prefs.getBoolean("preferences_orientation", true)) {
            setRequestedOrientation(computeOrientation());
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        showViewfinder();

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, no new surfaceCreated will arrive, so the camera has
        // to be started here.
        if (hasSurfaceCallback) {
            initCameraAsync(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler is quit and cleared before the camera closes. From then on,
        // decodeOrStoreSavedBitmap parks results instead of sending them to a stopped handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();

        // The callback stays registered while a surface exists, so that surfaceDestroyed can still
        // clear the flag. It is removed only if the surface was never created.
        if (!hasSurfaceCallback) {
            SurfaceView surfaceView = findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Without a handler, the given result replaces any parked one, including with null. With a
     * handler, a non-null result replaces the parked one, and whatever is parked is sent as
     * decode_succeeded and then cleared. initCamera calls this with two nulls just to flush a
     * result parked while the camera was closed.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            lastDecodeResult = result;
        } else {
            if (result != null) {
                lastDecodeResult = result;
            }
            if (lastDecodeResult != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, lastDecodeResult);
                handler.sendMessage(message);
            }
            lastDecodeResult = null;
        }
    }

    void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1001 is the one onActivityResult checks to tell a gallery pick from other
        // results.
        startActivityForResult(intent, 1001);
    }

    void onStoragePermissionDenied() {
        ToastsKt.toast(this, "storage permission denied");
    }

    void showPermissionDialog() {
        new MaterialDialog.Builder(this).content(R.string.manual_grant_permission)
            .negativeText(R.string.cancel)
            .positiveText(R.string.go_setting)
            .onPositive((dialog, action) -> {
                try {
                    // If the settings screen cannot be opened, the error is printed and reported
                    // to Sentry; the user gets no further feedback.
                    new AppSettingsOpener(this).openAppSettings();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                }
            })
            .show();
    }

    void runCallback(PermissionRequest cb) {
        // Continues the permission request at once, without showing any rationale first.
        cb.proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher so that it can call the matching granted
        // or denied method.
        CaptureActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public static Intent createNormalIntent(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // This value ends up as the source argument passed to BindIntroduceActivity when a bind
        // code is scanned.
        intent.putExtra("extra_from", "from_normal_bind");
        return intent;
    }

    public static Intent createEditOtpIntent(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // Turns on edit mode, so handleOtpResult returns the OTP string to the caller instead of
        // starting a new screen.
        intent.putExtra("extra_edit_otp", true);
        return intent;
    }

    public Handler getHandler() {
        return handler;
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Maps the current display rotation to a fixed orientation to lock. For example, a landscape
     * configuration at ROTATION_270 gives REVERSE_LANDSCAPE, and a portrait configuration at
     * ROTATION_180 gives REVERSE_PORTRAIT.
     */
    private int computeOrientation() {
        WindowManager windowManager = getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back only stays on this screen while a result is showing; otherwise it falls
                // through to the default handling.
                if (resultToShow != null) {
                    restartPreview(0);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            // Use volume up/down to turn the light on/off
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys are consumed here, so while this screen is in front they switch the
                // torch and do not change the volume.
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri uri = intent.getData();

                // The decode runs on an io thread and its result is delivered on the main thread.
                // Any exception thrown inside decodeQrFromUri, such as one from reading the file,
                // reaches onDecodeError as well.
                Observable.<Result>create(emitter -> decodeQrFromUri(uri, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleDecodeResult, this::onDecodeError);
            }
        }
    }

    private void decodeQrFromUri(Uri uri, ObservableEmitter<Result> emitter) throws Exception {
        // Turns the content URI into a file path and loads it as a bitmap; decodeQrCode handles a
        // null bitmap by returning null.
        String path = ImageFiles.getPathFromUri(this, uri);
        Bitmap bitmap = ImageFiles.decodeBitmapFile(path);
        Result result = decodeQrCode(bitmap, decodeHints);
        if (result != null) {
            emitter.onNext(result);
        } else {
            // A missing code is reported as an error, so the user sees the same dialog as for a
            // failed image load.
            emitter.onError(new IllegalArgumentException("do not find QR code"));
        }
    }

    private void handleDecodeResult(Result result) throws Exception {
        handleResult(result, false);
    }

    private void onDecodeError(Throwable t) throws Exception {
        // Every failure, whatever its cause, shows the same message with a retry button.
        showErrorDialog(getString(R.string.error_qr_decode_bitmap));
    }

    private static Result decodeQrCode(Bitmap bitmap, Map<DecodeHintType, Object> hints) {
        if (bitmap == null) {
            return null;
        }
        bitmap = downscaleBitmap(bitmap);

        // The pixels are copied as packed ARGB ints into one array of width times height, for
        // example 120000 entries for a 400x300 image. ZXing then turns them into luminance values
        // for binarizing.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Shrinks bitmaps larger than about 400x400 pixels before decoding.
    private static Bitmap downscaleBitmap(Bitmap bitmap) {
        final int SIZE_LIMIT = 400 * 400;
        if (bitmap != null) {
            // Integer division sets the area ratio. A 1200x1600 image gives 1,920,000 / 160,000 =
            // 12, so both sides are scaled by 1/sqrt(12), about 0.289, to roughly 346x462. Any
            // area below 320,000 pixels gives a ratio of 0 or 1 and the image is left as it is.
            int sizeReduction = (bitmap.getWidth() * bitmap.getHeight()) / SIZE_LIMIT;
            if (sizeReduction > 1) {
                Matrix matrix = new Matrix();
                matrix.postScale((float) (1 / Math.sqrt(sizeReduction)),
                                 (float) (1 / Math.sqrt(sizeReduction)));
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                           bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged and still passed on. initCamera then throws
        // IllegalStateException inside the posted task.
        if (holder == null) {
            Timber.e("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first callback starts the camera; later ones, before surfaceDestroyed, are
        // ignored.
        if (!hasSurfaceCallback) {
            hasSurfaceCallback = true;
            initCameraAsync(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surfaceCreated instead of
        // opening the camera on a surface that is gone.
        hasSurfaceCallback = false;
    }

    public void handleResult(Result result, boolean history) {
        // Counts the scan as activity for the inactivity timer.
        inactivityTimer.onActivity();
        resultToShow = result;
        CaptureSession session = CaptureSessionFactory.create(this, result);

        if (history) {
            // Beep and vibration happen only when history is true; the gallery path passes false.
            beepManager.playBeepSoundAndVibrate();
        }
        logScanResult(result, session);
        String content = result.toString();
        // The parsed object's "type" is removed before dispatch, so that for bind codes the
        // remaining fields can be forwarded as they are. Any required field that is missing throws
        // JSONException, which ends in the toast at the bottom.
        JSONObject contentObject = resultParser.parseRawData(content);
        try {
            String type = contentObject.getString("type");
            contentObject.remove("type");
            switch (type) {
                case "bind": {
                    String version = contentObject.getString("version");
                    String pluginVersion = contentObject.getString("p_version");
                    if (!TextUtils.isEmpty(pluginVersion)) {
                        EventTracker.INSTANCE.trackVersion(pluginVersion);
                    }
                    // Version 1 is rejected as too old, version 2 opens the bind introduction, and
                    // a version such as 3 shows the dialog offering to check for an app update.
                    int versionNumber = Integer.parseInt(version);
                    if (2 > versionNumber) {
                        ToastsKt.toast(this, R.string.notice_extension_need_update);
                        this.finish();
                    } else if (versionNumber == 2) {
                        startActivity(BindIntroduceActivity.Companion.newIntent(
                            this, contentObject.toString(), fromSource == null ? "" : fromSource));
                        this.finish();
                    } else {
                        CommonDialogs.INSTANCE.showDeleteResDialog(
                            this,
                            R.string.notice_app_version_low,
                            R.string.go_check_update,
                            this::finishFromDialog,
                            this::openAboutAndFinish,
                            -1);
                    }
                    break;
                }
                case "importPassword": {
                    String id = contentObject.getString("id");
                    // The binding check runs on an io thread. Its success result is ignored
                    // because the outcome comes through onBindingChecked; any error finishes the
                    // screen.
                    Completable.fromAction(() -> checkPluginBinding(id))
                        .subscribeOn(Schedulers.io())
                        .subscribe(CaptureActivity::doNothing, this::onBindingFailed);
                    break;
                }
                case "contact": {
                    String cnString = contentObject.getString("cn");
                    // The contact name is Base64-decoded and the bytes are read with the platform
                    // default charset.
                    String contactName = new String(Base64.decode(cnString, Base64.DEFAULT));
                    startActivity(AddContactActivity.Launcher.createIntentWithCn(this, contactName));
                    this.finish();
                    break;
                }
                case "otpauth:":
                    handleOtpResult(contentObject.getString("data"));
                    break;
                case "illegal":
                default:
                    // Both "illegal" and unknown types show the raw "data" field; if that field is
                    // missing too, the JSONException toast is shown instead.
                    showErrorDialog(getString(R.string.scan_unknow_data, contentObject.getString("data")));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastsKt.toast(this, "can't recognized");
        }
    }

    /**
     * Returns null only because the dialog callbacks require a value of type Unit.
     */
    private Unit finishFromDialog() {
        this.finish();
        return null;
    }

    private Unit openAboutAndFinish() {
        startActivity(AboutActivity.Companion.createIntent(this));
        this.finish();
        return null;
    }

    /**
     * Completion is deliberately ignored; the binding result arrives through the callback passed
     * to dispatchMessage.
     */
    private static void doNothing() throws Exception {
    }

    private void checkPluginBinding(String pluginId) throws Exception {
        // The result is reported asynchronously through onBindingChecked rather than returned.
        pushManager.dispatchMessage(pluginId, this::onBindingChecked);
    }

    private Unit onBindingChecked(Boolean bound) {
        // Only an explicit false counts as not bound; null and true leave the screen as it is.
        if (bound != null && !bound) {
            // Posted to the UI thread because the toast and finish must run there, and this
            // callback may arrive off the main thread.
            runOnUiThread(this::showNotBoundMessage);
        }
        return null;
    }

    private void showNotBoundMessage() {
        ToastsKt.toast(this, "未绑定该插件，无法扫描");
        finish();
    }

    private void onBindingFailed(Throwable e) throws Exception {
        // Any failure of the binding check closes the scan screen without showing a message.
        finish();
    }

    private void showErrorDialog(String content) {
        // The dialog has just one button, Retry, which restarts the preview at once.
        new MaterialDialog.Builder(this).content(content)
            .neutralText(R.string.retry)
            .buttonsGravity(GravityEnum.END)
            .onNeutral(this::onRetryClick)
            .show();
    }

    private void onRetryClick(MaterialDialog dialog, DialogAction action) {
        restartPreview(0);
    }

    private void handleOtpResult(String content) {
        try {
            // Parsing comes first, so malformed content shows the unknown-data error even before
            // the ID-verification check.
            AuthInfo otpInfo = AuthInfo.parse(content);
            // OTP codes are refused until the backup ID has been verified in settings.
            if (!settingsManager.isBackupIdVerified()) {
                showErrorDialog(getString(R.string.can_not_add_otp_before_verify_id));
                return;
            }
            EventTracker.INSTANCE.trackOtp();
            if (isEditOtp) {
                Intent data = new Intent();
                // The re-serialized OTP string, not the raw scanned text, is returned under
                // "extra_otp_str".
                data.putExtra("extra_otp_str", otpInfo.toOtpString());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                startActivity(OtpSelectPasswordActivity.Companion.newIntent(this, otpInfo.toOtpString()));
                finish();
            }
        } catch (OtpParseException ex) {
            ex.printStackTrace();
            showErrorDialog(getString(R.string.scan_unknow_data, content));
        }
    }

    private void logScanResult(Result result, CaptureSession session) {
        // Hides the viewfinder while a result is being handled; showViewfinder brings it back.
        viewfinderView.setVisibility(View.GONE);
        String format = result.getBarcodeFormat().toString();
        String type = session.getDecodeResult().toString();
        long timeStamp = result.getTimestamp();
        String logInfo = "Format :" + format
            + "\ntype :" + type
            + "\ntimeStap :" + timeStamp;
        Timber.d(logInfo);
        result.getResultPoints();
    }

    private void initCameraAsync(SurfaceHolder holder) {
        // Posting defers initCamera until the view's message queue runs it, after the current
        // lifecycle or surface callback has returned.
        viewfinderView.post(() -> initCamera(holder));
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive after the camera is already open; returning here
        // avoids opening it twice.
        if (cameraManager.isOpen()) {
            Timber.w(
                "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                // Made only once per open camera, and only after openDriver succeeds, so a failed
                // open leaves the handler null.
                handler = new CaptureActivityHandler(this, cameraManager);
            }
            // Sends any result that was parked while the handler did not exist.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Timber.i(ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Timber.d(e, "Unexpected error initializing camera");
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.ok, new FinishOnClickListener(this));
        builder.setOnCancelListener(new FinishOnClickListener(this));
        builder.show();
    }

    public void restartPreview(long delayMS) {
        // With no handler, only the viewfinder is shown again; the restart_preview message is sent
        // after delayMS milliseconds.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        showViewfinder();
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
        // Clearing resultToShow here also turns off the back-key restart in onKeyDown.
        resultToShow = null;
    }

    public void hideLoading() {
        // Draws the viewfinder frame and hides the tvLoad loading label.
        viewfinderView.drawViewfinder();
        findViewById(R.id.tvLoad).setVisibility(View.GONE);
    }

    public Map<DecodeHintType, Object> getDecodeHints() {
        // Returns the live map, not a copy, so changes made by a caller also affect later gallery
        // decodes.
        return decodeHints;
    }
}
