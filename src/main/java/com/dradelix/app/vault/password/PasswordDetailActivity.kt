/*
 * Shows one stored password entry and its one-time password, and routes the user's actions on it.
 * onCreate reads the position and UUID extras, asks PwdDetailsViewModel to load the entry, then
 * observes three streams: viewState renders the card and OTP section, events drive navigation, and
 * linkedAppState fills the app grid. Each OTP render parses the entry's OTP string into authInfo.
 * The TOTP timer, the countdown animation and the HOTP refresh all read that shared field. The
 * TOTP refresh loop runs only between onStart and onStop. Results from the edit, connect and scan
 * screens come back through onActivityResult and are passed to the view model.
 */
package com.dradelix.app.vault.password

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.qrscan.CaptureActivity
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.CardState
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.LinkedAppState
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.OtpState
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.PwdDetailsEvent
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.ViewState
import com.dradelix.otp.AuthInfo
import com.dradelix.otp.OtpAuthMethod
import com.dradelix.otp.TotpAuthMethod
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.UrlUtils
import com.dradelix.widgets.countdownindicator.OtpRingCountdownIndicator
import io.sentry.Sentry
import permissions.dispatcher.PermissionRequest
import timber.log.Timber
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_password_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope through a main-dispatcher scope, which onDestroy cancels, so any job
 * launched on this activity ends with it.
 */
class PasswordDetailActivity : BaseActivity(), CoroutineScope {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var achievementsDao: AchievementDao
    @Inject
    lateinit var bindManager: BindManager
    /**
     * Created in onCreate with this activity; used by the desktop login button and by the
     * ShowOtpClicked event.
     */
    private lateinit var airloginDelegate: BindGuard
    lateinit var viewModel: PwdDetailsViewModel

    /**
     * Set to true once the phone login button has launched the browser chooser.
     */
    private var fromDesktop = false
    /**
     * Re-parsed from the OTP string on every viewState render; null when there is no parsable OTP,
     * which makes the timer, countdown and HOTP update do nothing.
     */
    private var authInfo: AuthInfo? = null
    /**
     * Guards startOtpTimer, which is called from both onStart and renderOtp; without it each call
     * would post another self-repeating Runnable.
     */
    private var countdownRunning = false
    /**
     * Kept so stopOtpTimer can remove the pending tick from textOtpCode's queue.
     */
    private var otpTimer: Runnable? = null
    private var countdownAnimator: ValueAnimator? = null

    companion object {

        private const val EXTRA_POSITION = "position"
        private const val EXTRA_UUID = "UUID"
        /**
         * Request codes that onActivityResult uses to tell which launched screen returned.
         */
        private const val REQUEST_CODE_EDIT = 1001
        private const val REQUEST_CODE_CONNECT = 1002
        private const val REQUEST_CODE_SCAN_OTP = 1003

        /**
         * pos is read back as the entry id, defaulting to -1 when absent.
         */
        @JvmStatic
        fun createIntent(context: Context, pos: Int, uuid: String) = Intent(
            context, PasswordDetailActivity::class.java
        ).apply {
            putExtra(EXTRA_POSITION, pos)
            putExtra(EXTRA_UUID, uuid)
        }
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_detail)

        // Must exist before loadEntry and the observers below use it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PwdDetailsViewModel::class.java)

        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        // Missing extras reach loadEntry as -1 and an empty UUID; no check is made here.
        val entryId = intent.getIntExtra(EXTRA_POSITION, -1)
        val uuid = intent.getStringExtra(EXTRA_UUID) ?: ""

        setupToolbar()

        // Assigned before observers are attached, because a delivered event can call
        // startAirlogin, which reads this lateinit field.
        airloginDelegate = BindGuard(this)

        viewModel.loadEntry(entryId, uuid)

        setupLinkedApps()
        observeViewModel()

