/*
 * Drives a RecyclerView list of fixed action rows, a few vault groups and then every stored
 * contact, and feeds a wave side bar with letter keys and section titles. setContacts and
 * setGroups sort their input on a background thread, wait for the result, store it and call
 * rebuildItems. rebuildItems flattens headers, groups and contacts into ContactListData rows, then
 * resets the letter cache through updateItems. Each row's type picks its layout in
 * onCreateViewHolder and its click and long-click behaviour in ContactViewHolder, which edits or
 * deletes through the view model's DAOs on background threads or hands off to VaultEntryActions.
 * Side-bar lookups only look at rows from headerCount on, so rebuildItems sets headerCount before
 * it publishes the new rows.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.cert
import com.dradelix.app.global.vpimId
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.PopupMenuHelper
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.vault.VaultEntryActions
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.PasswordListAdapterContract
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.util.mnemonic.MnemonicCodec
import com.dradelix.widgets.sidebar.WaveSideBarView
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

/**
 * Context may be null: rebuildItems then gives header rows empty labels, and most click handlers
 * use the clicked view's context instead.
 */
class ContactListAdapter(private val context: Context?,
                         private val caServiceApi: CaServiceApi,
                         val viewModel: ContactsViewModel,
                         private val viewDelegate: VaultEntryActions)
    : RecyclerView.Adapter<ContactListAdapter.ContactViewHolder>(), PasswordListAdapterContract, WaveSideBarView.LetterProvider {

    private var contacts: List<ContactEntity> = emptyList()
    private var groups: List<GroupEntity> = emptyList()

    /**
     * One list row: type is one of the TYPE_ constants, name is the shown text, and id holds the
     * contact email or group name; header rows leave id empty.
     */
    data class ContactListData(val type: Int = 0,
                               val name: String = "",
                               val id: String = "") {
        // Empty when the shown name is the id itself, so the remark dialog starts with an empty
        // nickname rather than the contact's address.
        val displayName: String
            get() = if (id == name) {
                ""
            } else {
                name
            }
    }

    private var items: List<ContactListData> = listOf()

    /**
     * Cached side-bar positions refer to the old rows, so they are dropped before every row is
     * redrawn.
     */
    private fun updateItems(newItems: List<ContactListData>) {
        items = newItems
        letterIndex.clear()
        notifyDataSetChanged()
    }

    /**
     * doAsyncResult runs the sort on Anko's background executor, but get() blocks the caller until
     * it finishes, so the contacts are stored only after sorting. The list passed in is sorted in
     * place and must be mutable.
     */
    fun setContacts(v: List<ContactEntity>) {
        // Sort by alias (or e-mail when the alias is blank) on a background thread
        if (v.doAsyncResult {
                    val stringComparator = StringComparator()
                    Collections.sort(v, Comparator<ContactEntity> { c1, c2 ->
                        val alias1 = c1.alias
                        // A null or whitespace-only alias falls back to the email, so such a
                        // contact sorts by its address among the aliased ones.
                        val name1 = if (alias1.isNullOrBlank()) c1.email else alias1
                        val alias2 = c2.alias
                        val name2 = if (alias2.isNullOrBlank()) c2.email else alias2
                        stringComparator.compare(name1, name2)
                    })
                    v
                }.get() != null) {
            this.contacts = v
            rebuildItems()
        }
    }

    /**
     * Same blocking pattern as setContacts, ordering groups by name with the same comparator.
     */
    fun setGroups(v: List<GroupEntity>) {
        if (v.doAsyncResult {
                    val stringComparator = StringComparator()
                    Collections.sort(v, Comparator<GroupEntity> { g1, g2 ->
                        stringComparator.compare(g1.name, g2.name)
                    })
                    v
                }.get() != null) {
            this.groups = v
            rebuildItems()
        }
    }

    /**
     * viewType is the row's type from getItemViewType; group, contact and unknown types all share
     * the entry layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        var itemView: View
        when (viewType) {
            TYPE_MY_EMAIL -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_my_email, parent, false)
            }
            TYPE_REGISTER_VPIM -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_create_group_button, parent, false)
            }
            TYPE_PROMPT -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_prompt, parent, false)
            }
            TYPE_GROUP -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_entry, parent, false)
            }
            TYPE_MORE_GROUPS -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_more_group, parent, false)
            }
            TYPE_CONTACT -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_entry, parent, false)
            }
            TYPE_ADD_CONTACT -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_create_contact_button, parent, false)
                // Keeps the logo of the most recently inflated add-contact row; each new holder of
                // this type replaces the earlier reference.
                addContactLogo = itemView.findViewById(R.id.addContactLogo)
            }
            else -> {
                itemView = layoutInflater.inflate(R.layout.item_contacts_list_entry, parent, false)
            }
        }
        return ContactViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Listeners are set once in init and read the item field, which bind replaces on every reuse,
     * so a recycled view always acts on the row it currently shows.
     */
    inner class ContactViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {

        private var item: ContactListData? = null

        /**
         * Only TYPE_MY_EMAIL rows get a share-button listener; every other type just gets its name
         * text.
         */
        fun bind(item: ContactListData) {
            this.item = item
            itemView.findViewById<TextView>(R.id.name).apply {
                text = item.name
            }
            if (item.type == TYPE_MY_EMAIL) {
                itemView.findViewById<ImageView>(R.id.shareButton).apply {
                    setOnClickListener {
                        val entry = VaultDatabaseManager.getInstance().vpimEntries
                        if (entry.size <= 0) {
                            return@setOnClickListener
                        }
                        val ctx = this@ContactListAdapter.context ?: return@setOnClickListener
                        val toast = Toast.makeText(ctx, "TODO", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
        }

        init {
            itemView.setOnClickListener {
                val ctx = it.context
                val type = item?.type
                if (type == TYPE_CONTACT) {
                    item?.let { i ->
                        val contactEmail = i.id
                        // The user's own contact is matched by its id against
                        // VpimUtils.getMyCNMnemonic() and cannot be renamed.
                        if (contactEmail == VpimUtils.getMyCNMnemonic()) return@setOnClickListener
                        val nickname = item?.displayName ?: ""
                        // The confirmed text is written by looking the contact up by email again
                        // on a background thread; if it is gone by then, nothing is written. The
                        // visible row changes only when setContacts is called again.
                        CommonDialogs.showEditRemarkDialog(ctx, contactEmail, nickname) { text ->
                            doAsync {
                                val contactsDao = viewModel.contactsDao
                                contactsDao.findByEmail(contactEmail)?.let { contact ->
                                    contact.alias = text
                                    contactsDao.update(contact)
                                }
                            }
                        }
                    }
                } else {
                    when (type) {
                        TYPE_GROUP -> {
                            val groupName = item?.id ?: ""
                            ctx.startActivity(GroupDetailActivity.createIntent(ctx, groupName).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                        }
                        TYPE_REGISTER_VPIM -> {
                            viewDelegate.addGroup()
                        }
                        TYPE_ADD_CONTACT -> {
                            viewDelegate.addContact()
                        }
                        TYPE_MORE_GROUPS -> {
                            ctx.startActivity(GroupListActivity.createIntent(ctx).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                        }
                    }
                }
            }
            // Returns true only when a popup menu is shown; a null item, the user's own contact
            // and every non-group, non-contact row return false.
            itemView.setOnLongClickListener {
                val data = item
                if (data == null){
                    false
                }else if(data.id == VpimUtils.getMyCNMnemonic()){
                    false
                }else {
                    when (data.type) {
                        TYPE_GROUP -> {
                            PopupMenuHelper(it).setOnMenuItemClick { menuItem: MenuItem -> showGroupMenu(it, menuItem.itemId, data) }.show()
                            true
                        }
                        TYPE_CONTACT -> {
                            PopupMenuHelper(it).setOnMenuItemClick { menuItem: MenuItem -> showContactMenu(it, menuItem.itemId, data) }.show()
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }

        /**
         * Edit reuses the row's click handler through performClick, which opens the same remark
         * dialog.
         */
        private fun showContactMenu(v: View, itemId: Int, itemData: ContactListData): Boolean {
            when (itemId) {
                R.id.edit -> {
                    v.performClick()
                    return false
                }
                R.id.delete -> {
                    val ctx = v.context
                    // The delete runs on a background thread, and the success toast is shown right
                    // after scheduling it, before the delete completes and whatever its outcome.
                    CommonDialogs.showConfirmDialog(ctx, R.string.delete_contact) {
                        doAsync {
                            viewModel.contactsDao.deleteByEmail(itemData.id)
                        }
                        ToastUtils.showToast(ctx, R.string.delete_success)
                    }
                    return true
                }
                else -> {
                    return false
                }
            }
        }

        private fun showGroupMenu(v: View, itemId: Int, itemData: ContactListData): Boolean {
            when (itemId) {
                R.id.edit -> {
                    // Uses the adapter's context and the holder's current item; with a null
                    // context nothing opens, yet the menu still reports the click as handled.
                    context?.let {
                        val groupName = item?.id ?: ""
                        it.startActivity(GroupEditActivity.createIntentWithName(it, groupName))
                    }
                    return true
                }
                R.id.delete -> {
                    val ctx = v.context
                    CommonDialogs.showConfirmDialog(ctx, R.string.group_edit_delete_group) {
                        doAsync {
                            // For group rows name and id are both the group name, as rebuildItems
                            // builds them.
                            viewModel.groupsDao.deleteByName(itemData.name)
                        }
                        ToastUtils.showToast(ctx, R.string.delete_success)
                    }
                    return true
                }
            }
            return false
        }
    }

    // Adds the user's own address to the contacts if it is not stored yet
    private fun addMyEmailEntry() {
        // Only the first vault entry is used; with none, no self contact is added.
        val entry = VaultDatabaseManager.getInstance().vpimEntries
        if (entry.size <= 0) {
            return
        }
        val vpimId = entry[0].vpimId
        val cert = entry[0].cert
        // The self address is the word form of the entry's vpimId, produced by MnemonicCodec.
        val selfEmail = MnemonicCodec.wordsFromIndices((vpimId))
        // The check and insert run on the IO scheduler without being awaited, so the constructor
        // returns before the row exists; the list shows it only after setContacts is called again.
        Schedulers.io().scheduleDirect(Runnable {
            val contactsDao = viewModel.contactsDao
            if (contactsDao.findByEmail(selfEmail) == null) {
                try {
                    // Without a context the self contact is stored with an empty alias.
                    val selfAlias = context?.resources?.getString(R.string.vpim_myself_alias) ?: ""
                    contactsDao.insert(ContactEntity(selfEmail, selfAlias, cert))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Row order: add-contact, create-group, then a prompt and groups when any exist, then a prompt
     * and contacts when any exist. Up to five groups are listed in full; from six on only the
     * first four appear, followed by a more-groups row. With 7 groups and 3 contacts: 2 + 1 + 4 +
     * 1 + 1 = 9 header rows, then 3 contact rows, giving 12 items.
     */
    fun rebuildItems() {
        val newItems = ArrayList<ContactListData>()
        var stringRes = context?.getString(R.string.add_contact) ?: ""
        newItems.add(ContactListData(TYPE_ADD_CONTACT, stringRes))
        stringRes = context?.getString(R.string.create_vpim_group) ?: ""
        newItems.add(ContactListData(TYPE_REGISTER_VPIM, stringRes))
        if (groups.isNotEmpty()) {
            stringRes = context?.getString(R.string.group_prompt) ?: ""
            newItems.add(ContactListData(TYPE_PROMPT, stringRes))
            if(groups.size < 6){
                for(group in groups){
                    newItems.add(ContactListData(TYPE_GROUP, group.name, group.name))
                }
            }else{
                for(i in 0..3){
                    newItems.add(ContactListData(TYPE_GROUP, groups[i].name, groups[i].name))
                }
                stringRes = context?.getString(R.string.more_groups) ?: ""
                newItems.add(ContactListData(TYPE_MORE_GROUPS, stringRes))
            }
        }

        if (contacts.isNotEmpty()) {
            stringRes = context?.getString(R.string.contact_prompt) ?: ""
            newItems.add(ContactListData(TYPE_PROMPT, stringRes))
        }
        // Every row added so far, group rows included, counts as a header, so side-bar letters and
        // titles skip groups.
        headerCount = newItems.size

        newItems.addAll(contacts.map {
            // Contact rows show the entity's displayName and carry its email as id, which click,
            // edit and delete rely on.
            ContactListData(TYPE_CONTACT, it.displayName, it.email)
        })

        updateItems(newItems)
    }

    private var headerCount = 0;
    private var addContactLogo : View? = null
    /**
     * Cache from side-bar key to row position; it is filled lazily by getPositionForKey and
     * emptied by updateItems.
     */
    private val letterIndex = HashMap<String, Int>()
    /**
     * Returns a cached position if there is one; otherwise it scans contact rows and caches and
     * returns the first match. An empty letter or a non-alphabetic letter matches only "#";
     * anything else must start with the key, ignoring case. Keys "B" over rows "ALICE", "BOB"
     * return BOB's position. Misses are not cached, so each miss scans again and returns
     * NO_POSITION.
     */
    override fun getPositionForKey(ch: String): Int {
        var index = letterIndex[ch] ?: RecyclerView.NO_POSITION
        if(index != RecyclerView.NO_POSITION){
            return index
        }
        val count = getItemCount()
        for(idx in headerCount until count){
            val s = getLetter(idx)
            if (s.isEmpty()){
                if(ch == "#" && letterIndex[ch] == null){
                    letterIndex[ch] = idx
                    index = idx
                }
                else{
                    continue
                }
            }
            else if(AppUtils.isNonAlphabetic(s) &&
                    ch == "#") {
                letterIndex[ch] = idx
                index = idx
            }
            else if(s.toLowerCase().startsWith(ch.toLowerCase())){
                letterIndex[ch] = idx
                index = idx
            }
            else {
                continue
            }
            return index
        }
        return index
    }

    /**
     * The key is the row name passed through PinyinHelper.toPinyinUpper, not the raw name; key
     * lookup and section titles both compare against this form.
     */
    override fun getLetter(i: Int): String {
        val s = items[i].name
        return PinyinHelper.toPinyinUpper(s)
    }

    /**
     * A title is returned for the first contact row and where the first character changes from the
     * row above. "ALICE" followed by "BOB" gives "B". A letter followed by "123" gives "#". A change
     * between two non-letters gives "".
     */
    override fun getSectionTitle(position: Int): String {
        // Header and group rows never get a title.
        if (position < headerCount){
            return ""
        }
        // At position == headerCount the row above is the last header, usually the contact prompt.
        val c1 = getLetter(position-1)
        val c2 = getLetter(position)
        // An empty letter is treated as a space, which is not a letter.
        val l = if (c1.isEmpty()) ' ' else c1[0]
        val r = if (c2.isEmpty()) ' ' else c2[0]
        // The position > headerCount test forces a title on the first contact row even when its
        // first character matches the header above.
        if (l == r && position > headerCount){
            return ""
        }
        if (r.isLetter()){
            return r.toString().toUpperCase()
        }
        return if(l.isLetter() && !r.isLetter()){
            "#"
        }else{
            ""
        }
    }

    /**
     * These values serve both as RecyclerView view types and as ContactListData.type;
     * TYPE_MY_EMAIL equals ContactListData's default type of 0.
     */
    companion object {
        internal const val TYPE_REGISTER_VPIM = 1
        internal const val TYPE_PROMPT = 2
        internal const val TYPE_GROUP = 3
        internal const val TYPE_CONTACT = 4
        internal const val TYPE_MORE_GROUPS = 5
        internal const val TYPE_ADD_CONTACT = 6
        internal const val TYPE_MY_EMAIL = 0
    }

    /**
     * This block sits after the property declarations because Kotlin runs initializers in source
     * order; placed earlier, rebuildItems would reach letterIndex before it exists.
     */
    init {
        rebuildItems()
        addMyEmailEntry()
    }
}
