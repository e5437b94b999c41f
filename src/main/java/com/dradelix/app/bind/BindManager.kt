package com.dradelix.app.bind

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.dradelix.app.bind.api.BindApi
import com.dradelix.app.bind.model.db.BindDatabase
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.bind.model.entity.RecentEntity
import com.dradelix.app.connection.WebSocketService
import com.dradelix.autologin.cookie.Cookie
import com.google.gson.Gson
import timber.log.Timber
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The binding to the browser extension, kept in BindDatabase: a binding counts once its row is in
 * state 'bind'; the one being paired is held here (state 'init') until WebSocketService stores it
 * bound. Work that talks to the extension is handed to WebSocketService.
 */
class BindManager(private val bindApi: BindApi, context: Context) {

    private val context: Context = context.applicationContext
    private val database: BindDatabase by lazy { BindDatabase.getDatabase(this.context) }
    private val io: ExecutorService = Executors.newSingleThreadExecutor()
    private val listeners = HashMap<BindListener, Observer<List<BindEntity>>>()
    private val sources = HashMap<BindListener, LiveData<List<BindEntity>>>()

    @Volatile
    private var pending: BindEntity? = null

    /** Runs a database call off the main thread, which Room requires, and waits for its result. */
    private fun <T> query(block: () -> T): T =
            if (Looper.myLooper() == Looper.getMainLooper()) io.submit(Callable { block() }).get() else block()

    private fun write(block: () -> Unit) {
        io.execute {
            try {
                block()
            } catch (e: RuntimeException) {
                Timber.e(e, "bind database write failed")
            }
        }
    }

    fun register(context: Context, listener: BindListener) {
        val observer = Observer<List<BindEntity>> { list ->
            listener.onChanged(list)
            listener.onBindStateChange(list?.firstOrNull())
        }
        listeners[listener] = observer
        val source = getBindStates()
        sources[listener] = source
        source.observeForever(observer)
    }

    fun unregister(listener: BindListener) {
        listeners.remove(listener)?.let { sources.remove(listener)?.removeObserver(it) }
    }

    /** The bound extensions, newest first; emits again after each change. */
    fun getBindStates(): LiveData<List<BindEntity>> = database.bindDao.getBindListLiveData()

    /** The newest binding in state 'bind', or null. */
    fun defaultBind(): BindEntity? = query { database.bindDao.getBindList().firstOrNull() }

    fun getLatestEntity(): BindEntity? = defaultBind()

    /** The binding in use: the bound one, else the one being paired. */
    fun currentBind(): BindEntity? = defaultBind() ?: pending

    fun currentBinding(): BindEntity? = currentBind()

    fun getActiveEntity(): BindEntity? = currentBind()

    fun isBound(): Boolean = defaultBind() != null

    fun isBindEnabled(): Boolean = isBound()

    /**
     * Starts pairing with the extension whose bind QR gave bindInfo (JSON of aesKey, extensionId,
     * userAgent); WebSocketService runs the handshake.
     */
    fun bind(context: Context, bindInfo: String) {
        ContextCompat.startForegroundService(context, WebSocketService.createBindIntent(context, bindInfo))
    }

    /**
     * Keeps the entity: one in state 'bind' is stored as the binding, any other is the one being
     * paired.
     */
    fun saveEntity(entity: BindEntity) {
        entity.updateTime = System.currentTimeMillis()
        pending = entity
        write {
            database.bindDao.insert(entity)
            // a bound entity is read from the database from now on
            if (entity.bindState == STATE_BIND && pending === entity) pending = null
        }
    }

    /** Marks every binding 'unbind'; WebSocketService, told of the change, tells the extension. */
    fun unbind() {
        pending = null
        write {
            pending = null
            database.bindDao.clear()
        }
    }

    fun disconnect() = unbind()

    fun clearBindings() = unbind()

    /** Records that the key (an entry uuid for type 1) was used with the extension. */
    fun bind(key: String, type: Int = RECENT_TYPE_SESSION) {
        write { database.recentDao.insert(RecentEntity(type, key, System.currentTimeMillis())) }
    }

    fun recordUsage(key: String, type: Int) = bind(key, type)

    /** Forgets the key's recent use. */
    fun unbind(key: String, type: Int) {
        write { database.recentDao.delete(RecentEntity(type, key, 0)) }
    }

    /** Has WebSocketService check its socket, reopening it while a binding exists. */
    fun ping() {
        startService(WebSocketService.createIntent(context))
    }

    /** Has WebSocketService send the messages waiting for the socket. */
    fun refresh() {
        startService(WebSocketService.createSyncIntent(context))
    }

    /**
     * Sends the page url with its cookies to the bound browser, which opens it logged in. Without
     * a binding onFailure runs at once; else the answer of the extension picks the callback.
     */
    fun bindCookies(url: String?, cookies: List<Cookie>, onFailure: () -> Unit, onSuccess: () -> Unit, shouldBind: Boolean) {
        if (!isBound()) {
            Timber.d("bindCookies without binding, shouldBind = $shouldBind")
            onFailure()
            return
        }
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                if (resultCode == android.app.Activity.RESULT_OK) onSuccess() else onFailure()
            }
        }
        startService(WebSocketService.createConnectIntent(context, url ?: "", Gson().toJson(cookies), receiver))
    }

    fun sendToDesktop(url: String, cookies: List<Cookie>, onSuccess: () -> Unit, onFailure: (() -> Unit)?, shouldBind: Boolean) =
            bindCookies(url, cookies, onFailure ?: {}, onSuccess, shouldBind)

    private fun startService(intent: android.content.Intent) {
        ContextCompat.startForegroundService(context, intent)
    }

    companion object {
        const val STATE_INIT = "init"
        const val STATE_BIND = "bind"
        /** Recent key of a password import session from the extension. */
        const val RECENT_TYPE_SESSION = 0
    }
}
