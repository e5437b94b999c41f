package com.dradelix.app.global.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogsTest {

    private MaterialDialog showConfirm(AtomicInteger calls) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonDialogs.INSTANCE.showConfirmDialog(activity, R.string.dialog_clear_key, R.string.confirm, () -> {
            calls.incrementAndGet();
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmCallsBackOnceAndCloses() {
        AtomicInteger calls = new AtomicInteger();
        MaterialDialog dialog = showConfirm(calls);
        dialog.getCustomView().findViewById(R.id.confirm).performClick();
        assertEquals(1, calls.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesWithoutCallingBack() {
        AtomicInteger calls = new AtomicInteger();
        MaterialDialog dialog = showConfirm(calls);
        dialog.getCustomView().findViewById(R.id.cancel).performClick();
        assertEquals(0, calls.get());
        assertFalse(dialog.isShowing());
    }
}
