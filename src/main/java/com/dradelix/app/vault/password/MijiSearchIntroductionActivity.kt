package com.dradelix.app.vault.password

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.util.StatusBarUtils
import javax.inject.Inject

/**
 * Opened from the search introduction row of the vault list: presents the companion browser
 * (Miji Search), which fills the vault's passwords, and opens it, or its store page when it is not
 * installed.
 */
class MijiSearchIntroductionActivity : BaseActivity() {

    @Inject
    lateinit var bindManager: BindManager

    @Inject
    lateinit var achievementsDao: AchievementDao

    companion object {
        private val BROWSER_PACKAGES = listOf("com.dradelix.mijisou", "com.dradelix.mijisou.gp")

        @JvmStatic
        fun newIntent(context: Context) = Intent(context, MijiSearchIntroductionActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miji_search_introduction)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbarTitle).setText(R.string.miji_search_title)
        findViewById<TextView>(R.id.toolbarLeft).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.openMijiSearch).setOnClickListener { openBrowser() }
    }

    private fun openBrowser() {
        val launch = BROWSER_PACKAGES.asSequence()
                .mapNotNull { packageManager.getLaunchIntentForPackage(it) }
                .firstOrNull()
        try {
            startActivity(launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BROWSER_PACKAGES[0])))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(this, R.string.no_activity_found)
        }
    }
}