        EventTracker.trackScanPassword()
    }

    private fun setupLinkedApps() {
        // Linked apps are laid out five to a row, and the grid never shows an over-scroll glow.
        val gridSpanCount = 5
        linkedAppList.layoutManager = GridLayoutManager(this, gridSpanCount)
        linkedAppList.adapter = LinkedAppAdapter(false)
        linkedAppList.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    private fun observeViewModel() {
        // Null emissions are ignored on all three streams.
        viewModel.events.observe(this, Observer { it?.let { handleEvent(it) } })
        viewModel.viewState.observe(this, Observer { it?.let { renderOtpState(it) } })
        viewModel.linkedAppState.observe(this, Observer { it?.let { renderLinkedApps(it) } })
    }

    private fun renderLinkedApps(state: LinkedAppState) {
        Timber.d("renderLinkedApps() called with: state = [$state]")
        // An empty list hides the group but is still passed to the adapter, so old items are
        // cleared.
        groupLinkedApps.visibility = if (state.list.isEmpty()) View.GONE else View.VISIBLE
        (linkedAppList.adapter as LinkedAppAdapter).replaceItems(state.list)
    }

    private fun renderOtpState(state: ViewState) {
        renderEntry(state.cardState)
        renderOtp(state.otpState)
    }

    /**
     * Any exception from AuthInfo.parse is treated as no OTP, and the add-OTP button is shown
     * instead of a code.
     */
    private fun renderOtp(otpState: OtpState) {
        val otpString = otpState.otpString

        authInfo = try {
            AuthInfo.parse(otpString)
        } catch (e: Exception) {
            null
        }

        if (authInfo == null) {
            // OTP parse failed. Show otp bind button.
            groupOtp.visibility = View.GONE
            groupAddOtp.visibility = View.VISIBLE
            addOtpButton.setOnClickListener { addOtpWithPermissionCheck() }
        } else {
            // OTP available. Show otp info.
            groupAddOtp.visibility = View.GONE
            groupOtp.visibility = View.VISIBLE

            // The type is lowercased, so "TOTP" also takes the countdown branch; every other type,
            // including unknown ones, is handled as HOTP.
            val otpType = authInfo!!.otpInfo.type.toLowerCase()

            when (otpType) {
                "totp" -> {
                    // Totp
                    refreshHotpButton.visibility = View.GONE
                    countdownIndicator.visibility = View.VISIBLE
                    countdownSecondTextView.visibility = View.VISIBLE
                    // Does nothing if a countdown loop is already running; that loop reads
                    // authInfo on each tick, so it picks up the newly parsed value.
                    startOtpTimer()
                }
                else -> {
                    // Hotp
                    refreshHotpButton.visibility = View.VISIBLE
                    countdownIndicator.visibility = View.GONE
                    countdownSecondTextView.visibility = View.GONE
                    updateHotpCode()

                    // Hands the current authInfo to the view model; its OtpSaved event then calls
                    // updateHotpCode to show the new counter's code.
                    refreshHotpButton.setOnClickListener {
                        authInfo?.let {
                            viewModel.handleAuthInfo(it)
                        }
                    }
                }
            }

            copyOtpButton.setOnClickListener {
                // Removes the space that formatOtp inserts, so "123 456" is copied as "123456".
                val code = textOtpCode.text.toString().replace(" ", "")
                copyToClipboard(code, R.string.no_password_copy_otp)
            }
        }
    }

    private fun renderEntry(cardState: CardState) {
        val hasUrl = cardState.url.isNotEmpty()

        // An empty title shows the unnamed placeholder string.
        tvEntryTitle.text = cardState.title.ifEmpty { getString(R.string.unnamed) }

        renderLoginButtons(cardState.url, cardState.password, cardState.username)

        loadLogo(cardState.url)

        textUrl.text = cardState.url
        groupUrl.visibility = if (hasUrl) View.VISIBLE else View.GONE

        renderUsername(cardState.username)

        renderPassword(cardState.password)

        textNotes.text = cardState.notes
        groupNotes.visibility = if (cardState.notes.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun handleEvent(event: PwdDetailsEvent) {
        when (event) {
            PwdDetailsEvent.Dismiss -> finish()
            PwdDetailsEvent.OtpSaved -> updateHotpCode()
            is PwdDetailsEvent.CopyClicked -> startEdit(event.entryId, event.uuid)
            is PwdDetailsEvent.ShowOtpClicked -> startAirlogin(event.entryId, event.uuid)
            is PwdDetailsEvent.OtpReceived -> startEditWithPassword(
                event.entryId,
                event.uuid,
                event.otp
            )
            // Any other entry event has no screen action.
            else -> Unit
        }
    }

    private fun startEdit(id: Int, uuid: String) {
        val intent = PasswordEditActivity.createEditIntent(this, id, uuid)
        startActivityForResult(intent, REQUEST_CODE_EDIT)
    }

    private fun startAirlogin(id: Int, uuid: String) {
        airloginDelegate.startAutoLoginIfBound(bindManager, id, uuid, this, REQUEST_CODE_CONNECT)
    }

    private fun startEditWithPassword(id: Int, uuid: String, latestPassword: String) {
        val intent = PasswordEditActivity.createEditIntentWithOtp(this, id, uuid, latestPassword)
        startActivityForResult(intent, REQUEST_CODE_EDIT)
    }

    private fun loadLogo(url: String) {
        val logo = findViewById<ImageView>(R.id.imageLogo)
        val favicon = UrlUtils.getFaviconUrl(url)
        if (TextUtils.isEmpty(favicon)) {
            logo.setImageResource(R.drawable.ic_normal_password_default_logo)
            return
        }
        Glide.with(applicationContext)
            .load(favicon)
            .apply(RequestOptions()
                .placeholder(R.drawable.ic_web_logo_default)
                .error(R.drawable.ic_web_logo_default))
            .into(logo)
    }

    /**
     * The password group stays visible even for an empty password; only the show and copy buttons
     * are hidden. Listeners are rebound on each render, so they capture the latest password.
     */
    private fun renderPassword(password: String) {
        if (password.isEmpty()) {
            showPasswordButton.visibility = View.GONE
            copyPasswordButton.visibility = View.GONE
        } else {
            showPasswordButton.visibility = View.VISIBLE
            copyPasswordButton.visibility = View.VISIBLE
        }

        groupPassword.visibility = View.VISIBLE
        textPassword.text = password

        // The button's selected state tracks whether the plain text is shown;
        // HideReturnsTransformationMethod reveals it and PasswordTransformationMethod masks it
        // again.
        showPasswordButton.setOnClickListener {
            if (it.isSelected) {
                textPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                it.isSelected = false
            } else {
                textPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                it.isSelected = true
            }
        }
        copyPasswordButton.setOnClickListener {
            copyToClipboard(password, R.string.copy_password)
            EventTracker.trackCopyPassword()
        }
    }

    private fun renderUsername(username: String) {
        copyUsernameButton.visibility = if (username.isNotEmpty()) View.VISIBLE else View.GONE

        groupUsername.visibility = View.VISIBLE
        textUsername.text = username

        copyUsernameButton.setOnClickListener { copyToClipboard(username, R.string.copy_username) }
    }

    /**
     * Returns silently, with no notice, if the clipboard service cannot be obtained. Otherwise the
     * notice shows for 3000 ms. Removing the pending hide first means a second copy restarts the
     * full 3 seconds.
     */
    private fun copyToClipboard(text: String, messageRes: Int) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("", text))

        tvDetailsNotice.setText(messageRes)
        tvDetailsNotice.visibility = View.VISIBLE

        tvDetailsNotice.removeCallbacks(hideNoticeAction)
        tvDetailsNotice.postDelayed(hideNoticeAction, 3000L)
    }

    // Kept as a single Runnable so removeCallbacks can cancel a pending hide
    private val hideNoticeAction = Runnable { tvDetailsNotice!!.visibility = View.GONE }

    /**
     * The scanner's result comes back under REQUEST_CODE_SCAN_OTP and is read from the
     * "extra_otp_str" extra.
     */
    fun openScanner() {
        startActivityForResult(CaptureActivity.createEditOtpIntent(this), REQUEST_CODE_SCAN_OTP)
    }

    fun showCameraDenied() {
        Toast.makeText(this, "camera permission denied", Toast.LENGTH_SHORT).show()
    }

    fun showPermissionDialog() {
        MaterialDialog.Builder(this)
            .content(R.string.manual_grant_permission)
            .negativeText(R.string.cancel)
            .positiveText(R.string.go_setting)
            .onPositive { _, _ -> AppSettingsOpener(this).openAppSettings() }
            .show()
    }

    /**
     * Continues straight to the system permission request without showing any explanation.
     */
    fun onPermissionRationale(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * Passes the result on to the two-argument overload, which takes only the request code and
     * grant results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Delegate the permission handling
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * If authInfo is still null, this returns without scheduling; renderOtp starts the loop once a
     * TOTP is parsed.
     */
    override fun onStart() {
        super.onStart()

        // Start update text view timer
        startOtpTimer()
    }

    /**
     * Stopping here keeps ticks and the animator from running while the screen is hidden; onStart
     * restarts them with the current remaining time.
     */
    override fun onStop() {
        super.onStop()

        // Stop the timer
        stopOtpTimer()
    }

    /**
     * Shows the current code with a countdown now, then schedules a tick at the next period
     * boundary. Example: with a 30 s period and 12000 ms remaining, the first tick is after 12 s,
     * and later ticks come about every 30 s.
     */
    private fun startOtpTimer() {
        if (authInfo == null) {
            countdownRunning = false
            return
        }

        authInfo?.let {
            val otpAuth = it.otpInfo as? TotpAuthMethod
            // An HOTP entry clears the flag and schedules nothing.
            if (otpAuth == null) {
                countdownRunning = false
            }

            otpAuth?.let {
                if (countdownRunning) return

                countdownRunning = true

                startCountdown()
                val timer = object : Runnable {
                    override fun run() {
                        startCountdown()
                        // The delay is read again on each run, so every tick lands on the current
                        // period boundary and does not drift.
                        textOtpCode.postDelayed(this, it.remainingMillis)
                    }
                }
                otpTimer = timer
                textOtpCode.postDelayed(timer, it.remainingMillis)
            }
        }
    }

    /**
     * Clears the flag so the next startOtpTimer can schedule a fresh loop.
     */
    private fun stopOtpTimer() {
        countdownRunning = false
        otpTimer?.let { textOtpCode.removeCallbacks(it) }
        otpTimer = null
        countdownAnimator?.cancel()
        countdownAnimator = null
    }

    /**
     * Animates the remaining fraction of the period down to 0 over exactly the remaining time.
     * Example: period 30 and 12000 ms left gives a start of 12000 / 30000 = 0.4, reaching 0 after
     * 12 s.
     */
    private fun startCountdown() {
        val otpAuth = (authInfo?.otpInfo as? TotpAuthMethod) ?: return

        val otp = otpAuth.otp
        textOtpCode.text = formatOtp(otp)

        val remainingMillis = otpAuth.remainingMillis
        val start = remainingMillis.toFloat() / (otpAuth.period * 1000F)
        val end = 0F
        val periodSeconds = otpAuth.period

        val animator = ValueAnimator.ofFloat(start, end).apply {
            duration = remainingMillis
            interpolator = LinearInterpolator()
            addUpdateListener(CountdownUpdateListener(this@PasswordDetailActivity, periodSeconds))
        }
        countdownAnimator = animator
        animator.start()
    }

    /**
     * Holds the activity through a WeakReference, so a running animator does not keep a destroyed
     * activity reachable; updates stop once it is collected.
     */
    private class CountdownUpdateListener(
        activity: PasswordDetailActivity,
        private val period: Int
    ) : ValueAnimator.AnimatorUpdateListener {

        private val activityRef = WeakReference(activity)

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val activity = activityRef.get() ?: return
            // The fraction drives the ring's phase. The seconds label is period times the
            // fraction, truncated: 0.4 × 30 shows "12s".
            val counter = animation.animatedValue as Float
            activity.findViewById<OtpRingCountdownIndicator>(R.id.countdownIndicator).setPhase(counter.toDouble())
            val textView = activity.findViewById<TextView>(R.id.countdownSecondTextView)
            textView.text = "${(period * counter).toInt()}s"

            // The fraction is mapped to degrees. Up to 60° (the last sixth of the period, 5 s of
            // 30) uses the first color; 60° is matched by that first range. Up to 120° uses the
            // second color, and anything above uses the third.
            val phase = counter * 360
            textView.setTextColor(
                when {
                    phase in 0F..60F -> Color.parseColor("#FFFF3B30")
                    phase in 60F..120F -> Color.parseColor("#FFF28022")
                    else -> Color.parseColor("#FF0ED499")
                }
            )
        }
    }

    /**
     * Reads the code from any OtpAuthMethod; does nothing when authInfo is null.
     */
    private fun updateHotpCode() {
        (authInfo?.otpInfo as? OtpAuthMethod)?.let {
            val otp = it.otp
            textOtpCode.text = formatOtp(otp)
        }
    }

    /**
     * Splits the code with the extra character in the first half: "123456" gives "123 456", and
     * "12345" gives "123 45".
     */
    private fun formatOtp(otp: String) = "${otp.substring(0, otp.length / 2 + otp.length % 2)} " +
            otp.substring(otp.length / 2 + otp.length % 2)

    /**
     * Without a URL the whole login row is hidden and no listeners are bound.
     */
    private fun renderLoginButtons(entryUrl: String, entryPassword: String, entryUsername: String) {
        val hasUrl = entryUrl.isNotEmpty()
        llLoginButtons.visibility = if (hasUrl) View.VISIBLE else View.GONE
        if (!hasUrl) {
            return
        }

        // With both username and password, the tap goes through the view model; its ShowOtpClicked
        // event calls startAirlogin. Otherwise runIfBound is given the URL and a lambda that shows
        // the plugin-connect error dialog.
        if (entryUsername.isNotEmpty() && entryPassword.isNotEmpty()) {
            tvDesktop.setOnClickListener {
                viewModel.onShowOtpClicked()
                EventTracker.trackLogin(true)
            }
        } else {
            tvDesktop.setOnClickListener { _ ->
                airloginDelegate.runIfBound(bindManager, entryUrl) {
                    CommonDialogs.showPluginConnectErrorDialog(this)
                }
                EventTracker.trackLogin(true)
            }
        }

        tvPhone.setOnClickListener { _ ->
            val phoneIt = Intent(Intent.ACTION_VIEW)
            val url = "${if (entryUrl.startsWith("http")) {
                entryUrl
            } else {
                "http://$entryUrl"
            }}"
            phoneIt.data = Uri.parse(url)
            // Failure to start the chooser is shown as a toast and reported to Sentry, and
            // tracking and fromDesktop still run afterwards.
            try {
                startActivity(
                    Intent.createChooser(
                        phoneIt, getString(R.string.select_local_browser)
                    )
                )
            } catch (e: Exception) {
                ToastUtils.showToast(this, R.string.no_activity_found)
                val sentry = Sentry.getStoredClient()
                AppUtils.reportError(sentry, e, "PasswordDetail:Open by browser")
            }

            EventTracker.trackLogin(false)
            fromDesktop = true
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarLeft.setOnClickListener { onBackPressed() }
        ViewUtils.hide(toolbarDivider)
        toolbarRight.setText(R.string.edit)
        ViewUtils.show(toolbarRight)
        toolbarRight.isEnabled = true
        // The edit button goes through onCopyClicked; the resulting CopyClicked event opens the
        // edit screen.
        toolbarRight.setOnClickListener { viewModel.onCopyClicked() }
    }

    /**
     * RESULT_OK shows a sent toast, and a result code of 2 posts the connect-error dialog on the
     * notice view's queue so it shows after result handling returns. Any other code does nothing.
     */
    private fun onDesktopResult(resultCode: Int) {
        when (resultCode) {
            Activity.RESULT_OK -> ToastUtils.showToast(this, R.string.send_desktop_notifiy, Toast.LENGTH_SHORT)
            2 -> tvDetailsNotice!!.post { CommonDialogs.showPluginConnectErrorDialog(this) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_CONNECT -> onDesktopResult(resultCode)
            // A successful edit reloads the entry, which re-renders the card and re-parses the
            // OTP.
            REQUEST_CODE_EDIT -> if (resultCode == Activity.RESULT_OK) {
                viewModel.refreshEntry()
            }
            REQUEST_CODE_SCAN_OTP -> if (resultCode == Activity.RESULT_OK) {
                // A scanned string goes to the view model, whose OtpReceived event opens the edit
                // screen with that OTP.
                data?.getStringExtra("extra_otp_str")?.also {
                    viewModel.onOtpReceived(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutine scope that backs this activity's coroutineContext.
        cancel()
    }
}
