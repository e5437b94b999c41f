/*
 * Keeps server-message filters by id. Registering an existing id replaces its filter, and
 * unregistering an unknown id returns the shared no-op filter.
 */
package com.dradelix.app.connection

object CallbackRegistry {

    private val callbacks = HashMap<String, ServerMessageFilter>(30)

    fun register(id: String, callback: ServerMessageFilter) {
        callbacks.put(id, callback)
    }

    fun unregister(id: String): ServerMessageFilter {
        return callbacks.remove(id) ?: ServerMessageFilter.getNoOp()
    }

}
