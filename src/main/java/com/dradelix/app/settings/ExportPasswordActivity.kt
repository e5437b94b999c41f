/*
 * Exports the entries that VaultDatabaseManager exposes as passwordEntries into a new
 * password-protected .kdbx file under the external Download/miji directory. The input listeners
 * send the password, its confirmation and the file name to ExportPasswordViewModel on every edit
 * and whenever a field gains focus. The view model's state LiveData drives renderUiState, which
 * picks the visible step container, enables the next and done buttons and shows export progress.
 * Tapping done builds the target path from filePathText and fileNameInput and can ask before
 * overwriting an existing file. exportData then copies each entry on an io thread, reports
 * progress, and moves to the success step on the main thread.
 */
package com.dradelix.app.settings

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.db.Database
import com.dradelix.util.FileUtils2
import com.dradelix.util.InputValidator
import com.dradelix.util.StatusBarUtils
import logging.report.ErrorReporter
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.SecureRandom
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_export_password.*
import org.jetbrains.anko.dip
import com.dradelix.util.StringUtils

class ExportPasswordActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created lazily so that viewModelFactory, which is field-injected, is only read on first use
     * rather than at construction.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ExportPasswordViewModel::class.java)
    }

    /**
     * Time of the last accepted tap on doneButton, in milliseconds. Starting at 0 means the first
     * tap always passes the one-second guard.
     */
    private var lastClickTime = 0L

    /**
     * The listeners are wired before initDefaultFileName fills fileNameInput, so the text watcher
     * on that field already pushes the default name into the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_password)

        setupToolbar()
        observeViewModel()
        setupInputListeners()
        applyPermissionWithPermissionCheck()
        initDefaultFileName()
    }

    /**
     * Only the first requested permission and its first result are checked. If external storage
     * writing is denied, the screen shows a toast and closes, because the export directory lives
     * on external storage.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "此功能需要存储空间权限", Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        }
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        cancel.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupInputListeners() {
        // password
        passwordInput.setOnFocusChangeListener { _, hasFocus ->
            updatePasswordLayout()

            // On focus gain the current password and confirmation are submitted again, so the view
            // model matches the fields even when no text has changed.
            if (hasFocus) {
                viewModel.submitPassword(passwordInput.text.toString(), passwordAgainInput.text.toString())
                ViewUtils.showKeyboard(passwordInput)
            }
        }
        passwordInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                viewModel.submitPassword(passwordInput.text.toString(), passwordAgainInput.text.toString())
            }
        })
        // Done or Enter moves focus from the password to the confirmation field, hiding the
        // keyboard first. Returning true consumes the action, and any other action falls through
        // to the default handling.
        passwordInput.setOnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER))) {
                ViewUtils.hideKeyboard(passwordInput)
                passwordAgainInput.requestFocus()
                true
            } else {
                false
            }
        }
        // Each tap flips the toggle's selected flag, and that flag alone decides whether the
        // password is shown in plain text or masked.
        passwordToggle1.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                // show password
                passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Puts the cursor back at the end, since swapping the transformation method can
                // move it. An empty or null text gives position 0.
                passwordInput.setSelection(passwordInput.text?.length ?: 0)
            } else {
                // hide password
                passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordInput.setSelection(passwordInput.text?.length ?: 0)
            }
        }
        // password is hidden by default
        passwordToggle1.isSelected = false
        passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordInput.setSelection(passwordInput.text?.length ?: 0)

        // password again
        passwordAgainInput.setOnFocusChangeListener { _, hasFocus ->
            updatePasswordAgainLayout()

            if (hasFocus) {
                viewModel.submitPassword(passwordInput.text.toString(), passwordAgainInput.text.toString())
                ViewUtils.showKeyboard(passwordAgainInput)
            }
        }
        passwordAgainInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                viewModel.submitPassword(passwordInput.text.toString(), passwordAgainInput.text.toString())
            }
        })
        // From the confirmation field, Done or Enter sends focus to focusDummy, so no input stays
        // focused and the keyboard closes.
        passwordAgainInput.setOnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER))) {
                ViewUtils.hideKeyboard(passwordAgainInput)
                focusDummy.requestFocus()
                true
            } else {
                false
            }
        }
        passwordToggle2.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                // show password
                passwordAgainInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
                passwordAgainInput.setSelection(passwordAgainInput.text?.length ?: 0)
            } else {
                // hide password
                passwordAgainInput.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordAgainInput.setSelection(passwordAgainInput.text?.length ?: 0)
            }
        }
        // password is hidden by default
        passwordToggle2.isSelected = false
        passwordAgainInput.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordAgainInput.setSelection(passwordAgainInput.text?.length ?: 0)

        // file name
        fileNameInput.setOnFocusChangeListener { _, hasFocus ->
            updateFileNameLayout()

            if (hasFocus) {
                // The file name is sent on focus gain as well as on every edit. This keeps
                // doneButton's enabled state, which renderUiState derives from state.fileName, in
                // step with the field.
                viewModel.setExportFileName(fileNameInput.text.toString())
                ViewUtils.showKeyboard(fileNameInput)
            }
        }
        fileNameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                viewModel.setExportFileName(fileNameInput.text.toString())
            }
        })
        fileNameInput.setOnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER))) {
                ViewUtils.hideKeyboard(fileNameInput)
                focusDummy.requestFocus()
                true
            } else {
                false
            }
        }

        // initial padding of the input layouts
        updatePasswordLayout()
        updatePasswordAgainLayout()
        updateFileNameLayout()

        // Regenerates the default file name each time the user leaves the password step, which
        // overwrites any name typed earlier. It then moves to the file-name step with the keyboard
        // open.
        nextButton.setOnClickListener {
            initDefaultFileName()

            fileNameInput.requestFocus()
            ViewUtils.showKeyboard(fileNameInput)

            viewModel.goToStepOne()
        }

        nextButtonInDescription.setOnClickListener {
            passwordInput.requestFocus()
            // The keyboard request runs 100 ms after the focus request instead of immediately.
            passwordInput.postDelayed({
                ViewUtils.showKeyboard(passwordInput)
            }, 100)

            viewModel.resetSteps()
        }

        doneButtonInSuccess.setOnClickListener {
            onBackPressed()
        }

        // Example: taps at 5000 ms and 5600 ms differ by 600, which is not over 1000, so the
        // second tap is ignored. A tap at 6100 ms differs by 1100 and is accepted.
        doneButton.setOnClickListener { b ->
            // ignore repeated taps within one second
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis()

                val filePath = getExportFilePath()
                // Reads the password from the view model's state, not from the field. With no
                // state yet it falls back to an empty string, which exportData then ignores.
                val password = viewModel.state.value?.password ?: ""

                // These success-screen labels are filled before the export starts, using the same
                // name plus the .kdbx suffix that getExportFilePath appends.
                fileNameText.text = String.format(getString(R.string.export_data_file_name_prefix), fileNameInput.text.toString() + ".kdbx")
                passwordText.text = String.format(getString(R.string.export_data_password_prefix), password)

                focusDummy.requestFocus()
                ViewUtils.hideKeyboard(focusDummy)

                // When a file already exists at the path, a dialog asks first: its second callback
                // runs the export, and its first does nothing.
                if (FileUtils2.exists(filePath)) {
                    CommonDialogs.showDeleteResDialog(b.context, R.string.file_exist_confirm, R.string.continue_restore,
                            {
                            },
                            {
                                exportData(b.context, password, filePath)
                            }
                    )
                } else {
                    exportData(b.context, password, filePath)
                }
            }
        }

        focusDummy.requestFocus()
    }

    @SuppressLint("CheckResult")
    private fun exportData(context: Context, password: String, path: String) {
        // A blank password returns before startExport, so the loading cover never appears and no
        // file is touched.
        if (password.isBlank()) return

        viewModel.startExport()

        // Runs on Schedulers.io() and delivers the result on the main thread. Any exception thrown
        // inside, including the IllegalStateException below, reaches the error callback instead of
        // the success one.
        Completable.fromAction {
            if (FileUtils2.exists(path)) {
                FileUtils2.delete(path)
            }

            // Checking again after the delete means a file that could not be removed stops the
            // export before createDatabase writes to the path.
            if (FileUtils2.exists(path)) {
                throw IllegalStateException()
            }

            // The new database is created with the export password and then opened again with the
            // same password. The opened copy is what each entry is added to.
            VaultDatabaseManager.getInstance().createDatabase(path, password)
            val targetDatabase: Database = VaultDatabaseManager.getInstance().readDatabase(
                    context, path, password)

            // The first 20 percent stands for creating and opening the target. The entry loop
            // spreads the remaining 80 percent across the entries.
            viewModel.setProgress(20)

            val entries = VaultDatabaseManager.getInstance().passwordEntries
            val count = entries.size
            var done = 0
            for (entry in entries) {
                // Each source entry is reduced to its basic fields before it is added, so only
                // what toBasicFields keeps reaches the exported file.
                val simpleEntry = VaultDatabaseManager.getInstance().toBasicFields(entry)
                VaultDatabaseManager.getInstance().addBasicEntryToDatabase(
                        targetDatabase, path, simpleEntry)

                // Multiplying before dividing keeps small counts from rounding to 0. With 4
                // entries this reports 20, 40, 60 and 80 before the final 100. With no entries the
                // loop is skipped, so count is never a divisor.
                viewModel.setProgress(20 + done * 80 / count)
                done++
            }

            viewModel.setProgress(100)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the loading state is cleared before moving to the success step,
                    // step 3.
                    viewModel.stopExport()
                    viewModel.goToStepThree()

                }, {
                    // On failure only the loading state is cleared and a toast is shown. The step
                    // stays where it was, so the user can retry from the same screen.
                    ErrorReporter.logError("Failed restore data")
                    it.printStackTrace()
                    ToastUtils.showToast(this, "导出失败")

                    viewModel.stopExport()
                })
    }

    private fun observeViewModel() {
        // A null state is skipped, so renderUiState always receives a non-null ViewState.
        viewModel.state.observe(this, Observer {
            it?.let(this::renderUiState)
        })
        // Every event is forwarded, but handleExportState only acts on Dismiss.
        viewModel.events.observe(this, Observer {
            handleExportState(it)
        })
    }

    fun doNothing() {
    }

    @SuppressLint("SetTextI18n")
    private fun initDefaultFileName() {
        // The directory is created up front and shown in filePathText. getExportFilePath later
        // reads that text back, so the two must stay in step.
        val directory = Environment.getExternalStorageDirectory()
        val filePath = directory.absolutePath + "/Download/miji/"
        FileUtils2.ensureDirectory(filePath)
        filePathText.text = filePath

        // Four SecureRandom bytes passed through StringUtils.bytesToHex are added to the localized
        // base name, so the default name varies between calls.
        val bytes = ByteArray(4)
        val random = SecureRandom()
        random.nextBytes(bytes)
        val fn = getString(R.string.export_file_name) + StringUtils.bytesToHex(bytes)
        fileNameInput.setText(fn)
    }

    @SuppressLint("SetTextI18n")
    private fun renderUiState(state: ExportPasswordViewModel.ViewState) {
        // Next is enabled only when both fields are non-blank and exactly equal. For example,
        // "abc" and "abc " differ and keep it disabled.
        nextButton.isEnabled = !state.password.isBlank() && !state.passwordConfirm.isBlank()
                && state.password == state.passwordConfirm
        doneButton.isEnabled = !state.fileName.isBlank()

        val step0ContainerRef = step0DescriptionContainer
        val step1ContainerRef = step1InputPasswordContainer
        val step2ContainerRef = step2InputFileNameContainer
        val step3ContainerRef = step3ExportSuccessContainer
        // Step 0 shows the password inputs, step 1 the file-name input, step 2 the description
        // container, and step 3 the success container. Any other value leaves the visibility
        // unchanged.
        when (state.step) {
            0 -> {
                ViewUtils.hide(step0ContainerRef)
                ViewUtils.show(step1ContainerRef)
                ViewUtils.hide(step2ContainerRef)
                ViewUtils.hide(step3ContainerRef)
            }
            1 -> {
                ViewUtils.hide(step0ContainerRef)
                ViewUtils.hide(step1ContainerRef)
                ViewUtils.show(step2ContainerRef)
                ViewUtils.hide(step3ContainerRef)
            }
            2 -> {
                ViewUtils.show(step0ContainerRef)
                ViewUtils.hide(step1ContainerRef)
                ViewUtils.hide(step2ContainerRef)
                ViewUtils.hide(step3ContainerRef)
            }
            3 -> {
                ViewUtils.hide(step0ContainerRef)
                ViewUtils.hide(step1ContainerRef)
                ViewUtils.hide(step2ContainerRef)
                ViewUtils.show(step3ContainerRef)
            }
        }

        // The percentage label and the progress bar both come from state.progress, which
        // exportData raises from 20 to 100.
        progressValueView.text = "${state.progress}%"
        progressBar.setProgress(state.progress)

        val loadingCoverRef = loadingCover
        // The loading cover follows the exporting flag, which startExport and stopExport toggle
        // around each export.
        if (state.exporting) {
            ViewUtils.show(loadingCoverRef)
        } else {
            ViewUtils.hide(loadingCoverRef)
        }
    }

    private fun handleExportState(event: ExportPasswordViewModel.ExportEvent?) {
        // Reports the path built from the current field contents and then closes the screen.
        if (event is ExportPasswordViewModel.ExportEvent.Dismiss) {
            ToastUtils.showToast(this, "导出成功: " + getExportFilePath())
            onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePasswordLayout() {
        val defaultPadding = dip(7)
        val passwordEditText = passwordInput
        // A focused or non-empty field gets 7 dp of top padding and none at the bottom. An empty,
        // unfocused field gets the reverse. The same rule is repeated for the other two layouts
        // below.
        if (passwordEditText.hasFocus() || !passwordEditText.text.isNullOrBlank()) {
            val p = inputPasswordLayout
            p.setPadding(inputPasswordLayout.paddingLeft, defaultPadding, inputPasswordLayout.paddingRight, 0)
        } else {
            inputPasswordLayout.setPadding(inputPasswordLayout.paddingLeft, 0, inputPasswordLayout.paddingRight, defaultPadding)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePasswordAgainLayout() {
        val defaultPadding = dip(7)
        val passwordAgainEditText = passwordAgainInput
        if (passwordAgainEditText.hasFocus() || !passwordAgainEditText.text.isNullOrBlank()) {
            val p = inputPasswordAgainLayout
            p.setPadding(inputPasswordAgainLayout.paddingLeft, defaultPadding, inputPasswordAgainLayout.paddingRight, 0)
        } else {
            inputPasswordAgainLayout.setPadding(inputPasswordAgainLayout.paddingLeft, 0, inputPasswordAgainLayout.paddingRight, defaultPadding)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateFileNameLayout() {
        val defaultPadding = dip(7)
        val fileNameEditText = fileNameInput
        if (fileNameEditText.hasFocus() || !fileNameEditText.text.isNullOrBlank()) {
            val p = inputFileNameLayout
            p.setPadding(inputFileNameLayout.paddingLeft, defaultPadding, inputFileNameLayout.paddingRight, 0)
        } else {
            inputFileNameLayout.setPadding(inputFileNameLayout.paddingLeft, 0, inputFileNameLayout.paddingRight, defaultPadding)
        }
    }

    /**
     * Returns an empty string when either the directory label or the file name is blank. Otherwise
     * it joins them directly, which relies on the directory text ending in a slash, as
     * initDefaultFileName sets it.
     */
    private fun getExportFilePath(): String {
        val directory = filePathText.text
        if (directory.isNullOrBlank() || fileNameInput.text.isNullOrBlank()) return ""
        return filePathText.text.toString() + fileNameInput.text + ".kdbx"
    }

    companion object {
        /**
         * Builds an explicit intent that callers use to open this screen.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ExportPasswordActivity::class.java)
        }
    }
}
