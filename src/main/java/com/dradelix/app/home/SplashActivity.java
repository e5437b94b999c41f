/*
 * Splash screen that shows its layout full screen, with the status bar colored commonWhite, for
 * 1.5 seconds. It then finishes itself with a fade and leaves full screen. Back presses are
 * ignored while it is shown.
 */
package com.dradelix.app.home;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dradelix.app.R;
import com.dradelix.util.StatusBarUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite);
        StatusBarUtils.setTranslucent(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The delay is posted on the logo view, so leaveSplash runs on the main thread 1500 ms
        // later.
        findViewById(R.id.logo).postDelayed(this::leaveSplash, 1500);
    }

    private void leaveSplash() {
        // FLAG_FORCE_NOT_FULLSCREEN overrides the FLAG_FULLSCREEN added in onCreate before the
        // activity closes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onBackPressed() {
        //禁用回退
    }
}
