/*
 * Runs an Android foreground service that keeps one OkHttp WebSocket open to a fixed endpoint
 * while a binding exists, and stops itself when none is left. Callers start it with intents built
 * by the companion factories, and handleIntent routes each action (bind, sync, connect, session)
 * to the MessageManager. MessageManager is both the socket listener and the sender, and it shares
 * the ServiceHandler with this class. The handler runs on the main looper and carries retries,
 * toasts, result replies and the delayed stop. Network callbacks reset the back-off, and each
 * retry re-checks the socket through ensureAlive.
 */
package com.dradelix.app.connection

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.ResultReceiver
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.core.net.ConnectivityManagerCompat
import com.dradelix.app.R
import com.dradelix.app.bind.BindIntroduceActivity
import com.dradelix.app.bind.BindListener
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.connection.api.AppRegisterRepository
import com.dradelix.app.connection.api.Response
import com.dradelix.app.connection.notification.NotificationHelper
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.getAppId
import com.dradelix.app.global.interceptors.WebSocketAuthInterceptor
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.network.ErrorConsumer
import com.dradelix.app.network.ServerHostInterceptor
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.NetworkUtils
import com.dradelix.util.crypto.RsaCmsCipher
import com.google.gson.Gson
import dagger.android.AndroidInjection
import timber.log.Timber
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.pow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.logging.HttpLoggingInterceptor
import org.jetbrains.anko.doAsync

internal class WebSocketService : Service(), BindListener {

    /**
     * Built in createHttpClient before createMessageManager, because the first openWebSocket call
     * already needs it.
     */
    private lateinit var mClient: OkHttpClient
    private lateinit var mMessageManager: MessageManager
    /**
     * Only the socket from the latest openWebSocket call is kept; close and cancel in this class
     * act on it alone.
     */
    private var webSocket: WebSocket? = null

    @Inject
    lateinit var bindManager: BindManager

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var imApi: AppRegisterRepository

    /**
     * Replaced by every handled intent, even with null when the extra is absent;
     * MSG_RESULT_CALLBACK replies to it once and then clears it.
     */
    private var resultReceiver: ResultReceiver? = null

    /**
     * Used from API 24 on: onAvailable and onLost report changes of the default network only.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.d("onAvailable() called with: network = [$network]")
            handleNetworkConnected()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.d("onLost() called with: network = [$network]")
            handleNetworkLost()
        }
    }

    /**
     * Used below API 24 in place of networkCallback; states other than CONNECTED and DISCONNECTED,
     * and a null NetworkInfo, are ignored.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Companion.CONNECTIVITY_CHANGE) {
                val myConnectivityManager: ConnectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? =
                        ConnectivityManagerCompat.getNetworkInfoFromBroadcast(myConnectivityManager, intent)
                Timber.d("onReceive $networkInfo")
                when (networkInfo?.state) {
                    NetworkInfo.State.DISCONNECTED -> {
                        handleNetworkLost()
                    }
                    NetworkInfo.State.CONNECTED -> {
                        handleNetworkConnected()
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Lazy, so the request is built on the first open and then reused for every reconnect.
     */
    private val request: Request by lazy {
        Request.Builder().url("wss://im-channel.example/api/v2/im/websocket").build()
    }
    private val binder = WebSocketBinder()
    /**
     * Lazy, created when createMessageManager passes it to MessageManager, so it exists before any
     * network callback can use it.
     */
    private val mHandler: ServiceHandler by lazy { ServiceHandler(this) }
    /**
     * Read by ServiceHandler.startRetry, which schedules nothing while this is false; onDestroy
     * sets it false for the same reason.
     */
    private var networkAvailable = true

    override fun onChanged(t: List<BindEntity>?) = onBindListChanged(t)

    /** The binding last seen, so that its keys can still sign the unbind once it is gone. */
    private var lastBinding: BindEntity? = null

    /**
     * When the last binding goes (unbound here or by the extension), the extension and the server
     * are told and the service stops.
     */
    private fun onBindListChanged(list: List<BindEntity>?) {
        // Only the first entity of the list counts as the current binding.
        val binding = list?.firstOrNull()
        if (binding != null) {
            lastBinding = binding
            return
        }
        // lastBinding is cleared before the unbind is sent, so a second empty list neither repeats
        // the unbind nor schedules another stop.
        lastBinding?.let {
            lastBinding = null
            mMessageManager.sendUnbind(it)
            // The one-second delay leaves the socket time to carry the unbind before closeAndStop
            // closes it.
            mHandler.sendMessageDelayed(ServiceHandler.createStopSelfMessage(mHandler), 1000)
        }
    }
    override fun onBindStateChange(bindEntity: BindEntity?) {
        Timber.d("onBindStateChange() called with: bindEntity = [$bindEntity]")
    }

