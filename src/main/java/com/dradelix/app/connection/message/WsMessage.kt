/*
 * Envelope naming sender, receiver and an optional id, wrapping a string payload and a
 * ServerMessage.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class WsMessage(
        var from: String,
        var to: String,
        var id: String?,
        val msg: String? = "{}",
        val sMsg: ServerMessage = ServerMessage.empty,
        val unixTime: Long = System.currentTimeMillis(),
        val version: String = "1.0.2"
) {

}
