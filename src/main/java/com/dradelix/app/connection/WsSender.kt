/*
 * Builds typed requests for the paired browser extension and sends them over an OkHttp WebSocket.
 * The companion factories create a SendRequest whose type string and data keys are read back by
 * send(). send() then looks up bind credentials, picks a session id and turns the request into a
 * WsMessage through MessageFactory. It serializes that message with Gson and enqueues it. On
 * success the callback is stored in CallbackRegistry under the session id; on failure the callback
 * gets a code -1 ServerMessage and a toast is shown on the main thread.
 */
package com.dradelix.app.connection

import android.content.Context
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.connection.message.ClientMessage
import com.dradelix.app.connection.message.MessageFactory
import com.dradelix.app.connection.message.ServerMessage
import com.dradelix.app.connection.message.WsMessage
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.getAppId
import com.dradelix.app.global.ui.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.WebSocket
import timber.log.Timber
import java.util.UUID

class WsSender(val context: Context,
               private var bindManager: BindManager,
               private val websocket: WebSocket,
               private val gson: Gson) {

    /**
     * Each type string here must match a branch in send(), and the data keys written here
     * ("challenge", "url", "cookies", "data") are the exact keys send() reads, so both sides must
     * change together.
     */
    companion object {
        fun createReqChallengeRequest(): SendRequest {
            return SendRequest(type = "TYPE_REQ_CHALLENGE")
        }

        fun createBindRequest(challenge: String) = SendRequest(type = "TYPE_BIND", data = JsonObject().apply {
            addProperty("challenge", challenge)
        })

        fun createBindConfirmRequest(challenge: String) = SendRequest(type = "TYPE_BIND_CONFIRM", data = JsonObject().apply {
            addProperty("challenge", challenge)
        })

        /**
         * The tracking call runs inside apply, so the event is recorded when the request is built,
         * even if send() later returns early for lack of credentials.
         */
        fun createAutoLoginRequest(url: String, cookies: String) =
                SendRequest(type = "TYPE_SEND_AUTO_LOGIN", data = JsonObject().apply {
                    addProperty("url", url)
                    addProperty("cookies", cookies)
                    EventTracker.trackBrowseByPc()
                })

        fun createUnbindToExtensionRequest(): SendRequest = SendRequest(type = "TYPE_UNBIND_TO_EXTENSION")

        fun createUnbindToServerRequest() = SendRequest(type = "TYPE_UNBIND_TO_SERVER")

        /**
         * The client message is converted to a JSON tree with a new Gson instance; send() forwards
         * it to MessageFactory as the string form of the whole object.
         */
        fun createErrorToExtensionRequest(sessionID: String, clientMessage: ClientMessage) =
                SendRequest(sessionId = sessionID,
                        type = "TYPE_ERROR_TO_EXTENSION",
                        data = Gson().toJsonTree(clientMessage).asJsonObject)

        /**
         * The array is nested under the key "data" because SendRequest carries a JsonObject;
         * send() unwraps it with data.get("data").asJsonArray.
         */
        fun createPasswordListRequest(sessionID: String, arr: JsonArray) =
                SendRequest(sessionId = sessionID, type = "TYPE_PASSWORD_LIST", data = JsonObject().apply { add("data", arr) })

        /**
         * Tracking runs here at creation time rather than when the message is enqueued.
         */
        fun createCopyPasswordRequest(sessionID: String, data: JsonObject): SendRequest {
            EventTracker.trackPluginCopyPassword()
            return SendRequest(sessionId = sessionID,
                    type = "TYPE_COPY_PASSWORD",
                    data = data
            )
        }

        /**
         * The data object passes through unchanged; send() handles this type and TYPE_TRANSPORT in
         * the same defaultMessage branch.
         */
        fun createAddCardRequest(sessionId: String, data: JsonObject): SendRequest {

            return SendRequest(sessionId = sessionId,
                    type = "TYPE_ADD_CARD",
                    data = data
            )
        }

        fun createTransportRequest(sessionId: String, data: JsonObject): SendRequest {

            return SendRequest(sessionId = sessionId,
                    type = "TYPE_TRANSPORT",
                    data = data
            )
        }

    }

    /**
     * If neither a current nor a default bind exists, this returns before anything is sent and the
     * callback is never invoked.
     */
    fun send(request: SendRequest, callback: ServerMessageFilter = ServerMessageFilter.getNoOp()) {
        val credentials = getBindCredentials() ?: return
        // A request without a session id gets a fresh random one
        val messageSessionId = if (request.sessionId.isEmpty()) randomSessionId() else request.sessionId
        // Branches differ in which keys they pass: bind takes the AES key but not the HMAC key,
        // and bindConfirm takes neither.
        val wsMessage: WsMessage? = request.run {
            val appId = getAppId(context)
            when (type) {
                "TYPE_REQ_CHALLENGE" ->
                    MessageFactory.reqChallenge(appId, messageSessionId)
                "TYPE_BIND" -> {
                    // Requires a "challenge" string in data, as createBindRequest provides;
                    // reading it throws if the key is absent.
                    val challenge = data.get("challenge").asString

                    MessageFactory.bind(
                            credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            messageSessionId,
                            challenge
                    )
                }
                "TYPE_BIND_CONFIRM" -> {
                    val challenge = data.get("challenge").asString
                    MessageFactory.bindConfirm(
                            credentials.mobileId,
                            credentials.extensionId,
                            messageSessionId,
                            challenge
                    )

                }
                "TYPE_UNBIND_TO_EXTENSION" -> MessageFactory.unbindToExtension(
                        credentials.mobileId,
                        credentials.extensionId,
                        credentials.aesKey,
                        credentials.hmacKey,
                        messageSessionId)
                "TYPE_UNBIND_TO_SERVER" -> MessageFactory.unbindToServer(
                        credentials.mobileId,
                        credentials.extensionId,
                        credentials.aesKey,
                        credentials.hmacKey,
                        messageSessionId)
                "TYPE_ERROR_TO_EXTENSION" ->
                    MessageFactory.errorToExtension(
                            credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            credentials.hmacKey,
                            messageSessionId,
                            data.toString())
                "TYPE_PASSWORD_LIST" -> {
                    // Reads the array that createPasswordListRequest wrapped under "data".
                    val arr = data.get("data").asJsonArray
                    MessageFactory.passwordList(
                            credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            credentials.hmacKey,
                            messageSessionId,
                            arr)
                }
                "TYPE_COPY_PASSWORD" -> {
                    MessageFactory.copyPassword(credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            credentials.hmacKey,
                            messageSessionId,
                            data.asJsonObject)
                }
                "TYPE_ADD_CARD", "TYPE_TRANSPORT" ->
                    MessageFactory.defaultMessage(
                            credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            credentials.hmacKey,
                            messageSessionId,
                            data.asJsonObject)
                "TYPE_SEND_AUTO_LOGIN" -> {
                    // Both keys come from createAutoLoginRequest; a request built elsewhere must
                    // set them too.
                    val url = data.get("url").asString
                    val cookies = data.get("cookies").asString
                    MessageFactory.autoLogin(
                            credentials.mobileId,
                            credentials.extensionId,
                            credentials.aesKey,
                            credentials.hmacKey,
                            messageSessionId,
                            url,
                            cookies
                    )
                }
                else -> null
            }
        }
        val message = if (wsMessage == null) "" else gson.toJson(wsMessage)
        // OkHttp returns false when the message cannot be enqueued, for example after the socket
        // is closing or closed; true only means queued, not delivered.
        val enqueueResult = websocket.send(message)
        if (enqueueResult) {
            // The callback is registered under messageSessionId, which is the same id placed in
            // the outgoing message, including a freshly generated one.
            CallbackRegistry.register(messageSessionId, callback)
        } else {
            // The code -1 message lets the caller's filter learn of the failure synchronously on
            // the calling thread.
            val serverMessage = ServerMessage(code = -1)
            callback.test(serverMessage)

            // The toast is posted to the main thread so that failure handling works from whatever
            // thread send() runs on.
            AndroidSchedulers.mainThread().scheduleDirect {
                ToastUtils.showToast(context, R.string.request_failed_please_check_network)
            }

        }
        Timber.d("enqueue:$enqueueResult send MSG: \n$message")
    }

    /**
     * The current bind is preferred and the default bind is the fallback; the result is null only
     * when both are null.
     */
    private fun getBindCredentials(): BindEntity? {
        var credentials = bindManager.currentBind()
        if (credentials == null) {
            credentials = bindManager.defaultBind()
        }
        return credentials
    }

    /**
     * Returns a 36-character random UUID string, so concurrent requests get distinct registry
     * keys.
     */
    private fun randomSessionId(): String {
        return UUID.randomUUID().toString()
    }

}
