/*
 * Screen that shows the user's own QR code. It reads a string extra and shows it in a label.
 * QrCodeEncoder turns that string into a contact URI and renders it as a 200dp-square bitmap. A
 * copy button puts the plain string on the clipboard. createIntent and onCreate must use the same
 * extra key.
 */
package com.dradelix.app.qrscan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.qrscan.encoding.QrCodeEncoder
import com.dradelix.util.StatusBarUtils

class MyQRCodeActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers start the screen through this, because the "data" key must match the one
         * onCreate reads.
         */
        fun createIntent(context: Context, data: String): Intent {
            val intent = Intent(context, MyQRCodeActivity::class.java)
            intent.apply {
                putExtra("data", data)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_my_qrcode)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setupToolbar()

        // The nickname is the own id in words, handed in under "data". An empty nickname is
        // replaced by a fixed name, so the label, QR code and copy button never get empty text.
        val nickName = (intent.getStringExtra("data") ?: "").let {
            if (it.isNotEmpty()) {
                it
            } else {
                "川端康成"
            }
        }

        findViewById<TextView>(AppResources.IdResources.tvNickName).text = nickName

        // With type "contact", the nickname is Base64-encoded into a query parameter, so the code
        // holds that URI string rather than the raw nickname.
        val data = QrCodeEncoder().buildQrUri(nickName, "contact")
        // Both sides ask for 200dp converted to pixels, for example 400 at a density of 2.0. The
        // bitmap takes the size of the matrix that ZXing returns.
        val bitmap = QrCodeEncoder().encodeBitmap(
            data,
            ViewUtils.dpToPx(200),
            ViewUtils.dpToPx(200)
        )
        findViewById<ImageView>(AppResources.IdResources.ivQrCode).setImageBitmap(bitmap)

        findViewById<ImageView>(AppResources.IdResources.copyNickNameButton).apply {
            setOnClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // This copies the plain nickname, not the encoded URI, and gives the clip an empty
                // label.
                val clip = ClipData.newPlainText("", nickName)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showToast(this@MyQRCodeActivity, R.string.copy_to_clipboard)
            }
        }
    }

    /**
     * The left toolbar text acts as back, the title comes from resources, and the right toolbar
     * item is hidden.
     */
    private fun setupToolbar() {
        findViewById<TextView>(AppResources.IdResources.toolbarLeft).apply {
            setOnClickListener { onBackPressed() }
        }
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).text = getString(R.string.title_vpim_my_qrcode)
        findViewById<TextView>(AppResources.IdResources.toolbarRight).apply {
            ViewUtils.hide(this)
        }
    }
}
