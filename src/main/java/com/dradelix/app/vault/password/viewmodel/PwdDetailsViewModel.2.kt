package com.dradelix.app.vault.password.viewmodel

import com.dradelix.app.vault.database.VaultDatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Looks up an entry of the given type; an id that is not a valid UUID is passed on as null.
 */
suspend fun getEntry(
        database: VaultDatabaseManager,
        entryId: String,
        type: Int) = withContext(Dispatchers.IO) {
    // The lookup runs on the IO dispatcher, so callers on the main thread are not blocked.
    database.findEntry(
            type,
            try {
                UUID.fromString(entryId)
            } catch (e: Exception) {
                null
            }
    )
}
