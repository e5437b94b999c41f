/*
 * Runs a contact picker that takes the current selection as a string, lets the user check contacts
 * and groups in an alphabetically indexed list, and shows the chosen contacts as chips in a
 * six-column grid. The selection string arrives in the "extra_contacts" extra and is handed to
 * VpimSelectContactsViewModel, which reports back through the viewState and events LiveData. The
 * activity turns these into calls on the two adapters. Checkbox and chip taps go back to the
 * ViewModel through onContactToggled. The activity keeps the latest selection string in
 * selectResult and, on back, returns it as an extra and posts it on the default EventBus.
 */
package com.dradelix.app.vpim

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.VaultEntryActions
import com.dradelix.app.vault.password.BaseVaultAdapter
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.app.vpim.VpimSelectContactsViewModel.UiEvent
import com.dradelix.app.vpim.VpimSelectContactsViewModel.ViewState
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dimen
import javax.inject.Inject

/**
 * Screen that wires a ViewModel to two RecyclerViews (the full contact list and the
 * selected-contact grid) and reports the final selection when the user leaves.
 */
class VpimSelectContactsActivity : BaseActivity() {

    companion object {

        private const val PREF_FINISHED_BY_LOCK_CANCELED = "PREF_FINISHED_BY_LOCK_CANCELED"

        /**
         * Builds the launch intent carrying the serialized selection under "extra_contacts".
         * FLAG_ACTIVITY_NEW_TASK lets it be started from a non-Activity context.
         */
        fun createIntent(context: Context, contacts: String): Intent {
            val intent = Intent(context, VpimSelectContactsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("extra_contacts", contacts)
            return intent
        }

        /**
         * Same as createIntent, but also sets "extra_start_by_service", which onCreate reads into
         * startByService.
         */
        fun createServiceIntent(context: Context, contacts: String): Intent {
            val intent = Intent(context, VpimSelectContactsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("extra_contacts", contacts)
            intent.putExtra("extra_start_by_service", true)
            return intent
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Resolved on first access through viewModelFactory, so the factory must already be injected
     * when setupLists first touches viewModel in onCreate.
     */
    private val viewModel: VpimSelectContactsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
                .get(VpimSelectContactsViewModel::class.java)
    }

    /**
     * Created in setupLists; renderState and the index-bar listener rely on it being set before
     * any state arrives.
     */
    lateinit var contactsAdapter: ContactsAdapter
    lateinit var selectedContactsAdapter: SelectedContactsAdapter
    lateinit var contactViewDelegate: VaultEntryActions
    private var startByService = false
    /**
     * Current selection string. It is set from the intent in onCreate, refreshed in onPause and by
     * Done, and sent back in onBackPressed.
     */
    lateinit var selectResult : String

    /**
     * Order matters: the delegate must exist before setupLists builds ContactsAdapter, and both
     * adapters must exist before observers can call renderState or handleEvent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_select_contacts)
        contactViewDelegate = VaultEntryActions(this)
        setupToolbar()
        setupLists()
        observeViewModel()

        startByService = intent.getBooleanExtra("extra_start_by_service", false)
        // A missing extra becomes an empty string, so the lateinit field is always initialized
        // here.
        selectResult = intent.getStringExtra("extra_contacts")?:""
        viewModel.reloadContacts(selectResult)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from selectResult, which onPause refreshed, so picks made before leaving the
        // screen survive a return to it.
        viewModel.loadContacts(selectResult)
    }

    override fun onPause() {
        super.onPause()
        selectResult = viewModel.getSelectedIds()
    }


    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(findViewById(IdResources.toolbar))
        findViewById<Toolbar>(IdResources.toolbar).title = ""
        // Cancel does not refresh selectResult, so it returns the value last set in onCreate,
        // onPause or by Done.
        findViewById<ImageView>(IdResources.cancel).setOnClickListener {
            onBackPressed()
        }
        // Done captures the ViewModel's current selection first, so onBackPressed returns and
        // posts it.
        findViewById<TextView>(IdResources.done).setOnClickListener {
            selectResult = viewModel.getSelectedIds()
            onBackPressed()
        }

    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (startByService) {
        }
    }

    private fun observeViewModel() {
        // Null states and events are ignored; only non-null values reach renderState or
        // handleEvent.
        viewModel.viewState.observe(this, Observer<ViewState> { state ->
            state?.let { renderState(it) }
        })
        viewModel.events.observe(this, Observer<UiEvent> { event ->
            event?.let { handleEvent(it) }
        })
    }

    /**
     * Rebuilds the contact list on every state. In the init state it also fills the grid with
     * displayedContacts; otherwise it only enables Done when something is selected.
     */
    private fun renderState(state: ViewState) {
        contactsAdapter.setItems(viewModel.getListItems())
        if (state.isInitState) {
            selectedContactsAdapter.setItems(viewModel.displayedContacts)
        } else {
            findViewById<TextView>(IdResources.done).isEnabled = viewModel.countSelected() > 0
        }
        // The label shows the count against the cap of 30 that ContactViewHolder enforces, e.g. 5
        // selected gives the done string followed by "(5/30)". With zero selected it stays plain.
        val selectedCount = viewModel.countSelected()
        var label = getString(R.string.done)
        if (selectedCount > 0) {
            label = "$label($selectedCount/30)"
        }
        findViewById<TextView>(IdResources.done).text = label
        // Above 6 selected (the grid's span count), the tail area appears. showExpandMembers
        // decides whether the prompt or the expand button is shown. At 6 or fewer, all three views
        // are hidden.
        if (selectedCount > 6) {
            ViewUtils.show(findViewById<ConstraintLayout>(IdResources.actionTail))
            if (state.showExpandMembers) {
                ViewUtils.show(findViewById<TextView>(IdResources.selectedContactsContainerPrompt))
                ViewUtils.hide(findViewById<TextView>(IdResources.expandMoreButton))
            } else {
                ViewUtils.show(findViewById<TextView>(IdResources.expandMoreButton))
                ViewUtils.hide(findViewById<TextView>(IdResources.selectedContactsContainerPrompt))
            }
        } else {
            ViewUtils.hide(findViewById<TextView>(IdResources.selectedContactsContainerPrompt))
            ViewUtils.hide(findViewById<TextView>(IdResources.expandMoreButton))
            ViewUtils.hide(findViewById<ConstraintLayout>(IdResources.actionTail))
        }

    }

    /**
     * Insert, remove and change events notify single grid rows by index. ExpandChanged swaps the
     * whole grid between the full selectedContacts and the shorter displayedContacts.
     */
    private fun handleEvent(event: UiEvent) {
        when (event) {
            is UiEvent.ItemInserted -> selectedContactsAdapter.notifyItemInserted(event.index)
            is UiEvent.ItemRemoved -> selectedContactsAdapter.notifyItemRemoved(event.index)
            is UiEvent.ItemChanged -> selectedContactsAdapter.notifyItemChanged(event.index)
            is UiEvent.ExpandChanged -> {
                if (event.expanded) {
                    selectedContactsAdapter.setItems(viewModel.selectedContacts)
                } else {
                    selectedContactsAdapter.setItems(viewModel.displayedContacts)
                }
            }
        }
    }

    /**
     * Sets up the contact list, its letter index and side bar, the selected-contacts grid, and the
     * expand button.
     */
    private fun setupLists() {
        contactsAdapter = ContactsAdapter(viewModel, contactViewDelegate).apply {
            findViewById<RecyclerView>(IdResources.contactsRecyclerView).adapter = this
        }
        findViewById<RecyclerView>(IdResources.contactsRecyclerView).addItemDecoration(IndexItemDecoration(
                dimen(R.dimen.dp_10).toFloat(),
                dimen(R.dimen.dp_25),
                dimen(R.dimen.textSize_quick_index).toFloat(),
                ContextCompat.getColor(this, R.color.indexTextColor)))

        findViewById<WaveSideBarView>(IdResources.listIndexBar).setOnTouchLetterChangeListener(object : WaveSideBarView.TouchLetterListener {
            override fun onLetterChanged(letter: String) {
                val recyclerView = findViewById<RecyclerView>(IdResources.contactsRecyclerView)
                // The cast requires the contacts list to use a LinearLayoutManager.
                val lm = recyclerView.layoutManager as LinearLayoutManager

                val position = contactsAdapter.getPositionForSection(letter)
                // -1 means no row matches the letter, so the list stays where it is.
                if (position != -1) {
                    lm.scrollToPositionWithOffset(position, 0)
                }
            }
        })

        // Any scroll-state change in the contact list collapses the expanded member grid.
        findViewById<RecyclerView>(IdResources.contactsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.collapseMembers()
            }
        })

        // Six chips per row. renderState's "more than 6" check matches this span count.
        findViewById<RecyclerView>(IdResources.selectedContactsRecyclerView).layoutManager = GridLayoutManager(this, 6)
        selectedContactsAdapter = SelectedContactsAdapter(viewModel)
        findViewById<RecyclerView>(IdResources.selectedContactsRecyclerView).adapter = selectedContactsAdapter
        // Scrolling the grid itself also collapses it.
        findViewById<RecyclerView>(IdResources.selectedContactsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.collapseMembers()
            }
        })


