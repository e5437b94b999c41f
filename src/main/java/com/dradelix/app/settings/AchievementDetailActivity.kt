/*
 * Shows one achievement in a detail sheet whose title, description and image come from
 * AchievementRegistry, looked up by an id passed in the intent. onCreate reads the id and the
 * show-all flag from extras before setupToolbar and bindContent, and bindContent depends on both.
 * For the FIRST_PASSWORD achievement, bindContent can swap the show-all link for an autofill
 * prompt. Tapping that prompt sets awaitingAutofill and opens the system autofill settings. On
 * return, onResume records whether an autofill service is now enabled and closes the screen.
 */
package com.dradelix.app.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.util.AutofillUtils
import com.dradelix.util.StatusBarUtils
import logging.report.ErrorReporter
import javax.inject.Inject
import com.dradelix.app.settings.AchievementData.AchievementRegistry

class AchievementDetailActivity : BaseActivity() {

    companion object {
        /**
         * showAllAchievements defaults to true, which keeps the link to the full achievement list
         * visible. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
         */
        fun createIntent(context: Context, achievementId: Int, showAllAchievements: Boolean = true): Intent {
            val intent = Intent(context, AchievementDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("ACHIEVEMENT_ID", achievementId)
            intent.putExtra("SHOW_ALL_ACHIEVEMENT", showAllAchievements)
            return intent
        }
    }

    private var achievementId = 0
    private var showAllAchievements = true
    /**
     * Set only by the autofill card's action; onResume uses it to tell a return from autofill
     * settings apart from an ordinary resume.
     */
    private var awaitingAutofill = false

    @Inject
    lateinit var appSettings: SettingsPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same transition pair is applied again in onBackPressed, so the sheet leaves the way
        // it came in.
        overridePendingTransition(R.anim.anim_top_trans_in, R.anim.anim_top_trans_out)
        setContentView(R.layout.activity_achievemen_detail)
        // With no extra the id is 0; bindContent then relies on whether the registry has an entry
        // for 0.
        achievementId = intent.getIntExtra("ACHIEVEMENT_ID", 0)
        showAllAchievements = intent.getBooleanExtra("SHOW_ALL_ACHIEVEMENT", true)
        setupToolbar()
        bindContent()

    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        val toolbar = findViewById<Toolbar>(AppResources.IdResources.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        val cancelView = findViewById<ImageView>(AppResources.IdResources.cancel)
        cancelView.setOnClickListener {
            onBackPressed()
        }
    }

    private fun bindContent() {
        val achievementsMap = AchievementRegistry.getAchievements()
        val achievement = achievementsMap[achievementId]
        // If the id has no entry, the image and texts keep whatever the layout defines.
        if (achievement != null) {
            val achievementDetailImage = findViewById<ImageView>(AppResources.IdResources.achievementDetailImage)
            achievementDetailImage.setImageResource(achievement.imageRes)
            val achievementDescription = findViewById<TextView>(AppResources.IdResources.achievementDescription)
            achievementDescription.setText(achievement.descriptionRes)

            val achievementTitle = findViewById<TextView>(AppResources.IdResources.achievementTitle)
            achievementTitle.setText(achievement.titleRes)

        }
        if (!showAllAchievements) {
            ViewUtils.hideView(findViewById(AppResources.IdResources.showAllAchievements))
        }
        // Opens the full list and then backs out of this sheet, so the detail screen is not left
        // on the back stack underneath.
        findViewById<TextView>(AppResources.IdResources.showAllAchievements).setOnClickListener {
            startActivity(AchievementsActivity.createIntent(this))
            onBackPressed()
        }

        findViewById<TextView>(AppResources.IdResources.closeButton).setOnClickListener {
            onBackPressed()
        }

        // The card starts gone and is shown only in the FIRST_PASSWORD branch below.
        val autofillLayout = findViewById<ConstraintLayout>(AppResources.IdResources.autofillCard)
        ViewUtils.goneView(autofillLayout)

        if ((achievementId == AchievementRegistry.FIRST_PASSWORD)) {
            val autofillSupported = AutofillUtils.isAutofillSupported(this)
            val autofillEnabled = AutofillUtils.hasEnabledAutofillServices(this)
            // The prompt appears only when the device supports autofill and no service is enabled
            // yet. In that case the show-all link is hidden, and the close button loses its blue
            // background and ripple and gets blue text.
            if (autofillSupported && !autofillEnabled) {
                ViewUtils.goneView(findViewById(AppResources.IdResources.showAllAchievements))
                ViewUtils.showView(findViewById<ConstraintLayout>(AppResources.IdResources.autofillCard))

                findViewById<FrameLayout>(AppResources.IdResources.cardAction).setOnClickListener {
                    awaitingAutofill = true
                    AppUtils.openAutofillSettings(it.context)
                }
                findViewById<TextView>(AppResources.IdResources.closeButton).background = null
                // View.foreground can only be set from API 23 (M) on, so older devices keep the
                // background and text colour changes only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    findViewById<TextView>(AppResources.IdResources.closeButton).foreground = null
                }
                findViewById<TextView>(AppResources.IdResources.closeButton).setTextColor(AppUtils.getColor(this, R.color.primaryBlue))
            } else {
                // Restores the link only if the caller allowed it, undoing the hide done earlier
                // when the flag is false.
                if (showAllAchievements) ViewUtils.showView(findViewById(AppResources.IdResources.showAllAchievements))
                ViewUtils.goneView(findViewById<ConstraintLayout>(AppResources.IdResources.autofillCard))
                findViewById<TextView>(AppResources.IdResources.closeButton).setBackgroundResource(R.drawable.bg_blue_close_button_in_achievement)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    findViewById<TextView>(AppResources.IdResources.closeButton).foreground = getDrawable(R.drawable.ripple_blue_close_button_in_achievement)
                }
                findViewById<TextView>(AppResources.IdResources.closeButton).setTextColor(AppUtils.getColor(this, R.color.white))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (awaitingAutofill) {
            // The flag is written only while it is still false, so after one return with autofill
            // enabled it stays true. The screen finishes either way, whether or not autofill was
            // turned on.
            if (!appSettings.isAsyncAchievementAutoFill) {
                ErrorReporter.log("asyncEnsureAutofillAchievement ${AutofillUtils.hasEnabledAutofillServices(this)}")
                appSettings.isAsyncAchievementAutoFill = AutofillUtils.hasEnabledAutofillServices(this)
            }
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.anim_top_trans_in, R.anim.anim_top_trans_out)
    }
}
