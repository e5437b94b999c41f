/*
 * Shows the fill settings screen, where two switches reflect and change whether the system
 * autofill service and the app's AssistFillService accessibility service are on. onCreate builds
 * the views and attaches listeners that send the user to system settings to turn a service on, or
 * try to turn it off in place. onResume reads the real system state back into the switches each
 * time the screen returns, so changes made in system settings show up here. The auto-start check
 * both shows or hides a permission row and enables or disables both switches. The autofill part
 * runs only on API 26 and above; below that its row is hidden.
 */
package com.dradelix.app.settings

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.autofill.AutofillManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.autofill.accessibility.AssistFillService
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.AutofillUtils
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.XiaomiPermissionUtils
import logging.report.ErrorReporter
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class FillSettingsActivity : BaseActivity() {

  @Inject
  lateinit var appSettings: SettingsPrefs

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_fill_settings)
    StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
    setupToolbar()
    // AutofillManager exists only from API 26, so older devices never touch it and just lose the
    // row.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setupAutofillSwitch()
    } else {
      ViewUtils.hide(findViewById(AppResources.IdResources.AutoFillLayout))
    }
    val browserSwitch = findViewById<SwitchCompat>(AppResources.IdResources.BrowserFillSwitch)
    // The listener acts only when the switch disagrees with the real service state. Calls to
    // setChecked that match that state, as in onResume and the delayed recheck, pass through
    // without starting anything.
    browserSwitch.setOnCheckedChangeListener { view, checked ->
      if (checked) {
        if (!isAssistServiceEnabled()) {
          val intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
          startActivity(intent)
        }
      } else {
        if (isAssistServiceEnabled()) {
          if (Build.VERSION.SDK_INT >= 24) {
            // Posts the event for any subscriber to act on. It then reads the real state again
            // after 800 ms rather than trusting the switch position.
            EventBus.getDefault().post(AccessibilityDisabledEvent())
            // Check again after a delay whether the service is still enabled
            browserSwitch.postDelayed({
              if (isAssistServiceEnabled()) {
                ToastUtils.showToast(this, "\u7cfb\u7edf\u5f02\u5e38\u5bfc\u81f4\u5173\u95ed\u5931\u8d25\uff0c\u8bf7\u5230\u8bbe\u7f6e\u4e2d\u624b\u52a8\u5173\u95ed")
                // Puts the switch back to match the still-enabled service. The listener then sees
                // checked with the service on, so it does nothing.
                browserSwitch.setChecked(true)
              }
            }, 800)
          } else {
            // Below API 24 the only way offered to turn the service off is the system
            // accessibility screen, so a toast is shown before opening it.
            ToastUtils.showToast(this, "\u4e0d\u652f\u6301\u5e94\u7528\u5185\u5173\u95ed\u8f85\u52a9\u529f\u80fd\uff0c\u8bf7\u624b\u52a8\u5230\u8bbe\u7f6e\u4e2d\u5173\u95ed")
            val intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
            startActivity(intent)
          }
        }
      }
    }
    val miLayout = findViewById<ConstraintLayout>(AppResources.IdResources.MiPermissionLayout)
    // The row is hidden once auto-start is allowed. Its button opens the app's system settings
    // page so the user can grant it.
    miLayout.setVisibility(if (XiaomiPermissionUtils.isAutoStartAllowed(this)) View.GONE else View.VISIBLE)
    findViewById<ImageView>(AppResources.IdResources.btnMiPermission).setOnClickListener {
      AppSettingsOpener(this).openAppSettings()
    }
  }

  /**
   * A marker event with no fields, posted on the default EventBus when the user turns the browser
   * fill switch off.
   */
  class AccessibilityDisabledEvent

  /**
   * Called only on API 26 and above. Checking the switch with no enabled autofill service opens
   * the autofill settings through AppUtils. Unchecking it calls disableAutofillServices only while
   * a service is still enabled, so repeated toggles do not call it again.
   */
  private fun setupAutofillSwitch() {
    val afm = getSystemService(AutofillManager::class.java)
    findViewById<ConstraintLayout>(AppResources.IdResources.AutoFillLayout)
        .setVisibility(if (afm.isAutofillSupported) View.VISIBLE else View.GONE)
    findViewById<SwitchCompat>(AppResources.IdResources.AutofillSwitch)
        .setOnCheckedChangeListener { _, checked ->
          if (checked) {
            if (!afm.hasEnabledAutofillServices()) {
              AppUtils.openAutofillSettings(this)
            }
          } else {
            if (afm.hasEnabledAutofillServices()) {
              afm.disableAutofillServices()
            }
          }
        }
  }

  private fun setupToolbar() {
    findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.module_name_autofill)
    // Hide the right toolbar button
    ViewUtils.hide(findViewById(AppResources.IdResources.toolbarRight))
    // Navigate back
    findViewById<TextView>(AppResources.IdResources.toolbarLeft).setOnClickListener {
      onBackPressed()
    }
  }

  /**
   * Resyncs every control with the system state, because the user may have changed services or
   * permissions elsewhere while away.
   */
  override fun onResume() {
    super.onResume()
    findViewById<SwitchCompat>(AppResources.IdResources.BrowserFillSwitch).setChecked(isAssistServiceEnabled())
    findViewById<ConstraintLayout>(AppResources.IdResources.MiPermissionLayout).setVisibility(
        if (XiaomiPermissionUtils.isAutoStartAllowed(this)) View.GONE else View.VISIBLE
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val afm = getSystemService(AutofillManager::class.java)
      findViewById<SwitchCompat>(AppResources.IdResources.AutofillSwitch).setEnabled(afm.isAutofillSupported)
      findViewById<ConstraintLayout>(AppResources.IdResources.AutoFillLayout).setVisibility(
          if (afm.isAutofillSupported) View.VISIBLE else View.GONE
      )
      findViewById<SwitchCompat>(AppResources.IdResources.AutofillSwitch).setChecked(afm.hasEnabledAutofillServices())
    } else {
      ViewUtils.hide(findViewById(AppResources.IdResources.AutoFillLayout))
      findViewById<SwitchCompat>(AppResources.IdResources.AutofillSwitch).setEnabled(false)
    }
    val miGranted = XiaomiPermissionUtils.isAutoStartAllowed(this)
    // This runs after the API-level branch, so the auto-start result is what finally decides
    // whether both switches are enabled.
    updateSwitchesEnabled(miGranted)
    // Once the flag is saved as true this block stops running. While it is false, every resume
    // logs the current autofill state and stores it.
    if (!appSettings.isAsyncAchievementAutoFill) {
      ErrorReporter.log("asyncEnsureAutofillAchievement " + AutofillUtils.hasEnabledAutofillServices(this))
      appSettings.isAsyncAchievementAutoFill = AutofillUtils.hasEnabledAutofillServices(this)
    }
  }

  private fun updateSwitchesEnabled(enabled: Boolean) {
    findViewById<SwitchCompat>(AppResources.IdResources.AutofillSwitch).setEnabled(enabled)
    findViewById<SwitchCompat>(AppResources.IdResources.BrowserFillSwitch).setEnabled(enabled)
  }

  /**
   * Asks for enabled services with generic feedback only, then matches any whose id contains the
   * AssistFillService class name. An empty list gives false.
   */
  private fun isAssistServiceEnabled(): Boolean {
    val am = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
    val services: List<AccessibilityServiceInfo> = am.getEnabledAccessibilityServiceList(
        AccessibilityServiceInfo.FEEDBACK_GENERIC
    )
    for (info in services) {
      if (info.getId().contains(AssistFillService::class.java.simpleName)) {
        return true
      }
    }
    return false
  }

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, FillSettingsActivity::class.java)
    }
  }
}