    override fun onCreate() {
        // Injection comes before anything else, because createMessageManager and
        // bindManager.register use the injected fields.
        AndroidInjection.inject(this)
        super.onCreate()
        createHttpClient()
        createMessageManager()
        startForegroundNotification()
        // Registered after the socket has opened, so a network event can only restart the retry
        // cycle for a socket that already exists.
        registerNetworkListener()
        // From here on, changes to the binding list reach onChanged and then onBindListChanged.
        bindManager.register(this, this)
    }

    private fun registerNetworkListener() {
        val connManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            registerReceiver(connectivityReceiver, IntentFilter(Companion.CONNECTIVITY_CHANGE))
        }
    }

    private fun unregisterNetworkListener() {
        val connManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Mirrors the branch in registerNetworkListener, so the same SDK check picks the
            // callback or the receiver.
            connManager.unregisterNetworkCallback(networkCallback)
        } else {
            unregisterReceiver(connectivityReceiver)
        }
    }

    // network is lost
    private fun handleNetworkLost() {
        Timber.d("NETWORK: onNetworkDisConnected() called")
        networkAvailable = false
        // Resets the shared retry count and drops any pending retry, so no reconnect is tried
        // while offline.
        mHandler.stopRetry()
    }

    // network is available
    private fun handleNetworkConnected() {
        Timber.d("NETWORK: onNetworkConnected() called")
        networkAvailable = true
        // Clearing first makes the new cycle start at retry 0, so the first attempt comes after
        // 100 ms instead of a long back-off delay.
        mHandler.stopRetry()
        mHandler.startRetry()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        AppGlobals.serviceRunning.set(true)
        // Runs before ensureAlive, so an ACTION_BIND intent has already saved its entity when
        // ensureAlive checks for one.
        intent?.let { handleIntent(it) }
        // Runs for every start command, even one whose action handleIntent dropped because the
        // network was down.
        ensureAlive()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun ensureAlive() {
        val connected = mMessageManager.isConnected()
        val closing = mMessageManager.isClosing()
        // A socket that is connected but closing counts as dead, so a new one is opened.
        if (!connected || (connected && closing)) {
            // With no active and no latest binding there is nothing to serve, and the service
            // stops itself.
            if (bindManager.getActiveEntity() != null || bindManager.getLatestEntity() != null) {
                val latestEntity = bindManager.getLatestEntity()
                latestEntity?.let {
                    if (latestEntity.hmacKey.isEmpty()) {
                        Timber.d("hmacKey is empty")
                        doAsync { bindManager.clearBindings() }
                        stopSelf()
                    }
                }
                openWebSocket()
            } else {
                Timber.d("stop by self")
                stopSelf()
            }
        } else {
            Timber.d("websocket is alive")
        }
    }

    @SuppressLint("CheckResult")
    private fun handleIntent(intent: Intent) {
        // Without a network the intent is dropped after a toast, and its result receiver is not
        // stored either.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(
                    this,
                    R.string.request_failed_please_check_network,
                    Toast.LENGTH_SHORT
            ).show()
            return
        }

        // ACTION_INVALID is the default for a missing extra; it matches no branch, so such an
        // intent only triggers ensureAlive.
        val action = intent.getIntExtra(Companion.EXTRA_ACTION_TYPE, Companion.ACTION_INVALID)

        resultReceiver =
                intent.getParcelableExtra<ResultReceiver>(Companion.EXTRA_RESULT_RECEIVER)
        when (action) {
            Companion.ACTION_BIND -> {
                val bindInfo = intent.getStringExtra(Companion.EXTRA_BIND_INFO)
                // Missing extras become empty strings here and below, so the callees always get
                // non-null values.
                startBindFlow(bindInfo ?: "")
            }
            Companion.ACTION_SYNC -> {
                sendQueuedMessages()
            }
            Companion.ACTION_CONNECT -> {
                val url = intent.getStringExtra(Companion.EXTRA_URL)
                val cookies = intent.getStringExtra(Companion.EXTRA_COOKIES)
                startWebSocketRequest(url ?: "", cookies ?: "")
            }
            Companion.ACTION_SESSION -> {
                val sessionId = intent.getStringExtra(Companion.EXTRA_SESSION_ID)
                val uuid = intent.getStringExtra(Companion.EXTRA_UUID)
                sendSessionMessage(sessionId ?: "", uuid ?: "")
            }
        }
    }

    private fun sendSessionMessage(sessionId: String, uuid: String) {
        mMessageManager.sendSession(sessionId, uuid)
    }

    private fun startWebSocketRequest(
            url: String,
            cookies: String
    ) {
        mMessageManager.startRequest(url, cookies)
    }

    private fun sendQueuedMessages() {
        mMessageManager.flushPending()
    }

    private fun createHttpClient() {
        val loggingInterceptor = HttpLoggingInterceptor()
        // At level NONE the logging interceptor passes every request through without writing
        // anything.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        mClient = OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(WebSocketAuthInterceptor(this))
                // the server-host setting, after the signing, which is made for the host named
                .addInterceptor(ServerHostInterceptor())
                .build()
    }

    private fun createMessageManager() {
        // MessageManager gets the same handler as this service, so it can post retries, toasts,
        // result callbacks and stops to it.
        mMessageManager = MessageManager(this, gson, bindManager, mHandler)
        openWebSocket()
    }

    private fun openWebSocket() {
        Timber.d("openWebsocket entered")

        // An open socket that is not closing is left alone; a closing one falls through and is
        // replaced.
        if (mMessageManager.isConnected() && !mMessageManager.isClosing()) {
            Timber.d("socket already opened ")
            return
        }

        // Together with setConnecting below, this check stops a second socket from being opened
        // while one handshake is still pending.
        if (mMessageManager.isConnecting()) {
            Timber.d("socket is connecting")
            return
        }

        mMessageManager.setConnecting(true)
        Timber.d("open newWebSocket")
        // OkHttp connects in the background and reports open, messages and failures to
        // mMessageManager as the listener.
        webSocket = mClient.newWebSocket(request, mMessageManager)
    }

    private fun sendOrReconnect() {
        if (!mMessageManager.isConnected()) {
            openWebSocket()
        }
        // Runs even when a connect was only just started, so whatever sendPending does meets a
        // socket that may still be connecting.
        mMessageManager.sendPending()
    }

    private fun startForegroundNotification() {
        val notification = NotificationHelper.buildServiceNotification(this)
        // From Android O on, the channel must exist before the notification is posted, so both
        // channels are created before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(notification.channelId, "插件通信进程",
                    NotificationManager.IMPORTANCE_LOW)
            // The service channel's notification is hidden on the lock screen, while the message
            // channel below shows in full there.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            createMessageChannel(notificationManager)
        }
        // The service runs in the foreground from onCreate onward, under a fixed notification id.
        startForeground(Companion.NOTIFICATION_ID_SERVICE, notification)
    }

    private fun createMessageChannel(
            notificationManager: NotificationManager
    ) {
        val messageChannel = NotificationChannel(
                "com.dradelix.channel.msg",
                "浏览器插件通知", NotificationManager.IMPORTANCE_HIGH
        )
        messageChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(messageChannel)
    }

    override fun onBind(intent: Intent): IBinder? = binder

    /**
     * Returned by onBind; it has no members, so binding clients get no methods through it.
     */
    inner class WebSocketBinder : Binder() {
    }

    /**
     * Parses the bind JSON with Gson and joins its key, extension id and user agent with this
     * app's id; the entity starts with the status "init" and an empty last field.
     */
    private fun constructBindEntity(bindInfo: String): BindEntity {
        Timber.d("constructBindEntity() called")
        val bindInfoJson = gson.fromJson<BindIntroduceActivity.BindInfo>(
                bindInfo,
                BindIntroduceActivity.BindInfo::class.java
        )
        val aesKey = bindInfoJson.aesKey
        val extensionId = bindInfoJson.extensionId
        val userAgent = bindInfoJson.userAgent
        val appId = getAppId(this)
        return BindEntity(appId, extensionId, "init", userAgent, aesKey, "")
    }

    @SuppressLint("CheckResult")
    private fun startBindFlow(bindInfo: String) {
        Timber.d("startBindFlow() called")
        val bindEntity = constructBindEntity(bindInfo)
        // The entity is saved before the socket work starts, so ensureAlive and the message layer
        // can find it as the latest binding.
        bindManager.saveEntity(bindEntity)
        val doThings = { sendOrReconnect() }
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The key upload is done only once per install: after a successful upload this flag skips
        // it.
        val uploaded = preferences.getBoolean(PREF_UPLOAD_PUBLIC_KEY, false)
        if (uploaded) {
            doThings()
        } else {
            // The flag is set and sendOrReconnect runs only in the success consumer; on an error
            // ErrorConsumer handles it, and nothing is sent.
            uploadPublicKey(doThings)
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadPublicKey(afterUploadFunction: () -> Unit) {
        Timber.d("uploadPublicKey() called with: afterUploadFunction = [$afterUploadFunction]")
        val publicKey = KeyStoreCrypto.getAppInstancePublicKey()
        // The key comes from the Android keystore and is encoded as PEM with the label "RSA PUBLIC
        // KEY" before it is registered under this app's id.
        val publicPem = RsaCmsCipher.toPem("RSA PUBLIC KEY", publicKey.encoded)
        val userId = getAppId(this)
        imApi.registerPublicKey(userId, publicPem)
                .subscribe(
                        Consumer<Response> {
                            Timber.d("uploadPublicKey() finished ")
                            val pref = PreferenceManager.getDefaultSharedPreferences(this)
                            pref.edit().putBoolean(PREF_UPLOAD_PUBLIC_KEY, true).apply()
                            afterUploadFunction()
                        },
                        ErrorConsumer(null))
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy() called")
        AppGlobals.serviceRunning.set(false)
        // Network events are stopped first, so no callback can schedule a retry during the
        // teardown.
        unregisterNetworkListener()
        // With this false, a later startRetry call on the handler returns at once, even one made
        // by MessageManager.
        networkAvailable = false
        mHandler.stopRetry()
        bindManager.unregister(this)
        resetWebSocket()
    }

    private fun resetWebSocket() {
        Timber.d("resetWebsocket() called")
        webSocket?.cancel()
        // Sends the normal close code 1000 with a reason text.
        webSocket?.close(1000, "Client going away")
    }

    private fun showToast(message: String) {
        // Toasts from the handler appear only when the global switch allows them.
        if (AppGlobals.isToastEnabled) {
            ToastUtils.showToast(this, message)
        }
    }

    private fun closeAndStop() {
        // Sends close code 1000 and stops the service; the socket's own close handshake goes on in
        // OkHttp.
        webSocket?.close(1000, "Client terminate service")
        stopSelf()
    }

    /**
     * The handler holds the service only through a weak reference, so pending delayed messages do
     * not keep it alive; once it is gone, these messages do nothing.
     */
    class ServiceHandler(webSocketService: WebSocketService) : Handler(Looper.getMainLooper()) {

        private val serviceRef: WeakReference<WebSocketService> = WeakReference(webSocketService)

        fun stopRetry() {
            Timber.d("stopRetryConnect() called")
            // retryCount lives in the companion object, so the count is shared by all
            // ServiceHandler instances.
            retryCount = 0
            removeMessages(MSG_CONN_RETRY)
        }

        fun startRetry() {
            val localService = serviceRef.get() ?: return
            if (!localService.networkAvailable) {
                Timber.d("stop retry connect, because network is unavailable")
                return
            }
            Timber.d("startRetry() called")
            // Each call takes the current count as the message object and then increments it, so
            // each call without a reset lengthens the delay.
            val message = createRetryMessage(this)
            // exponential back-off: 100 ms * 2^retry, capped below
            val delayMills = 2f.pow(message.obj as Int).toInt() * 100L
            val maxRetryDelay = 15000L
            // Example: counts 0, 1 and 7 give 100, 200 and 12,800 ms; count 8 gives 25,600 ms,
            // which is capped to 15,000 ms.
            val finalDelay = min(delayMills, maxRetryDelay)
            Timber.d("delay retry $finalDelay")
            // Only one retry can wait at a time: a newer call replaces any retry still pending.
            removeMessages(message.what)
            sendMessageDelayed(message, finalDelay)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Timber.d("HandleMessage: " + getMessageName(msg.what))
            when (msg.what) {
                MSG_BIND_RESULT -> {
                    if (msg.obj == true) serviceRef.get()
                }
                MSG_SHOW_MESSAGE -> {
                    val showMessage = msg.obj.toString()
                    serviceRef.get()?.showToast(showMessage)
                }
                MSG_STOP_SELF -> {
                    serviceRef.get()?.closeAndStop()
                }
                MSG_RESULT_CALLBACK -> {
                    // Code 0 means success and maps to RESULT_OK; any other code maps to
                    // RESULT_CANCELED.
                    val result = if ((msg.obj == 0)) Activity.RESULT_OK else Activity.RESULT_CANCELED
                    serviceRef.get()?.resultReceiver?.send(result, Bundle.EMPTY)
                    // Clearing the receiver means a connect request gets only one reply.
                    serviceRef.get()?.resultReceiver = null
                }
                MSG_CONN_RETRY -> {
                    // A retry re-checks the socket instead of reconnecting blindly: ensureAlive
                    // opens only when the socket is down or closing, and stops the service when no
                    // binding is left.
                    serviceRef.get()?.ensureAlive()
                }
                MSG_UPLOAD_KEY -> {
                    // Uploads the key with an empty follow-up, so only the preference flag changes
                    // on success.
                    serviceRef.get()?.uploadPublicKey {}
                }
            }
        }

        companion object {
            const val MSG_BIND_RESULT = 0
            const val MSG_CONN_RETRY = 1
            const val MSG_RESULT_CALLBACK = 2
            const val MSG_STOP_SELF = 3
            const val MSG_SHOW_MESSAGE = 4
            const val MSG_UPLOAD_KEY = 5

            private var retryCount = 0

            fun getMessageName(what: Int): String = when (what) {
                MSG_BIND_RESULT -> "MSG_BIND_RESULT"
                MSG_CONN_RETRY -> "MSG_CONN_RETRY"
                MSG_RESULT_CALLBACK -> "MSG_RESULT_CALLBACK"
                MSG_STOP_SELF -> "MSG_STOP_SELF"
                MSG_SHOW_MESSAGE -> "MSG_SHOW_MESSAGE"
                MSG_UPLOAD_KEY -> "MSG_UPLOAD_KEY"
                else -> "UNKNOWN"
            }

            /**
             * Lets other code restart the back-off from 100 ms, for example after a socket has
             * opened, without removing a queued retry.
             */
            fun resetRetryCount() {
                retryCount = 0
            }


            fun createRetryMessage(serviceHandler: ServiceHandler): Message {
                // The post-increment hands out the current count, so the first retry after a reset
                // carries 0.
                return serviceHandler.obtainMessage(MSG_CONN_RETRY, retryCount++)
            }

            fun createBindResultMessage(serviceHandler: ServiceHandler, success: Boolean = true): Message {
                return serviceHandler.obtainMessage(MSG_BIND_RESULT, success)
            }

            fun createResultCallbackMessage(handler: ServiceHandler, code: Int): Message {
                return handler.obtainMessage(MSG_RESULT_CALLBACK, code)
            }

            fun createStopSelfMessage(handler: ServiceHandler): Message {
                return handler.obtainMessage(MSG_STOP_SELF)
            }

            fun createShowMessage(handler: ServiceHandler, msg: String): Message {
                return handler.obtainMessage(MSG_SHOW_MESSAGE, msg)
            }

            fun createUploadKeyMessage(handler: ServiceHandler): Message {
                return handler.obtainMessage(MSG_UPLOAD_KEY)
            }
        }
    }

    /**
     * Action codes and extra keys shared by the intent factories below and by handleIntent, which
     * reads them back.
     */
    companion object {
        internal const val ACTION_INVALID = -1
        internal const val ACTION_BIND = 0
        internal const val ACTION_SYNC = 1
        internal const val ACTION_CONNECT = 2
        internal const val ACTION_SESSION = 3
        private const val NOTIFICATION_ID_SERVICE: Int = 1024
        private const val EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE"
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_COOKIES = "extra_cookies"
        private const val EXTRA_RESULT_RECEIVER = "extra_result_receiver"
        private const val EXTRA_SESSION_ID = "extra_session_id"
        private const val EXTRA_UUID = "extra_uuid"
        private const val EXTRA_BIND_INFO = "extra_bind_info"
        private const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
        private const val PREF_UPLOAD_PUBLIC_KEY = "pref_upload_public_key"

        /**
         * A plain start intent with no action extra; handleIntent then reads ACTION_INVALID, so
         * only ensureAlive acts on it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, WebSocketService::class.java)
        }

        fun createBindIntent(context: Context, bindInfo: String): Intent {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_BIND)
            intent.putExtra(EXTRA_BIND_INFO, bindInfo)
            return intent
        }

        fun createSyncIntent(context: Context): Intent {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_SYNC)
            return intent
        }

        /**
         * Only this factory adds a ResultReceiver, so only connect requests get a reply through
         * MSG_RESULT_CALLBACK.
         */
        fun createConnectIntent(context: Context, url: String, cookies: String, resultReceiver: ResultReceiver): Intent {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_CONNECT)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_COOKIES, cookies)
            intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver)

            return intent
        }

        /**
         * Carries the session id and uuid, which handleIntent hands to MessageManager.sendSession
         * without changing them.
         */
        fun createSessionIntent(context: Context, sessionId: String, uuid: String): Intent {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_ACTION_TYPE, ACTION_SESSION)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_UUID, uuid)
            return intent
        }
    }
}
