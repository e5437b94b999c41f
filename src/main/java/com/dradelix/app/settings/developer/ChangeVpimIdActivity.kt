/*
 * Screen that requests a certificate for a VPIM ID through CertificateViewModel, where the user
 * draws ID proposals with the dice button and confirms. Taps only call the view model. Results
 * come back through two LiveData streams: viewState drives the shown ID phrase and the progress
 * overlay, and events become short notifications or a return through the back path. One hide task
 * is reused, so each new notification restarts its three-second timeout.
 */
package com.dradelix.app.settings.developer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import javax.inject.Inject

class ChangeVpimIdActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Time of the last accepted confirm tap, in epoch milliseconds; starting at 0 lets the first
     * tap through.
     */
    private var lastClickTime: Long = 0

    /**
     * Built on first access, which is in observeViewModel during onCreate, so viewModelFactory
     * must be set by then or the lateinit read throws.
     */
    private val viewModel: CertificateViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(CertificateViewModel::class.java)
    }

    /**
     * One shared instance, so removeCallbacks in showNotification can find and cancel the pending
     * hide.
     */
    private val hideNotificationTask = HideNotificationTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_vpim_id)

        observeViewModel()
        setupToolbar()
        setupClickListeners()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.backHome).setOnClickListener { onBackPressed() }
    }

    private fun observeViewModel() {
        // Null states are dropped; each non-null state redraws the ID text and the overlay.
        viewModel.viewState.observe(this, Observer {
            it?.let {
                updateState(it)
            }
        })
        viewModel.events.observe(this, Observer {
            showErrorMessage(it)
        })
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.diceButton).setOnClickListener {
            // Nothing is read back here; a new selectedId arrives later through viewState into
            // updateState.
            viewModel.loadIdProposals()
        }

        findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // A tap counts only if more than 1000 ms have passed since the last counted tap: after
            // one accepted at 5000, a tap at 5800 is ignored and one at 6001 goes through.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis()
                viewModel.requestCertificate()
            }
        }
    }

    private fun updateState(state: CertificateViewModel.ViewState) {
        // A blank ID leaves the previous phrase on screen rather than clearing it.
        if (state.selectedId.isNotBlank()) {
            val phrase = MnemonicCodec.wordsFromIndices(state.selectedId)
            findViewById<TextView>(R.id.vpimIdText).text = phrase
        }
        if (state.isNetworkBlocking) {
            findViewById<ConstraintLayout>(R.id.progressBarContainer).show()
        } else {
            findViewById<ConstraintLayout>(R.id.progressBarContainer).hide()
        }
    }

    private fun showErrorMessage(event: CertificateViewModel.CertEvent?) {
        // Each failure event maps to one string shown as a notification, Completed leaves through
        // the back path, and null or unmatched events do nothing.
        when (event) {
            is CertificateViewModel.CertEvent.NoPrivateKey -> {
                getString(R.string.apply_vpim_id_no_id_error)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.NetworkError -> {
                resources.getString(R.string.request_failed_please_check_network)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.ServerError -> {
                getString(R.string.unknown_api_error)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.CaRequestRejected -> {
                getString(R.string.cn_already_been_used)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.CaLimitReached -> {
                getString(R.string.cn_not_match_cert_error)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.KeyMismatch -> {
                getString(R.string.save_vpim_id_failed)
                    .run { showNotification(this) }
            }

            is CertificateViewModel.CertEvent.Completed -> {
                onBackPressed()
            }

            else -> {
            }
        }
    }

    private fun showNotification(message: String) {
        findViewById<TextView>(R.id.notificationView).text = message
        findViewById<TextView>(R.id.notificationView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.notificationView)
            .run {
                // Cancelling first gives a new message a full 3000 ms, so an older pending hide
                // cannot remove it early.
                removeCallbacks(hideNotificationTask)
                postDelayed(hideNotificationTask.bindView(this), 3000)
            }
    }

    private class HideNotificationTask : Runnable {
        private lateinit var notificationView: View

        override fun run() = notificationView.hide()

        /**
         * Returns itself, so the posted Runnable is the same object that removeCallbacks matches.
         */
        fun bindView(view: View): Runnable {
            notificationView = view
            return this
        }
    }

    companion object {
        fun createIntent(
            context: Context
        ): Intent {
            // Explicit intent with no extras.
            return Intent(context, ChangeVpimIdActivity::class.java)
        }
    }
}
