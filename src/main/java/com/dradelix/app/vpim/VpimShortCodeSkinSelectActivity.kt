/*
 * Lets the user choose between two short-code skins and shows which one is stored. Each select
 * button writes its number into appSettings.shortCodeSkin and then redraws both rows from that
 * stored value. The settings store is the only state the screen keeps.
 */
package com.dradelix.app.vpim

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.view.hideView
import com.dradelix.app.global.view.showView
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.util.StatusBarUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_vpim_short_code_skin_select.*

class VpimShortCodeSkinSelectActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, VpimShortCodeSkinSelectActivity::class.java)
        }
    }

    @Inject
    lateinit var appSettings: SettingsPrefs

    // The layout must be set before setupToolbar and setupSkinButtons, because both reach views
    // through the synthetic properties.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_short_code_skin_select)
        setupToolbar()
        setupSkinButtons()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite, true)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        cancel.setOnClickListener {
            onBackPressed()
        }
    }

    // Skin values: 0 = classic, 1 = emoji
    private fun setupSkinButtons() {
        classicSkinSelectButton.setOnClickListener {
            appSettings.shortCodeSkin = 0
            updateSkinViews()
        }
        emojiSkinSelectButton.setOnClickListener {
            appSettings.shortCodeSkin = 1
            updateSkinViews()
        }
        // This initial call makes the screen match the stored value before any click.
        updateSkinViews()
    }

    // Reads the setting back instead of taking the clicked value, so both rows show what was
    // actually stored.
    private fun updateSkinViews() {
        val skin = appSettings.shortCodeSkin
        updateClassicSkinView(skin)
        updateEmojiSkinView(skin)
    }

    // With value 0, the classic button is disabled and labelled as selected. Any other value
    // leaves it enabled with the select-now label.
    private fun updateClassicSkinView(shortCodeSkin: Int) {
        if (shortCodeSkin == 0) {
            classicSkinSelected.showView()
            classicSkinSelectButton.isEnabled = false
            classicSkinSelectButton.text = getString(R.string.vpim_short_code_skin_selected)
        } else {
            classicSkinSelected.hideView()
            classicSkinSelectButton.isEnabled = true
            classicSkinSelectButton.text = getString(R.string.vpim_short_code_skin_select_now)
        }
    }

    // Mirrors the classic updater for value 1. A stored value that is neither 0 nor 1 leaves both
    // buttons enabled and both marks hidden.
    private fun updateEmojiSkinView(shortCodeSkin: Int) {
        if (shortCodeSkin == 1) {
            emojiSkinSelected.showView()
            emojiSkinSelectButton.isEnabled = false
            emojiSkinSelectButton.text = getString(R.string.vpim_short_code_skin_selected)
        } else {
            emojiSkinSelected.hideView()
            emojiSkinSelectButton.isEnabled = true
            emojiSkinSelectButton.text = getString(R.string.vpim_short_code_skin_select_now)
        }
    }
}
