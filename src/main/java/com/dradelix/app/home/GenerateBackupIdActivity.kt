package com.dradelix.app.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import org.bouncycastle.util.encoders.Hex
import permissions.dispatcher.PermissionUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import javax.inject.Inject

/**
 * First run: makes a new 128-bit master key and shows it as the 12-word backup phrase. Next hands
 * the phrase to [GenerateBackupIdConfirmActivity], which checks it and creates the vault under the
 * key; that screen closes this one through [createCloseIntent]. The key can also be written into
 * an image ([WriteToImageDialogFragment]).
 */
class GenerateBackupIdActivity : BaseActivity() {

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler

    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    private var mnemonic = ""

    private var masterKey = ByteArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_CLOSE, false)) {
            finish()
            return
        }
        // Keeps the phrase out of screenshots and recent-apps thumbnails.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_generate_backup_id)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = ""

        masterKey = savedInstanceState?.getByteArray(STATE_KEY) ?: ByteArray(16).also {
            SecureRandom().nextBytes(it)
        }
        mnemonic = MnemonicCodec.toMnemonic(masterKey)
        findViewById<TextView>(R.id.tvRecoverKey)!!.text = mnemonic

        findViewById<View>(R.id.writeImageButton)!!.setOnClickListener {
            WriteToImageDialogFragment.newInstance(Hex.toHexString(masterKey)) {
                ToastUtils.showToast(this, getString(R.string.write_image_done))
            }.show(supportFragmentManager, "WriteToImageDialog")
        }
        findViewById<View>(R.id.nextButton)!!.setOnClickListener {
            val next = Intent(this, GenerateBackupIdConfirmActivity::class.java)
            next.putExtra("MNEMONIC_STRING", mnemonic)
            startActivity(next)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra(EXTRA_CLOSE, false) == true) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putByteArray(STATE_KEY, masterKey)
    }

    /**
     * Writes the key into a picture in the public Pictures folder: the app logo as PNG with the 16
     * key bytes appended, which is where the restore screen reads them back (the last 16 bytes).
     * Asks for the storage permission first ([applyPermissionWithPermissionCheck]).
     */
    class WriteToImageDialogFragment : DialogFragment() {

        private var onWritten: (() -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Confirm keeps the dialog, and with it this fragment, up until the permission result
            // arrives; onDismissed closes it.
            return AlertDialog.Builder(requireActivity())
                .setMessage(R.string.write_image_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null)
                .create().apply {
                    setOnShowListener {
                        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { applyPermissionWithPermissionCheck() }
                    }
                }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onDismissed()
            }
        }

        /** Runs once the storage permission is granted: writes the picture, then calls back. */
        fun onDismissed() {
            val context = activity ?: return
            val keyHex = arguments?.getString(ARG_KEY_HEX) ?: return
            try {
                val file = writeKeyImage(context, Hex.decode(keyHex))
                ToastUtils.showToast(context, file.absolutePath)
                onWritten?.invoke()
            } catch (e: Exception) {
                ToastUtils.showToast(context, e.toString(), Toast.LENGTH_LONG)
            }
            dismissAllowingStateLoss()
        }

        private fun writeKeyImage(context: Context, key: ByteArray): File {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            val file = File(dir, "dradelix_key_${System.currentTimeMillis()}.png")
            val logo = BitmapFactory.decodeResource(context.resources, R.drawable.ic_miji_logo)
                ?: Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            val png = ByteArrayOutputStream()
            logo.compress(Bitmap.CompressFormat.PNG, 100, png)
            FileOutputStream(file).use {
                it.write(png.toByteArray())
                it.write(key)
                it.fd.sync()
            }
            return file
        }

        companion object {
            private const val ARG_KEY_HEX = "key_hex"

            fun newInstance(keyHex: String, onWritten: () -> Unit): WriteToImageDialogFragment {
                val fragment = WriteToImageDialogFragment()
                fragment.arguments = Bundle().apply { putString(ARG_KEY_HEX, keyHex) }
                fragment.onWritten = onWritten
                return fragment
            }
        }
    }

    companion object {
        private const val EXTRA_CLOSE = "EXTRA_CLOSE"
        private const val STATE_KEY = "master_key"

        fun newIntent(context: Context): Intent = Intent(context, GenerateBackupIdActivity::class.java)

        /** Brings this screen back to the top and finishes it. */
        fun createCloseIntent(context: Context): Intent =
            Intent(context, GenerateBackupIdActivity::class.java)
                .putExtra(EXTRA_CLOSE, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
