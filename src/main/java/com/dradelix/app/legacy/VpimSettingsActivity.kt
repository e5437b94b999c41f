/*
 * Shows the settings layout with a black status bar and the toolbar installed as the action bar.
 * Its backHome control closes the screen through the normal back handling.
 */
package com.dradelix.app.legacy

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.util.StatusBarUtils

class VpimSettingsActivity : AppCompatActivity() {
    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_settings)
        setupViews()
    }

    private fun setupViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(findViewById<Toolbar>(AppResources.IdResources.toolbar))
        // The back-home control runs the same path as the system back button.
        findViewById<TextView>(AppResources.IdResources.backHome).setOnClickListener {
            onBackPressed()
        }
    }
}
