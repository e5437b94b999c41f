/*
 * Lists all contact groups and lets the user search them by name. onCreate wires the toolbar, the
 * recycler with its letter index side bar, and the search field, then fetches a LiveData of all
 * groups from GroupDao and observes it forever; every emission replaces the adapter's items, and
 * onDestroy detaches the observer. Searching reads the latest emitted value, filters it into a new
 * list and pushes that to the same adapter, so a later emission replaces any filtered view with
 * the full list.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.hideKeyboard
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import javax.inject.Inject
import org.jetbrains.anko.dimen
import org.jetbrains.anko.doAsyncResult

class GroupListActivity : BaseActivity() {

    @Inject
    lateinit var groupsDao: GroupDao

    lateinit var adapter: GroupListAdapter
    private lateinit var groups: LiveData<List<GroupEntity>>

    /**
     * The !! makes a null emission throw instead of clearing the list.
     */
    private val groupsObserver: Observer<List<GroupEntity>> = Observer { submitGroups(it!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        setupToolbar()
        setupRecycler()
        setupSearch()

        // Fetches the groups on a background thread and waits for the result.
        val observable = groupsObserver.doAsyncResult { ->
            groupsDao.observeAll()
        }.get()
        // get() blocks the main thread until the DAO call returns; if it yields null, groups stays
        // uninitialized and nothing is observed.
        if (observable != null) {
            groups = observable
            // observeForever is not tied to this activity's lifecycle, so the observer stays
            // registered until onDestroy removes it.
            observable.observeForever(groupsObserver)
        }
    }

    override fun onDestroy() {
        // The check covers the case where onCreate never assigned groups.
        if (::groups.isInitialized) {
            groups.removeObserver(groupsObserver)
        }
        super.onDestroy()
    }

    private fun submitGroups(data: List<GroupEntity>) {
        adapter.setItems(data)
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack, false)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = ""

        val icon: TextView = findViewById(R.id.backHome)
        icon.setOnClickListener(View.OnClickListener {
            GroupListActivity@ onBackPressed()
        })
    }

    private fun setupRecycler() {
        adapter = GroupListAdapter()
        val recycler: RecyclerView = findViewById(R.id.recycler)
        recycler.adapter = adapter

        val indexItemDecoration = IndexItemDecoration(
            dimen(R.dimen.dp_10),
            dimen(R.dimen.dp_25),
            dimen(R.dimen.textSize_quick_index),
            ContextCompat.getColor(this, R.color.indexTextColor)
        )
        recycler.addItemDecoration(indexItemDecoration)
        findViewById<WaveSideBarView>(R.id.listIndexBar).setOnTouchLetterChangeListener(
            object : WaveSideBarView.TouchLetterListener {
                override fun onLetterChanged(letter: String) {
                    val layoutManager = findViewById<RecyclerView>(R.id.recycler)
                        .layoutManager as LinearLayoutManager
                    // A position of -1 is skipped, leaving the list where it is; otherwise the
                    // matching item is scrolled to the top with no offset.
                    val position = adapter.getPositionForSection(letter)
                    if (position != -1) {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            })
    }

    private fun setupSearch() {
        findViewById<KeyboardAwareEditText>(R.id.searchInput).setOnBackKeyListener(
            object : KeyboardAwareEditText.OnBackKeyListener {
                override fun onBackKey(): Boolean {
                    // Back closes the keyboard and parks focus on a dummy view so the field loses
                    // focus. Clearing the text fires afterTextChanged, which refilters with a
                    // blank query; the explicit setItems then shows every group directly.
                    // Returning true reports the key as handled.
                    findViewById<View>(R.id.searchInput).hideKeyboard()
                    findViewById<View>(R.id.focusDummy).requestFocus()
                    findViewById<KeyboardAwareEditText>(R.id.searchInput).setText("")
                    adapter.setItems(groups.value ?: emptyList())
                    return true
                }
            })
        findViewById<KeyboardAwareEditText>(R.id.searchInput)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Refiltering on focus reapplies any text still left in the field.
                    filterGroups(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
                }
            }
        findViewById<KeyboardAwareEditText>(R.id.searchInput)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    filterGroups(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
                }
            })
        findViewById<KeyboardAwareEditText>(R.id.searchInput)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // The IME Done action or a hardware Enter key ends the search the same way
                    // back does, but keeps the typed query; other actions return false so default
                    // handling proceeds.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                    ) {
                        findViewById<View>(R.id.searchInput).hideKeyboard()
                        findViewById<View>(R.id.focusDummy).requestFocus()
                        filterGroups(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
                        return true
                    }
                    return false
                }
            })
    }

    /**
     * Called once per text change; each call stalls the main thread until the whole pass ends. A
     * blank query yields every group, otherwise groups with blank names are skipped.
     */
    private fun filterGroups(query: String) {
        // Filters on a background thread and waits for the result.
        val filtered = query.doAsyncResult { ->
            val list = arrayListOf<GroupEntity>()
            if (query.isNotBlank()) {
                // When PinyinHelper.isPlainName accepts the query, both the query and each name go
                // through toPinyinUpper before the substring test; otherwise the raw name is
                // tested. Both branches use case-sensitive contains, so in the raw branch "Team"
                // matches "My Team" but not "my team".
                if (PinyinHelper.isPlainName(query)) {
                    val result = PinyinHelper.toPinyinUpper(query)
                    for (item in (groups.value ?: emptyList())) {
                        val raw = item.name
                        if (raw.isNotBlank() && PinyinHelper.toPinyinUpper(raw).contains(result)) {
                            list.add(item)
                        }
                    }
                } else {
                    for (item in (groups.value ?: emptyList())) {
                        val raw = item.name
                        if (raw.isNotBlank() && raw.contains(query)) {
                            list.add(item)
                        }
                    }
                }
            } else {
                // The snapshot of groups.value is copied whole, or nothing if no value has been
                // emitted yet.
                list.addAll(groups.value ?: emptyList())
            }
            list
        }.get()
        if (filtered != null) {
            adapter.setItems(filtered)
        }
    }

    companion object IntentBuilder {

        /**
         * Takes no extras; the screen loads every group itself.
         */
        fun createIntent(context: Context): Intent = Intent(context, GroupListActivity::class.java)
    }
}