        findViewById<TextView>(IdResources.expandMoreButton).setOnClickListener {
            viewModel.setExpandMembers(true)
        }
    }

    /**
     * Returns the selection under the same "extra_contacts" key used for input. The result code is
     * RESULT_CANCELED in every case, so callers read the extra. The same string is also posted as
     * a SelectedContactsEvent before the activity finishes.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_contacts", selectResult)
        setResult(Activity.RESULT_CANCELED, intent)
        postSelectedContacts(selectResult)
        super.onBackPressed()
    }

    /**
     * Contact list adapter. Non-contact rows (prompt and action buttons) come first, followed by
     * contacts. Letter lookups are cached in the inherited indexMap.
     */
    class ContactsAdapter(private val viewModel: VpimSelectContactsViewModel,
                          private val viewDelegate: VaultEntryActions) : BaseVaultAdapter<RecyclerView.ViewHolder>() {
        private var currentItems: List<VpimSelectContactsViewModel.ListItem> = emptyList()
        /**
         * Count of non-contact rows. Section lookups start at this position and section titles are
         * blank below it, so non-contact rows are expected to lead the list.
         */
        private var headerCount: Int = 0

        fun setItems(value: List<VpimSelectContactsViewModel.ListItem>) {
            // Cached section positions become stale whenever the rows change, so the cache is
            // cleared before the new list is counted.
            indexMap.clear()
            headerCount = 0
            value.forEach {
                if (it.type != VpimSelectContactsViewModel.ITEM_CONTACT) {
                    headerCount++
                }
            }
            currentItems = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        /**
         * Maps each row's type to a layout and holder: 2 gets the prompt row, the two header types
         * get the action buttons, and every other type gets a contact checkbox row.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): BaseContactViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val holder = when (viewType) {
                2 -> {
                    val v = inflater.inflate(R.layout.item_select_contact_prompt_entry, parent, false)
                    PromptViewHolder(v)
                }
                VpimSelectContactsViewModel.HEADER_ADD_GROUP -> {
                    val v = inflater.inflate(R.layout.item_select_contacts_list_create_group_button, parent, false)
                    CreateGroupViewHolder(v, viewDelegate, viewModel)
                }
                VpimSelectContactsViewModel.HEADER_ADD_CONTACT -> {
                    val v = inflater.inflate(R.layout.item_select_contacts_list_add_contact_button, parent, false)
                    AddContactViewHolder(v, viewDelegate, viewModel)
                }
                else -> {
                    val v = inflater.inflate(R.layout.item_select_contact_entry, parent, false)
                    ContactViewHolder(v, viewModel)
                }
            }
            return holder
        }

        override fun getItemCount(): Int {
            return currentItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return currentItems[position].type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as BaseContactViewHolder, position)
        }

        fun bindHolder(holder: BaseContactViewHolder, position: Int) {
            holder.bind(currentItems[position])
        }

        /**
         * Returns the first contact row whose sort key starts with the letter, ignoring case, and
         * caches the hit. Example: headerCount 2 with keys "ANNA" at 2 and "BEN" at 3; section "b"
         * skips 2, matches 3, stores indexMap["b"] = 3 and returns 3. A miss returns -1 without
         * caching, so it rescans on the next call.
         */
        override fun getPositionForSection(section: String): Int {
            var i = indexMap[section] ?: -1
            if (i != -1) {
                return i
            } else {
                var j = headerCount
                var itemCount = itemCount
                var sortKey: String
                while (j < itemCount) {
                    sortKey = getSortKey(j)
                    // An empty sort key can only answer "#"; for any other section the row is
                    // skipped.
                    if (sortKey.isEmpty()) {
                        if (section != "#" || indexMap[section] != null) {
                            j++
                            continue
                        }
                        indexMap[section] = j
                        return j
                    } else {
                        // "#" takes the first non-empty key that AppUtils.isNonAlphabetic accepts.
                        if (AppUtils.isNonAlphabetic(sortKey) && section == "#") {
                            indexMap[section] = j
                            return j
                        }

                        // Prefix match on the lowercased key, so "Be" and "b" both match "BEN".
                        if (sortKey.toLowerCase().startsWith(section.toLowerCase())) {
                            indexMap[section] = j
                            return j
                        }
                    }
                    j++
                }
            }
            return i
        }

        /**
         * A title appears only where the first character of the sort key changes from the previous
         * row. Example: "ANNA" then "BEN" gives "B". "ZED" then "123" gives "#" because a letter
         * is followed by a non-letter. Two non-letter keys in a row give no title.
         */
        override fun getSectionTitle(position: Int): String {
            var title = ""
            if (position < headerCount) {
                return title
            }
            val preKey = getSortKey(position - 1)
            val currentKey = getSortKey(position)
            var currentChar = if (preKey.isEmpty()) ' ' else preKey[0]
            var nextChar = if (currentKey.isEmpty()) ' ' else currentKey[0]
            return if (currentChar == nextChar) {
                title
            } else {
                if (nextChar.isLetter()) {
                    title = nextChar.toString().toUpperCase()
                } else if (currentChar.isLetter() && !nextChar.isLetter()) {
                    title = "#"
                }
                return title
            }
        }

        /**
         * Contact rows use the uppercase pinyin of their name. Every other row passes an empty
         * name, which keeps header rows out of letter matching.
         */
        override fun getSortKey(position: Int): String {
            return PinyinHelper.toPinyinUpper(if (currentItems[position].type == VpimSelectContactsViewModel.ITEM_CONTACT) currentItems[position].name else "")
        }

        /**
         * Base for all contact-list rows; the default bind does nothing.
         */
        open class BaseContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            open fun bind(data: VpimSelectContactsViewModel.ListItem) = Unit
        }

        class PromptViewHolder(itemView: View) : BaseContactViewHolder(itemView) {
            override fun bind(data: VpimSelectContactsViewModel.ListItem) {
                itemView.findViewById<TextView>(R.id.name).text = data.name
            }
        }

        /**
         * The click listener is reattached on every bind. A tap shows a short toast and asks the
         * delegate to start group creation.
         */
        class CreateGroupViewHolder(itemView: View,
                                    val viewDelegate: VaultEntryActions,
                                    private val viewModel: VpimSelectContactsViewModel) : BaseContactViewHolder(itemView) {
            override fun bind(data: VpimSelectContactsViewModel.ListItem) {
                super.bind(data)
                itemView.setOnClickListener {
                    Toast.makeText(itemView.context, "create group", Toast.LENGTH_SHORT).show()
                    viewDelegate.addGroup()
                }

            }
        }

        /**
         * Same pattern as CreateGroupViewHolder, but the delegate's addContact is called.
         */
        class AddContactViewHolder(itemView: View,
                                   val viewDelegate: VaultEntryActions,
                                   private val viewModel: VpimSelectContactsViewModel) : BaseContactViewHolder(itemView) {
            override fun bind(data: VpimSelectContactsViewModel.ListItem) {
                super.bind(data)
                itemView.setOnClickListener {
                    Toast.makeText(itemView.context, "add contact", Toast.LENGTH_SHORT).show()
                    viewDelegate.addContact()
                }

            }
        }

        /**
         * Checkbox row for a single contact or a whole group. The checked state is pushed to the
         * ViewModel through onContactToggled.
         */
        class ContactViewHolder(itemView: View,
                                val viewModel: VpimSelectContactsViewModel) : BaseContactViewHolder(itemView) {
            private var currentItem: VpimSelectContactsViewModel.ListItem? = null
            override fun bind(data: VpimSelectContactsViewModel.ListItem) {
                currentItem = data
                itemView.findViewById<CheckBox>(R.id.checkbox).apply {
                    // Drop the recycled listener so restoring the checked state does not fire it
                    setOnCheckedChangeListener { _, _ -> }
                    text = data.name ?: ""
                    isChecked = data.selected
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        viewModel.collapseMembers()
                        val selectedCount = viewModel.countSelected()
                        // The cap counts what checking would add. With 28 selected and a group
                        // that has 3 unselected members, 28 + 3 = 31 > 30, so the box is unchecked
                        // again and a toast is shown.
                        if (isChecked && selectedCount + data.unselectedCount > 30) {
                            buttonView.isChecked = false
                            ToastUtils.showToast(buttonView.context, buttonView.context.getString(R.string.vpim_select_contacts_count_out_of_limit), Toast.LENGTH_LONG)
                        } else {
                            when (data) {
                                is VpimSelectContactsViewModel.ContactItem -> {
                                    // The item's flag is set before the ViewModel is notified, so
                                    // the ViewModel sees the new state.
                                    data.selected = isChecked
                                    viewModel.onContactToggled(data)
                                }
                                is VpimSelectContactsViewModel.GroupItem -> {
                                    if (isChecked) {
                                        // The unselected members are collected before any call, so
                                        // calls made while toggling cannot change which members
                                        // are included. Members that were already selected are not
                                        // passed on.
                                        val unSelectedSubMembers = ArrayList<VpimSelectContactsViewModel.ContactItem>().apply {
                                            data.contacts.forEach {
                                                if (!it.selected) {
                                                    add(it)
                                                }
                                            }
                                        }
                                        data.selected = true
                                        unSelectedSubMembers.forEach {
                                            viewModel.onContactToggled(it)
                                        }
                                    } else {
                                        // Unchecking a group passes every member to
                                        // onContactToggled, whatever its current flag.
                                        data.selected = false
                                        data.contacts.forEach {
                                            viewModel.onContactToggled(it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Grid of chosen contacts. setItems stores the given list itself, so the indices in the
     * ViewModel's insert, remove and change events apply to that same list.
     */
    class SelectedContactsAdapter(private val viewModel: VpimSelectContactsViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<VpimSelectContactsViewModel.ContactItem> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        fun setItems(value: List<VpimSelectContactsViewModel.ContactItem>) {
            items = value
            notifyDataSetChanged()
        }

        fun createHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val v = inflater.inflate(R.layout.item_select_contact_grid_entry, parent, false)
            return GridViewHolder(v, viewModel)
        }

        override fun getItemCount(): Int {
            return items.size
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as GridViewHolder, position)
        }

        fun bindHolder(holder: GridViewHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class GridViewHolder(itemView: View,
                                   val viewModel: VpimSelectContactsViewModel) : RecyclerView.ViewHolder(itemView) {
            private var currentItem: VpimSelectContactsViewModel.ContactItem? = null

            fun bind(data: VpimSelectContactsViewModel.ContactItem) {
                currentItem = data

                itemView.findViewById<TextView>(R.id.name).apply {
                    text = data.contact.displayName
                    // The background follows the selected flag. An item whose contact email equals
                    // "VPIMNoContactSelected" then gets the none background and white text,
                    // overriding the flag.
                    if (data.selected) {
                        itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry_select)
                    } else {
                        itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry)
                    }
                    if (data.contact.email == "VPIMNoContactSelected") {
                        itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_none_entry)
                        this.setTextColor(Color.parseColor("#FFFFFFFF"))
                    } else {
                        this.setTextColor(Color.parseColor("#FF333333"))
                    }

                    // A tap shows the unselected background and clears the item's flag right away,
                    // then calls onContactToggled at once and again after 50 ms.
                    itemView.setOnClickListener {
                        itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry)
                        data.selected = false
                        itemView.postDelayed({
                            viewModel.onContactToggled(data)
                        }, 50)
                        viewModel.onContactToggled(data)
                    }
                }
            }
        }
    }

    /**
     * EventBus payload carrying the same selection string that onBackPressed puts in the result
     * extra.
     */
    class SelectedContactsEvent(val selectedContacts: String)
    private fun postSelectedContacts(selectedContacts: String) {
        EventBus.getDefault().post(SelectedContactsEvent(selectedContacts))
    }

}
