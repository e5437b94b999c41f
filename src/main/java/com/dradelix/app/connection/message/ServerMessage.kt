/*
 * Server reply holding a type, a Gson JSON payload, a numeric code and a message, with every field
 * defaulted.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject

@Keep
data class ServerMessage(
        val type: String = "",
        val data: JsonElement = JsonObject(),
        val code: Int = 0,
        val message: String = "") {

    companion object {
        private val EMPTY = ServerMessage()
        /**
         * Returns the one shared all-default instance instead of building a new one.
         */
        val empty get() = EMPTY
    }

}
