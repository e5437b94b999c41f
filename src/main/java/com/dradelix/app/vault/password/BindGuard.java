/*
 * Lets desktop-linked actions run only while a BindManager reports a bound desktop. When it is
 * bound, the guard either sends an entry string to the desktop or launches AutoLoginActivity for a
 * result. When it is not bound, it shows a dialog whose positive button opens the binding screen.
 * The only state it keeps is the Context given at construction, which it uses both to build that
 * dialog and to start activities.
 */
package com.dradelix.app.vault.password;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dradelix.app.R;
import com.dradelix.app.bind.BindManager;
import com.dradelix.app.global.ui.CommonDialogs;
import com.dradelix.app.vault.airlogin.AirloginActivity;
import com.dradelix.app.vault.airlogin.AutoLoginActivity;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BindGuard {

    private final Context context;

    public BindGuard(Context context) {
        this.context = context;
    }

    /**
     * This sends the entry with an empty list, a null argument and a false flag. successCallback
     * is only passed on to BindManager, so this code never calls it while unbound.
     */
    void runIfBound(BindManager bindManager, String autoLoginEntryString, Function0<Unit> successCallback) {
        if (bindManager.isBound()) {
            bindManager.sendToDesktop(autoLoginEntryString, Collections.emptyList(), successCallback, null, false);
        } else {
            showBindRequiredDialog();
        }
    }

    void startAutoLoginIfBound(BindManager bindManager, int settingsPrefsAutoFillMode, String uid, Activity activity, int autoLoginRequestCode) {
        if (bindManager.isBound()) {
            activity.startActivityForResult(AutoLoginActivity.newIntent(context, settingsPrefsAutoFillMode, uid, false), autoLoginRequestCode);
        } else {
            showBindRequiredDialog();
        }
    }

    private void showBindRequiredDialog() {
        CommonDialogs.INSTANCE.newDialogBuilder(context).negativeText(R.string.cancel)
                .positiveText(R.string.go_bind)
                .onPositive(this::openBindingScreen)
                .content(R.string.need_bind_desktop).build().show();
    }

    private void openBindingScreen(MaterialDialog dialog, DialogAction which) {
        context.startActivity(AirloginActivity.Companion.getStartIntent(context));
    }

}
