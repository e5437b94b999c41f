/*
 * Runs a screen for creating or editing a contact group: the user types a group name, ticks
 * contacts in an alphabetically indexed list, and sees the chosen members in a six-column grid.
 * onCreate registers the LiveData observers and then asks the view model to load, so renderState
 * redraws the screen from each ViewState and handleEffect reacts to one-off events such as grid
 * item notifications or a finished save. Both adapters hold the view model and call
 * onContactToggled after setting the selected flag on the shared ContactSelectData objects. Done
 * joins the emails of selected contacts with commas and hands them, with the typed name, to
 * saveGroupContacts.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.clearFocusAndHideInputMethod
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.visible
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.vault.password.BaseVaultAdapter
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_group_edit.*

import org.jetbrains.anko.dimen

class GroupEditActivity: BaseActivity() {

    companion object {
        /**
         * Stores the group name under the same key onCreate reads, where a missing value also
         * becomes "".
         */
        fun createIntentWithName(context: Context, name: String): Intent {
            val intent = Intent(context, GroupEditActivity::class.java)
            intent.putExtra("extra_group_name", name)
            return intent
        }

        /**
         * Puts an empty name, which onCreate reads the same way as having no name extra at all.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, GroupEditActivity::class.java)
            intent.putExtra("extra_group_name", "")
            return intent
        }
        /**
         * Carries only preselected contacts, so onCreate passes "" as the group name together with
         * this string.
         */
        fun createIntentWithContacts(context: Context,contacts: String): Intent {
            val intent = Intent(context, GroupEditActivity::class.java)
            intent.putExtra("extra_selected_contacts", contacts)
            return intent
        }
    }
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Lazy, so the factory is only read on first access, which happens in observeViewModel during
     * onCreate.
     */
    private val viewModel: GroupEditViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(GroupEditViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_edit)
        // renderState uses contactsAdapter and membersAdapter, which are assigned later in
        // setupListeners; LiveData delivers to this observer only once the activity is started,
        // after onCreate returns, so both lateinit fields are set by then.
        observeViewModel()
        viewModel.loadGroupContacts(intent?.getStringExtra("extra_group_name") ?: "",intent?.getStringExtra("extra_selected_contacts") ?: "")
        setupToolbarAndButtons()
        setupListeners()
        applyNamePadding()
        setGroupNameHint()
    }

    /**
     * Computes 7dp in pixels (7 px at density 1.0, 21 px at 3.0) and moves it between top and
     * bottom padding of the name layout.
     */
    private fun applyNamePadding() {
        val dimension = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            7f,
            resources.displayMetrics
        ).toInt()


        // When focused or holding text, the padding goes on top; an empty, unfocused field gets it
        // at the bottom instead.
        if(groupNameInput.hasFocus() || !groupNameInput.text.isNullOrBlank()) {
            groupNameLayout.setPadding(
                groupNameLayout.paddingLeft,
                dimension,
                groupNameLayout.paddingRight,
                0
            )
        } else {
            groupNameLayout.setPadding(
                groupNameLayout.paddingLeft,
                0,
                groupNameLayout.paddingRight,
                dimension
            )
        }


    }

    /**
     * Called after every text change and state refresh, so the hint always ends up as this one
     * string.
     */
    private fun setGroupNameHint() {
        groupNameLayout.setHint(resources.getString(R.string.group_name_hint_empty_sate));
    }

    private fun observeViewModel() {
        viewModel.viewState.observe(this, Observer {
            it?.let { renderState(it) }
        })

        viewModel.events.observe(this, Observer {
            handleEffect(it)
        })
    }

    private fun renderState(state: GroupEditViewModel.ViewState) {
        contactsAdapter.setItems(state.contacts)
        // Only the initial state copies the stored name into the input; later states keep whatever
        // the user typed and just recompute whether Done is allowed. The setText call also fires
        // the text watcher.
        if (state.isInitState) {
            groupNameInput.setText(state.groupName)
            membersAdapter.setItems(viewModel.previewContacts)
            applyNamePadding()
            setGroupNameHint()
        } else {
            val name = groupNameInput.text.toString()
            // Done needs both a non-blank name and at least one selected contact.
            done.isEnabled = name.isNotBlank() && viewModel.getSelectedCount() > 0
        }
        val count = viewModel.getSelectedCount()
        // With 5 selected the label becomes the done string followed by "(5/30)"; with none it is
        // the plain string. The 30 matches the cap in ContactViewHolder.
        val doneTitle = getString(R.string.done).let { if (count > 0) "$it(${count}/30)" else it }
        done.text = doneTitle

       if(state.isCreate){
           titleText.text=getString(R.string.vpim_contact_create_group_title)
       }else{
           titleText.text=getString(R.string.vpim_contact_edit_group_title)
       }
        // Six members fill one row of the six-column grid, so the expand controls appear only from
        // the seventh; the button shows until showExpandMembers is true, then the prompt replaces
        // it.
        if (count > 6) {
            actionTail.visible()
            if (state.showExpandMembers) {
                membersContainerPrompt.visible()
                expandMoreButton.gone()
            } else {
                expandMoreButton.visible()
                membersContainerPrompt.gone()
            }
        } else {
            membersContainerPrompt.gone()
            expandMoreButton.gone()
            actionTail.gone()
        }
    }

    private fun handleEffect(effect: GroupEditViewModel.ViewEvent?) {
        when (effect) {
            is GroupEditViewModel.ViewEvent.Saved -> {
                // In edit mode a save opens the group detail for the typed name before closing; in
                // create mode the screen just closes.
                val current = viewModel.viewState.value
                if (current != null && !current.isCreate) {
                    val groupName = groupNameInput.text.toString()
                    if (!groupName.isNullOrBlank()) {
                        startActivity(GroupDetailActivity.createIntent(this, groupName))
                    }
                }
                onBackPressed()
            }

            is GroupEditViewModel.ViewEvent.ContactExists -> {
                val toast = Toast.makeText(this, "Group already exist", Toast.LENGTH_SHORT)
                toast.show()
            }
            is GroupEditViewModel.ViewEvent.ClearSelection -> {
                onBackPressed()
            }

            is GroupEditViewModel.ViewEvent.ResetUi -> {
                groupNameInput.clearFocusAndHideInputMethod()
                focusDummy.requestFocus()
            }

            is GroupEditViewModel.ViewEvent.ItemInserted -> {
                // These position-based notifications only line up if the list membersAdapter
                // currently holds is the one the view model changed.
                membersAdapter.notifyItemInserted(effect.position)
            }

            is GroupEditViewModel.ViewEvent.ItemRemoved -> {
                membersAdapter.notifyItemRemoved(effect.position)
            }

            is GroupEditViewModel.ViewEvent.ItemChanged -> {
                membersAdapter.notifyItemChanged(effect.position)
            }

            is GroupEditViewModel.ViewEvent.SelectionChanged -> {
                // Switches the grid's source list between the selected contacts and the preview
                // list, replacing the whole data set.
                if (effect.checked) {
                    membersAdapter.setItems(viewModel.selectedContacts)
                } else {
                    membersAdapter.setItems(viewModel.previewContacts)
                }
            }

            null -> {
            }

        }
    }

    /**
     * Both are assigned in setupListeners and read by renderState and handleEffect.
     */
    lateinit var contactsAdapter: ContactsAdapter
    lateinit var membersAdapter: MembersAdapter

    private fun setupToolbarAndButtons() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(toolbar)
        // Starts disabled; only a non-initial renderState can enable it.
        done.isEnabled=false
        cancel.setOnClickListener {

            // Does nothing when isClickAllowed from BaseActivity returns false.
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            // Uses the name from the loaded state rather than the text field, so cancelling an
            // edit returns to the detail of the group as it was stored.
            val groupName = viewModel.viewState.value?.groupName
            if (!groupName.isNullOrBlank()) {
                startActivity(GroupDetailActivity.createIntent(this, groupName))
            }

            onBackPressed()
        }
        done.setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            val groupName = groupNameInput.text.toString()
            // Each selected email is prefixed with a comma, then the leading one is cut: emails a
            // and b give ",a,b" and then "a,b"; with none selected "" is passed.
            var contacts = ""
            viewModel.viewState.value?.contacts?.forEach {
                if (it.selected) {
                    contacts += ","+it.contact.email

                }

            }
            if(contacts.isNotBlank()){
                contacts= contacts.substring(1)
            }

            viewModel.saveGroupContacts(groupName,contacts)
        }
    }
    private fun setupListeners() {
        // Focus changes alter the floating-label state, so padding is recalculated on every
        // change.
        groupNameInput.setOnFocusChangeListener { v, hasFocus ->
            applyNamePadding()
            if (!hasFocus) {
                groupNameInput.clearFocusAndHideInputMethod()
            }
        }
        groupNameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = groupNameInput.text.toString()
                // Over 16 characters, the text is cut to 16 and the cursor is put at the end;
                // setText runs this watcher again with 16 characters, which passes the check.
                if(text.length>16){
                    ToastUtils.showToast(
                        groupNameInput.context,
                        "请输入16字以内名称",
                        Toast.LENGTH_LONG)
                    groupNameInput.setText(text.substring(0, 16))
                    groupNameInput.setSelection(16);
                }
                setGroupNameHint()
                // Any edit to the name collapses the expanded member list.
                viewModel.hideExpandedMembers()
            }
        })
        // On the IME done action or an Enter key, focus moves to focusDummy so the field loses it
        // and the keyboard closes; returning true consumes the event.
        groupNameInput.setOnEditorActionListener { v, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE || ( keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
                groupNameInput.clearFocusAndHideInputMethod()
                focusDummy.requestFocus()
                true
            } else {
                false
            }
        }
        contactsAdapter = ContactsAdapter(viewModel)
        contactsRecyclerView.adapter = contactsAdapter
        contactsRecyclerView.addItemDecoration(
            IndexItemDecoration(
                dimen(R.dimen.dp_10),
                dimen(R.dimen.dp_25),
                dimen(R.dimen.textSize_quick_index),
                ContextCompat.getColor(this@GroupEditActivity, R.color.indexTextColor)
            )
        )

        // Jumps the list to the first contact under the touched letter; -1 means the adapter has
        // no entry for it, and nothing scrolls.
        listIndexBar.setOnTouchLetterChangeListener(object : WaveSideBarView.TouchLetterListener {
            override fun onLetterChanged(letter: String) {
                val layoutManager = contactsRecyclerView.layoutManager as LinearLayoutManager
                val position = contactsAdapter.getPositionForSection(letter)
                if (position != -1) layoutManager.scrollToPositionWithOffset(position, 0)
            }
        })

        // Any scroll state change on either list collapses the members view.
        contactsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.collapseMembers()
            }
        })
        // Six columns, the same count as the threshold in renderState.
        membersRecyclerView.layoutManager = GridLayoutManager(this, 6)
        membersAdapter = MembersAdapter(viewModel)
        membersRecyclerView.adapter = membersAdapter
        membersRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.collapseMembers()
            }

        })
        expandMoreButton.setOnClickListener {
            viewModel.setExpandMembers(true)
        }
    }

    /**
     * Backs the selectable contact list; getSortKey supplies the text that BaseVaultAdapter groups
     * into index sections.
     */
    class ContactsAdapter(private val viewModel: GroupEditViewModel) : BaseVaultAdapter<ContactsAdapter.ContactViewHolder>() {
        private var contacts: List<GroupEditViewModel.ContactSelectData> = emptyList()

        fun setItems(data: List<GroupEditViewModel.ContactSelectData>) {
            // Clears indexMap before swapping data so section entries built for the old list are
            // not reused.
            indexMap.clear()
            contacts = data
            notifyDataSetChanged()
        }


        /**
         * The sort key is the uppercase pinyin of the display name, with a null name treated as
         * "".
         */
        override fun getSortKey(position: Int): String {
            val contact=contacts[position].contact.displayName?:""
            return PinyinHelper.toPinyinUpper(contact)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_contact_entry, parent, false)
            return ContactViewHolder(view, viewModel)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            holder.bindContact(contacts[position])
        }

        override fun getItemCount() = contacts.size

        class ContactViewHolder(itemView: View, val viewModel: GroupEditViewModel) : RecyclerView.ViewHolder(itemView) {

            private var boundData: GroupEditViewModel.ContactSelectData? = null

            /**
             * Called for each bind of a recycled row, so the checkbox must be reset to this item's
             * state without reporting the old item's change.
             */
            fun bindContact(item: GroupEditViewModel.ContactSelectData) {
                boundData = item

                val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
                // Detach the previous listener so restoring the checked state does not trigger it
                checkbox.setOnCheckedChangeListener (NoOpCheckedListener)
                checkbox.text = item.contact.displayName?:""
                checkbox.isChecked = item.selected
                checkbox.setOnCheckedChangeListener { _, checked ->
                    viewModel.collapseMembers()
                    // At the cap of 30, checking another box reverts it; that revert calls this
                    // listener again with checked false, which takes the else branch, sets
                    // selected to false (already false) and calls onContactToggled.
                    if (checked && viewModel.getSelectedCount() >= 30) {
                        checkbox.isChecked = false
                        ToastUtils.showToast(checkbox.context, checkbox.context.getString(
                            R.string.vpim_select_contacts_count_out_of_limit),
                            Toast.LENGTH_LONG)
                    }else{
                        // The flag is written on the shared data object before the view model is
                        // told, so it sees the new value.
                        item.selected = checked
                        viewModel.onContactToggled(item)
                    }
                }
            }
        }
        /**
         * A single stateless listener reused by every row while its checkbox state is being
         * restored.
         */
        object NoOpCheckedListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            }
        }
    }

    class MembersAdapter(private val viewModel: GroupEditViewModel) :
        RecyclerView.Adapter<MembersAdapter.MemberViewHolder>() {

        private var items: List<GroupEditViewModel.ContactSelectData> = ArrayList()

        /**
         * Replaces the whole list and redraws every cell; the per-position notifications in
         * handleEffect rely on this list.
         */
        fun setItems(items: List<GroupEditViewModel.ContactSelectData>) {
            this.items = items
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MemberViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_select_contact_grid_entry,
                parent,
                false
            )
            return MemberViewHolder(itemView, viewModel)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            holder.bindContact(items[position])
        }

        override fun getItemCount() = items.size


        /**
         * Inner, so each holder also keeps a reference to the outer adapter.
         */
        inner class MemberViewHolder(itemView: View, val viewModel: GroupEditViewModel) :
            RecyclerView.ViewHolder(itemView) {
            private var boundData: GroupEditViewModel.ContactSelectData? = null

            fun bindContact(item: GroupEditViewModel.ContactSelectData) {
                boundData = item
                val textView = itemView.findViewById<TextView>(R.id.name)!!;
                textView.text = item.contact.displayName ?: ""

                if (item.selected) {
                    itemView.background =
                        itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry_select)
                } else {
                    itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry)
                }
                // An entry whose email equals this marker string gets the none background and
                // white text, overriding the background chosen just above.
                if(item.contact.email.equals("VPIMNoContactSelected")){
                    itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_none_entry)
                    textView.setTextColor(Color.parseColor("#FFFFFFFF"))
                }else {
                    textView.setTextColor(Color.parseColor("#FF333333"))
                }

                // Tapping a member deselects it: the cell is restyled and the flag cleared at
                // once, and the view model is told 50 ms later, so the tap feedback shows before
                // the grid changes.
                itemView.setOnClickListener {
                    itemView.background = itemView.context.getDrawable(R.drawable.bg_vpim_contact_grid_entry)
                    item.selected = false
                    itemView.postDelayed(object : Runnable {
                        override fun run() {
                            viewModel.onContactToggled(item)
                        }
                    }, 50)
                }
            }


        }

    }
}
