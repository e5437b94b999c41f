/*
 * Puts credential filling behind user verification: the activity is launched either for an
 * accessibility fill, carrying a ResultReceiver, or by the autofill framework, which supplies an
 * AssistStructure. It verifies the user with a biometric prompt, an in-app passcode or the device
 * credential screen, and only then opens the vault and shows a searchable list of entries.
 * RemoteViewModel holds the launch data and view state and emits commands that the activity
 * observes to finish, return an autofill result or ask for confirmation. Pausing or turning the
 * screen off finishes the activity unless the device credential screen is showing, and onDestroy
 * reports a cancel if nothing was filled.
 */
package com.dradelix.app.vault.autofill.accessibility

import android.annotation.TargetApi
import android.app.Activity
import android.app.KeyguardManager
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.preference.PreferenceManager
import android.service.autofill.Dataset
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Base64
import android.view.View
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dradelix.db.VpimEntry
import com.dradelix.app.R
import com.dradelix.app.global.Analytics
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.BiometricAuthCallback
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.createPasswordProperties
import com.dradelix.app.global.getBiometric
import com.dradelix.app.global.getBouncerType
import com.dradelix.app.global.getLinkedApps
import com.dradelix.app.global.savePasscodeHash
import com.dradelix.app.global.verifyPasscodeHash
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.autofill.RemoteViewFactory
import com.dradelix.app.vault.autofill.SimpleClientInfo
import com.dradelix.app.vault.autofill.ViewNodeWalker
import com.dradelix.app.vault.autofill.metadata.ClientViewMetadataBuilder
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.util.FingerprintHelper
import timber.log.Timber
import io.sentry.Sentry
import java.lang.ref.WeakReference
import java.security.MessageDigest
import javax.inject.Inject

class RemoteVerifyActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(RemoteViewModel::class.java) }

    /**
     * Reset to 0 on a correct passcode and incremented on each wrong one.
     */
    private var failedAttempts = 0

    /**
     * Set when the activity finishes because of onPause or screen off. showPasscodeVerify then
     * returns at once, so a late biometric error cannot reopen the passcode panel on a finishing
     * activity.
     */
    private var dismissedOnPause = false
    /**
     * True while the device credential screen started by requestSystemVerify is in front. Without
     * it, onPause would finish this activity as soon as that screen covers it. BiometricCallback
     * also checks it before falling back to the passcode.
     */
    private var systemVerifyInProgress = false
    private var adapter: AccessibilityEntryAdapter? = null

    /**
     * Ends the session as soon as the screen turns off, so an unlocked entry list does not survive
     * a screen-off.
     */
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("onReceive() called with: context = [$context], intent = [$intent]")
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    Timber.d("SCREEN OFF --")
                    dismissedOnPause = true
                    finish()
                }
                else -> {
                    Timber.d("unhandled action ${intent?.action}")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_verify)

        // These keys must match the ones the companion factories write. Only verifyAccessibility
        // sets "extraResultReceiver", so in autofill mode the receiver is null.
        val resultReceiver = intent.getParcelableExtra<ResultReceiver>("extraResultReceiver")
        val mode = intent.getStringExtra("extraMode")
        // The structure is only read on O and later. In accessibility mode no structure is
        // supplied and it stays null.
        val structure = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.getParcelableExtra<AssistStructure>(AutofillManager.EXTRA_ASSIST_STRUCTURE)
        } else {
            null
        }
        val bundle = intent.getBundleExtra("extraBundle")

        val autofillInfo = bundle?.getParcelable<AutofillInfo>("extraAutofillInfo")

        // Paired with unregisterReceiver in onDestroy.
        registerScreenOffReceiver()

        // Both factories set the mode. A missing AutofillInfo falls back to a default instance, so
        // the view model's lateinit autofillInfo is set before any handler reads it.
        viewModel.init(resultReceiver, structure, mode!!, autofillInfo ?: AutofillInfo())

        bindClickListeners()
        // viewStateLive already holds a value, so its first delivery picks biometric or passcode
        // verification without any further call.
        observeViewModel()
    }

    private fun registerScreenOffReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenOffReceiver, filter)
    }

    private fun observeViewModel() {
        viewModel.viewStateLive.observe(this, Observer {
            it?.let { showViewState(it) }
        })

        viewModel.commands.observe(this, Observer {
            it?.let { handleCommand(it) }
        })
    }

    /**
     * Dismiss only finishes the activity; onDestroy then sends the cancel result if nothing was
     * filled. FillResult hands the dataset intent back to the caller. ConfirmFill comes from
     * fillForAutofill when the chosen entry is not linked to the requesting package.
     */
    private fun handleCommand(command: RemoteViewModel.Command) {
        when (command) {
            is RemoteViewModel.Command.Dismiss -> finish()
            is RemoteViewModel.Command.FillResult -> {
                Timber.d("Command : FillRequest ")
                setResult(Activity.RESULT_OK, command.intent)
                finish()
            }
            is RemoteViewModel.Command.ConfirmFill -> {
                // When no application info is found for the requesting package, the whole block is
                // skipped and no dialog is shown.
                viewModel.autofillInfo.findApplicationInfo(packageManager)?.let {
                    val applicationName = it.loadLabel(packageManager).toString()
                    val accountName = command.entry.title
                    val tip = getString(R.string.autofill_no_verified_package, applicationName, accountName)
                    // Each name's first occurrence in the formatted text sets its bold span. For
                    // example, the tip "Use Mail for work?" with applicationName "Mail" gives
                    // appStartIndex 4 and a bold span over 4..8.
                    val appStartIndex = tip.indexOf(applicationName)
                    val accountStartIndex = tip.indexOf(accountName)
                    val ssb = SpannableStringBuilder(tip)
                    ssb.setSpan(StyleSpan(Typeface.BOLD), appStartIndex, appStartIndex + applicationName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(StyleSpan(Typeface.BOLD), accountStartIndex, accountStartIndex + accountName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // The first callback shows the list panel again. The second records the
                    // package on the entry, so the next fillForAutofill for it returns FillResult
                    // directly, and then returns the dataset.
                    CommonDialogs.showAutofillConfirmDialog(this, ssb, {
                        ViewUtils.show(findViewById<ConstraintLayout>(R.id.mainPanelLayout))
                    }, {
                        viewModel.saveLinkedApp(command.entry)
                        setResult(Activity.RESULT_OK, command.intent)
                        finish()
                    })
                    ViewUtils.fadeIn(findViewById<ConstraintLayout>(R.id.mainPanelLayout))
                }
            }
        }
    }

    /**
     * All three panels are hidden first, so only the chosen path's panel ends up visible.
     * Biometrics are used only when the state asks for them and the device and setting allow them.
     * Otherwise the passcode path runs, which may open the device credential screen instead.
     */
    private fun showViewState(viewState: RemoteViewModel.ViewState) {
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyCodeLayout))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyBioLayout))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.mainPanelLayout))
        if (viewState.isBio && isBiometricUsable()) {
            showBiometricPrompt()
        } else {
            showPasscodeVerify()
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.ivBioClose).setOnClickListener {
            viewModel.dismiss()
        }

        findViewById<ImageView>(R.id.ivCodeClose).setOnClickListener {
            viewModel.dismiss()
        }

        findViewById<ImageView>(R.id.ivUnlockBio).setOnClickListener {
            showBiometricPrompt()
        }

        // The "use passcode" link switches to the in-app passcode panel when the app bouncer is
        // set. Otherwise it opens the device credential screen.
        findViewById<TextView>(R.id.tvVerifyPassCode).setOnClickListener {
            val isAppBouncer = viewModel.viewStateLive.value?.isAppBouncer ?: false
            if (isAppBouncer) {
                ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyBioLayout))
                ViewUtils.show(findViewById<ConstraintLayout>(R.id.verifyCodeLayout))
            } else {
                requestSystemVerify()
            }
        }

        findViewById<ImageView>(R.id.ivBiometric).setOnClickListener {
            showBiometricPrompt()
        }

        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            verifyPasscode()
        }

        // Only the Done action is consumed. Returning false leaves other editor actions to their
        // default handling.
        findViewById<EditText>(R.id.etVerifyPwd).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    verifyPasscode()
                    true
                }
                else -> false
            }
        }
        // Creates the adapter here, before any verification can succeed, because showMainPanel
        // filters it.
        setupSearchAndList()
    }

    private fun setupSearchAndList() {
        findViewById<ImageView>(R.id.ivMainClose).setOnClickListener {
            viewModel.dismiss()
        }

        adapter = AccessibilityEntryAdapter(this)
        // Every text change refilters the list. showMainPanel also drives this watcher when it
        // puts the URL into the search box.
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                adapter?.filter?.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<MaxHeightRecyclerView>(R.id.recyclerCredential).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
            // Taps on null entries are ignored.
            adapter?.onItemClickListener = { _, entry ->
                entry?.let { viewModel.onSelectFillItem(it) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy. sendCancelResult does nothing once fillAccessibility has sent a
        // result, so a fill is not followed by a cancel.
        viewModel.sendCancelResult()
        unregisterReceiver(screenOffReceiver)
    }

    /**
     * With the app bouncer set, shows the in-app passcode form and offers the biometric icon only
     * when isBiometricUsable allows it. Otherwise it goes to the device credential screen.
     */
    private fun showPasscodeVerify() {
        if (dismissedOnPause) {
            return
        }
        Timber.d("requestCodeVerify() called 1")

        val isAppBouncer = viewModel.viewStateLive.value?.isAppBouncer ?: false
        if (isAppBouncer) {
            ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyBioLayout))

            ViewUtils.show(findViewById<ConstraintLayout>(R.id.verifyCodeLayout))

            findViewById<ImageView>(R.id.ivBiometric).let { bioView ->
                bioView.visibility = if (isBiometricUsable()) View.VISIBLE else View.GONE
            }
        } else {
            requestSystemVerify()
        }
    }

    private fun hashPasscode(input: String): String {
        // Gives a 32-byte digest, which encodes to 44 Base64 characters and compares against the
        // stored hash format.
        val m = MessageDigest.getInstance("SHA-256")
        m.update(input.toByteArray())
        val sStorePwdDigest = Base64.encodeToString(m.digest(), Base64.DEFAULT)
        // Base64.DEFAULT wraps lines; strip the newlines
        return sStorePwdDigest.replace("\n", "")
    }

    /**
     * Checks the typed passcode in one of two ways. When no hash is stored under
     * "key_app_pass_code", the text is compared directly with KeyStoreCrypto.getPassword. When a
     * hash is stored, the input is hashed and checked by verifyPasscodeHash. On failure the error
     * text is shown and the field is cleared for another try.
     */
    private fun verifyPasscode() {
        val inputPwd = findViewById<EditText>(R.id.etVerifyPwd).text.toString()
        val context = this
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing preference defaults to "", so it takes the same path as an empty hash.
        val passHash = sp.getString("key_app_pass_code", "")
        var verified = if (passHash.isNullOrEmpty()) {
            val password = KeyStoreCrypto.getPassword(context)
            password == inputPwd
        } else {
            val hashed = hashPasscode(inputPwd)
            verifyPasscodeHash(context, hashed)
        }
        // After a successful hash check, the input is stored through savePassword and the hash is
        // cleared. Later checks then use the KeyStoreCrypto comparison.
        if (verified && !passHash.isNullOrEmpty()) {
            KeyStoreCrypto.savePassword(this, inputPwd.toByteArray())
            savePasscodeHash(this, "")
        }
        if (verified) {
            failedAttempts = 0
            onVerifySuccess()
        } else {
            failedAttempts += 1

            ViewUtils.show(findViewById<TextView>(R.id.tvError))

            findViewById<TextView>(R.id.tvError).setText(R.string.verify_passcode_error)
            findViewById<EditText>(R.id.etVerifyPwd).setText("")
        }
    }

    /**
     * Builds a new prompt on each call, bound to this activity and the main executor, with the bio
     * panel shown behind it. The negative button arrives in BiometricCallback.onError as
     * ERROR_NEGATIVE_BUTTON, which leads to showPasscodeVerify. The method returns true in every
     * case.
     */
    private fun showBiometricPrompt(): Boolean {
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyCodeLayout))
        ViewUtils.show(findViewById<ConstraintLayout>(R.id.verifyBioLayout))
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor, BiometricCallback(this))

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.verify_by_biometric))
                .setNegativeButtonText(getString(R.string.verify_use_passcode))
                .build()
        biometricPrompt.authenticate(promptInfo)

        // The delay lets the prompt's dialog fragment be added before touches outside it are
        // blocked. This only runs below Android P, on devices AppUtils.isDialogFixRequired reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && AppUtils.isDialogFixRequired()) {
            findViewById<ConstraintLayout>(R.id.verifyBioLayout).postDelayed({
                // Turns off outside-touch cancel on every dialog fragment that has a dialog at
                // that moment.
                for (fragment in supportFragmentManager.fragments) {
                    if (fragment is DialogFragment) {
                        fragment.dialog?.setCanceledOnTouchOutside(false)
                    }
                }
            }, 100)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause() called 0")
        // Leaving the screen for anything other than the device credential screen ends the
        // session.
        if (!systemVerifyInProgress) {
            dismissedOnPause = true
            finish()
        }
    }

    private fun requestSystemVerify() {
        Timber.d("requestSystemVerify() called 2")
        try {
            // Set before the credential screen starts, because that screen pauses this activity
            // straight away.
            systemVerifyInProgress = true
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The request code 1001 is matched in onActivityResult.
            startActivityForResult(
                keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.request_system_verify_title), ""),
                1001
            )
        } catch (e: Exception) {
            // If the credential screen cannot be started, the error is reported, the flag is
            // cleared so onPause works normally again, and the session is dismissed.
            Sentry.capture(e)
            systemVerifyInProgress = false
            viewModel.dismiss()
        }
    }

    private fun onVerifySuccess() {
        Timber.d("onVerifySuccess() called")
        Analytics.trackVerifySuccess()
        showMainPanel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        // Clears the in-progress flag in both outcomes. Success opens the list, and any other
        // result shows a toast and dismisses the activity.
        if (requestCode == 1001) {
            systemVerifyInProgress = false
            if (resultCode == RESULT_OK) {
                onVerifySuccess()
            } else {
                ToastUtils.showToast(this, "验证已取消")
                viewModel.dismiss()
            }
        }
    }

    /**
     * Runs only after verification succeeds. If the vault is not loaded yet, it is opened with the
     * AES key from KeyStoreCrypto, and completeAction runs from VerifyCompleteCallback once
     * loading completes. Otherwise completeAction runs at once.
     */
    private fun showMainPanel() {
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyBioLayout))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.verifyCodeLayout))
        ViewUtils.show(findViewById<ConstraintLayout>(R.id.mainPanelLayout))

        // A known package name filters the list directly and leaves the search box empty.
        // Otherwise the URL is put into the search box, whose watcher applies the filter.
        val completeAction: () -> Unit = {
            viewModel.apply {
                if (autofillInfo.packageName.isNotEmpty()) {
                    adapter?.filter?.filter(autofillInfo.packageName)
                } else {
                    findViewById<EditText>(R.id.etSearch).setText(autofillInfo.url)
                }
            }
        }

        val dbManager = VaultDatabaseManager.getInstance()
        if (!dbManager.isLoaded) {
            val aesKey = KeyStoreCrypto.getEncodedAesKey(this)
            VaultDatabaseManager.getInstance().open(this,
                DatabaseLocations.getDatabasePath(this),
                aesKey, VerifyCompleteCallback(completeAction))
        } else {
            completeAction.invoke()
        }
    }

    /**
     * Requires both that FingerprintHelper reports fingerprint auth as available and that the
     * app's biometric setting is 1.
     */
    private fun isBiometricUsable(): Boolean {
        val fingerprintHelper = FingerprintHelper(this)
        return fingerprintHelper.isFingerprintAuthAvailable() && getBiometric(this) == 1
    }

    /**
     * Keeps the launch data (receiver, structure, autofillInfo), builds fill results and emits
     * commands for the activity. The initial state reads the biometric and bouncer settings, and
     * the mode defaults to accessibility until init replaces it.
     */
    class RemoteViewModel(private val context: Context) : ViewModel() {

        val viewStateLive = MutableLiveData<ViewState>().apply {
            value = ViewState(
                getBiometric(context) == 1,
                getBouncerType(context) == 1,
                "modeAccessibility"
            )
        }

        val commands = SingleLiveEvent<Command>()

        val viewState: ViewState
            get() = viewStateLive.value!!

        private var resultReceiver: ResultReceiver? =null
        private var structure: AssistStructure? = null
        /**
         * Set only by fillAccessibility. It tells sendCancelResult that a result was already sent.
         */
        private var filled = false
        lateinit var autofillInfo: AutofillInfo

        fun init(resultReceiver: ResultReceiver?, structure: AssistStructure?, mode: String, autofillInfo: AutofillInfo) {
            Timber.d("init() called with: resultReceiver = [$resultReceiver], structure = [$structure]")
            this.resultReceiver = resultReceiver
            this.structure = structure
            this.autofillInfo = autofillInfo
            // copy keeps the settings-based flags and replaces only the mode.
            viewStateLive.value = viewState.copy(mode = mode)
        }

        fun onSelectFillItem(entry: VpimEntry) {
            Timber.d("onSelectFillItem() called with: entry = [$entry]")
            EventTracker.trackAutofill()
            // An unknown mode does nothing, and so does autofill mode below O.
            when (viewState.mode) {
                "modeAccessibility" -> fillAccessibility(entry)
                "modeAutofill" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    fillForAutofill(entry)
                }
            }
        }

        private fun fillForAutofill(entry: VpimEntry) {
            Timber.d("onAutofillFillingClick() called with: entry = [$entry]")
            // Without a structure, no command is emitted and the list stays open.
            structure?.let {
                val intent = buildResultIntent(buildDataset(it, entry))
                autofillInfo.apply {
                    val linkedApp = entry.getLinkedApps()
                    // Linked apps are stored as a comma-separated list. For example,
                    // "com.a,com.b," with packageName "com.b" fills directly, while "com.c" asks
                    // for confirmation. An empty package name also fills directly.
                    if (linkedApp.split(",").contains(this.packageName) || packageName.isEmpty()) {
                        commands.postValue(Command.FillResult(intent))
                    } else {
                        commands.postValue(Command.ConfirmFill(intent, entry))
                    }
                }
            }
        }

        /**
         * Walks the structure to map each autofill id to a field type, then gives every id a
         * value. Ids whose type is "username" or "password" get the entry's value, and all others
         * get "". The dataset uses the entry's uuid as its id and an empty presentation view.
         */
        private fun buildDataset(structure: AssistStructure, account: VpimEntry): Dataset {
            val walker = ViewNodeWalker(structure)
            val activity: ComponentName = structure.activityComponent
            val packageName = activity.packageName
            val siteMetadata = SimpleClientInfo(packageName, "", "", null)

            val metadataBuilder = ClientViewMetadataBuilder(walker, siteMetadata)
            val viewMetadata = metadataBuilder.build()

            val id = account.uuid.toString()

            val usernameField = com.dradelix.app.vault.autofill.dataset.AutofillField(id, account.username, "username")
            val passwordField = com.dradelix.app.vault.autofill.dataset.AutofillField(id, account.password, "password")

            // Gives the map {"username" to usernameField, "password" to passwordField}, keyed by
            // valueType so it can be looked up by the metadata's keys.
            val filledFields = listOf(usernameField, passwordField).associateBy(keySelector = { it.valueType }, valueTransform = {

                it
            })

            val presentation = RemoteViewFactory.createEmptyView(context.packageName)


            val builder = Dataset.Builder(presentation)
                .setId(id)

            viewMetadata.autofillIdMap.forEach {
                val value = (filledFields[it.key] as com.dradelix.app.vault.autofill.dataset.AutofillField?)?.filledValue ?: ""
                builder.setValue(it.value, AutofillValue.forText(value))
            }

            return builder.build()
        }

        /**
         * Sends the entry's username and password to the accessibility caller with RESULT_OK, then
         * dismisses. filled is set first, so the onDestroy cancel is skipped.
         */
        private fun fillAccessibility(entry: VpimEntry) {
            val username = entry.username
            val password = entry.password
            filled = true
            val bundle = Bundle().apply {
                putString("username", username)
                putString("password", password)
            }
            resultReceiver?.send(Activity.RESULT_OK, bundle)
            dismiss()
        }

        fun sendCancelResult() {
            if (!filled) {
                resultReceiver?.send(Activity.RESULT_CANCELED, Bundle.EMPTY)
            }
        }

        fun dismiss() {
            commands.value = Command.Dismiss
        }

        /**
         * EXTRA_AUTHENTICATION_RESULT is the extra through which an autofill authentication
         * activity returns the unlocked Dataset.
         */
        private fun buildResultIntent(dataset: Dataset): Intent = Intent().apply {
            putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset)
        }

        data class ViewState(val isBio: Boolean, val isAppBouncer: Boolean, val mode: String)


        /**
         * Appends the package with a trailing comma to the entry's linked apps, so "com.a," plus
         * "com.b" becomes "com.a,com.b,". The result is written under "LinkedApp" through an
         * asynchronous entry update.
         */
        fun saveLinkedApp(entry: VpimEntry) {
            val linkedApp = entry.getLinkedApps() + autofillInfo.packageName + ","
            val email = entry.createPasswordProperties()
            email["LinkedApp"] = linkedApp
            val keePassDataManager = VaultDatabaseManager.getInstance()
            keePassDataManager.updateEntryAsync(entry, email)
        }

        sealed class Command {
            object Dismiss : Command()
            class FillResult(val intent: Intent) : Command()
            class ConfirmFill(val intent: Intent, val entry: VpimEntry) : Command()
        }

    }

    companion object {

        /**
         * Incremented on each verifyAutofill so each PendingIntent gets its own request code. With
         * FLAG_UPDATE_CURRENT, reusing a code would overwrite the extras of an existing pending
         * intent with the same intent.
         */
        private var requestCode = 0

        private fun createBaseIntent(context: Context): Intent {
            val intent = Intent(context, RemoteVerifyActivity::class.java)
            return intent
        }

        /**
         * Returns an Intent for the caller to start. FLAG_ACTIVITY_NEW_TASK lets a non-activity
         * context, such as a service, start it. The result comes back through the ResultReceiver,
         * not through setResult.
         */
        fun verifyAccessibility(context: Context, autofillInfo: AutofillInfo, resultReceiver: ResultReceiver): Intent {
            Timber.d("verifyAccessibility() called with: context = [$context], autofillInfo = [$autofillInfo], resultReceiver = [$resultReceiver]")
            val intent = createBaseIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extraMode", "modeAccessibility")
            val bundle = Bundle().apply {
                putParcelable("extraAutofillInfo", autofillInfo)
            }
            intent.putExtra("extraBundle", bundle)
            intent.putExtra("extraResultReceiver", resultReceiver)
            return intent
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.O)
        fun verifyAutofill(context: Context, autofillInfo: AutofillInfo): IntentSender {
            Timber.d("verifyAutofill() called with: context = [$context], autofillInfo = [$autofillInfo]")
            val intent = createBaseIntent(context)
            intent.putExtra("extraMode", "modeAutofill")
            val bundle = Bundle().apply {
                putParcelable("extraAutofillInfo", autofillInfo)
            }
            intent.putExtra("extraBundle", bundle)
            return PendingIntent.getActivity(
                context,
                requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT
            ).intentSender
        }
    }

    /**
     * Holds the activity only weakly, so the prompt does not keep a destroyed activity alive.
     * Callbacks arriving after that do nothing.
     */
    class BiometricCallback(activity: RemoteVerifyActivity) : BiometricAuthCallback() {
        private val activityRef = WeakReference<RemoteVerifyActivity>(activity)
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            activityRef.get()?.onVerifySuccess()
        }

        /**
         * Lockout shows the app's own message, and every other error shows the system's text.
         * Lockout, user cancel and the negative button fall back to the passcode unless the device
         * credential screen is in progress. Other errors leave the bio panel showing.
         */
        override fun onError(errorCode: Int, errString: CharSequence) {
            Timber.d("onSafeError() called with: errorCode = [$errorCode], errString = [$errString]")
            activityRef.get()?.apply {
                when (errorCode) {
                    BiometricPrompt.ERROR_LOCKOUT -> {
                        ToastUtils.showToast(this, R.string.remote_unlock_fp_too_more)
                    }
                    else -> ToastUtils.showToast(this, errString.toString())
                }
                if (!systemVerifyInProgress &&
                    (errorCode == BiometricPrompt.ERROR_LOCKOUT ||
                            errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                            errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
                ) {
                    showPasscodeVerify()
                }
            }
        }
    }
}
