/*
 * Wraps a predicate over server messages. test just applies it, and the shared no-op filter
 * accepts every message.
 */
package com.dradelix.app.connection

import com.dradelix.app.connection.message.ServerMessage

class ServerMessageFilter(private val func: (ServerMessage) -> Boolean) {
    companion object {
        private val NO_OP = ServerMessageFilter { true }
        fun getNoOp() = NO_OP
    }

    fun test(sMsg: ServerMessage) = func(sMsg)
}
