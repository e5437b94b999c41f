/*
 * Builds the settings screen: it inflates its layout and, once the host activity exists, sets the
 * toolbar, subscribes to view-model state and wires each row to open a screen or run an action.
 * Injection runs in onAttach before anything else, so the injected prefs exist by the time the
 * lazy view model is first built in onActivityCreated. One shared timestamp throttles most row
 * clicks. onResume and the fill-settings row share the autofill notice flag that decides whether
 * the notice dot shows, and setUserVisibleHint refreshes the last-backup line.
 */
package com.dradelix.app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources
import com.dradelix.app.BuildConfig
import com.dradelix.app.R
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.developer.DeveloperSettingsActivity
import com.dradelix.app.vault.airlogin.AirloginActivity
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.util.AutofillUtils
import dagger.android.support.AndroidSupportInjection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Acts as a back-press handler for its host, and always reports the press as consumed.
 */
class SettingsFragment : Fragment(), HomeActivity.BackPressHandler {


    /**
     * Time in milliseconds of the last accepted click, shared by every throttled row, so one tap
     * blocks all of them for 500 ms. Starting at 0 lets the first click through.
     */
    private var lastClickTime = 0L
    /**
     * Built on first access, which must come after onAttach: the factory reads the lateinit prefs
     * and would throw if injection had not run yet.
     */
    private val viewModel by lazy {
        // The view model takes the injected prefs, so the default factory cannot build it.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always returns a SettingsViewModel, hence the
            // unchecked cast.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                    SettingsViewModel(requireContext().applicationContext, appSettingsPreferencesStore) as T
        }).get(SettingsViewModel::class.java)
    }

    // Ignores clicks that follow the previous accepted one within 500 ms
    private fun isClickAllowed(): Boolean {
        val currentClick = System.currentTimeMillis()
        // Example: a click accepted at 1000 sets lastClickTime, so a click at 1400 (gap 400) is
        // refused and one at 1600 (gap 600) passes. Refused clicks leave the timestamp unchanged,
        // so they do not extend the window.
        val allowed = (currentClick - lastClickTime) > 500
        if (allowed) {
            lastClickTime = System.currentTimeMillis()
        }
        return allowed
    }

    /**
     * Filled by AndroidSupportInjection in onAttach. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onAttach(context: Context) {
        // Injecting before super.onAttach means the fields are set before any later lifecycle step
        // reads them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    /**
     * Runs after onCreateView, so requireView() in the helpers below has a view to return.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar()
        observeViewModel()
        setupClickListeners()
    }

    private fun initToolbar() {
        requireView().findViewById<TextView>(AppResources.IdResources.toolbarLeft).hide()
        requireView().findViewById<TextView>(AppResources.IdResources.toolbarRight).hide()

        val toolbarTitle = requireView().findViewById<TextView>(AppResources.IdResources.toolbarTitle)
        toolbarTitle.setText(R.string.more)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // never touches a dead view. Null states are skipped.
        viewModel.state.observe(viewLifecycleOwner, Observer { viewState ->
            if (viewState == null) {
                return@Observer
            }

            renderState(viewState)
        })
    }

    override fun onResume() {
        super.onResume()
        // The dot is decided only while the flag is set. If autofill is supported but no service
        // is enabled, the dot shows. Otherwise the dot is hidden and the flag is cleared for good,
        // so later resumes skip this block and leave the dot as it is.
        if (appSettingsPreferencesStore.isAutoFillDotNotice) {
            val hasEnabledAutofillService = AutofillUtils.hasEnabledAutofillServices(context)
            if (AutofillUtils.isAutofillSupported(context) && !hasEnabledAutofillService) {
                requireView().findViewById<ImageView>(AppResources.IdResources.ivNoticeDot).show()
            } else {
                requireView().findViewById<ImageView>(AppResources.IdResources.ivNoticeDot).hide()
                appSettingsPreferencesStore.isAutoFillDotNotice = false
            }

        }
    }

    private fun setupClickListeners() {
        // Each launching row checks isClickAllowed first, so a double tap opens only one screen.
        requireView().findViewById<TextView>(AppResources.IdResources.achievements).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(AchievementsActivity.createIntent(it.context))
            }
        }
        requireView().findViewById<TextView>(AppResources.IdResources.airlogin).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(AirloginActivity.getStartIntent(it.context))
            }
        }
        requireView().findViewById<TextView>(AppResources.IdResources.vaultPasswordImport)
            .setOnClickListener {
                if (isClickAllowed()) {
                    startActivity(ImportPasswordActivity.createIntent(it.context))
                }
            }

        requireView().findViewById<TextView>(AppResources.IdResources.secureSettings).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(SecureSettingsActivity.createIntent(it.context))
            }
        }

        requireView().findViewById<TextView>(AppResources.IdResources.backupSetting).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(BackupSettingsActivity.newIntent(it.context))
            }
        }

        requireView().findViewById<TextView>(AppResources.IdResources.helpAndFeedback).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(HelpAndFeedbackActivity.createHelpIntent(it.context))
            }
        }

        requireView().findViewById<TextView>(AppResources.IdResources.about).setOnClickListener {
            if (isClickAllowed()) {
                startActivity(AboutActivity.createIntent(it.context))
            }
        }

        // The WeChat, improve and lock rows are not throttled.
        requireView().findViewById<TextView>(AppResources.IdResources.tvWechat)
            .setOnClickListener(WechatClickListener)
        // The "yunyin" flavor hides these three rows. Their listeners stay attached.
        if (BuildConfig.FLAVOR == "yunyin") {
            requireView().findViewById<TextView>(AppResources.IdResources.helpAndFeedback).hide()
            requireView().findViewById<TextView>(AppResources.IdResources.about).hide()
            requireView().findViewById<TextView>(AppResources.IdResources.tvWechat).hide()
        }

        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.improveSettingLayout).setOnClickListener {
            startActivity(HelpAndFeedbackActivity.createFeatureFourIntent(it.context))
        }
        // The switch shows the inverse of the opt-out state. It is set before the listener is
        // attached, so this initial value does not call setOptOut.
        requireView().findViewById<SwitchCompat>(AppResources.IdResources.improveSwitch).isChecked =
            !EventTracker.tracker.isOptOut
        requireView().findViewById<SwitchCompat>(AppResources.IdResources.improveSwitch)
            .setOnCheckedChangeListener(ImproveSwitchListener)

        // Opens developer settings with the application context, then finishes the home activity.
        requireView().findViewById<TextView>(AppResources.IdResources.developerSettings).run {
            setOnClickListener {
                if (!isClickAllowed()) {
                    return@setOnClickListener
                }
                // If the fragment has no context, nothing is started, but the home activity is
                // still finished.
                this@SettingsFragment.context?.applicationContext?.let {
                    startActivity(DeveloperSettingsActivity.newIntent(it))
                }

                // When the host is not a HomeActivity, the handler stops after the launch.
                val homeActivity =
                    getHomeActivity() ?: return@setOnClickListener

                //Exit main interface
                homeActivity.finish()
            }
        }

        // Opening fill settings clears the notice flag and hides the dot even if autofill is still
        // not enabled, so the dot does not come back on later resumes.
        requireView().findViewById<TextView>(AppResources.IdResources.fillSettings)
            .setOnClickListener {
                context?.let {
                    it.startActivity(FillSettingsActivity.createIntent(it))
                }
                if (appSettingsPreferencesStore.isAutoFillDotNotice) {
                    appSettingsPreferencesStore.isAutoFillDotNotice = false
                }
                requireView().findViewById<ImageView>(AppResources.IdResources.ivNoticeDot).hide()
            }

        requireView().findViewById<TextView>(AppResources.IdResources.tvLockApp).setOnClickListener(LockAppClickListener)

        requireView().findViewById<TextView>(AppResources.IdResources.developerSettings).visibility =
            View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with RESULT_OK leads on to the secure settings screen. Any other
        // result is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            context?.let {
                it.startActivity(SecureSettingsActivity.createIntent(it))
            }
        }
    }

    /**
     * Returning true consumes every back press here. The home page is reset only when the host is
     * a HomeActivity.
     */
    override fun handleBackPressed(): Boolean {
        val homeActivity = getHomeActivity()
        homeActivity?.resetHomePage()
        return true
    }

    private fun renderState(viewState: SettingsViewModel.ViewState) {

    }

    private fun getHomeActivity(): HomeActivity? = activity as? HomeActivity

    /**
     * A stateless singleton: turning the switch on clears the tracker's opt-out and turning it off
     * sets it.
     */
    private object ImproveSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            EventTracker.tracker.setOptOut(!isChecked)

        }
    }

    private object WechatClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The view is force-unwrapped, so a null view would throw.
            VpimUtils.openWeChat(v!!.context)
        }
    }

    private object LockAppClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            AppGlobals.lockApp()
        }
    }

    private fun updateBackupTime() {
        context?.run {
            // The date pattern comes from a string resource, so its format follows the app's
            // resources and the default locale.
            val textFormat = SimpleDateFormat(
                getString(R.string.simple_date_format),
                Locale.getDefault()
            )
            val startTime = appSettingsPreferencesStore.lastBackupSuccessTime
            val string = textFormat.format(Date(startTime))
            val text = getString(R.string.last_backup_time) + string
            requireView().findViewById<TextView>(AppResources.IdResources.tvBackupTime).let {
                // A stored time of 0 means no backup, and the line is hidden. Its text is still
                // set, though it shows the formatted zero time.
                it.visibility = if (startTime != 0L) View.VISIBLE else View.GONE
                it.text = text
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes the backup time only when the fragment becomes visible while already resumed.
        // Both conditions are needed, because updateBackupTime calls requireView().
        if (isVisibleToUser && isResumed) {
            updateBackupTime()
        }
    }


}
