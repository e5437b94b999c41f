/*
 * Screen where the user encrypts typed text or a picked file for chosen contacts, and decrypts
 * pasted ciphertext or short codes. The view model holds the shared state (content text, selected
 * contacts, network flag) and renderState redraws buttons, hints and the progress overlay from
 * every new state. Encryption builds CMS data for the user's own certificate plus each contact
 * certificate that parses, uploads it to the CA service for a short code, shows that code in the
 * text box and saves a record. Decryption either opens inline CMS locally or fetches content by
 * short code; file messages are downloaded, written to disk and opened in a viewer. Contacts come
 * from the recent-contacts store, the selector activity's result and an EventBus event, each
 * resolved to ContactEntity rows by email.
 */
package com.dradelix.app.vpim

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.VpimViewModel.ViewEvent
import com.dradelix.app.vpim.VpimViewModel.ViewState
import com.dradelix.app.vpim.api.CaGetShortUrlCodeResponseBody
import com.dradelix.app.vpim.api.CaGetShortUrlContentResponseBody
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.EmojiUtils
import com.dradelix.util.FileUtils
import com.dradelix.util.FileUtils2
import com.dradelix.util.NetworkUtils
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_local_cipher_tool.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.toast
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.security.cert.X509Certificate
import javax.inject.Inject

@RuntimePermissions
class LocalCipherToolActivity : BaseActivity() {
    /**
     * Resolves comma-separated emails to stored contacts in loadContacts, the EventBus handler and
     * onActivityResult; emails with no row are skipped.
     */
    @Inject
    lateinit var contactsDao : ContactDao
    /**
     * Set before a file encrypt or decrypt job starts and cleared in that job's success and error
     * handlers; while it is true, encryptFile and openDecryptedFile return at once without
     * starting another job.
     */
    @Volatile private var isProcessing = false

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created on first access, which must happen after viewModelFactory has been injected,
     * otherwise reading the lateinit property throws.
     */
    private val viewModel: VpimViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(VpimViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_cipher_tool)

