/*
 * Provides the same contacts-and-groups list as a fragment, and adds an empty-state panel whose
 * buttons start adding a contact or a group. onAttach injects dependencies, subscribes to the
 * default EventBus and builds the VaultEntryActions delegate. onActivityCreated then wires the
 * recycler, side bar, view state observer and empty-state buttons, because all of them look up
 * views through requireView. View states switch between the list with its side bar and the empty
 * panel and feed the adapter. A DataChangedEvent rebuilds the adapter's rows, and onDetach ends
 * the subscription.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.dimenToPx
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.vault.VaultEntryActions
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.widgets.sidebar.WaveSideBarView
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactsFragment : Fragment() {

    @Inject
    lateinit var caServiceApi: CaServiceApi

    @Inject
    lateinit var contactsDao: ContactDao

    lateinit var adapter: ContactListAdapter
    lateinit var contactViewDelegate: VaultEntryActions

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Scoped to this fragment rather than its activity, so it lives as long as the fragment
     * instance; first read is in setupRecyclerView, after injection in onAttach.
     */
    private val viewModel: ContactsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ContactsViewModel::class.java)
    }

    private var created = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so the injected fields are set before any code
        // that reads them runs.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        EventBus.getDefault().register(this)
        // This delegate is shared by the adapter and the two empty-state buttons.
        contactViewDelegate = VaultEntryActions(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in onAttach, so a detached fragment receives no more
        // DataChangedEvents.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so requireView succeeds here;
     * before a view exists it throws IllegalStateException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        observeContacts()
        setupEmptyClickListeners()
        initSearchBar()
        created = true
    }

    private fun initSearchBar() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initHeader()
    }

    private fun initHeader() {
    }

    private fun setupEmptyClickListeners() {
        // The empty-state panel's buttons hand off to the delegate to start adding a contact or a
        // group.
        requireView().findViewById<LinearLayout>(AppResources.IdResources.addContactEmpty).setOnClickListener {
            contactViewDelegate.addContact()
        }
        requireView().findViewById<LinearLayout>(AppResources.IdResources.addGroupEmpty).setOnClickListener{
            contactViewDelegate.addGroup()
        }
    }

    private fun observeContacts() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // recreated view does not stack a second observer on old views.
        viewModel.viewState.observe(viewLifecycleOwner, Observer { viewState ->
            viewState?.let {
                // With both lists empty the empty panel replaces the list and side bar; a single
                // contact or group is enough to show the list.
                if (it.contacts.isEmpty() && it.groups.isEmpty()) {
                    requireView().findViewById<RecyclerView>(AppResources.IdResources.recycler).hide()
                    requireView().findViewById<ConstraintLayout>(AppResources.IdResources.emptyContact).show()
                    requireView().findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).hide()
                }
                else {
                    requireView().findViewById<RecyclerView>(AppResources.IdResources.recycler).show()
                    requireView().findViewById<ConstraintLayout>(AppResources.IdResources.emptyContact).hide()
                    requireView().findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).show()
                }

                // Fed in both branches, so clearing all data also clears the adapter's rows.
                adapter.setContacts(it.contacts)
                adapter.setGroups(it.groups)
            }
        })
    }

    private fun setupRecyclerView() {
        val context = requireContext()
        adapter = ContactListAdapter(context, caServiceApi, viewModel, contactViewDelegate)
        requireView().findViewById<RecyclerView>(AppResources.IdResources.recycler).adapter = adapter
        // dimenToPx converts each resource to pixels; the first offset uses 10dp here, where the
        // activity passes 25dp.
        val contactIndexItemDecoration = IndexItemDecoration(
            dimenToPx(R.dimen.dp_10).toFloat(),
            dimenToPx(R.dimen.dp_25),
            dimenToPx(R.dimen.textSize_quick_index).toFloat(),
            ContextCompat.getColor(activity!!, R.color.indexTextColor)
        )
        requireView().findViewById<RecyclerView>(AppResources.IdResources.recycler).addItemDecoration(contactIndexItemDecoration)
        requireView().findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).setOnTouchLetterChangeListener(object : WaveSideBarView.TouchLetterListener {
            override fun onLetterChanged(letter: String) {
                // The cast throws ClassCastException if the recycler's layout manager is not a
                // LinearLayoutManager.
                val manager = requireView().findViewById<RecyclerView>(AppResources.IdResources.recycler).layoutManager as LinearLayoutManager
                val position = adapter.getPositionForKey(letter)
                // A return of -1 means no row matches the touched letter, so the list does not
                // scroll.
                if (position != -1) {
                    // Offset 0 places the letter's first row at the top of the list.
                    manager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    /**
     * Delivered on the UI thread by EventBus, so calling into the adapter is allowed regardless of
     * which thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VaultDatabaseManager.DataChangedEvent) {
        adapter.rebuildItems()
    }

    companion object
}
