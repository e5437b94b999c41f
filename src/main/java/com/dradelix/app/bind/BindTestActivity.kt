/*
 * Test screen for binding and push. One button prints whether the push manager is online. A scan
 * result with request code 0 is split into a BindInfo, turned into JSON and passed to
 * BindManager.bind, the same kind of string BindIntroduceActivity hands to bind.
 */
package com.dradelix.app.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.bind.api.BindApi
import com.dradelix.app.push.PushManager
import com.google.gson.Gson
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

class BindTestActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, BindTestActivity::class.java).apply {
            }
        }
    }

    @Inject
    lateinit var bindApi: BindApi

    @Inject
    lateinit var bindManager: BindManager

    @Inject
    lateinit var pushManager: PushManager

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)

        findViewById<Button>(AppResources.IdResources.checkButton).setOnClickListener {
            val tvConsole = findViewById<TextView>(AppResources.IdResources.tvConsole)
            tvConsole.text = "isOnline = ${pushManager.isOnline()}"
        }
        findViewById<Button>(AppResources.IdResources.uploadInfo).setOnClickListener { }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // The result must be three colon-separated parts, for example "k1:ext9:agent" gives
            // aesKey k1, extensionId ext9 and userAgent agent. Fewer than three parts makes the
            // index access throw, and any text after a third colon is dropped.
            data?.getStringExtra("android.intent.extra.RETURN_RESULT")?.let {
                val list = it.split(":")
                val aesKey = list[0]
                val extensionId = list[1]
                val userAgent = list[2]

                // Gson writes the three BindInfo field names as the JSON keys.
                bindManager.bind(this, Gson().toJson(BindIntroduceActivity.BindInfo(aesKey, extensionId, userAgent)))

                // Only extensionId and userAgent are logged, so the key stays out of the log.
                Timber.d("scanQr Result = ${listOf(extensionId, userAgent)}")
            }
        }
    }
}
