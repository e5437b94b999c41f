/*
 * Shows a file received through the vpim flow, either from a path already on disk or by fetching
 * and decrypting it from a short code. When a code is given, a background Completable uses the
 * CaServiceApi to fetch CMS content for the first vault entry's title. It decrypts that content
 * with the user's private key and writes it under the app's internal ReceiveFile folder.
 * showFileDetails then records the path in the filePath field, which later feeds both the save
 * action and the open-with-another-app action. Both actions first copy the file to a Miji folder
 * on external storage, and saving is gated by a runtime request for WRITE_EXTERNAL_STORAGE.
 */
package com.dradelix.app.vpim

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.FileUtils
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.RsaCmsCipher
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.io.File
import javax.inject.Inject
import retrofit2.HttpException

@RuntimePermissions
class ShowDecryptFileActivity : BaseActivity() {

    /**
     * Empty until showFileDetails runs, so the save and open actions have nothing to act on before
     * a file is shown.
     */
    private var filePath = ""

    /**
     * Held so onDestroy can cancel an unfinished decryption before its callbacks touch the views.
     */
    private var decryptDisposable: Disposable? = null

    /**
     * Used only inside the background action of decryptFile, so it must be injected before
     * onCreate triggers decryption.
     */
    @Inject
    lateinit var caServiceApi: CaServiceApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_decrypt_file)
        setupToolbar()
        // The two launch modes use separate extras. If both a code and a path were supplied, the
        // path is shown at once and then replaced when decryption succeeds.
        val code = intent.getStringExtra(EXTRA_FILE_CODE) ?: ""
        val fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: ""
        if (code.isNotBlank() && fileName.isNotBlank()) {
            decryptFile(fileName, code)
        }

        val path = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""
        if (path.isNotBlank()) {
            showFileDetails(path)
        }

        // saveFileWithPermissionCheck is the wrapper generated by PermissionsDispatcher; it calls
        // saveFile only once WRITE_EXTERNAL_STORAGE is granted.
        findViewById<ConstraintLayout>(R.id.saveButton).setOnClickListener {
            saveFileWithPermissionCheck(filePath)
        }

        findViewById<TextView>(R.id.openByOtherApp).setOnClickListener {
            openWithExternalApp()
        }
    }

    private fun getReceiveFile(fileName: String): File {
        // Decrypted files go to app-internal storage first, and are copied out to shared storage
        // only by save or open.
        val receiveFileDirectory = File(filesDir.absolutePath + "/ReceiveFile")
        if (!receiveFileDirectory.exists()) {
            receiveFileDirectory.mkdirs()
        }
        FileUtils2.ensureDirectory(receiveFileDirectory)
        val receiveFile = File(receiveFileDirectory, fileName)
        // Blocks names that resolve outside the folder: "../x" canonicalises to a sibling of
        // ReceiveFile, fails the prefix test, and reaches the IllegalArgumentException branch of
        // the error handler.
        if (!receiveFile.canonicalPath.startsWith(receiveFileDirectory.canonicalPath + File.separator)) {
            throw IllegalArgumentException("Invalid file name")
        }
        return receiveFile
    }

    @SuppressLint("CheckResult")
    private fun decryptFile(fileName: String, code: String) {
        if (fileName.isNotBlank() && code.isNotBlank()) {
            ViewUtils.show(findViewById<ConstraintLayout>(R.id.progressBar))
            ViewUtils.hide(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))
            // This local shadows the field. It is written on the io thread and read in the success
            // callback, which only runs after the action has finished.
            var filePath = ""
            val obs = Completable.fromAction {
                // A missing key becomes an IllegalStateException, whose message the error handler
                // shows as-is.
                val privateKey = VpimUtils.getMyPrivateKey() ?: throw IllegalStateException("Unknown Error: My Private Key Lost")
                // The first vault entry's title is sent as myCN together with the code to identify
                // whose copy to fetch.
                val myVpimEntry = VaultDatabaseManager.getInstance().vpimEntries[0]

                val myCN = myVpimEntry.title
                val fileContent = caServiceApi.fetchShortContent(code, myCN)

                val content = VpimUtils.extractCms(fileContent)

                // An empty extraction is turned into an explicit error, so an empty string never
                // reaches the CMS decryptor.
                if (content.isBlank()) {
                    throw IllegalStateException("Unknown Error: get file content failed")
                }

                val decryptBytes = RsaCmsCipher.decryptCmsBytes(content, privateKey)
                val receiveFile = getReceiveFile(fileName)
                FileUtils.writeDecompressedBytes(receiveFile, decryptBytes, false)
                filePath = receiveFile.absolutePath
            }
            // The network fetch, decryption and file write run on the io scheduler, while both
            // callbacks come back on the main thread to update views.
            decryptDisposable = obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ViewUtils.show(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))
                    ViewUtils.hide(findViewById<ConstraintLayout>(R.id.progressBar))
                    showFileDetails(filePath)

                }, { t: Throwable ->
                    ViewUtils.show(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))
                    ViewUtils.hide(findViewById<ConstraintLayout>(R.id.progressBar))
                    t.printStackTrace()

                    // IllegalStateException and IllegalArgumentException carry messages written in
                    // this file and are shown directly. HTTP failures get a localized network
                    // message, and anything else falls back to its message or toString.
                    when (t) {
                        is IllegalStateException -> {
                            val msg = t.message ?: ""
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            showError(msg)
                        }
                        is IllegalArgumentException -> {
                            val msg = t.message ?: ""
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            showError(msg)
                        }
                        is HttpException -> {
                            val str = getString(R.string.request_failed_please_check_network)
                            Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
                            showError(str)
                        }
                        else -> {
                            val msg = t.message ?: t.toString()
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            showError(msg)
                        }
                    }
                })
        }
    }

    /**
     * Replaces both the preview and the generic file card with the error text, colored in the
     * decrypt-error color.
     */
    private fun showError(error: String) {
        ViewUtils.show(findViewById<TextView>(R.id.errorTextView))
        ViewUtils.hide(findViewById<ImageView>(R.id.image))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))

        findViewById<TextView>(R.id.errorTextView).text = error
        findViewById<TextView>(R.id.errorTextView).setTextColor(resources.getColor(R.color.popupDecryptErrorTextColor))
    }

    /**
     * This is the only place the filePath field is set, so saving and opening work only after a
     * file has been displayed here.
     */
    private fun showFileDetails(path: String) {
        val file = File(path)
        val fileName = file.name
        val fileSize = file.length()

        findViewById<TextView>(R.id.titleText).text = fileName
        filePath = path
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.progressBar))

        // Image files are previewed inline. Everything else shows a card with the name and a size
        // formatted by VpimUtils.
        if (isImageFile(fileName)) {
            ViewUtils.show(findViewById<ImageView>(R.id.image))
            ViewUtils.hide(findViewById<TextView>(R.id.errorTextView))
            ViewUtils.hide(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))
            val options = RequestOptions()
            // flavor check ("free" build); the "yunyin" flavor shows its own launcher icon
            val displayOptions = if ("free" == "yunyin") {
                options
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher_yunyin)
                    .error(R.mipmap.ic_launcher_yunyin)
                    .fallback(R.mipmap.ic_launcher_yunyin)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                options
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .fallback(R.mipmap.ic_launcher)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            }
            // With the memory cache and disk cache both skipped, Glide reads the file each time
            // instead of keeping a cached copy of the decrypted image.
            Glide.with(this).load(path).apply(displayOptions).into(findViewById<ImageView>(R.id.image))
        } else {
            ViewUtils.show(findViewById<ConstraintLayout>(R.id.unViewableFileContainer))
            ViewUtils.hide(findViewById<ImageView>(R.id.image))
            ViewUtils.hide(findViewById<TextView>(R.id.errorTextView))
            val fileSizeString = VpimUtils.formatFileSize(fileSize)

            findViewById<TextView>(R.id.fileNameTextView).text = fileName
            findViewById<TextView>(R.id.fileSizeTextView).text = fileSizeString
        }
    }

    private fun isImageFile(fileName: String): Boolean {
        // For "Photo.JPG" this gives "jpg". For "report." it gives "", and for a name with no dot
        // lastIndexOf returns -1, so the whole lowercased name is looked up.
        val extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()
        if (extension.isEmpty()) { // case for no extension
            return false
        }
        // MimeTypeMap reports svg as image/svg+xml, which would otherwise pass the image/ test
        // below; svg files get the generic file card instead.
        if (extension == "svg") {
            return false
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return mimeType?.let {
            it.startsWith("image/")
        } ?: false
    }

    private fun openWithExternalApp() {
        if (filePath.isBlank()) {
            return
        }
        // The external app is handed the copy in the Miji folder, not the internal ReceiveFile
        // path.
        if (!copyToMiji()) {
            ToastUtils.showToast(this, R.string.show_decrypt_file_toast_save_error)
            return
        }

        val fileName = File(filePath).name
        val fileLocationPath = getMijiFile(fileName).absolutePath

        val extension = fileLocationPath.substring(fileLocationPath.lastIndexOf('.') + 1)
        val fileExt = extension.toLowerCase()

        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
        if (mimeType == null || mimeType.isBlank()) {
            mimeType = "*/*"
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val fileNew = File(fileLocationPath)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", fileNew)
            intent.setDataAndType(uri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            val uri = Uri.fromFile(fileNew)
            intent.setDataAndType(uri, mimeType)
        }

        // If no installed app can open the type, the failure is only logged and the user gets no
        // message.
        try {
            this.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun getMijiFile(fileName: String): File {
        // Files go into a Miji folder directly under the root of external storage, and
        // ensureDirectory runs before each use.
        val appDir = Environment.getExternalStorageDirectory().absolutePath + "/Miji/"
        FileUtils2.ensureDirectory(appDir)
        return File(appDir, fileName)
    }

    private fun copyToMiji(): Boolean {
        val decryptFile = File(filePath)
        val decryptFileName = decryptFile.name
        // The checker approves every copy unconditionally; the result is true or false depending
        // only on whether FileUtils2 finished the copy.
        return FileUtils2.copyFile(decryptFile, getMijiFile(decryptFileName), object : FileUtils2.Checker {
            override fun isAllowed(): Boolean {
                return true
            }
        })
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).apply {
            title = ""

            // The cancel icon sits inside the toolbar layout, and tapping it goes back just as the
            // system back button does.
            findViewById<ImageView>(R.id.cancel).setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // Disposing first stops a pending success or error callback from updating views on a
        // destroyed activity.
        decryptDisposable?.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This two-argument overload comes from PermissionsDispatcher and sends the result on to
        // saveFile, showStoragePermissionDenied or showPermissionDialog.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs when storage access is denied with "don't ask again", so the only remaining path is the
     * app settings screen.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionDialog() {
        MaterialDialog.Builder(this)
            .content(R.string.manual_grant_permission)
            .negativeText(R.string.cancel)
            .positiveText(R.string.go_setting)
            .onPositive { _, _ ->
                AppSettingsOpener(this).openAppSettings()
            }.show()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showStoragePermissionDenied() {
        Toast.makeText(this, "write storage permission denied", Toast.LENGTH_SHORT).show()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun saveFile(filePath: String) {
        if (copyToMiji()) {
            val savePath = getMijiFile(File(filePath).name).absolutePath
            ToastUtils.showToast(this, getString(R.string.show_decrypt_file_toast_file_saved) + savePath)
        } else {
            ToastUtils.showToast(this, R.string.show_decrypt_file_toast_save_error)
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun proceedPermissionRequest(request: PermissionRequest) {
        request.proceed()
    }

    companion object {
        private const val EXTRA_FILE_PATH = "extra_file_path"
        private const val EXTRA_FILE_CODE = "extra_file_code"
        private const val EXTRA_FILE_NAME = "extra_file_name"

        /**
         * Opens an existing file with no decryption. FLAG_ACTIVITY_NEW_TASK lets callers start it
         * from a non-Activity context.
         */
        fun createIntent(context: Context, path: String) = Intent(context, ShowDecryptFileActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(EXTRA_FILE_PATH, path)
        }

        /**
         * Starts the fetch-and-decrypt path; onCreate ignores these extras unless both fileName
         * and code are non-blank.
         */
        fun createIntentWithCode(context: Context, fileName: String, code: String) = Intent(context, ShowDecryptFileActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.putExtra(EXTRA_FILE_CODE, code)
            it.putExtra(EXTRA_FILE_NAME, fileName)
        }
    }
}
