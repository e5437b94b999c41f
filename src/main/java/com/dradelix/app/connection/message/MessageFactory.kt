package com.dradelix.app.connection.message

import com.dradelix.util.StringUtils
import com.dradelix.util.crypto.AesCipher
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Builds the WsMessage frames of the relay and opens the ones from the extension. A frame's msg
 * is a ClientMessage {action, errcode, errMsg, data} in plain JSON, since the server reads its
 * action; what only the extension may read travels in data as
 * {content: AES(aesKey, json) in OpenSSL "Salted__" form, signature: hex HmacSHA256(content, hmacKey)}.
 * Frames to the server itself go to "".
 */
object MessageFactory {

    const val ACTION_REQ_CHALLENGE = "reqChallenge"
    const val ACTION_BIND = "bind"
    const val ACTION_BIND_CONFIRM = "bindConfirm"
    const val ACTION_UNBIND = "unbind"
    const val ACTION_PASSWORD_LIST = "passwordList"
    const val ACTION_COPY_PASSWORD = "copyPassword"
    const val ACTION_AIR_LOGIN = "airLogin"
    const val ACTION_AUTO_LOGIN = "autoLogin"
    const val ACTION_TRANSPORT = "transport"

    const val KEY_CONTENT = "content"
    const val KEY_SIGNATURE = "signature"

    private val gson = Gson()

    fun reqChallenge(appId: String, sessionId: String): WsMessage =
            frame(appId, "", sessionId, ClientMessage(ACTION_REQ_CHALLENGE, 0, data = JsonObject().apply {
                addProperty("mobileAppId", appId)
            }))

    /** Asks the extension to pair; it proves the app holds the QR's aesKey. */
    fun bind(mobileId: String, extensionId: String, aesKey: String, sessionId: String, challenge: String): WsMessage {
        val proof = JsonObject().apply {
            addProperty("mobileAppId", mobileId)
            addProperty("extensionId", extensionId)
            addProperty("challenge", challenge)
        }
        val data = JsonObject().apply {
            addProperty("challenge", challenge)
            addProperty(KEY_CONTENT, AesCipher.encryptAes(aesKey, proof.toString()))
        }
        return frame(mobileId, extensionId, sessionId, ClientMessage(ACTION_BIND, 0, data = data))
    }

    fun bindConfirm(mobileId: String, extensionId: String, sessionId: String, challenge: String): WsMessage =
            frame(mobileId, extensionId, sessionId, ClientMessage(ACTION_BIND_CONFIRM, 0, data = JsonObject().apply {
                addProperty("challenge", challenge)
            }))

    fun unbindToExtension(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String): WsMessage =
            sealed(mobileId, extensionId, aesKey, hmacKey, sessionId, ACTION_UNBIND, JsonObject())

    fun unbindToServer(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String): WsMessage =
            frame(mobileId, "", sessionId, ClientMessage(ACTION_UNBIND, 0))

    /** data is a ClientMessage JSON telling which request failed and why; it goes as the msg. */
    fun errorToExtension(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String, data: String): WsMessage =
            WsMessage(mobileId, extensionId, sessionId, data)

    fun passwordList(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String, arr: JsonArray): WsMessage =
            sealed(mobileId, extensionId, aesKey, hmacKey, sessionId, ACTION_PASSWORD_LIST, JsonObject().apply { add("list", arr) })

    fun copyPassword(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String, data: JsonObject): WsMessage =
            sealed(mobileId, extensionId, aesKey, hmacKey, sessionId, ACTION_COPY_PASSWORD, data)

    fun defaultMessage(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String, data: JsonObject): WsMessage =
            sealed(mobileId, extensionId, aesKey, hmacKey, sessionId, ACTION_TRANSPORT, data)

    /** cookies is the JSON array of Chrome cookies.set details. */
    fun autoLogin(mobileId: String, extensionId: String, aesKey: String, hmacKey: String, sessionId: String, url: String, cookies: String): WsMessage {
        val data = JsonObject().apply {
            addProperty("url", url)
            add("cookies", JsonParser().parse(cookies))
        }
        return sealed(mobileId, extensionId, aesKey, hmacKey, sessionId, ACTION_AUTO_LOGIN, data)
    }

    /** The ClientMessage in a frame's msg, or null when there is none. */
    fun readClientMessage(message: WsMessage): ClientMessage? = try {
        gson.fromJson(message.msg, ClientMessage::class.java)
    } catch (e: RuntimeException) {
        null
    }

    /**
     * The JSON sealed in data under the binding's keys. Data without content is given as is;
     * a wrong signature or key gives null.
     */
    fun open(data: JsonElement?, aesKey: String, hmacKey: String): JsonElement? {
        if (data == null || !data.isJsonObject) return data
        val obj = data.asJsonObject
        val content = obj.get(KEY_CONTENT)?.asString ?: return data
        if (hmacKey.isNotEmpty() && obj.get(KEY_SIGNATURE)?.asString != sign(content, hmacKey)) return null
        return try {
            JsonParser().parse(AesCipher.decryptAes(aesKey, content))
        } catch (e: Exception) {
            null
        }
    }

    fun seal(data: JsonElement, aesKey: String, hmacKey: String): JsonObject {
        val content = AesCipher.encryptAes(aesKey, data.toString())
        return JsonObject().apply {
            addProperty(KEY_CONTENT, content)
            // a binding being paired has no hmacKey yet
            if (hmacKey.isNotEmpty()) addProperty(KEY_SIGNATURE, sign(content, hmacKey))
        }
    }

    private fun sign(content: String, hmacKey: String): String =
            StringUtils.bytesToHex(AesCipher.hmacSha256(content, hmacKey))

    private fun sealed(from: String, to: String, aesKey: String, hmacKey: String, sessionId: String, action: String, data: JsonElement) =
            frame(from, to, sessionId, ClientMessage(action, 0, data = seal(data, aesKey, hmacKey)))

    private fun frame(from: String, to: String, sessionId: String, msg: ClientMessage) =
            WsMessage(from, to, sessionId, gson.toJson(msg))
}
