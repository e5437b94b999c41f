/*
 * Presents a screen for data backup settings, with rows that open restore and export screens and a
 * row that toggles automatic backup. onCreate sets the layout, toolbar, state observer and click
 * handlers in that order, and every onResume asks the view model to refresh. Each emitted state
 * flows through applyState into the switch. Turning the switch on saves the setting and starts a
 * backup job off the main thread, while turning it off first shows a confirmation dialog.
 */
package com.dradelix.app.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources.IdResources as ID
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.settings.job.BackupTask
import com.dradelix.util.StatusBarUtils
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class BackupSettingsActivity : BaseActivity() {

    /**
     * Created on first access, which happens in onCreate through observeViewModel, so
     * viewModelFactory must already be injected by then.
     */
    private val viewModel: BackupSettingsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[BackupSettingsViewModel::class.java]
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_backup_settings)
        setupToolbar()
        observeViewModel()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<ConstraintLayout>(ID.restoreSetting).setOnClickListener {
            startActivity(RestoreDataActivity.newIntent(this))
        }
        findViewById<ConstraintLayout>(ID.backupSetting).setOnClickListener {
            val switch = findViewById<SwitchCompat>(ID.enableBackupSwitch)
            // Changing isChecked in code fires the switch's change listener when the value
            // differs, so tapping the row runs the same path as tapping the switch itself.
            switch.isChecked = !switch.isChecked
        }
        findViewById<ConstraintLayout>(ID.exportDataSettings).setOnClickListener {
            startActivity(ExportPasswordActivity.newIntent(this))
        }
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(findViewById<Toolbar>(ID.toolbar))
        findViewById<Toolbar>(ID.toolbar).title = ""
        findViewById<ImageView>(ID.cancel).setOnClickListener { onBackPressed() }
    }

    private fun observeViewModel() {
        viewModel.state.observe(this, Observer { state ->
            state?.let { applyState(it) }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume also reloads the state after returning from the restore or
        // export screens.
        viewModel.refresh()
    }

    private fun applyState(state: BackupSettingsViewModel.ViewState) {
        val enableBackupSwitch = findViewById<SwitchCompat>(ID.enableBackupSwitch)
        ViewUtils.setCheckedWithListener(enableBackupSwitch, state.backupEnabled, CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.setBackupEnabled(isChecked)
                // The job runs on BackupTask's executor, and a failure is only logged, so the
                // setting saved just above stays enabled.
                backupJobScheduler.startBackupWithFlag(1)
                        .subscribeOn(Schedulers.from(BackupTask.executor))
                        .subscribe({}, { Timber.w("Failed to backup data") })

            } else {
                // The dialog gets two callbacks: one refreshes the view model and the other saves
                // the disabled setting.
                CommonDialogs.showDeleteResDialog(enableBackupSwitch.context, R.string.backup_settings_disable_auto_backup_alert_prompt,
                        R.string.backup_settings_disable_auto_backup_confirm, { viewModel.refresh() },
                        { viewModel.setBackupEnabled(isChecked) })
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, BackupSettingsActivity::class.java)
        }
    }
}
