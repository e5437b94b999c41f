/*
 * Screen that sends a VPIM ID typed by the user to DeveloperCaCertViewModel to request a
 * certificate. The confirm tap reads the EditText and passes its text, at most once per second.
 * viewState only toggles the progress overlay. events become three-second notifications or, on
 * ImportSucceeded, a return through the back path. One reused hide task keeps at most one pending
 * timeout.
 */
package com.dradelix.app.settings.developer

import android.os.Bundle
import android.view.View
import android.widget.EditText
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
import javax.inject.Inject

class CustomizeVpimIdActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Epoch milliseconds of the last accepted confirm tap; the initial 0 lets the first tap
     * through.
     */
    private var lastClickTime: Long = 0

    /**
     * Created lazily on first use in observeViewModel, so viewModelFactory must already be
     * injected when onCreate reaches it.
     */
    private val viewModel: DeveloperCaCertViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(DeveloperCaCertViewModel::class.java)
    }

    /**
     * Kept as one instance so a newer notification can cancel the older pending hide by reference.
     */
    private val hideNotificationTask = HideNotificationTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_vpim_id)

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
        viewModel.viewState.observe(this, Observer {
            it?.let {
                updateState(it)
            }
        })
        // Null events are forwarded too and fall into the else branch of showErrorMessage.
        viewModel.events.observe(this, Observer {
            showErrorMessage(it)
        })
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // Debounce: after a tap accepted at 2000, taps up to 3000 are ignored and one at 3001
            // is accepted.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis()
                // The field is read at tap time and sent as typed, with no check here, so an empty
                // field is still sent.
                viewModel.requestCertificate(findViewById<EditText>(R.id.vpimIdText).text.toString())
            }
        }
    }

    private fun updateState(state: DeveloperCaCertViewModel.ViewState) {
        if (state.selectedId.isNotBlank()) {
        }
        // The overlay follows isNetworkBlocking on every non-null state.
        if (state.isNetworkBlocking) {
            findViewById<ConstraintLayout>(R.id.progressBarContainer).show()
        } else {
            findViewById<ConstraintLayout>(R.id.progressBarContainer).hide()
        }
    }

    private fun showErrorMessage(event: DeveloperCaCertViewModel.CertEvent?) {
        // Each failure event sets one message; ImportSucceeded leaves the screen, and anything
        // else, including null, is ignored.
        when (event) {
            is DeveloperCaCertViewModel.CertEvent.EmptyIdError -> {
                getString(R.string.apply_vpim_id_no_id_error)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.NetworkFailure -> {
                resources.getString(R.string.request_failed_please_check_network)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.UnknownServerError -> {
                getString(R.string.unknown_api_error)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.CertificateExists -> {
                getString(R.string.cn_already_been_used)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.CsrRejected -> {
                getString(R.string.cn_not_match_cert_error)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.KeyMismatch -> {
                getString(R.string.save_vpim_id_failed)
                    .run { showNotification(this) }
            }

            is DeveloperCaCertViewModel.CertEvent.ImportSucceeded -> {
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
                // Removing the pending hide before posting again restarts the 3000 ms window for
                // the new text.
                removeCallbacks(hideNotificationTask)
                postDelayed(hideNotificationTask.bindView(this), 3000)
            }
    }

    private class HideNotificationTask : Runnable {
        private lateinit var notificationView: View

        /**
         * Only posted after bindView has set the view, so the lateinit field is filled when this
         * runs.
         */
        override fun run() = notificationView.hide()

        /**
         * Stores the view and returns this same task, so the Runnable that is posted is the one
         * that removeCallbacks matches.
         */
        fun bindView(view: View): Runnable {
            notificationView = view
            return this
        }
    }

    companion object
}
