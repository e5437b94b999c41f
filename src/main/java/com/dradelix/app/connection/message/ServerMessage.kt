package com.dradelix.app.connection.message

import androidx.annotation.Keep
import com.google.gson.l
import com.google.gson.o

@Keep
data class ServerMessage(
        val type: String = "",
        val data: l = o(),
        val code: Int = 0,
        val message: String = "") {

    companion object {
        /**
         * One shared all-default instance, so `empty` always returns this same object.
         */
        private val EMPTY = ServerMessage()
        val empty get() = EMPTY
    }

}
