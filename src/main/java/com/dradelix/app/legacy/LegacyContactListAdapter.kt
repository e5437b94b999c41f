/*
 * Builds a flat, sectioned row list for a RecyclerView contact picker and tracks a comma-separated
 * selection of contact emails across single contacts, saved groups and one combined
 * recent-contacts row. Every setter for contacts, groups, recent ids and the expand flags funnels
 * into rebuildItems, which lays out the rows, reapplies selectedIds to each row and replaces the
 * list. Checkbox changes edit selectedIds, recompute every row's selection so group and recent
 * rows follow their member emails, and then notify the view model. The sidebar methods map letters
 * to rows from sectionStartIndex onward using the pinyin of row names, and a shared popup on
 * long-pressed recent rows offers to save those emails as a group.
 */
package com.dradelix.app.legacy

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.vault.contacts.AddContactActivity
import com.dradelix.app.vault.contacts.GroupEditActivity
import com.dradelix.app.vault.password.PasswordListAdapterContract
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.widgets.sidebar.WaveSideBarView
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

/**
 * Every row label falls back to an empty string when context is null.
 */
class LegacyContactListAdapter(
    private val context: Context?,
    val viewModel: LegacyVpimSelectContactViewModel,
) : RecyclerView.Adapter<LegacyContactListAdapter.ViewHolder>(), PasswordListAdapterContract, WaveSideBarView.LetterProvider {
    /**
     * Index of the first row after the contact-list prompt; sidebar lookups ignore rows before it.
     * It equals items.size when the contact section is collapsed or absent, so lookups then find
     * nothing.
     */
    private var sectionStartIndex: Int = 0

    /**
     * Maps a sidebar key to the row it resolved to; only found positions are stored, and setItems
     * clears it because positions shift with each rebuild.
     */
    private val indexCache = HashMap<String, Int>()

    /**
     * One row of the list: type picks the layout and binding, and id holds an email for contact
     * rows, a comma-separated email list for group and recent rows, and an empty string for header
     * rows. isSelected is mutable so applySelectionState can update rows in place.
     */
    data class ContactListData(
        val type: Int = TYPE_CONTACT,
        var isSelected: Boolean = false,
        val name: String = "",
        val id: String = "")

    // comma separated ids of the selected contacts
    var selectedIds: String = ""

    /**
     * Feeds the contact section and the matching of recentIds, and gates the recent and group
     * sections, which stay hidden while it is empty.
     */
    private var recentContacts: List<ContactEntity> = listOf()

    private var groups: List<GroupEntity> = listOf()

    /**
     * Sorts the list in place on a background thread and blocks on get() until it finishes, so the
     * caller's list is reordered too and must be mutable at runtime; the sort key is the alias
     * when non-blank, else the email.
     */
    fun setRecentContacts(value: List<ContactEntity>) {
        if (value.doAsyncResult {
                val comparator = StringComparator()
                Collections.sort(value, Comparator<ContactEntity> { first, second ->
                    comparator.compare(
                        first.alias.takeIf { alias -> !alias.isNullOrBlank() } ?: first.email,
                        second.alias.takeIf { alias -> !alias.isNullOrBlank() } ?: second.email)
                })

                value
            }.get() == null) {
            return
        }

        recentContacts = value
        rebuildItems()
    }

    /**
     * Sorts groups by name in place in the same blocking way before storing them and rebuilding.
     */
    fun setGroups(value: List<GroupEntity>) {
        if (value.doAsyncResult {
                val comparator = StringComparator()
                Collections.sort(value, Comparator<GroupEntity> { first, second ->
                    comparator.compare(first.name, second.name)
                })
                value
            }.get() == null) {
            return
        }
        groups = value
        rebuildItems()
    }

    /**
     * Comma-separated emails shown as one combined row whose id is this whole string.
     */
    private var recentIds: String = ""

    fun setRecentIds(value: String) {
        recentIds = value
        rebuildItems()
    }

    /**
     * Created by the first onCreateViewHolder call and shared by every recent row, so getPopup
     * returns null until a view holder exists.
     */
    private var popup: SaveGroupPopup? = null

    fun getPopup(): SaveGroupPopup? {
        return popup
    }

    private fun setContactsExpanded(value: Boolean) {
        contactsExpanded = value
        rebuildItems()
    }

    private fun setGroupsExpanded(value: Boolean) {
        groupsExpanded = value
        rebuildItems()
    }

    /**
     * Both sections start expanded; toggling either rebuilds the whole list.
     */
    private var contactsExpanded: Boolean = true
    private var groupsExpanded: Boolean = true

    private var items: List<ContactListData> = listOf()

    /**
     * Replaces the rows wholesale, so cached sidebar positions are stale and are dropped before
     * the full redraw.
     */
    private fun setItems(list: List<ContactListData>) {
        items = list
        indexCache.clear()
        notifyDataSetChanged()
    }

    /**
     * Builds the three fixed header rows at construction, so the list is never empty even before
     * any data arrives.
     */
    init {
        rebuildItems()
    }

    /**
     * Checkbox row types share one entry layout, and each expandable prompt pair shares the normal
     * or the expanded layout; any other type falls back to the plain prompt layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (popup == null) {
            popup = SaveGroupPopup(inflater)
        }
        val v = when (viewType){
            TYPE_HEAD -> inflater.inflate(R.layout.item_vpim_select_contacts_search, parent, false)
            TYPE_CREATE_GROUP -> inflater.inflate(R.layout.item_vpim_select_contacts_create_group_button, parent, false)
            TYPE_ADD_CONTACT -> inflater.inflate(R.layout.item_vpim_select_contacts_add_contact, parent, false)
            TYPE_RECENT_PROMPT -> inflater.inflate(R.layout.item_vpim_select_contacts_prompt, parent, false)
            TYPE_RECENT_GROUP_COLLAPSED, TYPE_CONTACT_LIST_PROMPT_NORMAL ->
                inflater.inflate(R.layout.item_vpim_select_contacts_expandable_prompt_normal, parent, false)
            TYPE_RECENT_GROUP_EXPANDED, TYPE_CONTACT_LIST_PROMPT_EXPANDED ->
                inflater.inflate(R.layout.item_vpim_select_contacts_expandable_prompt_expand, parent, false)
            TYPE_GROUP, TYPE_CONTACT, TYPE_RECENT_CONTACT ->
                inflater.inflate(R.layout.item_select_contact_entry, parent, false)
            else -> inflater.inflate(R.layout.item_contacts_list_prompt, parent, false)
        }

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * A group or recent row counts as selected only when every email in its id is in the
     * selection: with selection "a,b,c", a group "a,b" is checked and "a,d" is not. Contact rows
     * match on their own email, header rows are left alone, and a blank selection clears every
     * row.
     */
    private fun applySelectionState(value: String, items: List<ContactListData>) {
        val ids = value.takeIf { vl -> vl.isNotBlank()}?.split(",") ?: null
        if (ids == null || ids.isEmpty()) {
            for (item in items) {
                item.isSelected = false
            }
            return
        }

        for (item in items) {
            when (item.type) {
                TYPE_GROUP, TYPE_RECENT_CONTACT -> item.isSelected =
                    item.id
                        .split(",")
                        .takeIf { list -> !list.isEmpty() }
                        ?.all { it -> ids.contains(it) }
                        ?: false
                TYPE_CONTACT -> item.isSelected = ids.contains(item.id)
            }
        }
    }

    /**
     * A blank selection yields an empty list rather than the one-empty-string list that split
     * would give.
     */
    private fun getSelectedIdList(): List<String> {
        if (selectedIds.isNullOrBlank()) {
            return listOf()
        }

        return selectedIds.split(",")
    }

    /**
     * Adds one email unless it is blank or already present, so the selection holds no duplicates.
     */
    private fun addSelectedId(id: String) {
        val ids = getSelectedIdList().toMutableList()
        if (!id.isNullOrBlank() && !ids.contains(id)) {
            ids.add(id)
        }

        selectedIds = VpimUtils.joinWithComma(ids)
    }

    private fun removeSelectedId(id: String) {
        val ids = getSelectedIdList().toMutableList()
        if (!id.isNullOrBlank() && ids.contains(id)) {
            ids.remove(id)
        }

        selectedIds = VpimUtils.joinWithComma(ids)
    }

    /**
     * Merges a comma-separated list; the local list shadows the property, so the result is written
     * back through this.
     */
    private fun addSelectedIds(ids: String) {
        val selectedIds = getSelectedIdList().toMutableList()
        ids.split(",").apply {
            if (!isEmpty()) {
                for (id in this) {
                    if (!id.isNullOrBlank() && !selectedIds.contains(id)) {
                        selectedIds.add(id)
                    }
                }
            }
        }

        this.selectedIds = VpimUtils.joinWithComma(selectedIds)
    }



    /**
     * Removes each listed email that is present; emails not in the selection are ignored.
     */
    private fun removeSelectedIds(ids: String) {
        val selectedIds = getSelectedIdList().toMutableList()
        ids.split(",").apply {
            if (!isEmpty()) {
                for (id in this) {
                    if (!id.isNullOrBlank() && selectedIds.contains(id)) {
                        selectedIds.remove(id)
                    }
                }
            }
        }

        this.selectedIds = VpimUtils.joinWithComma(selectedIds)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView

        // Long-pressing a recent row's checkbox opens the shared popup below that row, offering to
        // save its emails as a group.
        if (item.type == TYPE_RECENT_CONTACT) {
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnLongClickListener {
                context?.let {
                    val toast = Toast.makeText(
                        it,
                        "on long press",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
                popup?.let {
                    it.showAtAnchor(
                        itemView,
                        item)
                }
                true
            }
        }

        when (item.type) {
            TYPE_CONTACT, TYPE_RECENT_CONTACT, TYPE_GROUP -> {
                val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
                // The old listener is cleared before setting isChecked, otherwise a recycled
                // view's previous listener would fire and edit the selection for another row.
                checkbox.setOnCheckedChangeListener { _, _ -> }

                checkbox.text = item.name
                checkbox.isChecked = item.isSelected
                // Group and recent rows add or remove all their member emails at once, contact
                // rows a single email; every row is then recomputed, so unchecking one contact
                // also unchecks any group or recent row that contains it.
                checkbox.setOnCheckedChangeListener { _, checked ->
                    when (item.type) {
                        TYPE_GROUP, TYPE_RECENT_CONTACT -> {
                            if (checked) {
                                addSelectedIds(item.id)
                            }
                            else {
                                removeSelectedIds(item.id)
                            }
                        }
                        TYPE_CONTACT -> {
                            if (checked) {
                                addSelectedId(item.id)
                            }
                            else {
                                removeSelectedId(item.id)
                            }
                        }
                        else -> {

                        }
                    }

                    applySelectionState(selectedIds, items)
                    notifyDataSetChanged()

                    viewModel.enableDone()
                }
            }
            else -> itemView.findViewById<TextView>(R.id.name).text = item.name
        }

        // Header and prompt rows get click listeners by type; expanding or collapsing rebuilds the
        // list, which swaps the prompt row for its opposite type.
        when (item.type) {
            TYPE_CREATE_GROUP -> itemView.setOnClickListener {
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // activity.
                context!!.startActivity(
                    GroupEditActivity.createIntent(context)
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            }
            TYPE_ADD_CONTACT -> itemView.setOnClickListener {
                context!!.startActivity(
                    AddContactActivity.createIntent(context)
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            }
            TYPE_RECENT_GROUP_COLLAPSED -> itemView.setOnClickListener {
                setGroupsExpanded(true)
            }
            TYPE_RECENT_GROUP_EXPANDED -> itemView.setOnClickListener {
                setGroupsExpanded(false)
            }
            TYPE_CONTACT_LIST_PROMPT_NORMAL -> itemView.setOnClickListener {
                setContactsExpanded(true)
            }
            TYPE_CONTACT_LIST_PROMPT_EXPANDED -> itemView.setOnClickListener {
                setContactsExpanded(false)
            }
        }
    }

    /**
     * Lays out the search, create-group and add-contact rows, then the recent row, the group
     * section and the contact section, each only when its data is present, and reapplies the
     * selection before publishing.
     */
    private fun rebuildItems() {
        val items = mutableListOf<ContactListData>()
        items.add(ContactListData(type = TYPE_HEAD, name = context?.getString(R.string.find) ?: "", id = ""))
        items.add(ContactListData(type = TYPE_CREATE_GROUP,
            name = context?.getString(R.string.create_vpim_group) ?: "",
            id = ""))
        items.add(ContactListData(type = TYPE_ADD_CONTACT,
            name = context?.getString(R.string.add_contact) ?: "",
            id = ""))

        if (!recentIds.isNullOrBlank() && recentContacts.isNotEmpty()) {
            items.add(ContactListData(type = TYPE_RECENT_PROMPT,
                name = context?.getString(R.string.vpim_select_contacts_recent_contact_prompt) ?: "", id = ""))

            // Matches keep the order of recentIds; an email matching no contact is skipped, though
            // it still counts in the number shown.
            val ids = recentIds.split(",")
            val recentContactsFiltered = mutableListOf<ContactEntity>()

            for (id in ids) {
                for (contact in recentContacts) {
                    if (contact.email == id) {
                        recentContactsFiltered.add(contact)
                    }
                }
            }

            // Joins names with "、 " while the result stays within 24 characters: "Alice" then
            // "Alice、 Bob" gives 11 characters, and the first name that would push past 24 stops
            // the loop.
            var firstName = ""
            for (contact in recentContactsFiltered) {
                val contactName = contact.alias?.takeIf { alias -> alias.isNotBlank() } ?: contact.email
                val nextName = firstName.takeIf {
                    name -> name.isNotBlank() } ?. let { name -> "${name}、 $contactName" } ?: contactName
                if (nextName.length > 24) {
                    break
                }

                firstName = nextName
            }

            // When even the first name exceeds 24 characters nothing was joined, so that name is
            // cut to its first 24 characters instead.
            if (firstName.isBlank()) {
                val contactName = recentContactsFiltered.getOrNull(0)?.alias?.takeIf { alias -> alias.isNotBlank() } ?: if (recentContactsFiltered.size > 0) recentContactsFiltered[0].email else ""
                if (contactName.isNotBlank()) {
                    firstName = contactName.takeIf { alias -> alias.length <= 24 } ?: contactName.substring(0, 24)
                }
            }
            // The count is the number of entries in recentIds, e.g. "Alice、 Bob  (3)" when three
            // ids are listed.
            val displayName = firstName + "  (${ids.size})"

            items.add(ContactListData(
                type = TYPE_RECENT_CONTACT,
                name = displayName,
                id = recentIds))
        }

        // Groups appear only while recentContacts is non-empty; collapsed, the section is a single
        // prompt row.
        if (!groups.isEmpty() && recentContacts.isNotEmpty()) {
            val groupPrompt = context?.getString(R.string.group_prompt) ?: ""
            if (groupsExpanded) {
                items.add(ContactListData(type = TYPE_RECENT_GROUP_EXPANDED,
                    name = groupPrompt,
                    id = ""))

                for (group in groups) {
                    // A group with null or blank contacts shows (0) and gets an empty id.
                    val ids = if (!group.contacts.isNullOrBlank()) {
                        group.contacts!!.split(",")
                    }
                    else {
                        mutableListOf<String>()
                    }
                    val displayName = "${group.name}  (${ids.size})"

                    items.add(ContactListData(
                        type = TYPE_GROUP,
                        name = displayName,
                        id = group.contacts ?: ""))
                }
            }
            else {
                items.add(ContactListData(type = TYPE_RECENT_GROUP_COLLAPSED, name = groupPrompt, id = ""))
            }
        }

        if (recentContacts.isNotEmpty()) {
            val contactToListPrompt = context?.getString(R.string.contact_prompt) ?: ""
            if (contactsExpanded) {
                items.add(ContactListData(type = TYPE_CONTACT_LIST_PROMPT_EXPANDED, name = contactToListPrompt, id = ""))
                // Points at the first contact row, right after the prompt.
                sectionStartIndex = items.size

                for (contact in recentContacts) {
                    val displayName = contact.alias?.takeIf { alias -> !alias.isNullOrBlank() } ?: contact.email
                    items.add(ContactListData(
                        type = TYPE_CONTACT,
                        name = displayName,
                        id = contact.email))
                }
            }
            else {
                items.add(ContactListData(type = TYPE_CONTACT_LIST_PROMPT_NORMAL, name = contactToListPrompt, id = ""))
                sectionStartIndex = items.size
            }
        }
        else {
            sectionStartIndex = items.size
        }

        // Selection is reapplied on every rebuild because the rows are new objects with isSelected
        // false.
        applySelectionState(selectedIds, items)

        setItems(items)
    }

    companion object {
        private const val TYPE_HEAD = 0
        private const val TYPE_CREATE_GROUP = 1
        private const val TYPE_ADD_CONTACT = 2
        private const val TYPE_RECENT_PROMPT = 3
        private const val TYPE_RECENT_GROUP_COLLAPSED = 4
        private const val TYPE_RECENT_GROUP_EXPANDED = 5
        private const val TYPE_CONTACT_LIST_PROMPT_NORMAL = 6
        private const val TYPE_CONTACT_LIST_PROMPT_EXPANDED = 7
        private const val TYPE_GROUP = 8
        private const val TYPE_CONTACT = 9
        private const val TYPE_RECENT_CONTACT = 10
    }

    /**
     * The view is asserted non-null when handed to RecyclerView.
     */
    class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

    /**
     * Returns the first row from sectionStartIndex whose pinyin starts with the key, ignoring
     * case, or -1 when none does. The key "#" matches the first row whose letter is empty or
     * non-alphabetic per AppUtils.isNonAlphabetic.
     */
    override fun getPositionForKey(key: String): Int {
        var position = -1
        if (indexCache.containsKey(key)) {
            position = indexCache[key]!!
            if (position != -1) return position
        }

        var i = sectionStartIndex
        while (i < this.itemCount) {
            val letter = getLetter(i)
            if (letter.isEmpty()) {
                if (key == "#" && indexCache[key] == null) {
                    indexCache[key] = i
                }
                else {
                    i += 1
                    continue
                }
            }
            else if (AppUtils.isNonAlphabetic(letter) && key == "#") {
                indexCache[key] = i
            }
            else if (letter.toLowerCase().startsWith(key.toLowerCase())) {
                indexCache[key] = i
            }
            else {
                i += 1
                continue
            }

            position = i
            break
        }

        return position
    }

    /**
     * Row names pass through PinyinHelper.toPinyinUpper, and both the sidebar lookup and the
     * section titles compare this result.
     */
    override fun getLetter(position: Int): String {
        return PinyinHelper.toPinyinUpper(items[position].name)
    }

    /**
     * A title appears on the first contact row and where the first letter differs from the previous
     * row. A letter gives itself in upper case, and a change from a letter to a non-letter gives "#".
     */
    override fun getSectionTitle(position: Int): String {
        // Since sectionStartIndex is at least 3, position - 1 is always a valid row here. The
        // first contact row compares against the prompt row but skips the equality check, so it
        // gets a title whenever its first character is a letter. For example, "B" after "ALICE"
        // gives "B", "123" after "BOB" gives "#", and "456" after "123" gives "".
        if (position < sectionStartIndex) {
            return ""
        }
        val previousLetter = getLetter(position - 1)
        val letter = getLetter(position)
        val p = if (previousLetter.isEmpty()) ' ' else previousLetter.get(0)
        val l = if (letter.isEmpty()) ' ' else letter.get(0)

        if (p == l && position > sectionStartIndex) return ""

        if (Character.isLetter(l)) {
            return l.toString().toUpperCase()
        }
        else if (Character.isLetter(p) && !Character.isLetter(l)) {
            return "#"
        }

        return ""
    }

    /**
     * A focusable, wrap-content popup whose content is inflated once and reused for every long
     * press.
     */
    class SaveGroupPopup(layoutInflater: LayoutInflater) : PopupWindow(
        layoutInflater.inflate(R.layout.popup_save_group, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    ) {
        private val sdkThreshold = 22
        private val popupElevation = 6f

        init {
            // API level 22 and lower get a white background drawable, later levels an elevation of
            // 6 instead.
            if (Build.VERSION.SDK_INT <= sdkThreshold) {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
            }
            else {
                elevation = popupElevation
            }
            animationStyle = android.R.style.Animation_Dialog
        }

        fun showAtAnchor(anchor: View, data: ContactListData) {
                // The click listener is replaced on each show, so the save action opens
                // GroupEditActivity with the latest anchored row's ids and then dismisses the
                // popup.
                contentView.findViewById<ConstraintLayout>(R.id.saveGroup).setOnClickListener {
                    contentView.context.startActivity(GroupEditActivity.createIntentWithContacts(contentView.context, data.id))
                    dismiss()
                }
            // Drops down from the anchor row, aligned to its end edge.
            showAsDropDown(anchor, 0, 0, Gravity.END)
        }
    }
}