        // Registered before the contact and vault subscribers can be needed, and unregistered in
        // onDestroy so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().register(this)
        // The observer is attached before loadContacts calls updateContacts, so the loaded
        // contacts are drawn through renderState.
        observeViewModel()
        setupToolbar()
        setupListeners()
        loadContacts()
    }

    override fun onResume() {
        super.onResume()
        refreshState()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setupToolbar() {

        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(toolbar)
        // Clears the title so the toolbar shows only its own views, such as the cancel button.
        toolbar.title = ""
        cancel.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupListeners() {
        refreshState()
        cleanText.setOnClickListener {
            textEditText.setText("")
        }
        copyText.setOnClickListener {
            val contentText = textEditText.text.toString()
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Blank text is neither copied nor cached, so the clipboard keeps its old content.
            if (!contentText.isBlank()) {
                cm.setPrimaryClip(ClipData.newPlainText("", contentText))
                ToastUtils.showToast(it.context, R.string.copy_to_clipboard)
                viewModel.cacheContentText(contentText)
            }
        }
        // Replaces the box's text with the clipboard text; the text watcher below then pushes it
        // into the view model, which switches renderState to the non-empty layout.
        hintTextSplit2.setOnClickListener {
            val manager = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (manager != null) {
                val clipText = manager.text
                textEditText.setText(clipText)
            }
        }
        encryptButton.setOnClickListener {
            EventTracker.trackEncode()
            encryptText()
        }
        decryptButton.setOnClickListener {
            EventTracker.trackDecode()
            decryptCipherText()
        }

        // underline for text
        selectFileText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // File encryption needs at least one selected contact and a network; only then is the
        // storage permission check and the file picker started.
        selectFileText.setOnClickListener {
            val contacts = viewModel.viewState.value?.selectedContacts ?: listOf()
            if (contacts.isEmpty()) {
                ToastUtils.showToast(it.context, R.string.vpim_error_select_contact)
            } else {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast("No network connection")
                    return@setOnClickListener
                }
                openSelectFileActivityWithPermissionCheck()
            }
        }
        if ("free" == "partner") {
            ViewUtils.show(hintTextFile)
            ViewUtils.show(selectFileText)
        } else {
            ViewUtils.gone(hintTextFile)
            ViewUtils.gone(selectFileText)
        }

        // Every edit is copied into the view model, because renderState, encryptText and
        // decryptCipherText read the text from the view state, not from the widget.
        textEditText.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val currentText = textEditText.text.toString()
                viewModel.updateContentText(currentText)
            }
        })

        // Also syncs on any focus change, gained or lost, as a second path for keeping the view
        // state text current.
        textEditText.setOnFocusChangeListener { _, _ ->
            val currentText = textEditText.text.toString()
            viewModel.updateContentText(currentText)
        }
    }

    /**
     * Request code 1 is the one onActivityResult treats as a picked file.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun openFilePicker() {
        startActivityForResult(Intent.createChooser(createFileIntent(), "Choose file"), 1)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showPermissionDeniedToast() {
        toast("read storage permission denied")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showPermissionDialog() {
        MaterialDialog.Builder(this)
                .content(R.string.manual_grant_permission)
                .negativeText(R.string.cancel)
                .positiveText(R.string.go_setting)
                .onPositive { _, _ -> AppSettingsOpener(this).openAppSettings() }
                .show()
    }

    /**
     * No rationale is shown; the permission request proceeds straight away.
     */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showRationaleForInfo(request: PermissionRequest) {
        request.proceed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the PermissionsDispatcher-generated dispatcher, which calls
        // openFilePicker, showPermissionDeniedToast or showPermissionDialog according to the grant
        // result.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The recent-contacts string is split on commas and each non-blank email is looked up in a
     * background task; get() blocks the main thread until the list is built. For "a@x,,b@y" only
     * a@x and b@y are looked up, and an email without a stored contact is left out.
     */
    private fun loadContacts() {
        viewModel.doAsyncResult {
            val result = arrayListOf<ContactEntity>()
            viewModel.vpimRecentDataStore.recentContacts.split(",").forEach {
                if (!it.isBlank()) {
                    contactsDao.findByEmail(it)?.let { contact ->
                        result.add(contact)
                    }
                }
            }
            result
        }.get()?.run {
            viewModel.updateContacts(this)
        }

        // Builds the currently selected emails as a comma list to preselect them in the selector;
        // for contacts a and b the loop gives ",a,b" and substring(1) drops the leading comma,
        // giving "a,b", while no contacts give "".
        contactsContainer.setOnClickListener {
            val emails = viewModel.viewState.value?.selectedContacts?.takeIf { it.isNotEmpty() }?.run {
                var result = ""
                viewModel.viewState.value?.selectedContacts!!.forEach {
                    result +="," + it.email
                }
                result
            } ?: ""

            openContactSelector(emails.takeIf { it.isNotBlank() }?.substring(1) ?: "")
        }
    }

    /**
     * Request code 0 is the one onActivityResult reads "extra_contacts" from.
     */
    private fun openContactSelector(emails: String) {
        startActivityForResult(VpimSelectContactsActivity.createIntent(
                this,
                emails
        ), 0)
    }

    /**
     * A blank email list clears the selection; otherwise the emails are resolved as in
     * loadContacts, blocking the main thread until the lookup finishes, and the found contacts
     * replace the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VpimSelectContactsActivity.SelectedContactsEvent) {
        val emails = event.selectedContacts
        if (emails.isNullOrBlank()) {
            viewModel.updateContacts(listOf())
        } else {
            val contacts = emails.doAsyncResult {
                val result = arrayListOf<ContactEntity>()
                emails.split(",").forEach {
                    if (!it.isBlank()) {
                        contactsDao.findByEmail(it)?.let {
                            result.add(it)
                        }
                    }
                }
                result
            }.get()
            if (contacts != null) {
                viewModel.updateContacts(contacts)
            }
        }
    }

    /**
     * A single data URI wins; clipData is read only when data is null, and the list is empty when
     * neither is present.
     */
    private fun getUrisFromIntent(data: Intent): List<Uri> {
        val uris = mutableListOf<Uri>()
        val uri = data.data
        if (uri != null) {
            uris.add(uri)
        } else {
            data.clipData?.run {
                for (i in 0 until itemCount){
                    uris.add(getItemAt(i).uri)
                }
            }
        }

        return uris
    }

    /**
     * Asks for one openable, device-local file of any MIME type, so copyUriToCache can read it
     * through the content resolver.
     */
    private fun createFileIntent() : Intent{
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing or blank "extra_contacts" leaves the current selection as it is, whereas the
        // EventBus handler clears it on a blank list.
        if (requestCode == 0) {
            val contactsString = data?.getStringExtra("extra_contacts")
            if (!contactsString.isNullOrBlank()) {
                val contacts = contactsString.doAsyncResult {
                    val result = arrayListOf<ContactEntity>()
                    contactsString.split(",").forEach {
                        if (!it.isBlank()) {
                            contactsDao.findByEmail(it)?.let {
                                result.add(it)
                            }
                        }
                    }
                    result
                }.get()
                if (contacts != null) {
                    viewModel.updateContacts(contacts)
                }
            }
        }
        else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The network is checked again because it may have dropped while the picker was open.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast("No network connection")
                return
            }
            val selectedUris = getUrisFromIntent(data)

            if (selectedUris.isNotEmpty()) {
                // Several URIs only trigger a warning; the loop still runs, but the first
                // encryptFile call sets isProcessing synchronously, so the later calls return
                // without doing anything.
                if (selectedUris.size > 1) {
                    showToast("Do not support multi files select")
                }

                for (uri in selectedUris) {
                    encryptFile(uri)
                }
            }
        }
    }

    /**
     * Copies the picked content into filesDir/SendFile under the name FileUtils2 reports for the
     * URI, and runs on the io scheduler inside encryptFile. It returns null on any exception or
     * when the copy is larger than 10 * 1024 * 1024 = 10,485,760 bytes, and encryptFile turns that
     * null into a file-too-large error.
     */
    private fun copyUriToCache(sourceUri: Uri): File? {
        try {
            val sourceFolder =  File(this.filesDir.getAbsolutePath() + "/SendFile")
            if (!sourceFolder.exists())
                sourceFolder.mkdirs()
            FileUtils2.ensureDirectory(sourceFolder)
            val fileName = FileUtils2.getFileName(this, sourceUri)
            val targetFile = File(sourceFolder, fileName)
            val input = contentResolver.openInputStream(sourceUri)
            val output = FileOutputStream(targetFile)
            // The output is closed even when openInputStream returned null, in which case the copy
            // is an empty file.
            output.use { out -> input?.use { it.copyTo(out) } }

            // The size is measured after the whole copy, so a file of exactly 10,485,760 bytes
            // passes and one byte more is rejected.
            if (targetFile.length() > 10 * 1024 * 1024) {
                ToastUtils.showToast(this, R.string.vpim_error_file_size_too_large)
                FileUtils2.ensureDirectory(sourceFolder)
                return null
            }
            return targetFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Creates filesDir/ReceiveFile if needed and places the decrypted file there; a name such as
     * "../a/report.pdf" becomes ReceiveFile/report.pdf.
     */
    private fun getReceiveFile(fileName: String): File {
        val targetFolder = File(this.filesDir.getAbsolutePath() + "/ReceiveFile")
        if (!targetFolder.exists())
            targetFolder.mkdirs()
        FileUtils2.ensureDirectory(targetFolder)
        // keep only the last path segment so the file stays inside the folder
        return File(targetFolder, File(fileName).name)
    }

    /**
     * Encrypts a picked file in two layers. On the io thread it collects the recipients, gzips the
     * file bytes, CMS-encrypts and uploads them for a content code, then wraps that code with the
     * file name and size into metadata JSON, CMS-encrypts that and uploads it for the short code
     * the user shares. The main-thread success handler shows the code and saves the record, and
     * any thrown exception goes to handleEncryptFileError.
     */
    @SuppressLint("CheckResult")
    private fun encryptFile(uri: Uri) {
        val contacts = viewModel.viewState.value?.selectedContacts ?: listOf()
        if (contacts.isEmpty()) {
            ToastUtils.showToast(this, R.string.vpim_error_select_contact)
            return
        }
        if (isProcessing) {
            return
        }
        isProcessing = true
        // The selection is cached before the job starts, so it is stored even when the encryption
        // later fails.
        saveSelectedContacts()
        viewModel.setNetworkConnecting(true)

        val record = VpimUtils.createEmptyRecord()

        // Written on the io thread and read in the success handler, which observeOn runs on the
        // main thread only after the action has completed.
        var shortCode = ""

        Completable.fromAction {
            // A missing own certificate stops the job with an IllegalStateException whose message
            // handleEncryptFileError shows as a toast.
            val myCert = VpimUtils.getMyCertificate() ?: throw IllegalStateException("Unknown Error: My Certification Lost")

            val certList = arrayListOf<X509Certificate>()
            certList.add(myCert)
            val originators = arrayListOf<String>()
            val myCn = VpimUtils.getCnInCert(myCert)
            originators.add(myCn)
            record.sender = MnemonicCodec.wordsFromIndices(myCn)
            val receivers = arrayListOf<String>()
            receivers.add(MnemonicCodec.wordsFromIndices(myCn))
            // The own certificate is always first; each contact whose PEM parses adds its
            // certificate, CN and email, and a contact whose PEM does not parse is left out with a
            // toast posted to the UI thread, since this block runs on the io thread.
            contacts.forEach {
                val cert = VpimUtils.parsePemCertificate(it.cert)
                if (cert != null) {
                    certList.add(cert)
                    originators.add(VpimUtils.getCnInCert(cert))
                    receivers.add(it.email)
                } else {
                    runOnUiThread {
                        toast("Unknown Error: cerfication of contact ${it.email} incorrect")
                    }
                }
            }
            // With one valid contact a@x the receivers list is the sender's mnemonic followed by
            // "a@x", joined by VpimUtils.joinWithComma.
            record.receiver = VpimUtils.joinWithComma(receivers)

            val targetFile = copyUriToCache(uri) ?: throw IllegalArgumentException(getString(R.string.vpim_error_file_size_too_large))
            val fileName = targetFile.name
            val fileSize = targetFile.length()
            val inputBytes = FileUtils.readGzipBytes(targetFile)
            // A null or empty gzip result ends the job with "Error: Invalid file".
            if (inputBytes == null || inputBytes.isEmpty()) {
                throw IllegalArgumentException("Error: Invalid file")
            }

            val cms = RsaCmsCipher.encryptCmsBytes(inputBytes, certList)
                    ?: throw IllegalStateException("Error: encrypt file failed")
            // upload the encrypted file and get its short code
            val contentCode = viewModel.caServiceApi.createShortUrl("app",
                    cms, myCn, originators, 0, 0)
            // The metadata refers to the uploaded file only through contentCode, which
            // openDecryptedFile later fetches back by short code.
            val data = VpimUtils.buildVpimJsonWithFile(MnemonicCodec.wordsFromIndices(VpimUtils.getCnInCert(myCert)), contentCode, record.createAt, fileName, fileSize)
            val metaCms = RsaCmsCipher.encryptCms(data, certList)
            // record.cms is filled before the blank check, but the record is saved only in the
            // success handler, so a blank metadata CMS never reaches storage.
            record.cms = VpimUtils.encryptText(metaCms)
            record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)
            if (metaCms.isBlank()) {
                throw IllegalStateException("Error: encrypt file meta failed")
            }
            // get short code for the meta info
            val code = viewModel.caServiceApi.createShortUrl("app",
                    metaCms, myCn, originators, 0, 0)

            if (code.isBlank()) {
                throw IllegalStateException("Error: get meta code failed")
            }
            // Always uses the ^~code~^ form; the emoji skin applied in encryptText is not used for
            // files.
            shortCode = "^~" +  code + "~^"
            record.code = code
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread, so resetting the guard and updating the text box
                    // are ordered after the job.
                    isProcessing = false
                    viewModel.setNetworkConnecting(false)
                    textEditText.setText(shortCode)
                    textEditText.setSelection(shortCode.length)
                    textEditText.scrollTo(0, 0)
                    // Saving happens only here, so a failed file job leaves no record.
                    viewModel.saveVpimRecord(record)
                }, {
                    handleEncryptFileError(it)
                })
    }

    /**
     * Both flags are reset first so the screen is usable again after any failure. The messages of
     * the IllegalState and IllegalArgument exceptions thrown in encryptFile are shown as they are,
     * an HTTP failure goes to viewModel.showError with the error body logged, and anything else
     * shows its message or "Unknown Error".
     */
    private fun handleEncryptFileError(e: Throwable) {
        isProcessing = false
        viewModel.setNetworkConnecting(false)

        e.printStackTrace()

        when (e) {
            is IllegalStateException ->
                showToast(e.message ?: "")
            is IllegalArgumentException ->
                showToast(e.message ?: "")
            is HttpException -> {
                viewModel.showError()
                val responseBody = e.response()?.errorBody()
                val errorString = responseBody?.string() ?: ""
                Timber.d(errorString)
            }
            else -> {
                showToast(e.message ?: "Unknown Error")
            }
        }
    }

    /**
     * Each non-null state is redrawn by renderState, and each posted event is turned into a toast
     * by showErrorEvent.
     */
    private fun observeViewModel() {
        viewModel.viewState.observe(this, Observer { vs ->
            vs?.run {
                renderState(this)
            }
        })

        viewModel.events.observe(this, Observer { ve ->
            showErrorEvent(ve)
        })
    }

    /**
     * Maps each view event to a single toast: ShowContactSelector to the network failure text,
     * ShowError to invalid cipher text, ShowSuccess to invalid short URL, and DismissDialog to
     * decrypt failed.
     */
    private fun showErrorEvent(ve: ViewEvent?) {
        when (ve) {
            is ViewEvent.ShowContactSelector -> {
                showToast(getString(R.string.request_failed_please_check_network))
            }
            is ViewEvent.ShowError -> {
                showToast(getString(R.string.vpim_invalid_cipher_text_input))
            }
            is ViewEvent.ShowSuccess -> {
                showToast(getString(R.string.vpim_invalid_short_url_input))
            }
            is ViewEvent.DismissDialog -> {
                showToast(getString(R.string.vpim_decrypt_failed))
            }
            null -> Unit
        }
    }

    /**
     * Empty text shows the disabled encrypt button and the paste hints; otherwise the hints go
     * away, the clean and copy actions appear, and VpimUtils.isEncryptedText decides whether
     * decrypt or encrypt is offered, never both.
     */
    private fun renderState(vs: ViewState) {
        if (vs.contentText.isEmpty()) {
            ViewUtils.show(disableEncryptButton)
            ViewUtils.hide(encryptButton)
            ViewUtils.hide(decryptButton)
            ViewUtils.hide(cleanText)
            ViewUtils.hide(copyText)
            ViewUtils.show(hintTextSplit1)
            ViewUtils.show(hintTextSplit2)
            ViewUtils.show(hintTextSplit3)
            if ("free" == "partner") {
                ViewUtils.show(hintTextFile)
                ViewUtils.show(selectFileText)
            }
        } else {
            ViewUtils.hide(disableEncryptButton)
            ViewUtils.show(cleanText)
            ViewUtils.show(copyText)
            ViewUtils.gone(hintTextSplit1)
            ViewUtils.gone(hintTextSplit2)
            ViewUtils.gone(hintTextSplit3)
            ViewUtils.gone(hintTextFile)
            ViewUtils.gone(selectFileText)

            if (VpimUtils.isEncryptedText(vs.contentText)) {
                ViewUtils.show(decryptButton)
                ViewUtils.hide(encryptButton)
            } else {
                ViewUtils.show(encryptButton)
                ViewUtils.hide(decryptButton)
            }
        }

        // The progress overlay follows the view model's network flag, which every encrypt and
        // decrypt path sets and later clears.
        if (vs.isNetworkConnecting) {
            // The progress label follows the same isEncryptedText split as the buttons above.
            progressPromptText.text = if (VpimUtils.isEncryptedText(vs.contentText)) getString(R.string.vpim_decrypt_progress) else getString(R.string.vpim_encrypt_progress)
            ViewUtils.show(progressBarContainer)
        } else {
            ViewUtils.gone(progressBarContainer)
        }

        // With no contacts the count is hidden and a grey prompt is shown; otherwise the count and
        // the joined names are shown in a darker grey.
        if (vs.selectedContacts.isEmpty()) {
            contactsCountTextView.text = ""
            ViewUtils.gone(contactsCountTextView)
            selectedContactsTextView.text = getString(R.string.vpim_select_contacts_prompt)
            selectedContactsTextView.setTextColor(resources.getColor(R.color.textGrey999))
        } else {
            contactsCountTextView.text = String.format(getString(R.string.vpim_select_contacts_count_format), vs.selectedContacts.size)
            ViewUtils.show(contactsCountTextView)
            // Joins the names with "; " and substring(1) removes only the semicolon, so Ann and
            // Bob give " Ann; Bob".
            var names = ""
            viewModel.viewState.value?.selectedContacts?.forEach {
                names += "; " + it.displayName
            }
            selectedContactsTextView.text = names.takeIf { it.isNotBlank() }?.substring(1) ?: ""
            selectedContactsTextView.setTextColor(resources.getColor(R.color.textGrey666))
        }
    }

    private fun showToast(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VaultDatabaseManager.DataChangedEvent) {
        refreshState()
    }

    /**
     * Caches the selected emails in the same comma form loadContacts splits; contacts a and b give
     * "a,b", and no contacts give "".
     */
    private fun saveSelectedContacts() {
        val contacts = viewModel.viewState.value?.selectedContacts ?: listOf()
        var emails = ""
        contacts.forEach() {
            emails += "," + it.email
        }
        viewModel.cacheContacts(emails.takeIf { it.isNotBlank() }?.substring(1) ?: "")
    }

    /**
     * Encrypts the text synchronously on the main thread, then uploads the CMS asynchronously for
     * a short code. Whatever the response, the text box ends with either the code or, when no code
     * came back, the raw CMS, and the record is saved in every callback.
     */
    private fun encryptText() {
        var contentText = viewModel.viewState.value?.contentText ?: ""
        if (contentText.isBlank()) {
            showToast(getString(R.string.no_text_input_error))
            return
        }

        // Per VpimUtils.isEncryptedText the text is for decrypting (renderState shows only the
        // decrypt button then), so encrypting does nothing, silently.
        if (VpimUtils.isEncryptedText(contentText)) {
            return
        }

        val contacts = viewModel.viewState.value?.selectedContacts ?: listOf()
        if (contacts.isEmpty()) {
            showToast(getString(R.string.vpim_error_select_contact))
            return
        }

        // The sender and receiver rules match encryptFile: own certificate first, contacts with
        // unparseable PEM skipped with a toast shown directly, as this runs on the main thread.
        val record = VpimUtils.createEmptyRecord()

        val myCert = VpimUtils.getMyCertificate()
        if (myCert == null) {
            showToast("Unknown Error: My Certification Lost")
            return
        }
        val certList = arrayListOf<X509Certificate>()
        certList.add(myCert)
        val originators = arrayListOf<String>()
        val myCn = VpimUtils.getCnInCert(myCert)
        originators.add(myCn)
        record.sender = MnemonicCodec.wordsFromIndices(myCn)
        val receivers = arrayListOf<String>()
        receivers.add(MnemonicCodec.wordsFromIndices(myCn))
        contacts.forEach {
            val cert = VpimUtils.parsePemCertificate(it.cert)
            if (cert != null) {
                certList.add(cert)
                originators.add(VpimUtils.getCnInCert(cert))
                receivers.add(it.email)
            } else {
                toast("Unknown Error: cerfication of contact ${it.email} incorrect")
            }
        }
        record.receiver = VpimUtils.joinWithComma(receivers)

        // with an expire time, the message body is replaced and the text moves to the last field
        val messageText: String
        // getExpireTime is read again for the JSON below, so both reads must return the same value
        // for the text to land in the field chosen here.
        if (viewModel.getExpireTime() > 0L) {
            messageText = getString(R.string.version_too_old_for_vpim_expire)
        } else {
            messageText = contentText
            contentText = ""
        }
        val data = VpimUtils.buildVpimJson(
            MnemonicCodec.wordsFromIndices(VpimUtils.getCnInCert(myCert)),
            messageText, record.createAt, viewModel.getExpireTime(), contentText)
        val cms = RsaCmsCipher.encryptCms(data, certList)
        record.cms = VpimUtils.encryptText(cms)
        record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)

        // A blank CMS ends the method with no toast, no network call and no saved record.
        if (!cms.isBlank()) {
            saveSelectedContacts()
            viewModel.setNetworkConnecting(true)
            val helper = viewModel.caServiceApi
            helper.createShortUrlAsync("app",
                    cms, myCn, originators, 0, 0, object : Callback<CaGetShortUrlCodeResponseBody> {
                // On a transport failure the raw CMS is placed in the box instead of a code, and
                // the record is still saved without a code.
                override fun onFailure(call: Call<CaGetShortUrlCodeResponseBody>, t: Throwable) {
                    viewModel.showError()
                    viewModel.setNetworkConnecting(false)
                    setInputText(cms)
                    viewModel.saveVpimRecord(record)
                }

                override fun onResponse(call: Call<CaGetShortUrlCodeResponseBody>, response: Response<CaGetShortUrlCodeResponseBody>) {
                    // Starts as the raw CMS and is replaced only by a non-blank code from a 200
                    // response whose body reports success.
                    var shortCode = cms
                    when(response.code()) {
                        200 -> {
                            val body = response.body()
                            if (body != null && body.success) {
                                val code = body.data.code
                                if (!code.isBlank()) {
                                    // Skin 1 shows the code as emoji, which decryptCipherText
                                    // reverses with EmojiUtils.emojiToCode; skin 0 and any other
                                    // value use the ^~code~^ markers.
                                    shortCode = when (viewModel.getShortCodeSkin()) {
                                        0 -> "^~" + code + "~^"
                                        1 -> EmojiUtils.codeToEmoji(code)
                                        else -> "^~" + code + "~^"
                                    }
                                    record.code = code
                                }
                            }
                        }
                        // The error body is parsed with Gson to show its code and message before
                        // the generic error event.
                        400 -> {
                            val json = GsonBuilder().create()
                            val responseBody = response.errorBody()
                            val body = json.fromJson(responseBody?.string(), CaGetShortUrlCodeResponseBody::class.java)
                            toast("Bad Request, ${body.code} : ${body.message}")
                            viewModel.showError()
                        }
                        else -> viewModel.showError()
                    }
                    // Reached for every status code, so the flag is always cleared and the record
                    // saved, with record.code set only after a successful code.
                    viewModel.setNetworkConnecting(false)
                    setInputText(shortCode)
                    viewModel.saveVpimRecord(record)
                }
            })
        }
    }

    /**
     * The custom layout is installed on the window after show(), so it replaces the layout
     * AlertDialog sets up while being shown. The window is pinned to the top with a 150dp offset
     * converted to pixels, 300 px at a density of 2.0. Touching outside does not close it; only
     * the done button does.
     */
    private fun showCmsDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_cms_layout, null)
        val dialog = builder.create()

        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setContentView(view)
            window.setBackgroundDrawableResource(R.color.transparent)

            // Set distance from top
            window.setGravity(Gravity.TOP)
            val lp = window.attributes
            lp.y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, resources.displayMetrics).toInt()
            window.attributes = lp

            val doneButton = view.findViewById<TextView>(R.id.doneButton)
            doneButton.setOnClickListener(DismissClickListener(dialog))
        } else {
            dialog.dismiss()
        }
    }

    /**
     * Blank text is ignored. The CMS dialog appears only when the view model has no recent data
     * and the text contains an extractable CMS, and clearRecentData is called right after it.
     */
    private fun setInputText(text: String) {
        if (!text.isBlank()) {
            if(!viewModel.hasRecentData() && !VpimUtils.extractCms(text).isBlank()) {
                //show cms dialog
                showCmsDialog()
                viewModel.clearRecentData()
            }
            textEditText.setText(text)
            textEditText.setSelection(text.length)
            textEditText.scrollTo(0, 0)
        }
    }

    /**
     * Runs only for type 1 plaintexts with a file name and a content code, and only when no other
     * file job is active. On the io thread it fetches the content by short code, extracts and
     * decrypts the CMS bytes with the private key, writes them decompressed into ReceiveFile and
     * keeps the absolute path, and the main thread then opens the viewer.
     */
    @SuppressLint("CheckResult")
    private fun openDecryptedFile(plaint: VpimUtils.VpimPlaint) {
        if(plaint.type == 1 && !plaint.fileName.isBlank() && !plaint.content.isBlank()){
            if (isProcessing) {
                return
            }
            isProcessing = true
            var fileName: String = ""
            Completable.fromAction {
                val myPrivateKey = VpimUtils.getMyPrivateKey() ?: throw IllegalStateException("Unknown Error: My Private Key Lost")
                // The first vault entry is taken as the current user, and its title goes with the
                // fetch request.
                val currentUser = VaultDatabaseManager.getInstance().vpimEntries[0]
                val helper = viewModel.caServiceApi
                val bstr = helper.fetchShortContent(plaint.content, currentUser.title)
                val cmsText = VpimUtils.extractCms(bstr)
                if (cmsText.isBlank()) {
                    throw IllegalStateException("Unknown Error: get file content failed")
                }
                val inputBytes = RsaCmsCipher.decryptCmsBytes(cmsText, myPrivateKey)
                val targetFile = getReceiveFile(plaint.fileName)
                FileUtils.writeDecompressedBytes(targetFile, inputBytes, false)
                fileName = targetFile.absolutePath
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    isProcessing = false
                    viewModel.setNetworkConnecting(false)
                    startActivity(ShowDecryptFileActivity.createIntent(
                        this,
                        fileName
                    ))
                }, {
                    handleDecryptFileError(it)
                })
        }
    }

    /**
     * Resets both flags; IllegalState and IllegalArgument messages are shown, an HTTP failure goes
     * to viewModel.showError, and any other exception ends with only the stack trace.
     */
    private fun handleDecryptFileError(e: Throwable) {
        isProcessing = false
        viewModel.setNetworkConnecting(false)

        e.printStackTrace()

        when (e) {
            is IllegalStateException ->
                showToast(e.message ?: "")
            is IllegalArgumentException ->
                showToast(e.message ?: "")
            is HttpException -> {
                viewModel.showError()
            }
            else -> {
            }
        }
    }

    /**
     * Two independent paths can both run on the same text: inline CMS is decrypted locally, and a
     * short code in ^~ ~^ or emoji form is fetched and decrypted asynchronously. When neither is
     * found, viewModel.showSuccess is called.
     */
    private fun decryptCipherText() {
        val contentText = viewModel.viewState.value?.contentText ?: ""
        if (contentText.isBlank()) {
            showToast(getString(R.string.no_cipher_text_notification))
            return
        }

        val myPrivateKey = VpimUtils.getMyPrivateKey()
        if (myPrivateKey == null) {
            showToast("Unknown Error: My Private Key Lost")
            return
        }

        val record = VpimUtils.createEmptyRecord()

        var updated = false
        // When CMS is present, updated is set even if decryption fails, so the no-input event is
        // not also raised.
        val cms = VpimUtils.extractCms(contentText)
        if (!cms.isBlank()) {
            val decrypted = RsaCmsCipher.decryptCms(cms, myPrivateKey)
            if (!decrypted.isBlank()) {
                // The parsed plaintext goes through checkExpiry, using the sync setting, before
                // its content is shown.
                val plain = VpimUtils.checkExpiry(this, VpimUtils.parseVpimPlaint(decrypted), viewModel.isSyncEnabled())
                val plainText = plain.content
                textEditText.setText(plainText)
                textEditText.setSelection(plainText.length)
                textEditText.scrollTo(0, 0)

                record.sender = plain.originator
                record.receiver = VpimUtils.getMyCNMnemonic()
                record.createAt = plain.createTime
                // A plaintext with no creation time is stamped with the current time, so
                // computeRecordId has a value to hash.
                if (record.createAt == 0L) {
                    record.createAt = System.currentTimeMillis()
                }
                record.cms = VpimUtils.encryptText(cms)
                record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)
                viewModel.saveVpimRecord(record)
            } else {
                // A blank decryption result raises DismissDialog, which showErrorEvent turns into
                // the decrypt-failed toast.
                viewModel.dismissDialog()
            }
            updated = true
        }

        // The marker form is tried first; only when it yields nothing is the whole text read as
        // emoji.
        var caShortUrl = VpimUtils.extractShortUrlCode(contentText)
        if (caShortUrl.isBlank()) {
            caShortUrl = EmojiUtils.emojiToCode(contentText)
        }

        if (!caShortUrl.isBlank()) {
            viewModel.setNetworkConnecting(true)
            // The first vault entry is used as the current user, as in openDecryptedFile.
            val currentUser = VaultDatabaseManager.getInstance().vpimEntries[0]
            val helper = viewModel.caServiceApi
            helper.fetchShortContentAsync(caShortUrl, currentUser.title, object : Callback<CaGetShortUrlContentResponseBody> {
                override fun onFailure(call: Call<CaGetShortUrlContentResponseBody>, t: Throwable) {
                    viewModel.showError()
                    viewModel.setNetworkConnecting(false)
                }

                override fun onResponse(call: Call<CaGetShortUrlContentResponseBody>, response: Response<CaGetShortUrlContentResponseBody>) {
                    // Every branch clears the network flag except the file branch, where
                    // openDecryptedFile clears it in its own success or error handler.
                    when(response.code()) {
                        200 -> {
                            val body = response.body()
                            val cmsString = body?.data?.content ?: ""
                            val remoteCms = VpimUtils.extractCms(cmsString)
                            if (!remoteCms.isBlank()) {
                                val decrypted = RsaCmsCipher.decryptCms(remoteCms, myPrivateKey)
                                if (!decrypted.isBlank()){
                                    val plain = VpimUtils.checkExpiry(applicationContext,
                                            VpimUtils.parseVpimPlaint(decrypted), viewModel.isSyncEnabled())
                                    // Type 1 means the decrypted metadata describes a file, whose
                                    // content field is a further short code fetched by
                                    // openDecryptedFile.
                                    if (plain.type == 1) {
                                        //open file content
                                        openDecryptedFile(plain)
                                    }else{
                                        val plainText = plain.content
                                        textEditText.setText(plainText)
                                        textEditText.setSelection(plainText.length)
                                        textEditText.scrollTo(0, 0)
                                        viewModel.setNetworkConnecting(false)
                                    }

                                    // The record is saved for both file and text messages,
                                    // carrying the short code it was fetched by.
                                    record.sender = plain.originator
                                    record.receiver = VpimUtils.getMyCNMnemonic()
                                    record.createAt = plain.createTime
                                    if (record.createAt == 0L) {
                                        record.createAt = System.currentTimeMillis()
                                    }
                                    record.code = caShortUrl
                                    record.cms = VpimUtils.encryptText(remoteCms)
                                    record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)
                                    viewModel.saveVpimRecord(record)

                                } else {
                                    viewModel.dismissDialog()
                                    viewModel.setNetworkConnecting(false)
                                }
                            } else {
                                // A reply without extractable CMS raises ShowContactSelector,
                                // which is shown as the network failure toast.
                                viewModel.showContactSelector()
                                viewModel.setNetworkConnecting(false)
                            }
                        }
                        400 -> {
                            val json = GsonBuilder().create()
                            val responseBody = response.errorBody()
                            val body = json.fromJson(responseBody?.string(), CaGetShortUrlContentResponseBody::class.java)
                            toast("Bad Request, ${body.code} : ${body.message}")
                            viewModel.showContactSelector()
                            viewModel.setNetworkConnecting(false)
                        }
                        else->{
                            viewModel.showContactSelector()
                            viewModel.setNetworkConnecting(false)
                        }
                    }
                }
            })
            // Set as soon as the request is sent, before any response arrives.
            updated = true
        }

        if (!updated) {
            viewModel.showSuccess()
        }
    }

    private fun refreshState() {

    }

    companion object {
        /**
         * Builds an explicit intent for this screen; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, LocalCipherToolActivity::class.java)
        }
    }

}
