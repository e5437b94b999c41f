/*
 * Shows the vault's contacts and groups as one scrolling list, with a letter side bar for jumping
 * to a section. onCreate subscribes to the default EventBus, builds the VaultEntryActions
 * delegate, wires the recycler and side bar, and only then starts observing the view model's
 * state, because both the adapter and the observer depend on what comes before them. Each view
 * state switches the list and side bar between shown and hidden and pushes contacts and groups
 * into the adapter. A DataChangedEvent from the database manager makes the adapter rebuild its
 * rows, and onDestroy ends the EventBus subscription.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.vault.VaultEntryActions
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dimen

class ContactsActivity : BaseActivity() {

    @Inject
    lateinit var caServiceApi: CaServiceApi

    @Inject
    lateinit var contactsDao: ContactDao

    lateinit var adapter: ContactListAdapter
    lateinit var contactViewDelegate: VaultEntryActions

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Built on first read, which happens in setupRecyclerView, so viewModelFactory must already
     * hold its injected value by then; ViewModelProviders keeps one instance per activity across
     * configuration changes.
     */
    private val viewModel: ContactsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ContactsViewModel::class.java)
    }

    private var created = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        EventBus.getDefault().register(this)
        // Must be set before setupRecyclerView, since the adapter constructor takes this delegate
        // and reading an unset lateinit throws UninitializedPropertyAccessException.
        contactViewDelegate = VaultEntryActions(this)
        setupBackButton()
        setupRecyclerView()
        // Runs after setupRecyclerView because the observer writes into adapter, which is only
        // assigned there.
        observeContacts()
        created = true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity and releases its reference.
        EventBus.getDefault().unregister(this)
    }

    private fun setupBackButton() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        findViewById<ImageView>(AppResources.IdResources.backButton).setOnClickListener {
            onBackPressed()
        }
    }


    private fun observeContacts() {
        viewModel.viewState.observe(this, Observer { viewState ->
            viewState?.let {
                // Hidden only when both lists are empty; for example, one contact and zero groups
                // still shows the list and side bar.
                if (it.contacts.isEmpty() && it.groups.isEmpty()) {
                    findViewById<RecyclerView>(AppResources.IdResources.recycler).hide()
                    findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).hide()
                }
                else {
                    findViewById<RecyclerView>(AppResources.IdResources.recycler).show()
                    findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).show()
                }

                // The adapter gets the lists even in the empty case, so old rows do not survive a
                // change to no data.
                adapter.setContacts(it.contacts)
                adapter.setGroups(it.groups)
            }
        })
    }

    private fun setupRecyclerView() {
        val context = this
        adapter = ContactListAdapter(context, caServiceApi, viewModel, contactViewDelegate)
        findViewById<RecyclerView>(AppResources.IdResources.recycler).adapter = adapter
        // Anko's dimen turns each dimension resource into whole pixels; the first and third are
        // passed on as Float, the second as Int.
        val contactIndexItemDecoration = IndexItemDecoration(
            dimen(R.dimen.dp_25).toFloat(),
            dimen(R.dimen.dp_25),
            dimen(R.dimen.textSize_quick_index).toFloat(),
            ContextCompat.getColor(context, R.color.indexTextColor)
        )
        findViewById<RecyclerView>(AppResources.IdResources.recycler).addItemDecoration(contactIndexItemDecoration)
        findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).setOnTouchLetterChangeListener(object : WaveSideBarView.TouchLetterListener {
            override fun onLetterChanged(letter: String) {
                // The cast throws ClassCastException if the recycler's layout manager is not a
                // LinearLayoutManager.
                val manager = findViewById<RecyclerView>(AppResources.IdResources.recycler).layoutManager as LinearLayoutManager
                val position = adapter.getPositionForKey(letter)
                // getPositionForKey signals a letter with no matching row by returning -1;
                // touching such a letter leaves the list where it is.
                if (position != -1) {
                    // An offset of 0 puts the first row for the letter at the top of the list.
                    manager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    /**
     * MAIN thread mode has EventBus call this on the UI thread, whatever thread posted the event,
     * so the adapter can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VaultDatabaseManager.DataChangedEvent) {
        adapter.rebuildItems()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ContactsActivity::class.java)
        }
    }
}
