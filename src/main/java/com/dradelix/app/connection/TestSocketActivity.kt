/*
 * Test screen that starts WebSocketService in the foreground and binds to it, holding the binder
 * only while connected. It reads a bind-info JSON extra, prefills the extension id and key fields
 * from it, and shows the app id with the raw bind info in a console view. The register button
 * sends this app instance's public key as PEM and logs the response. The challenge button builds a
 * challenge message under a fresh session id and logs its JSON. The binding made in onCreate is
 * released in onDestroy.
 */
package com.dradelix.app.connection

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dradelix.app.R
import com.dradelix.app.bind.BindIntroduceActivity
import com.dradelix.app.connection.api.AppRegisterRepository
import com.dradelix.app.connection.api.Response
import com.dradelix.app.connection.message.MessageFactory
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.getAppId
import com.dradelix.app.network.ErrorConsumer
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.crypto.RsaCmsCipher
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import java.util.UUID
import timber.log.Timber
import javax.inject.Inject

class TestSocketActivity : BaseActivity() {
    /**
     * lateinit, so reading it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var imApi: AppRegisterRepository


    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("onServiceDisconnected() called with: name = [$name]")
            binder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Timber.d("onServiceConnected() called with: name = [$name], service = [$service]")
            // The cast throws if the service returns a null or different binder type.
            binder = service as WebSocketService.WebSocketBinder
        }

    }
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private var binder: WebSocketService.WebSocketBinder? = null
    /**
     * Always overwritten in onCreate, by the extra or by an empty string.
     */
    private var bindInfo:String = "123"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_socket)

        // A missing extra gives an empty string, which skips the field prefill further down.
        bindInfo = intent.getStringExtra("extra_bind_info") ?: ""

        // The service is started before binding because flags 0 (no BIND_AUTO_CREATE) only connect
        // to a service that already exists.
        ContextCompat.startForegroundService(this, Intent(this, WebSocketService::class.java))
        val service = Intent(this, WebSocketService::class.java)
        // The same bind-info extra also travels on the binding intent.
        service.putExtra("extra_bind_info", bindInfo)
        bindService(service, serviceConnection, 0)

        findViewById<EditText>(R.id.etUri).setText("ws://im-channel.dev.example/api/v2/im/websocket")

        findViewById<Button>(R.id.btnConn).setOnClickListener {
            findViewById<EditText>(R.id.etUri).text.toString()
        }

        findViewById<Button>(R.id.btnSend).setOnClickListener(SendClickListener)

        findViewById<Button>(R.id.btnClose).setOnClickListener(CloseClickListener)

        findViewById<Button>(R.id.btnAction).setOnClickListener {
            val extensionId = findViewById<EditText>(R.id.etExtensionId).text.toString()
            val aesKey = findViewById<EditText>(R.id.etAesKey).text.toString()
            val content = findViewById<EditText>(R.id.etContent).text.toString()
            when (content) {
                "bind" -> {
                }
                "unbind" -> {
                }
            }

        }



        findViewById<Button>(R.id.btnBind).apply {
            hide()
        }

        findViewById<Button>(R.id.btnUnbind).apply {
            hide()
        }

        findViewById<Button>(R.id.btnRegister).setOnClickListener { _ ->
            val isKeypair = KeyStoreCrypto.getAppInstancePublicKey()
            val publicPem = RsaCmsCipher.toPem("RSA PUBLIC KEY", isKeypair.encoded)
            Toast.makeText(this@TestSocketActivity, "isKeypair = $publicPem", Toast.LENGTH_SHORT).show()
            // A successful response goes to ResponseLogger, and errors go to ErrorConsumer(null).
            imApi.registerPublicKey(getAppId(this@TestSocketActivity), publicPem)
                    .subscribe(ResponseLogger, ErrorConsumer(null))
        }

        findViewById<Button>(R.id.btnChallenge).apply {
            setOnClickListener {
                triggerChallenge()
            }
        }

        //demo bindInfo
        if (bindInfo.isNotEmpty()) {
            // Destructuring follows BindInfo's component order (aes key, extension id, phrase), so
            // reordering that class changes which value fills which field. Malformed JSON makes
            // Gson throw during onCreate.
            val (aesKey, extensionID, phrase) = Gson().fromJson(bindInfo, BindIntroduceActivity.BindInfo::class.java)
            findViewById<EditText>(R.id.etExtensionId).setText(extensionID)
            findViewById<EditText>(R.id.etAesKey).setText(aesKey)
        }

        Timber.d("onCreate ${" called with: intent = $bindInfo"}")
        findViewById<TextView>(R.id.tvConsole).run {
            // App id on the first line, raw bind-info JSON on the next.
            text = "mobileId = ${getAppId(this@TestSocketActivity)} \n $bindInfo"
        }
    }

    private fun triggerChallenge() {
        // Each challenge gets a new random session id, so repeated taps never share one.
        val sessionId = generateSessionId()

        val message = MessageFactory.reqChallenge(getAppId(this), sessionId)
        message.id
        Timber.d("challeng: \n" + Gson().toJson(message))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, a missing extra falls back to a non-empty string, so it is shown rather
        // than blank. setIntent is not called and the edit fields are not re-prefilled; only the
        // console text is refreshed.
        bindInfo = intent?.getStringExtra("extra_bind_info") ?: "？？？"
        Timber.d("onNewIntent() called with: intent = ${bindInfo}")
        findViewById<TextView>(R.id.tvConsole).run {
            text = "mobileId = ${getAppId(this@TestSocketActivity)} \n $bindInfo"
        }
    }

    private fun generateSessionId() = UUID.randomUUID().toString()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection)
    }

    private object SendClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    private object CloseClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    /**
     * Stateless singleton used as the success consumer for the register call.
     */
    private object ResponseLogger : Consumer<Response> {
        override fun accept(response: Response) {
            logResponse(response)
        }

        fun logResponse(response: Response) {
            Timber.d("onCreate() called $response")
        }
    }

    companion object

}
