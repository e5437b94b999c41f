package com.dradelix.app.connection

import android.app.NotificationManager
import android.content.Context
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.connection.message.ClientMessage
import com.dradelix.app.connection.message.MessageFactory
import com.dradelix.app.connection.message.ServerMessage
import com.dradelix.app.connection.message.WsMessage
import com.dradelix.app.connection.notification.NotificationHelper
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.vault.airlogin.AutoLoginActivity
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber
import java.util.LinkedList
import java.util.UUID

/**
 * The listener of WebSocketService's socket: keeps its state, sends requests through WsSender
 * (queued while the socket is down), runs the pairing handshake (reqChallenge, bind, the
 * extension's bind answer with the hmacKey, bindConfirm) and answers the extension's requests.
 */
internal class MessageManager(private val context: Context,
                              private val gson: Gson,
                              private val bindManager: BindManager,
                              private val handler: WebSocketService.ServiceHandler) : WebSocketListener() {

    @Volatile
    private var connected = false
    @Volatile
    private var closing = false
    @Volatile
    private var connecting = false
    private var sender: WsSender? = null
    private var webSocket: WebSocket? = null
    private val queue = LinkedList<Pair<SendRequest, ServerMessageFilter>>()

    /** Challenge of the pairing under way, null when none runs. */
    @Volatile
    private var bindChallenge: String? = null

    fun isConnected() = connected

    fun isClosing() = closing

    fun isConnecting() = connecting

    fun setConnecting(connecting: Boolean) {
        this.connecting = connecting
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Timber.d("websocket opened")
        synchronized(this) {
            sender = WsSender(context, bindManager, webSocket, gson)
            this.webSocket = webSocket
            connected = true
            closing = false
            connecting = false
        }
        WebSocketService.ServiceHandler.resetRetryCount()
        sendPending()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Timber.d("receive MSG: \n$text")
        val message = try {
            gson.fromJson(text, WsMessage::class.java)
        } catch (e: RuntimeException) {
            Timber.w(e, "not a WsMessage frame")
            return
        } ?: return
        val sMsg = message.sMsg ?: ServerMessage.empty
        val id = message.id ?: ""
        if (message.from.isNullOrEmpty()) {
            // the server's own answer to one of our requests
            CallbackRegistry.unregister(id).test(sMsg)
            return
        }
        val clientMessage = MessageFactory.readClientMessage(message) ?: return
        val binding = bindManager.currentBind()
        if (binding == null || binding.extensionId != message.from) {
            Timber.w("frame from ${message.from}, which is not the bound extension")
            return
        }
        val data = MessageFactory.open(clientMessage.data, binding.aesKey,
                if (clientMessage.action == MessageFactory.ACTION_BIND) "" else binding.hmacKey)
        // an answer of the extension to a request of ours
        CallbackRegistry.unregister(id).test(ServerMessage(clientMessage.action ?: "", data ?: JsonObject(),
                if (sMsg.code != 0) sMsg.code else clientMessage.errcode, clientMessage.errMsg ?: ""))
        handleRequest(binding, id, clientMessage, data)
    }

    private fun handleRequest(binding: BindEntity, sessionId: String, clientMessage: ClientMessage, data: JsonElement?) {
        val obj = if (data != null && data.isJsonObject) data.asJsonObject else null
        if (clientMessage.action != MessageFactory.ACTION_BIND && clientMessage.action != MessageFactory.ACTION_UNBIND
                && binding.bindState != BindManager.STATE_BIND) {
            Timber.w("request before the binding was confirmed")
            return
        }
        when (clientMessage.action) {
            MessageFactory.ACTION_BIND -> {
                val hmacKey = obj?.get("hmacKey")?.asString
                val challenge = bindChallenge
                if (hmacKey.isNullOrEmpty() || challenge == null || binding.bindState != BindManager.STATE_INIT) {
                    Timber.w("bind answer without hmacKey or pairing")
                    return
                }
                send(WsSender.createBindConfirmRequest(challenge), ServerMessageFilter { sMsg ->
                    bindChallenge = null
                    val bound = sMsg.code == 0
                    if (bound) {
                        binding.hmacKey = hmacKey
                        binding.bindState = BindManager.STATE_BIND
                        bindManager.saveEntity(binding)
                    }
                    handler.sendMessage(WebSocketService.ServiceHandler.createBindResultMessage(handler, bound))
                    true
                })
            }
            MessageFactory.ACTION_UNBIND -> bindManager.clearBindings()
            MessageFactory.ACTION_PASSWORD_LIST -> sendPasswordList(sessionId, obj?.get("url")?.asString)
            MessageFactory.ACTION_COPY_PASSWORD -> obj?.get("uuid")?.asString?.let { uuid ->
                notify(NotificationHelper.buildCopyPasswordNotification(context,
                        HomeActivity.newCopyPasswordIntent(context, sessionId, uuid)))
            }
            MessageFactory.ACTION_AIR_LOGIN -> obj?.get("uuid")?.asString?.let { uuid ->
                notify(NotificationHelper.buildAirLoginNotification(context,
                        AutoLoginActivity.newIntent(context, -1, uuid, true)))
            }
        }
    }

    private fun notify(notification: Pair<Int, android.app.Notification>) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notification.first, notification.second)
    }

    /** Sends the vault's passwords (of the site when url is given) as the answer to sessionId. */
    private fun sendPasswordList(sessionId: String, url: String?) {
        val manager = VaultDatabaseManager.getInstance()
        val entries = if (manager.isLoaded) manager.passwordEntries else emptyList()
        val arr = JsonArray()
        for (entry in entries) {
            if (!url.isNullOrEmpty() && !(entry.url ?: "").contains(url)) continue
            arr.add(JsonObject().apply {
                addProperty("uuid", entry.uuid.toString())
                addProperty("username", entry.username ?: "")
                addProperty("url", entry.url ?: "")
                addProperty("title", entry.title ?: "")
            })
        }
        send(WsSender.createPasswordListRequest(sessionId, arr))
    }

    /** Answers the extension's copy request sessionId with the password of entry uuid. */
    fun sendSession(sessionId: String, uuid: String) {
        val entry = try {
            VaultDatabaseManager.getInstance().findEntry(-1, UUID.fromString(uuid))
        } catch (e: RuntimeException) {
            null
        }
        if (entry == null) {
            send(WsSender.createErrorToExtensionRequest(sessionId,
                    ClientMessage(MessageFactory.ACTION_COPY_PASSWORD, 404, "entry not found")))
            return
        }
        send(WsSender.createCopyPasswordRequest(sessionId, JsonObject().apply {
            addProperty("uuid", uuid)
            addProperty("title", entry.title ?: "")
            addProperty("url", entry.url ?: "")
            addProperty("username", entry.username ?: "")
            addProperty("password", entry.password ?: "")
        }))
    }

    /** Sends url and its cookies to the browser; the extension's answer goes to the result receiver. */
    fun startRequest(url: String, cookies: String) {
        send(WsSender.createAutoLoginRequest(url, cookies), ServerMessageFilter { sMsg ->
            handler.sendMessage(WebSocketService.ServiceHandler.createResultCallbackMessage(handler, sMsg.code))
            true
        })
    }

    /**
     * Tells the extension and the server that the binding is gone; its keys are given, since the
     * binding is no longer stored. Nothing is sent while the socket is down.
     */
    fun sendUnbind(binding: BindEntity) {
        val socket = webSocket ?: return
        val sessionId = UUID.randomUUID().toString()
        socket.send(gson.toJson(MessageFactory.unbindToExtension(binding.mobileId, binding.extensionId,
                binding.aesKey, binding.hmacKey, sessionId)))
        socket.send(gson.toJson(MessageFactory.unbindToServer(binding.mobileId, binding.extensionId,
                binding.aesKey, binding.hmacKey, UUID.randomUUID().toString())))
    }

    fun send(request: SendRequest, callback: ServerMessageFilter = ServerMessageFilter.getNoOp()) {
        val current = synchronized(this) {
            if (!connected || sender == null) {
                queue.add(request to callback)
                null
            } else sender
        }
        current?.send(request, callback)
    }

    fun flushPending() = sendPending()

    /** Sends what waited for the socket, and starts the handshake of a binding being paired. */
    fun sendPending() {
        val waiting = synchronized(this) {
            if (!connected) return
            val list = ArrayList(queue)
            queue.clear()
            list
        }
        for ((request, callback) in waiting) {
            send(request, callback)
        }
        val binding = bindManager.currentBind()
        if (binding != null && binding.bindState == BindManager.STATE_INIT && bindChallenge == null) {
            startHandshake()
        }
    }

    private fun startHandshake() {
        bindChallenge = ""
        send(WsSender.createReqChallengeRequest(), ServerMessageFilter { sMsg ->
            val challenge = if (sMsg.code == 0 && sMsg.data?.isJsonObject == true)
                sMsg.data.asJsonObject.get("challenge")?.asString else null
            if (challenge.isNullOrEmpty()) {
                bindChallenge = null
                handler.sendMessage(WebSocketService.ServiceHandler.createBindResultMessage(handler, false))
            } else {
                bindChallenge = challenge
                send(WsSender.createBindRequest(challenge))
            }
            true
        })
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("websocket closing $code $reason")
        closing = true
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("websocket closed $code $reason")
        lost()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Timber.w(t, "websocket failure")
        lost()
    }

    private fun lost() {
        synchronized(this) {
            connected = false
            closing = false
            connecting = false
            sender = null
            webSocket = null
        }
        if (bindChallenge == "") bindChallenge = null
        handler.post { handler.startRetry() }
    }
}
