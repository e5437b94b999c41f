/*
 * Screen for adding a contact by id and alias. Every focus gain and text change in either field
 * sends both current values to AddContactViewModel through startEditing, and the toolbar's done
 * button calls save. The activity observes the view model's state LiveData to enable done and
 * toggle a progress overlay. It also observes the events LiveData to react to outcomes: clear the
 * id, show toasts, or on success unlock an achievement, open HomeActivity with the email and
 * finish. Launcher builds the intents, optionally prefilling the id through the "extra_cn" extra.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.settings.AchievementData
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_add_contact.*
import logging.report.ErrorReporter
import javax.inject.Inject

class AddContactActivity : BaseActivity() {

    @Inject
    lateinit var achievementsDao: AchievementDao

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created on first access through viewModel, so viewModelFactory must already be injected by
     * then or the lateinit read throws.
     */
    private val viewModelLazy: AddContactViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(AddContactViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_contact)

        // A missing extra becomes an empty string, which takes the else branch below and focuses
        // the id field instead of the alias field.
        var vpim = intent.getStringExtra("extra_cn") ?: ""
        // Observers are registered before setText below, which fires the id text watcher and so
        // calls startEditing, so the resulting state is rendered.
        observeViewModel()
        setupToolbar()
        setupListeners()
        if (vpim.isNotEmpty()) {
            vpimIdInput.setText(vpim)
            // With a prefilled id the keyboard opens on the alias field, posted 100 ms later on
            // that view rather than shown immediately.
            vpimAliasInput.postDelayed(Runnable {
                ViewUtils.showKeyboard(vpimAliasInput)
            }, 100)
        } else {
            vpimIdInput.postDelayed(Runnable {
                ViewUtils.showKeyboard(vpimIdInput)
            }, 100)
        }

        // Sets the initial padding; the focus listeners recompute it on every later focus change.
        applyIdLayoutPadding()
        applyAliasLayoutPadding()
    }

    private fun applyIdLayoutPadding() {
        // Converts 7 dp to pixels and truncates, e.g. 21 px at density 3.0.
        val topPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 7f, resources.displayMetrics).toInt()
        // Focused or holding non-blank text puts the padding on top; an empty, unfocused field
        // gets it at the bottom instead.
        if (vpimIdInput.hasFocus() || !vpimIdInput.text.isNullOrBlank()) {
            vpimIdLayout.setPadding(vpimIdLayout.paddingLeft, topPadding, vpimIdLayout.paddingRight, 0)
        } else {
            vpimIdLayout.setPadding(vpimIdLayout.paddingLeft, 0, vpimIdLayout.paddingRight, topPadding)
        }
    }

    /**
     * Same rule as applyIdLayoutPadding, applied to the alias field and its layout.
     */
    private fun applyAliasLayoutPadding() {
        val topPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 7f, resources.displayMetrics).toInt()
        if (vpimAliasInput.hasFocus() || !vpimAliasInput.text.isNullOrBlank()) {
            vpimAliasLayout.setPadding(vpimAliasLayout.paddingLeft, topPadding, vpimAliasLayout.paddingRight, 0)
        } else {
            vpimAliasLayout.setPadding(vpimAliasLayout.paddingLeft, 0, vpimAliasLayout.paddingRight, topPadding)
        }
    }

    private fun setupListeners() {
        vpimIdInput.setOnFocusChangeListener { _, hasFocus ->
            applyIdLayoutPadding()
            if (hasFocus) {
                // Both fields are always sent together, so the view model sees the current pair no
                // matter which field changed.
                viewModel.startEditing(vpimIdInput.text.toString(), vpimAliasInput.text.toString())
                ViewUtils.showKeyboard(vpimIdInput)
            }
        }
        vpimIdInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                viewModel.startEditing(vpimIdInput.text.toString(), vpimAliasInput.text.toString())
            }
        })
        vpimIdInput.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, keyEvent ->
            ErrorReporter.debug("on action")
            // Done or Enter hides the keyboard and moves focus to focusDummy, which takes focus
            // off the input and so reruns its padding logic; returning true consumes the action,
            // anything else falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                // on action done
                ViewUtils.hideKeyboard(vpimIdInput)
                focusDummy.requestFocus()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        vpimAliasInput.setOnFocusChangeListener { _, hasFocus ->
            applyAliasLayoutPadding()
            if (hasFocus) {
                viewModel.startEditing(vpimIdInput.text.toString(), vpimAliasInput.text.toString())
                ViewUtils.showKeyboard(vpimAliasInput)
            }
        }
        vpimAliasInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                var alias = vpimAliasInput.text.toString()
                // Text over 16 chars is cut to the first 16 with the cursor at the end; e.g.
                // pasting 20 chars keeps 16. The setText call re-enters this watcher with 16
                // chars, which passes the check, so startEditing runs twice for one paste.
                if (alias.length > 16) {
                    ToastUtils.showToast(vpimAliasInput.context, "请输入16字以内备注", Toast.LENGTH_LONG)
                    vpimAliasInput.setText(alias.substring(0, 16))
                    vpimAliasInput.setSelection(16)
                }
                viewModel.startEditing(vpimIdInput.text.toString(), vpimAliasInput.text.toString())
            }
        })
        vpimAliasInput.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, keyEvent ->
            ErrorReporter.debug("on action")
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                // on action done
                ViewUtils.hideKeyboard(vpimAliasInput)
                focusDummy.requestFocus()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(findViewById(R.id.toolbar))
        toolbar.title = ""
        // Stays disabled until renderState sees a non-blank email.
        done.isEnabled = false
        toolbar.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }
        toolbar.findViewById<TextView>(R.id.done).setOnClickListener {
            // The outcome arrives asynchronously through events and is handled in handleCommand.
            viewModel.save()
        }
    }

    private fun observeViewModel() {
        // A null state is skipped rather than rendered.
        viewModel.state.observe(this, Observer { state ->
            state?.let { renderState(it) }
        })
        viewModel.events.observe(this, Observer {
            handleCommand(it)
        })
    }

    private fun renderState(state: AddContactViewModel.ViewState) {
        // A blank email such as "  " keeps done disabled.
        done.isEnabled = !state.email.isBlank()
        if (state.fetching) {
            ViewUtils.show(progressBarContainer)
        } else {
            ViewUtils.hide(progressBarContainer)
        }
    }

    companion object Launcher {

        fun createIntent(context: Context): Intent {
            return Intent(context, AddContactActivity::class.java)
        }

        fun createIntentWithCn(context: Context, cn: String): Intent {
            val intent = Intent(context, AddContactActivity::class.java)
            // The new-task flag lets this intent be started from a non-activity context; cn is
            // read back in onCreate under the same key.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_cn", cn)
            return intent
        }
    }

    private fun handleCommand(event: AddContactViewModel.AddContactEvent) {
        ErrorReporter.info("Processing command: $event")
        when (event) {
            is AddContactViewModel.AddContactEvent.BadRequestEvent -> {
                // The id is cleared, so padding is recomputed for the now-empty field.
                vpimIdInput.setText("")
                applyIdLayoutPadding()
                ToastUtils.showToast(this, R.string.vpim_contact_does_not_registed, Toast.LENGTH_LONG)
            }
            is AddContactViewModel.AddContactEvent.InvalidArgumentEvent -> {
                ToastUtils.showToast(this, R.string.add_contact_already_added)
            }
            is AddContactViewModel.AddContactEvent.ErrorEvent -> {
                ToastUtils.showToast(this, R.string.request_failed_please_check_network)
            }
            is AddContactViewModel.AddContactEvent.SuccessEvent -> {
                ToastUtils.showToast(this, R.string.add_contact_success)
                AchievementData.unlockAchievement(this, achievementsDao)
                // Email comes from the latest state; without a state an empty string is passed to
                // HomeActivity.
                val email = viewModel.state.value?.email ?: ""
                startActivity(HomeActivity.newContactAddedIntent(this, email))
                finish()
            }
        }
    }

    /**
     * Every use of viewModel goes through this getter, so the lazy instance is shared by all
     * observers and listeners.
     */
    private val viewModel: AddContactViewModel
        get() = viewModelLazy
}
