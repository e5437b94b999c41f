/*
 * Builds the recent-items screen state from two LiveData sources, the DAO's recent list and
 * bindManager's bind states, which are observed from init until onCleared. Each recent list change
 * is turned into RecentItems on an io thread by looking up vault entries, then written into
 * ViewState on the main thread; bind changes only flip isBind. clearRecent empties the table in
 * the background and sends a one-shot ClearRecent event.
 */
package com.dradelix.app.vault.airlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.model.dao.RecentDao
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.bind.model.entity.RecentEntity
import com.dradelix.app.bind.recent.RecentItem
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.vault.database.VaultDatabaseManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import java.util.UUID

class RecentViewModel(val recentDao: RecentDao, val bindManager: BindManager) : ViewModel() {

    private val recentItems: LiveData<List<RecentEntity>> = recentDao.getRecentList()
    private val bindStates: LiveData<List<BindEntity>> = bindManager.getBindStates()

    val state = MutableLiveData<ViewState>()

    val events = SingleLiveEvent<ViewAction>()

    /**
     * Observers are kept as fields so the same instances can be removed in onCleared;
     * observeForever has no lifecycle, so without that they would stay registered.
     */
    private val recentObserver = Observer<List<RecentEntity>> { loadRecentItems(it) }
    private val bindObserver = Observer<List<BindEntity>> { updateBindState(it) }

    init {
        // The bind LiveData may not have a value yet, in which case isBind starts as false.
        state.value = ViewState(bindStates.value?.isNotEmpty() ?: false)
        recentItems.observeForever(recentObserver)
        bindStates.observeForever(bindObserver)
    }

    override fun onCleared() {
        recentItems.removeObserver(recentObserver)
        bindStates.removeObserver(bindObserver)
        super.onCleared()
    }

    private fun updateBindState(list: List<BindEntity>) {
        // copy keeps the current recentItems and replaces only the bind flag.
        state.value = state.value?.copy(isBind = list.isNotEmpty())
    }

    fun clearRecent() {
        doAsync {
            recentDao.clear()
            // postValue is needed because doAsync runs off the main thread.
            events.postValue(ViewAction.ClearRecent)
        }
    }

    private fun loadRecentItems(list: List<RecentEntity>) {
        // The conversion runs on the io scheduler because it queries the vault database once per
        // item.
        Observable.create<List<RecentItem>> {
            it.onNext(toRecentItems(list))
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    state.value = state.value?.copy(
                            recentItems = it
                    )
                }
    }

    private fun toRecentItems(list: List<RecentEntity>): List<RecentItem> {
        val items = mutableListOf<RecentItem>()
        for (item in list) {
            // Only type 1 rows are kept, and their key must parse as a UUID (UUID.fromString
            // throws otherwise); rows whose entry is no longer found are skipped.
            if (item.type == 1) {
                VaultDatabaseManager.getInstance()
                        .findEntry(-1, UUID.fromString(item.key))?.apply {
                            // Title, url, username and password come from the found vault entry,
                            // while item is the original recent row.
                            items.add(RecentItem(title, url, username, password, item))
                        }
            }
        }
        return items
    }

    data class ViewState(val isBind: Boolean = false, val recentItems: List<RecentItem> = emptyList())

    sealed class ViewAction {
        object ClearRecent : ViewAction()
    }
}
