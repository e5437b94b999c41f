package com.dradelix.app.global.storage

import android.content.Context
import java.io.File

/**
 * Where the app keeps its KeePass files: one data directory in the app's private files, holding
 * the vault, the backup made from it for upload, and a downloaded backup being restored.
 * Deleting the data directory removes all three.
 */
object DatabaseLocations {

    /** The data directory, created when missing. */
    @JvmStatic
    fun getDataDir(context: Context): String {
        val dir = File(context.filesDir, "vault")
        dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun getDatabasePath(context: Context): String = File(getDataDir(context), "vault.kdbx").absolutePath

    @JvmStatic
    fun getBackupPath(context: Context): String = File(getDataDir(context), "backup.kdbx").absolutePath

    @JvmStatic
    fun getRestoreDataPath(context: Context): String = File(getDataDir(context), "restore.kdbx").absolutePath
}
